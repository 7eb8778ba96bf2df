/*
 * Sends a help request for the logged-in user as soon as the screen is created and shows the
 * server's reply. onCreate calls RequestHelp only when a network is available; RequestHelp builds
 * an AsyncTask kept in mAsyn that shows a progress dialog, posts the API key and login
 * credentials, and passes the trimmed reply to showResult. onDestroy cancels a pending task and
 * dismisses the dialog so neither outlives the activity.
 */
package com.qualavia.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.qualavia.R;
import com.qualavia.utils.Settings;
import com.qualavia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UserRequestHelp extends Activity {
    private TextView txt;
    final private Context context = this;
    private ProgressDialog progDlg = null;
    /**
     * Non-null only while a request is pending; onPostExecute clears it and onDestroy cancels it
     * if set.
     */
    AsyncTask<String, Void, String> mAsyn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluestar_thankyou);
        txt = (TextView) findViewById(R.id.thank_youID);
        if (Utils.isNetworkAvailable(context)) {
            RequestHelp();
        } else
            Utils.showInternetErrorMessage(context);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * The back key is routed to onBackPressed and consumed; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void RequestHelp() {
        mAsyn = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progDlg = ProgressDialog.show(context, "Please wait...", "Requesting help...", true, true);

            }

            @Override
            protected String doInBackground(String... params) {
                // Posts the API key, username and password as a URL-encoded form to
                // Settings.USER_REQUEST and returns the response body; any exception gives
                // Utils.REQUEST_FAILED.
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Settings.USER_REQUEST.trim());
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("key", Settings.API_KEY));
                    nameValuePairs.add(new BasicNameValuePair("username", Settings.USER_NAME));
                    nameValuePairs.add(new BasicNameValuePair("passwd", Settings.PASSWORD));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    return EntityUtils.toString(entity);
                } catch (Exception e) {

                }
                return Utils.REQUEST_FAILED;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progDlg != null) {
                    if (progDlg.isShowing())
                        progDlg.dismiss();
                    progDlg = null;
                }
                if (result != null) {
                    showResult(result.trim());
                }
                mAsyn = null;
            }
        };
        // From Honeycomb on, the thread-pool executor lets this request run alongside other tasks
        // instead of waiting in the default serial queue; the one-element array is passed but
        // never read.
        if (mAsyn != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                mAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[1]);
            else
                mAsyn.execute();
        }
    }

    /**
     * A reply containing "SUCCESS" anywhere is read as key=value text, and the text between the
     * first and second "=" is shown without the sponsorship phrase: "SUCCESS=Help is on its way"
     * shows "Help is on its way". Such a reply must contain "=". Any other reply is shown in a
     * long toast.
     */
    public void showResult(String result) {
        if (result.contains("SUCCESS")) {
            String[] parts = result.split("=");
            txt.setText(parts[1].trim().replace("This service is currently sponsored by", ""));
        } else
            Toast.makeText(context, result.trim(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * cancel(false) does not interrupt a request already running, but it stops onPostExecute from
     * running against this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAsyn != null)
            mAsyn.cancel(false);
        if (progDlg != null && progDlg.isShowing())
            progDlg.dismiss();
    }

}
