/*
 * Collects name, email, phone and password from a full-screen form, checks them, and posts them in
 * the background to the registration URL along with the device id and the stored latitude and
 * longitude. onCreate binds the views and reads the device id, and listener() wires the register
 * button, the terms button and the checkbox. signUp() validates the input and copies it into
 * shared Settings fields, which USERAPI() then reads on a worker thread. A reply containing
 * "SUCCESS" and "@" is split into a user name and password, saved as login and SIP credentials,
 * and opens UserMainActivity. Any other non-null reply is shown in a dialog.
 */
package com.qualavia.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.qualavia.R;
import com.qualavia.utils.Settings;
import com.qualavia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This Class is intended to capture entered user credientials and register
 * through server.
 * 
 */
public class UserSignUp extends Activity {

	private BroadcastReceiver mSipBroadCastRecv;
	private ProgressDialog progDlg = null;
	/**
	 * Static, so the id read in onCreate is shared by every instance; it may be null when the
	 * device reports no id.
	 */
	private static String imeiNumber = "";
	private EditText username,email,phone,password;
	private Button sendButton,termbutton;
	private final Context context = this;
	static final int DATE_DIALOG_ID = 0;
	public static final int MENU_VIEW = 1;
	protected LocationManager locationManager;
	private CheckBox check ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.bluestar_consumer_bystand);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		username = (EditText) findViewById(R.id.Consumer_name_edit);
		email = (EditText) findViewById(R.id.Consumer_email_edit);
		phone = (EditText) findViewById(R.id.Consumer_mobile_edit);
		password = (EditText) findViewById(R.id.Consumer_password_edit);
		termbutton	= (Button) findViewById(R.id.TandCbutton);
		check = (CheckBox) findViewById(R.id.checkbox);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imeiNumber = tm.getDeviceId();
		sendButton = (Button) findViewById(R.id.Consumer_register);
		listener();

		Log.e("****Tester**", "loc s>>" + Settings.longitudeString );
		Log.e("****Tester**", "In Register User UsersignUp >>>");

		
	}
				

	void listener(){
		
				 sendButton.setOnClickListener(new View.OnClickListener() {
		  				public void onClick(View v) {
		  					
		  					if (Utils.isNetworkAvailable(context)==true) {
		  						// Either the ticked box or the stored flag allows sign-up; the
		  						// checked-change listener and onStart normally keep the two equal.
		  						if (check.isChecked() || Utils.isTandC(context) ) {
									signUp();
		  						}else{
		  							Utils.showOkDialog("Please mark the terms of bluestar.", context);
		  						}
							} else {
								Utils.showInternetErrorMessage(context);
							}
		  				}
		  			});
				 
				 termbutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(context,TermandCondition.class);
						// Request code 101 is matched in onActivityResult, which re-reads the
						// stored terms flag once this screen returns.
						i.putExtra("value", 1);
						startActivityForResult(i, 101);
					}
				});
				 
				 check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Utils.setTandC(context, isChecked);
					}
				});
	}
	
			@Override
		protected void onStart() {
			super.onStart();
			try {
				// Any exception from the location lookup or the checkbox sync is only printed, so
				// the screen still opens. Setting the checkbox here fires its listener, which
				// writes the same value back.
				Utils.getLocation(this);
				check.setChecked(Utils.isTandC(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void signUp() {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before any validation dialog or progress dialog appears.
			imm.hideSoftInputFromWindow(username.getWindowToken(),0);
			
			// Lengths are taken before trimming, so a phone entry of "  12345678" (10 characters)
			// passes even though only 8 digits remain after trim.
			if ((username.getText().toString().length() == 0)
					|| (email.getText().toString().length() == 0)
					|| (phone.getText().toString().length() < 10)
					|| (password.getText().toString().length() == 0)) {
				Utils.showOkDialog("Please enter valid credentials.", context);
			} else {
				if (!Utils.validateEmail(email.getText().toString().trim())) {
					Utils.showOkDialog("Please enter valid email id.", context);
				} else {
					// These go into static Settings fields because the background task reads its
					// values from there, not from the views.
					Settings.FIRST_NAME = username.getText().toString().trim();
					Settings.EMAIL_USER = email.getText().toString().trim();
					Settings.MOBILE = phone.getText().toString().trim();
					Settings.PASSWORD = password.getText().toString().trim();
					// devices without telephony report no device id
					if (imeiNumber != null && !imeiNumber.trim().equals("")) {
						Settings.DEVICE_ID = imeiNumber.trim();
					}
					Log.e("**WG**", "val are " + Settings.FIRST_NAME
							+ Settings.EMAIL_USER + Settings.MOBILE);
					USERAPI();

				}
			}
		}

	

		private void USERAPI() {
		// The task is stored in Settings.mAsyncTask before Utils.runAsyncTask() is called, and
		// onPostExecute clears that field when it finishes.
		Settings.mAsyncTask = new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is kept in progDlg so that both the success path
				// (sipProfileRegistered) and the error path can dismiss it.
				progDlg = ProgressDialog.show(
						UserSignUp.this, "Processing request.",
						"Please Wait...", true, true);

			}

			@Override
			protected String doInBackground(String... params) {

				String result = null;
				try {
					// The capacity of 2 is only a starting size; the list grows to hold all eight
					// pairs.
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>(
							2);
					postParameters.add(new BasicNameValuePair("key",
							"API_KEY_PLACEHOLDER"));
					postParameters.add(new BasicNameValuePair("name",
							Settings.FIRST_NAME));
					postParameters.add(new BasicNameValuePair("email",
							Settings.EMAIL_USER));
					postParameters.add(new BasicNameValuePair("phone",
							Settings.MOBILE));
					postParameters.add(new BasicNameValuePair("passwd",
							Settings.PASSWORD));
					postParameters.add(new BasicNameValuePair("deviceID",
							Settings.DEVICE_ID));
					postParameters.add(new BasicNameValuePair("latitude",
							Settings.latitudeString));
					postParameters.add(new BasicNameValuePair("longitude",
							Settings.longitudeString));
					result = Utils
							.RunAPI(Settings.URL_REGISTER_USER.trim(),
									postParameters);
				} catch (Exception e1) {
					// A failed request becomes Utils.REQUEST_FAILED, which onPostExecute handles
					// like any other reply string.
					result = Utils.REQUEST_FAILED;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (result != null) {
					Log.e("", "User sign up result received");
					// response format: SUCCESS@<user name>@<password>
					if ((result.trim().contains("SUCCESS") && result
							.trim().contains("@"))) {
						try {
							// For example, "SUCCESS@jdoe@pw1" splits into
							// {"SUCCESS","jdoe","pw1"}, and the server's password replaces the
							// typed one. With fewer than three parts, the index exception is
							// caught and printed.
							String[] strArray = result.split("@");
							Settings.USER_NAME = strArray[1].trim();
							Settings.PASSWORD = strArray[2].trim();
							Settings.SIP_USER_ID=Settings.USER_NAME.trim();
							Settings.SIP_USER_PASSWORD=Settings.PASSWORD;
							Utils.isSetUser(context, true);
							Utils.setUserType(context, "USER");
							Utils.setProfiledetail(context);
							Utils.setLoginCredentials(Settings.USER_NAME,
									Settings.PASSWORD, context);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {

							// Runs even when parsing or saving fails, so any reply containing
							// SUCCESS and "@" always dismisses the dialog and opens the main
							// screen.
							sipProfileRegistered();

						}

					} else {

						if (progDlg != null && progDlg.isShowing()) {
							progDlg.cancel();
							progDlg = null;
						}
						Utils.showOkDialog(result, context);
					}
				}
				Settings.mAsyncTask = null;
			}
		};
		Utils.runAsyncTask();

	}

	

		private void sipProfileRegistered() {
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.cancel();
				progDlg = null;
			}
			Log.e("***WG**", "sip registered");
			Intent initIntent = new Intent(UserSignUp.this , UserMainActivity.class);
			initIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(initIntent);
			
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and sent to onBackPressed, which here only calls the default
		// handling.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			onBackPressed();
			return true;
		}
	
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Utils.removelistener(this);
	}
	
	@Override
	protected void onDestroy() {
		if (mSipBroadCastRecv != null) {
			unregisterReceiver(mSipBroadCastRecv);
			mSipBroadCastRecv = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
		    // Only an OK result from the terms screen (request 101) resyncs the checkbox from the
		    // stored flag; any other result leaves it unchanged.
		    if (requestCode == 101) {
				if (Utils.isTandC(context)) {
					check.setChecked(true);
				}else{
					check.setChecked(false);
				}
		    }
		}
		
	}
}
