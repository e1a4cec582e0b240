/*
 * Builds the getSharedBenefits request, whose body holds only the agent id as customerDirectedId;
 * the agent id is the only parameter and the only one validated.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2shared.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncSharedBenefitsHH2Request extends AbstractHH2Request {

    private static final String TAG = Utils.getTag(SyncSharedBenefitsHH2Request.class);

    /**
     * Same value as mAgentId, copied in the constructor.
     */
    private final String mDirectedId;

    public SyncSharedBenefitsHH2Request(String agentId) {
        super(agentId, "getSharedBenefits");
        mDirectedId = agentId;
    }

    @Override
    public final boolean parametersAreValid() {
        boolean valid = true;

        if (Utils.isNullOrEmpty(mAgentId)) {
            valid &= false;
            Log.e(TAG, "Parameter validation failed in " + getClass().getCanonicalName() +
                    ": agentId is null or empty.");
        }

        return valid;
    }

    @Override
    public final boolean buildRequestJSON() {

        boolean success = false;
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.put("customerDirectedId", mDirectedId);
        } catch (JSONException e) {
            Log.e(TAG, "Exception while building request JSON.", e);
            return success;
        }

        // Stored only when the put succeeds.
        mRequestJSON = requestJSON;
        success = true;
        return success;
    }

}
