package com.amazon.alta.h2clientservice.hh2service.api;

import com.amazon.alta.h2clientservice.hh2service.HH2Response;
import com.amazon.alta.h2shared.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A getAvatars HH2 response. Holds the adult and child avatars sent back from the service.
 */
public final class GetAvatarsResponse extends HH2Response {

    /**
     * The list of adult avatar data.
     */
    public List<AvatarData> mAdultAvatars;

    /**
     * The list of child avatar data.
     */
    public List<AvatarData> mChildAvatars;

    /** {@inheritDoc}
     *
     * Parses the adult and child avatar lists out of the avatar map returned by getAvatars.
     */
    @Override
    protected final void parseResponse() {

        // parseResponse is called only after a 200. A null mResponseJSON throws a
        // NullPointerException here, which falls into the generic catch.
        final JSONObject responseJSON = mResponseJSON;
        try {
            final JSONObject avatarMap = responseJSON.getJSONObject("avatarMap");
            mAdultAvatars = getAvatarDataList(avatarMap, "ADULT");
            mChildAvatars = getAvatarDataList(avatarMap, "CHILD");
            // Both lists must be non-empty. If either is empty the whole response fails, although
            // both fields stay assigned.
            if (Utils.isNullOrEmpty(mAdultAvatars) || Utils.isNullOrEmpty(mChildAvatars)) {
                setParseError("The service did not return any Avatars. This is unexpected");
                return;
            }
        } catch (final JSONException je) {
            setParseError("JSON parsing exception. Unable to parse getAvatars.");
        } catch (final Exception e) {
            setParseError("Unable to parse response.");
        }
    }

    /**
     * Parses out the {@link AvatarData} associated with the passed in avatar type.
     * @param avatarMap The avatar JSON map object used to hold all of the avatar information.
     * @param avatarTypeKey The avatar type key in the avatar map ("ADULT" or "CHILD").
     * @return The avatar data associated with the passed in types.
     * @throws JSONException In case of JSON malformation.
     */
    private static List<AvatarData> getAvatarDataList(final JSONObject avatarMap, final String avatarTypeKey)
            throws JSONException {
        // A missing "ADULT" or "CHILD" key throws JSONException and fails the whole parse.
        final JSONArray avatarDataArray = avatarMap.getJSONArray(avatarTypeKey);
        // The entries keep the service's order. They are not sorted by sortOrder here.
        final List<AvatarData> avatarDataList = new ArrayList<>(avatarDataArray.length());
        for (int i = 0; i < avatarDataArray.length(); i++) {
            final JSONObject avatarDataArrayJSONObject = avatarDataArray.getJSONObject(i);
            final String uri = avatarDataArrayJSONObject.getString("avatarUri");
            // getString turns a JSON number 3 into "3", but text such as "2.5" makes parseInt
            // throw. parseResponse reports that through its generic catch.
            final int sortOrder = Integer.parseInt(avatarDataArrayJSONObject.getString(
                            "sortOrder"));
            final AvatarData avatarData = new AvatarData(uri, sortOrder);
            avatarDataList.add(avatarData);
        }

        return avatarDataList;
    }

    /**
     * Light-weight class used to hold onto getAvatars avatar information retrieved from the service.
     */
    public static final class AvatarData {

        /**
         * The special resource URI needed to access the avatar image.
         */
        public final String mUri;

        /**
         * The sort order for the purpose of giving a finite list of possible avatar selections.
         */
        public final int mSortOrder;

        /**
         * Constructor used to specify the final information associated with the avatar.
         * @param uri The identifier used to obtain the actual image associated with the avatar.
         * @param sortOrder The sort order for this avatar (to provide ordering to the entire avatar list).
         */
        public AvatarData(final String uri, final int sortOrder) {
            this.mUri = uri;
            this.mSortOrder = sortOrder;
        }
    }
}
