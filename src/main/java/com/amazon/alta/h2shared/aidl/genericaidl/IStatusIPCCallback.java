/*
 * Carries one H2Response, possibly null, across a binder boundary as a callback. A receiver
 * subclasses Stub and implements onResult. A sender turns a received IBinder into this interface
 * with Stub.asInterface and calls onResult. Across processes, the Proxy writes the token, a
 * presence flag and the response body into a Parcel and sends transaction 1. The Stub's onTransact
 * checks the token, rebuilds the response and calls the concrete onResult. Both sides must agree
 * on the descriptor string, the code and this layout.
 */
package com.amazon.alta.h2shared.aidl.genericaidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.alta.h2shared.models.H2Response;

public interface IStatusIPCCallback extends IInterface {
    void onResult(H2Response response) throws RemoteException;

    public abstract class Stub extends Binder implements IStatusIPCCallback {
        /**
         * Returns null for a null binder. A binder living in this process that already implements
         * the interface is returned as is, so calls skip parcelling entirely. Any other binder is
         * wrapped in a Proxy.
         */
        public static IStatusIPCCallback asInterface(final IBinder obj) {
            IStatusIPCCallback iStatusIPCCallback;
            if (obj == null) {
                iStatusIPCCallback = null;
            }
            else {
                final IInterface queryLocalInterface = obj.queryLocalInterface("com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback");
                if (queryLocalInterface != null && queryLocalInterface instanceof IStatusIPCCallback) {
                    iStatusIPCCallback = (IStatusIPCCallback)queryLocalInterface;
                }
                else {
                    iStatusIPCCallback = new Proxy(obj);
                }
            }
            return iStatusIPCCallback;
        }

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                default: {
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
                // Answers the framework's descriptor query, so the other side can learn which
                // interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback");
                    break;
                }
                case 1: {
                    // Throws if the parcel does not start with this descriptor, which the Proxy
                    // always writes first.
                    data.enforceInterface("com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback");
                    H2Response h2Response;
                    // A zero flag means the sender passed null, so onResult is handed null and
                    // nothing more is read.
                    if (data.readInt() != 0) {
                        h2Response = H2Response.CREATOR.createFromParcel(data);
                    }
                    else {
                        h2Response = null;
                    }
                    this.onResult(h2Response);
                    break;
                }
            }
            return result;
        }

        private static final class Proxy implements IStatusIPCCallback
        {
            private IBinder mRemote;

            Proxy(final IBinder remote) {
                this.mRemote = remote;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onResult(final H2Response h2Response) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback");
                    if (h2Response != null) {
                        data.writeInt(1);
                        h2Response.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply parcel means the call returns without waiting,
                    // and an exception thrown by the receiver's onResult never reaches this
                    // caller.
                    this.mRemote.transact(1, data, null, FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }
        }
    }
}
