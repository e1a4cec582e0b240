/*
 * Reads a getSharedBenefits reply, turning each object in beneficiariesList into a Beneficiary
 * built from its customerDirectedId and benefitMap.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import com.amazon.alta.h2clientservice.hh2service.HH2Response;
import com.amazon.alta.h2shared.models.Beneficiary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncSharedBenefitsHH2Response extends HH2Response {

    public List<Beneficiary> mBeneficiariesList;

    {
        // Starts as an empty list, so an empty beneficiariesList leaves it empty rather than null.
        mBeneficiariesList = new ArrayList<Beneficiary>();
    }

    @Override
    protected final void parseResponse() {
        JSONObject responseJSON = mResponseJSON;
        try {
            JSONArray beneficiaries = responseJSON.getJSONArray("beneficiariesList");

            JSONObject responseObject;
            Beneficiary beneficiary;
            for (int i=0; i < beneficiaries.length(); i++) {
                responseObject = beneficiaries.getJSONObject(i);

                // Both keys are required: an element missing either throws, and the Beneficiary
                // objects added before it stay in the list alongside the parse error.
                beneficiary = new Beneficiary(responseObject.getString("customerDirectedId"),
                        responseObject.getJSONObject("benefitMap"));

                mBeneficiariesList.add(beneficiary);
            }

        } catch (JSONException e) {
            setParseError("Unable to parse sharing benefits information from responseJSON." + e.toString());
        }
    }
}
