/*
 * Uses the stub HH2 server to build a household of an owner, a pending adult and a child, stores
 * its id in the config helper, and runs RemoveUserFromCloudCommand against it alone or in a chain.
 * household must run first in each test: it signs in the owner and sets mHouseholdId.
 * validateInputs reads the id through the config, and pendingIds reads the household from the
 * server. The tests compare the server's call log and member list before and after, to tell
 * whether a request was sent and what it removed.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.ServiceTestBase;
import com.amazon.alta.h2clientservice.workflow.UserWorkflowChain;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserState;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.hh2.HH2Server;
import stubs.hh2.HouseholdStore;

/**
 * RemoveUserFromCloudCommand, as removeUserFromHousehold and leaveHousehold run it: it needs the
 * device's household id, removes a pending adult by its pending id and everyone else by directed id,
 * and does not retry what the server refused.
 */
public class RemoveUserFromCloudCommandTest extends ServiceTestBase {
    /**
     * The pending adult's id, sent as its customerDirectedId in the addUser payload and read back
     * as its pending id.
     */
    private static final String PENDING = "amzn1.account.PENDINGPAT";

    /**
     * The tests write the household id through this helper, and the command's validation follows
     * it.
     */
    private final ConfigHelper mConfig = H2Application.getManagerFactory().getConfigHelper();
    private String mHouseholdId;

    /** Owner on Android user 0, and in the cloud a household of the owner, a pending adult and a child. */
    private void household() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        // The owner posts one addUser with three members: itself, the pending adult and a child
        // with no directed id.
        final HH2Server.Reply reply = server.post("addUser", owner, "{\"memberDataList\":["
                + "{\"householdRole\":\"ADULT\",\"customerDirectedId\":\"" + owner + "\",\"firstName\":\"Olivia\"},"
                + "{\"householdRole\":\"PENDING_ADULT\",\"customerDirectedId\":\"" + PENDING + "\",\"firstName\":\"Pat\"},"
                + "{\"householdRole\":\"CHILD\",\"firstName\":\"Kid\",\"gender\":\"Female\","
                + "\"birthday\":{\"year\":\"2016\",\"month\":\"5\",\"day\":\"4\"},\"customerUserExperience\":\"KFT\"}]}");
        // Putting the reply in the message shows the server's answer if setup fails.
        assertEquals(reply.toString(), 200, reply.status);
        mHouseholdId = server.householdOf(owner);
        mConfig.setHouseholdId(mHouseholdId);
    }

    /**
     * Only the role and the two ids vary between the operands.
     */
    private static AmazonUser user(final HouseholdRole role, final String directedId, final String pendingId) {
        return new AmazonUser(UserState.CLOUD, role, UserExperience.STANDARD, directedId, pendingId, null, "Pat",
                null, null, null, null, null);
    }

    /**
     * Outside a chain, the operand has to be set directly.
     */
    private static RemoveUserFromCloudCommand command(final AmazonUser operand) {
        final RemoveUserFromCloudCommand command = new RemoveUserFromCloudCommand();
        command.setOperand(operand);
        return command;
    }

    /**
     * Collects the pending ids of the server's members; after setup it holds just PENDING.
     */
    private List<String> pendingIds() {
        final List<String> ids = new ArrayList<>();
        for (final HouseholdStore.Member member : server.members(mHouseholdId)) {
            if (member.getPendingId() != null) {
                ids.add(member.getPendingId());
            }
        }
        return ids;
    }

    @Test
    public void theDevicesHouseholdIdIsRequired() throws Exception {
        household();
        final AmazonUser pending = user(HouseholdRole.PENDING_ADULT, null, PENDING);
        assertTrue(command(pending).validateInputs());
        // An empty id and a null id both fail validation.
        mConfig.setHouseholdId("");
        assertFalse(command(pending).validateInputs());
        mConfig.setHouseholdId(null);
        assertFalse(command(pending).validateInputs());
        // A command with no operand fails validation.
        assertFalse(new RemoveUserFromCloudCommand().validateInputs());
    }

    @Test
    public void aPendingAdultIsRemovedByItsPendingId() throws Exception {
        household();
        assertEquals(1, pendingIds().size());

        // Without its pending id the request is never sent.
        final int before = server.calls().size();
        final H2Response withoutId = command(user(HouseholdRole.PENDING_ADULT, null, null)).executeCommand();
        assertFalse(withoutId.succeeded());
        assertEquals(before, server.calls().size());

        final H2Response removed = command(user(HouseholdRole.PENDING_ADULT, null, PENDING)).executeCommand();
        assertTrue(removed.toString(), removed.succeeded());
        assertTrue(pendingIds().isEmpty());
        // Three members were set up and one was removed.
        assertEquals(3 - 1, server.members(mHouseholdId).size());
    }

    @Test
    public void aRefusedRemovalIsNotRetried() throws Exception {
        household();
        // The server holds no such directed id, so it refuses the removal.
        final UserWorkflowChain chain = new UserWorkflowChain(user(HouseholdRole.ADULT, "amzn1.account.NOBODY", null));
        chain.addCommand(new RemoveUserFromCloudCommand());
        final int before = server.calls().size();

        final H2Response result = chain.executeWorkflow();
        assertFalse(result.succeeded());
        // The failure text names the id that was refused.
        assertTrue(result.toString(), result.toString().contains("amzn1.account.NOBODY"));
        // Exactly one call was made, although the chain retries failures.
        assertEquals(server.calls().toString(), before + 1, server.calls().size());
        // The refusal left all three members in place.
        assertEquals(3, server.members(mHouseholdId).size());
    }
}
