package com.amazon.alta.h2clientservice.workflow.commands;

import com.amazon.alta.h2clientservice.hh2service.HH2Response;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.IDeepCloneable;

/**
 * Contains the basic members of a WorkflowManager command.  Abstracts a single unit of work that has any inputs
 * necessary to complete the command as well as pre- and post- command operations that have to occur prior to the
 * execution of the main command functionality to ensure success or failure.
 */
public abstract class AbstractWorkflowCommand<T extends IDeepCloneable<T>> {

    /**
     * The type of object that is being operated on.
     */
    T mOperand;

    /**
     * Number of times to attempt to perform the command.
     */
    int mRetryCount;

    private boolean mContinueOnFailure;

    /**
     * getInitialRetryCount is overridable and runs here, before subclass fields are set, so
     * overrides must return a constant and not read instance state.
     */
    public AbstractWorkflowCommand() {
        this.mRetryCount = getInitialRetryCount();
    }

    /**
     * Return the operand.
     */
    public final T getOperand() {
        return mOperand;
    }

    /**
     * Set operand for this command.
     * @param operand the operand
     */
    public final void setOperand(final T operand) {
        // A null operand is ignored, leaving any earlier operand in place.
        if (operand != null) {
            // Stores the deepClone result rather than the caller's reference; commands edit this
            // stored instance, so results are read back through getOperand.
            this.mOperand = operand.deepClone();
        }
    }

    /**
     * Get whether this command should continue in spite of failure.
     */
    public final boolean shouldContinueOnFailure() {
        return mContinueOnFailure;
    }

    /**
     * Whether this command should continue on failure.
     */
    public final void setContinueOnFailure(final boolean continueOnFailure) {
        mContinueOnFailure = continueOnFailure;
    }

    protected int getInitialRetryCount() {
        return 1;
    }

    /**
     * @return number of retries remaining.
     */
    public final int decrementRetryCount() {
        // Pre-decrement: starting from 3, calls return 2, 1, 0, and further calls go negative.
        return --mRetryCount;
    }

    /**
     * Check the inputs to ensure they are both valid and sufficient in order to fulfill this command.
     *
     * @return true if command is ready to be executed, false otherwise.
     */
    public abstract boolean validateInputs();

    /**
     * Calls the main functionality associated with this command.
     *
     * @return appropriate h2response corresponding to the success of this operation.
     */
    public abstract H2Response executeCommand();

    /**
     * Checks whether we should retry. Only server errors (5xx) keep the remaining retries.
     * @param r HH2Response which failed.
     */
    protected final void handleServiceFailure(final HH2Response r) {
        // Any status outside 500-599 ends retries: 404 sets the count to 0, while 503 leaves it
        // unchanged. This method never decrements.
        if (r.mHTTPStatusCode < 500 || r.mHTTPStatusCode >= 600) {
            mRetryCount = 0;
        }
    }
}
