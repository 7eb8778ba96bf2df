package org.pjsip;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the native SIP stack (pjsip) and the SIP server behind it, which can't be had
 * here: no registry serves the stack and there is no SIP server to register with. It keeps the
 * registrations and calls in memory and opens no socket. A run or a test plays the server's part
 * by calling incomingCall(). Only SipService and UAStateReceiver use it.
 */
public class SipStack {
	public static final int CALL_INCOMING = 1;
	public static final int CALL_CONFIRMED = 2;
	public static final int CALL_DISCONNECTED = 3;

	/**
	 * Told of each change of a call's state.
	 */
	public interface Listener {
		void onCallState(int callId, int state, String remoteUri);
	}

	private static final SipStack INSTANCE = new SipStack();

	private final Set<String> registered = new HashSet<String>();
	private final Map<Integer, Integer> callStates = new HashMap<Integer, Integer>();
	private final Map<Integer, String> callRemotes = new HashMap<Integer, String>();
	private int lastCallId = 0;
	private Listener listener;

	/**
	 * The one stack of the process.
	 */
	public static SipStack getInstance() {
		return INSTANCE;
	}

	public synchronized void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Registers the account; accepted when it carries a user name and a password.
	 */
	public synchronized boolean register(String accountUri, String username, String password) {
		boolean accepted = username != null && !username.isEmpty() && password != null && !password.isEmpty();
		if (accepted) {
			registered.add(accountUri);
		} else {
			registered.remove(accountUri);
		}
		return accepted;
	}

	public synchronized void unregister(String accountUri) {
		registered.remove(accountUri);
	}

	/**
	 * A call from the SIP URI to a registered account; gives the call's id, or -1 when the
	 * account is not registered.
	 */
	public synchronized int incomingCall(String fromUri, String accountUri) {
		if (!registered.contains(accountUri)) {
			return -1;
		}
		int callId = ++lastCallId;
		callRemotes.put(callId, fromUri);
		setState(callId, CALL_INCOMING);
		return callId;
	}

	/**
	 * Answers a ringing call; false when there is none with that id.
	 */
	public synchronized boolean answer(int callId) {
		Integer state = callStates.get(callId);
		if (state == null || state != CALL_INCOMING) {
			return false;
		}
		setState(callId, CALL_CONFIRMED);
		return true;
	}

	/**
	 * Ends a ringing or answered call; false when there is none with that id.
	 */
	public synchronized boolean hangup(int callId) {
		if (!callStates.containsKey(callId)) {
			return false;
		}
		setState(callId, CALL_DISCONNECTED);
		callStates.remove(callId);
		callRemotes.remove(callId);
		return true;
	}

	private void setState(int callId, int state) {
		callStates.put(callId, state);
		if (listener != null) {
			listener.onCallState(callId, state, callRemotes.get(callId));
		}
	}
}
