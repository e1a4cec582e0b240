/*
 * Reads a setSharingBenefits reply, splitting the directed ids in beneficiariesResultList by their
 * boolean flag into succeeded and failed lists, with a parse error for a malformed reply and a
 * sharing error naming any failed ids.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import com.amazon.alta.h2clientservice.hh2service.HH2Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetSharingBenefitsHH2Response extends HH2Response {

    private List<String> mSucceededDirectedIds;
    private List<String> mFailedDirectedIds;

    {
        // Created eagerly so the finally block can read the failed list even when parsing throws
        // first.
        mSucceededDirectedIds = new ArrayList<String>();
        mFailedDirectedIds = new ArrayList<String>();
    }

    @Override
    protected final void parseResponse() {
        JSONObject responseJSON = mResponseJSON;
        try {
            JSONObject responseMap = responseJSON.getJSONObject("beneficiariesResultList");

            Iterator<String> keys = responseMap.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                // For {id1: true, id2: false} the lists become [id1] and [id2]; a value other than
                // true, false or their text forms throws, keeping the ids sorted so far.
                if (responseMap.getBoolean(key)) {
                    mSucceededDirectedIds.add(key);
                } else {
                    mFailedDirectedIds.add(key);
                }
            }
        } catch (JSONException e) {
            setParseError("Unable to parse setSharingBenefits responseJSON." + e.toString());
        } finally {
            // Runs after the catch too, so one reply can set both errors.
            if (mFailedDirectedIds.size() != 0) {
                setSharingError("Call to setSharingBenefits was succesful, but failed to" +
                        " set sharing with some users. Users' directedIds are: " +
                        mFailedDirectedIds.toString());
            }
        }
    }
}
