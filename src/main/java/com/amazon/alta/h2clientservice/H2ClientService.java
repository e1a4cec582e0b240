/*
 * Android service that exposes the household client API over IPC and also reacts to account,
 * messaging and boot intents. onBind returns a binder whose methods mostly wrap their arguments
 * and the caller's callback in an API call object and run it. onStartCommand routes intent
 * actions. Account-change broadcasts trigger syncFromMAP and household broadcasts trigger
 * syncFromCloud, both on background tasks that hold the household controller's lock and
 * transaction. Boot schedules a recurring sync. onCreate takes its controllers from
 * H2Application's factory, so the application's onCreate must already have run.
 */
package com.amazon.alta.h2clientservice;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.alta.h2clientservice.apicall.AddAndroidAccountAPICall;
import com.amazon.alta.h2clientservice.apicall.AddCloudAdultToDeviceAPICall;
import com.amazon.alta.h2clientservice.apicall.AddCloudUserToDeviceAPICall;
import com.amazon.alta.h2clientservice.apicall.AddUserAPICall;
import com.amazon.alta.h2clientservice.apicall.AddWarmUserAPICall;
import com.amazon.alta.h2clientservice.apicall.DownloadAllAvatarsAPICall;
import com.amazon.alta.h2clientservice.apicall.GetPeekResultAPICall;
import com.amazon.alta.h2clientservice.apicall.GetSharedBenefitsAPICall;
import com.amazon.alta.h2clientservice.apicall.GetUserByAmazonIdAPICall;
import com.amazon.alta.h2clientservice.apicall.GetUserByAndroidIdAPICall;
import com.amazon.alta.h2clientservice.apicall.GetUsersAPICall;
import com.amazon.alta.h2clientservice.apicall.LeaveHouseholdAPICall;
import com.amazon.alta.h2clientservice.apicall.PeekHouseholdAPICall;
import com.amazon.alta.h2clientservice.apicall.RegisterExistingAdultAPICall;
import com.amazon.alta.h2clientservice.apicall.RegisterPendingUserAPICall;
import com.amazon.alta.h2clientservice.apicall.RemoveAndroidAccountAPICall;
import com.amazon.alta.h2clientservice.apicall.RemoveSharedBenefitsAPICall;
import com.amazon.alta.h2clientservice.apicall.RemoveUserFromDeviceAPICall;
import com.amazon.alta.h2clientservice.apicall.RemoveUserFromHouseholdAPICall;
import com.amazon.alta.h2clientservice.apicall.SetSharingBenefitsAPICall;
import com.amazon.alta.h2clientservice.apicall.SyncHouseholdFromCloudAPICall;
import com.amazon.alta.h2clientservice.apicall.SyncSharedBenefitsAPICall;
import com.amazon.alta.h2clientservice.apicall.UpdateUserAPICall;
import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2clientservice.controllers.MAPController;
import com.amazon.alta.h2clientservice.utils.IconUtilities;
import com.amazon.alta.h2clientservice.workflow.commands.AbstractWorkflowCommand;
import com.amazon.alta.h2clientservice.workflow.commands.RegisterAccountWithCredentialsCommand;
import com.amazon.alta.h2clientservice.workflow.commands.RegisterAccountWithTokenCommand;
import com.amazon.alta.h2shared.aidl.IH2ClientService;
import com.amazon.alta.h2shared.aidl.genericaidl.IStatusIPCCallback;
import com.amazon.alta.h2shared.aidl.getsharedbenefits.IGetSharedBenefitsIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.TokenType;
import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.identity.auth.device.api.MAPInit;

import java.util.List;

public class H2ClientService extends Service {

    /**
     * Used as the log tag and as the source label in failure responses sent back to callers.
     */
    static final String TAG = Utils.getTag(H2ClientService.class);

    /**
     * Both controllers are set in onCreate and used by the background tasks started from
     * onStartCommand.
     */
    HouseholdController mHouseholdController;
    MAPController mMAPController;

    @Override
    public void onCreate() {
        super.onCreate();
        /* Initialize MAP before its APIs are used */
        MAPInit.getInstance(this).initialize();

        // If H2Application had not created its factories, this would throw a NullPointerException.
        // Android runs Application.onCreate before any service's onCreate.
        mHouseholdController = H2Application.getControllerFactory().getHouseholdController();
        mMAPController = H2Application.getControllerFactory().getMAPController();

        // The constructor prepares the icon directory and the default icons.
        new IconUtilities();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // The binder methods do no household work themselves. Each one passes its arguments and
        // the callback to an API call object and calls execute(), so any behaviour change belongs
        // in those call classes.
        final IH2ClientService.Stub binder = new IH2ClientService.Stub() {
            @Override
            public void addUser(final UserMetadata user, final IUserIPCCallback callback) {
                new AddUserAPICall(user, callback).execute();
            }

            @Override
            public void addWarmUser(final String amazonId, final String dataAuthToken, final IUserIPCCallback callback) {
                new AddWarmUserAPICall(amazonId, dataAuthToken, callback).execute();
            }

            @Override
            public void peekHousehold(final String directedId, final String token, final IUserIPCCallback callback) {
                new PeekHouseholdAPICall(directedId, token, callback).execute();
            }

            @Override
            public void syncSharedBenefits(final IStatusIPCCallback callback) {
                new SyncSharedBenefitsAPICall(callback).execute();
            }

            @Override
            public void getSharedBenefits(
                    final IGetSharedBenefitsIPCCallback callback) throws RemoteException {
                new GetSharedBenefitsAPICall(callback).execute();
            }

            @Override
            public void setSharingBenefits(final List<Beneficiary> beneficiaries,
                    final IStatusIPCCallback callback) throws RemoteException {
                new SetSharingBenefitsAPICall(beneficiaries, callback).execute();
            }

            @Override
            public void removeSharedBenefits(final List<Beneficiary> beneficiaries,
                    final IStatusIPCCallback callback) throws RemoteException {
                new RemoveSharedBenefitsAPICall(beneficiaries, callback).execute();
            }

            @Override
            public void updateUser(final AmazonUser user, final IUserIPCCallback callback) {
                new UpdateUserAPICall(user, callback).execute();
            }

            @Override
            public void syncHouseholdFromCloud(final IStatusIPCCallback callback) {
                new SyncHouseholdFromCloudAPICall(callback).execute();
            }

            @Override
            public void getUserByAndroidId(final int androidUserId,
                    final IUserIPCCallback callback) {
                new GetUserByAndroidIdAPICall(androidUserId, callback).execute();
            }

            @Override
            public void getUserByAmazonId(final String amazonId, final IUserIPCCallback callback) {
                new GetUserByAmazonIdAPICall(amazonId, callback).execute();
            }

            @Override
            public void getUsers(final UserState state, final HouseholdRole role,
                    final IGetUsersIPCCallback callback) {
                new GetUsersAPICall(state, role, callback).execute();
            }

            @Override
            public void getPeekResult(final UserState state, final HouseholdRole role,
                    final IGetUsersIPCCallback callback) {
                new GetPeekResultAPICall(state, role, callback).execute();
            }

            @Override
            public void addCloudUserToDevice(final String amazonId,
                    final IUserIPCCallback callback) {
                new AddCloudUserToDeviceAPICall(amazonId, callback).execute();
            }

            @Override
            public void addCloudAdultToDevice(final String amazonId,
                    final String token, final IUserIPCCallback callback) {
                new AddCloudAdultToDeviceAPICall(amazonId, token, callback).execute();
            }

            @Override
            public void removeUserFromDevice(final String amazonId,
                    final boolean keepDataOnDevice, final IUserIPCCallback callback) {
                // A request to keep the user's data is refused at once with a failure
                // UserResponse. No API call is made, so only keepDataOnDevice == false reaches
                // RemoveUserFromDeviceAPICall.
                if (keepDataOnDevice) {
                    try {
                        callback.onResult(
                                UserResponse.failure(
                                        H2ClientService.TAG, "Keeping user data if the user is removed from the" +
                                        " device is no longer supported"));
                    } catch (final RemoteException e) {
                        // A RemoteException here means the callback could not be delivered to the
                        // caller. It is printed and swallowed, and the method still returns
                        // without removing anything.
                        e.printStackTrace();
                    }
                    return;
                }
                new RemoveUserFromDeviceAPICall(amazonId, callback).execute();
            }

            @Override
            public void leaveHousehold(final IUserIPCCallback callback) {
                new LeaveHouseholdAPICall(callback).execute();
            }

            @Override
            public void removeUserFromHousehold(final String amazonId,
                    final IUserIPCCallback callback) {
                new RemoveUserFromHouseholdAPICall(amazonId, callback).execute();
            }

            @Override
            public void registerPendingUser(final String amazonId, final String username,
                    final String password, final IUserIPCCallback callback) {
                final RegisterAccountWithCredentialsCommand command =
                        new RegisterAccountWithCredentialsCommand(username, password);
                // The arity differs, so this resolves to the private three-argument overload. The
                // credential and token variants both end in RegisterPendingUserAPICall and differ
                // only in the command they supply.
                this.registerPendingUser(amazonId, command, callback);
            }

            @Override
            public void registerPendingUserWithToken(String amazonId, String token,
                    TokenType tokenType, IUserIPCCallback callback) {
                final RegisterAccountWithTokenCommand command =
                        new RegisterAccountWithTokenCommand(token, tokenType);
                this.registerPendingUser(amazonId, command, callback);
            }

            // Not part of the IPC interface, so remote callers cannot reach it directly.
            private void registerPendingUser(final String amazonId,
                    final AbstractWorkflowCommand<AmazonUser> command,
                    final IUserIPCCallback callback) {
                new RegisterPendingUserAPICall(amazonId, callback, command).execute();
            }

            @Override
            public void addAndroidAccount(final AmazonUser user,
                    final IUserIPCCallback callback) {
                new AddAndroidAccountAPICall(user, callback).execute();
            }

            @Override
            public void removeAndroidAccount(final AmazonUser user,
                    final IUserIPCCallback callback) {
                new RemoveAndroidAccountAPICall(user, callback).execute();
            }

            @Override
            public void registerUserWithExistingAndroidId(final AmazonUser user,
                    final String password, final IUserIPCCallback callback) {
                new RegisterExistingAdultAPICall(user, password, callback).execute();
            }

            @Override
            public void downloadAvatars(final IUserIPCCallback callback) {
                new DownloadAllAvatarsAPICall(callback).execute();
            }
        };

        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // An intent with no action cannot be routed. Only this start id is stopped, so other
        // pending starts keep the service alive.
        if (intent == null || intent.getAction() == null) {
            stopSelf(startId);
            // START_REDELIVER_INTENT asks the system to redeliver the last intent if the process
            // is killed before stopSelf for it has run.
            return START_REDELIVER_INTENT;
        }
        final String action = intent.getAction();
        // Broadcasts are handled on background tasks that stop the service for this start id
        // once they are done.
        if (action.equals("com.amazon.dcp.sso.action.account.added")
                || action.equals("com.amazon.dcp.sso.action.secondary.account.added")
                || action.equals("com.amazon.dcp.sso.action.account.removed")
                || action.equals("com.amazon.dcp.sso.action.secondary.account.removed")
                || action.equals("com.amazon.dcp.sso.broadcast.CORPFMHasChanged")) {
            // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of on AsyncTask's serial
            // default. The controller lock is what keeps two syncs from touching the household at
            // once.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    // The lock is taken before the transaction starts and released only after it
                    // ends. This mirrored order keeps another task from beginning a transaction
                    // while this one is open.
                    mHouseholdController.acquireLock();
                    mHouseholdController.startTransaction();
                    // The intent is read from the enclosing method's final parameter, which the
                    // anonymous task captures.
                    Log.i(TAG, "Processing MAP broadcast (action=" + intent.getAction() + ").");
                    mMAPController.syncFromMAP();
                    mHouseholdController.endTransaction();
                    mHouseholdController.releaseLock();
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // onPostExecute runs on the main thread after the sync. stopSelf(startId)
                    // stops the service only if startId is still the latest start. For example, if
                    // starts 3 and 4 are both running, finishing task 3 calls stopSelf(3) and the
                    // service stays up until task 4 calls stopSelf(4).
                    stopSelf(startId);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (action.equals("com.amazon.dcp.messaging.topic.HouseholdMessage.Updates")
                || action.equals("com.amazon.alta.SYNC_HOUSEHOLD")) {
            // Same lock, transaction and stop pattern as the account branch, but it pulls
            // household state from the cloud instead of from MAP.
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    mHouseholdController.acquireLock();
                    mHouseholdController.startTransaction();
                    Log.i(TAG, "Syncing household due to broadcast (action=" + intent.getAction()
                            + ").");
                    mHouseholdController.syncFromCloud();
                    mHouseholdController.endTransaction();
                    mHouseholdController.releaseLock();
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    stopSelf(startId);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Only schedules the recurring sync and does no sync work here, so this start id can
            // be stopped immediately without a background task.
            HouseholdController.scheduleRecurringHouseholdSync();
            stopSelf(startId);
        } else {
            // Unknown actions are logged as warnings and discarded, and this start id is stopped.
            Log.w(TAG, "Received unhandled intent action: " + action);
            stopSelf(startId);
        }

        // The background branches reach here before their task finishes. Their start id is stopped
        // later from onPostExecute.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Nothing is cleaned up here. Background tasks that are already running are not cancelled
        // and still hold the controller lock until they finish.
        super.onDestroy();
    }
}
