/*
 * Tracks a single current call from the SIP stack's state callbacks and drives the ringer and the
 * headset button from it. The first incoming call that arrives while no call is current becomes
 * current and rings. Every later state of that call stops the ring, and its disconnect frees the
 * slot. Both methods are synchronized, so a button press never sees a callback halfway done.
 */
package com.qualavia.pjsip;

import android.content.Context;

import com.qualavia.utils.Log;
import com.qualavia.utils.Ringer;

import org.pjsip.SipStack;

/**
 * Takes the SIP stack's call events for SipService: an incoming call rings, the headset button
 * answers it or hangs it up.
 */
public class UAStateReceiver implements SipStack.Listener {
	private static final String THIS_FILE = "UAStateReceiver";

	private final SipStack stack;
	private final Ringer ringer;
	/**
	 * -1 means no call is current; any other value is the id of the call being tracked.
	 */
	private int currentCallId = -1;
	private int currentCallState;

	public UAStateReceiver(Context context, SipStack stack) {
		this.stack = stack;
		ringer = new Ringer(context);
	}

	/**
	 * A call that comes while another is current does not ring.
	 */
	@Override
	public synchronized void onCallState(int callId, int state, String remoteUri) {
		Log.d(THIS_FILE, "Call " + callId + " is in state " + state + " with " + remoteUri);
		if (state == SipStack.CALL_INCOMING) {
			if (currentCallId == -1) {
				currentCallId = callId;
				currentCallState = state;
				ringer.ring(remoteUri, android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString());
			}
		} else if (callId == currentCallId) {
			ringer.stopRing();
			currentCallState = state;
			if (state == SipStack.CALL_DISCONNECTED) {
				currentCallId = -1;
			}
		}
	}

	/**
	 * Answers the ringing call or hangs up the call in progress; false when there is no call.
	 */
	public synchronized boolean handleHeadsetButton() {
		if (currentCallId == -1) {
			return false;
		}
		if (currentCallState == SipStack.CALL_INCOMING) {
			return stack.answer(currentCallId);
		}
		return stack.hangup(currentCallId);
	}
}
