/*
 * A sign-up form for CPR responders: it collects name, password, phone, email and a date, checks
 * them, and posts them to the CPR registration endpoint. Field values are copied into static
 * fields on Settings before the background request reads them, so signUp must fill Settings before
 * CPRAPI starts the task. A terms checkbox is kept in step with a flag stored through Utils, which
 * the terms screen and onStart also read and write. A successful reply of the form
 * SUCCESS@user@password is saved as the login and SIP credentials, and CPRMainActivity is then
 * launched.
 */
package com.qualavia.screens;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.DatePicker;
import android.widget.EditText;

import com.qualavia.R;
import com.qualavia.utils.Settings;
import com.qualavia.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CPRSignUp extends Activity{

    public static final int MENU_VIEW = 1;
    private EditText lastname;
    private EditText country;
    private Button sendButton;
 	private int mYear;
    private int mMonth;
    private int mDay;
    private Button mPickDate;
    private Button termbutton;
    private CheckBox check;
    private EditText username;
    private EditText password;
    private EditText phone;
    private EditText email;
    /**
     * Static, so the device id read in onCreate is shared by every instance of this screen; signUp
     * only copies it into Settings.DEVICE_ID when it is non-null and not blank.
     */
    private static String imeiNumber = "";
    private ProgressDialog progDlg = null;
    /**
     * Captured by the anonymous listeners and the AsyncTask, which need the Activity as a Context
     * for dialogs, preferences and intents.
     */
    final Context context = this;
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.bluestar_cpr_responder);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
         
            termbutton  =(Button)findViewById(R.id.TandCbutton);
           
    		check  =(CheckBox)findViewById(R.id.checkbox);
            username = (EditText)findViewById(R.id.CPR_name_edit);
            password = (EditText)findViewById(R.id.cpr_password_edit); 
            phone = (EditText)findViewById(R.id.CPR_mobile_edit); 
            email = (EditText)findViewById(R.id.CPR_email_edit); 
            mPickDate =(Button)findViewById(R.id.pickDate);
    
			
		  
     		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // TelephonyManager.getDeviceId returns null on devices without telephony, which is why
            // signUp checks for null before using it.
            imeiNumber= tm.getDeviceId();
      		sendButton = (Button) findViewById(R.id.btn_register_cpr) ;
         
    		
            // The date fields start at today's date; Calendar.MONTH is zero-based, which
            // updateDisplay corrects for.
            final Calendar c = Calendar.getInstance();
            mYear  = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay   = c.get(Calendar.DAY_OF_MONTH);
       
            listener();
            // Must run after the date fields are set, because the button label it writes is what
            // signUp later sends as the date.
            updateDisplay();
    
    
    }
    void listener() {
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Every tick or untick is stored at once, so the state survives leaving the screen and
			// is restored in onStart.
			Utils.setTandC(context,isChecked);
				
			}
		});
   
    	mPickDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("","pickdate");
			
                // Activity-managed dialog: onCreateDialog builds it on the first call only, and
                // later calls reuse the same picker, which keeps its own last date.
                showDialog(DATE_DIALOG_ID);
				
			}
		});
        termbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent i = new Intent(context,TermandCondition.class);
                // Extra value 2 makes TermandCondition show the CPR terms; request code 101 is
                // what onActivityResult checks for.
                i.putExtra("value", 2);
                startActivityForResult(i, 101);
            }
        }); 
		
        sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(context)==true) {
                    // Either the visible box or the stored flag is enough, so terms accepted on
                    // the terms screen count even before the box redraws.
                    if(check.isChecked() || Utils.isTandC(context)){
                        signUp();
                    }else{
                        Utils.showOkDialog("Please mark the terms of bluestar.", context);
                    }		
				}else{
					Utils.showInternetErrorMessage(context);
				}
				
				
			}
		});
    }

    /**
	 * start location services
	 */
	@Override
	protected void onStart() {
		super.onStart();
	    try{
		   Utils.getLocation(this);
		   // Re-syncs the box from the stored flag each time the screen becomes visible; an
		   // exception from the location call skips this line too.
		   check.setChecked(Utils.isTandC(context));
	    }catch (Exception e) {
		e.printStackTrace();
	    }
		
	    	
	
	}
    
    	
    public void signUp(){
    	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	    // Hides the keyboard first so that any dialog shown below is not covered by it.
    	    imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.CPR_name_edit)).getWindowToken(), 0);
    	    // The phone check is length only: nine characters fail, ten or more of any kind pass;
    	    // name and password just need to be non-empty.
    	    if(username.getText().toString().length()== 0 || password.getText().toString().length()==0 || phone.getText().toString().length()<10)
    	    	 Utils.showOkDialog("Please enter valid credentials.", this);
    	    	else
    	    	{
    	    		  if(!Utils.validateEmail(email.getText().toString().trim())){
    	    			  Utils.showOkDialog("Please enter valid email id.", this);
    	    		  }else{
    	    			  
    	    		 // A null or blank id leaves Settings.DEVICE_ID holding whatever value it had
    	    		 // before.
    	    		 if(imeiNumber == null || imeiNumber.trim().equals("")){
    	    		  }else{
    	    			 Settings.DEVICE_ID = imeiNumber.trim();
    	    		 }
      	    		Settings.FIRST_NAME =username.getText().toString().trim();
       	    		Settings.PASSWORD = password.getText().toString().trim();
                    Settings.MOBILE = phone.getText().toString().trim();
                    // The button label has a trailing space from updateDisplay, removed here by
                    // trim.
                    Settings.DATE_CPR = mPickDate.getText().toString().trim();
                    Settings.EMAIL_USER = email.getText().toString().trim();
      	    	    CPRAPI();
    	}
    }
    }
    private void CPRAPI()
	{ 
    
    	// The task is published through Settings.mAsyncTask, set here before Utils.runAsyncTask is
    	// called and cleared in onPostExecute.
    	Settings.mAsyncTask = new AsyncTask<String, String, String>() {
    	      @Override
    	      protected void onPreExecute() {
    	    	  super.onPreExecute();
    	    	  // The last argument makes the progress dialog cancelable with the back key.
    	    	  progDlg = ProgressDialog.show(context, "Processing request.",
    	    		                "Please Wait...", true, true);
    	      }

    	      @Override
    	      protected String doInBackground(String... params) {
    	    	  String result=null;
    	        try {
    	          List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    	          // All values come from the static Settings fields filled in signUp; latitude and
    	          // longitude are sent as they stand at this moment.
    	          nameValuePairs.add(new BasicNameValuePair("key",Settings.API_KEY));
    	          nameValuePairs.add(new BasicNameValuePair("name",Settings.FIRST_NAME));
    	          nameValuePairs.add(new BasicNameValuePair("passwd",Settings.PASSWORD));
                  nameValuePairs.add(new BasicNameValuePair("phone",Settings.MOBILE));
                  nameValuePairs.add(new BasicNameValuePair("email", Settings.EMAIL_USER));
                  nameValuePairs.add(new BasicNameValuePair("date", Settings.DATE_CPR));
    	          nameValuePairs.add(new BasicNameValuePair("deviceID", Settings.DEVICE_ID));
                  nameValuePairs.add(new BasicNameValuePair("latitude", Settings.latitudeString));
                  nameValuePairs.add(new BasicNameValuePair("longitude", Settings.longitudeString));

    	           result = Utils.RunAPI(Settings.URL_REGISTER_CPR.trim(), nameValuePairs);
    	        } catch (Exception e) {
    	        	// Any exception during the request is turned into the Utils.REQUEST_FAILED
    	        	// string, so onPostExecute always gets a value to show.
    	        	result = Utils.REQUEST_FAILED;
    	        }
    	     	return result;
    	      }
    	      @Override
    	      protected void onPostExecute(String result) {
    	    	  super.onPostExecute(result);
    	    	  if(result!=null)
    	      		{
    	              
    	    		  // A reply such as SUCCESS@abc@xyz splits into SUCCESS, abc and xyz; index 1
    	    		  // becomes the user name and index 2 the password, each trimmed.
    	    		  if(result.trim().contains("SUCCESS") && result.trim().contains("@"))
    	    		  	{
    	    			  String[] str= result.split("@");
    	    			  Settings.USER_NAME=str[1].trim();
    	    			  Settings.PASSWORD=str[2].trim();
                          Settings.SIP_USER_ID = Settings.USER_NAME.trim();
                          Settings.SIP_USER_PASSWORD = Settings.PASSWORD;
                          // The account is stored as type CPR, not as a consumer user, before the
                          // credentials are saved.
                          Utils.setUserType(context,"CPR");
                          Utils.isSetUser(context,false);
                          Utils.setProfiledetail(context);
                          Utils.setLoginCredentials(Settings.USER_NAME, Settings.PASSWORD,context);

                          // On success the progress dialog is left open here and closed by
                          // sipProfileRegistered.
                          sipProfileRegistered();
    	    		  	}
    	    		  else
    	    		  {
    	    			  if(progDlg!=null && progDlg.isShowing()){
    				    		 progDlg.dismiss();
    				    		 progDlg=null;
    				    	  }
    			    	  // Any other reply, failure string included, is shown to the user word
    			    	  // for word.
    			    	  Utils.showOkDialog(result, context);
    			    	
    	    		  }
    	      			
    	      		}
    	    	    // Cleared on every completion, success or not.
    	    	    Settings.mAsyncTask = null;
    	    	    
    	      }
    	    };
    	    
    	    Utils.runAsyncTask();
	}
    public void sipProfileRegistered() {
            // Dismisses the dialog left open by the success path before moving to the main CPR
            // screen.
            if(progDlg!=null && progDlg.isShowing()){
                progDlg.dismiss();
                progDlg=null;
            }
        Log.e("***WG**","sip registered");
        Intent intent = new Intent(this,CPRMainActivity.class);
        // The type extra tells CPRMainActivity this is a CPR session.
        intent.putExtra("type", "cpr");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
   

    /**
     * Stores the chosen date and rewrites the button label, whose text is the date value signUp
     * submits.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
    
		public void onDateSet(DatePicker view, int year, 
                              int monthOfYear, int dayOfMonth) {
			Log.e("","ondateset method");
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };

       
    private void updateDisplay() {

    	Log.e("","update display");
        // Month is zero-based, so mMonth 0 and mDay 5 give a label of 1-5- followed by the year
        // and a space.
        mPickDate.setText(new StringBuilder().append(mMonth + 1).append("-")
                    .append(mDay).append("-").append(mYear).append(" "));
    }
  @Override
    protected void onDestroy() {

      super.onDestroy();
      
    }
    
    static final int DATE_DIALOG_ID = 0;
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        	case DATE_DIALOG_ID:
        		
                // The picker opens on the fields' current values, today's date unless one was
                // picked before.
                return new DatePickerDialog(this,
                            mDateSetListener,
                            mYear, mMonth, mDay);
        }
        return null;
    }
  
	/**
	 * stop location services
	 */
	@Override
	public void onStop() {
		super.onStop();
	    // Pairs with Utils.getLocation in onStart, so location updates stop while the screen is
	    // hidden.
	    Utils.removelistener(context);
	}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
		// The back key is consumed here and routed to onBackPressed.
		onBackPressed();
		return true;
	}
	return  super.onKeyDown(keyCode, event);
}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Called when activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both buttons on the terms screen return RESULT_OK, so the stored flag, not the result
        // code, says whether the terms were accepted.
        if(resultCode== Activity.RESULT_OK && requestCode==101){
            if(Utils.isTandC(context)){
                check.setChecked(true);
            }else{
                check.setChecked(false);
            }
        }
    }
}
