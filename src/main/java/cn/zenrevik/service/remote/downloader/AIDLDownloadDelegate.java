/*
 * Defines the binder callback that reports download progress, errors, added tasks and started
 * music, using the usual Stub and Proxy pair. A Proxy writes each call's arguments into a Parcel
 * after the interface token and sends them under a transaction code. The Stub's onTransact checks
 * the token, reads the same fields in the same order and calls the matching method on the real
 * implementation. Both sides must agree on the four transaction codes and on the field order of
 * each call. The CREATOR and writeToParcel pair let the callback itself travel inside a Parcel as
 * its binder.
 */
package cn.zenrevik.service.remote.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.zenrevik.player.bean.Music;

public interface AIDLDownloadDelegate extends IInterface {

    void notifyProgress(int taskId, int downSize, int fileSize, float progress) throws RemoteException;
    
    void notifyError(int taskId, int error, String msg) throws RemoteException;
    
    void notifyTaskAdded(int downGroup, String path, String filename, 
            int downType, int quality, int duration, int taskId) throws RemoteException;
    
    /**
     * music may be null; in that case the Proxy sends a 0 flag instead of a Music.
     */
    void notifyMusicStarted(Music music) throws RemoteException;
    
    public abstract static class Stub extends Binder implements AIDLDownloadDelegate {
        
        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
         * returns it directly and asInterface skips the Proxy.
         */
        public Stub() {
            this.attachInterface(this, AIDLDownloadDelegate.DESCRIPTOR);
        }
        
        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a new Proxy that forwards calls across processes.
         */
        public static AIDLDownloadDelegate asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            
            IInterface iin = obj.queryLocalInterface(AIDLDownloadDelegate.DESCRIPTOR);
            if (iin != null && iin instanceof AIDLDownloadDelegate) {
                return (AIDLDownloadDelegate)iin;
            }
            
            return new Proxy(obj);
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query with the interface name.
            case INTERFACE_TRANSACTION:
                reply.writeString(AIDLDownloadDelegate.DESCRIPTOR);
                return true;
                
            case TRANSACTION_notifyMusicStarted:
                // enforceInterface checks the token the Proxy wrote with writeInterfaceToken and
                // throws a SecurityException if the call was meant for another interface.
                data.enforceInterface(AIDLDownloadDelegate.DESCRIPTOR);
                // A leading int of 0 means null and any other value means a Music follows,
                // matching the Proxy's 1/0 flag.
                Music music = data.readInt() != 0 ? Music.CREATOR.createFromParcel(data) : null;
                this.notifyMusicStarted(music);
                // writeNoException marks success, so the Proxy's readException returns normally.
                reply.writeNoException();
                return true;
                
            case TRANSACTION_notifyTaskAdded:
                data.enforceInterface(AIDLDownloadDelegate.DESCRIPTOR);
                // Fields are read in exactly the order the Proxy's notifyTaskAdded writes them;
                // reordering either side would shift every value.
                int downGroup = data.readInt();
                String path = data.readString();
                String filename = data.readString();
                int downType = data.readInt();
                int quality = data.readInt();
                int duration = data.readInt();
                int taskId = data.readInt();
                this.notifyTaskAdded(downGroup, path, filename, downType, quality, duration, taskId);
                reply.writeNoException();
                return true;
                
            case TRANSACTION_notifyProgress:
                data.enforceInterface(AIDLDownloadDelegate.DESCRIPTOR);
                // All cases share one switch scope, hence the numbered local names.
                int taskId1 = data.readInt();
                int downSize = data.readInt();
                int fileSize = data.readInt();
                float progress = data.readFloat();
                this.notifyProgress(taskId1, downSize, fileSize, progress);
                reply.writeNoException();
                return true;
                
            case TRANSACTION_notifyError:
                data.enforceInterface(AIDLDownloadDelegate.DESCRIPTOR);
                int taskId2 = data.readInt();
                int error = data.readInt();
                String msg = data.readString();
                this.notifyError(taskId2, error, msg);
                reply.writeNoException();
                return true;
            }
            
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
        
        /**
         * Used where only the remote binder is held; each method blocks until the other side
         * replies, because flags 0 makes the transaction synchronous.
         */
        private static class Proxy implements AIDLDownloadDelegate {
            
            private IBinder remote;
            
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return remote;
            }
            
            @Override
            public void notifyMusicStarted(Music music) throws RemoteException {                
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                
                try {
                    // The token must be written first, because onTransact checks it before reading
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (music != null) {
                        _data.writeInt(1);
                        music.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    
                    remote.transact(TRANSACTION_notifyMusicStarted, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; otherwise it
                    // returns normally.
                    _reply.readException();
                } finally {
                    // Both parcels come from the obtain() pool and are returned in finally, even
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void notifyTaskAdded(int downGroup, String path, String filename, 
                    int downType, int quality, int duration, int taskId) throws RemoteException {                
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(downGroup);
                    _data.writeString(path);
                    _data.writeString(filename);
                    _data.writeInt(downType);
                    _data.writeInt(quality);
                    _data.writeInt(duration);
                    _data.writeInt(taskId);
                    
                    remote.transact(TRANSACTION_notifyTaskAdded, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void notifyProgress(int taskId, int downSize, int fileSize,
                    float progress) throws RemoteException {             
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskId);
                    _data.writeInt(downSize);
                    _data.writeInt(fileSize);
                    _data.writeFloat(progress);
                    
                    remote.transact(TRANSACTION_notifyProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void notifyError(int taskId, int error, String msg) throws RemoteException {                
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(taskId);
                    _data.writeInt(error);
                    _data.writeString(msg);
                    
                    remote.transact(TRANSACTION_notifyError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                
            }
        }
        
        /**
         * Each code is an offset from FIRST_CALL_TRANSACTION and must match on both sides; only
         * the values matter, not the declaration order.
         */
        static final int TRANSACTION_notifyProgress = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_notifyMusicStarted = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_notifyTaskAdded = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_notifyError = IBinder.FIRST_CALL_TRANSACTION + 3;
    }

    /**
     * Interface token written by every Proxy call and checked by every Stub case, so it must be
     * identical in both processes.
     */
    static final String DESCRIPTOR = "cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate";

    /**
     * The AIDL interfaces declare this callback as a parcelable (see AIDLDownloadDelegate.aidl): it
     * travels as its binder, and the receiving side gets the local object back in the same process
     * or a Proxy across processes.
     */
    Parcelable.Creator<AIDLDownloadDelegate> CREATOR = new Parcelable.Creator<AIDLDownloadDelegate>() {
        @Override
        public AIDLDownloadDelegate createFromParcel(Parcel in) {
            return Stub.asInterface(in.readStrongBinder());
        }

        @Override
        public AIDLDownloadDelegate[] newArray(int size) {
            return new AIDLDownloadDelegate[size];
        }
    };

    /**
     * Writes the callback as a strong binder, the counterpart of CREATOR.createFromParcel, which
     * reads it back with readStrongBinder.
     */
    default void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(asBinder());
    }
}
