package uk.org.branevan.epilepsyaction.model.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.model.SharedPreferenceHelper;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.GetMedicineDosesTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.vo.Day;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.Medicine;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.model.vo.Period;
import uk.org.branevan.epilepsyaction.utils.SecurityUtils;

/**
 * Rebuilds the alarms for every medicine dose from the data store. It also holds the id,
 * do-not-disturb and stored-notification checks that AlarmService uses.
 */
public class AlarmScheduler extends WakefulIntentService {
 
  public final static String NOTIFICATION_MESSAGE = "notificationMessage";
  public final static String NOTIFICATION_ID = "notificationId";  
  public final static String TICKER_MESSAGE = "tickerMessage";  
  public final static String DOSE_ID = "doseId";  
  public final static String NOTIFICATION_SOUND = "notificationSound"; 
  public final static String DOSE_NOTES = "doseNotes";
  public final static String DOSE_TAKEN = "doseTaken";
  public final static String NOTIFICATION_IS_RESCHEDULED = "notificationIsRescheduled";
  
  public AlarmScheduler() {
    super("AlarmScheduler");
  }
  
  /**
   * Reschedule all the alarms by querying the data store!
   */
  @Override
  protected void doWakefulWork(Intent intent) {
        
    if (EAApplication.DEBUG_ALARMS) Log.d(getClass().getSimpleName(), "Rescheduling alarms");
    
    // get the medicines
    GetEAVOTask getMeds = TaskFactory.getMedicines(null);
    ArrayList<EAVO> meds = getMeds.getEAVOs();
    
    // get all the medicine doses for each medicine
    for (EAVO medEAVO : meds) {
      Medicine med = (Medicine)medEAVO;
      
      GetMedicineDosesTask getDoses = TaskFactory.getMedicineDoses(med, null); 
      ArrayList<EAVO> doses = getDoses.getEAVOs();

      // create an alarm for each of them...
      for (EAVO eavo : doses) {
        MedicineDose dose = (MedicineDose)eavo;
        createAlarmsForDose(dose);
      } 
    }

  }
  
  /**
   * Cancel the alarm associated with the passed dose
   * 
   * @param dose
   */
  public void clearAlarmsForDose(MedicineDose dose) {
    
    Context context = EAApplication.getContext();
    
    // clear the alarm for the dose itself
    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    // Offset 0 is the dose's own alarm. Cancelling needs the same request code and an equal
    // intent, but extras are not compared, so a freshly built sender matches the one that was set.
    PendingIntent sender = createSender(dose, context, 0);
    am.cancel(sender); 
    
    if (EAApplication.DEBUG_ALARMS) Log.d(getClass().getSimpleName(), "Clear alarms for " + dose.id);

    // cancel any of the alarms for the day differentials
    for (int i=1; i<8; i++) {
      PendingIntent ddSender = createSender(dose, context, i);
      am.cancel(ddSender);       
    }
  }
  
  /**
   * Cancel the current alarm and create any required
   * new alarms for the passed medicine dose.
   * 
   * @param dose
   */
  public void createAlarmsForDose(MedicineDose dose) {
    
    // get user details
    GetEAVOTask getEpil = TaskFactory.getMyEpilepsy(null);
    ArrayList<EAVO> epils = getEpil.getEAVOs();    
    
    // With no MyEpilepsy row, the dose's old alarms are neither cleared nor replaced.
    if (epils.size() < 1) {
      Log.e(getClass().getSimpleName(), "NO MYEPILEPSY OBJECT!");
    } else { 
      MyEpilepsy my = (MyEpilepsy)epils.get(0);

      // cancel the current alarm, if there is one
      clearAlarmsForDose(dose);

      // do they want it?
      if (dose.useReminders == true) {

        if (dose.shouldRepeat == false) {
          createSingleAlarm(dose, my);
        } else if (dose.period.index < Period.DAYS_OF_WEEK.index) {
          createRegularAlarm(dose, my);            
        } else {
          createMultipleRegularAlarm(dose, my);
        }              

      }
    }

    
  }
 
  /**
   * Reschedule the current alarm. Here we do not
   * need to create a new intent with DB stored 
   * values
   * 
   * @param in
   * @param newTime
   */
  public void rescheduleAlarm(Intent in, Calendar newTime) {

    Context context = EAApplication.getContext();

    Bundle bundle = in.getExtras();
    int doseId = bundle.getInt(DOSE_ID);

    // single shot rescheduling - so have to increment the notification ID!!!
    int notificationId = rescheduleNotificationId(
        bundle.getInt(NOTIFICATION_ID), newTime);
    // The new id keeps the dose and offset digits and puts hhmm in the low four. For example,
    // 1,230,000 rescheduled to 14:05 becomes 1,231,405.
    in.putExtra(NOTIFICATION_ID, notificationId);
    // AlarmService shows rescheduled alarms without the validity and do-not-disturb checks.
    in.putExtra(NOTIFICATION_IS_RESCHEDULED, true);

    // The different request code gives a separate PendingIntent, so the dose's original repeating
    // alarm stays in place.
    PendingIntent sender = PendingIntent.getBroadcast(context, notificationId, 
        in, PendingIntent.FLAG_UPDATE_CURRENT);

    // why not set the alarm for the start of the minute?
    newTime.set(Calendar.SECOND, 0);
    newTime.set(Calendar.MILLISECOND, 0);

    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    am.set(AlarmManager.RTC_WAKEUP, newTime.getTimeInMillis(), sender);

    if (EAApplication.DEBUG_ALARMS) Log.d(getClass().getSimpleName(),
        "Set single alarm  " + doseId + " " + notificationId + " at " 
    + newTime.getTime().toString() + " " + bundle.getString(AlarmScheduler.TICKER_MESSAGE));

  }

  
  /**
   * A single-shot alarm
   * 
   * @param dose
   * @param my
   */
  private void createSingleAlarm(MedicineDose dose, MyEpilepsy my) {
    
    Context context = EAApplication.getContext();
    
    // see whether the alarm is in the past
    Calendar cal = dose.date;
    // Times in the past, before the dose starts or after it ends set no alarm. Here cal is
    // dose.date itself, not a copy.
    if (cal.before(Calendar.getInstance())) return;
    if (cal.before(dose.starting)) return;
    if (dose.hasEnd) {
      if (cal.after(dose.ending)) return;
    }
    
    // see whether we should disturb the user at that time 
    // check the time of day
   if (shouldDisturb(my, dose.date) == false) {
     return;
   }
    
    // if in the future, create the alarm
    PendingIntent sender = createSender(dose, context, 0);

    AlarmManager am = 
      (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);              
    log("Set single alarm " + dose.id + " ", cal, dose, 
        createNotificationId(dose, 0));
  }    

  /**
   * Decides whether a fired alarm should be shown. For DAY and longer periods the date is forced
   * to today, and this changes dose.atTime itself.
   */
  public static Boolean isValidAlarm(MedicineDose dose, Calendar now) {

    Calendar cal;
    if (dose.period.index >= Period.DAY.index) {
      cal = dose.atTime;
      cal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
      cal.set(Calendar.MONTH, now.get(Calendar.MONTH));
      cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
    } else {
      cal = Period.getNextPeriod(dose.period, dose.starting, dose.atTime);
    }    

    // why not the start of the minute...!
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);      

    // see whether we've already stored a notification - this comes back
    // true if nothing has been stored yet for this dose at this time
    if (isNotStored(dose, cal)) {
      return true;
    } else { 

      // this is more to cover the use case where reminder times can be
      // in AM and PM but are ambiguous because of the Wakeful Service
      // hence, if the alarm is valid, we can just fire it...

      long offset = now.getTimeInMillis() - cal.getTimeInMillis();
      int validOffset = 1000 * 60 * 10;
      // The window is 600,000 ms on either side. For an alarm due at 08:00, a 08:09 check gives an
      // offset of 540,000 and passes.
      if (offset < validOffset && offset > -validOffset) return true;

    }       

    return false;      

  }

  /**
   * The key is a SHA-1 of the dose id and the time in milliseconds. It must be built
   * exactly as in AlarmService.storeNotification, or the lookup never matches.
   */
  public static Boolean isNotStored(MedicineDose dose, Calendar atTime) {
    String doseId = dose.id + ":" + atTime.getTimeInMillis();
    String hash = SecurityUtils.sha1Hash(doseId);
    String storedHash = SharedPreferenceHelper.getString(hash, "");

    if (EAApplication.DEBUG_ALARMS) Log.d("AlarmScheduler", 
        "Checking stored dose: " + dose + " as " + hash + " = " + 
        (!storedHash.equals(""))); 

    if (!storedHash.equals("")) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Check the time of day against the do not disturb
   * values from the user preferences
   *
   * @param my
   * @param cal
   * @return
   */
  public static Boolean shouldDisturb(MyEpilepsy my, Calendar cal) {

    // see whether the user wants us to shut up before doing very much!
    if (my.dndOn == false) {
      return true;
    }

    // check the time of day
    Calendar dndStart = (Calendar)cal.clone();
    Calendar dndEnd = (Calendar)cal.clone();
    dndStart.set(Calendar.HOUR_OF_DAY, my.dndStart.get(Calendar.HOUR_OF_DAY));
    dndStart.set(Calendar.MINUTE, my.dndStart.get(Calendar.MINUTE));
    dndEnd.set(Calendar.HOUR_OF_DAY, my.dndEnd.get(Calendar.HOUR_OF_DAY));
    dndEnd.set(Calendar.MINUTE, my.dndEnd.get(Calendar.MINUTE));

    // end is before start - ergh!!
    if (dndEnd.before(dndStart)) {
      // For example, a 22:00 to 07:00 window ends at 07:00 the next day, so 23:30 is quiet; for
      // 03:00 it started at 22:00 the day before.
      if (cal.before(dndEnd)) dndStart.add(Calendar.DAY_OF_YEAR, -1);
      else dndEnd.add(Calendar.DAY_OF_YEAR, 1);
    }                         

    if (cal.after(dndStart) && cal.before(dndEnd)) {
      return false;
    }

    return true;
  }
  
  private void createRegularAlarm(MedicineDose dose, MyEpilepsy my) {

    Context context = EAApplication.getContext();
    
    // just set it at the next occurrence
    Calendar cal = Period.getNextPeriod(dose.period, dose.starting, dose.atTime);      
    PendingIntent sender = createSender(dose, context, 0);

    // The end date is checked only against the first occurrence. Later repeats keep firing until
    // the alarms are cleared, which AlarmService does once the end has passed.
    if (dose.hasEnd && cal.after(dose.ending)) {
      return;
    }            
    
    AlarmManager am = 
      (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 
        dose.period.milliseconds, sender);                       
    log("Set repeating alarm ", cal, dose, createNotificationId(dose, 0));
    
  }
  
  private void createMultipleRegularAlarm(MedicineDose dose, MyEpilepsy my) {
    
    Context context = EAApplication.getContext();
    
    AlarmManager am = (AlarmManager)context.getSystemService(
        Context.ALARM_SERVICE);

    // get all of the DDs for the dose
    ArrayList<EAVO> daysForDose = getDaysForDose(dose);

    // create an alarm for each
    for (EAVO eavo : daysForDose) {

      Day dd = (Day)eavo;

      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MINUTE, dose.atTime.get(Calendar.MINUTE));
      cal.set(Calendar.HOUR_OF_DAY, dose.atTime.get(Calendar.HOUR_OF_DAY));

      // move to the correct day. Need to do this on the day of year because we
      // cannot rely on the day of week always moving ahead on a reschedule
      // So first find out whether the day is later in the week than today, and, 
      // if so, move the day into the current week, otherwise move it into the 
      // next week
      int ddOffset =  dd.getDayOfWeek() - cal.get(Calendar.DAY_OF_WEEK);
      cal.add(Calendar.DAY_OF_YEAR, ddOffset);

      // to make sure we don't have an alarm in the past, if it looks like
      // this one could be, add 7 days to it
      if (cal.before(Calendar.getInstance())) {
        cal.add(Calendar.DAY_OF_YEAR, 7);
      }              

      // create a sender for this one
      PendingIntent sender = createSender(dose, context, dd.dayOrder + 1);

      // set the repeating alarm
      am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 
          dose.period.milliseconds, sender);                       
      log("Set m repeating alarm ", cal, dose, createNotificationId(dose, dd.dayOrder + 1));

    } // for            
    
  }
  
  public void log(String message, Calendar cal, MedicineDose dose, int id) {
    if (EAApplication.DEBUG_ALARMS) {
      if (EAApplication.DEBUG_ALARMS) Log.d(getClass().getSimpleName(), 
          message + id + " at " + cal.getTime().toString() 
          + " with repeat of " + (dose.period.milliseconds / Period.HOUR_MS) + " hours");
    }
  }
  
  public ArrayList<EAVO> getDaysForDose(MedicineDose dose) {
    GetEAVOTask ddTask = TaskFactory.getDaysForMedicineDose(dose, null);    
    return ddTask.getEAVOs();
  }
  
  /**
   * Create the alarm intent using the dose. The 
   * notificationId needs incrimenting so that each alert for
   * the dose - such as for multiple day of the week alarms
   * is unique
   * 
   * @param dose
   * @param context
   * @param idOffset
   * @return
   */
  private PendingIntent createSender(
      MedicineDose dose, Context context, int idOffset) {
    
    int notificationId = createNotificationId(dose, idOffset);    
    String noteMessage = dose.getNotificationText(); 
    String tickerMessage = dose.getNotificationText();
    
    // No action is set on purpose. AlarmReceiver relies on that to route this intent to
    // AlarmService rather than AlarmScheduler.
    Intent intent = new Intent(context, AlarmReceiver.class);
    intent.putExtra(DOSE_ID, dose.id);
    intent.putExtra(NOTIFICATION_MESSAGE, noteMessage); 
    intent.putExtra(TICKER_MESSAGE, tickerMessage);
    intent.putExtra(NOTIFICATION_ID, notificationId);
    if (dose.notificationSound != null) {
      intent.putExtra(NOTIFICATION_SOUND, dose.notificationSound);
    }

    // see PendingIntent docs
    return PendingIntent.getBroadcast(context, 
        notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);    
    
  }
  
  /**
   * Return the unique Id associated with the alarm
   * dose * 100000 + dd * 10000 + hhmm
   * - allows reschedule hours etc to be stored too
   * 
   * @param dose
   * @param idOffset
   * @return
   */
  public static int createNotificationId(MedicineDose dose, int idOffset) {
    // Example: dose 12, offset 3 gives 1,230,000, and the hhmm digits stay zero here. idOffset
    // must stay below 10 or it spills into the dose digits. A dose.id above 21474 overflows int.
    return 
      (dose.id * 100000) +
      (idOffset * 10000);
  }
  
  public static int rescheduleNotificationId(int oldId, Calendar newTime) {
    // Integer division drops the hhmm digits. For example, 1,231,405 / 10000 = 123, then 1,230,000
    // plus the new hhmm.
    int newId = oldId / 10000;
    newId = newId * 10000;
    
    int hour = newTime.get(Calendar.HOUR_OF_DAY);
    int min = newTime.get(Calendar.MINUTE);
    // Midnight counts as 2400, so the id never equals the request code of the dose's own alarm.
    if (hour == 0 && min == 0) hour = 24;
    return newId + ((hour * 100) + min);
  }
  
  
}
