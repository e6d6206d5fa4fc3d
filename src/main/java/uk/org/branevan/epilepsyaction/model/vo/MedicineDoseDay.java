/*
 * Links one MedicineDose to one day of the week as a row of its own, keyed by the pair of
 * medicineDose and day. It has no id column of its own: getId returns the dose key, and the delete
 * query selects on both columns. match groups rows by dose alone, while equals compares both
 * fields.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.adapters.EAVOListSection;
import uk.org.branevan.epilepsyaction.model.constants.Table;

public class MedicineDoseDay implements EAVO {

  /**
   * Holds the value of MedicineDose.getDaysKey, which is the pending negative key before the dose
   * is stored and its id after.
   */
  public int medicineDose;
  public int day;
  
  private Calendar updatedAt;
  
  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public Table getTable() {
    return Table.T_MEDICINE_DOSE_DAYS;
  }

  @Override
  public String getValues() {
    return "?, ?";
  }

  @Override
  public String getNames() {
    return "medicineDose, day";
  }

  @Override
  public int getId() {
    return medicineDose;
  }

  public Boolean canBeDeleted() {
    return false;
  }

  @Override
  public ArrayList<String> toStringArgs() {
    ArrayList<String> args = new ArrayList<String>();
    
    args.add(String.valueOf(medicineDose));
    args.add(String.valueOf(day));
    
    return args;
  }

  @Override
  public String getDeleteQuery() {
    // Both values are quoted into the SQL text; dose 5 and day 2 give medicineDose='5' AND
    // day='2'.
    return "medicineDose='" + medicineDose + "' AND day='" + day + "'";
  }

  @Override
  public String getSubtitle() {
    return null;
  }

  @Override
  public EAVOListSection getListSection() {
    return null;
  }

  @Override
  public boolean equals(Object obj) {
    MedicineDoseDay mdd = (MedicineDoseDay)obj;
    return mdd.medicineDose == this.medicineDose && mdd.day == this.day;
  }
  
  @Override
  public boolean match(EAVO eavo) {
    MedicineDoseDay mdd = (MedicineDoseDay)eavo;
    // Matches every row of the same dose whatever its day.
    return mdd.medicineDose == this.medicineDose;
  }

  @Override
  public int getPromptId() { return R.string.medicines_reminder_days_of_week_hint; }
  
  @Override
  public Calendar getUpdatedAt() {
    return updatedAt;
  }

  @Override
  public void setUpdatedAt(Calendar cal) {
    updatedAt = cal;
  }
  
  @Override
  public boolean hasRelations() { return false; }
}
