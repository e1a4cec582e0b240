package com.amazon.alta.h2shared.aidl.getuser;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback for delivering a UserResponse to another process. The descriptor string must match on
 * both sides.
 */
public interface IUserIPCCallback extends IInterface {
    void onResult(UserResponse userResponse) throws RemoteException;

    public abstract  class Stub extends Binder implements IUserIPCCallback {
        /**
         * Returns null for a null binder. A local object implementing this interface is returned
         * as is. Any other binder is wrapped in a Proxy.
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

        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            boolean b = true;
            switch (n) {
                default: {
                    b = super.onTransact(n, parcel, parcel2, n2);
                    break;
                }
                // Replies with the descriptor so the caller can confirm which interface this
                // binder serves.
                case 1598968902: {
                    parcel2.writeString("com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback");
                    break;
                }
                // Code 1 is onResult. The Proxy below sends the same code, so both must change
                // together.
                case 1: {
                    parcel.enforceInterface("com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback");
                    UserResponse userResponse;
                    // A presence int of 0 means the sender passed null, and onResult receives
                    // null.
                    if (parcel.readInt() != 0) {
                        userResponse = UserResponse.CREATOR.createFromParcel(parcel);
                    }
                    else {
                        userResponse = null;
                    }
                    this.onResult(userResponse);
                    break;
                }
            }
            return b;
        }

        private static final class Proxy implements IUserIPCCallback
        {
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onResult(final UserResponse userResponse) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    // Written first because the Stub checks this token before reading the rest.
                    obtain.writeInterfaceToken("com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback");
                    if (userResponse != null) {
                        obtain.writeInt(1);
                        userResponse.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    // The reply parcel is null, so nothing comes back. The parcel is recycled in
                    // finally even when transact throws.
                    this.mRemote.transact(1, obtain, null, 1);
                }
                finally {
                    obtain.recycle();
                }
            }
        }
    }
}
