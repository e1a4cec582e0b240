/*
 * Parses the HH2 reply to a household agreements request into a map of agreement name to accepted
 * flag, which getHouseholdAgreementsMap() exposes.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2clientservice.hh2service.HH2Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncHouseholdAgreementsHH2Response extends HH2Response {

    /*
     * TAG for logging
     */
    private static final String TAG = SyncHouseholdAgreementsHH2Response.class.getSimpleName();
    private Map<String, Boolean> mHouseholdAgreements;

    @Override
    protected void parseResponse() {
        // The map is replaced on every parse. A null response leaves it empty, while a parse error
        // keeps the entries read before the failing key.
        mHouseholdAgreements = new HashMap<>();
        if (mResponseJSON == null) {
            Log.e(TAG, "response json is null");
        } else {
            try {
                // A missing householdAgreementsMap, or a value that getBoolean cannot read as a
                // boolean, raises JSONException and marks the parse as failed.
                final JSONObject agreementsJSON = mResponseJSON.getJSONObject("householdAgreementsMap");
                final Iterator<String> keys = agreementsJSON.keys();
                while (keys.hasNext()) {
                    final String agreementName = keys.next();
                    Boolean agreementAccepted = agreementsJSON.getBoolean(agreementName);
                    mHouseholdAgreements.put(agreementName, agreementAccepted);
                }
            } catch (final JSONException je) {
                Log.e(TAG, "error parsing household agreements. JSON: " + mResponseJSON);
                setParseError("Unable to parse household agreements.");
            }
        }
    }

    public Map<String, Boolean> getHouseholdAgreementsMap() {
        return mHouseholdAgreements;
    }
}
