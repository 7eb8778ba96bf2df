/*
 * Logs in an existing account by email and password, with the user choosing between a CPR and a
 * consumer account through two checkboxes that act like radio buttons. The chosen type is kept in
 * static fields that onClick checks, LoginAPI sends, and sipProfileRegistered uses to pick the
 * next screen. onClick validates the input and fills Settings; LoginAPI then posts it in the
 * background. A SUCCESS@user@password reply saves the credentials through Utils and opens the CPR
 * or consumer main activity.
 */
package com.qualavia.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class LoginPage extends Activity implements View.OnClickListener {

    EditText useredit,passedit;
    CheckBox Cprchk,Userchk;
    /**
     * Static fields: they are shared by every instance of this screen and keep their values while
     * the process lives, even after this screen is closed.
     */
    static String type=null;
    static boolean isUser=false;
    Context context =this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);
        useredit=(EditText)findViewById(R.id.CPR_name_edit);
        passedit=(EditText)findViewById(R.id.cpr_password_edit);
        Cprchk=(CheckBox)findViewById(R.id.CPRCheck);
        Userchk=(CheckBox)findViewById(R.id.UserCheck);

        findViewById(R.id.btn_register_cpr).setOnClickListener(this);

        Cprchk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking one box sets the type and unticks the other; unticking leaves type
                // unchanged, so a stale value can remain with neither box ticked.
                if(isChecked){
                    type="CPR";
                    isUser=false;
                    Userchk.setChecked(false);
                }
            }
        });

        Userchk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    type="USER";
                    isUser=true;
                    Cprchk.setChecked(false);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        String name=useredit.getText().toString().trim();
        String password=passedit.getText().toString().trim();
        if (name.length() == 0 || password.length() == 0) {
            Utils.showOkDialog("Please enter valid credentials", context);
        } else {
            // The login name must be an email address, since it is sent as the username parameter.
            if (!Utils.validateEmail(name)) {
                Utils.showOkDialog("Please enter valid email id.", context);
            } else {
                // Needs both a remembered type and a ticked box, covering the case where the last
                // box was unticked after type was set.
                if(type==null || !(Userchk.isChecked() || Cprchk.isChecked())){
                    Utils.showOkDialog("Please select one account type.", context);
                }else{
                    Settings.EMAIL_USER = name;
                    Settings.PASSWORD = password;
                    // Settings.UserType is read again in sipProfileRegistered when the user type
                    // is saved.
                    Settings.UserType = type;
                    LoginAPI();
                }
            }
        }
    }

    private void LoginAPI()
    {
        // A local final dialog captured by the task, so each login attempt owns its own dialog.
        final ProgressDialog loginProgDlg= new ProgressDialog(context);
            Settings.mAsyncTask = new AsyncTask<String, String, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loginProgDlg.setTitle("Processing request.");
                    loginProgDlg.setMessage("Please Wait...");
                    loginProgDlg.show();
                }

                @Override
                protected String doInBackground(String... params) {
                    String result=null;
                    try {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                        nameValuePairs.add(new BasicNameValuePair("key", Settings.API_KEY));
                        nameValuePairs.add(new BasicNameValuePair("username", Settings.EMAIL_USER));
                        nameValuePairs.add(new BasicNameValuePair("passwd", Settings.PASSWORD));
                        nameValuePairs.add(new BasicNameValuePair("loginType", type));
                        // Logs the username and type only; the password is not part of this line.
                        Log.e("LOgin Page","Parameter username="+Settings.EMAIL_USER+", loginType="+type);
                        result = Utils.RunAPI(Settings.URL_LOGIN, nameValuePairs);

                    } catch (Exception e) {
                        // Any exception becomes the Utils.REQUEST_FAILED string, which
                        // onPostExecute shows in a dialog.
                        result = Utils.REQUEST_FAILED;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // The dialog is closed before the reply is looked at, on both the success and
                    // failure paths.
                    if(loginProgDlg!=null && loginProgDlg.isShowing()){
                        loginProgDlg.dismiss();
                    }
                    if (result != null) {
                        if (result.trim().contains("SUCCESS") && result.trim().contains("@")) {
                            try{
                            // SUCCESS@abc@xyz gives user name abc and password xyz, which become
                            // the SIP credentials as well.
                            String[] str = result.split("@");
                            Settings.USER_NAME = str[1].trim();
                            Settings.PASSWORD = str[2].trim();
                            Settings.SIP_USER_ID = Settings.USER_NAME.trim();
                            Settings.SIP_USER_PASSWORD = Settings.PASSWORD;
                            Utils.setUserType(LoginPage.this,type);
                            Utils.isSetUser(LoginPage.this,isUser);
                            Utils.setProfiledetail(LoginPage.this);
                            Utils.setLoginCredentials(Settings.USER_NAME, Settings.PASSWORD, LoginPage.this);
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                // In finally, so the next screen opens even if the reply has fewer
                                // parts than expected and parsing throws.
                                sipProfileRegistered();
                            }
                        } else {
                            Utils.showOkDialog(result, LoginPage.this);
                        }
                    }
                    // Cleared after every reply, matching the assignment to Settings.mAsyncTask
                    // above.
                    Settings.mAsyncTask = null;

                }
            };

            Utils.runAsyncTask();
        }

    public void sipProfileRegistered() {
        Utils.setUserType(LoginPage.this,Settings.UserType);
        Log.e("***WG**","sip registered");
        Intent intent;
        // isUser false sends CPR accounts to CPRMainActivity with type cpr; true sends consumer
        // accounts to UserMainActivity.
        if(!isUser){
            intent = new Intent(LoginPage.this,CPRMainActivity.class);
            intent.putExtra("type","cpr");
        }else{
            intent = new Intent(LoginPage.this,UserMainActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
