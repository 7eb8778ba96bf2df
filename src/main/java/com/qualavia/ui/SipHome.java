/*
 * Lets other code create the default account from a SIP user name; the call may fail with
 * RemoteException.
 */
package com.qualavia.ui;

import android.os.RemoteException;

/**
 * The main screen that keeps the user's default SIP account; the periodic registration check
 * reaches it through Settings.sipParent.
 */
public interface SipHome {
	void createDefaultProfile(String sipUserName) throws RemoteException;
}
