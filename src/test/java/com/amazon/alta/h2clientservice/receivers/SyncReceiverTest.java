/*
 * Drives SyncReceiver.onReceive with intents and uses Robolectric's shadow application to see
 * which service start each intent produced. receive returns the forwarded action, or null when
 * nothing was started. disconnect clears the active network, so the receiver sees no connection.
 * The household id is set through the app's config helper. The process uid is swapped through
 * ShadowProcess and restored afterwards.
 */
package com.amazon.alta.h2clientservice.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.H2ClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** SyncReceiver's rules: boot only for user 0 with a household id; other actions only while connected. */
@RunWith(RobolectricTestRunner.class)
public class SyncReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The action the receiver forwarded to H2ClientService, or null if it forwarded nothing. */
    private String receive(final String action) {
        new SyncReceiver().onReceive(app, new Intent(action));
        // getNextStartedService removes the start it returns, so each call sees only what this
        // receive started.
        final Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return null;
        }
        assertEquals(H2ClientService.class.getName(), started.getComponent().getClassName());
        return started.getAction();
    }

    private void disconnect() {
        // A null active network info makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void bootIsForwardedOnlyForUserZeroWithAHouseholdIdWhateverTheNetwork() {
        // Until a household id is set, boot forwards nothing.
        assertNull("no household id", receive(Intent.ACTION_BOOT_COMPLETED));

        H2Application.getManagerFactory().getConfigHelper().setHouseholdId("household-1");
        disconnect();
        // With a household id, boot is forwarded even while disconnected.
        assertEquals(Intent.ACTION_BOOT_COMPLETED, receive(Intent.ACTION_BOOT_COMPLETED));

        final int uid = android.os.Process.myUid();
        try {
            // Android uids are the user id times 100000 plus the app id, so this uid belongs to
            // user 10, and boot must be dropped.
            ShadowProcess.setUid(10 * 100000 + 10045);
            assertNull("user 10", receive(Intent.ACTION_BOOT_COMPLETED));
            // 99999 divided by 100000 is 0, so this uid is user 0 again and boot is forwarded.
            ShadowProcess.setUid(99999);
            assertEquals(Intent.ACTION_BOOT_COMPLETED, receive(Intent.ACTION_BOOT_COMPLETED));
        } finally {
            // Restores the real uid so later tests do not run as another user.
            ShadowProcess.setUid(uid);
        }
    }

    @Test
    public void syncHouseholdIsForwardedOnlyWhileConnected() {
        // The default shadow network counts as connected, so the sync action is forwarded until
        // disconnect.
        assertEquals("com.amazon.alta.SYNC_HOUSEHOLD", receive("com.amazon.alta.SYNC_HOUSEHOLD"));
        disconnect();
        assertNull(receive("com.amazon.alta.SYNC_HOUSEHOLD"));
    }
}
