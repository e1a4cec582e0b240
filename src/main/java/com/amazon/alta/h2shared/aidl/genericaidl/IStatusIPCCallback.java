package com.amazon.alta.h2shared.aidl.genericaidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.alta.h2shared.models.H2Response;

/**
 * Callback for passing an H2Response between processes. Both sides must use the same descriptor
 * string for a call to be accepted.
 */
public interface IStatusIPCCallback extends IInterface {
    void onResult(H2Response response) throws RemoteException;

    public abstract class Stub extends Binder implements IStatusIPCCallback {
        /**
         * Returns null for a null binder. If the binder is in this process and implements this
         * interface, it returns that object. Otherwise it wraps the binder in a Proxy that
         * marshals each call.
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

        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            boolean b = true;
            switch (n) {
                default: {
                    b = super.onTransact(n, parcel, parcel2, n2);
                    break;
                }
                // Replies with the descriptor string so a caller can check which interface this
                // binder serves.
                case 1598968902: {
                    parcel2.writeString("com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback");
                    break;
                }
                // Code 1 is onResult. The Proxy sends the same code, so the two must change
                // together.
                case 1: {
                    parcel.enforceInterface("com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback");
                    H2Response h2Response;
                    // A leading int of 0 marks a null response. Any other value means the response
                    // fields follow.
                    if (parcel.readInt() != 0) {
                        h2Response = H2Response.CREATOR.createFromParcel(parcel);
                    }
                    else {
                        h2Response = null;
                    }
                    this.onResult(h2Response);
                    break;
                }
            }
            return b;
        }

        private static final class Proxy implements IStatusIPCCallback
        {
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void onResult(final H2Response h2Response) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    // The token is written first because the receiving Stub checks it before
                    // reading anything else.
                    obtain.writeInterfaceToken("com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback");
                    if (h2Response != null) {
                        obtain.writeInt(1);
                        h2Response.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    // The reply parcel is null, so nothing is read back. The finally block
                    // recycles the request parcel even if transact throws.
                    this.mRemote.transact(1, obtain, null, 1);
                }
                finally {
                    obtain.recycle();
                }
            }
        }
    }
}
