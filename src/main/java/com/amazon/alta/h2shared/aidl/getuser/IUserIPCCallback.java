/*
 * Carries one UserResponse, possibly null, across processes as a binder callback. Stub.asInterface
 * turns an IBinder into this interface, returning the local object when there is one and a Proxy
 * otherwise. The Proxy sends transaction 1 one-way with the token, a presence flag and the
 * response body. The Stub's onTransact checks the token, rebuilds the response through
 * UserResponse.CREATOR and calls the subclass's onResult.
 */
package com.amazon.alta.h2shared.aidl.getuser;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUserIPCCallback extends IInterface {
    void onResult(UserResponse userResponse) throws RemoteException;

    public abstract  class Stub extends Binder implements IUserIPCCallback {
        /**
         * A null binder yields null. A binder from this process that already implements the
         * interface is returned directly, avoiding parcelling. Anything else is wrapped in a Proxy
         * that forwards calls through transact.
         */
        public static IUserIPCCallback asInterface(final IBinder obj) {
            IUserIPCCallback iUserIPCCallback;
            if (obj == null) {
                iUserIPCCallback = null;
            }
            else {
                final IInterface queryLocalInterface = obj.queryLocalInterface("com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback");
                if (queryLocalInterface != null && queryLocalInterface instanceof IUserIPCCallback) {
                    iUserIPCCallback = (IUserIPCCallback)queryLocalInterface;
                }
                else {
                    iUserIPCCallback = new Proxy(obj);
                }
            }
            return iUserIPCCallback;
        }

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                default: {
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback");
                    break;
                }
                case 1: {
                    // Throws unless the parcel begins with the token that the Proxy writes before
                    // the payload.
                    data.enforceInterface("com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback");
                    UserResponse userResponse;
                    // A nonzero flag means a response body follows; zero delivers null to
                    // onResult.
                    if (data.readInt() != 0) {
                        userResponse = UserResponse.CREATOR.createFromParcel(data);
                    }
                    else {
                        userResponse = null;
                    }
                    this.onResult(userResponse);
                    break;
                }
            }
            return result;
        }

        private static final class Proxy implements IUserIPCCallback
        {
            private IBinder mRemote;

            Proxy(final IBinder remote) {
                this.mRemote = remote;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onResult(final UserResponse userResponse) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback");
                    if (userResponse != null) {
                        data.writeInt(1);
                        userResponse.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Sent one-way, so no reply parcel is used, the caller does not block, and
                    // receiver exceptions do not come back.
                    this.mRemote.transact(1, data, null, FLAG_ONEWAY);
                }
                finally {
                    // The finally block hands the parcel back to the pool even if transact throws.
                    data.recycle();
                }
            }
        }
    }
}
