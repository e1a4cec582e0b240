/*
 * Builds the removeUser request that takes one member out of a household. Validation needs an
 * agent id, a household id and the id that matches the member's role, and buildRequestJSON sends
 * that same id as directedIdToBeRemoved, matching how GetHouseholdHH2Response gives PENDING_ADULT
 * members only a pendingId.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveUserHH2Request extends AbstractHH2Request {

    private static final String TAG = Utils.getTag(RemoveUserHH2Request.class);

    private final String mHouseholdId;
    private final AmazonUser mUserToRemove;

    public RemoveUserHH2Request(String agentId, String householdId, AmazonUser userToRemove) {
        super(agentId, "removeUser");
        mHouseholdId = householdId;
        mUserToRemove = userToRemove;
    }

    @Override
    public final boolean parametersAreValid() {
        // valid only ever moves from true to false, and the else-if chain stops at the first
        // failure, so only one reason is logged per call.
        boolean valid = true;

        // The required id depends on the role: pendingId for PENDING_ADULT, directedId otherwise.
        if (Utils.isNullOrEmpty(mAgentId)) {
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": agentId is null or empty.");
        } else if (Utils.isNullOrEmpty(mHouseholdId)) {
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": householdId is null or empty.");
        } else if (mUserToRemove.getRole() == HouseholdRole.PENDING_ADULT &&
                Utils.isNullOrEmpty(mUserToRemove.getPendingId())) {
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": PENDING_ADULT has a null pendingId.");
        }
        else if (mUserToRemove.getRole() != HouseholdRole.PENDING_ADULT &&
                        Utils.isNullOrEmpty(mUserToRemove.getDirectedId())) {
            // Reached for every role other than PENDING_ADULT, a null role included, which
            // therefore needs a directedId.
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": " + mUserToRemove.getRole() + " has a null directedId.");
        }

        return valid;
    }

    @Override
    public final boolean buildRequestJSON() {

        boolean success = false;
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("householdId", mHouseholdId);

            // A PENDING_ADULT with pendingId p1 in household h1 gives {householdId: h1,
            // directedIdToBeRemoved: p1}; a CHILD sends its directedId under the same key.
            if (mUserToRemove.getRole() == HouseholdRole.PENDING_ADULT) {
                requestJSON.put("directedIdToBeRemoved", mUserToRemove.getPendingId());
            } else {
                requestJSON.put("directedIdToBeRemoved", mUserToRemove.getDirectedId());
            }

        } catch (JSONException e) {
            Log.e(TAG, "Exception while building request JSON.", e);
            return success;
        }

        // Stored only when both puts succeed.
        mRequestJSON = requestJSON;
        success = true;
        return success;
    }

}
