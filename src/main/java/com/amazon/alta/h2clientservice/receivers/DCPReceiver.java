/*
 * Forwards every broadcast unchanged to H2ClientService by retargeting the same intent at that
 * service and starting it.
 */
package com.amazon.alta.h2clientservice.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.alta.h2clientservice.H2ClientService;
import com.amazon.alta.h2shared.utils.Utils;

/** Receiver class to capture broadcasts from DCP. */
public class DCPReceiver extends BroadcastReceiver {
    private static final String TAG = Utils.getTag(DCPReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // setClass makes the intent explicit while keeping its action and extras for the service.
        intent.setClass(context, H2ClientService.class);
        context.startService(intent);
    }
}
