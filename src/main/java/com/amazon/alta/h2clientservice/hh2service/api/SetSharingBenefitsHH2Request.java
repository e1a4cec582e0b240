/*
 * Builds the setSharingBenefits request for the calling customer: the agent id is sent as
 * customerDirectedId, and the beneficiaries become a beneficiariesList through a JSONUtils helper
 * specific to setting sharing.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.utils.JSONUtils;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SetSharingBenefitsHH2Request extends AbstractHH2Request {

    private static final String TAG = Utils.getTag(SetSharingBenefitsHH2Request.class);

    /**
     * Same value as mAgentId, copied in the constructor.
     */
    private final String mDirectedId;
    private final Collection<Beneficiary> mBeneficiaries;

    public SetSharingBenefitsHH2Request(String agentId,
                                        Collection<Beneficiary> beneficiaries) {
        super(agentId, "setSharingBenefits");
        mDirectedId = agentId;
        mBeneficiaries = beneficiaries;
    }

    @Override
    public final boolean parametersAreValid() {
        boolean valid = true;

        // Only the agent id is checked; a null or empty beneficiaries collection goes straight to
        // the JSONUtils helper.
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
        // If the helper returns null, put leaves beneficiariesList out of the body instead of
        // failing.
        JSONArray beneficiariesJSON = JSONUtils.buildBeneficiaryArrayForSetSharingBenefits(
                mBeneficiaries);
        try {
            requestJSON.put("customerDirectedId", mDirectedId);
            requestJSON.put("beneficiariesList", beneficiariesJSON);
        } catch (JSONException e) {
            Log.e(TAG, "Exception while building request JSON.", e);
            return success;
        }

        // Stored only when both puts succeed, so a failed build leaves mRequestJSON as it was.
        mRequestJSON = requestJSON;
        success = true;
        return success;
    }

}
