/*
 * Harness shared by the service tests. Before each test it clears MAP accounts, starts a fresh
 * HH2Server, routes HTTP through it and sets the endpoint; after each test it undoes the routing
 * and stops the server. Tests sign accounts in, bind the service once, and call it by transaction
 * code through transact. The callFor helpers wrap transact and return the single response their
 * callback received. The remaining helpers read the device model over getUsers, the server's
 * members, Android users and MAP mappings, and pull private fields out of the response objects.
 */
package com.amazon.alta.h2clientservice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.alta.h2clientservice.utils.IconUtilities;
import com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback;
import com.amazon.alta.h2shared.aidl.getsharedbenefits.GetSharedBenefitsResponse;
import com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.ServiceEndpoint;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.api.RegistrationType;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.hh2.HH2Server;
import stubs.hh2.HouseholdStore;

/**
 * Runs the app as its host would: Robolectric creates H2Application from the manifest, the
 * household replacement server answers on loopback, MAP accounts are signed in through the MAP
 * stand-in, and a client binds H2ClientService and calls it by transaction code with callback
 * binders that record what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
    /** Transaction codes, in IH2ClientService's order. */
    static final int GET_USER_BY_AMAZON_ID = IBinder.FIRST_CALL_TRANSACTION;
    /**
     * Each code is its method's position plus FIRST_CALL_TRANSACTION. A code that is off by one
     * reaches a different method with the same parcel.
     */
    static final int GET_USER_BY_ANDROID_ID = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int ADD_USER = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int UPDATE_USER = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int ADD_WARM_USER = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int SYNC_HOUSEHOLD_FROM_CLOUD = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int GET_USERS = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int ADD_CLOUD_USER_TO_DEVICE = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int ADD_CLOUD_ADULT_TO_DEVICE = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int REMOVE_USER_FROM_DEVICE = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int REMOVE_USER_FROM_HOUSEHOLD = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int REGISTER_PENDING_USER = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int REGISTER_PENDING_USER_WITH_TOKEN = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int ADD_ANDROID_ACCOUNT = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int REMOVE_ANDROID_ACCOUNT = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int REGISTER_USER_WITH_EXISTING_ANDROID_ID = IBinder.FIRST_CALL_TRANSACTION + 15;
    static final int GET_PEEK_RESULT = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int PEEK_HOUSEHOLD = IBinder.FIRST_CALL_TRANSACTION + 17;
    static final int SYNC_SHARED_BENEFITS = IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int GET_SHARED_BENEFITS = IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int SET_SHARING_BENEFITS = IBinder.FIRST_CALL_TRANSACTION + 20;
    static final int REMOVE_SHARED_BENEFITS = IBinder.FIRST_CALL_TRANSACTION + 21;
    static final int LEAVE_HOUSEHOLD = IBinder.FIRST_CALL_TRANSACTION + 22;
    static final int DOWNLOAD_AVATARS = IBinder.FIRST_CALL_TRANSACTION + 23;

    /**
     * The interface token written first in every parcel; the service's AIDL stub checks it before
     * it reads any arguments.
     */
    static final String DESCRIPTOR = "com.amazon.alta.h2shared.aidl.IH2ClientService";
    /**
     * The bundle key under which a MAP registration result carries the directed id. It also names
     * the child's account in a delegated registration.
     */
    static final String ACCOUNT_ID_KEY = "com.amazon.dcp.sso.property.account.acctId";

    /** Writes a call's arguments, after the interface token and before the callback binder. */
    interface Args {
        void write(Parcel data);
    }

    protected HH2Server server;
    protected Context context;
    /**
     * The binder of the single service instance that service() creates. Each test has its own
     * instance of this class, so each test binds its own service.
     */
    private IBinder mService;

    @Before
    public void startHost() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The process keeps IconUtilities' default icon files in a static array, but Robolectric
        // gives every test a fresh data folder: let this test's app write them again.
        ReflectionHelpers.setStaticField(IconUtilities.class, "mDefaultIcons", null);
        // Accounts left by an earlier test are deregistered, each awaited for up to 5 seconds, so
        // every test starts with no account signed in.
        final MAPAccountManager accounts = new MAPAccountManager(context);
        for (final String account : accounts.getAccounts()) {
            accounts.deregisterAccount(account, null).get(5, TimeUnit.SECONDS);
        }
        server = new HH2Server();
        server.start();
        // The routing set here is cleared in stopHost before the server stops.
        server.routeHttpThroughThis();
        // The endpoint is set in the config for every test, after the routing is in place.
        H2Application.getManagerFactory().getConfigHelper().setServiceEndpoint(ServiceEndpoint.BETA_NA);
    }

    @After
    public void stopHost() {
        HH2Server.clearHttpRouting();
        server.stop();
    }

    /** Signs an account in with MAP, mapped to an Android user, in the NA marketplace. */
    protected String signIn(final String login, final int androidUserId) throws Exception {
        final Bundle options = new Bundle();
        // These are the keys of a credentials registration: the login, the password, and the
        // Android user the account is mapped to.
        options.putString("authAccount", login);
        options.putString("password", "secret");
        options.putInt("profile_mapping", androidUserId);
        final String directedId = new MAPAccountManager(context)
                .registerAccount(RegistrationType.WITH_LOGIN_CREDENTIALS, options, null)
                .get(5, TimeUnit.SECONDS).getString(ACCOUNT_ID_KEY);
        final CustomerAttributeStore attributes = CustomerAttributeStore.getInstance(context);
        // Two customer attributes are set on the new account, each awaited before signIn returns.
        attributes.setAttribute(directedId, "PFM", "ATVPDKIKX0DER", null).get(5, TimeUnit.SECONDS);
        attributes.setAttribute(directedId, "COR", "US", null).get(5, TimeUnit.SECONDS);
        return directedId;
    }

    /** Creates H2ClientService and binds it, as a client's bindService would. */
    protected IBinder service() {
        // The service is built and bound once per test. Later calls reuse the binder, so state
        // held in the service instance persists across a test's calls.
        if (mService == null) {
            final H2ClientService service = Robolectric.buildService(H2ClientService.class).create().get();
            mService = service.onBind(new Intent(context, H2ClientService.class));
        }
        return mService;
    }

    private void transact(final int code, final Args args, final IBinder callback) throws RemoteException {
        final Parcel data = Parcel.obtain();
        try {
            // The parcel order the service reads: the token, then the call's arguments, then the
            // callback binder last.
            data.writeInterfaceToken(DESCRIPTOR);
            if (args != null) {
                args.write(data);
            }
            data.writeStrongBinder(callback);
            // One-way, with no reply parcel. Callers read the callback's result right after this
            // returns.
            service().transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // The parcel is recycled even when transact throws.
            data.recycle();
        }
    }

    protected UserResponse callForUser(final int code, final Args args) throws RemoteException {
        // A one-element array lets the anonymous callback store its result. Each callback
        // overwrites the slot, so only the last result is kept.
        final UserResponse[] result = new UserResponse[1];
        transact(code, args, new IUserIPCCallback.Stub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onResult(final UserResponse response) {
                result[0] = response;
            }
        });
        // Fails unless the callback ran before transact returned; a callback that came later is
        // never seen.
        assertNotNull("no callback", result[0]);
        return result[0];
    }

    protected GetUsersResponse callForUsers(final int code, final Args args) throws RemoteException {
        final GetUsersResponse[] result = new GetUsersResponse[1];
        transact(code, args, new IGetUsersIPCCallback.Stub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onResult(final GetUsersResponse response) {
                result[0] = response;
            }
        });
        assertNotNull("no callback", result[0]);
        return result[0];
    }

    protected H2Response callForStatus(final int code, final Args args) throws RemoteException {
        final H2Response[] result = new H2Response[1];
        transact(code, args, new IStatusIPCCallback.Stub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onResult(final H2Response response) {
                result[0] = response;
            }
        });
        assertNotNull("no callback", result[0]);
        return result[0];
    }

    protected GetSharedBenefitsResponse callForBenefits(final int code, final Args args) throws RemoteException {
        final GetSharedBenefitsResponse[] result = new GetSharedBenefitsResponse[1];
        transact(code, args, new IGetSharedBenefitsIPCCallback.Stub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onResult(final GetSharedBenefitsResponse response) {
                result[0] = response;
            }
        });
        assertNotNull("no callback", result[0]);
        return result[0];
    }

    protected android.os.UserManager userManager() {
        return (android.os.UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    /** The owner "Olivia" on user 0; a cloud sync brings the child "Kid" and the adult "Sam" to the device. */
    protected String syncedHousehold() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        HouseholdSyncTest.addChildAndAdultInCloud(server, owner);
        // The sync must succeed here, so every test using this helper starts from a device model
        // of three members.
        assertTrue(callForStatus(SYNC_HOUSEHOLD_FROM_CLOUD, data -> data.writeString(null)).succeeded());
        return owner;
    }

    /** The device model's member with this directed id, or null. */
    protected AmazonUser deviceUser(final String directedId) throws RemoteException {
        return pick(deviceUsers(), directedId);
    }

    /** The member of users with this directed id, or null. */
    static AmazonUser pick(final List<AmazonUser> users, final String directedId) {
        for (final AmazonUser user : users) {
            // directedId must not be null. Members without a directed id simply never match.
            if (directedId.equals(user.getDirectedId())) {
                return user;
            }
        }
        return null;
    }

    /** The server's member with this directed id, or null. */
    protected HouseholdStore.Member cloudMember(final String directedId) {
        // Finds the household holding directedId, then that household's member with the id.
        // orElse(null) gives null when no member matches.
        return server.members(server.householdOf(directedId)).stream()
                .filter(m -> directedId.equals(m.getDirectedId())).findFirst().orElse(null);
    }

    /** The MAP account mapped to an Android user. */
    protected String accountOfProfile(final int androidId) {
        // Asks MAP which account holds the primary mapping for this Android user.
        return new MultipleAccountManager(context).getAccountForMapping(
                MultipleAccountManager.PrimaryUserMappingType.createPrimaryMappingForProfile(androidId));
    }

    /**
     * Arguments of the calls that read a leading (unused) string and then a user parcelable
     * (updateUser, addAndroidAccount, removeAndroidAccount).
     */
    static Args userArgs(final AmazonUser user) {
        // For a null user, writes presence flag 0, which the service reads as no user; otherwise
        // writes 1 followed by the parcel.
        return data -> {
            data.writeString(null);
            if (user == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                user.writeToParcel(data, 0);
            }
        };
    }

    /** getUsers with no filters: the device model's members. */
    protected List<AmazonUser> deviceUsers() throws RemoteException {
        return members(callForUsers(GET_USERS, data -> {
            // Two zero flags: no state filter and no role filter.
            data.writeInt(0);
            data.writeInt(0);
        }));
    }

    /** The users a GetUsersResponse carries (it has no getter; a client reads them off the parcel). */
    static List<AmazonUser> members(final GetUsersResponse response) {
        // Reflection ties these helpers to the private field names, so renaming such a field
        // breaks them at run time.
        return ReflectionHelpers.getField(response, "mHouseholdMembers");
    }

    /** The user a UserResponse carries. */
    static AmazonUser user(final UserResponse response) {
        return ReflectionHelpers.getField(response, "mUser");
    }

    /** The beneficiaries a GetSharedBenefitsResponse carries. */
    static List<Beneficiary> beneficiaries(final GetSharedBenefitsResponse response) {
        return ReflectionHelpers.getField(response, "mBeneficiaries");
    }
}
