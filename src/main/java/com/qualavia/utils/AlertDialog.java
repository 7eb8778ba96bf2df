/*
 * Activity shown as a prompt to call the number passed in the "code" intent extra. The dialog
 * button adds a "+" to that number, hands it to Utils.CallSet and closes. Cancel clears the
 * remember-me setting and closes, and the checkbox writes that setting on every change. Back
 * presses are swallowed, so only the two buttons leave the screen.
 */
package com.qualavia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.qualavia.R;
import com.qualavia.ui.dialpad.DialerFragment;

public class AlertDialog extends Activity {
	final Context context = this;


	TextView tv_title, tv_msg;


	EditText et_code;
	DialerFragment df ;
	String final_number;
	

	Button btn_dialog;

	 CheckBox checkRemember ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		
		
		checkRemember = (CheckBox)findViewById(R.id.skip);

		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_msg=(TextView) findViewById(R.id.tv_msg);
		tv_msg.setText("Bluestar");
		btn_dialog=(Button) findViewById(R.id.btn_dialog);

		addListenerOnButton();

	}

	private void addListenerOnButton() {

		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				android.util.Log.e("**WG*", "val a cancel ");

				// Resets remember-me to false whatever state the checkbox is in.
				Utils.setRememberMe(context, false);

				finish();

			}
		});


		

		btn_dialog.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				{

					// The launching intent must carry extras with a "code" string, since it is
					// read here and in the check below without a null test.
					android.util.Log.e("**WG*", "val a dialog" + getIntent().getExtras().getString("code"));
					
						// An empty code leaves final_number null, so no call is placed, but the
						// activity still finishes. Example: code "4420" dials "+4420".
						if (!getIntent().getExtras().getString("code").equalsIgnoreCase("")) 
						{
							final_number=getIntent().getExtras().getString("code");
						} 
						String edit_number = "+"
								+final_number;


						if (final_number != null)
							Utils.CallSet(edit_number, context,0);

						finish();
					
				}
			}
		});

		checkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				Utils.setRememberMe(context, isChecked);


			}
		});

	}

	/**
	 * super is not called, so back does not close the activity.
	 */
	@Override
	public void onBackPressed() {
		Log.e("on back press","do nothing");
	}

}
