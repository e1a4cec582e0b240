package com.amazon.alta.h2clientservice.controllers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.R;
import com.amazon.alta.h2clientservice.controllers.reconcilers.HouseholdReconciler;
import com.amazon.alta.h2clientservice.factories.IWorkflowFactory;
import com.amazon.alta.h2clientservice.hh2service.HH2Service;
import com.amazon.alta.h2clientservice.hh2service.api.GetHouseholdHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.GetHouseholdHH2Response;
import com.amazon.alta.h2clientservice.hh2service.api.PeekHouseholdHH2Response;
import com.amazon.alta.h2clientservice.hh2service.api.SyncSharedBenefitsHH2Response;
import com.amazon.alta.h2clientservice.models.HouseholdModel;
import com.amazon.alta.h2clientservice.receivers.SyncReceiver;
import com.amazon.alta.h2clientservice.utils.IconUtilities;
import com.amazon.alta.h2clientservice.utils.SurfaceType;
import com.amazon.alta.h2clientservice.workflow.UserWorkflowChain;
import com.amazon.alta.h2clientservice.workflow.commands.AbstractWorkflowCommand;
import com.amazon.alta.h2clientservice.workflow.commands.RegisterAccountWithCredentialsCommand;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.helpers.AndroidUserHelper;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.SettingsKey;
import com.amazon.alta.h2shared.models.TokenType;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.FileUtilities;
import com.amazon.alta.h2shared.utils.NetworkUtils;
import com.amazon.alta.h2shared.utils.Utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The HouseholdController is the interface into the Household H2 CS.
 */
public class HouseholdController {
    private static final String TAG = Utils.getTag(HouseholdController.class);

    /* The character sets that the address web service supports. */
    private static final Set<Charset> VALID_ADDRESS_SERVICE_CHARSETS;

    private static final PendingIntent PENDING_SYNC_INTENT;

    private final SurfaceType mType;

    private final PersistenceController mPersistenceController;
    private final UserHelper mUserHelper;
    private final HH2Service mHH2Service;
    private final IWorkflowFactory mWorkflowFactory;
    /**
     * Peek results are kept apart from the base model so a peek never changes the device
     * household.
     */
    private final HouseholdModel mPeekHouseholdResultModel;

    private final HouseholdModel mBaseHouseholdModel;
    private final HouseholdReconciler mHouseholdReconciler;

    private final HouseholdModel mRemoteHouseholdModel;
    private GetHouseholdHH2Response mHouseholdResponse;

    private final ConfigHelper mConfigHelper;
    private final FileUtilities mFileUtilities;
    private final IconUtilities mIconUtilities;

    private boolean mHouseholdDirty;
    private boolean mCreatingUser; // Set while a user is being created; skips Android user creation during sync

    private List<Beneficiary> mBeneficiaries;

    static {
        final Intent intent = new Intent("com.amazon.alta.SYNC_HOUSEHOLD");
        intent.setClass(H2Application.getAppContext(), SyncReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so
        // the instance held here is the one the alarm cancel and set calls refer to. Building it
        // at class load needs the application context to be available already.
        PENDING_SYNC_INTENT = PendingIntent.getBroadcast(
                H2Application.getAppContext(),
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        VALID_ADDRESS_SERVICE_CHARSETS = new HashSet<>();
        VALID_ADDRESS_SERVICE_CHARSETS.add(Charset.forName("ISO-8859-1"));
        VALID_ADDRESS_SERVICE_CHARSETS.add(Charset.forName("ISO-8859-15"));
    }

    /**
     * Creates a new HouseholdController and initializes the data from persistence if needed.
     *
     * @param persistenceController The persistence controller to use.
     * @param notificationController The notificationController
     * @param userHelper A user helper for access to user accounts
     * @param configHelper The config helper for access to app config values
     * @param hh2Service The HH2Service to access HH2 request helpers
     * @param baseHouseholdModel The household model of the device
     * @param remoteHouseholdModel The household model built from cloud responses
     * @param householdReconciler Reconciler between the base and remote household models
     * @param workflowFactory A factory to create workflow commands
     * @param fileUtilities A file manager to read/write to the local file system
     * @param iconUtilities A helper to access/download/delete household user icons
     */
    public HouseholdController(final PersistenceController persistenceController,
                               final NotificationController notificationController,
                               final UserHelper userHelper,
                               final ConfigHelper configHelper,
                               final HH2Service hh2Service,
                               final HouseholdModel baseHouseholdModel,
                               final HouseholdModel remoteHouseholdModel,
                               final HouseholdReconciler householdReconciler,
                               final IWorkflowFactory workflowFactory,
                               final FileUtilities fileUtilities,
                               final IconUtilities iconUtilities) {
        mPersistenceController = persistenceController;
        mFileUtilities = fileUtilities;
        mIconUtilities = iconUtilities;

        mUserHelper = userHelper;
        mConfigHelper = configHelper;
        mHH2Service = hh2Service;
        mBaseHouseholdModel = baseHouseholdModel;
        // Only the base model has persistence and notification observers. Changes to the remote
        // and peek models are neither stored nor announced.
        mBaseHouseholdModel.addObserver(persistenceController);
        mBaseHouseholdModel.addObserver(notificationController);

        mRemoteHouseholdModel = remoteHouseholdModel;
        // This model shares the reconciler, user helper and icon helper with the other models but
        // is created here rather than injected.
        mPeekHouseholdResultModel = new HouseholdModel(householdReconciler, mUserHelper, mIconUtilities);
        mBeneficiaries = new ArrayList<>();

        mHouseholdReconciler = householdReconciler;
        mWorkflowFactory = workflowFactory;
        mType = loadSurfaceType();

        // This must run last, because loading can start a workflow through mWorkflowFactory and
        // uses the config and user helpers set above.
        loadBaseModel();
    }

    /**
     * Fetches the persisted users from PersistenceController and adds them to base model.
     * Sets the householdDirty bit if no persisted household is available.
     */
    private void loadBaseModel() {
        // Loading always starts from an empty model, so calling this again never duplicates users.
        mBaseHouseholdModel.clear();
        String householdId = mConfigHelper.getHouseholdId();
        List<AmazonUser> persistedUsers = PersistenceController.readUsers();

        // The secure setting is consulted only when users were persisted but the config has no
        // household id. A value found there is copied back into the config.
        if (Utils.isNotEmpty(persistedUsers) && Utils.isNullOrEmpty(householdId)) {
            householdId = mConfigHelper.getSecureSetting(SettingsKey.HOUSEHOLD_ID);
            if (Utils.isNotEmpty(householdId)) {
                mConfigHelper.setHouseholdId(householdId);
            }
        }

        // Users are loaded only when both users and an id exist. Otherwise the model stays empty
        // and is marked dirty, so the first syncFromCloudIfDirty fetches from the cloud.
        if (Utils.isNotEmpty(persistedUsers) && Utils.isNotEmpty(householdId)) {
            mBaseHouseholdModel.setHouseholdId(householdId);
            for (final AmazonUser user : persistedUsers) {
                mBaseHouseholdModel.add(user);
            }
            // User 0 is looked up by Android id. If there is no user 0, updateUserOnDevice returns
            // a failure and loading continues.
            updateUserOnDevice(mBaseHouseholdModel.getItem(0));
        }
        else {
            mHouseholdDirty = true;
        }
    }

    /**
     * Retrieve and return the current device type.
     * @return The SurfaceType for this product.
     */
    private static SurfaceType loadSurfaceType() {
        SurfaceType type;
        try {
            // Any failure reading or mapping the device type falls back to TABLET.
            type = SurfaceType.getSurfaceType(H2Application.getAppContext().
                    getResources().getString(R.string.device_type));
        } catch (final Exception e) {
            Log.e(TAG, "Failed to get SurfaceType, defaulting to " +
                    "SurfaceType.TABLET.");
            type = SurfaceType.TABLET;
        }
        return type;
    }

    /**
     * Inexact repeating interval for household sync, in milliseconds.
     */
    private static final long RECURRING_HOUSEHOLD_SYNC_INTERVAL_IN_MILLISECONDS = AlarmManager.INTERVAL_DAY;

    /**
     * Starts the recurring household sync alarm.
     */
    public static void scheduleRecurringHouseholdSync() {
        final Context context = H2Application.getAppContext();
        final AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Cancelling the same PendingIntent that is registered below ensures at most one recurring
        // sync alarm exists.
        alarmManager.cancel(PENDING_SYNC_INTENT);

        final long currentTime = SystemClock.elapsedRealtime();

        Log.i(TAG, "Scheduling household sync to recur every "
                + RECURRING_HOUSEHOLD_SYNC_INTERVAL_IN_MILLISECONDS
                + " milliseconds (currentTime=" + currentTime + ").");
        // ELAPSED_REALTIME does not wake the device. The first trigger is one full interval from
        // now, not immediately. For example, at currentTime=1000 the first sync is due near 1000 +
        // 86,400,000 ms, and the system may shift it because the alarm is inexact.
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + RECURRING_HOUSEHOLD_SYNC_INTERVAL_IN_MILLISECONDS,
                RECURRING_HOUSEHOLD_SYNC_INTERVAL_IN_MILLISECONDS,
                PENDING_SYNC_INTENT);
    }

    /**
     * Syncs the HouseholdModel with the cloud.
     * Sets the base model as dirty if sync fails due to invalid internet connection.
     *
     */
    public final H2Response syncFromCloud() {
        // Without connectivity, the stored response is left untouched and the household is only
        // marked dirty for a later retry.
        if (!NetworkUtils.isConnected(H2Application.getAppContext())) {
            mHouseholdDirty = true;
            return H2Response.failure("Skipping household sync due to lack of internet connectivity, " +
                    "household will be marked as dirty.");
        }

        // If no agent id is found, no request is sent, but syncHouseholdFromResponse still runs
        // below. It then works on whatever response was set earlier, or fails and marks the
        // household dirty if none was set.
        final String agentId = mUserHelper.getMAPAccount(0);
        if (Utils.isNullOrEmpty(agentId)) {
            Log.e(TAG, "Unable to determine an agentId to call " +
                    "getHousehold.");
        } else {
            final GetHouseholdHH2Request request = new GetHouseholdHH2Request(agentId);
            final GetHouseholdHH2Response response = new GetHouseholdHH2Response();
            mHH2Service.postBlockingRequest(request, response);
            setHouseholdFromCloud(response);
        }

        H2Response householdResponse =  syncHouseholdFromResponse();

        // Set up recurring sync if this call succeeded
        if (householdResponse.succeeded()) {
            // Create an auto-recurring household sync alarm.
            scheduleRecurringHouseholdSync();
        }
        return householdResponse;
    }

    /**
     * When the household is not dirty this returns success without any network call.
     */
    public final H2Response syncFromCloudIfDirty() {
        if (!mHouseholdDirty) {
            return H2Response.success();
        }

        return syncFromCloud();
    }

    /**
     * Sets the Household response received from HH2Service.
     *
     * @param householdResponse The H2Response from HH2Service.
     */
    public final void setHouseholdFromCloud(
            final GetHouseholdHH2Response householdResponse) {
        mHouseholdResponse = householdResponse;
    }

    /**
     * Sets the PeekHousehold response from a HH2 call.
     * @param peekHouseholdResponse The response from the HH2 call.
     */
    public final void setPeekHouseholdResultModelFromPeekResponse(final PeekHouseholdHH2Response peekHouseholdResponse) {
        mPeekHouseholdResultModel.clear();
        mPeekHouseholdResultModel.setHouseholdId(peekHouseholdResponse.getHouseholdId());

        if (Utils.isNotEmpty(peekHouseholdResponse.getMembers())) {
            for (final AmazonUser user : peekHouseholdResponse.getMembers()) {
                mPeekHouseholdResultModel.add(syncNonCloudFields(user));
            }
        }
    }

    /**
     * Sets the Sync Shared Benefits response received from HH2Service.
     *
     * @param response The H2Response from SyncSharedBenefits.
     */
    public final void setBeneficiariesFromResponse(final SyncSharedBenefitsHH2Response response) {
        if (mBeneficiaries != null) {
            mBeneficiaries.clear();
        }
        // The response's list replaces the cache, and getSharedBenefits returns that same list
        // object rather than a copy.
        mBeneficiaries = response.mBeneficiariesList;
    }

    /**
     * Apply all changes to local device based on the reconcilable HouseholdModel.
     *
     * @return H2Response success, or failure with details. One common cause for aborting
     * before actual comparison of the models is that the GetHouseholdHH2Response was never set,
     * setHouseholdFromCloud is the designated way to do this.
     */
    public final H2Response syncHouseholdFromResponse() {
        if (mHouseholdResponse == null) {
            mHouseholdDirty = true;
            return H2Response.failure(TAG, "Cannot call syncHousehold until response is set.");
        }

        if (!mHouseholdResponse.succeeded()) {
            mHouseholdDirty = true;
            Log.e(TAG, "syncHousehold (getHousehold) call failed. " + "RequestId: " +
                    mHouseholdResponse.mRequestId);
            return H2Response.failure(TAG, "syncHousehold call failed.", mHouseholdResponse
                    .mResponseErrorCode);
        }

        // The remote model is rebuilt from scratch on each sync, so members missing from the
        // response show up as removed in the reconcile.
        mRemoteHouseholdModel.clear();

        mRemoteHouseholdModel.setHouseholdId(mHouseholdResponse.getHouseholdId());
        if (Utils.isNotEmpty(mHouseholdResponse.getMembers())) {
            final List<AmazonUser> unsortedUserList = new ArrayList<>();
            for (final AmazonUser user : mHouseholdResponse.getMembers()) {
                unsortedUserList.add(syncNonCloudFields(user));
            }
            // Users with an icon come first
            Collections.sort(unsortedUserList, new Comparator<AmazonUser>() {
                @Override
                public final int compare(final AmazonUser lhsUser, final AmazonUser rhsUser) {
                    final boolean lhsHasIcon = !Utils.isNullOrEmpty(lhsUser.getIconPath());
                    final boolean rhsHasIcon = !Utils.isNullOrEmpty(rhsUser.getIconPath());
                    // Users with an icon sort before users without one. If lhs has an icon and rhs
                    // does not, this gives 0 - 1 = -1, so lhs goes first. Two users in the same
                    // group compare as 0, and Collections.sort is stable, so the cloud's member
                    // order is kept within each group.
                    return (rhsHasIcon ? 1 : 0) - (lhsHasIcon ? 1 : 0);
                }
            });
            for (final AmazonUser user : unsortedUserList) {
                mRemoteHouseholdModel.add(user);
            }
        }

        // Device changes are applied only when the reconciler reports differences.
        if (mHouseholdReconciler.reconcile(mBaseHouseholdModel, mRemoteHouseholdModel)) {
            processHouseholdModelChanges();
        }

        // The response is consumed here. A later call without a fresh setHouseholdFromCloud hits
        // the null check above and fails, instead of reapplying stale cloud data.
        mHouseholdResponse = null;

        if (mHouseholdReconciler.householdIdChanged()) {
            Log.i(TAG, "Updating householdId config value (old=" + mBaseHouseholdModel
                    .getHouseholdId() + ", new=" + mRemoteHouseholdModel.getHouseholdId() + ").");
            mConfigHelper.setHouseholdId(mRemoteHouseholdModel.getHouseholdId());
            mBaseHouseholdModel.setHouseholdId(mRemoteHouseholdModel.getHouseholdId());
        }


        // Dirty is cleared only on this path. Every failure path sets it, so syncFromCloudIfDirty
        // keeps retrying until a sync completes.
        mHouseholdDirty = false;
        return H2Response.success();
    }

    /**
     * Clones the cloud user and copies the device-only fields from the matching local user.
     * @param cloudUser The AmazonUser to reconcile
     * @return An AmazonUser with all appropriate fields
     */
    private AmazonUser syncNonCloudFields(final AmazonUser cloudUser) {
        // The cloud user is cloned so the response's member objects are never modified here.
        final AmazonUser syncedUser = cloudUser.deepClone();

        // Matching falls back to the pending id, so a user known locally only by pending id is
        // still paired once the cloud reports it.
        AmazonUser localUser = mBaseHouseholdModel.getItem(syncedUser.getDirectedId());
        if (null == localUser) {
            localUser = mBaseHouseholdModel.getItem(syncedUser.getPendingId());
        }

        if (null != localUser) {
            // These fields are device-only and are not taken from the cloud. A cloud user with no
            // local match keeps the values it arrived with.
            syncedUser.setAndroidId(localUser.getAndroidId());
            syncedUser.setIconPath(localUser.getIconPath());
            syncedUser.setState(localUser.getState());
            syncedUser.setPendingId(localUser.getPendingId());
        }

        return syncedUser;
    }

    /**
     * Based on the results of the HouseholdReconciler, process all changes to local device.
     */
    private void processHouseholdModelChanges() {

        //Handle removed users
        for (final AmazonUser removedUser : mHouseholdReconciler.getRemovedItems()) {
            // Android id 0 is the device owner and is never removed during a sync, even when the
            // cloud lists it as removed.
            if (removedUser.getAndroidId() != null && removedUser.getAndroidId().equals(0)) {
                //Explicitly skip owner - shouldn't be possible for cloud state to disagree with
                //inability to delete user0
                continue;
            }

            removeUserFromDevice(removedUser, true);
        }

        //Handle added users
        for (final AmazonUser addedUser : mHouseholdReconciler.getAddedItems()) {
            // A null added item is skipped. The failure response built here is discarded, and the
            // remaining users are still processed.
            if (null == addedUser) {
                UserResponse.failure(TAG, "Null user argument.");
                continue;
            }

            Log.i(TAG, "Adding new user to device (user=" + addedUser + ").");
            final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(addedUser);
            // Link runs first and the household-model add comes after any icon download, so the
            // model entry is written once the icon step has run.
            chain.addCommandContinuingOnFailure(mWorkflowFactory.createLinkUserCommand());

            if (!Utils.isNullOrEmpty(addedUser.getIconRemoteLocation())) {
                chain.addCommand(mWorkflowFactory.createDownloadIconCommand());
            }

            chain.addCommand(mWorkflowFactory.createAddUserToHouseholdModelCommand());
            // The create flows (createUser, peekHousehold, createWarmUser) queue their own
            // CreateAndroidUser step after the sync step. While mCreatingUser is set, this sync
            // path therefore must not queue a second Android user for the same newly added member.
            if (mType == SurfaceType.TABLET && !mCreatingUser) {
                chain.addCommand(mWorkflowFactory.createCreateAndroidUserCommand(), mWorkflowFactory
                        .createRemoveAndroidUserCommand());
                // The model is modified again after CreateAndroidUser, so it reflects the user as
                // that step leaves it.
                chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());
            }

            final H2Response response = chain.executeWorkflow();
            if (response.succeeded()) {
                // The per-user response is built and discarded. One user's failure does not stop
                // the loop or change the sync result.
                UserResponse.success(chain.getOperand());
            } else {
                UserResponse.failure("Failed to addNewUserToDevice", response.getErrorCode
                        ());
            }
        }

        //Handle modified users
        for (final AmazonUser modifiedUser : mHouseholdReconciler.getModifiedItems()) {
            // Modified users are handled after removals and additions, in the order the reconciler
            // returns them.
            updateUserOnDevice(modifiedUser);
        }
    }

    /**
     * Initializes user 0 in the local device model.
     */
    public final void initializeDefaultUser() {
        // An owner is added only when Android user 0 exists. The account name falls back to the
        // Android user's name when the account has no name.
        final String directedId = mUserHelper.getMAPAccount(0);
        final AndroidUserHelper.AndroidUserInfo info = mUserHelper.getAndroidUserInfo(0);

        if (info != null) {
            String name = mUserHelper.getMAPName(directedId);
            if (Utils.isNullOrEmpty(name)) {
                name = info.mName;
            }

            // The default icon is chosen from the current model before the owner is added, so it
            // depends on the icons the existing users already have.
            final String defaultIconPath = mIconUtilities.getNextDefaultIconPath(
                    mBaseHouseholdModel);

            final AmazonUser owner = new AmazonUser(UserState.REGISTERED,
                                                    HouseholdRole.ADULT,
                                                    UserExperience.STANDARD,
                                                    directedId,
                                                    null,
                                                    0,
                                                    name,
                                                    null,
                                                    null,
                                                    defaultIconPath,
                                                    null,
                                                    null);
            mBaseHouseholdModel.add(owner);
        }
    }

    /**
     * Returns user from DirectedId.
     * @param directedId Directed id of user.
     * @return AmazonUser.
     */
    public final AmazonUser getUser(final String directedId) {
        return mBaseHouseholdModel.getItem(directedId);
    }

    /**
     * Returns user from AndroidId.
     * @param androidId AndroidId of user.
     * @return AmazonUser.
     */
    public final AmazonUser getUser(final Integer androidId) {
        return mBaseHouseholdModel.getItem(androidId);
    }

    /**
     * Gets the users from the local model.
     * @param state User's State.
     * @param role User's Role from household.
     * @return Collection of AmazonUser matching the state and role.
     */
    public final Collection<AmazonUser> getUsers(final UserState state, final HouseholdRole role) {
        return mBaseHouseholdModel.getItems(state, role);
    }

    /**
     * Gets the users from peek result model.
     * @param state User's State.
     * @param role User's Role from household.
     * @return Collection of AmazonUser matching the state and role.
     */
    public final Collection<AmazonUser> getPeekResult(final UserState state, final HouseholdRole role) {
        return mPeekHouseholdResultModel.getItems(state, role);
    }

    /**
     * Downloads and saves avatars for current model users.
     *
     * @return 'success' if avatars downloaded to valid location successfully, 'failure' otherwise.
     */
    public final UserResponse getAvatars() {
        Log.i(TAG, "Downloading avatars via HH2...");

        // Avatar download is driven from the owner (user 0). Without an owner nothing is
        // downloaded.
        final AmazonUser owner = mBaseHouseholdModel.getItem(0);
        if (null == owner) {
            return UserResponse.failure(TAG, "Unable to get an agentUser to call " +
                    "getAvatars.");
        }

        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(owner);
        chain.addCommand(mWorkflowFactory.createDownloadAllAvatarsCommand());

        final H2Response result = chain.executeWorkflow();
        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to download avatars", result.getErrorCode());
        }
    }

    /**
     * Gets the sharedBenefits list from the local cache.
     *
     * @return The cached Collection<Beneficiary>
     */
    public final Collection<Beneficiary> getSharedBenefits() {
        // Before any benefits sync this is the empty list created in the constructor.
        return mBeneficiaries;
    }

    /**
     * Create the user in cloud and on the device with the given metadata.
     * @param metadata UserMetadata with mandatory name and experience type fields
     * @return updated UserResponse with ID populated
     */
    public final UserResponse createUser(final UserMetadata metadata) {
        boolean supported = false;

        if (metadata != null) {
            // The name must be encodable in at least one listed charset. "Zoë" passes via
            // ISO-8859-1, and "€" passes only via ISO-8859-15. A name in a script neither charset
            // covers fails with UNSUPPORTED_CHARACTERS.
            final String userName = metadata.getName();
            for (final Charset validCharset : VALID_ADDRESS_SERVICE_CHARSETS) {
                if (validCharset.newEncoder().canEncode(userName)) {
                    supported = true;
                    break;
                }
            }
        }
        else {
            return UserResponse.failure(TAG, "Null userData argument.");
        }

        if (!supported) {
            return UserResponse.failure(TAG, "Unsupported characters in user name.",
                    HouseholdError.UNSUPPORTED_CHARACTERS);
        }

        // Capacity is checked by role. Any non-adult role counts against child capacity.
        if (metadata.getRole().isAdult() && mBaseHouseholdModel.isAtAdultCapacity()) {
            return UserResponse.failure(TAG, "Cannot add another adult to household.",
                    HouseholdError.MAXIMUM_ADULTS_REACHED);
        } else if (!metadata.getRole().isAdult() && mBaseHouseholdModel.isAtChildCapacity()) {
            return UserResponse.failure(TAG, "Cannot add another child to household.",
                    HouseholdError.MAXIMUM_CHILDREN_REACHED);
        }

        Log.i(TAG, "Creating user (userData=" + metadata + ").");

        final AmazonUser agentUser = mBaseHouseholdModel.getItem(0);
        if (null == agentUser) {
            return UserResponse.failure(TAG, "Unable to determine agentUser for adding user " +
                    "to cloud.");
        }
        mCreatingUser = true;

        final AmazonUser user = new AmazonUser(UserState.CLOUD, null, metadata);
        // A child without a remote icon gets the placeholder URL. Because a remote location is now
        // set, the default-icon branch below and the CopyIcon step never apply to such a child.
        if (user.getRole() == HouseholdRole.CHILD &&
                Utils.isNullOrEmpty(user.getIconRemoteLocation())) {
            user.setIconRemoteLocation(FileUtilities.getPlaceholderIconUrl());
        }

        // If we have no avatar, either local file or remote url, just pick a default one
        if (Utils.isNullOrEmpty(user.getIconPath()) &&
                Utils.isNullOrEmpty(user.getIconRemoteLocation())) {
            user.setIconPath(mIconUtilities.getNextDefaultIconPath(
                    mBaseHouseholdModel));
        }

        UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(user);

        // CopyIcon is queued only for an icon that is purely local. A user with a remote location
        // relies on that location instead.
        if (Utils.isNullOrEmpty(user.getIconRemoteLocation()) &&
                Utils.isNotEmpty(user.getIconPath())) {
            chain.addCommand(mWorkflowFactory.createCopyIconCommand());
        }
        // Add user to cloud, sync back details and update local model
        chain.addCommand(mWorkflowFactory.createAddUserToCloudCommand(agentUser, null));
        chain.addCommand(mWorkflowFactory.createSyncHouseholdFromResponseCommand());
        // Create android_id if not a duke device and add user to device
        if (mType != SurfaceType.DUKE && (mType != SurfaceType.BUELLER
                || !user.getRole().equals(HouseholdRole.ADULT))) {
            chain.addCommand(mWorkflowFactory.createCreateAndroidUserCommand(),
                    mWorkflowFactory.createRemoveAndroidUserCommand());
            // Add user sandbox for this device
            if (!user.getRole().isAdult()) {
                chain.addCommand(mWorkflowFactory.createRegisterDelegatedAccountCommand());
            }
            chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());
        } else {
            Log.e(TAG, "Adding users to the device is currently unsupported for this device");
        }

        final H2Response result = chain.executeWorkflow();

        // The flag is cleared after the chain whatever its result, so later cloud syncs may again
        // create Android users for added members.
        mCreatingUser = false;

        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to createUser", result.getErrorCode());
        }
    }

    /**
     * Peek info of a user from household by DirectedId or pendingId.
     *
     * @param userData: AmazonUser created from parameters passed from user by UI.
     * @param directedOrPendingIdToBeAdded: DirectId/PendingId of the user that is going to be added to your household.
     * @param inviteToken: Token used for the peek and the account registration, may be null.
     * @return updated UserResponse with household info.
     */
    final public UserResponse peekHousehold(final UserMetadata userData, final String directedOrPendingIdToBeAdded, final String inviteToken) {

            if (userData == null) {
                return UserResponse.failure(TAG, "Null userData argument.");
            }

            // Only adult capacity is checked here; child capacity is not.
            if (userData.getRole().isAdult() && mBaseHouseholdModel.isAtAdultCapacity()) {
                return UserResponse.failure(TAG, "Cannot add another adult to household.",
                    HouseholdError.MAXIMUM_ADULTS_REACHED);
            }

            Log.i(TAG, "Peek household (directedIdToBeAdded=" + directedOrPendingIdToBeAdded + ").");

            final AmazonUser agentUser = mBaseHouseholdModel.getItem(0);
            if (null == agentUser) {
                return UserResponse.failure(TAG, "Unable to determine agentUser for peek household.");
            }
            mCreatingUser = true;

            final AmazonUser user = new AmazonUser(UserState.CLOUD, directedOrPendingIdToBeAdded, userData);

            // If we have no avatar, either local file or remote url, just pick a default one
            if (Utils.isNullOrEmpty(user.getIconPath()) &&
                    Utils.isNullOrEmpty(user.getIconRemoteLocation())) {
                user.setIconPath(mIconUtilities.getNextDefaultIconPath(
                        mBaseHouseholdModel));
            }

            UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(user);

            if (Utils.isNullOrEmpty(user.getIconRemoteLocation()) &&
                    Utils.isNotEmpty(user.getIconPath())) {
                chain.addCommand(mWorkflowFactory.createCopyIconCommand());
            }
            chain.addCommand(mWorkflowFactory.peekHouseholdCommand(agentUser, inviteToken));

            // Create android_id if not a duke device and add user to device
            if (mType != SurfaceType.DUKE && (mType != SurfaceType.BUELLER
                    || !user.getRole().equals(HouseholdRole.ADULT))) {
                chain.addCommand(mWorkflowFactory.createCreateAndroidUserCommand(),
                        mWorkflowFactory.createRemoveAndroidUserCommand());
                // Add user sandbox for this device
                if (inviteToken != null) {
                    chain.addCommand(mWorkflowFactory.createRegisterAccountWithTokenCommand(inviteToken,
                            TokenType.ACCESS), mWorkflowFactory.createDeregisterAccountCommand());
                }
            } else {
                Log.e(TAG, "Adding users to the device is currently unsupported for this device");
            }

            final H2Response result = chain.executeWorkflow();

            mCreatingUser = false;

            if (result.succeeded()) {
                return UserResponse.success(chain.getOperand());
            }
            else {
                return UserResponse.failure("Failed to peek household", result.getErrorCode());
            }
    }

    public final UserResponse syncSharedBenefits() {
        final AmazonUser agentUser = mBaseHouseholdModel.getItem(0);
        if (null == agentUser) {
            return UserResponse.failure(TAG, "Unable to determine agentUser for syncSharedBenefits.");
        }

        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(agentUser);
        chain.addCommand(mWorkflowFactory.syncSharedBenefitsCommand(agentUser));

        final H2Response result = chain.executeWorkflow();
        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to sync shared benefits", result.getErrorCode());
        }
    }

    public final UserResponse setSharingBenefits(final Collection<Beneficiary> beneficiaries) {
        final AmazonUser agentUser = mBaseHouseholdModel.getItem(0);
        if (null == agentUser) {
            return UserResponse.failure(TAG, "Unable to determine agentUser for setSharingBenefits.");
        }

        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(agentUser);

        // Setting is followed by a sync in the same chain, so the benefits cache is refreshed from
        // the cloud afterwards.
        chain.addCommand(mWorkflowFactory.setSharingBenefitsCommand(agentUser, beneficiaries));
        chain.addCommand(mWorkflowFactory.syncSharedBenefitsCommand(agentUser));


        final H2Response result = chain.executeWorkflow();
        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to set sharing benefits", result.getErrorCode());
        }
    }

    public final UserResponse removeSharedBenefits(final List<Beneficiary> beneficiaries) {
        final AmazonUser agentUser = mBaseHouseholdModel.getItem(0);
        if (null == agentUser) {
            return UserResponse.failure(TAG, "Unable to determine agentUser for removeSharedBenefits.");
        }

        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(agentUser);
        // Removal is likewise followed by a sync so the cache matches the cloud.
        chain.addCommand(mWorkflowFactory.removeSharedBenefitsCommand(agentUser, beneficiaries));
        chain.addCommand(mWorkflowFactory.syncSharedBenefitsCommand(agentUser));

        final H2Response result = chain.executeWorkflow();
        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to remove shared benefits", result.getErrorCode());
        }
    }

    /**
     * Create a warm user from DirectedId.
     * @param userData UserMetadata.
     * @param directedOrPendingIdToBeAdded Directed Id.
     * @param inviteToken Token used for adding to cloud and for account registration, may be null.
     * @return UserResponse.
     */
    public final UserResponse createWarmUser(final UserMetadata userData, final String directedOrPendingIdToBeAdded, final String inviteToken) {
        if (userData == null) {
            return UserResponse.failure(TAG, "Null userData argument.");
        }

        // For adults, an id that already matches a model user is rejected before the capacity
        // check.
        if (userData.getRole().isAdult() && (null != mBaseHouseholdModel.getItem(directedOrPendingIdToBeAdded))) {
            return UserResponse.failure(TAG, "This user already exists.");
        }
        if (userData.getRole().isAdult() && mBaseHouseholdModel.isAtAdultCapacity()) {
            return UserResponse.failure(TAG, "Cannot add another adult to household.",
                HouseholdError.MAXIMUM_ADULTS_REACHED);
        }

        Log.i(TAG, "Creating warm user (directedId=" + directedOrPendingIdToBeAdded + ").");

        UserResponse response;

        final AmazonUser agentUser = mBaseHouseholdModel.getItem(0);
        if (null == agentUser) {
            return UserResponse.failure(TAG, "Unable to determine agentUser for adding user to cloud.");
        }
        mCreatingUser = true;

        final AmazonUser user = new AmazonUser(UserState.CLOUD, directedOrPendingIdToBeAdded, userData);
        // If we have no avatar, either local file or remote url, just pick a default one
        if (Utils.isNullOrEmpty(user.getIconPath()) &&
                Utils.isNullOrEmpty(user.getIconRemoteLocation())) {
            user.setIconPath(mIconUtilities.getNextDefaultIconPath(
                    mBaseHouseholdModel));
        }

        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(user);

        if (Utils.isNullOrEmpty(user.getIconRemoteLocation()) &&
                Utils.isNotEmpty(user.getIconPath())) {
            chain.addCommand(mWorkflowFactory.createCopyIconCommand());
        }

        chain.addCommand(mWorkflowFactory.createAddUserToCloudCommand(agentUser, inviteToken));
        chain.addCommand(mWorkflowFactory.createSyncHouseholdFromResponseCommand());

            // Create android_id if not a duke device and add user to device
        if (mType != SurfaceType.DUKE && (mType != SurfaceType.BUELLER
                || !user.getRole().equals(HouseholdRole.ADULT))) {
            chain.addCommand(mWorkflowFactory.createCreateAndroidUserCommand(),
                    mWorkflowFactory.createRemoveAndroidUserCommand());
            // With a null token, the user is added to the cloud and device without account
            // registration.
            if (inviteToken != null) {
                chain.addCommand(mWorkflowFactory.createRegisterAccountWithTokenCommand(inviteToken,
                        TokenType.ACCESS), mWorkflowFactory.createDeregisterAccountCommand());
            }
            chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());
        } else {
            Log.e(TAG, "Adding users to the device is currently unsupported for this device");
        }

        final H2Response result = chain.executeWorkflow();

        mCreatingUser = false;

        if (result.succeeded()) {
            response = UserResponse.success(chain.getOperand());
        }
        else {
            response = UserResponse.failure("Failed to createWarmUser", result.getErrorCode());
        }

        return response;
    }

    /**
     * Add an existing cloud user to device.
     * @param user AmazonUser to add to the device.
     * @returns UserResponse.
     */
    final public UserResponse addExistingUserToDevice(final AmazonUser user) {
        if (null == user) {
            return UserResponse.failure(TAG, "Null user argument.");
        }

        if (mType == SurfaceType.DUKE || (mType == SurfaceType.BUELLER
                && user.getRole().equals(HouseholdRole.ADULT))) {
            return UserResponse.failure(TAG, "Adding cloud users to the device is currently " +
                    "unsupported for this device");
        }

        Log.i(TAG, "Adding existing user to device (user=" + user + ").");
        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(user);

        // The model is modified both before and after CreateAndroidUser, so it holds the linked
        // user before the Android user exists and the result after it.
        chain.addCommandContinuingOnFailure(mWorkflowFactory.createLinkUserCommand());
        chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());
        chain.addCommand(mWorkflowFactory.createCreateAndroidUserCommand(),
                mWorkflowFactory.createRemoveAndroidUserCommand());
        // Only non-adults get a delegated account. Adults reach the device without registration
        // here.
        if (!user.getRole().isAdult()) {
            chain.addCommand(mWorkflowFactory.createRegisterDelegatedAccountCommand());
        }
        chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());

        final H2Response result = chain.executeWorkflow();

        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to addExistingUserToDevice", result.getErrorCode());
        }
    }

    /**
     * Add an existing cloud adult to device and register the account with a token.
     * @param user AmazonUser to add to the device.
     * @param authToken Access token used to register the account.
     * @returns UserResponse.
     */
    final public UserResponse addExistingAdultToDevice(final AmazonUser user, final String authToken) {
        if (null == user) {
            return UserResponse.failure(TAG, "Null user argument.");
        }

        if (mType == SurfaceType.DUKE || (mType == SurfaceType.BUELLER
                && user.getRole().equals(HouseholdRole.ADULT))) {
            return UserResponse.failure(TAG, "Adding cloud users to the device is currently " +
                    "unsupported for this device");
        }

        Log.i(TAG, "Adding existing adult to device (user=" + user + ").");
        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(user);

        chain.addCommandContinuingOnFailure(mWorkflowFactory.createLinkUserCommand());
        chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());
        chain.addCommand(mWorkflowFactory.createCreateAndroidUserCommand(),
                mWorkflowFactory.createRemoveAndroidUserCommand());
        chain.addCommand(mWorkflowFactory.createRegisterAccountWithTokenCommand(authToken,
                TokenType.ACCESS), mWorkflowFactory.createDeregisterAccountCommand());
        chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());

        final H2Response result = chain.executeWorkflow();

        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to addExistingAdultToDevice", result
                    .getErrorCode());
        }
    }

    /**
     * Create an android user for an existing cloud user.
     * @param user AmazonUser to be added returned from Create/Update.
     * @returns UserResponse containing AndroidID.
     */
    final public UserResponse createAndroidID(final AmazonUser user) {
        if (null == user) {
            return UserResponse.failure(TAG, "Null user argument. Cannot create androidID");
        }
        // Only users that do not yet have an Android id are accepted.
        if (null != user.getAndroidId()) {
            return UserResponse.failure(TAG, "User (user=" + user + ") already has an android account. This operation is not supported");
        }

        Log.i(TAG, "Creating an android account for (user=" + user + ").");
        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(user);
        chain.addCommand(mWorkflowFactory.createCreateAndroidUserCommand(),
                mWorkflowFactory.createRemoveAndroidUserCommand());
        chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());

        final H2Response result = chain.executeWorkflow();

        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to add an android account", result.getErrorCode());
        }
    }



    /**
     * Remove an android account from a cloud user.
     * @param user AmazonUser whose android account is removed.
     * @returns UserResponse with the updated user.
     */
    final public UserResponse removeAndroidID(final AmazonUser user) {
        if (null == user) {
            return UserResponse.failure(TAG, "Null user argument. Cannot create androidID");
        }
        // Only users that already have an Android id go on.
        if (null == user.getAndroidId()) {
            return UserResponse.failure(TAG, "User (user=" + user + ") already has an android account. This operation is not supported");
        }


        Log.i(TAG, "Removing an android account for (user=" + user + ").");

        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(user);
        // Removal is the only device step, and the model is modified afterwards to reflect it.
        chain.addCommand(mWorkflowFactory.createRemoveAndroidUserCommand());
        chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());

        final H2Response result = chain.executeWorkflow();

        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to remove an android account", result.getErrorCode());
        }
    }

     /**
     * Registers pending user with specific registration command.
     * @param candidate: User to register - if null, the user of the current Android user is used
     * @param registrationCommand: Specific registration command
     * @return updated UserResponse
     */
    public final UserResponse registerPendingUser(final AmazonUser candidate, final AbstractWorkflowCommand<AmazonUser> registrationCommand) {
        // A null candidate means the user mapped to the current Android user.
        final AmazonUser userToRegister = (null != candidate)
                ? candidate
                : mBaseHouseholdModel.getItem(mUserHelper.getAndroidUser());

        if (null == userToRegister) {
            return UserResponse.failure(TAG, "Could not determine who to register.");
        }

        // Only PENDING_ADULT users can be registered through this path.
        if (userToRegister.getRole() != HouseholdRole.PENDING_ADULT) {
            return UserResponse.failure(TAG, "User to register isn't pending.");
        }

        final AmazonUser agentUser = mBaseHouseholdModel.getItem(0);
        if (null == agentUser) {
            return UserResponse.failure(TAG, "Unable to get an agentUser to add to cloud.");
        }

        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(userToRegister);
        // Registration runs first, then promotion in the cloud, then the household is synced from
        // the response. The cloud is only changed after registration has run.
        chain.addCommand(registrationCommand,
                mWorkflowFactory.createDeregisterAccountCommand());

        chain.addCommand(mWorkflowFactory.createPromoteUserInCloudCommand());
        chain.addCommand(mWorkflowFactory.createSyncHouseholdFromResponseCommand());

        final H2Response result = chain.executeWorkflow();

        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to registerPendingUser", result.getErrorCode());
        }
    }

    /**
     * Registers an existing android user with their adult credentials or as a delegate.
     * @param user AmazonUser to be added.
     * @param password Password only needed for adult.
     * @returns UserResponse w/ AndroidID
     */
    public final UserResponse registerExistingUserWithAndroidId(final AmazonUser user, final String password) {
        // The model copy found by directed id drives the chain. The Android id and password checks
        // below read the argument instead.
        final AmazonUser existingUser = mBaseHouseholdModel.getItem(user.getDirectedId());

        if (null == existingUser) {
            return UserResponse.failure(TAG, "Null user argument.");
        }

        if (null == user.getAndroidId()) {
            return UserResponse.failure(TAG, "This operation is not permitted for users without an existing androidId. Please create one first or use an explicit add to device API.");

        } else if (user.getAndroidId().equals(0)) {
            return UserResponse.failure(TAG, "This operation is not allowed for User 0");
        } else if (user.getRole() == HouseholdRole.CHILD && Utils.isNotEmpty(password)) {
            return UserResponse.failure(TAG, "Invalid parameters - children cannot register with a password");
        }

        final AmazonUser agentUser = mBaseHouseholdModel.getItem(0);
        if (null == agentUser) {
            return UserResponse.failure(TAG, "Unable to get an agentUser to add to cloud.");
        }

        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(existingUser);

        // CHILD gets a delegated account and ADULT registers with email and password. Any other
        // role, apart from the rejected PENDING_ADULT, skips registration and only the model is
        // modified.
        if (existingUser.getRole() == HouseholdRole.CHILD) {
            chain.addCommand(mWorkflowFactory.createRegisterDelegatedAccountCommand(), mWorkflowFactory.createDeregisterAccountCommand());
        } else if (existingUser.getRole() == HouseholdRole.ADULT) {
            final AbstractWorkflowCommand<AmazonUser> registerAdultWorkflowCommand = new RegisterAccountWithCredentialsCommand(existingUser.getEmail(), password);
            chain.addCommand(registerAdultWorkflowCommand, mWorkflowFactory.createDeregisterAccountCommand());
        } else if (existingUser.getRole() == HouseholdRole.PENDING_ADULT) {
            return UserResponse.failure(TAG, "This operation is not allowed for pending adults.");
        }

        chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());

        final H2Response result = chain.executeWorkflow();
        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to registerExistingAdultWithAndroidId", result.getErrorCode());
        }
    }

    /**
     * Remove user from device: deregisters the account and removes the android user.
     * @param user AmazonUser to be removed.
     * @param completeRemoval Indicates whether the user is also removed from the household model
     *                          or only modified in it
     * @return UserResponse
     */
    public final UserResponse removeUserFromDevice(final AmazonUser user, final boolean completeRemoval) {
        if (null == user) {
            return UserResponse.failure(TAG, "Null user argument.");
        }

        // User 0 cannot be removed individually; only a full device reset removes it.
        if (null != user.getAndroidId() && user.getAndroidId().equals(0)) {
            return UserResponse.failure(TAG, "This method does not support user 0 removal, you must reset the entire device.");
        }

        Log.i(TAG, "Removing user from device (user=" + user + ").");
        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(user);

        // The account is deregistered before the Android user is removed, and the model is updated
        // last.
        chain.addCommand(mWorkflowFactory.createDeregisterAccountCommand());
        chain.addCommand(mWorkflowFactory.createRemoveAndroidUserCommand());

        // With completeRemoval false, the user stays in the model and is only updated, for example
        // as a cloud user without an Android user.
        if (completeRemoval) {
            chain.addCommand(mWorkflowFactory.createRemoveUserFromHouseholdModelCommand());
        } else {
            chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());
        }

        final H2Response result = chain.executeWorkflow();

        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to removeUserFromDevice", result.getErrorCode());
        }
    }

    /**
     * Calls cloud methods in order to leave from the current household assuming a device owner,
     * then syncs the household from the response.
     * @return UserResponse
     */
    public final UserResponse leaveHousehold() {

        Log.i(TAG, "Device owner called leave household.");

        final AmazonUser agentUser = mBaseHouseholdModel.getItem(0);
        if (null == agentUser) {
            return UserResponse.failure(TAG, "Unable to get an agentUser to call leaveHousehold.");
        }

        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(agentUser);

        // The chain runs on the agent user, so it is the owner that is removed from the cloud
        // before the sync.
        chain.addCommand(mWorkflowFactory.createRemoveUserFromCloudCommand());
        chain.addCommand(mWorkflowFactory.createSyncHouseholdFromResponseCommand());


        final H2Response result = chain.executeWorkflow();

        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to leave household", result.getErrorCode());
        }
    }

    /**
     * Calls cloud methods in order to remove a user from the household, then syncs the
     * household from the response.
     * @param user AmazonUser to be removed from cloud.
     *
     * @return UserResponse
     */
    public final UserResponse removeUserFromCloud(final AmazonUser user) {

        if (null == user) {
            return UserResponse.failure(TAG, "Null user argument.");
        }

        // Cloud removal of user 0 is refused as well; leaveHousehold covers the owner.
        if (null != user.getAndroidId() && user.getAndroidId().equals(0)) {
            return UserResponse.failure(TAG, "This method does not support user 0 removal, you must reset the entire device.");
        }

        Log.i(TAG, "Removing user from household (user=" + user + ").");
        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(user);

        chain.addCommand(mWorkflowFactory.createRemoveUserFromCloudCommand());
        chain.addCommand(mWorkflowFactory.createSyncHouseholdFromResponseCommand());

        final H2Response result = chain.executeWorkflow();

        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to removeUserFromCloud", result.getErrorCode());
        }
    }


    /**
     * Updates user on the device, usually when user data changes in cloud.
     * @param user AmazonUser to be updated.
     * @return UserResponse
     */
    private UserResponse updateUserOnDevice(final AmazonUser user) {
        if (null == user) {
            return UserResponse.failure(TAG, "Null user argument.");
        }

        Log.i(TAG, "Updating user on device (user=" + user + ").");

        // The current entry is looked up by pending id to detect a pending adult that the cloud
        // now reports as a full adult.
        final AmazonUser currentUser = mBaseHouseholdModel.getItem(user.getPendingId());
        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(user);

        chain.addCommand(mWorkflowFactory.createUpdateModifiedUserCommand());

        // Update the model as a promotion if applicable
        if ((user.getRole() == HouseholdRole.ADULT) && Utils.isNotEmpty(user.getPendingId()) && currentUser != null
                && (currentUser.getRole() == HouseholdRole.PENDING_ADULT)) {
            chain.addCommand(mWorkflowFactory.createPromoteUserInHouseholdModelCommand());
        } else {
            chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());
        }

        final H2Response result = chain.executeWorkflow();

        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to updateUserOnDevice", result.getErrorCode());
        }
    }


    /**
     * Update the supplied user in cloud if it is different than the current user as denoted by the ID.
     * Otherwise only the user in the household model is modified.
     * @param cloudUser AmazonUser to be updated.
     * @return UserResponse
     */
    public final UserResponse updateUserInCloud(final AmazonUser cloudUser) {
        if (null == cloudUser) {
            return UserResponse.failure(TAG, "Null user argument.");
        }

        Log.i(TAG, "Updating user in cloud (user=" + cloudUser + ").");
        // The model user is found by the id that getRelevantId picks for this user.
        final AmazonUser currentUser = mBaseHouseholdModel.getItem(AmazonUser.getRelevantId(cloudUser));
        if (null == currentUser) {
            return UserResponse.failure(TAG, "Could not updateUserInCloud, argument user does not " +
                    "match a user in the model (user=" + cloudUser + ").");
        }

        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(cloudUser);

        // The icon is copied whenever a local icon path is set, whether or not other fields
        // changed.
        if (Utils.isNotEmpty(cloudUser.getIconPath())) {
            chain.addCommand(mWorkflowFactory.createCopyIconCommand());
        }

        // Only a difference in cloud-relevant fields triggers a cloud update and re-sync.
        // Otherwise the change stays local to the model.
        if (currentUser.cloudHashCode() != cloudUser.cloudHashCode()) {
            chain.addCommand(mWorkflowFactory.createUpdateUserInCloudCommand());
            chain.addCommand(mWorkflowFactory.createSyncHouseholdFromResponseCommand());
        }
        else {
            chain.addCommand(mWorkflowFactory.createModifyUserInHouseholdModelCommand());
        }

        final H2Response result = chain.executeWorkflow();

        if (result.succeeded()) {
            return UserResponse.success(chain.getOperand());
        }
        else {
            return UserResponse.failure("Failed to updateUserInCloud", result.getErrorCode());
        }
    }

    /**
     * Resets the device and clears the local household model, marking it dirty.
     */
    public final void resetDevice() {
        // The reset chain runs with no operand and its result is ignored. The model is cleared and
        // marked dirty in every case, so the next syncFromCloudIfDirty refetches.
        final UserWorkflowChain chain = mWorkflowFactory.createWorkflowChain(null);
        chain.addCommand(mWorkflowFactory.createResetDeviceCommand());
        chain.executeWorkflow();
        mHouseholdDirty = true;
        mBaseHouseholdModel.clear();
    }

    /**
     * Transactions and locks are delegated to the base model, so callers can group or guard
     * changes to the device household.
     */
    public final void startTransaction() {
        mBaseHouseholdModel.startTransaction();
    }

    public final void endTransaction() {
        mBaseHouseholdModel.endTransaction();
    }

    public final void acquireLock() {
        mBaseHouseholdModel.acquireLock();
    }

    public final void releaseLock() {
        mBaseHouseholdModel.releaseLock();
    }
}
