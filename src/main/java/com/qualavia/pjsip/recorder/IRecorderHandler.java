package com.qualavia.pjsip.recorder;

import android.content.Intent;

/**
 * Defines the interface for the media files recorder
 */
public interface IRecorderHandler {
	/**
	 * Sentinel value marking the absence of a usable recorder.
	 */
	public static final int INVALID_RECORDER = -1;

	/**
	 * Recording runs between startRecording and stopRecording.
	 */
	void startRecording();

	void stopRecording();

	/**
	 * Adds this recorder's details to an outgoing broadcast intent.
	 */
	void fillBroadcastWithInfo(Intent intent);
}
