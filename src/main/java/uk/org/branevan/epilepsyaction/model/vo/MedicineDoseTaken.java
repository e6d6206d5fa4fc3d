/*
 * Records one taking of a scheduled dose: whether the full dose was taken, the quantity and units,
 * the time and any notes. Display text and the list section come from the linked MedicineDose and
 * its Medicine when they are present; otherwise they fall back to an empty string or the base
 * class's section. Storage and parceling share one order of column names, placeholders and
 * toStringArgs values, and readFromParcel reads the values back in that order.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.adapters.EAVOListSection;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

public class MedicineDoseTaken extends BaseVO implements Parcelable {
  /**
   * When set, this object's id is what gets stored; otherwise medicineDoseId is used. A parcel
   * restores only medicineDoseId.
   */
  public MedicineDose medicineDose;
  public int medicineDoseId;
  public Boolean fullDose = false;
  public Boolean recorded = false;
  public String notes;
  public float quantity;
  public Calendar time;
  public String units;
  
  @Override
  public String toString() {
    // A record read from a parcel has no medicineDose object, so it shows as empty text.
    if(medicineDose == null) {
      return "";
    } else {
      Context ctxt = EAApplication.getContext();
      StringBuilder b = new StringBuilder();
      
      b.append(ctxt.getString(R.string.take));
      
      if(medicineDose.medicineType != null) {
        b.append(" ");
        b.append(medicineDose.getDosage());
      }
      
      Medicine medicine = medicineDose.medicine;
      
      if(medicine != null) {
        b.append(" ");
        b.append(ctxt.getString(R.string.of));
        b.append(" ");
        b.append(medicine.name);
      }
      
      return b.toString();
    }
  }
  
  @Override
  public String getDisplayName() {
    return toString();
  }

  /**
   * Groups taken doses under the medicine's display name, which serves as both the section key and
   * its title.
   */
  @Override
  public EAVOListSection getListSection() {
    if(medicineDose == null) {
      return super.getListSection();
    } else {
      Medicine medicine = medicineDose.medicine;
      if(medicine == null) {
        return super.getListSection();
      } else {
        String sec = medicine.getDisplayName();
        return new EAVOListSection(sec, sec);
      }
    }
  }
  
  @Override
  public String getSubtitle() { return DateUtils.getFormattedDate(time); }
  
  @Override
  public Table getTable() {
    return Table.T_MEDICINE_DOSE_TAKEN;
  }

  @Override
  public String getValues() {
    // Seven placeholders, matching the seven columns added in getNames.
    return super.getValues() + ", ?, ?, ?, ?, ?, ?, ?";
  }

  @Override
  public String getNames() {
    return super.getNames() + ", fullDose, notes, quantity, time, units, medicineDose, recorded";
  }

  @Override
  public ArrayList<String> toStringArgs() {
    ArrayList<String> args = super.toStringArgs();
    
    args.add(fullDose ? "1" : "0");
    args.add(notes);
    args.add(String.valueOf(quantity));
    // A missing time is stored as 0 and read back as the epoch.
    args.add(time != null ? String.valueOf(time.getTimeInMillis()) : "0");
    args.add(units);
    args.add(String.valueOf(medicineDose != null ? medicineDose.id : medicineDoseId));
    args.add(recorded ? "1" : "0");
    
    return args;
  }

  public MedicineDoseTaken() { }
  
  public MedicineDoseTaken(Parcel p) { readFromParcel(p); }

  @Override
  public int describeContents() { return 0; }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    if(id == -1) {
      dest.writeString("-1");
    }
    
    ArrayList<String> args = toStringArgs();
    for(String arg : args) {
      dest.writeString(arg);
    }
  }

  public static final Parcelable.Creator<MedicineDoseTaken> CREATOR = new Parcelable.Creator<MedicineDoseTaken>() {
    @Override
    public MedicineDoseTaken createFromParcel(Parcel in) {
      return new MedicineDoseTaken(in);
    }

    @Override
    public MedicineDoseTaken[] newArray(int size) {
      return new MedicineDoseTaken[size];
    }

  };
  
  private void readFromParcel(Parcel in) {
    id = Integer.parseInt(in.readString());
    deleted = in.readString().equals("1");
    // Sync status must arrive here as an integer string, whereas MedicineDose also accepts "true".
    syncStatus = Integer.parseInt(in.readString());
    updatedAt = parseDate(in);
    createdHere = in.readString().equals("1");
    objectId = in.readString();
    
    fullDose = in.readString().equals("1");
    notes = in.readString();
    quantity = Float.parseFloat(in.readString());
    time = parseDate(in);
    units = in.readString();
    medicineDoseId = Integer.parseInt(in.readString());
    recorded = in.readString().equals("1");
  }
  
  private Calendar parseDate(Parcel in) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(Long.parseLong(in.readString()));
    return cal;
  }
  
  @Override
  public boolean hasRelations() { return false; }
}
