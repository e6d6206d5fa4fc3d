package uk.org.branevan.epilepsyaction.model.alarms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.util.ArrayList;
import java.util.Calendar;

import uk.org.branevan.epilepsyaction.EAApplication;
import uk.org.branevan.epilepsyaction.R;
import uk.org.branevan.epilepsyaction.RemindersListActivity;
import uk.org.branevan.epilepsyaction.model.SharedPreferenceHelper;
import uk.org.branevan.epilepsyaction.model.constants.Table;
import uk.org.branevan.epilepsyaction.model.tasks.GetEAVOTask;
import uk.org.branevan.epilepsyaction.model.tasks.TaskFactory;
import uk.org.branevan.epilepsyaction.model.tasks.UpdateEAVOTask;
import uk.org.branevan.epilepsyaction.model.vo.EAVO;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDose;
import uk.org.branevan.epilepsyaction.model.vo.MedicineDoseTaken;
import uk.org.branevan.epilepsyaction.model.vo.MyEpilepsy;
import uk.org.branevan.epilepsyaction.utils.SecurityUtils;

/**
 * Handles a fired alarm. It decides whether to notify, raises the notification and records it so
 * the same dose time is not shown again.
 */
public class AlarmService extends WakefulIntentService {
 
  public static final int ALERT_ID = 100;
  
  public AlarmService() {
    super("AlarmService");
  }

  @Override
  protected void doWakefulWork(Intent intent) {

    Bundle extras = intent.getExtras();
    int doseId = extras.getInt(AlarmScheduler.DOSE_ID);

    // flags to prove whether we should display a notification
    Boolean isRescheduled = intent.getBooleanExtra(
        AlarmScheduler.NOTIFICATION_IS_RESCHEDULED, false);
    Calendar now = Calendar.getInstance();

    // this can sometimes occur after service destruction for some reason - little
    // to be done about this since the service could by bound after the intent is 
    // destroyed...
    ArrayList<EAVO> doses = TaskFactory.getMedicineDoseForId(doseId, null).getEAVOs();
    // A dose deleted after its alarm was set shows nothing.
    if (doses.size() == 0) {
      return;
    }    

    // see whether we have a valid dose for whether we acknowledged before
    // or if we have manually rescheduled and therefore need to forcibly 
    // display the note for the new doseId
    MedicineDose dose = (MedicineDose)doses.get(0);

    // get user details for the do not disturb check
    GetEAVOTask getMy = TaskFactory.getMyEpilepsy(null);
    MyEpilepsy my = (MyEpilepsy)getMy.getEAVOs().get(0);

    // is this alarm from earlier?
    if (isRescheduled || 
        (AlarmScheduler.isValidAlarm(dose, now) && AlarmScheduler.shouldDisturb(my, now))) {
      Context context = EAApplication.getContext();
      raiseNotification(context, intent, now);

      // see whether the registered dose is now complete and 
      // should be removed if a repeating dose.
      if (dose.shouldRepeat && dose.hasEnd) {
        if (dose.ending.before(now)) {

          // delete any future alarms for it...
          AlarmScheduler scheduler = new AlarmScheduler();
          scheduler.clearAlarmsForDose(dose);              

        }
      }
    }

  }
  
  @SuppressWarnings("deprecation")
  public void raiseNotification(Context context, Intent incoming, Calendar now) {
    
    String noteMessage = incoming.getStringExtra(AlarmScheduler.NOTIFICATION_MESSAGE);

    // summarise when earlier doses are still unrecorded
    int nNotTaken = TaskFactory.getUnrecordedMedicineDoseTakens(null).getEAVOs().size();
    // The count is taken before this reminder's own entry is saved, so +1 includes it. With 2
    // unrecorded entries, "%n" becomes 3.
    if (nNotTaken > 0) {
      noteMessage = EAApplication.getContext().getString(R.string.multiple_notifications);
      noteMessage = noteMessage.replace("%n", String.valueOf(nNotTaken + 1));
    }

    String tickerMessage = incoming.getStringExtra(AlarmScheduler.TICKER_MESSAGE);
    int notificationId = incoming.getIntExtra(AlarmScheduler.NOTIFICATION_ID, 0);
    
    // in case rescheduled, get new Id...
    notificationId = 
      AlarmScheduler.rescheduleNotificationId(notificationId, now);
    
    String notificationSound = incoming.getStringExtra(AlarmScheduler.NOTIFICATION_SOUND);
    
    int doseId = incoming.getIntExtra(AlarmScheduler.DOSE_ID, 0);
    ArrayList<EAVO> doses = TaskFactory.getMedicineDoseForId(doseId, null).getEAVOs();
    
    if (doses.size() == 0) {
      return;
    }
    MedicineDose dose = (MedicineDose)doses.get(0);
      
    // have to create a taken treatment so we can capture the time
    // at which it was marked as taken for a given time on its day
    MedicineDoseTaken taken = createMedicineDoseTaken(dose);

    // notify the user of the upcoming dose...
    Intent outgoing = new Intent(context, RemindersListActivity.class);
            
    // save and pass on the relevant info
    outgoing.putExtra(AlarmScheduler.NOTIFICATION_ID, notificationId);
    outgoing.putExtra(AlarmScheduler.NOTIFICATION_MESSAGE, noteMessage);
    outgoing.putExtra(AlarmScheduler.TICKER_MESSAGE, tickerMessage);
    outgoing.putExtra(AlarmScheduler.NOTIFICATION_SOUND, notificationSound);
    outgoing.putExtra(AlarmScheduler.DOSE_ID, doseId);
    
    // record the treatment in case of actioning it
    outgoing.putExtra(AlarmScheduler.DOSE_TAKEN, taken);
    
    // reuse a running instance on top and clear the stack above it
    outgoing.setFlags(
        Intent.FLAG_ACTIVITY_SINGLE_TOP | 
        Intent.FLAG_ACTIVITY_CLEAR_TOP);
    
    // Request code 0 with FLAG_CANCEL_CURRENT drops the previous content intent, so only the
    // latest extras reach RemindersListActivity.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
        outgoing, PendingIntent.FLAG_CANCEL_CURRENT);
    
    // build the notification itself
    NotificationCompat.Builder notificationBuilder = 
      new NotificationCompat.Builder(context)
          .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
          .setWhen(System.currentTimeMillis()) 
          .setContentTitle(context.getString(R.string.app_name)) 
          .setContentText(noteMessage) 
          .setContentIntent(contentIntent)                           
          .setWhen(System.currentTimeMillis())
          .setSmallIcon(R.drawable.ic_launcher) 
          .setTicker(tickerMessage);
    
    if (notificationSound != null) {
      // The sound string may hold several '|'-separated parts, and only the first is used as the
      // URI.
      notificationBuilder.setSound(Uri.parse(notificationSound.split("[|]")[0]));       
    } else {
      notificationBuilder.setSound(RingtoneManager.getDefaultUri(
          RingtoneManager.TYPE_NOTIFICATION));
    }
    
    NotificationManager nm = (NotificationManager)context.getSystemService(
        Context.NOTIFICATION_SERVICE);
    if (EAApplication.DEBUG_ALARMS) Log.d(getClass().getSimpleName(),"Sending note: " + notificationId);    
    // The fixed ALERT_ID makes each reminder replace the previous one instead of stacking.
    // notificationId is only passed in the extras.
    nm.notify(ALERT_ID, notificationBuilder.getNotification()); 
    
    // record in the store the fact that this medicine notification
    // has been recorded to stop future alarms
    storeNotification(dose);

  }
  
  /**
   * Marks this dose as notified at today's date and time. This changes dose.atTime itself, and the
   * key must match the one built in AlarmScheduler.isNotStored.
   */
  public static void storeNotification(MedicineDose dose) {
    
    Calendar now = Calendar.getInstance();
    
    // trim down to active time
    Calendar doseTime = dose.atTime;    
    doseTime.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
    doseTime.set(Calendar.MONTH, now.get(Calendar.MONTH));
    doseTime.set(Calendar.YEAR, now.get(Calendar.YEAR));
    doseTime.set(Calendar.SECOND, 0);
    doseTime.set(Calendar.MILLISECOND, 0);    
    
    // save under a hashed key
    String doseId = dose.id + ":" + doseTime.getTimeInMillis();
    String hash = SecurityUtils.sha1Hash(doseId);
    SharedPreferenceHelper.storeString(hash, "stored");
    
    if (EAApplication.DEBUG_ALARMS) Log.d("AlarmService", "Storing " + dose + " as " + hash);    
    
  }
  
  private MedicineDoseTaken createMedicineDoseTaken(MedicineDose dose) {
    
    // create a treatment to mark the time of the dose
    MedicineDoseTaken doseTaken = new MedicineDoseTaken();
    doseTaken.fullDose = false;
    doseTaken.recorded = false;
    doseTaken.medicineDoseId = dose.id;
    doseTaken.notes = "";
    doseTaken.quantity = dose.quantity;
    doseTaken.units = dose.units;
    // This is cloned so that later changes to dose.atTime, such as those in storeNotification, do
    // not alter the saved time.
    doseTaken.time = (Calendar)dose.atTime.clone();
    
    UpdateEAVOTask updateTaken = 
      TaskFactory.updateAndGetEAVO(doseTaken, Table.T_MEDICINE_DOSE_TAKEN, null, " ORDER BY id DESC LIMIT 1");
    updateTaken.updateEAVOs();
    return (MedicineDoseTaken)updateTaken.getEAVOs().get(0);
    
  }

}
