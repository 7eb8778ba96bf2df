/*
 * Passes headset hook button presses to the UAStateReceiver set through setService, and aborts the
 * ordered media-button broadcast when that receiver reports it handled the press. Until setService
 * is given a non-null receiver, every broadcast is ignored.
 */
package com.qualavia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.qualavia.pjsip.UAStateReceiver;
import com.qualavia.utils.Log;

public class HeadsetButtonReceiver extends BroadcastReceiver {
	private static final String THIS_FILE = "HeadsetButtonReceiver";
	private static UAStateReceiver uaReceiver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(THIS_FILE, "onReceive");
		if(uaReceiver != null) {
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	
				Log.d(THIS_FILE, "Key : " + (event != null ? String.valueOf(event.getKeyCode()) : "null"));
				// Null events and anything other than key-down are dropped, so one press and
				// release is handled once.
				if (event == null) {
				} else if (event.getAction() != KeyEvent.ACTION_DOWN) {
				} else {
					if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
						if (uaReceiver.handleHeadsetButton()) {
							abortBroadcast();
						}
		
					}
				}
			}
		}
	}

	public static void setService(UAStateReceiver aUAReceiver) {
		HeadsetButtonReceiver.uaReceiver = aUAReceiver;
	}
}
