package com.amazon.alta.h2shared.aidl.getsharedbenefits;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback for delivering a GetSharedBenefitsResponse to another process.
 */
public interface IGetSharedBenefitsIPCCallback extends IInterface {
    void onResult(GetSharedBenefitsResponse getSharedBenefitsResponse) throws RemoteException;

    public abstract class Stub extends Binder implements IGetSharedBenefitsIPCCallback {
        @Override
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            boolean b = true;
            switch (n) {
                default: {
                    b = super.onTransact(n, parcel, parcel2, n2);
                    break;
                }
                // Answers with the descriptor so the caller can confirm which interface this
                // binder serves.
                case 1598968902: {
                    parcel2.writeString("com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback");
                    break;
                }
                // Code 1 is onResult and must match the code the Proxy sends.
                case 1: {
                    parcel.enforceInterface("com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback");
                    GetSharedBenefitsResponse getSharedBenefitsResponse;
                    // An int of 0 stands for a null response, and onResult then receives null.
                    if (parcel.readInt() != 0) {
                        getSharedBenefitsResponse = GetSharedBenefitsResponse.CREATOR.createFromParcel(parcel);
                    }
                    else {
                        getSharedBenefitsResponse = null;
                    }
                    this.onResult(getSharedBenefitsResponse);
                    break;
                }
            }
            return b;
        }

        /**
         * This Proxy is public and built straight from a binder. Every call goes through transact,
         * with no check for an object in the same process.
         */
        public static final class Proxy implements IGetSharedBenefitsIPCCallback
        {
            private IBinder mRemote;

            public Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onResult(final GetSharedBenefitsResponse getSharedBenefitsResponse) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    // The token comes first because the Stub enforces it before reading the
                    // payload.
                    obtain.writeInterfaceToken("com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback");
                    if (getSharedBenefitsResponse != null) {
                        obtain.writeInt(1);
                        getSharedBenefitsResponse.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    // No reply parcel is passed, so nothing is read back. The request parcel is
                    // recycled in finally even if transact throws.
                    this.mRemote.transact(1, obtain, null, 1);
                }
                finally {
                    obtain.recycle();
                }
            }
        }
    }
}
