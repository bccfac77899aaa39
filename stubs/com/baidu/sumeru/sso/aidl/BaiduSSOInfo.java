/*
 * Stand-in for the SSO connector interface com.baidu.sumeru.sso.aidl.BaiduSSOInfo (an AIDL
 * interface that the installed platform apps serve): register a listener, ask for the sign-in info
 * of a request type. Written out as the AIDL compiler would; the descriptor is the interface name
 * and the calls have codes 1 to 3 in the order below. No such app is installed here.
 */
package com.baidu.sumeru.sso.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BaiduSSOInfo extends IInterface {

    void registerCallback(BaiduSSOInfoListener listener) throws RemoteException;

    void unregisterCallback(BaiduSSOInfoListener listener) throws RemoteException;

    void getInfo(String requestType) throws RemoteException;

    abstract class Stub extends Binder implements BaiduSSOInfo {
        private static final String DESCRIPTOR = "com.baidu.sumeru.sso.aidl.BaiduSSOInfo";
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BaiduSSOInfo asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BaiduSSOInfo) {
                return (BaiduSSOInfo) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(BaiduSSOInfoListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(BaiduSSOInfoListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getInfo:
                    data.enforceInterface(DESCRIPTOR);
                    getInfo(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements BaiduSSOInfo {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(BaiduSSOInfoListener listener) throws RemoteException {
                call(TRANSACTION_registerCallback, listener, null);
            }

            @Override
            public void unregisterCallback(BaiduSSOInfoListener listener) throws RemoteException {
                call(TRANSACTION_unregisterCallback, listener, null);
            }

            @Override
            public void getInfo(String requestType) throws RemoteException {
                call(TRANSACTION_getInfo, null, requestType);
            }

            private void call(int code, BaiduSSOInfoListener listener, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_getInfo) {
                        data.writeString(text);
                    } else {
                        data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
