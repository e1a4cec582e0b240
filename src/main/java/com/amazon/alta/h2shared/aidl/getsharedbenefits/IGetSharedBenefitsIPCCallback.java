/*
 * Delivers one GetSharedBenefitsResponse, possibly null, across processes as a binder callback.
 * The public Proxy wraps a remote IBinder and sends transaction 1 one-way, carrying the interface
 * token, a presence flag and the response body. The Stub's onTransact checks the token, rebuilds
 * the response through CREATOR and passes it to the subclass's onResult.
 */
package com.amazon.alta.h2shared.aidl.getsharedbenefits;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetSharedBenefitsIPCCallback extends IInterface {
    void onResult(GetSharedBenefitsResponse getSharedBenefitsResponse) throws RemoteException;

    public abstract class Stub extends Binder implements IGetSharedBenefitsIPCCallback {
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            boolean result = true;
            switch (code) {
                default: {
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
                // Replies with the descriptor when the framework asks which interface this binder
                // implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback");
                    break;
                }
                case 1: {
                    data.enforceInterface("com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback");
                    GetSharedBenefitsResponse getSharedBenefitsResponse;
                    // Flag 1 is followed by the response body; flag 0 means the sender passed
                    // null.
                    if (data.readInt() != 0) {
                        getSharedBenefitsResponse = GetSharedBenefitsResponse.CREATOR.createFromParcel(data);
                    }
                    else {
                        getSharedBenefitsResponse = null;
                    }
                    this.onResult(getSharedBenefitsResponse);
                    break;
                }
            }
            return result;
        }

        public static final class Proxy implements IGetSharedBenefitsIPCCallback
        {
            private IBinder mRemote;

            /**
             * Public, so outside code can wrap an IBinder directly; every onResult on this wrapper
             * goes through transact, even for a local binder.
             */
            public Proxy(final IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onResult(final GetSharedBenefitsResponse getSharedBenefitsResponse) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback");
                    if (getSharedBenefitsResponse != null) {
                        data.writeInt(1);
                        getSharedBenefitsResponse.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // One-way with no reply parcel: the caller does not wait, and receiver
                    // exceptions are not returned here.
                    this.mRemote.transact(1, data, null, FLAG_ONEWAY);
                }
                finally {
                    // Recycling in finally returns the pooled parcel even when writing or transact
                    // throws.
                    data.recycle();
                }
            }
        }
    }
}
