/*
 * Tests UserWorkflowChain with a scripted command. Step logs its name in mRan, appends its name to
 * the operand's icon path, and answers successes or failures from a queue. Commands are added,
 * optionally with a reverter, and executeWorkflow runs them in order on one AmazonUser operand,
 * retrying a failing command. After a failure it runs the reverters of completed commands, newest
 * first. mRan records every run of commands and reverters, so its order is what the tests compare.
 */
package com.amazon.alta.h2clientservice.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.alta.h2clientservice.workflow.commands.AbstractWorkflowCommand;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** The chain's rules: order, operand hand-over, retries, continue-on-failure and reverters on failure. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowChainTest {

    /**
     * Shared by every Step of one test, in run order.
     */
    private final List<String> mRan = new ArrayList<>();

    /** Records each run, appends its name to the operand's icon path, and answers the queued results. */
    private class Step extends AbstractWorkflowCommand<AmazonUser> {
        private final String mName;
        private final LinkedList<Boolean> mResults;
        private final boolean mValid;

        /**
         * Each run takes the next queued result: true succeeds and false fails.
         */
        Step(final String name, final boolean valid, final Boolean... results) {
            mName = name;
            mValid = valid;
            mResults = new LinkedList<>(Arrays.asList(results));
        }

        @Override
        protected int getInitialRetryCount() {
            // The traces show three runs for a command that keeps failing, so this counts total
            // attempts, not extra ones.
            return 3;
        }

        @Override
        public boolean validateInputs() {
            return mValid;
        }

        @Override
        public H2Response executeCommand() {
            mRan.add(mName);
            // Writing to the operand shows that each command sees the operand the previous one
            // left.
            getOperand().setIconPath(getOperand().getIconPath() + mName);
            // Once the queue is empty every run succeeds, so ok() always succeeds and Step("b",
            // true, false, false, true) succeeds on its third run.
            return mResults.isEmpty() || mResults.removeFirst() ? H2Response.success() : H2Response.failure(mName);
        }
    }

    private Step ok(final String name) {
        return new Step(name, true);
    }

    private Step failing(final String name) {
        // Three failures use up all three attempts.
        return new Step(name, true, false, false, false);
    }

    private static UserWorkflowChain chain() {
        // The icon path starts empty, so it ends up holding only the appended names.
        return new UserWorkflowChain(new AmazonUser(UserState.CLOUD, HouseholdRole.ADULT, UserExperience.STANDARD,
                "amzn1.account.A", null, null, "A", null, null, "", null, null));
    }

    @Test
    public void commandsRunInOrderOnTheOperandTheLastOneLeftAndRetryWhileTheyFail() {
        final UserWorkflowChain chain = chain();
        chain.addCommand(ok("a"));
        chain.addCommand(new Step("b", true, false, false, true));
        chain.addCommand(ok("c"));

        assertTrue(chain.executeWorkflow().succeeded());
        assertEquals(Arrays.asList("a", "b", "b", "b", "c"), mRan);
        // "abbbc" shows that failed attempts also changed the operand and that c saw b's result.
        assertEquals("abbbc", chain.getOperand().getIconPath());
    }

    @Test
    public void aFailureRunsTheRevertersOfTheDoneCommandsNewestFirstAndStops() {
        final UserWorkflowChain chain = chain();
        chain.addCommand(ok("a"), ok("undoA"));
        chain.addCommand(ok("b"), ok("undoB"));
        chain.addCommandContinuingOnFailure(failing("tolerated"));
        chain.addCommand(failing("c"), ok("undoC"));
        chain.addCommand(ok("d"), ok("undoD"));

        final H2Response result = chain.executeWorkflow();
        assertFalse(result.succeeded());
        // "tolerated" fails all 3 attempts and the chain goes on; "c" fails 3 times and its own
        // reverter and "d" never run.
        assertEquals(Arrays.asList("a", "b", "tolerated", "tolerated", "tolerated", "c", "c", "c", "undoB", "undoA"),
                mRan);
    }

    @Test
    public void invalidInputsFailWithoutRunningAndARevertFailureStopsReverting() {
        final UserWorkflowChain chain = chain();
        chain.addCommand(ok("a"), ok("undoA"));
        chain.addCommand(ok("b"), failing("undoB"));
        // Its inputs are invalid, so it never runs and its reverter is skipped. Reverting starts
        // at undoB, which fails three times, so undoA never runs.
        chain.addCommand(new Step("invalid", false), ok("undoInvalid"));

        assertFalse(chain.executeWorkflow().succeeded());
        assertEquals(Arrays.asList("a", "b", "undoB", "undoB", "undoB"), mRan);
    }
}
