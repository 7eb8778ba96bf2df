/*
 * The entry screen for an account: three buttons open consumer sign-up, CPR sign-up or login, each
 * as a new task. Location updates are started in onStart and removed in onStop, as on the sign-up
 * screens. The back key sends the user to the home screen instead of closing this activity, so it
 * stays in place as the starting point.
 */
package com.qualavia.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.qualavia.R;
import com.qualavia.utils.Utils;

/**
 * Register User screen.
 */
public class RegisterUser extends Activity {
    private ImageButton Consumer_sign, cpr_sign;
    private Button loginButton;
    /**
     * Held so the anonymous click listeners can build intents with this Activity as the Context.
     */
    private final Context context = this;

    /**
     * Called with the activity first created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_cpr_main);
        // FLAG_FORCE_NOT_FULLSCREEN keeps the status bar visible, unlike CPRSignUp, which sets
        // FLAG_FULLSCREEN.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        Consumer_sign = (ImageButton) findViewById(R.id.Consumer_Sigup);
        cpr_sign = (ImageButton) findViewById(R.id.Cpr_Sigup);
        loginButton = (Button) findViewById(R.id.loginPage);

        Consumer_sign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button starts its target with FLAG_ACTIVITY_NEW_TASK and does not finish
                // this screen.
                Intent intent = new Intent(context, UserSignUp.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        cpr_sign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CPRSignUp.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,LoginPage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        Log.e("****Robin**", "In Register User >>>");

    }

    /**
     * Calls when activity destroyed.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Called when activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * start location services
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // An exception while starting location updates is printed and ignored, so the screen
            // still opens.
            Utils.getLocation(this);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * stop location services
     */
    @Override
    public void onStop() {
        super.onStop();
        // Removes the location listener so no updates arrive while the screen is hidden.
        Utils.removelistener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed and sent to onBackPressed, which does not call super.
                onBackPressed();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Starts the home screen with ACTION_MAIN and CATEGORY_HOME, leaving this activity running
        // in the background instead of finishing it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
