/*
 * Builds the request for the HH2 setAgreementStatus operation. parametersAreValid() checks only
 * that the agent id is present. buildRequestJSON() writes the agent id as customerDirectedId and
 * the agreement map as a nested JSON object under householdAgreementsMap, and stores the result in
 * mRequestJSON only when both puts succeed.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2shared.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAgreementStatusHH2Request extends AbstractHH2Request {

    private static final String TAG = Utils.getTag(SetAgreementStatusHH2Request.class);
    final private Map<String, Boolean> mHouseholdAgreements;

    public SetAgreementStatusHH2Request(String agentId,
                                        Map<String, Boolean> householdAgreements){
        super(agentId, "setAgreementStatus");
        mHouseholdAgreements = householdAgreements;
    }

    @Override
    public boolean parametersAreValid() {
        // The agreements map is not checked here, so an empty map still passes validation.
        if (Utils.isNullOrEmpty(mAgentId)) {
            Log.e(TAG, "Parameter validation failed in " + this.getClass().getCanonicalName() + ": household id is null or empty.");
            return false;
        }

        return true;
    }

    /**
     * Creates a JSONObject instance from the householdAgreements status map. The convention is that
     * the keys are case-sensitive.
     */
    private static JSONObject buildJSONObjectFromMap(final Map<String, Boolean> householdAgreements)
            throws JSONException {

        final JSONObject householdAgreementsJSON = new JSONObject();
        // Each Boolean is unboxed before being put. For example, a map holding "terms" → true
        // becomes {"terms":true}. Keys are copied as given, so their case is kept.
        for(String key : householdAgreements.keySet()) {
            Boolean boolValue = householdAgreements.get(key);
            householdAgreementsJSON.put(key, boolValue.booleanValue());
        }
        return householdAgreementsJSON;
    }

    /**
     * Requires valid values for all the required parameters.
     */
    @Override
    public boolean buildRequestJSON() {
        JSONObject request = new JSONObject();
        try {
            request.put("customerDirectedId", mAgentId);
            request.put("householdAgreementsMap", buildJSONObjectFromMap(mHouseholdAgreements));
        } catch (final JSONException je) {
            Log.e(TAG, "Exception while building request JSON.", je);
            return false;
        }
        // On a JSONException this assignment is skipped, so mRequestJSON keeps its previous value.
        mRequestJSON = request;
        return true;
    }
}
