/*
 * Drives the service's add-user binder transactions as a client would, writing each argument into
 * a Parcel by hand, and then checks three places: the HH2Server household store, the device's own
 * user records (deviceUser and PersistenceController), and the Android users with their
 * MAPAccountManager registrations. The static helpers build households on the server directly
 * through its addUser endpoint, so a test can start from a cloud household that the device then
 * syncs. withoutAndroidUser strips a synced member's Android user, which gives the cloud-to-device
 * transactions something to add. accountOfToken gives the directed id that a token signs in as, so
 * a test knows the account before it makes a token-based call.
 */
package com.amazon.alta.h2clientservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.controllers.PersistenceController;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Birthdate;
import com.amazon.alta.h2shared.models.Gender;
import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import stubs.hh2.HH2Server;
import stubs.hh2.HouseholdStore;

/**
 * Binder calls that add users, made by transaction code as a client would: addUser, addWarmUser,
 * peekHousehold with getPeekResult, addCloudUserToDevice, addCloudAdultToDevice, addAndroidAccount.
 */
public class AddUsersTest extends ServiceTestBase {

    /** The account MAP signs in for a token (the MAP stand-in's rule for tokens). */
    static String accountOfToken(final String token) throws Exception {
        // The id depends only on the token: the SHA-256 of its UTF-8 bytes, of which the first 14
        // bytes become 28 upper-case hex digits after the fixed prefix.
        final byte[] digest = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
        final StringBuilder id = new StringBuilder("amzn1.account.");
        for (int i = 0; i < 14; i++) {
            // Masking with 0xff turns a signed byte into 0..255 first, so a byte of -16 becomes
            // 240 and prints as "F0".
            id.append(String.format("%02X", digest[i] & 0xff));
        }
        return id.toString();
    }

    /**
     * Writes members into the caller's household on the server without going through the device;
     * members is a comma-joined list of the JSON objects that adult and child return. A non-200
     * status fails with the whole reply as the message.
     */
    static void post(final HH2Server server, final String caller, final String members) throws Exception {
        final HH2Server.Reply reply = server.post("addUser", caller, "{\"memberDataList\":[" + members + "]}");
        assertEquals(reply.toString(), 200, reply.status);
    }

    /**
     * Plain concatenation with no escaping, so ids and names must not contain quotes or
     * backslashes.
     */
    static String adult(final String directedId, final String name) {
        return "{\"householdRole\":\"ADULT\",\"customerDirectedId\":\"" + directedId + "\",\"firstName\":\"" + name + "\"}";
    }

    /**
     * Every posted child gets the same gender, birthday and KFT experience; only the first name
     * varies.
     */
    static String child(final String name) {
        return "{\"householdRole\":\"CHILD\",\"firstName\":\"" + name + "\",\"gender\":\"Male\","
                + "\"birthday\":{\"year\":\"2015\",\"month\":\"1\",\"day\":\"2\"},\"customerUserExperience\":\"KFT\"}";
    }

    /**
     * The device-side child for addUser, which is female and born 2016-05-04, so it differs from
     * the children posted to the server.
     */
    private static UserMetadata childData(final String name) {
        return new UserMetadata(HouseholdRole.CHILD, UserExperience.KFT, name, null, null, null,
                Gender.FEMALE, new Birthdate(2016, 5, 4));
    }

    /**
     * ADD_USER reads a null string first, then the usual AIDL marker 1 for a non-null Parcelable
     * followed by the metadata's own parcel form.
     */
    private UserResponse addUser(final UserMetadata metadata) throws Exception {
        return callForUser(ADD_USER, data -> {
            data.writeString(null);
            data.writeInt(1);
            metadata.writeToParcel(data, 0);
        });
    }

    /** The device holds the member without an Android user: synced from the cloud, then its Android user removed. */
    private AmazonUser withoutAndroidUser(final String directedId) throws Exception {
        // Removing the Android account leaves the member in the device records with a null Android
        // id, which is the state that the add-to-device transactions need.
        final UserResponse removed = callForUser(REMOVE_ANDROID_ACCOUNT, userArgs(deviceUser(directedId)));
        assertTrue(removed.toString(), removed.succeeded());
        final AmazonUser user = deviceUser(directedId);
        assertNull(user.getAndroidId());
        return user;
    }

    @Test
    public void addUserAddsAChildToCloudDeviceAndMAP() throws Exception {
        // Signing in on Android user 0 makes this account the owner that adds are made for;
        // without it the adds fail, as a later test shows.
        final String owner = signIn("owner@example.com", 0);

        final UserResponse response = addUser(childData("Mia"));
        assertTrue(response.toString(), response.succeeded());
        final AmazonUser added = user(response);
        final String childId = added.getDirectedId();
        assertNotNull(added.getAndroidId());

        // An equal household id on the server means the child joined the owner's household and no
        // new household was made.
        assertEquals(server.householdOf(owner), server.householdOf(childId));
        assertEquals("Mia", cloudMember(childId).getFirstName());
        assertEquals(HouseholdStore.CHILD, cloudMember(childId).getRole());
        final AmazonUser onDevice = deviceUser(childId);
        assertEquals(added.getAndroidId(), onDevice.getAndroidId());
        assertEquals(UserState.REGISTERED, onDevice.getState());
        assertNotNull(userManager().getUserInfo(added.getAndroidId()));
        assertTrue(new MAPAccountManager(context).isAccountRegistered(childId));
        // The new Android user is signed in as the child's own account.
        assertEquals(childId, accountOfProfile(added.getAndroidId()));
    }

    @Test
    public void addUserRefusesUnsupportedNamesAndAFullHousehold() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        // This name is refused for its characters before anything reaches the cloud, so no
        // household exists yet.
        final UserResponse chinese = addUser(childData("\u674e\u96f7"));
        assertFalse(chinese.succeeded());
        assertEquals(HouseholdError.UNSUPPORTED_CHARACTERS, chinese.getErrorCode());
        assertTrue(server.householdIds().isEmpty());

        // The owner plus four children fills the household; the fifth child is refused and the
        // count stays at 5.
        post(server, owner, adult(owner, "Olivia") + "," + child("A") + "," + child("B") + "," + child("C") + "," + child("D"));
        final UserResponse fifth = addUser(childData("Eve"));
        assertFalse(fifth.succeeded());
        assertEquals(HouseholdError.MAXIMUM_CHILDREN_REACHED, fifth.getErrorCode());
        assertEquals(5, server.members(server.householdOf(owner)).size());
    }

    @Test
    public void addWarmUserAddsTheAdultOfTheTokenToCloudDeviceAndMAP() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        // Knowing the account in advance lets the server give it a first name, and the added user
        // must report that server-side name.
        final String adult = accountOfToken("warm-token");
        server.nameAccount(adult, "Wendy");

        // ADD_WARM_USER arguments, in order: a null string, the adult's directed id, and the token
        // that signs it in.
        final UserResponse response = callForUser(ADD_WARM_USER, data -> {
            data.writeString(null);
            data.writeString(adult);
            data.writeString("warm-token");
        });
        assertTrue(response.toString(), response.succeeded());
        assertEquals(adult, user(response).getDirectedId());
        assertEquals("Wendy", user(response).getName());
        final Integer androidId = user(response).getAndroidId();
        assertNotNull(androidId);

        assertEquals(server.householdOf(owner), server.householdOf(adult));
        assertEquals(HouseholdStore.ADULT, cloudMember(adult).getRole());
        assertEquals("Wendy", cloudMember(adult).getFirstName());
        assertEquals(UserState.REGISTERED, deviceUser(adult).getState());
        assertEquals(androidId, deviceUser(adult).getAndroidId());
        assertNotNull(userManager().getUserInfo(androidId));
        assertTrue(new MAPAccountManager(context).isAccountRegistered(adult));
        // The name is also persisted, not only returned in the response.
        final AmazonUser stored = pick(PersistenceController.readUsers(), adult);
        assertNotNull(stored);
        assertEquals("Wendy", stored.getName());

        // The same adult again is refused.
        final UserResponse again = callForUser(ADD_WARM_USER, data -> {
            data.writeString(null);
            data.writeString(adult);
            data.writeString("warm-token");
        });
        assertFalse(again.succeeded());
    }

    @Test
    public void addingWithoutAnOwnerOnUserZeroFailsAndLaterSyncsStillCreateAndroidUsers() throws Exception {
        // No account is signed in on Android user 0 yet, so the model has no owner to add for.
        final HouseholdController controller = H2Application.getControllerFactory().getHouseholdController();
        // With no owner on user 0, both a direct add and a peek fail, and the empty server call
        // list shows they fail before any request is sent.
        assertFalse(controller.createUser(childData("Mia")).succeeded());
        final UserMetadata adult = new UserMetadata(HouseholdRole.ADULT, UserExperience.STANDARD, "Ann",
                null, null, null, null, null);
        assertFalse(controller.peekHousehold(adult, accountOfToken("t"), "t").succeeded());
        assertTrue(server.calls().toString(), server.calls().isEmpty());

        // A later sync still creates Android users, so the failed adds left nothing behind that
        // blocks it.
        syncedHousehold();
        assertNotNull(deviceUser(HouseholdSyncTest.OTHER_ADULT).getAndroidId());
    }

    @Test
    public void peekHouseholdThenGetPeekResultShowsThePeekedHousehold() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        final String other = accountOfToken("peek-token");
        // The invitee already owns a two-member household on the server before the peek.
        post(server, other, adult(other, "Paula") + "," + child("Leo"));
        final String otherHousehold = server.householdOf(other);

        final UserResponse response = callForUser(PEEK_HOUSEHOLD, data -> {
            data.writeString(null);
            data.writeString(other);
            data.writeString("peek-token");
        });
        assertTrue(response.toString(), response.succeeded());

        // GET_PEEK_RESULT is sent with two int zero arguments.
        final GetUsersResponse peek = callForUsers(GET_PEEK_RESULT, data -> {
            data.writeInt(0);
            data.writeInt(0);
        });
        final List<AmazonUser> peeked = members(peek);
        assertTrue(peeked.toString(), peeked.stream().anyMatch(u -> "Leo".equals(u.getName())));
        assertTrue(peeked.stream().anyMatch(u -> other.equals(u.getDirectedId())));
        // A peek commits nothing: the owner is still in no household and the other household unchanged.
        assertNull(server.householdOf(owner));
        assertEquals(2, server.members(otherHousehold).size());
        // The peek signed the invitee in on an Android user of its own; addWarmUser then joins.
        final Integer androidId = user(response).getAndroidId();
        // The Android user made by the peek is signed in as the invitee's account.
        assertEquals(other, accountOfProfile(androidId));
        final UserResponse joined = callForUser(ADD_WARM_USER, data -> {
            data.writeString(null);
            data.writeString(other);
            data.writeString("peek-token");
        });
        assertTrue(joined.toString(), joined.succeeded());
        // The join moves the owner into the peeked household and reuses the Android user from the
        // peek instead of making another.
        assertEquals(otherHousehold, server.householdOf(owner));
        assertEquals(androidId, deviceUser(other).getAndroidId());
        assertEquals(UserState.REGISTERED, deviceUser(other).getState());
    }

    @Test
    public void peekHouseholdRefusesWhenTheHouseholdHasNoRoomForAnAdult() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        // With two adults already present, the household has no room for the invitee, so the peek
        // is refused with MAXIMUM_ADULTS_REACHED.
        post(server, owner, adult(owner, "Olivia") + "," + adult("amzn1.account.SECOND", "Sam"));
        final String invitee = accountOfToken("t");
        final UserResponse response = callForUser(PEEK_HOUSEHOLD, data -> {
            data.writeString(null);
            data.writeString(invitee);
            data.writeString("t");
        });
        assertFalse(response.succeeded());
        assertEquals(HouseholdError.MAXIMUM_ADULTS_REACHED, response.getErrorCode());
    }

    @Test
    public void addCloudUserToDeviceGivesACloudChildAnAndroidUserAndADelegatedAccount() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        post(server, owner, adult(owner, "Olivia") + "," + child("Kid"));
        // get(1) relies on the server listing members in posted order, with the owner first and
        // the child second.
        final String kid = server.members(server.householdOf(owner)).get(1).getDirectedId();
        withoutAndroidUser(kid);

        final UserResponse response = callForUser(ADD_CLOUD_USER_TO_DEVICE, data -> {
            data.writeString(null);
            data.writeString(kid);
        });
        assertTrue(response.toString(), response.succeeded());
        final Integer androidId = user(response).getAndroidId();
        assertNotNull(androidId);
        assertNotNull(userManager().getUserInfo(androidId));
        assertEquals(androidId, deviceUser(kid).getAndroidId());
        assertEquals(UserState.REGISTERED, deviceUser(kid).getState());
        // The child's account is registered with MAPAccountManager on the device, even though no
        // token was passed for it.
        assertTrue(new MAPAccountManager(context).isAccountRegistered(kid));

        // A directed id outside the household is refused.
        final UserResponse unknown = callForUser(ADD_CLOUD_USER_TO_DEVICE, data -> {
            data.writeString(null);
            data.writeString("amzn1.account.NOBODY");
        });
        assertFalse(unknown.succeeded());
    }

    @Test
    public void addCloudAdultToDeviceRegistersTheAdultWithItsToken() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        final String adult = accountOfToken("adult-token");
        post(server, owner, adult(owner, "Olivia") + "," + adult(adult, "Sam"));
        withoutAndroidUser(adult);

        final UserResponse response = callForUser(ADD_CLOUD_ADULT_TO_DEVICE, data -> {
            data.writeString(null);
            data.writeString(adult);
            data.writeString("adult-token");
        });
        assertTrue(response.toString(), response.succeeded());
        final Integer androidId = user(response).getAndroidId();
        assertNotNull(userManager().getUserInfo(androidId));
        assertEquals(UserState.REGISTERED, deviceUser(adult).getState());
        assertEquals(androidId, deviceUser(adult).getAndroidId());
        assertTrue(new MAPAccountManager(context).isAccountRegistered(adult));

        // An unknown adult is refused even with a token that signs in.
        final UserResponse unknown = callForUser(ADD_CLOUD_ADULT_TO_DEVICE, data -> {
            data.writeString(null);
            data.writeString("amzn1.account.NOBODY");
            data.writeString("adult-token");
        });
        assertFalse(unknown.succeeded());
    }

    @Test
    public void addAndroidAccountGivesAMemberWithoutOneAnAndroidUser() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        post(server, owner, adult(owner, "Olivia") + "," + adult("amzn1.account.SECOND", "Sam"));
        final AmazonUser sam = withoutAndroidUser("amzn1.account.SECOND");

        final UserResponse response = callForUser(ADD_ANDROID_ACCOUNT, userArgs(sam));
        assertTrue(response.toString(), response.succeeded());
        final Integer androidId = user(response).getAndroidId();
        assertNotNull(userManager().getUserInfo(androidId));
        assertEquals(androidId, deviceUser("amzn1.account.SECOND").getAndroidId());
        // No token is given here, so the new Android user exists but its account is marked
        // NEEDS_AUTH rather than REGISTERED.
        assertEquals(UserState.NEEDS_AUTH, deviceUser("amzn1.account.SECOND").getState());

        // A member that already has an Android user is refused.
        assertFalse(callForUser(ADD_ANDROID_ACCOUNT, userArgs(deviceUser("amzn1.account.SECOND"))).succeeded());
    }
}
