/*
 * Robolectric tests of the sign-up screens. The register screen's three buttons each start their
 * own screen. The terms screen shows the user or CPR text chosen by its "value" extra. Agreeing or
 * disagreeing updates the stored consent and, through the activity result, the sign-up checkbox.
 * Each activity is built and set up in memory, and the tests read started intents from its shadow
 * instead of launching them.
 */
package com.qualavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualavia.screens.CPRSignUp;
import com.qualavia.screens.LoginPage;
import com.qualavia.screens.RegisterUser;
import com.qualavia.screens.TermandCondition;
import com.qualavia.screens.UserSignUp;
import com.qualavia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void registerUserLeadsToBothSignUpsAndTheLogin() {
		Activity home = Robolectric.setupActivity(RegisterUser.class);
		ShadowActivity shadow = shadowOf(home);
		home.findViewById(R.id.Consumer_Sigup).performClick();
		// getNextStartedActivity takes the started intents in order, so each click is checked
		// before the next one.
		assertEquals(UserSignUp.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.Cpr_Sigup).performClick();
		assertEquals(CPRSignUp.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.loginPage).performClick();
		assertEquals(LoginPage.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	private static TermandCondition terms(int value) {
		// Builds the terms screen with the "value" extra it reads: 1 selects the user text and 2
		// the CPR text, as the next test checks.
		return Robolectric.buildActivity(TermandCondition.class,
				new Intent().putExtra("value", value)).setup().get();
	}

	@Test
	public void termsShowTheTextOfTheirValue() {
		TermandCondition consumer = terms(1);
		assertEquals(consumer.getString(R.string.UserTandC),
				((TextView) consumer.findViewById(R.id.TandC)).getText().toString());
		TermandCondition cpr = terms(2);
		assertEquals(cpr.getString(R.string.CPRTandC),
				((TextView) cpr.findViewById(R.id.TandC)).getText().toString());
	}

	@Test
	public void agreeAndDisagreeSetTheSignUpCheckbox() {
		ActivityController<UserSignUp> controller = Robolectric.buildActivity(UserSignUp.class).setup();
		UserSignUp signUp = controller.get();
		signUp.findViewById(R.id.TandCbutton).performClick();
		Intent termsIntent = shadowOf(signUp).getNextStartedActivityForResult().intent;
		// The sign-up screen asks for value 1, which selects the user terms.
		assertEquals(1, termsIntent.getIntExtra("value", -1));

		TermandCondition terms = Robolectric.buildActivity(TermandCondition.class, termsIntent).setup().get();
		terms.findViewById(R.id.AgreeButton).performClick();
		assertTrue(Utils.isTandC(terms));
		assertTrue(terms.isFinishing());
		// The result is delivered by hand, paired with the request intent, because nothing passes
		// it between activities that were built separately.
		shadowOf(signUp).receiveResult(termsIntent, Activity.RESULT_OK, shadowOf(terms).getResultIntent());
		CheckBox check = signUp.findViewById(R.id.checkbox);
		assertTrue(check.isChecked());

		// A new terms screen answers the same request, and the same checkbox view is kept so the
		// test can see it clear.
		TermandCondition again = Robolectric.buildActivity(TermandCondition.class, termsIntent).setup().get();
		again.findViewById(R.id.DisAgreeButton).performClick();
		assertFalse(Utils.isTandC(again));
		shadowOf(signUp).receiveResult(termsIntent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
		assertFalse(check.isChecked());
	}
}
