/*
 * Shows terms text chosen by the value extra, 1 for consumer terms and 2 for CPR terms, in a
 * scrollable TextView. Agree and disagree both save the answer through Utils.setTandC, return
 * RESULT_OK and close, so the caller reads the saved flag to learn the answer.
 */
package com.qualavia.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualavia.R;
import com.qualavia.utils.Utils;

public class TermandCondition extends Activity {

    TextView textview;
    Context context =this;
    Button Agreebutton,disagrbutton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termspage);

        textview = (TextView)findViewById(R.id.TandC);
        // Lets the TextView scroll its own text when it is longer than the view.
        textview.setMovementMethod(new ScrollingMovementMethod());
        // Defaults to -1 when the extra is missing, which matches no case in showTerms and leaves
        // the layout's text unchanged.
        int i =getIntent().getIntExtra("value",-1);
        showTerms(i);

        setListeners();

    }
    void setListeners(){
        findViewById(R.id.AgreeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is returned as the result data; only the result code and
                // the saved flag carry meaning.
                Intent resultIntent = getIntent();
                Utils.setTandC(context,true);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        findViewById(R.id.DisAgreeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = getIntent();
                // Disagree also returns RESULT_OK; the false flag is what unticks the caller's
                // checkbox.
                Utils.setTandC(context,false);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

    }
    void  showTerms(int i){
        switch (i){
            case 1:
                textview.setText(R.string.UserTandC);
                break;
            case 2:
                textview.setText(R.string.CPRTandC);
                break;
        }
    }
}
