/*
 * Builds the request that promotes a pending adult in a household, sent under the
 * promotePendingUser operation. parametersAreValid requires an agent id, a household id, a device
 * type and a non-null user whose role is PENDING_ADULT; buildRequestJSON then copies the household
 * id, both of the user's ids and the device type into the body.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotePendingUserHH2Request extends AbstractHH2Request {

    private static final String TAG = Utils.getTag(PromotePendingUserHH2Request.class);

    private final String mHouseholdId;
    private final AmazonUser mUser;
    private final String mDeviceType;

    public PromotePendingUserHH2Request(String agentId, String householdId, AmazonUser user,
                                        String deviceType) {
        super(agentId, "promotePendingUser");
        mHouseholdId = householdId;
        mUser = user;
        mDeviceType = deviceType;
    }

    @Override
    public final boolean parametersAreValid() {
        boolean valid = true;

        // Checks run in order and stop at the first failure, so only one reason is logged; the
        // null check on mUser has to come before the role check, which dereferences it.
        if (Utils.isNullOrEmpty(mAgentId)) {
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": agentId is null or empty.");
        } else if (Utils.isNullOrEmpty(mHouseholdId)) {
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": householdId is null or empty.");
        } else if (mUser == null) {
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": user is null.");
        } else if (mUser.getRole() != HouseholdRole.PENDING_ADULT) {
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": user is not a PENDING_ADULT.");
        } else if (Utils.isNullOrEmpty(mDeviceType)) {
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": deviceType is null or empty.");
        }

        return valid;
    }

    @Override
    public final boolean buildRequestJSON() {

        boolean success = false;
        // Dereferences mUser, so it relies on parametersAreValid having rejected a null user
        // before this is called.
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("householdId", mHouseholdId);
            // For a PENDING_ADULT parsed by GetHouseholdHH2Response the directedId is null, and
            // org.json's put with a null value leaves directedCustomerId out of the body rather
            // than failing.
            requestJSON.put("directedCustomerId", mUser.getDirectedId());
            requestJSON.put("directedPendingUserCustomerId",
                    mUser.getPendingId());
            requestJSON.put("deviceType", mDeviceType);
        } catch (JSONException e) {
            Log.e(TAG, "Exception while building request JSON.", e);
            return success;
        }

        // The body is stored only after all four puts succeed.
        mRequestJSON = requestJSON;
        success = true;
        return success;
    }

}
