/*
 * Tests for the two main screens: the schedule they fetch into preferences, their 911 buttons, and
 * the single SIP account they keep. On start, each screen runs threads named "StartSip" and an
 * executorService for a periodic registration check. The helpers join those threads so the account
 * table is settled before assertions, and record the executors so that @After shuts them down.
 * Settings.defaultProfile is static, so it is cleared before each test. The ISSIPREGISTER
 * preference, set through setRegistered, decides whether the periodic check rebuilds the account.
 */
package com.qualavia.screens;

import static com.qualavia.TestSupport.join;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qualavia.R;
import com.qualavia.TestSupport;
import com.qualavia.api.SipProfile;
import com.qualavia.utils.Settings;
import com.qualavia.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * CPRMainActivity and UserMainActivity: the schedule they fetch, their buttons and the default SIP
 * account they keep.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
	/**
	 * Every executor a test starts is collected here, so no periodic check keeps running into
	 * later tests.
	 */
	private final List<ScheduledExecutorService> executors = new ArrayList<ScheduledExecutorService>();
	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		Settings.mAsyncTask = null;
		Settings.defaultProfile = null;
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopRegistrationChecks() {
		for (ScheduledExecutorService executor : executors) {
			executor.shutdownNow();
		}
	}

	private void setRegistered(boolean registered) {
		// commit writes synchronously, so the value is stored before the screen reads it.
		context.getSharedPreferences(Settings.INSTANCE_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(Settings.Prefs.ISSIPREGISTER, registered).commit();
	}

	private ActivityController<CPRMainActivity> cprMain() throws InterruptedException {
		ActivityController<CPRMainActivity> controller = Robolectric.buildActivity(CPRMainActivity.class).setup();
		executors.add(controller.get().executorService);
		// join only sees threads alive when it is called, so a second call also waits for a
		// StartSip thread started during the first.
		join("StartSip");
		join("StartSip");
		return controller;
	}

	private UserMainActivity userMain() throws InterruptedException {
		UserMainActivity activity = Robolectric.setupActivity(UserMainActivity.class);
		executors.add(activity.executorService);
		join("StartSip");
		join("StartSip");
		return activity;
	}

	private List<SipProfile> accounts() {
		return SipProfile.getAllProfiles(context, false, null);
	}

	@Test
	public void cprMainFetchesTheScheduleThatTheScheduleScreenShows() throws Exception {
		String[] cpr = TestSupport.register("cpr", TestSupport.newEmail(), "pw");
		// The schedule is set on the server directly: Monday 9:00–17:00 and Sunday 10:00–12:00,
		// mode ON.
		TestSupport.post(Settings.SET_CPR_SCHEDULE, "username", cpr[0], "passwd", "pw", "isMonday", "yes",
				"mondayStart", "9:00", "mondayStop", "17:00", "isSunday", "yes", "sundayStart", "10:00",
				"sundayStop", "12:00", "mode", "ON");
		Utils.setLoginCredentials(cpr[0], "pw", context);
		setRegistered(true);
		cprMain();
		// The screen's schedule fetch writes the preferences; finishTasks waits for it.
		TestSupport.finishTasks();

		SharedPreferences prefs = context.getSharedPreferences(Settings.INSTANCE_NAME, Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("monday", false));
		assertEquals("17:00", prefs.getString("m_stop", ""));
		// Tuesday was not sent. Reading it with a default of true shows that the key was written
		// as false, not left missing.
		assertEquals(false, prefs.getBoolean("tuesday", true));
		assertEquals("10:00", prefs.getString("sun_start", ""));

		// The schedule screen reads these preferences, so its boxes and fields show the fetched
		// values.
		ScheduleActivity schedule = Robolectric.setupActivity(ScheduleActivity.class);
		assertTrue(((CheckBox) schedule.findViewById(R.id.check_mon)).isChecked());
		assertEquals("9:00", ((EditText) schedule.findViewById(R.id.mon_edit_start)).getText().toString());
		assertEquals("12:00", ((EditText) schedule.findViewById(R.id.sun_edit_stop)).getText().toString());
	}

	/**
	 * A call button must start ACTION_CALL with data tel:911.
	 */
	private static void assertDials911(Activity activity, int button) {
		activity.findViewById(button).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:911", call.getDataString());
	}

	@Test
	public void callButtonsOfBothMainScreensDial911() throws Exception {
		setRegistered(true);
		CPRMainActivity cpr = cprMain().get();
		// On the CPR screen, setting_button is labelled call_911; on the user screen,
		// profile_button dials.
		assertEquals(cpr.getString(R.string.call_911),
				((android.widget.Button) cpr.findViewById(R.id.setting_button)).getText().toString());
		assertDials911(cpr, R.id.setting_button);
		assertDials911(userMain(), R.id.profile_button);
	}

	@Test
	public void cprLoginAndResumeKeepOneDefaultAccount() throws Exception {
		String email = TestSupport.newEmail();
		String[] cpr = TestSupport.register("cpr", email, "pw9");
		LoginPage login = Robolectric.setupActivity(LoginPage.class);
		((EditText) login.findViewById(R.id.CPR_name_edit)).setText(email);
		((EditText) login.findViewById(R.id.cpr_password_edit)).setText("pw9");
		((CheckBox) login.findViewById(R.id.CPRCheck)).setChecked(true);
		login.findViewById(R.id.btn_register_cpr).performClick();
		TestSupport.finishTasks();
		assertEquals(CPRMainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		setRegistered(true);

		ActivityController<CPRMainActivity> controller = cprMain();
		List<SipProfile> stored = accounts();
		assertEquals(1, stored.size());
		SipProfile account = stored.get(0);
		// The account id is <sip:id@host>, the registrar URI names port 5060, and the password is
		// kept in data.
		assertEquals("<sip:" + cpr[0] + "@203.0.113.10>", account.acc_id);
		assertEquals("sip:203.0.113.10:5060", account.reg_uri);
		assertEquals(cpr[0], account.username);
		assertEquals("pw9", account.data);

		// Pausing and resuming reruns the start-up. The unchanged id shows that the account is
		// reused, not replaced.
		controller.pause().resume();
		join("StartSip");
		assertEquals(1, accounts().size());
		assertEquals(account.id, accounts().get(0).id);
	}

	@Test
	public void exitMenuDeletesTheAccountsAndLetsTheServiceStop() throws Exception {
		// A stored user id is enough for the screen to create an account; no server account is
		// registered.
		Utils.setLoginCredentials("77", "pw", context);
		setRegistered(true);
		CPRMainActivity cpr = cprMain().get();
		assertEquals(1, accounts().size());

		// Menu item 100 deletes every account, sends ACTION_SIP_CAN_BE_STOPPED as the latest
		// broadcast, and opens the home screen.
		shadowOf(cpr).clickMenuItem(100);
		assertEquals(0, accounts().size());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.qualavia.service.ACTION_SIP_CAN_BE_STOPPED",
				broadcasts.get(broadcasts.size() - 1).getAction());
		Intent home = shadowOf(cpr).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void destroyingAMainScreenEndsItsRegistrationCheck() throws Exception {
		setRegistered(true);
		// Destroying either screen shuts down its registration-check executor.
		CPRMainActivity cpr = cprMain().destroy().get();
		assertTrue(cpr.executorService.isShutdown());
		ActivityController<UserMainActivity> user = Robolectric.buildActivity(UserMainActivity.class).setup();
		executors.add(user.get().executorService);
		join("StartSip");
		assertTrue(user.destroy().get().executorService.isShutdown());
	}

	@Test
	public void periodicCheckRecreatesTheAccountOnlyWhenNotRegistered() throws Exception {
		Utils.setLoginCredentials("78", "pw", context);
		setRegistered(true);
		userMain();
		long first = accounts().get(0).id;
		// While registered is true, two seconds of checks leave the account's id unchanged.
		Thread.sleep(2000);
		assertEquals(first, accounts().get(0).id);

		setRegistered(false);
		// Settings.sipParent holds the screen started most recently.
		UserMainActivity user = userMain();
		assertEquals(user, Settings.sipParent);
		// The check gets up to 10 s to replace the account; the loop ends only when there is
		// exactly one account with a new id.
		long end = System.currentTimeMillis() + 10000;
		List<SipProfile> now;
		// One read a poll: the check deletes the account before it inserts the new one.
		while ((now = accounts()).size() != 1 || now.get(0).id == first) {
			assertTrue("the check did not re-create the account", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		assertNotEquals(first, now.get(0).id);
		assertEquals("78", now.get(0).username);
	}
}
