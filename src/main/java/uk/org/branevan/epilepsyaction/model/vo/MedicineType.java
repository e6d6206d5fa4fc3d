/*
 * Names a kind of medicine, which MedicineDose lower-cases and pluralises in its dosage text. It
 * is stored as one name column after the base columns, and getSecondaryId returns that column's
 * name.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;

import uk.org.branevan.epilepsyaction.model.constants.Table;

public class MedicineType extends BaseVO {
  public String name;
  
  public MedicineType(String name) {
    this.name = name;
  }
  
  @Override
  public String toString() { return this.name; }
  
  @Override
  public String getDisplayName() { return this.name; }
  
  @Override
  public Table getTable() {
    return Table.T_MEDICINE_TYPE;
  }

  @Override
  public String getValues() {
    return super.getValues() + ", ?";
  }

  @Override
  public String getNames() {
    return super.getNames() + ", name";
  }

  @Override
  public ArrayList<String> toStringArgs() {
    ArrayList<String> args = super.toStringArgs();
    
    args.add(name);
    
    return args;
  }

  @Override
  public String getSecondaryId() { return "name"; }
  
}
