/*
 * Carries one GetUsersResponse, possibly null, across processes as a binder callback.
 * Stub.asInterface adapts a received IBinder, returning the same-process object when available and
 * a Proxy otherwise. The Proxy parcels the interface token, a presence flag and the response, then
 * sends transaction 1 one-way. The Stub's onTransact verifies the token, rebuilds the response via
 * CREATOR and invokes the subclass's onResult.
 */
package com.amazon.alta.h2shared.aidl.getusers;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetUsersIPCCallback extends IInterface {
    void onResult(GetUsersResponse getUsersResponse) throws RemoteException;

    public abstract class Stub extends Binder implements IGetUsersIPCCallback {
        /**
         * Null in gives null out. A local binder that already implements the interface is returned
         * unchanged, so calls bypass parcelling. Otherwise a Proxy wraps the binder and sends
         * every call through transact.
         */
        public static IGetUsersIPCCallback asInterface(final IBinder obj) {
            IGetUsersIPCCallback iGetUsersIPCCallback;
            if (obj == null) {
                iGetUsersIPCCallback = null;
            }
            else {
                final IInterface queryLocalInterface = obj.queryLocalInterface("com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback");
                if (queryLocalInterface != null && queryLocalInterface instanceof IGetUsersIPCCallback) {
                    iGetUsersIPCCallback = (IGetUsersIPCCallback)queryLocalInterface;
                }
                else {
                    iGetUsersIPCCallback = new Proxy(obj);
                }
            }
            return iGetUsersIPCCallback;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                default: {
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
                // Writes the descriptor into the reply when the framework asks which interface
                // this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback");
                    break;
                }
                case 1: {
                    // Throws if the parcel's leading token is not this descriptor, which the Proxy
                    // always writes first.
                    data.enforceInterface("com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback");
                    GetUsersResponse getUsersResponse;
                    // The Proxy writes 1 before a response body and 0 for null, so zero skips
                    // reading and passes null.
                    if (data.readInt() != 0) {
                        getUsersResponse = GetUsersResponse.CREATOR.createFromParcel(data);
                    }
                    else {
                        getUsersResponse = null;
                    }
                    this.onResult(getUsersResponse);
                    break;
                }
            }
            return result;
        }

        private static final class Proxy implements IGetUsersIPCCallback
        {
            private IBinder mRemote;

            Proxy(final IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onResult(final GetUsersResponse getUsersResponse) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback");
                    if (getUsersResponse != null) {
                        data.writeInt(1);
                        getUsersResponse.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with no reply parcel: transact returns without waiting, and
                    // exceptions in the receiver's onResult are not propagated here.
                    this.mRemote.transact(1, data, null, FLAG_ONEWAY);
                }
                finally {
                    // Recycled in finally so the pooled parcel is released even when writing or
                    // transact fails.
                    data.recycle();
                }
            }
        }
    }
}
