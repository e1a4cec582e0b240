package com.amazon.alta.h2clientservice.hh2service.api;

import com.amazon.alta.h2shared.utils.JSONUtils;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HH2 response. {@link GetHouseholdHH2Response} takes care of the household-y parts of the response,
 * and this class takes care of the addUser-specific parts of it.
 */
public final class AddUserHH2Response extends GetHouseholdHH2Response {

    /**
     * List of directedIds that correspond to each of the users that were attempted to be added.
     */
    private List<String> mDirectedIdList;

    @Override
    protected final void parseResponse() {

        // The household part is parsed first. If it sets an error, succeeded() is false and the
        // directedIds are skipped.
        super.parseResponse();

        if (super.succeeded()) {
            final JSONObject responseJSON = mResponseJSON;
            try {
                // A missing key or a non-array value throws, which leads to the JSONException
                // branch.
                final JSONArray newUserDirectedIdList = responseJSON.getJSONArray("newUserDirectedIdList");
                if (JSONUtils.isNullOrEmpty(newUserDirectedIdList)) {
                    setParseError("Expected a directedId to be returned, but none sent. This probably means"
                            + " that the call to addUser failed.");
                } else {
                    mDirectedIdList = new ArrayList<>(newUserDirectedIdList.length());
                    for (int i = 0; i < newUserDirectedIdList.length(); i++) {
                        final String directedId = newUserDirectedIdList.getString(i);
                        // org.json's getString returns the text "null" for a JSON null entry, so
                        // that text is rejected along with null and empty values.
                        if (Utils.isNullOrEmpty(directedId) || directedId.equals("null")) {
                            setParseError("Received a null directedId for the added user from the server.");
                            // The ids read before the bad entry stay in the list, so the getter
                            // returns a partial list alongside PARSE_ERROR.
                            break;
                        } else {
                            mDirectedIdList.add(directedId);
                        }
                    }
                }
            } catch (final JSONException je) {
                setParseError("Unable to parse directedId information from responseJSON.");
            } catch (final Exception e) {
                setParseError("Exception while parsing responseJSON.");
            }
        }
    }

    /**
     * @return the directedId list that corresponds to the users that were attempted to be added.
     */
    public final List<String> getDirectedIdList() {
        // This returns null when parsing never reached the array, for example when the array was
        // missing or empty or the household part failed.
        return mDirectedIdList;
    }
}
