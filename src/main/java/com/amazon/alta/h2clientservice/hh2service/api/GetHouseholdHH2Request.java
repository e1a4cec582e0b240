package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2shared.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A getHousehold HH2 request. Super class for API-specific HH2 request components takes care of actually posting the
 * request to the HH2 service.
 */
public class GetHouseholdHH2Request extends AbstractHH2Request {

    /**
     * Tag to use for logging purposes
     */
    private static final String TAG = Utils.getTag(GetHouseholdHH2Request.class);

    /**
     * The household id for the requested household. Always null.
     */
    private final String mHouseholdId;

    /**
     * Constructor for the household request.
     * @param directedId The directedId of the user issuing the request.
     */
    public GetHouseholdHH2Request(final String directedId) {
        super(directedId, "getHousehold");
        // Nothing else ever assigns this field, so every request carries a null householdId.
        mHouseholdId = null;
    }

    @Override
    public final boolean parametersAreValid() {
        boolean result = true;
        // The agent id is the only parameter, so it is all that needs checking.
        if (Utils.isNullOrEmpty(mAgentId)) {
            result = false;
            Log.e(TAG, "Parameter validation failed in " + this.getClass().getCanonicalName()
                    + ": agentId is null or empty.");
        }
        return result;
    }

    @Override
    public final boolean buildRequestJSON() {
        final JSONObject json = new JSONObject();
        try {
            // org.json's put with a null value removes the key rather than storing null, so the
            // body sent is {}.
            json.put("householdId", mHouseholdId);
        } catch (final JSONException e) {
            Log.e(TAG, "Unable to put householdId=" + mHouseholdId + " into JSONObject.");
            return false;
        }

        mRequestJSON = json;
        return true;
    }
}
