/*
 * Tests the binder calls that give a household member a signed-in account. A pending adult
 * registered with a login and password, or with a token, becomes an ADULT on the server with that
 * account, and MAP maps the account to the adult's Android user. registerUserWithExistingAndroidId
 * signs a synced NEEDS_AUTH member in on the Android user it already has: a child without a
 * password, an adult with one. Each test signs the owner in, with a device type attribute, before
 * any household is posted.
 */
package com.amazon.alta.h2clientservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.TokenType;
import com.amazon.alta.h2shared.models.UserState;

import org.junit.Test;

import stubs.hh2.HouseholdStore;

/** Binder calls that register accounts: registerPendingUser (credentials and token), registerUserWithExistingAndroidId. */
public class RegisterUsersTest extends ServiceTestBase {

    /**
     * The owner's directed id, set during each test's setup and read by assertRegisteredAdult to
     * find the household.
     */
    private String mOwner;

    /** Signs the owner in; MAP gives the owner's account the device type, as the host's MAP does. */
    private String signInOwner() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        // The attribute write is awaited for up to 5 seconds, so it is in place before the service
        // is called.
        com.amazon.identity.auth.device.api.CustomerAttributeStore.getInstance(context).setAttribute(
                owner, "com.amazon.dcp.sso.token.devicedevicetype", "A1TABLETTYPE", null).get(5, java.util.concurrent.TimeUnit.SECONDS);
        return owner;
    }

    /** The owner's cloud household holds a pending adult; returns its pending id. */
    private String pendingAdultInCloud() throws Exception {
        mOwner = signInOwner();
        AddUsersTest.post(server, mOwner, AddUsersTest.adult(mOwner, "Olivia")
                + ",{\"householdRole\":\"PENDING_ADULT\",\"firstName\":\"Pat\"}");
        // Relies on the server keeping members in the order they were posted: index 0 is the owner
        // and index 1 is Pat.
        return server.members(server.householdOf(mOwner)).get(1).getPendingId();
    }

    private void assertRegisteredAdult(final UserResponse response, final String pendingId, final String account)
            throws Exception {
        assertTrue(response.toString(), response.succeeded());
        assertEquals(account, user(response).getDirectedId());
        // The cloud member is found by its pending id, since its directed id is new; get() throws
        // if no member matches.
        final HouseholdStore.Member member = server.members(server.householdOf(mOwner)).stream()
                .filter(m -> pendingId.equals(m.getPendingId())).findFirst().get();
        assertEquals(HouseholdStore.ADULT, member.getRole());
        assertEquals(account, member.getDirectedId());
        final AmazonUser onDevice = deviceUser(account);
        assertNotNull(onDevice);
        assertEquals(HouseholdRole.ADULT, onDevice.getRole());
        // MAP maps the new account to the Android user the device model gives the adult.
        assertEquals(account, accountOfProfile(onDevice.getAndroidId()));
    }

    @Test
    public void registerPendingUserWithCredentialsMakesTheAdultRegistered() throws Exception {
        final String pendingId = pendingAdultInCloud();
        final UserResponse response = callForUser(REGISTER_PENDING_USER, data -> {
            data.writeString(pendingId);
            data.writeString("pat@example.com");
            data.writeString("secret");
        });
        // The expected account is the one MAP signs in for that login.
        assertRegisteredAdult(response, pendingId, signInAccountOf("pat@example.com"));

        // An adult that is no longer pending is refused.
        final UserResponse again = callForUser(REGISTER_PENDING_USER, data -> {
            // mOwner is passed in place of a pending id. The owner is not pending, so the call
            // fails.
            data.writeString(mOwner);
            data.writeString("pat@example.com");
            data.writeString("secret");
        });
        assertFalse(again.succeeded());
    }

    @Test
    public void registerPendingUserWithTokenMakesTheAdultRegistered() throws Exception {
        final String pendingId = pendingAdultInCloud();
        final UserResponse response = callForUser(REGISTER_PENDING_USER_WITH_TOKEN, data -> {
            data.writeString(pendingId);
            data.writeString("pat-token");
            // Presence flag 1, then the token type parcelable.
            data.writeInt(1);
            TokenType.ACCESS.writeToParcel(data, 0);
        });
        assertRegisteredAdult(response, pendingId, AddUsersTest.accountOfToken("pat-token"));
    }

    @Test
    public void registerUserWithExistingAndroidIdGivesAChildItsDelegatedAccount() throws Exception {
        mOwner = signInOwner();
        AddUsersTest.post(server, mOwner, AddUsersTest.adult(mOwner, "Olivia") + "," + AddUsersTest.child("Kid"));
        // Index 1 is the child, since the post keeps the owner first.
        final String kid = server.members(server.householdOf(mOwner)).get(1).getDirectedId();
        // The sync gives the child an Android user waiting for its account.
        assertTrue(callForStatus(SYNC_HOUSEHOLD_FROM_CLOUD, data -> data.writeString(null)).succeeded());
        final AmazonUser child = deviceUser(kid);
        assertEquals(UserState.NEEDS_AUTH, child.getState());

        // A child with a password is refused.
        final UserResponse withPassword = register(child, "secret");
        assertFalse(withPassword.succeeded());

        final UserResponse response = register(child, null);
        assertTrue(response.toString(), response.succeeded());
        assertEquals(UserState.REGISTERED, deviceUser(kid).getState());
        assertEquals(child.getAndroidId(), deviceUser(kid).getAndroidId());
        // The child's delegated account carries the child's own directed id and maps to its
        // existing Android user.
        assertEquals(kid, accountOfProfile(child.getAndroidId()));
    }

    @Test
    public void registerUserWithExistingAndroidIdSignsAnAdultInWithItsEmail() throws Exception {
        mOwner = signInOwner();
        // Sam's id is worked out in advance, so the posted member and the later sign-in share it.
        final String sam = signInAccountOf("sam@example.com");
        AddUsersTest.post(server, mOwner, AddUsersTest.adult(mOwner, "Olivia") + ",{\"householdRole\":\"ADULT\","
                + "\"customerDirectedId\":\"" + sam + "\",\"firstName\":\"Sam\",\"email\":\"sam@example.com\"}");
        assertTrue(callForStatus(SYNC_HOUSEHOLD_FROM_CLOUD, data -> data.writeString(null)).succeeded());
        final AmazonUser adult = deviceUser(sam);
        assertEquals(UserState.NEEDS_AUTH, adult.getState());

        // Unlike a child, the adult is signed in with a password, through the email the posted
        // member carries.
        final UserResponse response = register(adult, "secret");
        assertTrue(response.toString(), response.succeeded());
        assertEquals(UserState.REGISTERED, deviceUser(sam).getState());
        assertEquals(sam, accountOfProfile(adult.getAndroidId()));
    }

    private UserResponse register(final AmazonUser user, final String password) throws Exception {
        // Arguments: a leading null string, presence flag 1, the user parcelable, then the
        // password, or null for none.
        return callForUser(REGISTER_USER_WITH_EXISTING_ANDROID_ID, data -> {
            data.writeString(null);
            data.writeInt(1);
            user.writeToParcel(data, 0);
            data.writeString(password);
        });
    }

    /** The account MAP signs in for a login (the MAP stand-in's rule for logins). */
    private static String signInAccountOf(final String login) throws Exception {
        return AddUsersTest.accountOfToken(login.trim().toLowerCase(java.util.Locale.ROOT));
    }
}
