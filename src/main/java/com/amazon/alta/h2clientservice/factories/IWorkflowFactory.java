/*
 * Declares the contract for producing a user workflow chain and each workflow command. Code such
 * as HouseholdController, which receives the factory from H2ControllerFactory, depends on this
 * interface instead of on H2WorkflowFactory. Only the creators for the chain, cloud addition,
 * household peek, the three benefit commands and token registration take parameters; every other
 * creator takes none. The interface says nothing about reuse, so whether a call returns a new
 * object is up to the implementation.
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
 * Any implementation must supply all twenty-five methods; H2WorkflowFactory builds a new object on
 * every call.
 */
public interface IWorkflowFactory {

    /**
     * The user given here is the only input the chain gets at creation.
     */
    UserWorkflowChain createWorkflowChain(AmazonUser user);

    AddUserToCloudCommand createAddUserToCloudCommand(AmazonUser agentUser, String token);

    /**
     * This method and the next three are named without the create prefix; callers must use these
     * exact names.
     */
    PeekHouseholdCommand peekHouseholdCommand(AmazonUser agentUser, String token);

    SyncSharedBenefitsCommand syncSharedBenefitsCommand(AmazonUser agentUser);

    /**
     * Takes a Collection while the removal method below takes a List, so a Set of beneficiaries
     * can be passed here but not there.
     */
    SetSharingBenefitsCommand setSharingBenefitsCommand(AmazonUser agentUser, Collection<Beneficiary> beneficiaries);

    RemoveSharedBenefitsCommand removeSharedBenefitsCommand(AmazonUser agentUser, List<Beneficiary> beneficiaries);

    /**
     * Creators without parameters give the command no user or data, so whatever it acts on is not
     * set through this interface.
     */
    AddUserToHouseholdModelCommand createAddUserToHouseholdModelCommand();

    CopyIconCommand createCopyIconCommand();

    CreateAndroidUserCommand createCreateAndroidUserCommand();

    DeregisterAccountCommand createDeregisterAccountCommand();

    DownloadIconCommand createDownloadIconCommand();

    LinkUserCommand createLinkUserCommand();

    ModifyUserInHouseholdModelCommand createModifyUserInHouseholdModelCommand();

    PromoteUserInCloudCommand createPromoteUserInCloudCommand();

    PromoteUserInHouseholdModelCommand createPromoteUserInHouseholdModelCommand();

    /**
     * The only creator with parameters among the later methods; the token is a plain string and
     * its kind is given separately as a TokenType.
     */
    RegisterAccountWithTokenCommand createRegisterAccountWithTokenCommand(String token, TokenType tokenType);

    RegisterDelegatedAccountCommand createRegisterDelegatedAccountCommand();

    RemoveAndroidUserCommand createRemoveAndroidUserCommand();

    RemoveUserFromCloudCommand createRemoveUserFromCloudCommand();

    RemoveUserFromHouseholdModelCommand createRemoveUserFromHouseholdModelCommand();

    ResetDeviceCommand createResetDeviceCommand();

    SyncHouseholdFromResponseCommand createSyncHouseholdFromResponseCommand();

    UpdateModifiedUserCommand createUpdateModifiedUserCommand();

    UpdateUserInCloudCommand createUpdateUserInCloudCommand();

    /**
     * As with every method here, the return type is a concrete command class, so an implementation
     * can return only that class or a subclass of it.
     */
    DownloadAllAvatarsCommand createDownloadAllAvatarsCommand();
}
