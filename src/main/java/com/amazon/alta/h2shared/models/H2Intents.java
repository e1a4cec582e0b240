package com.amazon.alta.h2shared.models;

import android.content.Context;
import android.content.Intent;

public final class H2Intents
{
    /**
     * Sends a broadcast that an icon has been downloaded. The intent carries
     * a string extra containing the amazonId associated with the downloaded icon.
     */
    public static void sendIconDownloadedBroadcast(final Context context, final String amazonId)
    {
        // Receivers match on this action string and read the id from the "AMAZON_ID" extra, so
        // both must stay in step.
        final Intent updateIntent = new Intent("com.amazon.alta.ICON_DOWNLOADED");
        updateIntent.putExtra("AMAZON_ID", amazonId);
        context.sendBroadcast(updateIntent);
    }
}
