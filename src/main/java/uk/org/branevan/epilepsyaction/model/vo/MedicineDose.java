/*
 * Holds one medicine dose schedule: how much of which medicine to take, whether reminders repeat
 * by a period or fire once on a date, and when the schedule starts and ends. One column order
 * serves both the database and the parcel. getNames lists the columns, getValues gives one
 * placeholder per column, and toStringArgs supplies the values in that order after the base
 * class's. writeToParcel writes those strings and readFromParcel reads them back in the same
 * order, so a column added to one of these four must be added to all of them.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.utils.DateUtils;

public class MedicineDose extends BaseVO implements Parcelable {
  public int doses;
  public Calendar atTime;
  public Calendar date;
  public Medicine medicine;
  public int medicineId;
  public MedicineType medicineType;
  public int medicineTypeId;
  public Boolean useReminders;
  public float quantity;
  public String units;
  public Boolean shouldRepeat;
  public Period period;
  public String periodString;
  public Calendar starting;
  public Boolean hasEnd;
  public Calendar ending;
  public String notes;
  public String notificationSound;
  
  /**
   * Choices for units; the constructor's default "mg" is one of them.
   */
  public static final String[] unitTypes = new String[]{ "g", "mg", "mcg", "ml" };

  /**
   * Shared counter behind pendingDaysKey: the first dose built gets -2, the next -3, and so on.
   * Because the counter is atomic, doses built on different threads still get distinct keys that
   * never equal -1.
   */
  private static final AtomicInteger lastDaysKey = new AtomicInteger(-1);
  /** Until it is stored, a dose links its days under a key of its own, below -1. */
  private final int pendingDaysKey = lastDaysKey.decrementAndGet();
  
  /**
   * Defaults describe a daily repeating dose with reminders off and no end. date is trimmed to the
   * whole minute, so its stored milliseconds carry no seconds. atTime stays null here, and
   * toStringArgs stores it as 0 until it is set.
   */
  public MedicineDose() {
    date = Calendar.getInstance();
    date.set(Calendar.SECOND, 0);
    date.set(Calendar.MILLISECOND, 0);
    doses = 0;
    starting = Calendar.getInstance();
    // This id is what gets stored while no MedicineType object is attached.
    medicineTypeId = 1;
    useReminders = false;
    shouldRepeat = true;
    hasEnd = false;
    ending = Calendar.getInstance();
    period = Period.DAY;
    quantity = 0;
    units = "mg";
    notificationSound = null;
  }

  /**
   * Every field comes from the parcel, but medicine and medicineType stay null, so only their ids
   * come back.
   */
  public MedicineDose(Parcel p) { readFromParcel(p);  }
  
  /**
   * With reminders on, the dosage is followed either by the period's preposition and periodString
   * or, for a one-off dose, by "on" and the date.
   */
  @Override
  public String toString() {
    Context ctxt = EAApplication.getContext();
    ArrayList<String> strs = new ArrayList<String>();
    
    strs.add(getDosage());
    
    if(!useReminders) {
      return TextUtils.join(" ", strs);
    } else {
      if(shouldRepeat) {
        strs.add(EAApplication.getContext().getString(period.prepositionId) + " " + periodString);
        
        // Only periods whose index is at least DAY's get an "at" clause, so atTime must be set for
        // those.
        if(period.index >= Period.DAY.index) {
          strs.add(ctxt.getString(R.string.at));
          strs.add(DateUtils.getTime(atTime));
        }
      } else {
        strs.add(ctxt.getString(R.string.on));
        strs.add(DateUtils.getFormattedDate(date));
      }
      
      return TextUtils.join(" ", strs);
    }
  }
  
  /**
   * medicineType must be set. For example, doses 2, type "Tablet", quantity 50 and units "mg" join
   * as "2", "tablet" plus the pluraliser string, the "of" string, and "50.0mg", separated by
   * spaces.
   */
  public String getDosage() {
    Context ctxt = EAApplication.getContext();
    ArrayList<String> strs = new ArrayList<String>();
    strs.add(String.valueOf(doses));
    strs.add(medicineType.name.toLowerCase(Locale.getDefault()) + ctxt.getString(R.string.pluraliser));
    strs.add(ctxt.getString(R.string.of));
    strs.add(String.valueOf(quantity) + units);
    return TextUtils.join(" ", strs);
  }
  
  /**
   * The dosage is added only when a type is attached, and "of" with the medicine name only when a
   * medicine is attached. A dose read from a parcel has neither, so it yields just the take
   * string.
   */
  public String getNotificationText() {
    Context ctxt = EAApplication.getContext();
    StringBuilder b = new StringBuilder();
    b.append(ctxt.getString(R.string.take));
    
    if(medicineType != null) {
      b.append(" ");
      b.append(getDosage());
    }
    
    if(medicine != null) {
      b.append(" ");
      b.append(ctxt.getString(R.string.of));
      b.append(" ");
      b.append(medicine.name);
    }
    
    return b.toString();
  }
  
  @Override
  public String getDisplayName() {
    return toString();
  }
  
  /**
   * Doses not stored yet all have id -1, so they are told apart by identity.
   */
  @Override
  public boolean equals(Object o) {
    return id == -1 ? o == this : super.equals(o);
  }
  
  /** The medicineDose of this dose's MedicineDoseDays rows. */
  public int getDaysKey() {
    // Returns the id once it is no longer -1, otherwise the pending key, so the value changes when
    // the dose is stored.
    return id == -1 ? pendingDaysKey : id;
  }

  @Override
  public Table getTable() {
    return Table.T_MEDICINE_DOSE;
  }

  @Override
  public String getValues() {
    // Sixteen placeholders, matching the sixteen columns added in getNames.
    return super.getValues() + ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
  }

  @Override
  public String getNames() {
    return super.getNames() + ", atTime, date, doses, starting, ending, hasEnd, notes, period, periodString, quantity, shouldRepeat, units, useReminders, medicine, medicineType, notificationSound";
  }

  @Override
  public ArrayList<String> toStringArgs() {
    ArrayList<String> args = super.toStringArgs();
    
    // Missing dates are stored as 0 ms, which parseDate turns back into the epoch rather than
    // null.
    args.add(atTime != null ? String.valueOf(atTime.getTimeInMillis()) : "0");
    args.add(date != null ? String.valueOf(date.getTimeInMillis()) : "0");
    args.add(String.valueOf(doses));
    args.add(starting != null ? String.valueOf(starting.getTimeInMillis()) : "0");
    args.add(ending != null ? String.valueOf(ending.getTimeInMillis()) : "0");
    args.add(hasEnd ? "1" : "0");
    args.add(notes);
    // A missing period is stored as -1, and readFromParcel passes that same number to
    // Period.getPeriod.
    args.add(period != null ? String.valueOf(period.index) : "-1");
    args.add(periodString);
    args.add(String.valueOf(quantity));
    args.add(shouldRepeat ? "1" : "0");
    args.add(units);
    args.add(useReminders ? "1" : "0");
    // The attached object's id takes precedence over the bare id field, so a dose read from a
    // parcel, which has only the ids, still stores its links.
    args.add(String.valueOf(medicine != null ? medicine.id : medicineId));
    args.add(String.valueOf(medicineType != null ? medicineType.id : medicineTypeId));
    args.add(notificationSound);
    
    return args;
  }

  @Override
  public int describeContents() { return 0; }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    if(id == -1) {
      dest.writeString("-1");
    }
    
    // Each value is written as a string in toStringArgs order, which is the order readFromParcel
    // reads them.
    ArrayList<String> args = toStringArgs();
    for(String arg : args) {
      dest.writeString(arg);
    }
  }

  public static final Parcelable.Creator<MedicineDose> CREATOR = new Parcelable.Creator<MedicineDose>() {
    @Override
    public MedicineDose createFromParcel(Parcel in) {
      return new MedicineDose(in);
    }

    @Override
    public MedicineDose[] newArray(int size) {
      return new MedicineDose[size];
    }

  };
  
  /**
   * Base fields are read first in the base class's order, then this class's fields in toStringArgs
   * order; both orders must stay in step.
   */
  private void readFromParcel(Parcel in) {
    id = Integer.parseInt(in.readString());
    deleted = in.readString().equals("1");
    String syncString = in.readString();
    int syncInt = 0;
    // "2" gives 2, "true" or "1" gives 1, and anything else gives 0.
    if("2".equals(syncString)) {
      syncInt = 2;
    } else if ("true".equals(syncString) || "1".equals(syncString)) {
      syncInt = 1;
    }
    syncStatus = syncInt;
    updatedAt = parseDate(in);
    createdHere = in.readString().equals("1");
    objectId = in.readString();
    
    atTime = parseDate(in);
    date = parseDate(in);
    doses = Integer.parseInt(in.readString());
    starting = parseDate(in);
    ending = parseDate(in);
    hasEnd = in.readString().equals("1");
    notes = in.readString();
    period = Period.getPeriod(Integer.parseInt(in.readString()));
    periodString = in.readString();
    quantity = Float.parseFloat(in.readString());
    shouldRepeat = in.readString().equals("1");
    units = in.readString();
    useReminders = in.readString().equals("1");
    medicineId = Integer.parseInt(in.readString());
    medicineTypeId = Integer.parseInt(in.readString());
    notificationSound = in.readString();
  }
  
  /**
   * Rebuilds a Calendar in the default zone from a millisecond string, so a stored "0" gives the
   * epoch.
   */
  private Calendar parseDate(Parcel in) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(Long.parseLong(in.readString()));
    return cal;
  }

  /**
   * Its days of the week are link rows, so a dose new from the server is saved first to give
   * them its id.
   */
  @Override
  public boolean hasRelations() { return true; }
}
