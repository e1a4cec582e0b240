package com.amazon.alta.h2clientservice.hh2service.api;

import android.util.Log;

import com.amazon.alta.h2shared.utils.Utils;

import org.json.JSONObject;

/**
 * A getAvatars HH2 request. Super class for API-specific HH2 request components takes care of actually posting the
 * request to the HH2 service.
 */
public final class GetAvatarsRequest extends AbstractHH2Request {

    /**
     * Tag to use for logging purposes
     */
    private static final String TAG = Utils.getTag(GetAvatarsRequest.class);

    /**
     * Constructor for the avatars request.  This request is used for discovery of the avatars that can be associated
     * with any user.  Note that this is entirely user-agnostic.
     *
     * @param directedId The directedId of the user issuing the request.
     */
    public GetAvatarsRequest(final String directedId) {
        // Only the agent id is needed. The call takes no parameters, so the body is always {}.
        super(directedId, "getAvatars");
    }

    @Override
    public final boolean parametersAreValid() {
        boolean result = true;
        if (Utils.isNullOrEmpty(mAgentId)) {
            result = false;
            Log.e(TAG, "Parameter validation failed in " + this.getClass().getCanonicalName()
                    + ": agentId is null or empty.");
        }
        return result;
    }

    @Override
    public final boolean buildRequestJSON() {
        // A new empty object is built on every call, so this always returns true.
        mRequestJSON = new JSONObject();

        return true;
    }
}
