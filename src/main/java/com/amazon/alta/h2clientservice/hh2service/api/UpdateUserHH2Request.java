package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.JSONUtils;
import com.amazon.alta.h2shared.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateUserHH2Request builds a request to update a user in the household service, and allows access to its
 * request JSON.
 */
public class UpdateUserHH2Request extends AbstractHH2Request {

    /**
     * Log tag shared by all instances of this request.
     */
    private static final String TAG = Utils.getTag(UpdateUserHH2Request.class);

    /**
     * The id of the household the user belongs to.
     */
    private final String mHouseholdId;

    /**
     * The user to be updated.
     */
    private final AmazonUser mUser;

    /**
     * Create a new UpdateUserHH2Request.
     *
     * @param agentId
     *         The agent that sent this request.
     * @param householdId
     *         The household the user belongs to.
     * @param user
     *         The user to be updated.
     */
    public UpdateUserHH2Request(final String agentId, final String householdId, final AmazonUser user) {
        // The base class receives the agent id and the fixed operation name "updateUser".
        super(agentId, "updateUser");

        mHouseholdId = householdId;
        mUser = user;
    }

    @Override
    public final boolean parametersAreValid() {
        boolean parametersAreValid = false;

        // Checks run in order and only the first failing parameter is logged.
        if (Utils.isNullOrEmpty(mAgentId)) {
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() + ": agentId is null or empty.");
        } else if (Utils.isNullOrEmpty(mHouseholdId)) {
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() + ": householdId is null or empty.");
        } else if (mUser == null) {
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() + ": user is null.");
        } else {
            parametersAreValid = true;
        }

        return parametersAreValid;
    }

    @Override
    public final boolean buildRequestJSON() {
        boolean success = false;

        // On a JSONException the method returns false and leaves any earlier mRequestJSON
        // unchanged.
        JSONObject requestJSON = new JSONObject();
        JSONObject memberDataJSON;

        try {
            memberDataJSON = JSONUtils.buildUserObject(mUser, mHouseholdId);
            requestJSON.put("memberData", memberDataJSON);
        } catch (final JSONException je) {
            Log.e(TAG, "Exception while building request JSON.", je);
            return success;
        }

        // mRequestJSON is replaced even when memberDataJSON is null, but then the method reports
        // failure, so callers must check the result.
        mRequestJSON = requestJSON;
        success = (null != memberDataJSON);

        return success;
    }

}
