package com.amazon.alta.h2clientservice;

import static org.junit.Assert.assertEquals;

import com.amazon.alta.h2shared.aidl.getuser.UserResponse;
import com.amazon.alta.h2shared.aidl.getusers.GetUsersResponse;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserState;

import org.junit.Test;

/**
 * The README's start: Robolectric creates the app from its manifest, the household replacement
 * server runs on loopback (ServiceTestBase), an owner signs in through the MAP stand-in on
 * Android user 0, and a client binds H2ClientService and asks for the household's users.
 */
public class StartExample extends ServiceTestBase {

    @Test
    public void start() throws Exception {
        final String owner = signIn("owner@example.com", 0);

        final GetUsersResponse users = callForUsers(GET_USERS, data -> {
            data.writeInt(0);
            data.writeInt(0);
        });
        System.out.println("getUsers: " + users + " " + members(users));

        final UserResponse response = callForUser(GET_USER_BY_ANDROID_ID, data -> data.writeInt(0));
        final AmazonUser found = user(response);
        System.out.println("getUserByAndroidId(0): " + response + " " + found
                + " role=" + found.getRole() + " state=" + found.getState()
                + " androidId=" + found.getAndroidId() + " name=" + found.getName());

        assertEquals(owner, found.getDirectedId());
        assertEquals(HouseholdRole.ADULT, found.getRole());
        assertEquals(UserState.REGISTERED, found.getState());
        assertEquals(Integer.valueOf(0), found.getAndroidId());
    }
}
