/*
 * Ties the SIP service's interface to a Binder: Stub registers itself under DESCRIPTOR, so
 * asInterface gives the Stub itself for a binder in this process and otherwise wraps the remote
 * binder in an ISipService whose only call is asBinder.
 */
package com.qualavia.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The binder interface of SipService.
 */
public interface ISipService extends IInterface {
	abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.qualavia.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISipService asInterface(final IBinder obj) {
			// No binder gives no interface rather than a wrapper around null.
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ISipService) {
				return (ISipService) local;
			}
			return new ISipService() {
				@Override
				public IBinder asBinder() {
					return obj;
				}
			};
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
