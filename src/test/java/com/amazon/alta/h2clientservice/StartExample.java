package com.amazon.alta.h2clientservice;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Bundle;

import com.amazon.alta.h2shared.aidl.IH2ClientService;
import com.amazon.alta.h2shared.aidl.getuser.IUserIPCCallback;
import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.aidl.getusers.IGetUsersIPCCallback;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.ServiceEndpoint;
import com.amazon.alta.h2shared.models.UserState;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.RegistrationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.hh2.HH2Server;

/**
 * The README's start: Robolectric creates the app from its manifest, the household replacement
 * server runs on loopback, an owner signs in through the MAP stand-in on Android user 0, and a
 * client binds H2ClientService and asks for the household's users.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        final HH2Server server = new HH2Server();
        server.start();
        server.routeHttpThroughThis();
        try {
            final Context context = RuntimeEnvironment.getApplication();
            H2Application.getManagerFactory().getConfigHelper()
                    .setServiceEndpoint(ServiceEndpoint.BETA_NA);

            final Bundle login = new Bundle();
            login.putString("authAccount", "owner@example.com");
            login.putString("password", "secret");
            login.putInt("profile_mapping", 0);
            final String owner = new MAPAccountManager(context)
                    .registerAccount(RegistrationType.WITH_LOGIN_CREDENTIALS, login, null)
                    .get(5, TimeUnit.SECONDS)
                    .getString("com.amazon.dcp.sso.property.account.acctId");
            CustomerAttributeStore.getInstance(context)
                    .setAttribute(owner, "PFM", "ATVPDKIKX0DER", null).get(5, TimeUnit.SECONDS);
            CustomerAttributeStore.getInstance(context)
                    .setAttribute(owner, "COR", "US", null).get(5, TimeUnit.SECONDS);

            final H2ClientService service = Robolectric.buildService(H2ClientService.class)
                    .create().get();
            final IH2ClientService client = (IH2ClientService)
                    service.onBind(new Intent(context, H2ClientService.class));

            final GetUsersResponse[] users = new GetUsersResponse[1];
            client.getUsers(null, null, new IGetUsersIPCCallback.Stub() {
                @Override
                public IBinder asBinder() {
                    return this;
                }

                @Override
                public void onResult(final GetUsersResponse response) {
                    users[0] = response;
                }
            });
            final List<AmazonUser> members =
                    ReflectionHelpers.getField(users[0], "mHouseholdMembers");
            System.out.println("getUsers: " + users[0] + " " + members);

            final UserResponse[] user = new UserResponse[1];
            client.getUserByAndroidId(0, new IUserIPCCallback.Stub() {
                @Override
                public IBinder asBinder() {
                    return this;
                }

                @Override
                public void onResult(final UserResponse response) {
                    user[0] = response;
                }
            });
            final AmazonUser found = ReflectionHelpers.getField(user[0], "mUser");
            System.out.println("getUserByAndroidId(0): " + user[0] + " " + found
                    + " role=" + found.getRole() + " state=" + found.getState()
                    + " androidId=" + found.getAndroidId() + " name=" + found.getName());

            assertEquals(owner, found.getDirectedId());
            assertEquals(HouseholdRole.ADULT, found.getRole());
            assertEquals(UserState.REGISTERED, found.getState());
            assertEquals(Integer.valueOf(0), found.getAndroidId());
        } finally {
            HH2Server.clearHttpRouting();
            server.stop();
        }
    }
}
