/*
 * Lets the user pick the days a helper is on duty and a start and stop time for each day, then
 * posts that schedule to a server. There are two modes. Auto mode uses one range for Monday to
 * Friday and one for the weekend, and custom mode uses a range for each day. Views are first
 * filled from the static Settings fields in init and then from SharedPreferences in onStart.
 * Tapping or focusing a time field stores the target EditText in timeField and its preference key
 * in timeKey before the time picker opens, and the picker callback writes the chosen time to both.
 * On submit, checkSchedule validates the form and copies the values into Settings, AutoSetvalue
 * spreads the auto ranges over the days, and setScheduleAsync posts Settings as form fields. The
 * preferences are saved in full only after the server reports success.
 */
package com.qualavia.screens;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.qualavia.R;
import com.qualavia.utils.Settings;
import com.qualavia.utils.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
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

/**
 * Screen for setting the helper schedule.
 * 
 */
public class ScheduleActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, View.OnFocusChangeListener {

	/**
	 * Created in the task's onPreExecute and cancelled and set back to null in onPostExecute, so
	 * it is non-null only while a submit is running.
	 */
	private ProgressDialog progDlg = null;

	static final int DATE_DIALOG_ID = 0;

	public static final int MENU_VIEW = 1;

	/**
	 * The only id that onCreateDialog handles. showDialog builds the dialog once through
	 * onCreateDialog and reuses it afterwards, so every time field shares one TimePickerDialog
	 * instance.
	 */
	private static final int TIME_DIALOG_ID = 0;

	/**
	 * Shown by onClick when checkSchedule returns false, that is, when some day or group has a
	 * checkbox and its time fields that disagree.
	 */
	public static final String AlertString = "Please make sure you have selected the week day for the schedule.";

	/**
	 * The auto and custom panels. onClick shows one and sets the other to GONE, following the mode
	 * the user picked.
	 */
	RelativeLayout autoRelative, custRelative;

	RelativeLayout rel_layout;

	ViewGroup viewGroup;

	/**
	 * Trimmed copy of Settings.HELPER_MODE, read only in onCreate to set the helper checkbox's
	 * first state.
	 */
	private String call_setting = "";

	/**
	 * These work as a pair of radio buttons: onClick always checks one and unchecks the other.
	 * Many methods read CheckedAuto to choose between auto and custom handling.
	 */
	CheckedTextView CheckedAuto, CheckedCustom;

	/**
	 * Last time string built by onTimeSet in "HH:mm" form. updateView writes it into timeField and
	 * into the preferences under timeKey. Because it is static, every instance of the activity
	 * shares it.
	 */
	private static String time_set = null;

	/**
	 * Preference key of the field the picker is filling, such as "m_start" or "weekend_stop". It
	 * is set just before each showDialog call, and checkSchedule also overwrites it while it
	 * stores fallback values.
	 */
	static String timeKey = "";

	/**
	 * The seven day checkboxes gate the custom time fields: a field opens the picker only when its
	 * day is checked. helperCheck mirrors Settings.HELPER_MODE.
	 */
	private CheckBox isMon, isTues, isWed, isThrus, isFri, isSat, isSun, helperCheck;

	/**
	 * Auto-mode group checkboxes. They gate the weekstart_* and weekend_* fields in the same way.
	 */
	CheckBox isMonFri, isSatSun;

	/**
	 * Per-day start and stop fields. Their text is reloaded from preference keys m_, tu_, wed_,
	 * thr_, fri_, sat_ and sun_ with the suffixes _start and _stop.
	 */
	private EditText mon_start, mon_stop, tues_start, tues_stop, wed_start,
			wed_stop, thrus_start, thrus_stop, fri_start, fri_stop, sat_start,
			sat_stop, sun_start, sun_stop;

	/**
	 * Auto-mode range fields, stored under keys that share their own names, such as
	 * "weekstart_start".
	 */
	EditText weekstart_start, weekstart_stop, weekend_start, weekend_stop;

	/**
	 * Hour (0 to 23) and minute from the most recent onTimeSet call.
	 */
	private int mHour, mMinute;

	private Button submit;

	Context context = this;

	/**
	 * Destination of the next picker result. It must be assigned before showDialog runs, because
	 * onTimeSet passes it straight to updateView.
	 */
	private EditText timeField;

	/**
	 * One editor serves all writes in this screen. Every commit also writes whatever other puts
	 * are still pending, so a commit in updateView or UpdateEditorStore can flush values queued
	 * elsewhere.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	InputMethodManager imm;

	HashMap<String, String> hmap;
	ArrayList<HashMap<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cpr_schedule);
		prefs = getSharedPreferences(Settings.INSTANCE_NAME, MODE_PRIVATE);
		editor = prefs.edit();

		// Must be fetched before init, which calls hide methods on imm for every time field.
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// init must run first, because listner_set and every later method use the view fields it
		// looks up.
		init();

		// At this point the checkboxes still hold their layout defaults, since the preferences are
		// applied only later in onStart. The yes/no flags copied into Settings here reflect those
		// defaults.
		listner_set();

		// Filled by checkSchedule each time the user submits.
		list = new ArrayList<HashMap<String,String>>();
		hmap = new HashMap<String,String>();

		helperCheck = (CheckBox) findViewById(R.id.helper_radio);

		// The checkbox is set only when the mode is "ON", in any case. Otherwise it keeps its
		// layout state until Retrive_Pref in onStart loads the stored "helper" flag.
		call_setting = Settings.HELPER_MODE.trim();
		if (call_setting.length() > 0
				&& call_setting.equalsIgnoreCase("ON")) {
			helperCheck.setChecked(true);
		}

		// Attached after the first setChecked, so that call does not write Settings.HELPER_MODE.
		// The setChecked in Retrive_Pref does fire this listener when the state changes.
		addListenerOnHelperCheck();

		// Registered here and unregistered in onDestroy. The two calls must stay paired, or
		// unregisterReceiver throws for a receiver that was never registered.
		this.registerReceiver(updateContactReciever , new IntentFilter(
				"com.qualavia.Broadcast"));

	}

	/**
	 * Manage Checkbox State
	 */
	public void addListenerOnHelperCheck() {
		// Looks the view up again, so this method works even if called on its own.
		helperCheck = (CheckBox) findViewById(R.id.helper_radio);

		// Mirrors the checkbox into Settings.HELPER_MODE as "ON" or "OFF". That value is sent as
		// the "mode" form field in setScheduleAsync.
		helperCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (helperCheck.isChecked()) {
					Settings.HELPER_MODE = "ON";
					Log.e("helper click--\t", "set helper ON");

				}
				if (helperCheck.isChecked() == false) {
					Log.e("**WG**", "i'm n else");
					Settings.HELPER_MODE = "OFF";
					Log.e("helper click--\t", "set helper Off");

				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so stored preferences overwrite the Settings
		// values that init put into the fields.
		Retrive_Pref();
		// Also called in setScheduleAsync just before the request runs.
		Utils.getLoginCredentials(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Retrieve preference
	 */
	private synchronized void Retrive_Pref() {
		// Auto fields are restored only when auto mode is selected at this moment. onClick calls
		// this again after switching to auto so those fields are filled then.
		if (CheckedAuto.isChecked()) {
			isMonFri.setChecked(prefs.getBoolean("weekdays", false));
			isSatSun.setChecked(prefs.getBoolean("weekend", false));

			weekstart_start.setText(prefs.getString("weekstart_start", ""));
			weekstart_stop.setText(prefs.getString("weekstart_stop", ""));

			weekend_start.setText(prefs.getString("weekend_start", ""));
			weekend_stop.setText(prefs.getString("weekend_stop", ""));
		}

		// setChecked here fires the helper listener when the state changes, which updates
		// Settings.HELPER_MODE to match the stored flag.
		helperCheck.setChecked(prefs.getBoolean("helper", false));

		// Keys such as "thrusday" must match exactly the keys written by Insert_Pref and
		// Insert_PrefAuto, or the stored flags would not load.
		isMon.setChecked(prefs.getBoolean("monday", false));
		isTues.setChecked(prefs.getBoolean("tuesday", false));
		isWed.setChecked(prefs.getBoolean("wednesday", false));
		isThrus.setChecked(prefs.getBoolean("thrusday", false));
		isFri.setChecked(prefs.getBoolean("friday", false));
		isSat.setChecked(prefs.getBoolean("saturday", false));
		isSun.setChecked(prefs.getBoolean("sunday", false));

		// A missing key gives an empty field. checkSchedule treats an empty pair as valid only
		// when its day is unchecked.
		mon_start.setText(prefs.getString("m_start", ""));
		mon_stop.setText(prefs.getString("m_stop", ""));
		tues_start.setText(prefs.getString("tu_start", ""));
		tues_stop.setText(prefs.getString("tu_stop", ""));
		wed_start.setText(prefs.getString("wed_start", ""));
		wed_stop.setText(prefs.getString("wed_stop", ""));
		thrus_start.setText(prefs.getString("thr_start", ""));
		thrus_stop.setText(prefs.getString("thr_stop", ""));
		fri_start.setText(prefs.getString("fri_start", ""));
		fri_stop.setText(prefs.getString("fri_stop", ""));
		sat_start.setText(prefs.getString("sat_start", ""));
		sat_stop.setText(prefs.getString("sat_stop", ""));
		sun_start.setText(prefs.getString("sun_start", ""));
		sun_stop.setText(prefs.getString("sun_stop", ""));
	}

	/**
	 * Insert in Preference for new Scheduling.
	 */
	private synchronized void Insert_Pref() {
		// Writes the Settings values rather than the EditText text. Those values were loaded by
		// checkSchedule and AutoSetvalue during submit, and this runs only after the server
		// reports success.
		if (CheckedAuto.isChecked()) {
			editor.putBoolean("weekdays", isMonFri.isChecked());
			editor.putBoolean("weekend", isSatSun.isChecked());
			editor.putString("weekstart_start", Settings.weekStart_Start);
			editor.putString("weekstart_stop", Settings.weekStart_Stop);

			editor.putString("weekend_start", Settings.weekEnd_Start);
			editor.putString("weekend_stop", Settings.weekEnd_Stop);
		}
		// The day flags come from the checkboxes as they are, so an unchecked day is stored as
		// false.
		editor.putBoolean("helper", helperCheck.isChecked());

		editor.putBoolean("monday", isMon.isChecked());
		editor.putBoolean("tuesday", isTues.isChecked());
		editor.putBoolean("wednesday", isWed.isChecked());
		editor.putBoolean("thrusday", isThrus.isChecked());
		editor.putBoolean("friday", isFri.isChecked());
		editor.putBoolean("saturday", isSat.isChecked());
		editor.putBoolean("sunday", isSun.isChecked());

		editor.putString("m_start", Settings.mondayStart);
		editor.putString("m_stop", Settings.mondayStop);
		editor.putString("tu_start", Settings.tuesdayStart);
		editor.putString("tu_stop", Settings.tuesdayStop);
		editor.putString("wed_start", Settings.wednesdayStart);
		editor.putString("wed_stop", Settings.wednesdayStop);
		editor.putString("thr_start", Settings.thrusdayStart);
		editor.putString("thr_stop", Settings.thrusdayStop);
		editor.putString("fri_start", Settings.fridayStart);
		editor.putString("fri_stop", Settings.fridayStop);
		editor.putString("sat_start", Settings.saturdayStart);
		editor.putString("sat_stop", Settings.saturdayStop);
		editor.putString("sun_start", Settings.sundayStart);
		editor.putString("sun_stop", Settings.sundayStop);

		// commit writes synchronously on the UI thread and returns once the values are stored.
		editor.commit();
	}

	/**
	 * Insert / Update Preference for Auto scheduling.
	 */
	private synchronized void Insert_PrefAuto() {
		// The same as Insert_Pref, except for how the day flags are written below.
		if (CheckedAuto.isChecked()) {
			editor.putBoolean("weekdays", isMonFri.isChecked());
			editor.putBoolean("weekend", isSatSun.isChecked());
			editor.putString("weekstart_start", Settings.weekStart_Start);
			editor.putString("weekstart_stop", Settings.weekStart_Stop);

			editor.putString("weekend_start", Settings.weekEnd_Start);
			editor.putString("weekend_stop", Settings.weekEnd_Stop);
		}

		// Day flags are only ever set to true here. A day outside the checked groups keeps
		// whatever flag was stored before, instead of being cleared.
		if (isMonFri.isChecked()) {
			editor.putBoolean("monday", true);
			editor.putBoolean("tuesday", true);
			editor.putBoolean("wednesday", true);
			editor.putBoolean("thrusday", true);
			editor.putBoolean("friday", true);

		}
		if (isSatSun.isChecked()) {
			editor.putBoolean("saturday", true);
			editor.putBoolean("sunday", true);
		}

		// The per-day times stored below already hold the copied ranges, because AutoSetvalue ran
		// before the request was sent.
		editor.putBoolean("helper", helperCheck.isChecked());

		editor.putString("m_start", Settings.mondayStart);
		editor.putString("m_stop", Settings.mondayStop);
		editor.putString("tu_start", Settings.tuesdayStart);
		editor.putString("tu_stop", Settings.tuesdayStop);
		editor.putString("wed_start", Settings.wednesdayStart);
		editor.putString("wed_stop", Settings.wednesdayStop);
		editor.putString("thr_start", Settings.thrusdayStart);
		editor.putString("thr_stop", Settings.thrusdayStop);
		editor.putString("fri_start", Settings.fridayStart);
		editor.putString("fri_stop", Settings.fridayStop);
		editor.putString("sat_start", Settings.saturdayStart);
		editor.putString("sat_stop", Settings.saturdayStop);
		editor.putString("sun_start", Settings.sundayStart);
		editor.putString("sun_stop", Settings.sundayStop);

		// A single commit writes the auto ranges, the flags and the day times together.
		editor.commit();
	}

	/**
	 * For Auto scheduling setting value.
	 */
	private synchronized void AutoSetvalue() {
		// Does nothing in custom mode. In auto mode each checked group copies its range into every
		// day it covers. For example, Mon-Fri checked with weekStart_Start "09:00" and
		// weekStart_Stop "17:00" sets mondayStart through fridayStart to "09:00", the stops to
		// "17:00", and the five isX flags to "yes".
		if (CheckedAuto.isChecked()) {

			// Must run after checkSchedule, which loads Settings.weekStart_Start and
			// weekStart_Stop from the preferences or the fields.
			if (isMonFri.isChecked()) {
				Settings.mondayStart = Settings.weekStart_Start;
				Settings.tuesdayStart = Settings.weekStart_Start;
				Settings.wednesdayStart = Settings.weekStart_Start;
				Settings.thrusdayStart = Settings.weekStart_Start;
				Settings.fridayStart = Settings.weekStart_Start;

				Settings.mondayStop = Settings.weekStart_Stop;
				Settings.tuesdayStop = Settings.weekStart_Stop;
				Settings.wednesdayStop = Settings.weekStart_Stop;
				Settings.thrusdayStop = Settings.weekStart_Stop;
				Settings.fridayStop = Settings.weekStart_Stop;

				Settings.isMonday = "yes";
				Settings.isTuesday = "yes";
				Settings.isWednesday = "yes";
				Settings.isThrusday = "yes";
				Settings.isFriday = "yes";
			}

			// An unchecked group leaves its day fields and flags as listner_set or an earlier
			// submit left them.
			if (isSatSun.isChecked()) {
				Settings.saturdayStart = Settings.weekEnd_Start;
				Settings.sundayStart = Settings.weekEnd_Start;
				Settings.saturdayStop = Settings.weekEnd_Stop;
				Settings.sundayStop = Settings.weekEnd_Stop;

				Settings.isSaturday = "yes";
				Settings.isSunday = "yes";
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIME_DIALOG_ID:
			// Opens at 10:12 on first use. The last argument selects 24-hour view, which matches
			// the "HH:mm" strings built in onTimeSet.
			dialog = new TimePickerDialog(this, mTimeSetListener, 10, 12, true);
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * TimePickerDialog.OnTimeSetListener listner.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			Log.e("dffdf", "id s " + String.valueOf(timeField));

			Log.e("time picker dialog", "if condition");

			// Pads hour and minute to two digits. For example, 9 and 5 give "09:05", and 14 and 30
			// give "14:30". Because every stored time has this fixed shape, no parsing is needed
			// later.
			time_set = new StringBuilder().append(mHour < 10 ? "0" : "").append(mHour).append(":")
					.append(mMinute < 10 ? "0" : "").append(mMinute).toString();
			// Puts the text into the field and commits it to the preferences under timeKey, so a
			// picked time is stored even if the schedule is never submitted.
			updateView(timeField);

			Settings.current_time = time_set;
		}
	};

	/**
	 * Contain all listner for handling activity event.
	 */
	private void listner_set() {

		// Copies each checkbox into its Settings flag as "yes" or "no". This happens only once, at
		// creation. Later changes are picked up by checkSchedule and AutoSetvalue when the user
		// submits.
		if (isMonFri.isChecked()) {
			Settings.isMonFri = "yes";
		} else {
			Settings.isMonFri = "no";
		}
		if (isSatSun.isChecked()) {
			Settings.isSatSun = "yes";
		} else {
			Settings.isSatSun = "no";
		}

		if (isMon.isChecked()) {
			Settings.isMonday = "yes";
			Log.e("****WG**", "i'm checked" + Settings.isMonday);
		} else {
			Settings.isMonday = "no";
		}
		if (isTues.isChecked()) {
			Settings.isTuesday = "yes";
		} else {
			Settings.isTuesday = "no";
		}
		if (isWed.isChecked()) {
			Settings.isWednesday = "yes";
		} else {
			Settings.isWednesday = "no";
		}
		if (isThrus.isChecked()) {
			Settings.isThrusday = "yes";
		} else {
			Settings.isThrusday = "no";
		}
		if (isFri.isChecked()) {
			Settings.isFriday = "yes";
		} else {
			Settings.isFriday = "no";
		}
		if (isSat.isChecked()) {
			Settings.isSaturday = "yes";
		} else {
			Settings.isSaturday = "no";
		}
		if (isSun.isChecked()) {
			Settings.isSunday = "yes";
		} else {
			Settings.isSunday = "no";
		}

		// The activity itself handles clicks for the mode selectors, the time fields and submit,
		// and receives focus changes for all time fields.
		CheckedAuto.setOnClickListener(this);
		CheckedCustom.setOnClickListener(this);

		weekend_start.setOnClickListener(this);
		weekend_stop.setOnClickListener(this);
		weekstart_start.setOnClickListener(this);
		weekstart_stop.setOnClickListener(this);

		// Focus listeners let the picker open when a field gains focus without a click, as
		// onFocusChange shows.
		weekend_start.setOnFocusChangeListener(this);
		weekend_stop.setOnFocusChangeListener(this);
		weekstart_start.setOnFocusChangeListener(this);
		weekstart_stop.setOnFocusChangeListener(this);

		mon_start.setOnClickListener(this);
		mon_stop.setOnClickListener(this);
		tues_start.setOnClickListener(this);
		tues_stop.setOnClickListener(this);
		wed_start.setOnClickListener(this);
		wed_stop.setOnClickListener(this);
		thrus_start.setOnClickListener(this);
		thrus_stop.setOnClickListener(this);
		fri_start.setOnClickListener(this);
		fri_stop.setOnClickListener(this);
		sat_start.setOnClickListener(this);
		sat_stop.setOnClickListener(this);
		sun_start.setOnClickListener(this);
		sun_stop.setOnClickListener(this);

		submit.setOnClickListener(this);

		mon_start.setOnFocusChangeListener(this);
		mon_stop.setOnFocusChangeListener(this);
		tues_start.setOnFocusChangeListener(this);
		tues_stop.setOnFocusChangeListener(this);
		wed_start.setOnFocusChangeListener(this);
		wed_stop.setOnFocusChangeListener(this);
		thrus_start.setOnFocusChangeListener(this);
		thrus_stop.setOnFocusChangeListener(this);
		fri_start.setOnFocusChangeListener(this);
		fri_stop.setOnFocusChangeListener(this);
		sat_start.setOnFocusChangeListener(this);
		sat_stop.setOnFocusChangeListener(this);
		sun_start.setOnFocusChangeListener(this);
		sun_stop.setOnFocusChangeListener(this);

	}

	/**
	 * to initialize view of Activity.
	 */
	private void init() {
		// Every field used by the rest of the class is assigned here. If a lookup returns null,
		// the first later call on that view fails.
		autoRelative = (RelativeLayout) findViewById(R.id.AutoRelative);
		custRelative = (RelativeLayout) findViewById(R.id.xyz);

		CheckedAuto = (CheckedTextView) findViewById(R.id.CheckAutotextview);
		CheckedCustom = (CheckedTextView) findViewById(R.id.CheckCusttextview);

		isMonFri = (CheckBox) findViewById(R.id.check_weekday);
		isSatSun = (CheckBox) findViewById(R.id.check_weekend);

		weekstart_start = (EditText) findViewById(R.id.weekstrt_edit_start);
		weekstart_stop = (EditText) findViewById(R.id.weekstop_edit_stop);
		weekend_start = (EditText) findViewById(R.id.weekendstrt_edit_start);
		weekend_stop = (EditText) findViewById(R.id.weekendstop_edit_stop);

		isMon = (CheckBox) findViewById(R.id.check_mon);
		isTues = (CheckBox) findViewById(R.id.check_tue);
		isWed = (CheckBox) findViewById(R.id.check_wed);
		isThrus = (CheckBox) findViewById(R.id.check_thr);
		isFri = (CheckBox) findViewById(R.id.check_fri);
		isSat = (CheckBox) findViewById(R.id.check_sat);
		isSun = (CheckBox) findViewById(R.id.check_sun);

		mon_start = (EditText) findViewById(R.id.mon_edit_start);
		mon_stop = (EditText) findViewById(R.id.mon_edit_stop);
		tues_start = (EditText) findViewById(R.id.tue_edit_start);
		tues_stop = (EditText) findViewById(R.id.tue_edit_stop);
		wed_start = (EditText) findViewById(R.id.wed_edit_start);
		wed_stop = (EditText) findViewById(R.id.wed_edit_stop);
		thrus_start = (EditText) findViewById(R.id.thr_edit_start);
		thrus_stop = (EditText) findViewById(R.id.thr_edit_stop);
		fri_start = (EditText) findViewById(R.id.fri_edit_start);
		fri_stop = (EditText) findViewById(R.id.fri_edit_stop);
		sat_start = (EditText) findViewById(R.id.sat_edit_start);
		sat_stop = (EditText) findViewById(R.id.sat_edit_stop);
		sun_start = (EditText) findViewById(R.id.sun_edit_start);
		sun_stop = (EditText) findViewById(R.id.sun_edit_stop);

		submit = (Button) findViewById(R.id.helper_submit_button);

		// Shows the in-memory Settings values first. onStart then replaces them with the values
		// stored in the preferences.
		mon_start.setText(Settings.mondayStart);
		mon_stop.setText(Settings.mondayStop);
		tues_start.setText(Settings.tuesdayStart);
		tues_stop.setText(Settings.tuesdayStop);
		wed_start.setText(Settings.wednesdayStart);
		wed_stop.setText(Settings.wednesdayStop);
		thrus_start.setText(Settings.thrusdayStart);
		thrus_stop.setText(Settings.thrusdayStop);
		fri_start.setText(Settings.fridayStart);
		fri_stop.setText(Settings.fridayStop);
		sat_start.setText(Settings.saturdayStart);
		sat_stop.setText(Settings.saturdayStop);
		sun_start.setText(Settings.sundayStart);
		sun_stop.setText(Settings.sundayStop);

		weekend_start.setText(Settings.weekEnd_Start);
		weekend_stop.setText(Settings.weekEnd_Stop);
		weekstart_start.setText(Settings.weekStart_Start);
		weekstart_stop.setText(Settings.weekStart_Stop);

		// Hides the soft keyboard for each time field, so times are entered only through the time
		// picker.
		imm.hideSoftInputFromInputMethod(weekend_start.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromInputMethod(weekend_stop.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromInputMethod(weekstart_start.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromInputMethod(weekstart_stop.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);

		imm.hideSoftInputFromWindow(mon_start.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(mon_stop.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(tues_start.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(tues_stop.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(wed_start.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(wed_stop.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(thrus_start.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(thrus_stop.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(fri_start.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(fri_stop.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(sat_start.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(sat_stop.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(sun_start.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		imm.hideSoftInputFromWindow(sun_stop.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);

	}

	/**
	 * Update contening textview with selected time from TimePickerDialog
	 * 
	 * @param value
	 */
	private void updateView(EditText value) {
		Log.e("time s ", ">>>" + time_set + "\n " + timeKey);
		// value is whichever field timeField names. time_set and timeKey must already be set for
		// the same field, or the text and the stored key would not match.
		value.setText(time_set);
		// This immediate commit is why checkSchedule usually finds a stored value for a picked
		// field. It reads the stored value first and falls back to the field text.
		editor.putString(timeKey, time_set);
		editor.commit();
	}

	/**
	 * Formating date-time
	 */
	private void updateTimeDisplay() {
		try {
			SimpleDateFormat df = new SimpleDateFormat("hh:mm");

			Date d = df.parse(mHour + ":" + mMinute);
			Calendar gc = new GregorianCalendar();
			gc.setTime(d);

			long millis = d.getTime();
			Log.e("**WG*", "val s" + millis);

			Date dt = gc.getTime();

			Format formatter = new SimpleDateFormat("hh:mm");
			String f = formatter.format(dt);

			Log.e("update time>>>", f);
			time_set = f;

			updateView(timeField);

			time_set.trim();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	BroadcastReceiver updateContactReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// the action is only compared, nothing is done with it
			String value = intent.getAction();
			value.equals("com.qualavia.Broadcast");
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// The mode selectors are handled first. The view checks that follow still run but match
		// nothing for these views.
		if (v == CheckedAuto) {

			CheckedAuto.setChecked(true);
			CheckedCustom.setChecked(false);
			// Called after CheckedAuto is set, because Retrive_Pref restores the auto fields only
			// when auto mode is checked.
			Retrive_Pref();
			autoRelative.setVisibility(View.VISIBLE);
			custRelative.setVisibility(View.GONE);
		}
		if (v == CheckedCustom) {
			CheckedAuto.setChecked(false);
			CheckedCustom.setChecked(true);
			autoRelative.setVisibility(View.GONE);
			custRelative.setVisibility(View.VISIBLE);
		}

		// Auto range fields open the picker only when auto mode is on and their group checkbox is
		// checked. Otherwise the click does nothing.
		if (v == weekstart_start && isMonFri.isChecked()
				&& CheckedAuto.isChecked()) {
			timeField = weekstart_start;
			timeKey = "weekstart_start";
			showDialog(TIME_DIALOG_ID);
		}
		if (v == weekstart_stop && isMonFri.isChecked()
				&& CheckedAuto.isChecked()) {
			timeField = weekstart_stop;
			timeKey = "weekstart_stop";
			showDialog(TIME_DIALOG_ID);
		}
		if (v == weekend_start && isSatSun.isChecked()
				&& CheckedAuto.isChecked()) {
			timeField = weekend_start;
			timeKey = "weekend_start";
			showDialog(TIME_DIALOG_ID);
		}
		if (v == weekend_stop && isSatSun.isChecked() && CheckedAuto.isChecked()) {
			timeField = weekend_stop;
			timeKey = "weekend_stop";
			showDialog(TIME_DIALOG_ID);
		}
		// Custom day fields need only their day checkbox here. The mode is not tested, unlike in
		// onFocusChange.
		if (v == mon_start && isMon.isChecked()) {
			timeField = mon_start;
			timeKey = "m_start";
			Log.e("on monday", "start");
			showDialog(TIME_DIALOG_ID);
			Log.e("on monday after", "start with get time" + time_set);

		}
		if (v == mon_stop && isMon.isChecked()) {
			timeField = mon_stop;
			timeKey = "m_stop";
			showDialog(TIME_DIALOG_ID);
		}
		if (v == tues_start && isTues.isChecked()) {
			timeField = tues_start;
			timeKey = "tu_start";
			showDialog(TIME_DIALOG_ID);
		}
		if (v == tues_stop && isTues.isChecked()) {
			timeField = tues_stop;
			timeKey = "tu_stop";
			showDialog(TIME_DIALOG_ID);
		}
		if (v == wed_start && isWed.isChecked()) {
			timeField = wed_start;
			timeKey = "wed_start";
			showDialog(TIME_DIALOG_ID);
		}
		if (v == wed_stop && isWed.isChecked()) {
			timeField = wed_stop;
			timeKey = "wed_stop";
			showDialog(TIME_DIALOG_ID);

		}
		if (v == thrus_start && isThrus.isChecked()) {
			timeField = thrus_start;
			timeKey = "thr_start";
			showDialog(TIME_DIALOG_ID);
		}
		if (v == thrus_stop && isThrus.isChecked()) {
			timeField = thrus_stop;
			timeKey = "thr_stop";
			showDialog(TIME_DIALOG_ID);

		}
		if (v == fri_start && isFri.isChecked()) {
			timeField = fri_start;
			timeKey = "fri_start";
			showDialog(TIME_DIALOG_ID);
		}
		if (v == fri_stop && isFri.isChecked()) {
			timeField = fri_stop;
			timeKey = "fri_stop";
			showDialog(TIME_DIALOG_ID);

		}
		if (v == sat_start && isSat.isChecked()) {
			timeField = sat_start;
			timeKey = "sat_start";
			showDialog(TIME_DIALOG_ID);
		}
		if (v == sat_stop && isSat.isChecked()) {
			timeField = sat_stop;
			timeKey = "sat_stop";
			showDialog(TIME_DIALOG_ID);

		}
		if (v == sun_start && isSun.isChecked()) {
			timeField = sun_start;
			timeKey = "sun_start";
			showDialog(TIME_DIALOG_ID);

		}
		if (v == sun_stop && isSun.isChecked()) {
			timeField = sun_stop;
			timeKey = "sun_stop";
			showDialog(TIME_DIALOG_ID);
		}

		// Network availability is checked both before validation and again before posting. With no
		// network, the same error message is shown in both places.
		if (v == submit) {

			if (Utils.isNetworkAvailable(context)) {

				// checkSchedule changes Settings and may commit fallback values to the
				// preferences, even when it returns false.
				if (!checkSchedule())
					Utils.showOkDialog(AlertString, context);
				else {
					// Must follow a successful checkSchedule, because it copies the auto ranges
					// that checkSchedule just loaded into Settings.
					AutoSetvalue();

					Log.e("****Alex**", "in eslse s>>"
							+ Settings.mondayStart + Settings.mondayStop
							+ Settings.isMonday);
					if (Utils.isNetworkAvailable(context))
						setScheduleAsync();
					else
						Utils.showInternetErrorMessage(context);

				}
			} else {
				Utils.showInternetErrorMessage(context);
			}
		}

	}

	/**
	 * Stores one key and commits at once. Any other puts still pending on the shared editor are
	 * written in the same commit.
	 */
	void UpdateEditorStore(String key, String time) {

		Log.e("UpdateEditorstor", "temp var :" + key + "\n temiset"
				+ time);
		editor.putString(key, time);
		editor.commit();
	}

	/**
	 * Checking filled condition for seting schedule.
	 */
	private boolean checkSchedule() {
		// Applies one rule per day in custom mode or per group in auto mode: an entry is valid
		// when it is checked and both times are non-empty, or unchecked and both times are empty.
		// The method returns true only when all seven days are valid, or when both auto groups are
		// valid. For example, Monday checked with start "09:00" and an empty stop makes result_mon
		// false, so the whole check fails and the alert is shown.
		boolean result_sat, result_mon, result_tue, result_wed, result_thrus, result_fri, result_sun, result_weekday, result_weekend, result;
		result = false;
		result_mon = result_tue = result_wed = result_thrus = result_fri = result_sat = result_sun = result_weekday = result_weekend = false;

		if (CheckedAuto.isChecked()) {
			// An unchecked group that still has text in either field also fails this test, so
			// leftover times must be cleared before the group can be left unchecked.
			if ((isMonFri.isChecked()
					&& weekstart_start.getText().length() > 0 && weekstart_stop
					.getText().length() > 0)
					|| (isMonFri.isChecked() == false
							&& weekstart_start.getText().length() == 0 && weekstart_stop
								.getText().length() == 0))

			{

				if (isMonFri.isChecked()) {
					Settings.isMonFri = "yes";

					// A stored preference value takes priority. The field text is used only when
					// the stored value is empty after trimming, and that text is then committed
					// under the matching key.
					Settings.weekStart_Start = prefs.getString(
							"weekstart_start", "");
					Settings.weekStart_Stop = prefs.getString(
							"weekstart_stop", "");

					if (Settings.weekStart_Start.trim().length() == 0) {
						Settings.weekStart_Start = weekstart_start
								.getText().toString().trim();

						timeKey = "weekstart_start";
						UpdateEditorStore(timeKey,
								Settings.weekStart_Start);
					}

					if (Settings.weekStart_Stop.trim().length() == 0) {
						Settings.weekStart_Stop = weekstart_stop.getText()
								.toString().trim();
						timeKey = "weekstart_stop";
						UpdateEditorStore(timeKey,
								Settings.weekStart_Stop);
					}

				} else {
					Settings.isMonFri = "no";
				}

				hmap.put("start", Settings.weekStart_Start);
				hmap.put("stop", Settings.weekStart_Stop);
				list.add(hmap);

				result_weekday = true;

			}

			// Same rule and same priority for the weekend range.
			if ((isSatSun.isChecked()
					&& weekend_start.getText().length() > 0 && weekend_stop
					.getText().length() > 0)
					|| (isSatSun.isChecked() == false
							&& weekend_start.getText().length() == 0 && weekend_stop
								.getText().length() == 0))

			{

				if (isSatSun.isChecked()) {
					Settings.isSatSun = "yes";

					Settings.weekEnd_Start = prefs.getString(
							"weekend_start", "");
					Settings.weekEnd_Stop = prefs.getString("weekend_stop",
							"");

					if (Settings.weekEnd_Start.trim().length() == 0) {

						Settings.weekEnd_Start = weekend_start.getText()
								.toString().trim();

						timeKey = "weekend_start";
						UpdateEditorStore(timeKey, Settings.weekEnd_Start);
					}

					if (Settings.weekEnd_Stop.trim().length() == 0) {
						Settings.weekEnd_Stop = weekend_stop.getText()
								.toString().trim();

						timeKey = "weekend_stop";

						UpdateEditorStore(timeKey, Settings.weekEnd_Stop);
					}
				} else {
					Settings.isSatSun = "no";
				}

				hmap.put("start", Settings.weekEnd_Start);
				hmap.put("stop", Settings.weekEnd_Stop);
				list.add(hmap);

				result_weekend = true;

			}

		}
		/*
		 * ################################################ #################manual
		 * setup######################################
		 */
		else {
			// Custom mode applies the same test to each day. Each valid day copies its values into
			// Settings and sets its yes/no flag.
			if ((isMon.isChecked() && mon_start.getText().length() > 0 && mon_stop
					.getText().length() > 0)
					|| (isMon.isChecked() == false
							&& mon_start.getText().length() == 0 && mon_stop
								.getText().length() == 0)) {
				if (isMon.isChecked()) {
					Settings.isMonday = "yes";

					Log.e("****WG**", "i'm checked" + Settings.isMonday);

					// As in auto mode, the value stored by updateView wins, and the field text is
					// a fallback that is then written back to the preferences.
					Settings.mondayStart = prefs.getString("m_start", "");

					Settings.mondayStop = prefs.getString("m_stop", "");

					if (Settings.mondayStart.trim().length() == 0) {

						Settings.mondayStart = mon_start.getText()
								.toString().trim();

						timeKey = "m_start";
						UpdateEditorStore(timeKey, Settings.mondayStart);
					}

					if (Settings.mondayStop.trim().length() == 0) {

						Settings.mondayStop = mon_stop.getText()
								.toString().trim();

						timeKey = "m_stop";

						UpdateEditorStore(timeKey, Settings.mondayStop);
					}
				} else {
					Settings.isMonday = "no";
				}

				hmap.put("start", Settings.mondayStart);
				hmap.put("stop", Settings.mondayStop);
				list.add(hmap);

				result_mon = true;
			}

			// Tuesday follows the same steps as Monday, with keys "tu_start" and "tu_stop".
			if ((isTues.isChecked() && tues_start.getText().length() > 0 && tues_stop
					.getText().length() > 0)
					|| (isTues.isChecked() == false
							&& tues_start.getText().length() == 0 && tues_stop
								.getText().length() == 0)) {
				if (isTues.isChecked()) {
					Settings.isTuesday = "yes";

					Settings.tuesdayStart = prefs.getString("tu_start", "");
					Settings.tuesdayStop = prefs.getString("tu_stop", "");

					if (Settings.tuesdayStart.trim().length() == 0) {

						Settings.tuesdayStart = tues_start.getText()
								.toString().trim();

						timeKey = "tu_start";
						UpdateEditorStore(timeKey, Settings.tuesdayStart);
					}

					if (Settings.tuesdayStop.trim().length() == 0) {
						Settings.tuesdayStop = tues_stop.getText()
								.toString().trim();

						timeKey = "tu_stop";
						UpdateEditorStore(timeKey, Settings.tuesdayStop);
					}
				} else {
					Settings.isTuesday = "no";
				}

				hmap.put("start", Settings.tuesdayStart);
				hmap.put("stop", Settings.tuesdayStop);
				list.add(hmap);

				result_tue = true;
			}

			// Wednesday uses keys "wed_start" and "wed_stop".
			if ((isWed.isChecked() && wed_start.getText().length() > 0 && wed_stop
					.getText().length() > 0)
					|| (isWed.isChecked() == false
							&& wed_start.getText().length() == 0 && wed_stop
								.getText().length() == 0)) {
				if (isWed.isChecked()) {
					Settings.isWednesday = "yes";

					Settings.wednesdayStart = prefs.getString(
							"wed_start", "");
					Settings.wednesdayStop = prefs.getString("wed_stop", "");

					if (Settings.wednesdayStart.trim().length() == 0) {
						Settings.wednesdayStart = wed_start.getText()
								.toString().trim();

						timeKey = "wed_start";
						UpdateEditorStore(timeKey, Settings.wednesdayStart);
					}
					if (Settings.wednesdayStop.trim().length() == 0) {
						Settings.wednesdayStop = wed_stop.getText()
								.toString().trim();

						timeKey = "wed_stop";
						UpdateEditorStore(timeKey, Settings.wednesdayStop);
					}
				} else {
					Settings.isWednesday = "no";
				}

				hmap.put("start", Settings.wednesdayStart);
				hmap.put("stop", Settings.wednesdayStop);
				list.add(hmap);

				result_wed = true;
			}

			// Thursday uses keys "thr_start" and "thr_stop", and writes the thrusday-spelled
			// Settings fields.
			if ((isThrus.isChecked() && thrus_start.getText().length() > 0 && thrus_stop
					.getText().length() > 0)
					|| (isThrus.isChecked() == false
							&& thrus_start.getText().length() == 0 && thrus_stop
								.getText().length() == 0)) {
				if (isThrus.isChecked()) {
					Settings.isThrusday = "yes";

					Settings.thrusdayStart = prefs
							.getString("thr_start", "");
					Settings.thrusdayStop = prefs.getString("thr_stop", "");

					if (Settings.thrusdayStart.trim().length() == 0) {
						Settings.thrusdayStart = thrus_start.getText()
								.toString().trim();

						timeKey = "thr_start";
						UpdateEditorStore(timeKey, Settings.thrusdayStart);
					}
					if (Settings.thrusdayStop.trim().length() == 0) {
						Settings.thrusdayStop = thrus_stop.getText()
								.toString().trim();

						timeKey = "thr_stop";
						UpdateEditorStore(timeKey, Settings.thrusdayStop);
					}

				} else {
					Settings.isThrusday = "no";

				}

				hmap.put("start", Settings.thrusdayStart);
				hmap.put("stop", Settings.thrusdayStop);
				list.add(hmap);

				result_thrus = true;
			}

			// Friday uses keys "fri_start" and "fri_stop".
			if ((isFri.isChecked() && fri_start.getText().length() > 0 && fri_stop
					.getText().length() > 0)
					|| (isFri.isChecked() == false
							&& fri_start.getText().length() == 0 && fri_stop
								.getText().length() == 0)) {
				if (isFri.isChecked()) {
					Settings.isFriday = "yes";

					Settings.fridayStart = prefs.getString("fri_start", "");
					Settings.fridayStop = prefs.getString("fri_stop", "");

					if (Settings.fridayStart.trim().length() == 0) {

						Settings.fridayStart = fri_start.getText()
								.toString().trim();

						timeKey = "fri_start";
						UpdateEditorStore(timeKey, Settings.fridayStart);
					}
					if (Settings.fridayStop.trim().length() == 0) {

						Settings.fridayStop = fri_stop.getText().toString().trim();

						timeKey = "fri_stop";
						UpdateEditorStore(timeKey, Settings.fridayStop);
					}
				} else {
					Settings.isFriday = "no";
				}

				hmap.put("start", Settings.fridayStart);
				hmap.put("stop", Settings.fridayStop);
				list.add(hmap);

				result_fri = true;
			}

			// Saturday uses keys "sat_start" and "sat_stop".
			if ((isSat.isChecked() && sat_start.getText().length() > 0 && sat_stop
					.getText().length() > 0)
					|| (isSat.isChecked() == false
							&& sat_start.getText().length() == 0 && sat_stop
								.getText().length() == 0)) {

				if (isSat.isChecked()) {
					Settings.isSaturday = "yes";

					Settings.saturdayStart = prefs.getString("sat_start",
							"");
					Settings.saturdayStop = prefs.getString("sat_stop", "");

					if (Settings.saturdayStart.trim().length() == 0) {
						Settings.saturdayStart = sat_start.getText()
								.toString().trim();

						timeKey = "sat_start";
						UpdateEditorStore(timeKey, Settings.saturdayStart);
					}

					if (Settings.saturdayStop.trim().length() == 0) {
						Settings.saturdayStop = sat_stop.getText()
								.toString().trim();

						timeKey = "sat_stop";
						UpdateEditorStore(timeKey, Settings.saturdayStop);
					}

				} else {
					Settings.isSaturday = "no";
				}

				hmap.put("start", Settings.saturdayStart);
				hmap.put("stop", Settings.saturdayStop);
				list.add(hmap);
				result_sat = true;
			}

			// Sunday uses keys "sun_start" and "sun_stop".
			if ((isSun.isChecked() && sun_start.getText().length() > 0 && sun_stop
					.getText().length() > 0)
					|| (isSun.isChecked() == false
							&& sun_start.getText().length() == 0 && sun_stop
								.getText().length() == 0)) {
				if (isSun.isChecked()) {
					Settings.isSunday = "yes";

					Settings.sundayStart = prefs.getString("sun_start", "");
					Settings.sundayStop = prefs.getString("sun_stop", "");

					if (Settings.sundayStart.trim().length() == 0) {
						Settings.sundayStart = sun_start.getText()
								.toString().trim();
						timeKey = "sun_start";
						UpdateEditorStore(timeKey, Settings.sundayStart);
					}

					if (Settings.sundayStop.trim().length() == 0) {

						Settings.sundayStop = sun_stop.getText().toString().trim();
						timeKey = "sun_stop";
						UpdateEditorStore(timeKey, Settings.sundayStop);
					}
				} else {
					Settings.isSunday = "no";
				}

				hmap.put("start", Settings.sundayStart);
				hmap.put("stop", Settings.sundayStop);
				list.add(hmap);
				result_sun = true;
			}

		}

		// A single invalid day in custom mode, or a single invalid group in auto mode, gives
		// false. For example, six valid days and an invalid Sunday fail the check.
		if ((result_sun == true && result_mon == true && result_tue == true
				&& result_wed == true && result_thrus == true
				&& result_fri == true && result_sat == true)
				|| (result_weekday == true && result_weekend == true))
			result = true;
		else
			result = false;

		return result;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is passed to onBackPressed and consumed, so the default key handling never sees it.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(updateContactReciever);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the keyboard on every touch. It then opens the picker for the first custom field
		// that matches and whose day is checked, and returns true only in that case so the touch
		// is consumed.
		boolean handled = false;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		if (v == mon_start && isMon.isChecked()) {
			timeField = mon_start;
			timeKey = "m_start";
			Log.e("on monday", "start");
			showDialog(TIME_DIALOG_ID);
			Log.e("on monday after", "start with get time" + time_set);

			handled = true;
		} else if (v == mon_stop && isMon.isChecked()) {
			timeField = mon_stop;
			timeKey = "m_stop";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == tues_start && isTues.isChecked()) {
			timeField = tues_start;
			timeKey = "tu_start";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == tues_stop && isTues.isChecked()) {
			timeField = tues_stop;
			timeKey = "tu_stop";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == wed_start && isWed.isChecked()) {
			timeField = wed_start;
			timeKey = "wed_start";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == wed_stop && isWed.isChecked()) {
			timeField = wed_stop;
			timeKey = "wed_stop";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == thrus_start && isThrus.isChecked()) {
			timeField = thrus_start;
			timeKey = "thr_start";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == thrus_stop && isThrus.isChecked()) {
			timeField = thrus_stop;
			timeKey = "thr_stop";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == fri_start && isFri.isChecked()) {
			timeField = fri_start;
			timeKey = "fri_start";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == fri_stop && isFri.isChecked()) {
			timeField = fri_stop;
			timeKey = "fri_stop";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == sat_start && isSat.isChecked()) {
			timeField = sat_start;
			timeKey = "sat_start";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == sat_stop && isSat.isChecked()) {
			timeField = sat_stop;
			timeKey = "sat_stop";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == sun_start && isSun.isChecked()) {
			timeField = sun_start;
			timeKey = "sun_start";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		} else if (v == sun_stop && isSun.isChecked()) {
			timeField = sun_stop;
			timeKey = "sun_stop";
			showDialog(TIME_DIALOG_ID);
			handled = true;
		}

		return handled;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnFocusChangeListener#onFocusChange(android.view
	 * .View, boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs on both gaining and losing focus. Each branch opens the picker only when hasFocus
		// is true.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Auto range fields require auto mode and their group checkbox, the same as in onClick.
		if (v == weekstart_start && isMonFri.isChecked()
				&& CheckedAuto.isChecked() &&  hasFocus == true) {
			timeField = weekstart_start;
			timeKey = "weekstart_start";
			showDialog(TIME_DIALOG_ID);

		}
		if (v == weekstart_stop && isMonFri.isChecked()
				&& CheckedAuto.isChecked() && hasFocus == true) {
			timeField = weekstart_stop;
			timeKey = "weekstart_stop";
			showDialog(TIME_DIALOG_ID);

		}
		if (v == weekend_start && isSatSun.isChecked()
				&& CheckedAuto.isChecked() && hasFocus == true) {
			timeField = weekend_start;
			timeKey = "weekend_start";
			showDialog(TIME_DIALOG_ID);

		}
		if (v == weekend_stop && isSatSun.isChecked()
				&& CheckedAuto.isChecked() && hasFocus == true) {
			timeField = weekend_stop;
			timeKey = "weekend_stop";
			showDialog(TIME_DIALOG_ID);

		}
		// Custom day fields here also require custom mode and the day checkbox before the picker
		// opens.
		if (v == mon_start && isMon.isChecked() && hasFocus == true
				&& CheckedCustom.isChecked()) {
			timeField = mon_start;
			timeKey = "m_start";
			Log.e("on monday", "start");
			showDialog(TIME_DIALOG_ID);
			Log.e("on monday after", "start with get time" + time_set);
		} else {
			Toastmethod("Mark the monday checkbox.");

		}

		if (v == mon_stop && isMon.isChecked() && hasFocus == true
				&& CheckedCustom.isChecked()) {
			timeField = mon_stop;
			timeKey = "m_stop";
			showDialog(TIME_DIALOG_ID);

		}
		else {
			Toastmethod("Mark the monday checkbox.");
		}
		if (v == tues_start && isTues.isChecked() && hasFocus == true
				&& CheckedCustom.isChecked()) {
			timeField = tues_start;
			timeKey = "tu_start";
			showDialog(TIME_DIALOG_ID);
		} else {
			Toastmethod("Mark the tuesday checkbox.");
		}
		if (v == tues_stop && isTues.isChecked() && hasFocus == true
				&& CheckedCustom.isChecked()) {
			timeField = tues_stop;
			timeKey = "tu_stop";
			showDialog(TIME_DIALOG_ID);

		} else {
			Toastmethod("Mark the monday checkbox.");

		}
		if (v == wed_start && isWed.isChecked() && hasFocus == true
				&& CheckedCustom.isChecked()) {
			timeField = wed_start;
			timeKey = "wed_start";
			showDialog(TIME_DIALOG_ID);

		} else {
			Toastmethod("Mark the wednesday checkbox.");

		}
		if (v == wed_stop && isWed.isChecked() && hasFocus == true
				&& CheckedCustom.isChecked()) {
			timeField = wed_stop;
			timeKey = "wed_stop";
			showDialog(TIME_DIALOG_ID);
		} else {
			Toastmethod("Mark the wednesday checkbox.");

		}
		if (v == thrus_start && isThrus.isChecked() && hasFocus == true
				&& CheckedCustom.isChecked()) {
			timeField = thrus_start;
			timeKey = "thr_start";
			showDialog(TIME_DIALOG_ID);

		} else {
			Toastmethod("Mark the thrusday checkbox.");

		}
		if (v == thrus_stop && isThrus.isChecked() && hasFocus == true
				&& CheckedCustom.isChecked()) {
			timeField = thrus_stop;
			timeKey = "thr_stop";
			showDialog(TIME_DIALOG_ID);
		} else {
			Toastmethod("Mark the thrusday checkbox.");

		}
		if (v == fri_start && isFri.isChecked() && hasFocus == true
				&& CheckedCustom.isChecked()) {
			timeField = fri_start;
			timeKey = "fri_start";
			showDialog(TIME_DIALOG_ID);
		} else {
			Toastmethod("Mark the friday checkbox.");

		}
		if (v == fri_stop && isFri.isChecked() && hasFocus == true
				&& CheckedCustom.isChecked()) {
			timeField = fri_stop;
			timeKey = "fri_stop";
			showDialog(TIME_DIALOG_ID);
		} else {
			Toastmethod("Mark the friday checkbox.");

		}
		if (v == sat_start && isSat.isChecked() && hasFocus == true
				&& CheckedCustom.isChecked()) {
			timeField = sat_start;
			timeKey = "sat_start";
			showDialog(TIME_DIALOG_ID);

		} else {
			Toastmethod("Mark the saturday checkbox.");

		}
		if (v == sat_stop && isSat.isChecked() && CheckedCustom.isChecked()
				&& hasFocus == true) {
			timeField = sat_stop;
			timeKey = "sat_stop";
			showDialog(TIME_DIALOG_ID);
		} else {
			Toastmethod("Mark the saturday checkbox.");
		}
		if (v == sun_start && isSun.isChecked() && CheckedCustom.isChecked()
				&& hasFocus == true) {
			timeField = sun_start;
			timeKey = "sun_start";
			showDialog(TIME_DIALOG_ID);
		} else {
			Toastmethod("Mark the sunday checkbox.");
		}
		if (v == sun_stop && isSun.isChecked() && hasFocus == true) {
			timeField = sun_stop;
			timeKey = "sun_stop";
			showDialog(TIME_DIALOG_ID);

		} else {
			Toastmethod("Mark the sunday checkbox.");
		}

	}

	void Toastmethod(String msg) {
	}

	private void setScheduleAsync() {

		// The task is stored in Settings.mAsyncTask and handed to Utils.runAsyncTask rather than
		// executed here. onPostExecute clears the field when the task finishes.
		Settings.mAsyncTask = new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Indeterminate and cancelable, per the last two arguments. Cancelling the dialog
				// does not stop the request.
				progDlg = ProgressDialog.show(context,
						"Processing request.", "Please Wait...", true,
						true);
			}

			@Override
			protected String doInBackground(String... params) {

				HttpResponse response = null;
				String responseString = null;

				try {
					HttpClient httpclient = new DefaultHttpClient();

					HttpPost httppost = new HttpPost(
							Settings.SET_CPR_SCHEDULE.trim());

					// The 2 is only an initial capacity. The list grows to hold all 25 pairs added
					// below.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);

					// The credentials come from Settings, which Utils.getLoginCredentials
					// refreshes just before the task runs.
					nameValuePairs.add(new BasicNameValuePair("key",
							Settings.API_KEY));

					nameValuePairs.add(new BasicNameValuePair(
							"username", Settings.USER_NAME));

					nameValuePairs.add(new BasicNameValuePair(
							"passwd", Settings.PASSWORD));

					// Seven yes/no day flags. The form names use the spelling isThursday,
					// thursdayStart and thursdayStop, whatever the Settings field names are.
					nameValuePairs.add(new BasicNameValuePair(
							"isMonday", Settings.isMonday));
					nameValuePairs.add(new BasicNameValuePair(
							"isTuesday", Settings.isTuesday));
					nameValuePairs.add(new BasicNameValuePair(
							"isWednesday", Settings.isWednesday));
					nameValuePairs.add(new BasicNameValuePair(
							"isThursday", Settings.isThrusday));
					nameValuePairs.add(new BasicNameValuePair(
							"isFriday", Settings.isFriday));

					nameValuePairs.add(new BasicNameValuePair(
							"isSaturday", Settings.isSaturday));
					nameValuePairs.add(new BasicNameValuePair(
							"isSunday", Settings.isSunday));

					// Fourteen "HH:mm" times. Empty strings are sent for days that were never set.
					nameValuePairs.add(new BasicNameValuePair(
							"mondayStart", Settings.mondayStart));

					nameValuePairs.add(new BasicNameValuePair(
							"mondayStop", Settings.mondayStop));

					nameValuePairs.add(new BasicNameValuePair(
							"tuesdayStart", Settings.tuesdayStart));

					nameValuePairs.add(new BasicNameValuePair(
							"tuesdayStop", Settings.tuesdayStop));

					nameValuePairs.add(new BasicNameValuePair(
							"wednesdayStart",
							Settings.wednesdayStart));

					nameValuePairs.add(new BasicNameValuePair(
							"wednesdayStop",
							Settings.wednesdayStop));

					nameValuePairs.add(new BasicNameValuePair(
							"thursdayStart",
							Settings.thrusdayStart));

					nameValuePairs.add(new BasicNameValuePair(
							"thursdayStop", Settings.thrusdayStop));

					nameValuePairs.add(new BasicNameValuePair(
							"fridayStart", Settings.fridayStart));

					nameValuePairs.add(new BasicNameValuePair(
							"fridayStop", Settings.fridayStop));

					nameValuePairs.add(new BasicNameValuePair(
							"saturdayStart",
							Settings.saturdayStart));

					nameValuePairs.add(new BasicNameValuePair(
							"saturdayStop", Settings.saturdayStop));

					nameValuePairs.add(new BasicNameValuePair(
							"sundayStart", Settings.sundayStart));

					nameValuePairs.add(new BasicNameValuePair(
							"sundayStop", Settings.sundayStop));

					// An empty mode is sent as "OFF", and that value is also written back to
					// Settings.HELPER_MODE.
					if (Settings.HELPER_MODE.equals(""))
						Settings.HELPER_MODE = "OFF";

					nameValuePairs.add(new BasicNameValuePair(
							"mode",
							Settings.HELPER_MODE));

					// Sends the pairs as a URL-encoded form body.
					httppost.setEntity(new UrlEncodedFormEntity(
							nameValuePairs));
					response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					// The whole response body is read as text and passed unchanged to
					// onPostExecute.
					responseString = EntityUtils.toString(entity);

				} catch (Exception e) {
					// Any failure in building, sending or reading the request becomes
					// Utils.REQUEST_FAILED. That value then goes through the same success check as
					// a server reply.
					responseString = Utils.REQUEST_FAILED;
				}
				return responseString;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is closed before the result is handled, on every path.
				if (progDlg != null && progDlg.isShowing()) {
					progDlg.cancel();
					progDlg = null;
				}

				if (result != null) {
					Log.e("", "result --" + result);
					// Any reply containing "successfull" counts as success. The two longer phrases
					// also contain that word, so the third test decides the outcome.
					if (result.contains("Schedule created successfull")
							|| result
									.contains("Schedule updated successfull.")
							|| result.contains("successfull")) {
						// The preferences are saved only after the server confirms. The mode
						// chooses which writer runs, and Insert_PrefAuto only ever sets day flags
						// to true.
						if (CheckedAuto.isChecked())
							Insert_PrefAuto();
						else
							Insert_Pref();

						Toast.makeText(context,
								"Schedule updated successfully.",
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(context,
								CPRMainActivity.class);
						// SINGLE_TOP reuses an existing main-screen instance when it is already at
						// the top of the task.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else
						Utils.showOkDialog(result, context);
				}
				// Cleared on every path, so a new submit can store a new task.
				Settings.mAsyncTask = null;
			}

		};

		// The task reads the Settings credentials only when doInBackground runs, so refreshing
		// them here still takes effect.
		Utils.getLoginCredentials(context);
		Utils.runAsyncTask();
	}
}
