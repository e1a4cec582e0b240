package com.amazon.alta.h2clientservice.hh2service.api;

import org.json.JSONObject;

/**
 * Abstract class representing all requests to the HH2 service. The subclasses of this class will parse any
 * request-specific pieces of HTTP requests.
 */
public abstract class AbstractHH2Request {

    /**
     * The directedId for the user issuing the request.
     */
    public final String mAgentId;

    /**
     * The service API method that should be called.
     */
    public final String mAPIMethod;

    /**
     * The request that should be sent to HH2. Null until {@link #buildRequestJSON()} is called.
     */
    public JSONObject mRequestJSON;

    /**
     * Constructor for the HH2 request class.
     *
     * @param directedId The directedId of the user issuing the request.
     * @param apiMethod The api method being called.
     */
    public AbstractHH2Request(final String directedId, final String apiMethod) {
        // HH2Service uses the directedId as the account for ADP authentication. The method name is
        // passed with "v1" to build the endpoint URL.
        this.mAgentId = directedId;
        this.mAPIMethod = apiMethod;
    }

    /**
     * Validate the parameters to be used to build the request JSON object.
     * @return True if the information necessary to construct the request JSON object is valid. False, otherwise.
     */
    public abstract boolean parametersAreValid();

    /**
     * @return true if we were able to build up the json payload for the request,
     * false if not (for example build info was invalid or what not).
     */
    public abstract boolean buildRequestJSON();

    @Override
    public String toString() {
        // The output includes the agent id and the full request JSON, so logging it writes both
        // out.
        return String.format("%s (mDirectedId=%s, mAPIMethod=%s, mRequestJSON=%s)",
                this.getClass().getCanonicalName(), mAgentId, mAPIMethod, mRequestJSON);
    }
}
