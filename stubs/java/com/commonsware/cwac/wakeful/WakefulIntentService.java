// Stand-in for the wakeful intent service library: a partial wake lock is held from the hand-off until doWakefulWork ends.
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
	private static final String LOCK_NAME = "WakefulIntentService:lock";
	private static PowerManager.WakeLock sLock;

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	/** Takes the wake lock, then starts the service that the intent names. */
	public static void sendWakefulWork(Context context, Intent intent) {
		getLock(context).acquire();
		context.startService(intent);
	}

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (sLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			sLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			sLock.setReferenceCounted(true);
		}
		return sLock;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getLock(this);
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
