/*
 * Binder interface with a single call, invoke(cmdName, params), that returns a result string. Stub
 * is the server side: it registers itself under DESCRIPTOR, and asInterface returns the local
 * object when in the same process or wraps a remote binder in Proxy. Proxy writes the interface
 * token, command name and string array into a Parcel, and Stub.onTransact reads them back in that
 * same order, so both sides must change together.
 */
package com.gardavex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** 
 * 该类描述 DcService Binder接口
 * 外部进程通过该接口访问系统的service
 */
public interface IDcService extends IInterface {
	
	public String invoke(String cmdName, String[] params) 
			throws android.os.RemoteException;
	
	public static abstract class Stub extends Binder implements IDcService{
		private static final String DESCRIPTOR = "com.gardavex.service.IDcService";
		static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION;
		
		public Stub(){
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IDcService asInterface(IBinder obj){
			if(obj == null){
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin != null && iin instanceof IDcService){				
				return (IDcService)iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch(code){
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// enforceInterface rejects a parcel whose token is not DESCRIPTOR; the reply carries a
			// no-exception marker before the string, which Proxy consumes with readException.
			case TRANSACTION_invoke:
				data.enforceInterface(DESCRIPTOR);
				String cmdName = data.readString();
				String[] params = data.createStringArray();
				String res = this.invoke(cmdName, params);
				reply.writeNoException();
				reply.writeString(res);
				return true;			
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements IDcService {

			private IBinder mRemote;
			
			Proxy(IBinder remote){
				this.mRemote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor(){
				return DESCRIPTOR;
			}
			
			@Override
			public String invoke(String cmdName, String[] params)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(cmdName);
					data.writeStringArray(params);
					
					// Flag 0 makes a blocking two-way call; both parcels are recycled in finally
					// even if it throws.
					mRemote.transact(Stub.TRANSACTION_invoke, data, reply, 0);
					reply.readException();
					return reply.readString();
				}finally{
					reply.recycle();
					data.recycle();
				}

			}
			
		}		
	}
}
