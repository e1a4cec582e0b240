package com.amazon.alta.h2clientservice.workflow;

import android.util.Log;

import com.amazon.alta.h2clientservice.workflow.commands.AbstractWorkflowCommand;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.IDeepCloneable;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.LinkedList;

/**
 * Class that implements a chain of commands (the Chain of Responsibility
 * pattern) for executing a cloud workflow. Is of a specific operand type,
 * so that commands can be developed against the Operand with compile-time
 * type safety.
 *
 * @param <T> Type of the Operand for the chain of command objects.
 */
public class WorkflowChain<T extends IDeepCloneable<T>> {
    public static final String TAG = Utils.getTag(WorkflowChain.class);

    /* The chain of commands which perform the execution of the workflow. */
    private final LinkedList<AbstractWorkflowCommand<T>> mCommandChain;

    /* Stores commands to "undo" the workflow in the case of a failure. */
    private final LinkedList<AbstractWorkflowCommand<T>> mRevertChain;

    /* A list of commands stored for each element of mCommandChain which will
     * undo all actions taken by the accompanying mCommandChain element if
     * successfully executed. Should the workflow encounter a failure, want to
     * be able to roll back workflows after commands have already been executed.
     * As such, also take care to ensure that order of mCommandChain and
     * mReverters match.
     */
    private final LinkedList<AbstractWorkflowCommand<T>> mReverters;

    /* The model that the commands of this chain operate on. */
    private T mOperand;

    /**
     * Constructor that takes the operand object of this workflow.
     *
     * @param operand Model to base this chain of command on. Ideally should
     * not be a null object (can't think why you would want to be in a
     * workflow without a model).
     */
    public WorkflowChain(final T operand) {
        mCommandChain = new LinkedList<AbstractWorkflowCommand<T>>();

        mRevertChain = new LinkedList<AbstractWorkflowCommand<T>>();

        mReverters = new LinkedList<AbstractWorkflowCommand<T>>();

        mOperand = operand;
    }

    /**
     * @return The current operand of this workflow.
     */
    public final T getOperand() {
        return mOperand;
    }

    /**
     * Adds an AbstractWorkflowCommand-derived command to the command chain.
     *
     * @param command Workflow command which implements the action desired
     * at that point in the workflow.
     */
    public final void addCommand(final AbstractWorkflowCommand<T> command) {
        addCommand(command, null, false);
    }

    /**
     * Adds an AbstractWorkflowCommand-derived command to the command chain and
     * sets the new AbstractWorkflowCommand-derived command to continue
     * on failure.
     *
     * @param command Workflow command which implements the action desired
     *                at that point in the workflow.
     */
    public final void addCommandContinuingOnFailure(final AbstractWorkflowCommand<T> command) {
        addCommand(command, null, true);
    }
    /**
     * Adds an AbstractWorkflowCommand-derived command to the command chain, and
     * maps a reverter to it.
     *
     * @param command Workflow command which implements the action desired
     * at that point in the workflow.
     *
     * @param reverter Workflow command which restores downstream resources /
     * data to the state they were in before command was executed.
     */
    public final void addCommand(final AbstractWorkflowCommand<T> command,
            final AbstractWorkflowCommand<T> reverter) {
        addCommand(command, reverter, false);
    }

    /**
     * Sets whether the current command should continue on failure
     * and adds an AbstractWorkflowCommand-derived command to the command chain
     * and maps a reverter to it.
     *
     * @param command Workflow command which implements the action desired
     * at that point in the workflow.
     *
     * @param reverter Workflow command which restores downstream resources /
     * data to the state they were in before command was executed.
     *
     * @param continueOnFailure Sets whether the workflow should stop or continue
     *                          if the command results in failure.
     */
    private void addCommand(final AbstractWorkflowCommand<T> command,
            final AbstractWorkflowCommand<T> reverter,
            final boolean continueOnFailure) {
        command.setContinueOnFailure(continueOnFailure);
        mCommandChain.add(command);
        // A reverter slot is added for every command, null included. This keeps mReverters aligned
        // with mCommandChain, because doNext pops the head of both together.
        mReverters.add(reverter);
    }

    /**
     * Executes the command chain that has been built.
     *
     * @return H2Response containing information describing either successful
     * workflow execution or the reason for workflow failure.
     */
    public final H2Response executeWorkflow() {
        H2Response currentStatus;

        // Commands are removed as they run, so the chain runs at most once. A second call, or a
        // chain that is empty from the start, returns success.
        while (!mCommandChain.isEmpty()) {
            /* Any Reverter action we take will need to happen here. If we
             * succeed then keep on truckin'.
             */
            currentStatus = doNext(mCommandChain, mReverters);
            if (!currentStatus.succeeded()) {
                // Reverters run newest first because doNext puts each one at the front of
                // mRevertChain. The failing command's own reverter was never queued, so it does
                // not run.
                while (!mRevertChain.isEmpty()) {
                    // A null reverter list means reverters never get reverters of their own.
                    final H2Response revertingStatus = doNext(mRevertChain, null);
                    if (!revertingStatus.succeeded()) {
                        Log.e(TAG, "We failed reverting the workflow too. Prepare to abandon ship.");
                        // Reverting stops at the first reverter that fails. Later reverters stay
                        // queued and the original failure is still returned.
                        break;
                    }
                }
                // Any commands not yet run, and their reverters, are left unexecuted in the lists.
                return currentStatus;
            }
        }

        return H2Response.success();
    }

    /**
     * Get next command to execute from the given LinkedList.
     * This will be the first element of the LinkedList and
     * this method will remove it from the given List.
     *
     * @param chain LinkedList to return command from.
     * @return The next command if one exists or null.
     */
    private static <C> C getNextCommand(final LinkedList<C> chain) {
        C nextCommand = null;
        if (!chain.isEmpty()) {
            // The head is removed, so each command or reverter is handed out only once.
            nextCommand = chain.removeFirst();
        }
        return nextCommand;
    }

    /**
     * Takes next top command from the supplied chain, and executes it,
     * retrying while it fails and retries remain. On success its reverter,
     * if any, is put at the front of the revert chain.
     *
     * @param currentCommandChain Command chain of interest for this operation.
     * Could be the default mCommandChain, or the mRevertChain if the default
     * mCommandChain has failed.
     *
     * @param currentRevertChain Reverters matching currentCommandChain, pass in
     * null when currentCommandChain is mRevertChain itself.
     *
     * @return H2Response containing information describing either successful
     * command execution or the reason for command failure.
     */
    private H2Response doNext(final LinkedList<AbstractWorkflowCommand<T>> currentCommandChain,
            final LinkedList<AbstractWorkflowCommand<T>> currentRevertChain) {
        final AbstractWorkflowCommand<T> topCommand = getNextCommand(currentCommandChain);
        AbstractWorkflowCommand<T> reverter = null;
        if (currentRevertChain != null) {
            // The reverter is taken even if the command later fails or is invalid, which keeps
            // both lists in step.
            reverter = getNextCommand(currentRevertChain);
        }
        H2Response status = null;

        // Only happens if the list is empty. That counts as success.
        if (topCommand == null) {
            status = H2Response.success();
        } else {
            final String commandName = topCommand.getClass().getSimpleName();
            // Each command starts from the operand as the previous command left it.
            topCommand.setOperand(mOperand);
            // Invalid inputs fail without running or retrying the command. continueOnFailure is
            // not applied here, so this failure always stops the workflow or the revert.
            if (topCommand.validateInputs()) {
                // The command runs at least once. After a failure it is retried while
                // decrementRetryCount() returns a positive value.
                do {
                    long startTime = System.currentTimeMillis();
                    Log.i(TAG, Thread.currentThread().getName()
                            + " - Executing command "
                            + commandName);
                    status = topCommand.executeCommand();
                    Log.i(TAG, Thread.currentThread().getName()
                            + " - Command "
                            + commandName
                            + " finished (result="
                            + status
                            + ") in "
                            + (System.currentTimeMillis() - startTime)
                            + "ms.");
                } while(!status.succeeded() && topCommand.decrementRetryCount() > 0);

                // The operand is taken back after the last attempt, so changes persist even when
                // the command failed.
                mOperand = topCommand.getOperand();

                // Commands marked continue-on-failure never queue a reverter, even when they
                // succeed.
                if (status.succeeded()
                    && !topCommand.shouldContinueOnFailure()
                    && reverter != null) {
                    mRevertChain.addFirst(reverter);
                }

                if (!status.succeeded() && topCommand.shouldContinueOnFailure()) {
                    // The failure is reported as success so the loop moves on to the next command.
                    // The retries have already been used up.
                    status = H2Response.success();
                }

            } else {
                status = H2Response.failure(
                        "Inputs to workflow chain are invalid,");
            }
        }

        return status;
    }
}
