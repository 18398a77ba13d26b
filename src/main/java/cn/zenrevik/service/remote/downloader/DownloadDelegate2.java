/*
 * Defines a Binder callback that carries download start, progress, finish and music-change events
 * across processes, in the standard AIDL shape. The sending side calls a Proxy, which writes the
 * interface token and the arguments into a Parcel in a fixed order and transacts synchronously.
 * The receiving side extends Stub, whose onTransact checks the token, reads the arguments back in
 * that same order and calls the matching abstract method. asInterface decides which side a caller
 * talks to. CREATOR and writeToParcel let the callback itself travel inside a Parcel as its
 * binder.
 */
package cn.zenrevik.service.remote.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.zenrevik.player.bean.Music;

public interface DownloadDelegate2 extends IInterface {
	public static abstract class Stub extends Binder implements DownloadDelegate2 {

		/**
		 * Interface token written by every Proxy call and enforced by every Stub case. Both
		 * processes must use the same string, or enforceInterface rejects the call.
		 */
		private static final String DESCRIPTOR = "cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate";
		/**
		 * Each code must match on both sides and stay distinct; the values need not follow
		 * declaration order.
		 */
		static final int TRANSACTION_DownloadDelegate_Start = 2;
		static final int TRANSACTION_DownloadDelegate_Finish = 4;
		static final int TRANSACTION_MusicChanged = 1;
		static final int TRANSACTION_DownloadDelegate_Progress = 3;


		public static DownloadDelegate2 asInterface(IBinder obj) {
			if (obj == null) return null;
			// In the same process, queryLocalInterface returns the Stub itself, so calls skip
			// marshalling; otherwise a Proxy wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
			if ((iin != null) && (iin instanceof DownloadDelegate2))
				return (DownloadDelegate2) iin;
			else
				return new Proxy(obj);
		}

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface can find it.
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		    throws RemoteException {
		    
			switch (code) {
			// Answers the framework's descriptor query with this interface's name.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_MusicChanged: {
				data.enforceInterface(DESCRIPTOR);
				Music _einfo;
				// A leading int says whether a Music follows: 0 means null, matching the 1 or 0
				// the Proxy writes.
				if (data.readInt() != 0) {
					_einfo = Music.CREATOR.createFromParcel(data);
				} else {
					_einfo = null;
				}
				MusicChanged(_einfo);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_DownloadDelegate_Start: {
				data.enforceInterface(DESCRIPTOR);
				// Fields are read in exactly the order Proxy.DownloadDelegate_Start writes them.
				// Changing one side without the other shifts every later value.
				int _id = data.readInt();
				String _format = data.readString();
			    String _key = data.readString();
				int _saveQuality = data.readInt();
				int _shownQuality = data.readInt();
				int _filesize = data.readInt();
				int _antistealing = data.readInt();
				DownloadDelegate_Start(_id, _format, _key, _saveQuality, _shownQuality, _filesize, _antistealing);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_DownloadDelegate_Progress: {
				data.enforceInterface(DESCRIPTOR);
				int _id = data.readInt();
				int _streamId = data.readInt();
				int _dataReadLen = data.readInt();
				float _interval = data.readFloat();
				DownloadDelegate_Progress(_id, _streamId, _dataReadLen, _interval);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_DownloadDelegate_Finish: {
				data.enforceInterface(DESCRIPTOR);
				int _id = data.readInt();
				int _status = data.readInt();
				String _path = data.readString();
				DownloadDelegate_Finish(_id, _status, _path);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements DownloadDelegate2 {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void MusicChanged(Music info) throws android.os.RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (info != null) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Flags 0 makes the call blocking. readException then rethrows any exception
					// the remote side reported instead of its no-exception marker.
					mRemote.transact(Stub.TRANSACTION_MusicChanged, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Parcels come from a pool and are returned in finally, even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			
			}

			@Override
			public void DownloadDelegate_Start(int id, String format, String key, int saveQuality,
					int shownQuality, int filesize, int antistealing)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					_data.writeString(format);
					_data.writeString(key);
					_data.writeInt(saveQuality);
					_data.writeInt(shownQuality);
					_data.writeInt(filesize);
					_data.writeInt(antistealing);
					mRemote.transact(Stub.TRANSACTION_DownloadDelegate_Start, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void DownloadDelegate_Progress(int id, int streamId,
					int dataReadLen, float interval) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					_data.writeInt(streamId);
					_data.writeInt(dataReadLen);
					_data.writeFloat(interval);
					mRemote.transact(Stub.TRANSACTION_DownloadDelegate_Progress, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void DownloadDelegate_Finish(int id, int status, String path)
					throws RemoteException {
	
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					_data.writeInt(status);
					_data.writeString(path);
					mRemote.transact(Stub.TRANSACTION_DownloadDelegate_Finish, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			
			}

		}
	}

	public void MusicChanged(Music info) throws RemoteException;

	public void DownloadDelegate_Start(int id, String format, String key, int saveQuality,
			int shownQuality, int filesize, int antistealing)
			throws RemoteException;

	public void DownloadDelegate_Progress(int id, int streamId,
			int dataReadLen, float interval) throws RemoteException;

	public void DownloadDelegate_Finish(int id, int status, String path) throws RemoteException;

	/**
	 * The AIDL interfaces declare this callback as a parcelable (see DownloadDelegate2.aidl): it
	 * travels as its binder, and the receiving side gets the local object back in the same process
	 * or a Proxy across processes.
	 */
	public static final Parcelable.Creator<DownloadDelegate2> CREATOR = new Parcelable.Creator<DownloadDelegate2>() {
		@Override
		public DownloadDelegate2 createFromParcel(Parcel in) {
			return Stub.asInterface(in.readStrongBinder());
		}

		@Override
		public DownloadDelegate2[] newArray(int size) {
			return new DownloadDelegate2[size];
		}
	};

	public default void writeToParcel(Parcel dest, int flags) {
		dest.writeStrongBinder(asBinder());
	}
}
