/*
 * Home screen for a signed-in user: it wires three buttons (profile settings, a call through
 * Utils.CallHelp, a help dialog), binds to the SIP service and tries to keep one SIP account
 * registered. On each start it loads login credentials and, when a network is available, schedules
 * a repeating task that rebuilds the default profile whenever Utils reports no registration with
 * the server. On resume it starts the SIP service on a worker thread, which then creates a default
 * profile if the account table is empty. createDefaultProfile deletes every stored profile, fills
 * the shared Settings.defaultProfile, writes it through the content resolver and broadcasts a
 * restart request.
 */
package com.qualavia.screens;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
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
import com.qualavia.utils.NightlyUpdater;
import com.qualavia.utils.PreferencesProviderWrapper;
import com.qualavia.utils.PreferencesWrapper;
import com.qualavia.utils.Settings;
import com.qualavia.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class UserMainActivity extends Activity implements SipHome {

	final String finalnumber = "911";
	ScheduledExecutorService executorService = null;
	final Context context = this;

	private static final String THIS_FILE = "SIP_HOME";

	/**
	 * Filled from the binder when the bound SIP service connects and reset to null when it
	 * disconnects.
	 */
	private ISipService service;
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			service = ISipService.Stub.asInterface(arg1);	
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			service = null;
		}
	};
	public static final int MENU_VIEW = Menu.FIRST;
	private PreferencesProviderWrapper prefProviderWrapper;
	private Thread asyncSanityChecker;
	/**
	 * True only between onResume and onPause; asyncSanityCheck offers the update popup only while
	 * this holds.
	 */
	private boolean onForeground = false;
	/**
	 * Makes postStartSipService count accounts and possibly create a profile once per activity
	 * instance.
	 */
	private boolean hasTriedOnceActivateAcc = false;
	private ArrayList<SipProfile> accounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_settings);
		// Stores this activity in a static field so that the scheduled task in networkCheck can
		// reach createDefaultProfile by casting it to SipHome.
		Settings.sipParent = this;



		prefProviderWrapper = new PreferencesProviderWrapper(this);


		Button setting = (Button)findViewById(R.id.setting_button);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserMainActivity.this, UserProfileActivity.class);
				intent.putExtra("type","user");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});


		Button call = (Button)findViewById(R.id.profile_button);
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.CallHelp(UserMainActivity.this);

			}
		});



		Button help = (Button)findViewById(R.id.help_button);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert();

			}
		});
		// The intent is restricted to this app's package, and BIND_AUTO_CREATE creates the service
		// if it is not running; the matching unbind is in onDestroy.
		bindService(new Intent("com.qualavia.service.SipService").setPackage(getPackageName()), connection,
				Context.BIND_AUTO_CREATE);
	}


	/**
	 * A background async checker
	 */
	private void asyncSanityCheck() {

		if (NightlyUpdater.isNightlyBuild(this)) {
			Log.d(THIS_FILE, "Sanity check : we have a nightly build here");
			ConnectivityManager connectivityService = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connectivityService.getActiveNetworkInfo();
			// The update check goes on only on a connected Wi-Fi network; a null NetworkInfo means
			// there is no active network.
			if (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI) {
				NightlyUpdater nu = new NightlyUpdater(this);
				if (!nu.ignoreCheckByUser()) {
					long lastCheck = nu.lastCheck();
					long current = System.currentTimeMillis();
					long halfDay = AlarmManager.INTERVAL_HALF_DAY;
					// The popup is due once more than half a day has passed since the last check:
					// with lastCheck 0 and current 50,000,000 ms, 50,000,000 - 43,200,000 =
					// 6,800,000 > 0, so it qualifies if the screen is in the foreground.
					if ((current - halfDay) > lastCheck && onForeground) {
						NightlyUpdater.UpdaterPopupLauncher ru = nu.getUpdaterPopup(false);
						// onPause interrupts and clears asyncSanityChecker, so the popup is
						// dropped once the screen has left the foreground.
						if (ru != null && asyncSanityChecker != null) {
							runOnUiThread(ru);
						}
					}
				}
			}
		}

	}



	protected void onStart() {
		super.onStart();
		try {
			onStartmethod();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the activity, the same monitor as createDefaultProfile.
	 */
	synchronized void onStartmethod(){

		Utils.getLoginCredentials(context);
		// The retry task is scheduled only if a network is available at start; otherwise nothing
		// retries until a later onStart.
		if (Utils.isNetworkAvailable(context)) {
			networkCheck();
		}
		try {
			Utils.getLocation(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void networkCheck() {
		// The executor is created once per instance, so repeated onStart calls do not add tasks;
		// onDestroy shuts it down.
		if(executorService == null){
			executorService =  Executors.newSingleThreadScheduledExecutor();
			executorService.scheduleAtFixedRate
			(new Runnable() {
				
				@Override
				public void run() {
					// Runs on the executor thread after an initial delay of 1 and then every
					// Utils.getDuration(5), in the unit from Utils.gettimeUnit(); each run that
					// finds no registration reloads credentials and rebuilds the profile.
					if (!Utils.isSipRegisterWithServer(context))
					{
						try {
							Log.e("**WG**", "val at diaer going to register");
							Utils.getLoginCredentials(context);
							((SipHome)Settings.sipParent).createDefaultProfile(Settings.SIP_USER_ID);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}						
				}
			}	        	 
			, 1,Utils.getDuration(5) , Utils.gettimeUnit()); 
		} 
	}


	//exit
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 100 must match the case handled in onOptionsItemSelected.
		menu.add(0, 100, 0, "EXIT").setIcon(R.drawable.exit);

		return super.onCreateOptionsMenu(menu);
	}

	/* Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 100: {

			// Stored profiles are removed before the broadcast says the service may stop, and then
			// the home screen is shown; the activity itself is not finished.
			deleteSipProfiles();
			Intent intent = new Intent(SipService.ACTION_SIP_CAN_BE_STOPPED);
			sendBroadcast(intent);
			quitApp();			
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}
	private void quitApp() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | 
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(startMain);

	}	
	@Override
	protected void onResume() {
		super.onResume();
		onForeground = true;

		// Cleared on every resume, so a visible screen always records that the app has not been
		// quit.
		prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", false);

		startSipService();	
	}


	@Override
	protected void onPause() {
		Log.d(THIS_FILE, "On Pause SIPHOME");
		onForeground = false;
		// The checker is only interrupted, not joined, and the field is cleared so it is not
		// interrupted again.
		if (asyncSanityChecker != null && asyncSanityChecker.isAlive()) {
			asyncSanityChecker.interrupt();
			asyncSanityChecker = null;
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();


		Utils.removelistener(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (executorService != null) {
			executorService.shutdownNow();
		}
		if (connection != null) {
			unbindService(connection);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {


		switch (keyCode) {
		// Back is handled by onBackPressed, and returning true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() 
	{
		// Back opens the launcher instead of finishing, so this activity and its scheduled task
		// stay alive.
		Intent intent = new Intent(android.content.Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void startSipService() {
		 // Starting the service and querying the account table run off the UI thread;
		 // postStartSipService runs on this thread too.
		 Thread t = new Thread("StartSip") {
			public void run() {
				Intent serviceIntent = new Intent("com.qualavia.service.SipService").setPackage(getPackageName());
				// Hands the service this activity's component as the outgoing activity.
				serviceIntent.putExtra("outgoing_activity",
						new ComponentName(UserMainActivity.this, UserMainActivity.class));
				startService(serviceIntent);
				postStartSipService();
			}
		};
		t.start();


	}
	
	private void postStartSipService() {
		prefProviderWrapper.setPreferenceBooleanValue("has_already_setup",
				true);

		// Try to create a default account
		if (!hasTriedOnceActivateAcc) {
			// Only the id column is requested because only the row count is used.
			Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] {
				"id"
			}, null, null, null);

			int accountCount = 0;
			// A null cursor leaves the count at zero, which still leads to creating a default
			// profile.
			if (c != null) {
				try {
					accountCount = c.getCount();
				} catch (Exception e) {
					Log.e(THIS_FILE, "Something went wrong while retrieving the account", e);
				} finally {
					c.close();
				}
			}
			if(accountCount==0)
			{
				try {
					Utils.getLoginCredentials(this);
					createDefaultProfile(Settings.SIP_USER_ID.trim());

					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// Set even when profile creation threw, so no second attempt happens in this instance.
			hasTriedOnceActivateAcc = true;
		}
	}


	public void deleteSipProfiles(){
		// Only a placeholder: getAllProfiles replaces it right away.
		accounts = new ArrayList<SipProfile>();
		Log.e("***WG","Inside deleting profile, size is "+accounts.size());
		accounts = SipProfile.getAllProfiles(this, true, new String[ ] {
				"id",
				"acc_id",	
				"active",
				"display_name",
				"wizard"
		});
		// A null or empty result deletes nothing; otherwise each profile is deleted by its id
		// appended to ACCOUNT_ID_URI_BASE.
		if(accounts!=null && accounts.size()>0){
			for (SipProfile acc : accounts) {
				Uri uri = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, acc.id);
				getContentResolver().delete(uri,null,null);
			}

		}
	}

	public  synchronized void createDefaultProfile(String sipUserName) throws RemoteException {

		// Deleting first leaves the new profile as the only stored account.
		deleteSipProfiles();

		StringBuilder reg_uri_builder = new StringBuilder();
		reg_uri_builder.append("sip:");
		reg_uri_builder.append("203.0.113.81");
		reg_uri_builder.append(":");
		reg_uri_builder.append(Settings.SIP_PORT);		
		Log.e("***WG", "createDefaultProfile");
		// A new object replaces the shared profile each call, so the insert-or-update choice below
		// rests on SipProfile's initial id.
		Settings.defaultProfile = new SipProfile();
		Settings.defaultProfile.display_name = Settings.DEFAULT_PROFILE_NAME.trim();
		Settings.defaultProfile.acc_id = "<sip:"+ Uri.encode(sipUserName).trim() + "@" +	"203.0.113.81" + ">";
		String regUri = reg_uri_builder.toString();

		Settings.defaultProfile.reg_uri = regUri;	
		// The registrar URI doubles as the only proxy.
		Settings.defaultProfile.proxies = new String[] { regUri };
		Settings.defaultProfile.realm = "*";
		Settings.defaultProfile.username = sipUserName.trim();
		// The trimmed password is stored in data, with datatype 0.
		Settings.defaultProfile.data = Settings.PASSWORD.trim();
		Settings.defaultProfile.scheme =  "Digest";
		Settings.defaultProfile.use_srtp = 0;
		Settings.defaultProfile.use_zrtp = 0;
		Settings.defaultProfile.datatype = 0;
		Settings.defaultProfile.transport = 1;
		new PreferencesWrapper(this.getApplicationContext());
		Settings.defaultProfile.wizard = "BASIC";

		DBAdapter database = new DBAdapter(this);
		database.open();
		if (Settings.defaultProfile.id == -1L) {
			Log.e("***Alex", "createDefaultProfile => IN IFFFFFF" );

			Uri uri = getContentResolver().insert(SipProfile.ACCOUNT_URI,
					Settings.defaultProfile.getDbContentValues());
			// parseId reads the numeric last segment of the returned URI and stores it on the
			// shared profile.
			Settings.defaultProfile.id = ContentUris.parseId(uri);
			Log.e("****WG", "val at account s "+Settings.defaultProfile.acc_id );

		} else {
			Log.e("***Alex", "createDefaultProfile => IN ELSE" );

			getContentResolver().update(
					ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, Settings.defaultProfile.id),
					Settings.defaultProfile.getDbContentValues(), null, null);
		}

		database.close();

		//Will restart the SIP SERVICE://
		Intent intent = new Intent(SipService.ACTION_SIP_REQUEST_RESTART);
		// Asks the SIP service to restart once the new account has been written.
		sendBroadcast(intent);

		Log.e("***Alex", "Back from set registration!!" );
		SipConfigManager.setPreferenceBooleanValue(this, "has_already_setup", true);
		// The resulting postStartSipService creates another profile only while
		// hasTriedOnceActivateAcc is false and the table is empty.
		startSipService();



	} 


	private void alert()
	{

		// The dialog is built on the UI thread; "No" has a null listener, so it only dismisses.
		runOnUiThread(new Runnable() {


			public void run() {
				new AlertDialog.Builder(UserMainActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)

				.setMessage("Need help?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						Intent intent = new Intent(UserMainActivity.this, UserRequestHelp.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				})
				.setNegativeButton("No", null).show();
			}
		});
	}



}
