/*
 * Declares a one-method Binder interface that delivers a client ID, and a Stub that turns incoming
 * transactions into process calls. The Stub attaches itself under DESCRIPTOR. NotificationService
 * holds the Stub object itself, so it calls process directly rather than through a parcel.
 */
package com.gardavex.pm.pnclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** 
 * 推送客户端回调接口：注册成功后以客户端ID回调 process
 * （手写的Binder接口，同 com.gardavex.service.IDcService）
 */
public interface ICallback extends IInterface {

	public void process(String clientID) throws RemoteException;

	public static abstract class Stub extends Binder implements ICallback {
		private static final String DESCRIPTOR = "com.gardavex.pm.pnclient.ICallback";
		static final int TRANSACTION_process = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_process:
				// Rejects the call unless the caller wrote the same interface token. The payload
				// is then a single string.
				data.enforceInterface(DESCRIPTOR);
				this.process(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
}
