/*
 * Defines a one-method Binder callback that delivers a GetHouseholdAgreementsResponse to another
 * process. On the sending side, Proxy marshals the call as the interface token, a presence flag
 * and then the response parcel, sent as transaction 1 without waiting. On the receiving side,
 * Stub.onTransact checks the token, rebuilds the response (or null) from the flag and hands it to
 * the subclass's onResult.
 */
package com.amazon.alta.h2shared.aidl.gethouseholdagreements;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetHouseholdAgreementsIPCCallback extends IInterface {
    void onResult(final GetHouseholdAgreementsResponse ipcResponse) throws RemoteException;

    /**
     * Stub class used for making inter-process calls.
     */
    public abstract class Stub extends Binder implements IGetHouseholdAgreementsIPCCallback {

        /**
         * Must match on both sides: the proxy writes it as the interface token, onTransact
         * enforces it, and it is the answer to INTERFACE_TRANSACTION queries.
         */
        private static final String DESCRIPTOR =
                "com.amazon.alta.h2shared.aidl.gethouseholdagreements" +
                        ".IGetHouseholdAgreementsIPCCallback";

        public static final class Proxy implements IGetHouseholdAgreementsIPCCallback {
            private IBinder mRemote;

            /**
             * Constructs the proxy object.
             *
             * @param remote {@link IBinder} Binder to perform transactions on.
             */
            public Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void onResult(final GetHouseholdAgreementsResponse ipcResponse)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The leading int tells the receiver whether a response follows, so null
                    // travels as a single 0.
                    if (ipcResponse != null) {
                        data.writeInt(1);
                        ipcResponse.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is
                    // passed and nothing comes back. Code 1 must match the case handled in
                    // onTransact.
                    mRemote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even when transact
                    // throws.
                    data.recycle();
                }
            }
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply,
                                  final int flags) throws RemoteException {
            final boolean ret;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    ret = true;
                    break;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    final GetHouseholdAgreementsResponse response;
                    if (data.readInt() != 0) {
                        response = GetHouseholdAgreementsResponse.CREATOR.createFromParcel(data);
                    } else {
                        response = null;
                    }
                    onResult(response);
                    ret = true;
                    break;
                default:
                    // Codes other than the two handled above fall through to Binder's default
                    // handling.
                    ret = super.onTransact(code, data, reply, flags);
                    break;
            }
            return ret;
        }
    }
}
