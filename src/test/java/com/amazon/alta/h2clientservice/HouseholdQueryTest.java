/*
 * Checks the read-only binder queries against the household built by syncedHousehold: Olivia is
 * REGISTERED, while Kid and Sam are both NEEDS_AUTH. names() writes the getUsers filters in the
 * form the service reads and gathers the returned names into a sorted set, so results compare
 * regardless of order. Failed lookups are checked by their exact message, read by reflection.
 */
package com.amazon.alta.h2clientservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.TreeSet;

/** getUsers, getUserByAmazonId and getUserByAndroidId answer from the device's household model. */
public class HouseholdQueryTest extends ServiceTestBase {
    /** Names of the users getUsers returns for the filters, written as onTransact reads them. */
    private Set<String> names(final UserState state, final HouseholdRole role) throws Exception {
        // A TreeSet sorts the names and merges duplicates, so two members with the same name would
        // count as one.
        final Set<String> names = new TreeSet<>();
        for (final AmazonUser user : members(callForUsers(GET_USERS, data -> {
            // Each filter is a presence int: 1 followed by the parcelable, or 0 alone for no
            // filter.
            data.writeInt(state == null ? 0 : 1);
            if (state != null) {
                state.writeToParcel(data, 0);
            }
            data.writeInt(role == null ? 0 : 1);
            if (role != null) {
                role.writeToParcel(data, 0);
            }
        }))) {
            names.add(user.getName());
        }
        return names;
    }

    private static Set<String> set(final String... names) {
        return new TreeSet<>(java.util.Arrays.asList(names));
    }

    private static String message(final UserResponse response) {
        // UserResponse has no getter for its message, so reflection reads the private field.
        return ReflectionHelpers.getField(response, "mMessage");
    }

    @Test
    public void getUsersFiltersByStateAndRole() throws Exception {
        syncedHousehold();
        // Filters combine as AND. For example, NEEDS_AUTH with ADULT leaves only Sam, REGISTERED
        // with CHILD leaves nobody, and no member is in CLOUD after the sync.
        assertEquals(set("Kid", "Olivia", "Sam"), names(null, null));
        assertEquals(set("Olivia"), names(UserState.REGISTERED, null));
        assertEquals(set("Kid", "Sam"), names(UserState.NEEDS_AUTH, null));
        assertEquals(set(), names(UserState.CLOUD, null));
        assertEquals(set("Olivia", "Sam"), names(null, HouseholdRole.ADULT));
        assertEquals(set("Kid"), names(null, HouseholdRole.CHILD));
        assertEquals(set("Sam"), names(UserState.NEEDS_AUTH, HouseholdRole.ADULT));
        assertEquals(set(), names(UserState.REGISTERED, HouseholdRole.CHILD));
    }

    @Test
    public void getUserByAmazonIdFindsTheMemberOrFails() throws Exception {
        syncedHousehold();
        final UserResponse found = callForUser(GET_USER_BY_AMAZON_ID,
                data -> data.writeString(HouseholdSyncTest.OTHER_ADULT));
        assertTrue(found.toString(), found.succeeded());
        assertEquals("Sam", user(found).getName());
        assertEquals(HouseholdRole.ADULT, user(found).getRole());

        final UserResponse missing = callForUser(GET_USER_BY_AMAZON_ID,
                data -> data.writeString("amzn1.account.NOBODY"));
        assertFalse(missing.succeeded());
        assertNull(user(missing));
        // The failure carries no user and a message naming the id that was looked up.
        assertEquals("Failed to getUser (amazonId=amzn1.account.NOBODY).", message(missing));
    }

    @Test
    public void getUserByAndroidIdFindsTheMemberOrFails() throws Exception {
        syncedHousehold();
        // Owner on 0; the Android user each new member got (10 or 11) depends on the order they were added.
        for (final AmazonUser member : deviceUsers()) {
            // getAndroidId returns an Integer, and unboxing it here throws if a member has none,
            // so every synced member must have an Android user.
            final int androidId = member.getAndroidId();
            final UserResponse found = callForUser(GET_USER_BY_ANDROID_ID, data -> data.writeInt(androidId));
            assertTrue(found.toString(), found.succeeded());
            assertEquals(member.getName(), user(found).getName());
            assertEquals(Integer.valueOf(androidId), user(found).getAndroidId());
        }

        final UserResponse missing = callForUser(GET_USER_BY_ANDROID_ID, data -> data.writeInt(42));
        assertFalse(missing.succeeded());
        assertNull(user(missing));
        assertEquals("Failed to getUser (androidId=42).", message(missing));
        // The user helper knows no Android user 42 either, so the id is absent from the device and
        // not only from the model.
        assertNull(H2Application.getManagerFactory().getUserHelper().getAndroidUserInfo(42));
    }
}
