/*
 * Rings and vibrates for an incoming call on two background threads, choosing what to start from
 * the system ringer mode, the ringer vibrate setting and the ring stream volume. ring() resolves a
 * ringtone and starts the allowed threads, updateRingerMode() reapplies the same rules after a
 * settings change, and stopRing() interrupts both threads and clears them. A non-null thread field
 * marks a started thread, which keeps repeated calls from starting a second one.
 */
package com.qualavia.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.qualavia.models.CallerInfo;

/**
 * Plays the ringtone and the vibration for an incoming call until it is
 * stopped.
 */
public class Ringer {
	private static final String THIS_FILE = "Ringer";

	Uri customRingtoneUri;

	Context context;

	/**
	 * Last ringtone resolved by ring(), possibly null; updateRingerMode() restarts sound only with
	 * this value, so before the first ring() it cannot ring.
	 */
	Ringtone ringtone = null;
	

	/**
	 * Replays the ringtone each time it finishes, polling every 100 ms. Only an interrupt ends the
	 * loop, and the finally block stops any sound still playing. The thread keeps the ringtone it
	 * was started with, so a later ring() that replaces the field does not change what it plays.
	 */
	private class RingerThread extends Thread {
		private final Ringtone ringtone = Ringer.this.ringtone;

		@Override
		public void run() {
			try {
				for (;;) {
					ringtone.play();
					// Looking for stop signal.
					while (ringtone.isPlaying()){
						Thread.sleep(100);
					}
				}
			} catch (InterruptedException e) {
				Log.d(THIS_FILE, "Ringer thread interrupt");

			}

			finally {
				if (ringtone != null) {
					ringtone.stop();
				}
			}
			
			Log.d(THIS_FILE, "Ringer thread exiting");
		}
	}

	/**
	 * Each cycle vibrates for VIBRATE_LENGTH and sleeps VIBRATE_LENGTH + PAUSE_LENGTH, so with
	 * 1000 and 1000 the pattern is 1 s on, 1 s off. An interrupt during the sleep ends the loop
	 * and the finally block cancels the vibrator.
	 */
	private class VibratorThread extends Thread {
		@Override
		public void run() {
			try {
				for (;;) {
					vibrator.vibrate(VIBRATE_LENGTH);
					Thread.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
				}
			} catch (InterruptedException e) {
				Log.d(THIS_FILE, "Vibrator thread interrupt");
			} finally {
				vibrator.cancel();
			}

			Log.d(THIS_FILE, "Vibrator thread exiting");
		}
	}

	/**
	 * Set when a thread starts and cleared by stopRinger() or stopVibrator(); ring() and
	 * updateRingerMode() test these fields before starting a thread, and isRinging() reports from
	 * them.
	 */
	RingerThread ringerThread;
	VibratorThread vibratorThread;
	

	private static final int VIBRATE_LENGTH = 1000; // ms
	private static final int PAUSE_LENGTH = 1000; // ms

	Vibrator vibrator;

	public Ringer(Context parent) {
		context = parent;

		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}


	public void ring(String remoteContact,String notifReminder) {
		Log.d(THIS_FILE, "==> ring() called...");
		synchronized (this) {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			ringtone = getRingtone(remoteContact,notifReminder);
			int ringerMode = audioManager.getRingerMode();
			// In Silent mode nothing starts, but the ringtone resolved above is still stored for a
			// later updateRingerMode().
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				Log.d(THIS_FILE, "skipping ring and vibrate because profile is Silent");
			} else {
				int v = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
				Log.d(THIS_FILE, "v="+v+" rm="+ringerMode);
			
				// Vibration needs the ringer vibrate setting on or Vibrate mode; Normal mode with
				// the setting on both vibrates and, given volume, rings.
				if (vibratorThread == null&& (v == AudioManager.VIBRATE_SETTING_ON || ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
					vibratorThread = new VibratorThread();
					Log.d(THIS_FILE, "Starting vibrator...");
					vibratorThread.start();
				}

				// Sound needs Normal mode, since Silent was handled above, and a non-zero ring
				// stream volume; a null ringtone is logged and skipped.
				if (ringerMode != AudioManager.RINGER_MODE_VIBRATE &&audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
					if (ringtone == null) {
						Log.d(THIS_FILE, "No ringtone available - do not ring");
					} else {

						Log.d(THIS_FILE, "Starting ring with "+ ringtone.getTitle(context));
						if (ringerThread == null) {
							ringerThread = new RingerThread();
							Log.d(THIS_FILE, "Starting ringer...");
							audioManager.setMode(AudioManager.MODE_RINGTONE);
							ringerThread.start();
						}
					}

				} else {
					Log.d(THIS_FILE, "skipping ring because profile is Vibrate OR because volume is zero");
				}
			}


		}
	}


	/**
	 * True from a thread's start until its field is cleared; the fields are read without taking
	 * the lock.
	 */
	public boolean isRinging() {

		return ringerThread != null || vibratorThread != null;
	}
	public void stopRing() {
		synchronized (this) {
			Log.d(THIS_FILE, "==> stopRing() called...");
			stopVibrator();
			stopRinger();

		}
	}

	/**
	 * The interrupt ends the thread's sleep so its finally block stops the sound, and join waits
	 * at most 250 ms; the field is cleared even if the thread is still alive. stopVibrator works
	 * the same way, and neither takes the lock, relying on callers that hold it.
	 */
	private void stopRinger() {
		if (ringerThread != null) {
			ringerThread.interrupt();
			try {
				ringerThread.join(250);
			} catch (InterruptedException e) {
			}
			ringerThread = null;
		}
	}

	private void stopVibrator() {
		if (vibratorThread != null) {
			vibratorThread.interrupt();
			try {
				vibratorThread.join(250);
			} catch (InterruptedException e) {
			}
			vibratorThread = null;

		}
	}



	// Callback for when ringing sound effects settings change.
	public void updateRingerMode() {

		// Sync the ringer with the new mode.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Unlike ring(), this also stops: Silent stops both threads, Vibrate mode or zero ring
		// volume stops only the ringer, and otherwise a running vibrator is left alone even if the
		// vibrate setting is now off.
		synchronized (this) {
			int ringerMode = audioManager.getRingerMode();
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				stopRing();
			} else {
				int v = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);

				if (vibratorThread == null&& (v == AudioManager.VIBRATE_SETTING_ON || ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
					vibratorThread = new VibratorThread();
					vibratorThread.start();
				}

				if (ringerMode != AudioManager.RINGER_MODE_VIBRATE &&audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
					if (ringerThread == null && ringtone != null) {
						ringerThread = new RingerThread();
						Log.d(THIS_FILE, "Starting ringer...");
						audioManager.setMode(AudioManager.MODE_RINGTONE);
						ringerThread.start();
					}

				} else {
					stopRinger();
				}
			}


		}
	}

	/**
	 * The contact ringtone wins only when the URI maps to an existing contact that has one;
	 * otherwise notifreminder is parsed as the ringtone URI. RingtoneManager may return null,
	 * which ring() treats as no ringtone.
	 */
	private Ringtone getRingtone(String remoteContact,String notifreminder) {
		Uri ringtoneUri = Uri.parse(notifreminder);
		CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(context, remoteContact);
		
		if (callerInfo != null) {
			if (callerInfo.contactExists && callerInfo.contactRingtoneUri != null) {
				Log.d(THIS_FILE, "Found ringtone for " + callerInfo.name);
				ringtoneUri = callerInfo.contactRingtoneUri;
				
			}
		} 
		
		return RingtoneManager.getRingtone(context, ringtoneUri);
	}
	
	
}
