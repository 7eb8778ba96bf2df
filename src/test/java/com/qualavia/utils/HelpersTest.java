package com.qualavia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.CheckBox;

import com.qualavia.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private boolean rememberMe() {
		return context.getSharedPreferences(Settings.INSTANCE_NAME, Context.MODE_PRIVATE)
				.getBoolean(Settings.Prefs.ISRememberMe, false);
	}

	@Test
	public void alertDialogDialsTheCodeAndKeepsRememberMe() {
		AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class,
				new Intent().putExtra("code", "4930123")).setup().get();
		((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
		assertTrue(rememberMe());
		dialog.findViewById(R.id.btn_dialog).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+4930123", call.getDataString());
		assertTrue(dialog.isFinishing());

		AlertDialog cancelled = Robolectric.buildActivity(AlertDialog.class,
				new Intent().putExtra("code", "1")).setup().get();
		cancelled.findViewById(R.id.btn_cancel).performClick();
		assertFalse(rememberMe());
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void chatTextGetsAnImageOnEachSmiley() {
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
		assertTrue(SipChatManage.checkFilexist("a_b_c_photo.png"));
		assertTrue(SipChatManage.deleteImageFiles("a_b_c_photo.png"));
		assertFalse(new File(saved).exists());

		assertEquals("null", SipChatManage.saveImage(bitmap, "../outside.png"));
		assertFalse(new File(Settings.ImageFolderPath, "../outside.png").exists());
		assertFalse(SipChatManage.deleteImageFiles("a_b_c_../outside.png"));
	}

	@Test
	public void resizeScalesALargeImageDown() throws Exception {
		File large = new File(context.getCacheDir(), "large.png");
		try (FileOutputStream out = new FileOutputStream(large)) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap resized = SipChatManage.resize(large.getPath());
		assertEquals(400, resized.getWidth());
		assertEquals(300, resized.getHeight());
	}
}
