package com.amazon.alta.h2shared.helpers;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import com.amazon.alta.h2shared.models.UserMetadata;
import com.amazon.alta.h2shared.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Wraps user-management and per-user settings calls that are reached by name through
 * ReflectionHelper, so every call here depends on the names in RefConsts matching members of the
 * running platform.
 */
public final class AndroidUserHelper {

    private static final String TAG = Utils.getTag(AndroidUserHelper.class);

    /**
     * These names are resolved at runtime, so a typo or rename fails only when the call is made.
     * The string is what gets looked up, not the constant name; for example, ADD_USER resolves
     * "createUser".
     */
    private enum RefConsts {
        GET_USERS("getUsers"),
        GET_USER_HANDLE("getUserHandle"),
        ID("id"),
        ICON_PATH("iconPath"),
        NAME("name"),
        SWITCH_USER("switchUser"),
        ADD_USER("createUser"),
        REMOVE_USER("removeUser"),
        FLAGS("flags"),

        GET_USER("getUserInfo"),
        GET_CURRENT_USER("getCurrentUser"),
        SET_USER_NAME("setUserName"),
        SET_USER_ICON("setUserIcon"),

        GET_STRING("getStringForUser"),
        PUT_STRING("putStringForUser"),
        GET_LONG("getLongForUser"),
        PUT_LONG("putLongForUser"),

        SEND_BROADCAST_AS_USER("sendBroadcastAsUser"),
        ;

        private String mConstName;

        RefConsts(final String name) {
            mConstName = name;
        }

        public final String getStr() {
            return mConstName;
        }
    }

    /**
     * Non-static inner class, so each instance is tied to the helper that built it. Its fields are
     * filled in only by convertFromUserInfo.
     */
    public final class AndroidUserInfo {
        public String mName;
        Integer mAndroidId;
        String mIconPath;
        UserHandle mUserHandle;
        int mFlags;

        @Override
        public final String toString() {
            // Flag 2 marks an admin user, flag 1 the primary user
            return String.format(
                    Locale.US,
                    "Name: %s, Id: %d, Icon: %s, IsAdmin: %s, UserHandle: %s",
                    this.mName,
                    this.mAndroidId,
                    this.mIconPath,
                    ((mFlags & 2) == 2
                            || (mFlags & 1) == 1
                            ? "yes" : "no"),
                    this.mUserHandle.toString()
            );
        }
    }

    /**
     * Copies the fields of a framework user object into AndroidUserInfo. The casts expect id and
     * flags to be int values and name and iconPath to be Strings.
     */
    private final AndroidUserInfo convertFromUserInfo(final Object userInfo) {

        AndroidUserInfo user = new AndroidUserInfo();

        user.mAndroidId  = (Integer) mReflectionHelper.getField(userInfo, RefConsts.ID.getStr());
        user.mName       = (String) mReflectionHelper.getField(userInfo, RefConsts.NAME.getStr());
        user.mIconPath   = (String) mReflectionHelper.getField(userInfo, RefConsts.ICON_PATH.getStr());
        user.mFlags      = (Integer) mReflectionHelper.getField(userInfo, RefConsts.FLAGS.getStr());

        user.mUserHandle = (UserHandle) mReflectionHelper.invoke(RefConsts.GET_USER_HANDLE.getStr(), userInfo);

        return user;
    }

    private final UserManager mUserManager;
    private final ActivityManager mActivityManager;
    private final ReflectionHelper mReflectionHelper;
    private final Context mAppContext;

    public AndroidUserHelper(
            final Context context,
            final ReflectionHelper reflectionHelper
    ) {
        // Holding the application context keeps the helper from retaining whatever shorter-lived
        // context was passed in.
        mAppContext = context.getApplicationContext();
        mUserManager = (UserManager) mAppContext.getSystemService(Context.USER_SERVICE);
        mActivityManager = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        mReflectionHelper = reflectionHelper;
    }

    /**
     * Get a list of Android Ids corresponding to Android users.
     * If exception occurs, returns null.
     */
    public final List<Integer> getAndroidIds() {
        List<Integer> ids;
        try {
            // Any failure here, including a failed lookup or cast, is logged and turned into null.
            // Callers must tell null (failure) apart from an empty list (no users).
            List<?> userInfos = (List<?>) mReflectionHelper.invoke(RefConsts.GET_USERS.getStr(), mUserManager);

            ids = new ArrayList<>(userInfos.size());
            for (Object ui : userInfos) {
                ids.add((Integer) mReflectionHelper.getField(ui, RefConsts.ID.getStr()));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:", e);
            ids = null;
        }

        return ids;
    }

    /**
     * Get a AndroidUserInfo object that corresponds to that android user.
     *
     * @param androidId Id of the AndroidUser
     * @return AndroidUserInfo object corresponding to that androidUser.
     */
    public final AndroidUserInfo getAndroidUser(final Integer androidId) {
        AndroidUserInfo user;
        if (androidId == null) {
            user = null;
        } else {
            // The int class entry selects the primitive-int overload, and the Integer is unboxed
            // before the call. A null id returns null without any call.
            Object userInfo = mReflectionHelper.invoke(
                    RefConsts.GET_USER.getStr(),
                    mUserManager,
                    new Class[] { int.class },
                    (int)androidId
            );
            // The platform returns null for an id with no Android user.
            user = userInfo == null ? null : convertFromUserInfo(userInfo);
        }

        return user;
    }

    /**
     * Set user name to the Android user with the specified Id.
     *
     * @param androidUserId The Android-Id of the user.
     * @param name The name to set.
     */
    public final void setUserName(final Integer androidUserId, final String name) {
        // Null ids and null or empty names are ignored without logging.
        if (androidUserId != null && !Utils.isNullOrEmpty(name)) {
            mReflectionHelper.invoke(
                    RefConsts.SET_USER_NAME.getStr(),
                    mUserManager,
                    new Class[] {int.class, String.class},
                    (int) androidUserId,
                    name
            );
        }
    }

    /**
     * Set user photo to the Android user with the specified Id. iconPath will be cast into a bitmap
     * and will be set as user photo.
     *
     * @param androidUserId The Android-Id of the user.
     * @param iconPath Path to the photo to be used as icon.
     */
    public final void setUserIcon(final Integer androidUserId, final String iconPath) {
        // Null ids and null or empty paths are ignored without logging.
        if (androidUserId != null && !Utils.isNullOrEmpty(iconPath)) {
            Bitmap bm = BitmapFactory.decodeFile(iconPath);
            mReflectionHelper.invoke(
                    RefConsts.SET_USER_ICON.getStr(),
                    mUserManager,
                    new Class[] {int.class, Bitmap.class},
                    (int) androidUserId,
                    bm
            );
        }
    }

    /**
     * Returns the currently active user id.
     *
     * @return Android User Id of the currently active user. It is NOT the pid.
     */
    public final Integer getActiveUserId() {
        return (Integer) mReflectionHelper.invoke(RefConsts.GET_CURRENT_USER.getStr(),  mActivityManager);
    }

    public static int getProcessUserId() {
        // Android packs the user id into the uid as userId * 100000 + appId, so integer division
        // recovers it. For example, uid 1010123 gives user 10.
        return android.os.Process.myUid() / 100000;
    }

    /**
     * Switches to the specified Android user Id.
     *
     * @param androidId Id of the android user.
     */
    public final void switchUser(final Integer androidId) {
        Log.i(TAG, "Switching to another Android user (androidId=" + androidId + ").");
        if (androidId != null) {
            mReflectionHelper.invoke(
                    RefConsts.SWITCH_USER.getStr(),
                    mActivityManager,
                    new Class[] {int.class},
                    (int) androidId
            );
        }
    }

    /**
     * Creates an Android user based on the fields in
     * {@link UserMetadata}.
     *
     * @param userData The user data to create the android user with.
     * @return AndroidUserInfo object corresponding to the new android user
     * or null if the add failed.
     */
    public final AndroidUserInfo addAndroidUser(
            final UserMetadata userData
    ) {
        // The icon file is checked before the user is created. Only a path that exists at this
        // point is applied afterwards.
        boolean hasIconPath = false;
        if (Utils.isNotEmpty(userData.getIconPath())) {
            File iconFile = new File(userData.getIconPath());
            hasIconPath = iconFile.exists();
        }

        // Adults are created as admin users (2), others as restricted users (8)
        int flags;
        if (userData.getRole().isAdult()) {
            flags = 2;
        } else {
            flags = 8;
        }

        // userInfo is null when creation fails. In that case no icon is set and null is returned.
        Object userInfo = mReflectionHelper.invoke(
                        RefConsts.ADD_USER.getStr(),
                        mUserManager,
                        new Class[] {String.class, int.class},
                        userData.getName(), flags
        );

        AndroidUserInfo newAndroidUser;
        if (userInfo == null) {
            newAndroidUser = null;
            Log.e(TAG, "Failed to create android user: " + userData);
        } else {
            newAndroidUser = convertFromUserInfo(userInfo);

            if (hasIconPath) {
                // The icon can only be set after creation, once the new user's id is known.
                setUserIcon(newAndroidUser.mAndroidId, userData.getIconPath());
            }
        }

        return newAndroidUser;
    }

    /**
     * Removes an android user with the specified Id
     *
     * @param androidUserId Id of the android user to be removed.
     */
    public final void removeAndroidUser(final Integer androidUserId) {
        if (androidUserId != null) {
            // Ids of zero or below are refused and only logged, so removeUser is never called for
            // user 0.
            if (androidUserId <= 0) {
                Log.e(TAG, "Tried to remove user 0.");
            } else {
                mReflectionHelper.invoke(
                        RefConsts.REMOVE_USER.getStr(),
                        mUserManager,
                        new Class[] {int.class},
                        (int) androidUserId
                );
            }
        }
    }

    /**
     * Convenience method that returns an UserHandle referring to UserHandle.ALL.
     *
     * @return UserHandle referring to UserHandle.ALL.
     */
    public final UserHandle createUserHandle() {
        // -1 is passed as the user id, which the Javadoc above describes as the handle for all
        // users.
        return mReflectionHelper.createInstance(UserHandle.class, new Class [] {int.class}, -1);
    }

    /**
     * Convenience method for sending a broadcast as a different user than the one
     * currently active.
     */
    public final void sendBroadcastAsUser(final Intent intent, final UserHandle userHandle) {
        // Always called on the helper's application context, never on a caller-supplied context.
        mReflectionHelper.invoke(
                RefConsts.SEND_BROADCAST_AS_USER.getStr(),
                mAppContext,
                new Class[]
                        {Intent.class,
                                UserHandle.class
                        },
                intent,
                userHandle
        );
    }

    /**
     * Sets a secure string value for a user.
     */
    public final void setSecureString(final ContentResolver resolver,
                                      final String key, final String value,
                                      final int userId) {
        // The nested class is named in binary form with '$', which class lookup by name requires.
        mReflectionHelper.invokeStatic(RefConsts.PUT_STRING.getStr(),
                "android.provider.Settings$Secure",
                new Class[] {ContentResolver.class, String.class, String.class, int.class},
                resolver, key, value, userId);
    }

    /**
     * Gets a secure string value for user 0.
     */
    public final String getSecureString(final ContentResolver resolver,
                                        final String key) {
        // Always reads user 0's copy, regardless of the active user or the user the value was
        // written for.
        Object value = mReflectionHelper.invokeStatic(RefConsts.GET_STRING.getStr(),
                "android.provider.Settings$Secure",
                new Class[] {ContentResolver.class, String.class, int.class},
                resolver, key, 0);
        // A missing value is returned as null.
        return (String) value;
    }
}
