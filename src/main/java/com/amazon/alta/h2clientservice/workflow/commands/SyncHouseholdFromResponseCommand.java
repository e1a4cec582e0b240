package com.amazon.alta.h2clientservice.workflow.commands;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;

/**
 * Copy the newly downloaded household from the shared response data and
 * ensure local models are up-to-date.
 */
public final class SyncHouseholdFromResponseCommand extends AbstractWorkflowCommand<AmazonUser> {

    private final HouseholdController mHouseholdController =
            H2Application.getControllerFactory().getHouseholdController();

    @Override
    public final boolean validateInputs() {
        // This command has no inputs of its own and reads the shared response data through the
        // household controller.
        return true;
    }

    @Override
    public final H2Response executeCommand() {
        // The controller's H2Response is returned unchanged as this command's result.
        return mHouseholdController.syncHouseholdFromResponse();
    }
}
