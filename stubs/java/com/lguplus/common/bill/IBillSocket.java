/*
 * Stand-in for the LG U+ billing service's AIDL interface: a socket to the billing server, opened
 * by the service. Only the local binder (same process) is served, so asInterface hands back the
 * service's own object and nothing is marshalled.
 */
package com.lguplus.common.bill;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBillSocket extends IInterface
{
	boolean connect(String appId, String addr, int port) throws RemoteException;

	boolean writeBytes(byte[] data) throws RemoteException;

	int readBytes(byte[] data) throws RemoteException;

	String getLastErrorMsg() throws RemoteException;

	void close() throws RemoteException;

	abstract class Stub extends Binder implements IBillSocket
	{
		private static final String DESCRIPTOR = "com.lguplus.common.bill.IBillSocket";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public static IBillSocket asInterface(IBinder binder)
		{
			// A binder from another process gives null here; AIDL-generated stubs wrap it in a
			// Proxy instead.
			return binder == null ? null : (IBillSocket) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
