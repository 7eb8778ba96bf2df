/*
 * Robolectric tests for the two sign-up forms and the login page, run against the server process.
 * A valid form registers the account and opens the main screen for its type. An invalid form is
 * refused on the device with an alert and no request. A server refusal, or a server that cannot be
 * reached, shows an alert and opens nothing. The helpers fill the forms by view id; nextActivity
 * takes the next started intent, so each call uses it up. Every click that posts is followed by
 * finishTasks.
 */
package com.qualavia;

import static com.qualavia.TestSupport.dialogMessage;
import static com.qualavia.TestSupport.finishTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qualavia.screens.CPRMainActivity;
import com.qualavia.screens.CPRSignUp;
import com.qualavia.screens.LoginPage;
import com.qualavia.screens.UserMainActivity;
import com.qualavia.screens.UserSignUp;
import com.qualavia.utils.Settings;
import com.qualavia.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpLoginTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		Settings.mAsyncTask = null;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * All four fields are filled, but the terms box is left unticked, so each test decides whether
	 * to tick it.
	 */
	private static UserSignUp consumerForm(String email, String mobile) {
		UserSignUp signUp = Robolectric.setupActivity(UserSignUp.class);
		type(signUp, R.id.Consumer_name_edit, "Ann Smith");
		type(signUp, R.id.Consumer_email_edit, email);
		type(signUp, R.id.Consumer_mobile_edit, mobile);
		type(signUp, R.id.Consumer_password_edit, "secret");
		return signUp;
	}

	private static String nextActivity(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Null means the activity started nothing, which the refusal checks assert.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void consumerSignUpRegistersAndOpensTheMainScreen() throws Exception {
		String email = TestSupport.newEmail();
		UserSignUp signUp = consumerForm(email, "5551234567");
		((CheckBox) signUp.findViewById(R.id.checkbox)).setChecked(true);
		signUp.findViewById(R.id.Consumer_register).performClick();
		finishTasks();

		assertEquals(UserMainActivity.class.getName(), nextActivity(signUp));
		assertEquals("USER", Utils.getUserType(signUp));
		// Blanking the statics first shows that getLoginCredentials reloads them from storage
		// rather than keeping earlier values.
		Settings.USER_NAME = Settings.PASSWORD = "";
		Utils.getLoginCredentials(signUp);
		assertEquals("secret", Settings.PASSWORD);
		// The SIP user id is the same as the server's user id.
		assertEquals(Settings.USER_NAME, Settings.SIP_USER_ID);
		String answer = TestSupport.post(Settings.URL_LOGIN, "username", email, "passwd", "secret", "loginType", "USER");
		// A login answer has the form SUCCESS@id@password.
		assertEquals("SUCCESS@" + Settings.USER_NAME + "@secret", answer);

		// the same e-mail again: the server's message, no main screen
		UserSignUp again = consumerForm(email, "5551234567");
		again.findViewById(R.id.Consumer_register).performClick();
		finishTasks();
		assertEquals("This e-mail is already registered.", dialogMessage());
		assertNull(nextActivity(again));
	}

	@Test
	public void consumerSignUpChecksItsFieldsBeforePosting() {
		UserSignUp signUp = consumerForm(TestSupport.newEmail(), "5551234567");
		// The checks run in order: terms box, then empty fields, then the e-mail format. Each
		// correction brings out the next message.
		signUp.findViewById(R.id.Consumer_register).performClick();
		assertEquals("Please mark the terms of bluestar.", dialogMessage());

		((CheckBox) signUp.findViewById(R.id.checkbox)).setChecked(true);
		type(signUp, R.id.Consumer_name_edit, "");
		signUp.findViewById(R.id.Consumer_register).performClick();
		assertEquals("Please enter valid credentials.", dialogMessage());

		type(signUp, R.id.Consumer_name_edit, "Ann Smith");
		type(signUp, R.id.Consumer_email_edit, "not-an-address");
		signUp.findViewById(R.id.Consumer_register).performClick();
		assertEquals("Please enter valid email id.", dialogMessage());
		// None of the three refusals started a task.
		assertNull(Settings.mAsyncTask);
	}

	@Test
	public void cprSignUpSendsThePickedDateAndOpensTheCprScreen() throws Exception {
		String email = TestSupport.newEmail();
		CPRSignUp signUp = Robolectric.setupActivity(CPRSignUp.class);
		type(signUp, R.id.CPR_name_edit, "Bob");
		type(signUp, R.id.cpr_password_edit, "pw1");
		type(signUp, R.id.CPR_mobile_edit, "5559876543");
		type(signUp, R.id.CPR_email_edit, email);
		// The date button's text is the date the form sends, and the profile answer must contain
		// it unchanged.
		String date = ((android.widget.Button) signUp.findViewById(R.id.pickDate)).getText().toString().trim();
		((CheckBox) signUp.findViewById(R.id.checkbox)).setChecked(true);
		signUp.findViewById(R.id.btn_register_cpr).performClick();
		finishTasks();

		assertEquals(CPRMainActivity.class.getName(), nextActivity(signUp));
		assertEquals("CPR", Utils.getUserType(signUp));
		// After sign-up, Settings.USER_NAME holds the new account's id.
		String profile = TestSupport.post(Settings.MY_PROFILE, "username", Settings.USER_NAME, "passwd", "pw1");
		assertEquals("Bob@@" + date + "@@@@5559876543@@" + email, profile);
	}

	@Test
	public void signUpsShowTheErrorWhenTheServerCantBeReached() throws Exception {
		TestSupport.stopServer();
		UserSignUp consumer = consumerForm(TestSupport.newEmail(), "5551234567");
		((CheckBox) consumer.findViewById(R.id.checkbox)).setChecked(true);
		consumer.findViewById(R.id.Consumer_register).performClick();
		finishTasks();
		assertEquals(Utils.REQUEST_FAILED, dialogMessage());
		assertNull(nextActivity(consumer));
		// After the failure, no progress dialog may still be showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}

		// Reset so that the CPR form's alert cannot be confused with the consumer form's alert.
		ShadowAlertDialog.reset();
		CPRSignUp cpr = Robolectric.setupActivity(CPRSignUp.class);
		type(cpr, R.id.CPR_name_edit, "Bob");
		type(cpr, R.id.cpr_password_edit, "pw1");
		type(cpr, R.id.CPR_mobile_edit, "5559876543");
		type(cpr, R.id.CPR_email_edit, TestSupport.newEmail());
		((CheckBox) cpr.findViewById(R.id.checkbox)).setChecked(true);
		cpr.findViewById(R.id.btn_register_cpr).performClick();
		finishTasks();
		assertEquals(Utils.REQUEST_FAILED, dialogMessage());
		assertNull(nextActivity(cpr));
	}

	/**
	 * A typeCheck of 0 ticks no account-type box. The login page uses the CPR form's ids for its
	 * e-mail, password and button.
	 */
	private static LoginPage login(String email, String password, int typeCheck) {
		LoginPage login = Robolectric.setupActivity(LoginPage.class);
		type(login, R.id.CPR_name_edit, email);
		type(login, R.id.cpr_password_edit, password);
		if (typeCheck != 0) {
			((CheckBox) login.findViewById(typeCheck)).setChecked(true);
		}
		login.findViewById(R.id.btn_register_cpr).performClick();
		return login;
	}

	@Test
	public void loginOpensTheScreenOfTheAccountType() throws Exception {
		String cprEmail = TestSupport.newEmail();
		String[] cpr = TestSupport.register("cpr", cprEmail, "pw");
		LoginPage cprLogin = login(cprEmail, "pw", R.id.CPRCheck);
		finishTasks();
		assertEquals(CPRMainActivity.class.getName(), nextActivity(cprLogin));
		// A CPR login sets Settings.SIP_USER_ID to the registered account's id.
		assertEquals(cpr[0], Settings.SIP_USER_ID);
		assertEquals("CPR", Utils.getUserType(cprLogin));

		String userEmail = TestSupport.newEmail();
		TestSupport.register("user", userEmail, "pw");
		LoginPage userLogin = login(userEmail, "pw", R.id.UserCheck);
		finishTasks();
		assertEquals(UserMainActivity.class.getName(), nextActivity(userLogin));
		assertEquals("USER", Utils.getUserType(userLogin));
	}

	@Test
	public void loginRefusals() throws Exception {
		String email = TestSupport.newEmail();
		TestSupport.register("cpr", email, "pw");
		// The right e-mail with a wrong password gets the server's refusal and no next screen.
		LoginPage wrong = login(email, "other", R.id.CPRCheck);
		finishTasks();
		assertEquals("Invalid e-mail, password or account type.", dialogMessage());
		assertNull(nextActivity(wrong));

		// With no type ticked, the page refuses before posting, so mAsyncTask stays null.
		login(email, "pw", 0);
		assertEquals("Please select one account type.", dialogMessage());
		assertNull(Settings.mAsyncTask);
	}
}
