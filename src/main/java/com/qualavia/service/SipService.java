/*
 * Android service that keeps the active accounts registered with the SIP stack. onCreate connects
 * the call listener to the stack and to the headset button, and registers a receiver for the
 * restart and stop actions. Every start command and every restart broadcast first unregisters the
 * accounts held in registeredAccounts, then registers the active profiles again. The outcome is
 * saved as one boolean in the private preferences named Settings.INSTANCE_NAME.
 */
package com.qualavia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.qualavia.api.ISipService;
import com.qualavia.api.SipProfile;
import com.qualavia.pjsip.UAStateReceiver;
import com.qualavia.utils.Log;
import com.qualavia.utils.Settings;

import org.pjsip.SipStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the active SIP accounts registered and takes incoming calls. The result of each
 * registration is written to Settings.Prefs.ISSIPREGISTER.
 */
public class SipService extends Service {
	private static final String THIS_FILE = "SipService";
	public static final String ACTION_SIP_REQUEST_RESTART = "com.qualavia.service.ACTION_SIP_REQUEST_RESTART";
	public static final String ACTION_SIP_CAN_BE_STOPPED = "com.qualavia.service.ACTION_SIP_CAN_BE_STOPPED";

	/**
	 * Thrown by SIP work called from another thread than the one it must run on.
	 */
	public static class SameThreadException extends Exception {
		private static final long serialVersionUID = 1L;

		public SameThreadException() {
			super("Should be launched from the SIP thread");
		}
	}

	private final SipStack stack = SipStack.getInstance();
	/**
	 * The acc_id of each account the stack accepted, so the next unregister only touches those.
	 */
	private final List<String> registeredAccounts = new ArrayList<String>();
	private UAStateReceiver userAgentReceiver;

	private final ISipService.Stub binder = new ISipService.Stub() {
	};

	private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_SIP_REQUEST_RESTART.equals(intent.getAction())) {
				// A restart reads the accounts table again, so accounts edited since the last
				// start take effect.
				registerAccounts();
			} else if (ACTION_SIP_CAN_BE_STOPPED.equals(intent.getAction())) {
				// The stored flag is cleared before the service stops, so
				// Utils.isSipRegisterWithServer reads false afterwards.
				unregisterAccounts();
				setRegistered(false);
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		userAgentReceiver = new UAStateReceiver(this, stack);
		stack.setListener(userAgentReceiver);
		HeadsetButtonReceiver.setService(userAgentReceiver);
		IntentFilter filter = new IntentFilter(ACTION_SIP_REQUEST_RESTART);
		filter.addAction(ACTION_SIP_CAN_BE_STOPPED);
		registerReceiver(controlReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		registerAccounts();
		// START_STICKY asks the system to recreate the service after it is killed; this method
		// then runs again with a null intent, which it never reads.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Undoes the hooks set in onCreate, so the stack and the headset button no longer reach
		// this instance.
		unregisterReceiver(controlReceiver);
		HeadsetButtonReceiver.setService(null);
		stack.setListener(null);
		super.onDestroy();
	}

	/**
	 * Registers the active accounts as they now stand, in place of those registered before.
	 */
	private synchronized void registerAccounts() {
		// Unregistering first keeps a repeated call from registering the same account twice.
		unregisterAccounts();
		for (SipProfile account : SipProfile.getAllProfiles(this, true, null)) {
			// A failed registration is left out of the list, so the flag is true when at least one
			// account registered.
			if (stack.register(account.acc_id, account.username, account.data)) {
				registeredAccounts.add(account.acc_id);
			}
		}
		Log.d(THIS_FILE, registeredAccounts.size() + " account(s) registered");
		setRegistered(!registeredAccounts.isEmpty());
	}

	private synchronized void unregisterAccounts() {
		for (String account : registeredAccounts) {
			stack.unregister(account);
		}
		registeredAccounts.clear();
	}

	private void setRegistered(boolean registered) {
		getSharedPreferences(Settings.INSTANCE_NAME, MODE_PRIVATE).edit()
				.putBoolean(Settings.Prefs.ISSIPREGISTER, registered).commit();
	}
}
