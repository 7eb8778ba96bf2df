/*
 * Robolectric tests that check the app's helpers from the outside: the AlertDialog activity,
 * parsing of server records into preferences, smiley spans in chat text, saving and deleting chat
 * images, caller lookup in the contacts, and image resizing. Every test runs against the same
 * application context, so the activities and the assertions read and write the same
 * Settings.INSTANCE_NAME preferences file and the same started-activity queue.
 */
package com.qualavia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.CheckBox;

import com.qualavia.R;
import com.qualavia.models.CallerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	/**
	 * The application context, which is also the one the activities built below get, so
	 * preferences they write can be read back here.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Defaults to false, so the test cannot tell an absent key from a stored false.
	 */
	private boolean rememberMe() {
		return context.getSharedPreferences(Settings.INSTANCE_NAME, Context.MODE_PRIVATE)
				.getBoolean(Settings.Prefs.ISRememberMe, false);
	}

	@Test
	public void alertDialogDialsTheCodeAndKeepsRememberMe() {
		// The code extra holds the digits only; the expected "tel:+4930123" below shows that the
		// dialog adds a leading plus before dialing.
		AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class,
				new Intent().putExtra("code", "4930123")).setup().get();
		((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
		// Checked before any button is pressed, so ticking the box must already store true on its
		// own.
		assertTrue(rememberMe());
		dialog.findViewById(R.id.btn_dialog).performClick();
		// getNextStartedActivity removes the intent it returns, so the assertNull further down
		// also shows that the cancel and empty-code paths started nothing.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+4930123", call.getDataString());
		assertTrue(dialog.isFinishing());

		AlertDialog cancelled = Robolectric.buildActivity(AlertDialog.class,
				new Intent().putExtra("code", "1")).setup().get();
		cancelled.findViewById(R.id.btn_cancel).performClick();
		// Cancelling clears the flag that the first dialog stored as true, because both dialogs
		// use the same preferences file.
		assertFalse(rememberMe());
		assertTrue(cancelled.isFinishing());

		AlertDialog noCode = Robolectric.buildActivity(AlertDialog.class,
				new Intent().putExtra("code", "")).setup().get();
		// With an empty code the button only finishes the dialog and dials nothing.
		noCode.findViewById(R.id.btn_dialog).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(noCode.isFinishing());
	}

	@Test
	public void scheduleAndProfileRecordsAreReadOnlyWhenWhole() throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(Settings.INSTANCE_NAME, Context.MODE_PRIVATE);
		// Three fields make one day of a seven-day schedule, so nothing may be stored; the check
		// on "monday" shows that no day was written.
		API.setPreference(prefs.edit(), "YES@9:00@17:00");
		assertFalse(prefs.contains("monday"));
		// Each "@NO@@" adds three fields (NO, empty start, empty stop), so this gives 3 + 6 × 3 =
		// 21 fields, one triple per day.
		API.setPreference(prefs.edit(), "YES@9:00@17:00" + "@NO@@".repeat(6));
		assertEquals("17:00", prefs.getString("m_stop", ""));
		// The default of true would hide a missing key, so reading false shows that sunday's "NO"
		// was written.
		assertFalse(prefs.getBoolean("sunday", true));

		// extractProfile is private and static, which is why it is reached by reflection and
		// invoked with a null target.
		Method extractProfile = API.class.getDeclaredMethod("extractProfile", String.class, Context.class);
		extractProfile.setAccessible(true);
		Settings.MOBILE = "5550001111";
		// A record with only three "@@" fields must leave Settings.MOBILE untouched.
		extractProfile.invoke(null, "Ann@@1-2-2000@@Main St", context);
		assertEquals("5550001111", Settings.MOBILE);
	}

	@Test
	public void chatTextGetsAnImageOnEachSmiley() {
		// In "hi :) and ;D :(" the ":)" starts at index 3, ";D" at 10 and ":(" at 13, so two spans
		// at 3 and 13 mean that ";D" gets no image.
		Spannable text = SipChatManage.getChatSimpletext(context, "hi :) and ;D :(");
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(3, text.getSpanStart(spans[0]));
		assertEquals(13, text.getSpanStart(spans[1]));
	}

	@Test
	public void savedImagesAreFoundAndDeletedInsideTheFolderOnly() {
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		String saved = SipChatManage.saveImage(bitmap, "photo.png");
		assertEquals(Settings.ImageFolderPath + "photo.png", saved);
		// The lookups take a name with three underscore-separated prefixes, and "a_b_c_photo.png"
		// must resolve to the "photo.png" saved above.
		assertTrue(SipChatManage.checkFilexist("a_b_c_photo.png"));
		assertTrue(SipChatManage.deleteImageFiles("a_b_c_photo.png"));
		assertFalse(new File(saved).exists());

		// A name that climbs out of the folder must give the string "null" and write no file next
		// to the folder.
		assertEquals("null", SipChatManage.saveImage(bitmap, "../outside.png"));
		assertFalse(new File(Settings.ImageFolderPath, "../outside.png").exists());
		assertFalse(SipChatManage.deleteImageFiles("a_b_c_../outside.png"));
	}

	@Test
	public void callerInfoLooksTheUserPartUpInTheContacts() {
		// The fake provider answers any query with the requested columns. addRow needs exactly two
		// of them, so the lookup must ask for the name first and the ringtone second.
		ContentProvider contacts = new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				// Only the user part "5551234" gets a row; any other number gets an empty cursor.
				if (uri.getLastPathSegment().equals("5551234")) {
					cursor.addRow(new Object[] { "Bob", "content://media/ringtones/7" });
				}
				return cursor;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		// Before the provider is registered, no contacts authority resolves, and the lookup must
		// report no contact rather than throw.
		assertFalse(CallerInfo.getCallerInfoFromSipUri(context, "sip:5551234@example.com").contactExists);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
		// The quoted display name and angle brackets must be stripped down to the user part before
		// the lookup.
		CallerInfo bob = CallerInfo.getCallerInfoFromSipUri(context, "\"Bob\" <sip:5551234@example.com>");
		assertTrue(bob.contactExists);
		assertEquals("Bob", bob.name);
		assertEquals(Uri.parse("content://media/ringtones/7"), bob.contactRingtoneUri);
		assertFalse(CallerInfo.getCallerInfoFromSipUri(context, "sip:999@example.com").contactExists);
	}

	@Test
	public void resizeScalesALargeImageDown() throws Exception {
		File large = new File(context.getCacheDir(), "large.png");
		try (FileOutputStream out = new FileOutputStream(large)) {
			// A 1200×900 source has a 4:3 ratio.
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap resized = SipChatManage.resize(large.getPath());
		// 400×300 is the source divided by 3 on each side, so the 4:3 ratio is kept.
		assertEquals(400, resized.getWidth());
		assertEquals(300, resized.getHeight());
	}
}
