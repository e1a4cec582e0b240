package com.amazon.alta.h2clientservice.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.alta.h2clientservice.H2ClientService;
import com.amazon.alta.h2shared.utils.Utils;

/**
 * Receiver class to capture MAP intents, and forward them along to the
 * H2ClientService for MAP-related action.
 */
public class MAPReceiver extends BroadcastReceiver {
    private static final String TAG = Utils.getTag(MAPReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The same intent object is passed on, with H2ClientService as its target and its action
        // and extras unchanged.
        intent.setClass(context, H2ClientService.class);
        context.startService(intent);
    }
}
