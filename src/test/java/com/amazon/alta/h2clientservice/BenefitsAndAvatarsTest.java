/*
 * Checks shared benefits and avatar downloads through the bound service. Each test first syncs a
 * household of owner, second adult and child from HH2Server, sends one transaction, and then
 * compares the server's record with what the device reports through GET_SHARED_BENEFITS, or with
 * the files in the avatar stores. Benefit names travel as keys of a JSONObject whose values are
 * all true, and sharedOnDevice flattens those into name sets so they compare directly with the
 * server's map. household() fills the three fields, so it must run before share, which reads
 * mHouseholdId.
 */
package com.amazon.alta.h2clientservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.utils.AvatarSortOrderUtils;
import com.amazon.alta.h2shared.utils.FileUtilities;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.hh2.HouseholdStore;

/** Shared benefits and avatars, through the bound service as a client would call them. */
public class BenefitsAndAvatarsTest extends ServiceTestBase {
    private String mOwner;
    private String mHouseholdId;
    private String mChild;

    /** The owner on user 0, with a child and a second adult synced from the cloud household. */
    private void household() throws Exception {
        // mOwner, mHouseholdId and mChild are set by household() and stay null until then.
        mOwner = syncedHousehold();
        mHouseholdId = server.householdOf(mOwner);
        // If several members had the CHILD role, the last one listed would win; the assert fails
        // when there is none.
        for (final HouseholdStore.Member m : server.members(mHouseholdId)) {
            if ("CHILD".equals(m.getRole())) {
                mChild = m.getDirectedId();
            }
        }
        assertNotNull(mChild);
    }

    private static Beneficiary beneficiary(final String directedId, final String... benefits) throws Exception {
        final JSONObject map = new JSONObject();
        for (final String benefit : benefits) {
            map.put(benefit, true);
        }
        return new Beneficiary(directedId, map);
    }

    /**
     * Share transactions read the household id first and then the typed list of beneficiaries.
     */
    private H2Response share(final int code, final Beneficiary... beneficiaries) throws Exception {
        return callForStatus(code, data -> {
            data.writeString(mHouseholdId);
            data.writeTypedList(Arrays.asList(beneficiaries));
        });
    }

    /** getSharedBenefits as directedId -> benefit names. */
    private Map<String, Set<String>> sharedOnDevice() throws Exception {
        final Map<String, Set<String>> shared = new HashMap<>();
        // A null argument writer sends the transaction with no arguments.
        for (final Beneficiary b : beneficiaries(callForBenefits(GET_SHARED_BENEFITS, null))) {
            final Set<String> names = new HashSet<>();
            // Only the keys count as benefit names; their true values are ignored.
            for (final java.util.Iterator<String> it = b.getBenefitMap().keys(); it.hasNext();) {
                names.add(it.next());
            }
            shared.put(b.getDirectedId(), names);
        }
        return shared;
    }

    private static Set<String> set(final String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void setSharingBenefitsRecordsBothBeneficiaries() throws Exception {
        household();
        final H2Response response = share(SET_SHARING_BENEFITS,
                beneficiary(HouseholdSyncTest.OTHER_ADULT, "PRIME_VIDEO", "KINDLE"), beneficiary(mChild, "PRIME_VIDEO"));
        assertTrue(response.toString(), response.succeeded());

        final Map<String, Set<String>> expected = new HashMap<>();
        expected.put(HouseholdSyncTest.OTHER_ADULT, set("PRIME_VIDEO", "KINDLE"));
        expected.put(mChild, set("PRIME_VIDEO"));
        // Copying into a HashMap makes the comparison go by content whatever Map type the server
        // returns.
        assertEquals(expected, new HashMap<>(server.sharedBenefits(mOwner)));
        assertEquals(expected, sharedOnDevice());
    }

    @Test
    public void removeSharedBenefitsDropsOneBeneficiary() throws Exception {
        household();
        assertTrue(share(SET_SHARING_BENEFITS,
                beneficiary(HouseholdSyncTest.OTHER_ADULT, "PRIME_VIDEO"), beneficiary(mChild, "PRIME_VIDEO")).succeeded());

        final H2Response response = share(REMOVE_SHARED_BENEFITS, beneficiary(mChild, "PRIME_VIDEO"));
        assertTrue(response.toString(), response.succeeded());
        // Removing one beneficiary leaves the other on both the server and the device.
        assertEquals(Collections.singleton(HouseholdSyncTest.OTHER_ADULT), server.sharedBenefits(mOwner).keySet());
        assertEquals(Collections.singleton(HouseholdSyncTest.OTHER_ADULT), sharedOnDevice().keySet());
    }

    @Test
    public void syncSharedBenefitsFetchesWhatAnotherDeviceSet() throws Exception {
        household();
        // Posting straight to the server as the owner acts like another device; this device sees
        // nothing until it syncs.
        assertEquals(200, server.post("setSharingBenefits", mOwner, "{\"beneficiariesList\":[{\"customerDirectedId\":\""
                + HouseholdSyncTest.OTHER_ADULT + "\",\"benefitMap\":{\"MUSIC\":true}}]}").status);
        assertTrue(sharedOnDevice().isEmpty());

        final H2Response response = callForStatus(SYNC_SHARED_BENEFITS, data -> data.writeString(mHouseholdId));
        assertTrue(response.toString(), response.succeeded());
        assertEquals(Collections.singletonMap(HouseholdSyncTest.OTHER_ADULT, set("MUSIC")), sharedOnDevice());
    }

    @Test
    public void downloadAvatarsStoresEveryListedImage() throws Exception {
        household();
        final UserResponse response = callForUser(DOWNLOAD_AVATARS, null);
        assertTrue(response.toString(), response.succeeded());

        // Each row holds a store directory and then its three avatar names in listed order, and
        // position i (1 to 3) is the sort order the stored file name must carry.
        final String[][] stores = {
            {FileUtilities.getAdultIconStorePath(""), "adult_red", "adult_green", "adult_blue"},
            {FileUtilities.getChildIconStorePath(""), "child_yellow", "child_purple", "child_orange"},
        };
        for (final String[] store : stores) {
            // Exactly three files means nothing beyond the listed avatars was written.
            final List<String> files = Arrays.asList(new File(store[0]).list());
            assertEquals(files.toString(), 3, files.size());
            for (int i = 1; i < store.length; i++) {
                // Expected file name: the avatar URL escaped for use as a file name, with its sort
                // order added, e.g. order 1 for the first listed.
                final String name = AvatarSortOrderUtils.addSortOrder(
                        FileUtilities.escapeURL(server.avatarUrl(store[i])), i);
                assertTrue(name + " in " + files, files.contains(name));
                // The file decodes as a bitmap, so real image bytes were stored.
                assertNotNull(name, BitmapFactory.decodeFile(new File(store[0], name).getPath()));
            }
        }
    }

    @Test
    public void downloadAvatarsAgainKeepsListedFilesInTheirOrderAndDropsUnlisted() throws Exception {
        household();
        final File store = new File(FileUtilities.getAdultIconStorePath(""));
        final String red = FileUtilities.escapeURL(server.avatarUrl("adult_red"));
        // A listed avatar stored under the wrong order 7 (it is listed first), and an unlisted one
        // under order 1.
        final File misordered = new File(store, AvatarSortOrderUtils.addSortOrder(red, 7));
        final File unlisted = new File(store, AvatarSortOrderUtils.addSortOrder("http:%2F%2Fgone.png", 1));
        Files.write(misordered.toPath(), new byte[] {1});
        Files.write(unlisted.toPath(), new byte[] {1});

        assertTrue(callForUser(DOWNLOAD_AVATARS, null).succeeded());
        final File renamed = new File(store, AvatarSortOrderUtils.addSortOrder(red, 1));
        // A one-byte file under the new name shows the existing file was renamed and not
        // downloaded again.
        assertEquals(1, renamed.length()); // kept, not downloaded again
        assertFalse(misordered.exists());
        assertFalse(unlisted.exists());
        // Only the three listed avatars remain.
        assertEquals(3, store.list().length);
    }

    @Test
    public void failuresAreReportedToTheCaller() throws Exception {
        household();
        // A beneficiary outside the household: the server answers false for it.
        final String stranger = "amzn1.account.STRANGER";
        // The server refuses a stranger, and nothing is recorded for the owner.
        assertFalse(share(SET_SHARING_BENEFITS, beneficiary(stranger, "PRIME_VIDEO")).succeeded());
        assertFalse(share(REMOVE_SHARED_BENEFITS, beneficiary(stranger, "PRIME_VIDEO")).succeeded());
        assertTrue(server.sharedBenefits(mOwner).isEmpty());

        // The cloud cannot be reached.
        server.stop();
        // With the server stopped, both the sync and the avatar download report failure to the
        // caller instead of succeeding.
        assertFalse(callForStatus(SYNC_SHARED_BENEFITS, data -> data.writeString(mHouseholdId)).succeeded());
        assertFalse(callForUser(DOWNLOAD_AVATARS, null).succeeded());
    }
}
