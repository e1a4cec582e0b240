/*
 * Builds the workflow chain and the command objects for user and household operations,
 * implementing the workflow factory contract that H2ControllerFactory hands to
 * HouseholdController. Every method constructs and returns a new object on each call. Unlike the
 * other factories here, nothing is held in a LazyObject or cached, and the class has no fields.
 * Methods that take arguments pass them unchanged and in the same order to the constructor, and
 * the rest call no-argument constructors.
 */
package com.amazon.alta.h2clientservice.factories;

import com.amazon.alta.h2clientservice.workflow.UserWorkflowChain;
import com.amazon.alta.h2clientservice.workflow.commands.AddUserToCloudCommand;
import com.amazon.alta.h2clientservice.workflow.commands.AddUserToHouseholdModelCommand;
import com.amazon.alta.h2clientservice.workflow.commands.CopyIconCommand;
import com.amazon.alta.h2clientservice.workflow.commands.CreateAndroidUserCommand;
import com.amazon.alta.h2clientservice.workflow.commands.DeregisterAccountCommand;
import com.amazon.alta.h2clientservice.workflow.commands.DownloadAllAvatarsCommand;
import com.amazon.alta.h2clientservice.workflow.commands.DownloadIconCommand;
import com.amazon.alta.h2clientservice.workflow.commands.LinkUserCommand;
import com.amazon.alta.h2clientservice.workflow.commands.ModifyUserInHouseholdModelCommand;
import com.amazon.alta.h2clientservice.workflow.commands.PeekHouseholdCommand;
import com.amazon.alta.h2clientservice.workflow.commands.PromoteUserInCloudCommand;
import com.amazon.alta.h2clientservice.workflow.commands.PromoteUserInHouseholdModelCommand;
import com.amazon.alta.h2clientservice.workflow.commands.RegisterAccountWithTokenCommand;
import com.amazon.alta.h2clientservice.workflow.commands.RegisterDelegatedAccountCommand;
import com.amazon.alta.h2clientservice.workflow.commands.RemoveAndroidUserCommand;
import com.amazon.alta.h2clientservice.workflow.commands.RemoveSharedBenefitsCommand;
import com.amazon.alta.h2clientservice.workflow.commands.RemoveUserFromCloudCommand;
import com.amazon.alta.h2clientservice.workflow.commands.RemoveUserFromHouseholdModelCommand;
import com.amazon.alta.h2clientservice.workflow.commands.ResetDeviceCommand;
import com.amazon.alta.h2clientservice.workflow.commands.SetSharingBenefitsCommand;
import com.amazon.alta.h2clientservice.workflow.commands.SyncHouseholdFromResponseCommand;
import com.amazon.alta.h2clientservice.workflow.commands.SyncSharedBenefitsCommand;
import com.amazon.alta.h2clientservice.workflow.commands.UpdateModifiedUserCommand;
import com.amazon.alta.h2clientservice.workflow.commands.UpdateUserInCloudCommand;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.TokenType;

import java.util.Collection;
import java.util.List;

/**
 * Holds no state, so one instance can be shared by every caller, and no call's result depends on
 * an earlier call.
 */
public final class H2WorkflowFactory implements IWorkflowFactory {
    @Override
    public UserWorkflowChain createWorkflowChain(AmazonUser user) {
        // Two calls for the same user return two distinct chain objects; the user is the only
        // input the chain receives here.
        return new UserWorkflowChain(user);
    }

    @Override
    public AddUserToCloudCommand createAddUserToCloudCommand(AmazonUser agentUser, String token) {
        // The agent user and token go straight to the constructor with no null or empty check in
        // this factory, so such values reach the command as given.
        return new AddUserToCloudCommand(agentUser, token);
    }

    @Override
    public PeekHouseholdCommand peekHouseholdCommand(AmazonUser agentUser, String token) {
        // Named without the create prefix, like the three benefit methods below; callers must use
        // these names as the interface declares them.
        return new PeekHouseholdCommand(agentUser, token);
    }

    @Override
    public SyncSharedBenefitsCommand syncSharedBenefitsCommand(AmazonUser agentUser) {
        return new SyncSharedBenefitsCommand(agentUser);
    }

    @Override
    public SetSharingBenefitsCommand setSharingBenefitsCommand(AmazonUser agentUser,
            Collection<Beneficiary> beneficiaries) {
        // Accepts any Collection of beneficiaries, while the removal method below requires a List;
        // the interface fixes both parameter types.
        return new SetSharingBenefitsCommand(agentUser, beneficiaries);
    }

    @Override
    public RemoveSharedBenefitsCommand removeSharedBenefitsCommand(AmazonUser agentUser,
            List<Beneficiary> beneficiaries) {
        return new RemoveSharedBenefitsCommand(agentUser, beneficiaries);
    }

    @Override
    public AddUserToHouseholdModelCommand createAddUserToHouseholdModelCommand() {
        // From here on, every creator except the token registration one takes no arguments, so
        // these commands receive nothing from this factory about which user or data they act on.
        return new AddUserToHouseholdModelCommand();
    }
    
    @Override
    public CopyIconCommand createCopyIconCommand() {
        return new CopyIconCommand();
    }

    @Override
    public CreateAndroidUserCommand createCreateAndroidUserCommand() {
        return new CreateAndroidUserCommand();
    }

    @Override
    public DeregisterAccountCommand createDeregisterAccountCommand() {
        return new DeregisterAccountCommand();
    }

    @Override
    public DownloadIconCommand createDownloadIconCommand() {
        return new DownloadIconCommand();
    }

    @Override
    public LinkUserCommand createLinkUserCommand() {
        return new LinkUserCommand();
    }

    @Override
    public ModifyUserInHouseholdModelCommand createModifyUserInHouseholdModelCommand() {
        return new ModifyUserInHouseholdModelCommand();
    }

    @Override
    public PromoteUserInCloudCommand createPromoteUserInCloudCommand() {
        return new PromoteUserInCloudCommand();
    }

    @Override
    public PromoteUserInHouseholdModelCommand createPromoteUserInHouseholdModelCommand() {
        return new PromoteUserInHouseholdModelCommand();
    }

    @Override
    public RegisterAccountWithTokenCommand createRegisterAccountWithTokenCommand(String token, TokenType tokenType) {
        // The only creator after the benefit methods that takes arguments: the token and its type
        // are passed in that order, with no checks here.
        return new RegisterAccountWithTokenCommand(token, tokenType);
    }

    @Override
    public RegisterDelegatedAccountCommand createRegisterDelegatedAccountCommand() {
        return new RegisterDelegatedAccountCommand();
    }

    @Override
    public RemoveAndroidUserCommand createRemoveAndroidUserCommand() {
        return new RemoveAndroidUserCommand();
    }

    @Override
    public RemoveUserFromCloudCommand createRemoveUserFromCloudCommand() {
        return new RemoveUserFromCloudCommand();
    }

    @Override
    public RemoveUserFromHouseholdModelCommand createRemoveUserFromHouseholdModelCommand() {
        return new RemoveUserFromHouseholdModelCommand();
    }

    @Override
    public ResetDeviceCommand createResetDeviceCommand() {
        return new ResetDeviceCommand();
    }

    @Override
    public SyncHouseholdFromResponseCommand createSyncHouseholdFromResponseCommand() {
        return new SyncHouseholdFromResponseCommand();
    }

    @Override
    public UpdateModifiedUserCommand createUpdateModifiedUserCommand() {
        return new UpdateModifiedUserCommand();
    }

    @Override
    public UpdateUserInCloudCommand createUpdateUserInCloudCommand() {
        return new UpdateUserInCloudCommand();
    }

    @Override
    public DownloadAllAvatarsCommand createDownloadAllAvatarsCommand() {
        // Like every creator here, it needs no earlier call on this factory, so commands can be
        // created in any order.
        return new DownloadAllAvatarsCommand();
    }
}
