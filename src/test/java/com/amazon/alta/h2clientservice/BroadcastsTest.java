/*
 * Drives H2ClientService through broadcasts rather than binder calls. broadcast() sends an intent,
 * idles the main looper so the receiver registered in the manifest runs, and returns the service
 * start that receiver caused. start() then runs the service with that intent and polls until the
 * service stops itself with the same start id. Each sync test first changes state outside the
 * service, in MAP accounts or in the cloud household on the server, then checks that the household
 * model has followed. The boot test instead checks the daily alarm the service schedules, and that
 * firing the alarm forwards a household sync.
 */
package com.amazon.alta.h2clientservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazon.alta.h2clientservice.controllers.HouseholdController;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * The started side of H2ClientService: a broadcast goes through the host to the receiver the
 * manifest registers, which starts the service with it; the service runs the sync it stands for.
 */
public class BroadcastsTest extends ServiceTestBase {

    /** Sends the broadcast and returns the intent the receiver passed to startService, or null. */
    private Intent broadcast(final Intent intent) {
        context.sendBroadcast(intent);
        // Broadcast delivery is queued on the main looper; without this idle the receiver has not
        // yet run, and no started service would be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver started nothing, which start() reports as "nothing forwarded".
        return shadowOf((Application) context).getNextStartedService();
    }

    /** Starts the service with a forwarded intent and waits until it has stopped itself for that start. */
    private void start(final Intent forwarded) throws InterruptedException {
        assertNotNull("nothing forwarded", forwarded);
        // The forwarded intent must name H2ClientService itself, not just carry the broadcast's
        // action.
        assertEquals(H2ClientService.class.getName(), forwarded.getComponent().getClassName());
        // startId 7 is distinct from any default, so the later getStopSelfId check proves the
        // service stopped for this start and not for another one.
        final H2ClientService service = Robolectric.buildService(H2ClientService.class, forwarded)
                .create().startCommand(0, 7).get();
        final ShadowService shadow = shadowOf(service);
        // Polls at most 200 times, 25 ms apart, which is about 5 seconds in all. Each pass idles
        // the main looper so that work posted back to it can run and reach stopSelf.
        for (int i = 0; i < 200 && !shadow.isStoppedBySelf(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("service did not stop itself", shadow.isStoppedBySelf());
        assertEquals(7, shadow.getStopSelfId());
    }

    /**
     * Snapshot of the controller's users with both filters null, read directly rather than through
     * the binder. The ArrayList copy keeps later iteration apart from the controller's own
     * collection.
     */
    private static Collection<AmazonUser> model() {
        return new ArrayList<>(H2Application.getControllerFactory().getHouseholdController().getUsers(null, null));
    }

    @Test
    public void mapAccountBroadcastsSyncTheModelWithTheAccounts() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        // Sam's directed id, built by the rule the MAP sign-in uses: the uppercase hex of the
        // SHA-256 of the login after the account prefix, cut to 28 characters. The 14-character
        // prefix leaves 14 hex digits. The sign-in assertion further down checks that the two ids
        // match.
        final String sam = "amzn1.account." + String.format("%064X", new java.math.BigInteger(1,
                java.security.MessageDigest.getInstance("SHA-256").digest("sam@example.com".getBytes("UTF-8"))))
                .substring(0, 28);
        // Both members are adults. Once the post returns, the device model already holds two
        // users, and Sam waits in NEEDS_AUTH on an Android user of his own.
        assertEquals(200, server.post("addUser", owner, "{\"memberDataList\":[{\"householdRole\":\"ADULT\","
                + "\"customerDirectedId\":\"" + owner + "\",\"firstName\":\"Olivia\"},{\"householdRole\":\"ADULT\","
                + "\"customerDirectedId\":\"" + sam + "\",\"firstName\":\"Sam\"}]}").status);
        assertEquals(2, deviceUsers().size());
        final HouseholdController household = H2Application.getControllerFactory().getHouseholdController();
        final Integer samsAndroidUser = household.getUser(sam).getAndroidId();
        assertEquals(UserState.NEEDS_AUTH, household.getUser(sam).getState());

        // Sam signs in on the Android user the device made for him: the model links the account.
        assertEquals(sam, signIn("sam@example.com", samsAndroidUser));
        // Sam is expected to be REGISTERED, on the same Android user, only after the forwarded
        // account.added start has run to its stopSelf.
        start(broadcast(new Intent("com.amazon.dcp.sso.action.account.added")));
        assertEquals(UserState.REGISTERED, household.getUser(sam).getState());
        assertEquals(samsAndroidUser, household.getUser(sam).getAndroidId());

        // Sam's account is removed: he leaves the device but stays in the household.
        new MAPAccountManager(context).deregisterAccount(sam, null).get(5, TimeUnit.SECONDS);
        start(broadcast(new Intent("com.amazon.dcp.sso.action.account.removed")));
        // The model keeps Sam but with no Android id, and his Android user itself is gone, while
        // the owner still maps to user 0.
        assertNull(household.getUser(sam).getAndroidId());
        assertNull(userManager().getUserInfo(samsAndroidUser));
        assertEquals(owner, household.getUser(0).getDirectedId());
    }

    /**
     * Returns the first model member whose name matches, or null. A caller that dereferences the
     * result throws a NullPointerException when no member matches.
     */
    private static AmazonUser find(final String name) {
        for (final AmazonUser user : model()) {
            if (name.equals(user.getName())) {
                return user;
            }
        }
        return null;
    }

    @Test
    public void householdPushAndSyncAlarmBringCloudChangesToTheModel() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        HouseholdSyncTest.addChildAndAdultInCloud(server, owner);
        assertEquals(3, deviceUsers().size());
        final String household = server.householdOf(owner);

        // Another device of the household removes the second adult: the push reaches the device.
        assertEquals(200, server.post("removeUser", owner, "{\"householdId\":\"" + household
                + "\",\"directedIdToBeRemoved\":\"" + HouseholdSyncTest.OTHER_ADULT + "\"}").status);
        // The push broadcast forwards a start whose sync drops the removed adult, leaving only the
        // owner and the child in the model.
        start(broadcast(new Intent("com.amazon.dcp.messaging.topic.HouseholdMessage.Updates")));
        assertNull(H2Application.getControllerFactory().getHouseholdController().getUser(HouseholdSyncTest.OTHER_ADULT));
        assertEquals(model().toString(), 2, model().size());

        // Another device renames the child: the sync alarm's broadcast brings the new name.
        final String kid = find("Kid").getDirectedId();
        assertEquals(200, server.post("updateUser", owner, "{\"memberData\":{\"householdId\":\"" + household
                + "\",\"customerDirectedId\":\"" + kid + "\",\"firstName\":\"Kiddo\"}}").status);
        // The alarm's action, sent as a plain broadcast, must also lead to a full sync that brings
        // the rename down.
        start(broadcast(new Intent("com.amazon.alta.SYNC_HOUSEHOLD")));
        assertEquals("Kiddo", H2Application.getControllerFactory().getHouseholdController().getUser(kid).getName());
    }

    @Test
    public void bootSchedulesTheRecurringSyncWhoseAlarmReachesSyncReceiver() throws Exception {
        // A household id is set in the config before the boot broadcast, and the boot start is
        // expected to schedule exactly one alarm from it.
        H2Application.getManagerFactory().getConfigHelper().setHouseholdId("household-1");
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        final Intent boot = broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(boot);
        // Unlike start(), this does not wait for stopSelf: the alarm is checked as soon as
        // startCommand returns.
        Robolectric.buildService(H2ClientService.class, boot).create().startCommand(0, 1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The scheduled alarm repeats every AlarmManager.INTERVAL_DAY.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Firing the alarm's PendingIntent sends its broadcast. Idling then delivers it to the
        // receiver, whose forwarded start must carry the household sync action.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent forwarded = shadowOf((Application) context).getNextStartedService();
        assertNotNull("the alarm's broadcast was not forwarded", forwarded);
        assertEquals("com.amazon.alta.SYNC_HOUSEHOLD", forwarded.getAction());
    }
}
