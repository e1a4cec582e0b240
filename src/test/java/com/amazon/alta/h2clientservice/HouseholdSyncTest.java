/*
 * Checks the core sync. After the cloud household gains a child and a second adult, one
 * syncHouseholdFromCloud call brings both to the device model, each with an Android user and an
 * icon file, and leaves the owner REGISTERED on user 0. addChildAndAdultInCloud and OTHER_ADULT
 * are reused by the other tests to build the same household.
 */
package com.amazon.alta.h2clientservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;

import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** syncHouseholdFromCloud: the device's model follows the household the cloud holds. */
public class HouseholdSyncTest extends ServiceTestBase {
    /**
     * The directed id the second adult gets in the cloud, shared so that other tests can find or
     * remove that member.
     */
    static final String OTHER_ADULT = "amzn1.account.OTHERADULT";

    /** As another device of the owner would: the cloud household gains a child and an adult. */
    static void addChildAndAdultInCloud(final stubs.hh2.HH2Server server, final String owner) throws Exception {
        // The request repeats the owner as the first adult, so the household ends with three
        // members. The child is sent with no directed id, and the server's reply becomes the
        // failure message if the status is not 200.
        final stubs.hh2.HH2Server.Reply reply = server.post("addUser", owner, "{\"memberDataList\":["
                + "{\"householdRole\":\"ADULT\",\"customerDirectedId\":\"" + owner + "\",\"firstName\":\"Olivia\"},"
                + "{\"householdRole\":\"CHILD\",\"firstName\":\"Kid\",\"gender\":\"Female\","
                + "\"birthday\":{\"year\":\"2016\",\"month\":\"5\",\"day\":\"4\"},\"customerUserExperience\":\"KFT\"},"
                + "{\"householdRole\":\"ADULT\",\"customerDirectedId\":\"" + OTHER_ADULT + "\",\"firstName\":\"Sam\"}]}");
        assertEquals(reply.toString(), 200, reply.status);
    }

    @Test
    public void syncHouseholdFromCloudBringsTheCloudMembersToTheDevice() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        addChildAndAdultInCloud(server, owner);

        // The call's one argument is a null string.
        final H2Response response = callForStatus(SYNC_HOUSEHOLD_FROM_CLOUD, data -> data.writeString(null));
        assertTrue(response.toString(), response.succeeded());

        final Map<HouseholdRole, AmazonUser> byRole = new HashMap<>();
        final List<AmazonUser> users = deviceUsers();
        for (final AmazonUser user : users) {
            // The owner is an adult too, so skipping it keeps it from overwriting the other adult
            // in the role map.
            if (!owner.equals(user.getDirectedId())) {
                byRole.put(user.getRole(), user);
            }
        }
        assertEquals(users.toString(), 3, users.size());
        // On a TABLET each new member gets an Android user of its own, waiting for its sign-in,
        // and the next default icon; the owner stays on user 0.
        final AmazonUser child = byRole.get(HouseholdRole.CHILD);
        final AmazonUser adult = byRole.get(HouseholdRole.ADULT);
        assertEquals("Kid", child.getName());
        assertEquals(OTHER_ADULT, adult.getDirectedId());
        for (final AmazonUser user : new AmazonUser[] {child, adult}) {
            assertEquals(UserState.NEEDS_AUTH, user.getState());
            assertNotNull(user.getAndroidId());
            // Each new member's Android id names an Android user that exists, not just a number in
            // the model.
            assertNotNull(userManager().getUserInfo(user.getAndroidId()));
            assertTrue(user.getIconPath(), new File(user.getIconPath()).exists());
        }
        final AmazonUser self = users.stream().filter(u -> owner.equals(u.getDirectedId())).findFirst().get();
        assertEquals(Integer.valueOf(0), self.getAndroidId());
        assertEquals(UserState.REGISTERED, self.getState());
        assertEquals("Olivia", self.getName());
    }
}
