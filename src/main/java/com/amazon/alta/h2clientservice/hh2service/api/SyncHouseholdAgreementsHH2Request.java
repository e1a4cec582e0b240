/*
 * Builds the request for the HH2 getHouseholdAgreements operation, whose only body field is the
 * agent id, sent as customerDirectedId. parametersAreValid() rejects a null or empty agent id.
 * buildRequestJSON() stores the body in mRequestJSON only if the put succeeds, and returns false
 * otherwise.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2shared.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncHouseholdAgreementsHH2Request extends AbstractHH2Request {

    private static final String TAG = SyncHouseholdAgreementsHH2Request.class.getSimpleName();

    public SyncHouseholdAgreementsHH2Request(String agentId) {
        super(agentId, "getHouseholdAgreements");
    }

    @Override
    public boolean parametersAreValid() {
        if (Utils.isNullOrEmpty(mAgentId)) {
            Log.e(TAG, "Parameter validation failed in " + this.getClass().getCanonicalName() + ": householdId is null or empty.");
            return false;
        }

        return true;
    }

    @Override
    public boolean buildRequestJSON() {
        JSONObject request = new JSONObject();
        try {
            request.put("customerDirectedId", mAgentId);
        } catch (final JSONException je) {
            Log.e(TAG, "Exception while building request JSON.", je);
            return false;
        }
        mRequestJSON = request;
        return true;

    }
}
