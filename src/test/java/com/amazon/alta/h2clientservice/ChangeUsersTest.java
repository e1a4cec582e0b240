/*
 * Exercises the binder calls that change or remove household members, each from the same starting
 * point. household() runs the shared sync setup and picks out the child and the second adult, each
 * with an Android user of its own. Each test calls the service by transaction code, then checks up
 * to three places: the member on the server, the device model read back through getUsers, and the
 * Android users or MAP accounts. Failure cases match text inside the response's toString, so they
 * depend on the service's messages.
 */
package com.amazon.alta.h2clientservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Birthdate;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.RegistrationType;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.hh2.SolidPng;

/**
 * updateUser, removeUserFromDevice, removeUserFromHousehold, removeAndroidAccount and
 * leaveHousehold, called through the bound service on a household of the owner (user 0), a child
 * and a second adult that a cloud sync brought to the device, each on an Android user of its own.
 */
public class ChangeUsersTest extends ServiceTestBase {
    /**
     * mOwner, mChild and mAdult are set by household() before a test uses them. JUnit builds a new
     * instance for each test, so they never carry over between tests.
     */
    private String mOwner;
    private AmazonUser mChild;
    private AmazonUser mAdult;

    private void household() throws Exception {
        mOwner = syncedHousehold();
        // The owner is an adult too, so the adult is picked by its directed id and the child by
        // its role. A missing child would leave mChild null, and the assertion below would then
        // throw.
        for (final AmazonUser user : deviceUsers()) {
            if (user.getRole() == HouseholdRole.CHILD) {
                mChild = user;
            } else if (HouseholdSyncTest.OTHER_ADULT.equals(user.getDirectedId())) {
                mAdult = user;
            }
        }
        assertNotNull(userManager().getUserInfo(mChild.getAndroidId()));
        assertNotNull(userManager().getUserInfo(mAdult.getAndroidId()));
    }

    /**
     * Copies u with only the name, birthdate and icon path replaced, so updateUser sees every
     * other field unchanged.
     */
    private static AmazonUser changed(final AmazonUser u, final String name, final Birthdate birthdate,
            final String iconPath) {
        return new AmazonUser(u.getState(), u.getRole(), u.getUserExperience(), u.getDirectedId(),
                u.getPendingId(), u.getAndroidId(), name, u.getEmail(), u.getIconRemoteLocation(), iconPath,
                u.getGender(), birthdate);
    }

    /** Calls removeUserFromDevice and keeps every result the callback receives. */
    private List<UserResponse> removeFromDevice(final String amazonId, final boolean keepData) throws Exception {
        // Unlike callForUser, this keeps every callback it receives, so a test can assert that
        // exactly one result arrived.
        final List<UserResponse> results = new ArrayList<>();
        final Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(amazonId);
            // keepData travels as an int: 1 for true, 0 for false.
            data.writeInt(keepData ? 1 : 0);
            data.writeStrongBinder(new IUserIPCCallback.Stub() {
                @Override
                public IBinder asBinder() {
                    return this;
                }

                @Override
                public void onResult(final UserResponse response) {
                    results.add(response);
                }
            });
            // One-way, with no reply parcel. The list is returned right after this, so it holds
            // only the callbacks that ran before transact returned.
            service().transact(REMOVE_USER_FROM_DEVICE, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
        return results;
    }

    /**
     * Registers the child as a delegated account of the owner, mapped to the child's Android user,
     * so that removal has a MAP account to deregister.
     */
    private void signInChild() throws Exception {
        final Bundle options = new Bundle();
        options.putString(ACCOUNT_ID_KEY, mChild.getDirectedId());
        options.putString("com.amazon.dcp.sso.property.account.delegateeaccount", mOwner);
        options.putInt("profile_mapping", mChild.getAndroidId());
        new MAPAccountManager(context).registerAccount(RegistrationType.REGISTER_DELEGATED_ACCOUNT, options, null)
                .get(5, TimeUnit.SECONDS);
    }

    @Test
    public void updateUser() throws Exception {
        household();
        // Baseline count of server calls, so each step can check how many new calls it caused.
        final int before = server.calls().size();
        // Name and birthdate are cloud fields: updateUser reaches the server, then the model.
        final UserResponse renamed = callForUser(UPDATE_USER,
                userArgs(changed(mAdult, "Samuel", new Birthdate(1980, 6, 7), null)));
        assertTrue(renamed.toString(), renamed.succeeded());
        assertEquals("Samuel", cloudMember(mAdult.getDirectedId()).getFirstName());
        // On the server member, birthday[0] is the year.
        assertEquals(1980, cloudMember(mAdult.getDirectedId()).getBirthday()[0]);
        assertEquals("Samuel", deviceUser(mAdult.getDirectedId()).getName());
        assertEquals(1980, deviceUser(mAdult.getDirectedId()).getBirthdate().getYear());
        // Exactly one new server call was made, and it is updateUser.
        assertEquals(server.calls().toString(), before + 1, server.calls().size());
        assertTrue(server.calls().toString(), server.calls().get(before).startsWith("updateUser"));

        // An icon is a local field: the model takes a copy of it, and no call reaches the cloud.
        final File picture = new File(context.getCacheDir(), "picture.png");
        // The new icon is a 32x32 solid PNG written to the cache folder.
        Files.write(picture.toPath(), SolidPng.encode(32, 32, 0x336699));
        final String icon = picture.getPath();
        final UserResponse iconOnly = callForUser(UPDATE_USER, userArgs(changed(mChild, mChild.getName(),
                mChild.getBirthdate(), icon)));
        assertTrue(iconOnly.toString(), iconOnly.succeeded());
        // The count is still before + 1, so the icon-only update made no server call.
        assertEquals(server.calls().toString(), before + 1, server.calls().size());
        final String newIcon = deviceUser(mChild.getDirectedId()).getIconPath();
        // The model's new icon path differs from both the old path and the file passed in, and the
        // file exists, so the service stored its own copy.
        assertFalse(newIcon, newIcon.equals(mChild.getIconPath()) || newIcon.equals(icon));
        assertTrue(newIcon, new File(newIcon).exists());

        // userArgs(null) writes a 0 presence flag, so the service reads no user.
        final UserResponse nobody = callForUser(UPDATE_USER, userArgs(null));
        assertFalse(nobody.succeeded());
        assertTrue(nobody.toString(), nobody.toString().contains("Null user argument"));
    }

    @Test
    public void removeUserFromDevice() throws Exception {
        household();
        signInChild();
        assertTrue(new MAPAccountManager(context).isAccountRegistered(mChild.getDirectedId()));
        final List<UserResponse> results = removeFromDevice(mChild.getDirectedId(), false);
        assertEquals(results.toString(), 1, results.size());
        assertTrue(results.toString(), results.get(0).succeeded());
        // The child's Android user and MAP account are both gone. The model keeps the child as
        // CLOUD with no Android id, and the cloud member remains.
        assertNull(userManager().getUserInfo(mChild.getAndroidId()));
        assertFalse(new MAPAccountManager(context).isAccountRegistered(mChild.getDirectedId()));
        final AmazonUser child = deviceUser(mChild.getDirectedId());
        assertEquals(UserState.CLOUD, child.getState());
        assertNull(child.getAndroidId());
        assertNotNull(cloudMember(mChild.getDirectedId()));

        // Keeping the data is refused: the caller hears that failure alone, and the member stays.
        final List<UserResponse> kept = removeFromDevice(mAdult.getDirectedId(), true);
        assertEquals(kept.toString(), 1, kept.size());
        assertFalse(kept.toString(), kept.get(0).succeeded());
        assertTrue(kept.toString(), kept.get(0).toString().contains("no longer supported"));
        // The adult's Android user survives the refused call.
        assertNotNull(userManager().getUserInfo(mAdult.getAndroidId()));

        // An id that no member has resolves to no user, and it is reported with the same message
        // as a null user.
        final List<UserResponse> unknown = removeFromDevice("amzn1.account.NOBODY", false);
        assertFalse(unknown.get(0).succeeded());
        assertTrue(unknown.toString(), unknown.get(0).toString().contains("Null user argument"));
    }

    @Test
    public void removeUserFromHousehold() throws Exception {
        household();
        // The arguments are a leading null string, then the directed id to remove.
        final UserResponse response = callForUser(REMOVE_USER_FROM_HOUSEHOLD, data -> {
            data.writeString(null);
            data.writeString(HouseholdSyncTest.OTHER_ADULT);
        });
        assertTrue(response.toString(), response.succeeded());
        assertNull(cloudMember(HouseholdSyncTest.OTHER_ADULT));
        assertNull(deviceUser(HouseholdSyncTest.OTHER_ADULT));
        // Removal from the household clears all three places: the cloud member, the model entry
        // and the adult's Android user.
        assertNull(userManager().getUserInfo(mAdult.getAndroidId()));

        final UserResponse owner = callForUser(REMOVE_USER_FROM_HOUSEHOLD, data -> {
            data.writeString(null);
            data.writeString(mOwner);
        });
        assertFalse(owner.succeeded());
        // The owner, on user 0, is refused with a message about user 0 removal.
        assertTrue(owner.toString(), owner.toString().contains("user 0 removal"));
    }

    @Test
    public void removeAndroidAccount() throws Exception {
        household();
        final UserResponse response = callForUser(REMOVE_ANDROID_ACCOUNT, userArgs(mAdult));
        assertTrue(response.toString(), response.succeeded());
        // Only the Android user goes. The member stays in the model with a null Android id, and it
        // stays in the cloud.
        assertNull(userManager().getUserInfo(mAdult.getAndroidId()));
        final AmazonUser adult = deviceUser(HouseholdSyncTest.OTHER_ADULT);
        assertNotNull(adult);
        assertNull(adult.getAndroidId());
        assertNotNull(cloudMember(HouseholdSyncTest.OTHER_ADULT));

        // adult now has no Android id, so a second removal is refused.
        final UserResponse again = callForUser(REMOVE_ANDROID_ACCOUNT, userArgs(adult));
        assertFalse(again.succeeded());
        assertTrue(again.toString(), again.toString().contains("This operation is not supported"));
    }

    @Test
    public void leaveHousehold() throws Exception {
        household();
        final String householdId = server.householdOf(mOwner);
        // With null args the parcel carries only the interface token and the callback.
        final UserResponse response = callForUser(LEAVE_HOUSEHOLD, null);
        assertTrue(response.toString(), response.succeeded());
        // The server no longer places the owner in any household, while the old household keeps
        // its other two members, the child and the adult.
        assertNull(server.householdOf(mOwner));
        assertEquals(2, server.members(householdId).size());
        final List<AmazonUser> users = deviceUsers();
        // The device keeps only the owner, and the child's and the adult's Android users are
        // removed.
        assertEquals(users.toString(), 1, users.size());
        assertEquals(mOwner, users.get(0).getDirectedId());
        assertNull(userManager().getUserInfo(mChild.getAndroidId()));
        assertNull(userManager().getUserInfo(mAdult.getAndroidId()));

        // Out of any household, the device has no household id to leave from.
        final UserResponse again = callForUser(LEAVE_HOUSEHOLD, null);
        assertFalse(again.succeeded());
        assertTrue(again.toString(), again.toString().contains("Failed to leave household"));
    }
}
