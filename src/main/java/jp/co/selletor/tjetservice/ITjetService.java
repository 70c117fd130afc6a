/*
 * Declares a one-method Binder interface that reports whether the service is active. Stub is the
 * receiving side: it attaches itself under the descriptor, and onTransact checks the interface
 * token before dispatching isActive to the subclass. asInterface gives callers the local object
 * when it exists, or else a Proxy that marshals the call into Parcels and sends it through
 * transact. Both sides must agree on the descriptor and the transaction code.
 */
package jp.co.selletor.tjetservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITjetService extends IInterface
{
	abstract boolean isActive() throws RemoteException;
	
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements ITjetService
	{
		private static final String DESCRIPTOR = "jp.co.selletor.tjetservice.ITjetService";
		
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registering the descriptor lets queryLocalInterface in the same process return this
			// object, so asInterface can skip the Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/** 
		 * Cast an IBinder object into an jp.co.selletor.tjetservice.ITjetService interface,
		 * generating a proxy if needed. 
		 */
		public static ITjetService asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// A non-null result means the binder lives in this process; otherwise calls must go
			// through a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ITjetService)))
			{
				return ((ITjetService)iin);
			}
			return new jp.co.selletor.tjetservice.ITjetService.Stub.Proxy(obj);
		}
		
		@Override
		public IBinder asBinder()
		{
			return this;
		}
		
		/**
		 * The Proxy sends this code and onTransact matches it, so both sides must use the same
		 * value.
		 */
		static final int TRANSACTION_isActive = (IBinder.FIRST_CALL_TRANSACTION + 0);

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_isActive:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isActive();
				reply.writeNoException();
				// The boolean travels as an int, 1 or 0, and the Proxy treats any non-zero value
				// as true.
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ITjetService
		{
			private IBinder mRemote;
			
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override 
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			/* (non Javadoc)
			 * @see jp.co.selletor.tjetservice.ITjetService#isActive()
			 */
			@Override
			public boolean isActive() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isActive, _data, _reply, 0);
					// Rethrows any exception the remote side wrote, before the result is read.
					_reply.readException();
					_result = (0 != _reply.readInt());
				}
				finally
				{
					// Both Parcels go back to the pool whether or not the transaction threw.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
