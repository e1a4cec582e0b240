package com.amazon.alta.h2clientservice.workflow;

import com.amazon.alta.h2shared.models.AmazonUser;

/**
 * Extension of WorkflowChain operating on an AmazonUser.
 */
public final class UserWorkflowChain extends WorkflowChain<AmazonUser> {

    /**
     * Constructor that takes a user as the operand to the WorkflowChain.
     * @param operand User to apply the subsequent workflow command
     * objects against.
     */
    public UserWorkflowChain(final AmazonUser operand) {
        // AmazonUser must implement IDeepCloneable<AmazonUser> to meet WorkflowChain's type bound.
        super(operand);
    }
}
