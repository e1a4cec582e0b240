/*
 * Builds the body of a household peek request: it checks the agent id and user list, turns the
 * users and household id into a memberDataList through JSONUtils, and marks the body with commit
 * false. The request goes out under the addUser operation name.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.JSONUtils;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeekHouseholdHH2Request extends AbstractHH2Request {

    private static final String TAG = Utils.getTag(PeekHouseholdHH2Request.class);

    private final String mHouseholdId;
    private final List<AmazonUser> mAmazonUsers;
    private final String mToken;

    public PeekHouseholdHH2Request(String agentId, String householdId,
                                   List<AmazonUser> amazonUsers, String token) {
        super(agentId, "addUser");
        mHouseholdId = householdId;
        mAmazonUsers = amazonUsers;
        mToken = token;
    }

    @Override
    public final boolean parametersAreValid() {
        boolean valid = true;

        // The else-if chain logs only the first failed check; householdId and token are not
        // checked here.
        if (Utils.isNullOrEmpty(mAgentId)) {
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": agentId is null or empty.");
        } else if (Utils.isNullOrEmpty(mAmazonUsers)) {
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": amazonUsers is null or empty.");
        }

        return valid;
    }

    @Override
    public final boolean buildRequestJSON() {

        JSONArray usersJson;

        boolean success = false;
        JSONObject requestJSON = new JSONObject();
        try {
            // A non-empty token selects the JSONUtils builder that also takes the token; otherwise
            // the plain builder is used.
            if (Utils.isNotEmpty(mToken)) {
                usersJson = JSONUtils.buildUsersArrayWithAuthToken(mAmazonUsers,
                        mHouseholdId, mToken);
            } else {
                usersJson = JSONUtils.buildUsersArray(mAmazonUsers, mHouseholdId);
            }

            // A null or empty users array fails the build and leaves mRequestJSON untouched.
            if (JSONUtils.isNullOrEmpty(usersJson)) {
                return success;
            }
            requestJSON.put("memberDataList", usersJson);
            requestJSON.put("commit", false);
        } catch (JSONException e) {
            Log.e(TAG, "Exception while building request JSON.", e);
            return success;
        }

        // mRequestJSON is assigned only after every put succeeded, so a failed build never leaves
        // a partial body.
        mRequestJSON = requestJSON;
        success = true;
        return success;
    }

}
