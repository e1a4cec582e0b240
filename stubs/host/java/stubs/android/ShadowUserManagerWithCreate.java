/*
 * Stand-in for the host's UserManager.createUser: Robolectric leaves that hidden method unshadowed
 * (it returns null and adds nothing). This shadow adds the new user to Robolectric's own user list
 * and returns its UserInfo, as the device would. Registered in robolectric.properties (shadows=).
 */
package stubs.android;

import android.content.pm.UserInfo;
import android.os.UserManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUserManager;

@Implements(UserManager.class)
public class ShadowUserManagerWithCreate extends ShadowUserManager {

    /** Android numbers secondary users from 10 upwards. */
    private static final int FIRST_SECONDARY_USER_ID = 10;

    @Implementation
    protected UserInfo createUser(final String name, final int flags) {
        int id = FIRST_SECONDARY_USER_ID;
        for (final UserInfo info : getUsers()) {
            id = Math.max(id, info.id + 1);
        }
        addUser(id, name, flags);
        return getUserInfo(id);
    }
}
