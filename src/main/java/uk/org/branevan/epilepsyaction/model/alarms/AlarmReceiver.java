package uk.org.branevan.epilepsyaction.model.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

/**
 * Every broadcast is handed to a wakeful service, so the device stays awake until that service has
 * finished its work.
 */
public class AlarmReceiver  extends BroadcastReceiver {	

  @Override
  public void onReceive(Context context, Intent incoming) {

    // alarms carry no action and raise a notification; any other
    // broadcast (such as boot) reschedules all the alarms
    if (incoming.getAction() == null) {
      incoming.setClass(context, AlarmService.class);
      WakefulIntentService.sendWakefulWork(context, incoming);
    } else {
      incoming.setClass(context, AlarmScheduler.class);
      WakefulIntentService.sendWakefulWork(context, incoming);
    }

  }
	
}
