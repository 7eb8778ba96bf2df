/*
 * Contract to start and stop playback; either call may throw SipService.SameThreadException.
 */
package com.qualavia.pjsip.player;

import com.qualavia.service.SipService;

public interface IPlayerHandler {
	void startPlaying() throws SipService.SameThreadException;

	void stopPlaying() throws SipService.SameThreadException;
}
