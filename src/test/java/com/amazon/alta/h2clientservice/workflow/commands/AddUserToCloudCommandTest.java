/*
 * Runs AddUserToCloudCommand in a UserWorkflowChain against the stub HH2 server from
 * ServiceTestBase and checks which id the chain's operand ends with. signInAgent must run first:
 * it sets mAgent, a registered adult on Android user 0, which each command is built with. add
 * builds a one-command chain, puts the result in the caller's array and returns the operand. The
 * server's member lists and call log then show the ids it assigned and how many addUser calls were
 * made.
 */
package com.amazon.alta.h2clientservice.workflow.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.alta.h2clientservice.ServiceTestBase;
import com.amazon.alta.h2clientservice.workflow.UserWorkflowChain;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Birthdate;
import com.amazon.alta.h2shared.models.Gender;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.FileUtilities;

import org.junit.Test;

import stubs.hh2.HouseholdStore;

/** Which id the added user takes from the cloud's answer, and what a refusal leaves behind. */
public class AddUserToCloudCommandTest extends ServiceTestBase {

    /**
     * Null until signInAgent; a test may replace it to change the agent's role.
     */
    private AmazonUser mAgent;

    /**
     * Only the role, directed id and name vary; a child also gets the placeholder icon, a gender
     * and a birthdate.
     */
    private static AmazonUser member(final HouseholdRole role, final String directedId, final String name) {
        // A child goes to the cloud with an avatar, a gender and a birthday, as the controller builds it.
        final boolean child = role == HouseholdRole.CHILD;
        return new AmazonUser(UserState.CLOUD, role, UserExperience.STANDARD, directedId, null, null, name, null,
                child ? FileUtilities.getPlaceholderIconUrl() : null, null, child ? Gender.MALE : null,
                child ? new Birthdate(2015, 1, 2) : null);
    }

    /** Runs the command in a chain as the controller does; returns the chain's operand. */
    private AmazonUser add(final AmazonUser user, final H2Response[] result) {
        final UserWorkflowChain chain = new UserWorkflowChain(user);
        // The command carries the agent whose account makes the cloud call.
        chain.addCommand(new AddUserToCloudCommand(mAgent, null));
        // The result goes out through the array because the return value is the operand.
        result[0] = chain.executeWorkflow();
        return chain.getOperand();
    }

    private void signInAgent() throws Exception {
        // signIn returns the directed id that the stub server holds for this sign-in on Android
        // user 0.
        mAgent = new AmazonUser(UserState.REGISTERED, HouseholdRole.ADULT, UserExperience.STANDARD,
                signIn("owner@example.com", 0), null, 0, "Olivia", null, null, null, null, null);
    }

    @Test
    public void theAddedUserTakesTheNewIdThatIsNotTheAgentsByItsRole() throws Exception {
        signInAgent();
        final H2Response[] result = new H2Response[1];

        // No household yet: the agent goes along and its own id is left out of the new ids.
        final AmazonUser child = add(member(HouseholdRole.CHILD, null, "Kid"), result);
        assertTrue(result[0].toString(), result[0].succeeded());
        // The agent joined the new household first, so the child is member 1 and must hold the id
        // the server gave it.
        final HouseholdStore.Member cloudChild = server.members(server.householdOf(mAgent.getDirectedId())).get(1);
        assertEquals(cloudChild.getDirectedId(), child.getDirectedId());

        final AmazonUser pending = add(member(HouseholdRole.PENDING_ADULT, null, "Pat"), result);
        assertTrue(result[0].succeeded());
        // A pending adult gets no directed id, only the pending id the server gave the third
        // member.
        assertNull(pending.getDirectedId());
        assertEquals(server.members(server.householdOf(mAgent.getDirectedId())).get(2).getPendingId(),
                pending.getPendingId());
    }

    @Test
    public void aRefusalGivesTheCloudsErrorWithoutRetryAnAdultKeepsItsIdAndANonAdultAgentIsInvalid() throws Exception {
        signInAgent();
        final H2Response[] result = new H2Response[1];
        // The server refuses this name with UNSUPPORTED_CHARACTERS, and the operand's directed id
        // stays null.
        final AmazonUser refused = add(member(HouseholdRole.CHILD, null, "\u674e"), result);
        assertFalse(result[0].succeeded());
        assertEquals(HouseholdError.UNSUPPORTED_CHARACTERS, result[0].getErrorCode());
        assertNull(refused.getDirectedId());
        // Exactly one addUser call was made, so the chain did not retry the refusal.
        assertEquals(1, server.calls().stream().filter(c -> c.startsWith("addUser")).count());

        // An adult keeps the id it was added with.
        final AmazonUser adult = add(member(HouseholdRole.ADULT, "amzn1.account.SAM", "Sam"), result);
        assertTrue(result[0].succeeded());
        assertEquals("amzn1.account.SAM", adult.getDirectedId());
        assertNull(adult.getPendingId());

        // The agent keeps its id but now has the child role.
        mAgent = member(HouseholdRole.CHILD, mAgent.getDirectedId(), "Olivia");
        add(member(HouseholdRole.CHILD, null, "Kid"), result);
        assertFalse(result[0].succeeded());
        // Only the adult's add raised the count from 1 to 2; the invalid agent's add fails without
        // sending anything.
        assertEquals(2, server.calls().stream().filter(c -> c.startsWith("addUser")).count());
    }
}
