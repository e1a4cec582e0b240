/*
 * Declares a binder interface of 24 household and user operations, plus the server-side Stub that
 * turns incoming transactions into calls on them. A caller sends a transaction code and a parcel.
 * onTransact picks the case by code, checks the interface token, reads the arguments in a fixed
 * order and invokes the matching abstract method, which a subclass of Stub must implement. No
 * method case writes a result into the reply, so outcomes travel back through the callback binder
 * each method takes as its last argument. The calling side must write every argument in exactly
 * the order its case reads it.
 */
package com.amazon.alta.h2shared.aidl;

import com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback;
import com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.TokenType;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.models.UserState;

/**
 * Every operation returns void and takes a callback as its final parameter, which is where its
 * outcome is delivered. RemoteException is declared because each call may cross a process
 * boundary.
 */
public interface IH2ClientService extends android.os.IInterface {
	void getUserByAmazonId(java.lang.String amazonId, IUserIPCCallback callback) throws android.os.RemoteException;
	void getUserByAndroidId(int androidId, IUserIPCCallback callback) throws android.os.RemoteException;
	/**
	 * The Stub can pass a null userMetadata here when the caller's presence flag for it is zero.
	 */
	void addUser(UserMetadata userMetadata, IUserIPCCallback callback) throws android.os.RemoteException;
	void updateUser(AmazonUser user, IUserIPCCallback callback) throws android.os.RemoteException;
	void addWarmUser(java.lang.String amazonId, java.lang.String dataAuthToken, IUserIPCCallback callback) throws android.os.RemoteException;
	void syncHouseholdFromCloud(IStatusIPCCallback callback) throws android.os.RemoteException;
	/**
	 * Either state or role may arrive as null. The Stub reads a separate presence flag for each,
	 * so a caller can filter on one, both or neither.
	 */
	void getUsers(UserState state, HouseholdRole role, IGetUsersIPCCallback callback) throws android.os.RemoteException;
	void addCloudUserToDevice(java.lang.String amazonId, IUserIPCCallback callback) throws android.os.RemoteException;
	void addCloudAdultToDevice(java.lang.String amazonId, java.lang.String token, IUserIPCCallback callback) throws android.os.RemoteException;
	/**
	 * keepDataOnDevice reaches this method after conversion from an int on the wire, not as a
	 * parcel boolean.
	 */
	void removeUserFromDevice(java.lang.String amazonId, boolean keepDataOnDevice, IUserIPCCallback callback) throws android.os.RemoteException;
	void removeUserFromHousehold(java.lang.String amazonId, IUserIPCCallback callback) throws android.os.RemoteException;
	void registerPendingUser(java.lang.String amazonId, java.lang.String username, java.lang.String password, IUserIPCCallback callback) throws android.os.RemoteException;
	/**
	 * tokenType may be null, because it is read behind its own presence flag like the other
	 * parcelable models.
	 */
	void registerPendingUserWithToken(java.lang.String amazonId, java.lang.String token, com.amazon.alta.h2shared.models.TokenType tokenType, IUserIPCCallback callback) throws android.os.RemoteException;
	void addAndroidAccount(AmazonUser user, IUserIPCCallback callback) throws android.os.RemoteException;
	void removeAndroidAccount(AmazonUser user, IUserIPCCallback callback) throws android.os.RemoteException;
	/**
	 * On the wire the optional user comes before the password, which is the reverse of how a
	 * caller might guess from this parameter list.
	 */
	void registerUserWithExistingAndroidId(AmazonUser user, java.lang.String password, IUserIPCCallback callback) throws android.os.RemoteException;
	void getPeekResult(UserState state, HouseholdRole role, IGetUsersIPCCallback callback) throws android.os.RemoteException;
	void peekHousehold(java.lang.String directedId, java.lang.String token, IUserIPCCallback callback) throws android.os.RemoteException;
	void syncSharedBenefits(IStatusIPCCallback callback) throws android.os.RemoteException;
	void getSharedBenefits(IGetSharedBenefitsIPCCallback callback) throws android.os.RemoteException;
	/**
	 * beneficiaries may be null as well as empty, depending on the count the caller wrote.
	 */
	void setSharingBenefits(java.util.List<com.amazon.alta.h2shared.models.Beneficiary> beneficiaries, IStatusIPCCallback callback) throws android.os.RemoteException;
	void removeSharedBenefits(java.util.List<com.amazon.alta.h2shared.models.Beneficiary> beneficiaries, IStatusIPCCallback callback) throws android.os.RemoteException;
	void leaveHousehold(IUserIPCCallback callback) throws android.os.RemoteException;
	/**
	 * Takes only a callback, and its case reads nothing else after the interface token.
	 */
	void downloadAvatars(IUserIPCCallback callback) throws android.os.RemoteException ;


    /**
     * Local-side IPC implementation stub class.
     */
	public static abstract class Stub extends android.os.Binder implements IH2ClientService  {
        /**
         * The unique descriptor for this AIDL interface.
         */
        private static final java.lang.String DESCRIPTOR = "com.amazon.alta.h2shared.aidl.IH2ClientService";
        /**
         * The transaction identifier for a getUserByAmazonId() method call.
         */
        static final int TRANSACTION_getUserByAmazonId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * The transaction identifier for a getUserByAndroidId() method call.
         */
        static final int TRANSACTION_getUserByAndroidId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        /**
         * The transaction identifier for a addUser() method call.
         */
        static final int TRANSACTION_addUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        /**
         * The transaction identifier for a updateUser() method call.
         */
        static final int TRANSACTION_updateUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        /**
         * The transaction identifier for a addWarmUser() method call.
         */
        static final int TRANSACTION_addWarmUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        /**
         * The transaction identifier for a syncHouseholdFromCloud() method call.
         */
        static final int TRANSACTION_syncHouseholdFromCloud = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        /**
         * The transaction identifier for a getUsers() method call.
         */
        static final int TRANSACTION_getUsers = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        /**
         * The transaction identifier for a addCloudUserToDevice() method call.
         */
        static final int TRANSACTION_addCloudUserToDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        /**
         * The transaction identifier for a addCloudAdultToDevice() method call.
         */
        static final int TRANSACTION_addCloudAdultToDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        /**
         * The transaction identifier for a removeUserFromDevice() method call.
         */
        static final int TRANSACTION_removeUserFromDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        /**
         * The transaction identifier for a removeUserFromHousehold() method call.
         */
        static final int TRANSACTION_removeUserFromHousehold = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        /**
         * The transaction identifier for a registerPendingUser() method call.
         */
        static final int TRANSACTION_registerPendingUser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        /**
         * The transaction identifier for a registerPendingUserWithToken() method call.
         */
        static final int TRANSACTION_registerPendingUserWithToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        /**
         * The transaction identifier for a addAndroidAccount() method call.
         */
        static final int TRANSACTION_addAndroidAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        /**
         * The transaction identifier for a removeAndroidAccount() method call.
         */
        static final int TRANSACTION_removeAndroidAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        /**
         * The transaction identifier for a registerUserWithExistingAndroidId() method call.
         */
        static final int TRANSACTION_registerUserWithExistingAndroidId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        /**
         * The transaction identifier for a getPeekResult() method call.
         */
        static final int TRANSACTION_getPeekResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        /**
         * The transaction identifier for a peekHousehold() method call.
         */
        static final int TRANSACTION_peekHousehold = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        /**
         * The transaction identifier for a syncSharedBenefits() method call.
         */
        static final int TRANSACTION_syncSharedBenefits = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        /**
         * The transaction identifier for a getSharedBenefits() method call.
         */
        static final int TRANSACTION_getSharedBenefits = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
        /**
         * The transaction identifier for a setSharingBenefits() method call.
         */
        static final int TRANSACTION_setSharingBenefits = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
        /**
         * The transaction identifier for a removeSharedBenefits() method call.
         */
        static final int TRANSACTION_removeSharedBenefits = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
        /**
         * The transaction identifier for a leaveHousehold() method call.
         */
        static final int TRANSACTION_leaveHousehold = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);

        /**
         * The transaction identifier for a downloadAvatars() method call.
         */
        static final int TRANSACTION_downloadAvatars = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
		
        /**
         * Interface constructor method.  Attaches the otherwise anonymous incoming class to this
         * interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on this binder
            // return the stub itself. A caller in the same process can then call the methods
            // directly instead of marshalling a parcel.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns this stub itself as the binder object.
         *
         * @return The binder.
         */
        @Override
        public android.os.IBinder asBinder() {
            // The stub is both the service implementation and its Binder, so the object itself is
            // what gets handed to other processes.
            return this;
        }

        /* (non-Javadoc)
         * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Parcel reads are sequential and carry no field names. Each case must therefore read
            // exactly what the caller wrote, in the same order. Reading one value too few or too
            // many shifts every later read, including the callback binder at the end.
            switch (code) {
                case TRANSACTION_getUserByAmazonId: {
                    // enforceInterface reads the interface token the caller wrote first and throws
                    // SecurityException if it differs from DESCRIPTOR. A parcel built for another
                    // interface is thus rejected before any argument is read; every method case
                    // below starts the same way.
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String amazonId = data.readString();
                    // The callback arrives as a raw strong binder and is wrapped as
                    // IUserIPCCallback. The user lookup result can reach the caller only through
                    // it, because nothing is written to reply.
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.getUserByAmazonId(amazonId, callback);
                    break;
                }
                case TRANSACTION_getUserByAndroidId: {
                    // The Android id arrives as a plain int.
                    data.enforceInterface(DESCRIPTOR);
                    final int androidId = data.readInt();
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.getUserByAndroidId(androidId, callback);
                    break;
                }
                case TRANSACTION_addUser: {
                    data.enforceInterface(DESCRIPTOR);
                    // The wire layout for addUser puts a string before the metadata flag. It has
                    // to be consumed here so that the flag int that follows is read from the right
                    // position.
                    final java.lang.String amazonId = data.readString();
                    UserMetadata userMetadata = null;
                    // A nonzero int means a UserMetadata follows and is built by its CREATOR. Zero
                    // means the caller sent null and no object fields are read. For example, the
                    // caller writes 1 and then the fields, or writes just 0.
                    if ((0 != data.readInt())) {
                        userMetadata = UserMetadata.CREATOR.createFromParcel(data);
                    }
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.addUser(userMetadata, callback);
                    break;
                }
                case TRANSACTION_updateUser: {
                    data.enforceInterface(DESCRIPTOR);
                    // updateUser uses the same layout as addUser: a string, then a presence flag
                    // and an AmazonUser, then the callback.
                    final java.lang.String amazonId = data.readString();
                    AmazonUser user = null;
                    if ((0 != data.readInt())) {
                        user = AmazonUser.CREATOR.createFromParcel(data);
                    }
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.updateUser(user, callback);
                    break;
                }
                case TRANSACTION_addWarmUser: {
                    data.enforceInterface(DESCRIPTOR);
                    // The layout here is three strings and then the callback. The first string
                    // precedes amazonId on the wire, so reordering these reads would hand each
                    // value to the wrong parameter.
                    final java.lang.String securityToken = data.readString();
                    final java.lang.String amazonId = data.readString();
                    final java.lang.String dataAuthToken = data.readString();
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.addWarmUser(amazonId, dataAuthToken, callback);
                    break;
                }
                case TRANSACTION_syncHouseholdFromCloud: {
                    data.enforceInterface(DESCRIPTOR);
                    // syncHouseholdFromCloud expects one string ahead of the status callback, so a
                    // caller must write it even though the method takes only the callback.
                    final java.lang.String securityToken = data.readString();
                    final IStatusIPCCallback callback = IStatusIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.syncHouseholdFromCloud(callback);
                    break;
                }
                case TRANSACTION_getUsers: {
                    data.enforceInterface(DESCRIPTOR);
                    // The two flags are independent. For example, writing 1, the state fields,
                    // then 0 yields a set state and a null role.
                    UserState state = null;
                    if ((0 != data.readInt())) {
                        state = UserState.CREATOR.createFromParcel(data);
                    }
                    HouseholdRole role = null;
                    if ((0 != data.readInt())) {
                        role = HouseholdRole.CREATOR.createFromParcel(data);
                    }
                    // Listing results go to an IGetUsersIPCCallback rather than the single-user
                    // callback the other user cases use.
                    final IGetUsersIPCCallback callback = IGetUsersIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.getUsers(state, role, callback);
                    break;
                }
                case TRANSACTION_addCloudUserToDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    // Order on the wire is a leading string, then amazonId, then the callback
                    // binder.
                    final java.lang.String securityToken = data.readString();
                    final java.lang.String amazonId = data.readString();
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.addCloudUserToDevice(amazonId, callback);
                    break;
                }
                case TRANSACTION_addCloudAdultToDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    // Three strings precede the callback here. The second becomes amazonId and the
                    // third becomes token.
                    final java.lang.String securityToken = data.readString();
                    final java.lang.String amazonId = data.readString();
                    final java.lang.String token = data.readString();
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.addCloudAdultToDevice(amazonId, token, callback);
                    break;
                }
                case TRANSACTION_removeUserFromDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String amazonId = data.readString();
                    // The boolean travels as an int. Any nonzero value, such as 1, becomes true,
                    // and 0 becomes false.
                    final boolean keepDataOnDevice = 0 != data.readInt();
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeUserFromDevice(amazonId, keepDataOnDevice, callback);
                    break;
                }
                case TRANSACTION_removeUserFromHousehold: {
                    data.enforceInterface(DESCRIPTOR);
                    // removeUserFromHousehold shares the layout of addCloudUserToDevice: a leading
                    // string, then amazonId.
                    final java.lang.String securityToken = data.readString();
                    final java.lang.String amazonId = data.readString();
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeUserFromHousehold(amazonId, callback);
                    break;
                }
                case TRANSACTION_registerPendingUser: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String amazonId = data.readString();
                    final java.lang.String username = data.readString();
                    // The credentials are plain strings read in the order amazonId, username,
                    // password, so the caller must write them in that order.
                    final java.lang.String password = data.readString();
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerPendingUser(amazonId, username, password, callback);
                    break;
                }
                case TRANSACTION_registerPendingUserWithToken: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String amazonId = data.readString();
                    final java.lang.String token = data.readString();
                    // tokenType follows the two strings behind its own presence flag. A zero flag
                    // passes null to registerPendingUserWithToken.
                    TokenType tokenType = null;
                    if ((0 != data.readInt())) {
                        tokenType = TokenType.CREATOR.createFromParcel(data);
                    }
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerPendingUserWithToken(amazonId, token, tokenType, callback);
                    break;
                }
                case TRANSACTION_addAndroidAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    // addAndroidAccount reads a leading string and then the optional AmazonUser,
                    // the same layout removeAndroidAccount uses below.
                    final java.lang.String securityToken = data.readString();
                    AmazonUser user = null;
                    if ((0 != data.readInt())) {
                        user = AmazonUser.CREATOR.createFromParcel(data);
                    }
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.addAndroidAccount(user, callback);
                    break;
                }
                case TRANSACTION_removeAndroidAccount: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as addAndroidAccount: a leading string, a presence flag with an
                    // AmazonUser, then the callback.
                    final java.lang.String securityToken = data.readString();
                    AmazonUser user = null;
                    if ((0 != data.readInt())) {
                        user = AmazonUser.CREATOR.createFromParcel(data);
                    }
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeAndroidAccount(user, callback);
                    break;
                }
                case TRANSACTION_registerUserWithExistingAndroidId: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String securityToken = data.readString();
                    AmazonUser user = null;
                    if ((0 != data.readInt())) {
                        user = AmazonUser.CREATOR.createFromParcel(data);
                    }
                    // The password is read only after the optional user object, so the user flag and
                    // fields must be written first.
                    final String password = data.readString();
                    // The callback binder is always the last item, after the password.
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerUserWithExistingAndroidId(user, password, callback);
                    break;
                }
                case TRANSACTION_getPeekResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // getPeekResult reads exactly the layout getUsers reads, so both accept a
                    // parcel written the same way.
                    UserState state = null;
                    if ((0 != data.readInt())) {
                        state = UserState.CREATOR.createFromParcel(data);
                    }
                    HouseholdRole role = null;
                    if ((0 != data.readInt())) {
                        role = HouseholdRole.CREATOR.createFromParcel(data);
                    }
                    final IGetUsersIPCCallback callback =  IGetUsersIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.getPeekResult(state, role, callback);
                    break;
                }
                case TRANSACTION_peekHousehold: {
                    data.enforceInterface(DESCRIPTOR);
                    // The leading string argument is read but not passed on.
                    final java.lang.String ignored = data.readString();
                    // After the leading string, the order is directedId and then token. Swapping
                    // them on the calling side would pass a token as the id.
                    final java.lang.String directedId = data.readString();
                    final java.lang.String token = data.readString();
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.peekHousehold(directedId, token, callback);
                    break;
                }
                case TRANSACTION_syncSharedBenefits: {
                    data.enforceInterface(DESCRIPTOR);
                    // One string precedes the callback and is consumed so that readStrongBinder
                    // lands on the binder.
                    final java.lang.String householdId = data.readString();
                    final IStatusIPCCallback callback = IStatusIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.syncSharedBenefits(callback);
                    break;
                }
                case TRANSACTION_getSharedBenefits: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is resolved by hand here rather than through a Stub helper, which
                    // makes the null case explicit.
                    final android.os.IBinder binder = data.readStrongBinder();
                    IGetSharedBenefitsIPCCallback callback = null;
                    // A null binder skips the lookup and leaves the callback null, and
                    // getSharedBenefits is still invoked with that null.
                    if (binder != null) {
                        // Use the local implementation if the binder lives in this process, otherwise a proxy.
                        final android.os.IInterface localInterface = binder.queryLocalInterface("com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback");
                        if (localInterface instanceof IGetSharedBenefitsIPCCallback) {
                            callback = (IGetSharedBenefitsIPCCallback) localInterface;
                        } else {
                            // The proxy turns each callback invocation into a transaction on the
                            // remote binder.
                            callback = new IGetSharedBenefitsIPCCallback.Stub.Proxy(binder);
                        }
                    }
                    this.getSharedBenefits(callback);
                    break;
                }
                case TRANSACTION_setSharingBenefits: {
                    data.enforceInterface(DESCRIPTOR);
                    final java.lang.String householdId = data.readString();
                    // createTypedArrayList reads a count and then that many Beneficiary entries
                    // through the CREATOR. A negative count such as -1 yields a null list rather
                    // than an empty one, so setSharingBenefits can receive null.
                    final java.util.List<Beneficiary> beneficiaries = data.createTypedArrayList(Beneficiary.CREATOR);
                    final IStatusIPCCallback callback = IStatusIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.setSharingBenefits(beneficiaries, callback);
                    break;
                }
                case TRANSACTION_removeSharedBenefits: {
                    data.enforceInterface(DESCRIPTOR);
                    final String householdId = data.readString();
                    // The layout matches setSharingBenefits exactly: a string, the typed list,
                    // then the status callback.
                    final java.util.List<Beneficiary> beneficiaries = data.createTypedArrayList(Beneficiary.CREATOR);
                    final IStatusIPCCallback callback = IStatusIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.removeSharedBenefits(beneficiaries, callback);
                    break;
                }
                case TRANSACTION_leaveHousehold: {
                    data.enforceInterface(DESCRIPTOR);
                    // leaveHousehold carries nothing but the callback after the interface token.
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.leaveHousehold(callback);
                    break;
                }
                case TRANSACTION_downloadAvatars: {
                    data.enforceInterface(DESCRIPTOR);
                    final IUserIPCCallback callback = IUserIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.downloadAvatars(callback);
                    break;
                }
                // INTERFACE_TRANSACTION is the system descriptor query. It is answered without
                // enforceInterface, because the caller asks for the descriptor rather than sending
                // one, and it is the only case that writes to reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                default: {
                    // Codes outside this interface, such as the other system transactions, go to
                    // Binder.onTransact, which returns false for a code it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            // Returning true reports the transaction as handled. Because no method case writes to
            // reply, a synchronous caller gets back an empty reply parcel, and real results come
            // only through the callbacks.
            return true;
        }
	}
}
