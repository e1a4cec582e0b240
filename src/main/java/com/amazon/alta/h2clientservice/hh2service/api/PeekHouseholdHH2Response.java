/*
 * Reads a peek reply in two stages: the inherited household parsing runs first, and only if it
 * succeeded are the new users' directed ids read from newUserDirectedIdList in array order. Any
 * problem in the second stage marks the response as failed through setParseError.
 */
package com.amazon.alta.h2clientservice.hh2service.api;

import com.amazon.alta.h2shared.utils.JSONUtils;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PeekHouseholdHH2Response extends GetHouseholdHH2Response {

    /**
     * Null until a non-empty id array is read; after a bad entry it keeps only the ids that came
     * before it.
     */
    private List<String> mDirectedIdList;

    @Override
    protected final void parseResponse() {
        super.parseResponse();
        if (super.succeeded()) {
            JSONObject responseJSON = mResponseJSON;
            try {
                // getJSONArray throws when the key is absent, which ends in the JSONException
                // handler.
                JSONArray directedIdList = responseJSON.getJSONArray(
                        "newUserDirectedIdList");

                if (!JSONUtils.isNullOrEmpty(directedIdList)) {

                    mDirectedIdList = new ArrayList<String>(directedIdList.length());
                    String directedId;
                    for (int i = 0; i < directedIdList.length(); i++) {

                        directedId = directedIdList.getString(i);
                        // Empty or literal null entries stop the loop: for [id1, null, id2] the
                        // list holds only id1 and the response carries an error.
                        if (Utils.isNullOrEmpty(directedId) || directedId.equals("null")) {
                            setParseError("Received a null directedId for the peek household from " +
                                    "the server.");
                            break;
                        }

                        mDirectedIdList.add(directedId);
                    }
                } else {
                    setParseError("Expected a directedId to be returned, but none sent. " +
                            "This probably means that the call to peek household failed.");
                }
            } catch (JSONException je) {
                setParseError("Unable to parse directedId information from responseJSON.");
            } catch (Exception e) {
                setParseError("Exception while parsing responseJSON.");
            }
        }
    }

    /**
     * @return the directedId list that corresponds to the users in the peeked household request.
     */
    public final List<String> getDirectedIdList() {
        return mDirectedIdList;
    }
}
