/*
 * Holds the user's profile and settings in one record: personal details, care contacts with
 * reference ids, emergency instructions, a daily reminder time and a do-not-disturb window.
 * getNames lists the columns alphabetically, and toStringArgs must add the values in that same
 * order.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.model.constants.Table;

public class MyEpilepsy extends BaseVO implements EAVO {
  public String gender;
  /**
   * Starts at -1 until set, as do the three ref ids, and -1 is stored as is.
   */
  public int age = -1;
  public String type;
  public String country;
  public String language;
  public String gp;
  public int gpRefId = -1;
  public String consultant;
  public int consultantRefId = -1;
  public String nurse;
  public int nurseRefId = -1;
  public String emergency;
  public String whatToDo;
  public Calendar dayReminderTime;
  public Boolean dndOn = false;
  public Calendar dndStart;
  public Calendar dndEnd;
  
  @Override
  public String toString() { return ""; }
  
  @Override
  public String getDisplayName() {
    return "My Epilepsy";
  }

  @Override
  public Table getTable() {
    return Table.T_MY_EPILEPSY;
  }

  @Override
  public String getValues() {
    // Seventeen placeholders, matching the seventeen columns added in getNames.
    return super.getValues() + ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
  }

  @Override
  public String getNames() {
    return super.getNames() + ", age, consultant, consultantRefId, country, dayReminderTime, dndEnd, dndStart, dndOn, emergency, gender, gp, gpRefId, language, nurse, nurseRefId, type, whatToDo";
  }

  @Override
  public ArrayList<String> toStringArgs() {
    ArrayList<String> args = super.toStringArgs();
    
    args.add(String.valueOf(age));
    args.add(consultant);
    args.add(String.valueOf(consultantRefId));
    args.add(country);
    // Unset times are stored as 0 ms.
    args.add(dayReminderTime != null ? String.valueOf(dayReminderTime.getTimeInMillis()) : "0");
    args.add(dndEnd != null ? String.valueOf(dndEnd.getTimeInMillis()) : "0");
    args.add(dndStart != null ? String.valueOf(dndStart.getTimeInMillis()) : "0");
    args.add(dndOn ? "1" : "0");
    args.add(emergency);
    args.add(gender);
    args.add(gp);
    args.add(String.valueOf(gpRefId));
    args.add(language);
    args.add(nurse);
    args.add(String.valueOf(nurseRefId));
    args.add(type);
    args.add(whatToDo); 
    
    return args;
  }
  
  /**
   * Gives a new profile times to store: a reminder at 10:00 and a window from 22:00 to 06:00,
   * which crosses midnight.
   */
  public MyEpilepsy() {
    dayReminderTime = getDefaultDayReminderTime();
    dndStart = getDefaultDNDStartTime();
    dndEnd = getDefaultDNDEndTime();
  }
  
  /**
   * Today's date at 10:00; seconds and milliseconds keep their current values, since only the hour
   * and minute are set.
   */
  public static Calendar getDefaultDayReminderTime() {
    Calendar defaultTime = Calendar.getInstance();
    defaultTime.set(Calendar.HOUR_OF_DAY, 10);
    defaultTime.set(Calendar.MINUTE,0);
    
    return defaultTime;
  }
  
  public static Calendar getDefaultDNDStartTime() {
    Calendar defaultTime = Calendar.getInstance();
    defaultTime.set(Calendar.HOUR_OF_DAY, 22);
    defaultTime.set(Calendar.MINUTE,0);
    
    return defaultTime;
  }
  
  public static Calendar getDefaultDNDEndTime() {
    Calendar defaultTime = Calendar.getInstance();
    defaultTime.set(Calendar.HOUR_OF_DAY, 6);
    defaultTime.set(Calendar.MINUTE,0);
    
    return defaultTime;
  }
}
