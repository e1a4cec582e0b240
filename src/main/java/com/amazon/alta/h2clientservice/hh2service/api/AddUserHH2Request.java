package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.utils.JSONUtils;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An addUser HH2 request. Super class for API-specific HH2 request components takes care of actually posting the
 * request to the HH2 service.
 */
public class AddUserHH2Request extends AbstractHH2Request {

    /**
     * Tag to use for logging purposes
     */
    private static final String TAG = Utils.getTag(AddUserHH2Request.class);

    /**
     * The householdId the added users should join
     */
    private final String mHouseholdId;

    /**
     * The users to be added to the household. Must have at least one to be valid.
     */
    private final List<AmazonUser> mAmazonUsers;

    /**
     * An optional auth token sent along with the users.
     */
    private final String mToken;

    /**
     * Constructor for the add user request.
     * <br/>
     * At least one {@link AmazonUser} is required for a valid request.
     *
     * @param directedId The directedId of the user issuing the request.
     * @param householdId The household id the added users should join.
     * @param amazonUsers The user information that should be passed along with the request.
     * @param token An optional auth token.
     */
    public AddUserHH2Request(
            final String directedId,
            final String householdId,
            final List<AmazonUser> amazonUsers,
            final String token) {
        // The API method is fixed to "addUser" for every instance.
        super(directedId, "addUser");

        mHouseholdId = householdId;
        mAmazonUsers = amazonUsers;
        mToken = token;
    }

    @Override
    public final boolean parametersAreValid() {
        boolean result = true;
        // Validation stops at the first failure, so only one problem is logged. householdId and
        // token are not checked, and a null householdId reaches the users-array builder.
        if (Utils.isNullOrEmpty(mAgentId)) {
            result = false;
            Log.e(TAG, "Parameter validation failed in " + this.getClass().getCanonicalName()
                    + ": agentId is null or empty.");
        } else if (Utils.isNullOrEmpty(mAmazonUsers)) {
            result = false;
            Log.e(TAG, "Parameter validation failed in " + this.getClass().getCanonicalName()
                    + ": amazonUsers is null or empty.");
        }
        return result;
    }

    @Override
    public final boolean buildRequestJSON() {
        final JSONObject json = new JSONObject();
        try {
            JSONArray usersArray;
            // An empty token is treated the same as a null one: the array is built without an auth
            // token.
            if(Utils.isNotEmpty(mToken)) {
                usersArray = JSONUtils.buildUsersArrayWithAuthToken(mAmazonUsers, mHouseholdId, mToken);
            } else {
                usersArray = JSONUtils.buildUsersArray(mAmazonUsers, mHouseholdId);
            }

            // An empty users array counts as a build failure, so HH2Service reports PARSE_ERROR
            // and sends nothing.
            if (JSONUtils.isNullOrEmpty(usersArray)) {
                return false;
            } else {
                json.put("memberDataList", usersArray);
            }
        } catch (final JSONException je) {
            Log.e(TAG, "Exception while building request JSON.", je);
            return false;
        }

        // mRequestJSON is assigned only on success. After a failure it keeps its previous value,
        // which is null for a new request.
        mRequestJSON = json;
        return true;
    }
}
