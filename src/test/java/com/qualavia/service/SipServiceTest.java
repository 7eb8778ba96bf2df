/*
 * Tests SipService and Ringer under Robolectric with org.pjsip.SipStack. The service registers the
 * accounts stored in the content provider and re-reads them on a restart broadcast. It unregisters
 * and stops itself on a can-be-stopped broadcast, and refuses accounts without a password. It also
 * rings on an incoming call and handles the headset button. setUp inserts one account per test.
 * incomingCall returns -1 when the account it names is not registered.
 */
package com.qualavia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.qualavia.api.SipProfile;
import com.qualavia.utils.Ringer;
import com.qualavia.utils.Settings;
import com.qualavia.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.SipStack;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {
	/**
	 * The stack's test incoming calls are addressed to this account id.
	 */
	private static final String ACCOUNT = "<sip:1001@203.0.113.10>";
	private Context context;
	private SipProfile account;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		account = new SipProfile();
		account.acc_id = ACCOUNT;
		account.username = "1001";
		account.data = "pw";
		// insert returns a URI whose last segment is the row id; that id is kept for later
		// updates.
		account.id = ContentUris.parseId(context.getContentResolver().insert(SipProfile.ACCOUNT_URI,
				account.getDbContentValues()));
	}

	private ServiceController<SipService> start() {
		// The service is created, then started with flags 0 and start id 1.
		return Robolectric.buildService(SipService.class, new Intent("com.qualavia.service.SipService"))
				.create().startCommand(0, 1);
	}

	private void setPassword(String password) {
		account.data = password;
		context.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
				account.getDbContentValues(), null, null);
	}

	private void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
		// Idling the main looper lets the service's receivers run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registersTheStoredAccountsAndUnregistersWhenItMayStop() {
		ServiceController<SipService> service = start();
		assertTrue(Utils.isSipRegisterWithServer(context));

		setPassword("");
		// Each restart re-reads the stored account. An empty password unregisters it, and "pw2"
		// registers it again.
		broadcast(SipService.ACTION_SIP_REQUEST_RESTART);
		assertFalse(Utils.isSipRegisterWithServer(context));
		setPassword("pw2");
		broadcast(SipService.ACTION_SIP_REQUEST_RESTART);
		assertTrue(Utils.isSipRegisterWithServer(context));

		broadcast(SipService.ACTION_SIP_CAN_BE_STOPPED);
		assertFalse(Utils.isSipRegisterWithServer(context));
		// After can-be-stopped, the service has stopped itself, and a call to the account gets -1.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(-1, SipStack.getInstance().incomingCall("sip:555@example.com", ACCOUNT));
	}

	@Test
	public void anAccountWithoutPasswordIsRefused() {
		setPassword("");
		start();
		assertFalse(Utils.isSipRegisterWithServer(context));
		assertEquals(-1, SipStack.getInstance().incomingCall("sip:555@example.com", ACCOUNT));
	}

	/** Presses the headset button and tells whether a later receiver still got the broadcast. */
	private boolean pressHeadsetButton() {
		final boolean[] passedOn = { false };
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// Ordered broadcasts go to receivers in descending priority. At -1 this receiver comes
		// after default-priority ones, so it misses the press when an earlier receiver aborts it.
		filter.setPriority(-1);
		BroadcastReceiver later = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				passedOn[0] = true;
			}
		};
		context.registerReceiver(later, filter);
		context.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)), null);
		shadowOf(Looper.getMainLooper()).idle();
		context.unregisterReceiver(later);
		return passedOn[0];
	}

	/** Whether the Ringer's thread plays the ringtone. */
	private static boolean ringing() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The Ringer's thread is identified by its class name, and it counts only while alive.
			if (thread.getClass().getName().equals("com.qualavia.utils.Ringer$RingerThread") && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Sets a ring volume and lets the default ringtone play. */
	private AudioManager ringtoneAvailable() {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The ring stream gets a non-zero volume, and the default ringtone is given a 30 s length
		// with no preparation delay.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, android.provider.Settings.System.DEFAULT_RINGTONE_URI),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		return audio;
	}

	@Test
	public void incomingCallRingsAndTheHeadsetButtonAnswersThenHangsUp() {
		AudioManager audio = ringtoneAvailable();
		start();
		// With no call, the press passes through to the later receiver.
		assertTrue(pressHeadsetButton());

		int call = SipStack.getInstance().incomingCall("sip:555@example.com", ACCOUNT);
		assertTrue(call > 0);
		// An incoming call returns a positive id, switches audio to ringtone mode and starts the
		// ring thread.
		assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
		assertTrue(ringing());

		// While ringing, the press is consumed and the ring stops; the stack's answer on that call
		// then returns false.
		assertFalse(pressHeadsetButton());
		assertFalse(ringing());
		assertFalse(SipStack.getInstance().answer(call));

		assertFalse(pressHeadsetButton());
		// A second press is consumed, and hangup then returns false. With the call over, the next
		// press passes through again.
		assertFalse(SipStack.getInstance().hangup(call));
		assertTrue(pressHeadsetButton());
	}

	@Test
	public void aRepeatRingWithoutARingtoneKeepsTheFirstOneRinging() throws InterruptedException {
		ringtoneAvailable();
		Ringer ringer = new Ringer(context);
		ringer.ring("sip:555@example.com", android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString());
		// The second ring names a URI with no media, and the first ring thread must still be alive
		// 300 ms later.
		ringer.ring("sip:555@example.com", "content://nothing/1");
		Thread.sleep(300);
		assertTrue(ringing());
		ringer.stopRing();
		assertFalse(ringing());
	}
}
