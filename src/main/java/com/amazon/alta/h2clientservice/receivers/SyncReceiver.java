/*
 * Filters broadcasts before forwarding them to H2ClientService. A boot-completed broadcast passes
 * only for user 0 with a non-empty household id. Any other action passes only while the network is
 * connected.
 */
package com.amazon.alta.h2clientservice.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.H2ClientService;
import com.amazon.alta.h2shared.utils.NetworkUtils;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * A receiver to handle sync requests, forwarding them to H2ClientService.
 */
public class SyncReceiver extends BroadcastReceiver {
    private static final String TAG = Utils.getTag(SyncReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Android packs the user id into the uid in blocks of 100000, so for example uid
            // 1010123 gives user 10, which is rejected below.
            int currentUserId = android.os.Process.myUid() / 100000;
            String householdId = H2Application.getManagerFactory().getConfigHelper().getHouseholdId();

            if (currentUserId > 0) {
                Log.w(TAG, "SyncReceiver received " + intent.getAction()
                        + " broadcast but not for user 0 (currentUserId="
                        + currentUserId
                        + ").");
                return;
            } else if (Utils.isNullOrEmpty(householdId)) {
                Log.w(TAG, "SyncReceiver received " + intent.getAction()
                        + " broadcast but user is not a KFT user.");
                return;
            }
        } else if (!NetworkUtils.isConnected(context)) {
            Log.w(TAG, "SyncReceiver received " + intent.getAction()
                    + " broadcast but no network connectivity.");
            return;
        }

        // This is reached only when the checks above pass, and the boot case never consults
        // network connectivity.
        intent.setClass(context, H2ClientService.class);
        context.startService(intent);
    }
}
