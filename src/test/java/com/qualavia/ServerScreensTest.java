/*
 * Robolectric tests that drive the logged-in screens against the API server process that
 * TestSupport starts, then check what the server and the shared preferences hold afterwards. Each
 * test first registers a fresh account through loggedIn, which also stores the credentials and
 * user type, then builds a screen and clicks its views. After any click that posts, finishTasks
 * waits until the background request and its main-thread result have both completed.
 * Settings.mAsyncTask is cleared before each test so that the refusal tests can show that no
 * request was started. Server-side checks go through TestSupport.post, which uses the same request
 * path as the app.
 */
package com.qualavia;

import static com.qualavia.TestSupport.dialogMessage;
import static com.qualavia.TestSupport.finishTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualavia.screens.CPRMainActivity;
import com.qualavia.screens.ScheduleActivity;
import com.qualavia.screens.UserProfileActivity;
import com.qualavia.screens.UserRequestHelp;
import com.qualavia.utils.Settings;
import com.qualavia.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens that work on a logged-in account: schedule, profile and the request for help.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {
	private Context context;

	/**
	 * startServer returns at once when the port already answers, so only the first test, or a test
	 * after stopServer, waits for a start. mAsyncTask is static and outlives a test, so it is
	 * reset here.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		Settings.mAsyncTask = null;
		context = RuntimeEnvironment.getApplication();
	}

	/** Registers an account of the type and logs it in, as a sign-up leaves it. */
	private String[] loggedIn(String type, String email) throws Exception {
		// account[0] is the user id that the server returned in its SUCCESS@ answer; the password
		// is always "pw".
		String[] account = TestSupport.register(type, email, "pw");
		Utils.setLoginCredentials(account[0], "pw", context);
		// "cpr" is stored as "CPR" and any other type as "USER"; the profile screen shows
		// different settings for these two values.
		Utils.setUserType(context, type.equals("cpr") ? "CPR" : "USER");
		return account;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void scheduleSubmitIsKeptByTheServerAndThePreferences() throws Exception {
		String[] cpr = loggedIn("cpr", TestSupport.newEmail());
		ScheduleActivity schedule = Robolectric.setupActivity(ScheduleActivity.class);
		((CheckBox) schedule.findViewById(R.id.check_tue)).setChecked(true);
		type(schedule, R.id.tue_edit_start, "8:30");
		type(schedule, R.id.tue_edit_stop, "11:00");
		((CheckBox) schedule.findViewById(R.id.helper_radio)).setChecked(true);
		// Submitting posts the ticked days; finishTasks waits for the post and for the switch to
		// CPRMainActivity that follows it.
		schedule.findViewById(R.id.helper_submit_button).performClick();
		finishTasks();

		assertEquals(CPRMainActivity.class.getName(),
				shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
		// The server keeps each day as flag@start@stop. The expected prefix is an unticked first
		// day with empty times, then the ticked day with 8:30 and 11:00, then the next day
		// unticked.
		String stored = TestSupport.post(Settings.GET_CPR_SCHEDULE, "username", cpr[0], "passwd", "pw");
		assertTrue(stored, stored.startsWith("NO@@@YES@8:30@11:00@NO@"));
		// The same submit also stores each day's flag and times locally, under keys such as
		// "tuesday" and "tu_stop".
		SharedPreferences prefs = context.getSharedPreferences(Settings.INSTANCE_NAME, Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("tuesday", false));
		assertEquals("11:00", prefs.getString("tu_stop", ""));
		assertTrue(prefs.getBoolean("helper", false));
	}

	@Test
	public void scheduleDayTickedWithoutTimesIsRefused() throws Exception {
		loggedIn("cpr", TestSupport.newEmail());
		ScheduleActivity schedule = Robolectric.setupActivity(ScheduleActivity.class);
		((CheckBox) schedule.findViewById(R.id.check_fri)).setChecked(true);
		// Friday is ticked but its start and stop are left empty, so the screen must refuse on the
		// device. Its alert text is ScheduleActivity.AlertString, and no task was started.
		schedule.findViewById(R.id.helper_submit_button).performClick();
		assertEquals(ScheduleActivity.AlertString, dialogMessage());
		assertNull(Settings.mAsyncTask);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsAndUpdatesTheServersProfile() throws Exception {
		String email = TestSupport.newEmail();
		String[] user = loggedIn("user", email);
		UserProfileActivity profile = Robolectric.setupActivity(UserProfileActivity.class);
		// The screen fetches the profile when it is set up; finishTasks lets that fetch fill the
		// fields with the values that TestSupport.register sent.
		finishTasks();
		assertEquals("Test", text(profile, R.id.first_name_edit));
		assertEquals("5551234567", text(profile, R.id.first_mobile_edit));
		assertEquals(email, text(profile, R.id.first_email_edit));
		// A USER account shows only the user settings block.
		assertEquals(View.GONE, profile.findViewById(R.id.linear_cprSettings).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.linear_userSettings).getVisibility());

		type(profile, R.id.first_name_edit, "Carol");
		type(profile, R.id.first_mobile_edit, "5550001111");
		profile.findViewById(R.id.User_profile_submit_button).performClick();
		finishTasks();
		assertEquals("Profile updated successfully.", dialogMessage());
		// The profile answer joins name, date, an empty field, mobile and email with "@@". The
		// date "1-2-2000" comes from register and is not changed by the update.
		assertEquals("Carol@@1-2-2000@@@@5550001111@@" + email,
				TestSupport.post(Settings.MY_PROFILE, "username", user[0], "passwd", "pw"));

		// Reset so that dialogMessage can only return the alert raised by the next click.
		ShadowAlertDialog.reset();
		type(profile, R.id.first_mobile_edit, "555");
		// A three-digit mobile number is refused at the click itself, so no finishTasks is needed
		// before reading the alert.
		profile.findViewById(R.id.User_profile_submit_button).performClick();
		assertEquals("Please enter valid credentials.", dialogMessage());
	}

	@Test
	public void cprProfileShowsTheCprButtons() throws Exception {
		loggedIn("cpr", TestSupport.newEmail());
		UserProfileActivity profile = Robolectric.setupActivity(UserProfileActivity.class);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.linear_cprSettings).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.linear_userSettings).getVisibility());
		// The started ScheduleActivity intent is read from the application's shadow, not from the
		// activity's.
		profile.findViewById(R.id.change_Schedule).performClick();
		assertEquals(ScheduleActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pictureFromTheGalleryIsSavedAndShown() throws Exception {
		loggedIn("user", TestSupport.newEmail());
		// A 400×300 PNG in the cache directory serves as the picture that the gallery returns.
		File picture = new File(context.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
		UserProfileActivity profile = controller.get();
		profile.findViewById(R.id.uploadImage).performClick();
		android.app.AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing item 1 must start a chooser for a result; the test then answers it with the
		// file's URI, as a picker would.
		shadowOf(chooser).clickOnItem(1);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		String saved = Utils.getProfilePic(context);
		assertTrue(saved, saved.endsWith("BlueStar/BlueStarProfile.png"));
		assertTrue(new File(saved).length() > 0);
		Bitmap shown = ((BitmapDrawable) ((ImageButton) profile.findViewById(R.id.uploadImage)).getDrawable()).getBitmap();
		// The 400-pixel-wide picture is shown at 200 pixels wide.
		assertEquals(200, shown.getWidth());

		// A new profile screen loads the saved file again, and Settings.Profile_PIC holds the same
		// path.
		UserProfileActivity reopened = Robolectric.setupActivity(UserProfileActivity.class);
		assertNotNull(((BitmapDrawable) ((ImageButton) reopened.findViewById(R.id.uploadImage)).getDrawable()).getBitmap());
		assertEquals(saved, Settings.Profile_PIC);
	}

	@Test
	public void profileAndHelpShowTheErrorWhenTheServerCantBeReached() throws Exception {
		loggedIn("user", TestSupport.newEmail());
		// Ending the server process makes every request fail to connect; the next test's setUp
		// starts it again.
		TestSupport.stopServer();
		UserProfileActivity profile = Robolectric.setupActivity(UserProfileActivity.class);
		// This lets the fetch that fails at set-up end before the fields are typed.
		finishTasks();
		type(profile, R.id.first_name_edit, "Carol");
		type(profile, R.id.first_mobile_edit, "5550001111");
		type(profile, R.id.first_email_edit, TestSupport.newEmail());
		profile.findViewById(R.id.User_profile_submit_button).performClick();
		finishTasks();
		assertEquals(Utils.REQUEST_FAILED, dialogMessage());

		// The help screen reports the same failure as a toast, not as an alert.
		Robolectric.setupActivity(UserRequestHelp.class);
		finishTasks();
		assertEquals(Utils.REQUEST_FAILED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void requestHelpShowsTheServersText() throws Exception {
		String[] user = loggedIn("user", TestSupport.newEmail());
		// This loads the stored credentials into Settings' static fields before the help screen
		// starts.
		Utils.getLoginCredentials(context);
		UserRequestHelp help = Robolectric.setupActivity(UserRequestHelp.class);
		finishTasks();
		// The test sends the same request itself. The screen must show that answer without its
		// "SUCCESS=" prefix, so "SUCCESS=Thanks" would show "Thanks".
		String answer = TestSupport.post(Settings.USER_REQUEST, "username", user[0], "passwd", "pw");
		assertEquals(answer.substring("SUCCESS=".length()), text(help, R.id.thank_youID));
	}
}
