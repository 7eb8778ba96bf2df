/*
 * Home screen with schedule, emergency-call and profile buttons that also keeps a SIP account
 * registered. On create it publishes itself in Settings.sipParent and binds to the SIP service.
 * Each resume fetches the schedule and starts the service on a worker thread, which, on its first
 * run, creates a default account if the account table is empty. On start, a single-thread
 * scheduler repeatedly checks registration and rebuilds the default profile through
 * Settings.sipParent when not registered. The exit menu deletes all accounts, tells the service it
 * may stop, and shows the launcher.
 */
package com.qualavia.screens;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.qualavia.R;
import com.qualavia.api.ISipService;
import com.qualavia.api.SipConfigManager;
import com.qualavia.api.SipProfile;
import com.qualavia.db.DBAdapter;
import com.qualavia.service.SipService;
import com.qualavia.ui.SipHome;
import com.qualavia.utils.API;
import com.qualavia.utils.NightlyUpdater;
import com.qualavia.utils.PreferencesProviderWrapper;
import com.qualavia.utils.PreferencesWrapper;
import com.qualavia.utils.Settings;
import com.qualavia.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;


public class CPRMainActivity extends Activity implements SipHome {
	private Button scheduleButton;
	private Button callButton;
	private Button settingsButton;
	private static final String THIS_FILE = "SIP_HOME";
	private ISipService service;
	/**
	 * Makes postStartSipService check accounts and create the default profile at most once per
	 * activity instance; it is set after the first attempt even if creation threw.
	 */
	private boolean hasTriedOnceActivateAcc = false;

	private ArrayList<SipProfile> accounts;
	private PreferencesProviderWrapper prefProviderWrapper;

	private Thread asyncSanityChecker;
	/**
	 * Created lazily by networkCheck so repeated onStart calls do not stack schedulers; shut down
	 * in onDestroy.
	 */
	ScheduledExecutorService executorService = null;
	/**
	 * Same object as this; used from anonymous classes and the scheduler thread.
	 */
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cpr_user_main);
		// Published statically so the scheduled registration check can reach createDefaultProfile
		// through the SipHome interface.
		Settings.sipParent = this;

		prefProviderWrapper = new PreferencesProviderWrapper(this);

		scheduleButton = (Button) findViewById(R.id.profile_button);
		// View ids and roles differ: the setting view becomes the call button and the help view
		// opens the profile screen.
		callButton = (Button) findViewById(R.id.setting_button);
		settingsButton = (Button) findViewById(R.id.help_button);

		scheduleButton.setText(R.string.change_schedule);
		settingsButton.setText(R.string.change_settings);
		callButton.setText(R.string.call_911);
		callButton.setEms(8);

		((Button) findViewById(R.id.profile_button))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CPRMainActivity.this,
								ScheduleActivity.class);
						// SINGLE_TOP reuses a ScheduleActivity already on top instead of stacking
						// another.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						CPRMainActivity.this.startActivity(intent);
					}
				});

		((Button) findViewById(R.id.help_button))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CPRMainActivity.this,
								UserProfileActivity.class);
						intent.putExtra("type", "cpr");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						CPRMainActivity.this.startActivity(intent);
					}
				});

		callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.CallHelp(CPRMainActivity.this);
			}
		});

		// BIND_AUTO_CREATE creates the service if needed; setPackage limits the action to
		// components in this app.
		bindService(new Intent("com.qualavia.service.SipService").setPackage(getPackageName()), connection,
				Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// The binder is wrapped as the AIDL interface; service stays null until this callback
			// and again after a disconnect.
			service = ISipService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			service = null;
		}

	};

	/**
	 * Do the sanity check asynchronously. Fill this as necessary by checks you
	 * want to do on launch
	 */
	private void asyncSanityCheck() {
		// Nightly updater
		if (NightlyUpdater.isNightlyBuild(this)) {
			Log.d(THIS_FILE, "Sanity check : we have a nightly build here");
			ConnectivityManager connectivityService = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connectivityService.getActiveNetworkInfo();
			// The update prompt is considered only on a connected Wi-Fi network.
			if (ni != null && ni.isConnected()
					&& ni.getType() == ConnectivityManager.TYPE_WIFI) {
				NightlyUpdater nu = new NightlyUpdater(this);
				if (!nu.ignoreCheckByUser()) {
					long lastCheck = nu.lastCheck();
					long current = System.currentTimeMillis();
					// The popup is offered once twelve hours have passed since the last check.
					long halfDay = AlarmManager.INTERVAL_HALF_DAY;
					// With lastCheck 1,000 ms and current 43,201,001 ms, subtracting the
					// 43,200,000 ms half day gives 1,001, above lastCheck, so the popup may be
					// offered.
					if ((current - halfDay) > lastCheck) {
						if (onForeground) {
							NightlyUpdater.UpdaterPopupLauncher ru = nu
									.getUpdaterPopup(false);
							// The popup is posted to the UI thread only while the checker thread
							// reference is still set; onPause clears it.
							if (ru != null && asyncSanityChecker != null) {
								runOnUiThread(ru);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * True between onResume and onPause; read by the sanity check so no popup is shown in the
	 * background.
	 */
	private boolean onForeground = false;

	protected void onResume() {
		super.onResume();
		// Skipped when offline or when Settings.mAsyncTask already holds a task.
		fetchSchedule();
		onForeground = true;

		prefProviderWrapper.setPreferenceBooleanValue("has_been_quit",
				false);

		startSipService();

	}

	protected void onPause() {
		Log.d(THIS_FILE, "On Pause SIPHOME");
		onForeground = false;
		if (asyncSanityChecker != null && asyncSanityChecker.isAlive()) {
			// Interrupting and dropping the reference also stops asyncSanityCheck from posting its
			// popup.
			asyncSanityChecker.interrupt();
			asyncSanityChecker = null;
		}

		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		networkCheck();
		try {
			// Location failures are only printed so they cannot abort onStart.
			Utils.getLocation(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the activity, so it never overlaps createDefaultProfile, which locks the
	 * same object.
	 */
	synchronized void fetchSchedule() {
		if (Utils.isNetworkAvailable(context)) {
			if (Settings.mAsyncTask == null) {
				API.getSchedule(context);
			}

		}

	}

	private void networkCheck() {
		Utils.getLoginCredentials(context);
		// The null check keeps a single scheduler across repeated onStart calls; onStop does not
		// cancel it, so it runs until onDestroy.
		if (executorService == null) {
			executorService = Executors.newSingleThreadScheduledExecutor();
			executorService.scheduleAtFixedRate(new Runnable() {

				@Override
				public void run() {
					// Runs on the scheduler thread after an initial delay of 1 and then every
					// Utils.getDuration(5), both in Utils.gettimeUnit() units.
					if (!Utils
							.isSipRegisterWithServer(CPRMainActivity.this.context)) {
						try {

							Log.e("**WG**", "val at diaer going to register");
							// Credentials are reloaded on each failed check before the profile is
							// rebuilt from Settings.SIP_USER_ID.
							Utils.getLoginCredentials(context);
							((SipHome) Settings.sipParent)
									.createDefaultProfile(Settings.SIP_USER_ID);

						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				}
			}, 1, Utils.getDuration(5),
					Utils.gettimeUnit());
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes the Utils listener tied to this activity on every stop.
		Utils.removelistener(CPRMainActivity.this);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (executorService != null) {
			// shutdownNow interrupts a running check and cancels later runs before the service
			// binding is released.
			executorService.shutdownNow();
		}

		if (connection != null) {
			unbindService(connection);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is the one matched in onOptionsItemSelected.
		menu.add(0, 100, 0, "EXIT").setIcon(R.drawable.exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case 100:
			// quit the app
			deleteSipProfiles();
			intent = new Intent(SipService.ACTION_SIP_CAN_BE_STOPPED);
			sendBroadcast(intent);
			quitApp();
            break;
             
		}
		return super.onOptionsItemSelected(item);
	}

	private void quitApp() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.ACTION_DOWN:
			Log.e("", "action down");
			break;
		case KeyEvent.ACTION_MULTIPLE:
			Log.e("", "action multiple");
			break;
		// Back is consumed and routed to onBackPressed, which goes to the launcher rather than
		// finishing.
		case KeyEvent.KEYCODE_BACK:
			Log.e("", "Back pressed");
			onBackPressed();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		// Shows the launcher without finishing, so the activity and its scheduler stay alive.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void startSipService() {

		// startService and the account query in postStartSipService run off the UI thread.
		Thread t = new Thread("StartSip") {
			public void run() {
				Intent serviceIntent = new Intent("com.qualavia.service.SipService").setPackage(getPackageName());
				// Attaches this activity's ComponentName under the outgoing_activity extra.
				serviceIntent.putExtra(
						"outgoing_activity",
						new ComponentName(CPRMainActivity.this,
								CPRMainActivity.class));

				// Start the service
				startService(serviceIntent);

				// Runs on the StartSip thread, so the account query and any profile creation
				// happen in the background.
				postStartSipService();

			}
		};
		t.start();
	}

	private void postStartSipService() {
		prefProviderWrapper.setPreferenceBooleanValue("has_already_setup",
				true);

		if (!hasTriedOnceActivateAcc) {
			int accountCount = 0;
			Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI,
					new String[] { "id" }, null, null, null);
			// A null cursor or a failing count leaves accountCount at zero, which leads to profile
			// creation.
			if (c != null) {
				try {
					accountCount = c.getCount();
				} catch (Exception e) {
					Log.e(THIS_FILE,
							"Something went wrong while retrieving the account",
							e);
				} finally {
					c.close();
				}
			}

			if (accountCount == 0) {
				try {
					
					Utils.getLoginCredentials(this);
					// Unlike the scheduled path, the user id is trimmed here before use.
					createDefaultProfile(Settings.SIP_USER_ID.trim());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			hasTriedOnceActivateAcc = true;
		}

	}
    
	public void deleteSipProfiles() {
		accounts = new ArrayList<SipProfile>();
		Log.e("***WG", "Inside deleting profile, size is " +accounts.size());
		// Every stored profile is fetched with the listed columns and each is deleted by id
		// through the account content URI; a null or empty result deletes nothing.
		accounts = SipProfile.getAllProfiles(this, true, new String[] { "id",
				"acc_id", "active",
				"display_name", "wizard" });
		if (accounts != null) {
			if (accounts.size() > 0) {
				for (SipProfile acc : accounts) {
					getContentResolver().delete(
							ContentUris.withAppendedId(
									SipProfile.ACCOUNT_ID_URI_BASE, acc.id),
							null, null);
				}
				
			}
		}
	}

	/**
	 * Synchronized because both the StartSip thread and the scheduler thread may call it.
	 */
	public synchronized void createDefaultProfile(String sipUserName) throws RemoteException {
		// Every stored account is removed first so the new default replaces them.
		deleteSipProfiles();
		final StringBuilder regUriBuilder = new StringBuilder();
		// Builds sip:host:port; with Settings.SIP_PORT 5060 the string ends in :5060 and also
		// serves as the only proxy.
		regUriBuilder.append("sip:");
		regUriBuilder.append("203.0.113.10");
		regUriBuilder.append(":");
		regUriBuilder.append(Settings.SIP_PORT);
		
		Log.e("***WG", "createDefaultProfile");

		Settings.defaultProfile = new SipProfile();

		Settings.defaultProfile.display_name = Settings.DEFAULT_PROFILE_NAME.trim();
		// The URI-encoded user at the same host in angle brackets; user alice gives
		// <sip:alice@host>.
		Settings.defaultProfile.acc_id = "<sip:" + Uri.encode(sipUserName).trim()
				+ "@" + "203.0.113.10" + ">";
		String regUri = regUriBuilder.toString();
		Settings.defaultProfile.reg_uri = regUri;
		Settings.defaultProfile.proxies = new String[] { regUri };
		// Realm * matches any realm; Digest credentials are the trimmed user name and
		// Settings.PASSWORD.
		Settings.defaultProfile.realm = "*";

		Settings.defaultProfile.username = sipUserName.trim();
		Settings.defaultProfile.data = Settings.PASSWORD.trim();
		Settings.defaultProfile.scheme = "Digest";

		// SRTP and ZRTP are off; datatype 0 and transport 1 are stored as given.
		Settings.defaultProfile.use_srtp = 0;
		Settings.defaultProfile.use_zrtp = 0;
		Settings.defaultProfile.datatype = 0;
		Settings.defaultProfile.transport = 1;

		new PreferencesWrapper(getApplicationContext());
		Settings.defaultProfile.wizard = "BASIC";

		DBAdapter database = new DBAdapter(this);
		database.open();

		// An id of -1 inserts a new row and takes its id from the returned URI; any other id
		// updates that row.
		if (Settings.defaultProfile.id == -1L) {
			Log.e("***Dev", "createDefaultProfile => IN IFFFFFF");
			Uri uri = getContentResolver().insert(SipProfile.ACCOUNT_URI,
					Settings.defaultProfile.getDbContentValues());
			Settings.defaultProfile.id = ContentUris.parseId(uri);
			Log.e("****WG", "val at account s " + Settings.defaultProfile.acc_id);
		} else {
			Log.e("***Dev", "createDefaultProfile => IN ELSE");
			getContentResolver().update(
					ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE,
							Settings.defaultProfile.id),
					Settings.defaultProfile.getDbContentValues(), null, null);
		}
		database.close();

		// After the restart broadcast and the setup flag, startSipService runs startService and
		// postStartSipService again on a new thread.
		Intent intent = new Intent(SipService.ACTION_SIP_REQUEST_RESTART);
		sendBroadcast(intent);
		Log.e("***Dev", "Back from set registration!!");
		SipConfigManager.setPreferenceBooleanValue(this,
				"has_already_setup",
				true);
		
		startSipService();
		
	}
}
