package com.amazon.alta.h2clientservice.hh2service;

import com.amazon.alta.h2shared.models.HouseholdError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HH2Response parses an HTTP response from the HH2 service. The concrete subclasses parse the API-specific pieces
 * of the response.
 */
public abstract class HH2Response {

    /**
     * The status of the response. OK if succeeded. Otherwise something bad happened. Meaningless if the request is still
     * in-progress and the responses haven't been set yet.
     */
    HH2ResponseStatus mResponseStatus;

    /**
     * The HTTP status code from the HH2 service. Meaningless if the request is still in-progress.
     */
    public int mHTTPStatusCode;

    /**
     * The response JSON received from the HH2 service. Null if the request is still in-progress.
     */
    public JSONObject mResponseJSON;

    /**
     * The error message for the response. Only relevant for parse, network and server-side failure cases. Null if the
     * request is still in-progress.
     */
    String mResponseMessage;

    /**
     * The x-amzn-RequestId for the call. Meaningless if the request is still in-progress.
     */
    public String mRequestId;

    /**
     * The household error code returned by the server, if any.
     */
    public HouseholdError mResponseErrorCode;

    /**
     * Returns whether the response succeeded or not.
     */
    public final boolean succeeded() {
        // This is false while the status is still null, because null never equals OK.
        return mResponseStatus == HH2ResponseStatus.OK;
    }

    /**
     * Sets the response fields based on the passed in data. If the HTTP status code indicates success, then the
     * {@link #parseResponse()} method will be called.
     * @param httpStatusCode The HTTP status for the response.
     * @param jsonObject The response JSON for the call.
     * @param amznRequestId The x-amzn-RequestId for the call.
     */
    public final void setResponse(final int httpStatusCode, final JSONObject jsonObject, final String amznRequestId) {
        mHTTPStatusCode = httpStatusCode;
        mResponseJSON = jsonObject;
        mRequestId = amznRequestId;

        // Only exactly 200 counts as success. Any other code, including other 2xx values, takes
        // the error branch, and parseResponse is not called.
        if (mHTTPStatusCode == 200) {
            mResponseStatus = HH2ResponseStatus.OK;
            // The status is set to OK before parseResponse runs, so a subclass can call
            // setParseError to override it. A subclass calling succeeded() inside its parser also
            // sees OK until some parser flags an error.
            parseResponse();
        } else {
            mResponseStatus = HH2ResponseStatus.SERVER_ERROR;
            // A non-200 with no JSON keeps SERVER_ERROR but leaves the message and error code
            // unset.
            if(mResponseJSON != null) {
                try {
                    // getString throws when "message" is absent, and the catch turns the status
                    // into PARSE_ERROR. optString yields "" for a missing errorCode, so only
                    // "message" is required.
                    mResponseMessage = mResponseJSON.getString("message");
                    mResponseErrorCode = HouseholdError.fromCode(mResponseJSON.optString("errorCode"));
                } catch (final JSONException e) {
                    setParseError("Unable to parse error message returned from server.");
                }
            }
        }
    }

    /**
     * Parses the data from the response JSON object into fields on the HH2Response object.
     * <br><br>
     * It is only called when the HTTP status code indicates success. The setParseError, setSharingError and
     * setNetworkError methods below should be used to indicate other types of failure.
     */
    protected abstract void parseResponse();

    /**
     * Sets the HH2Response status to {@link com.amazon.alta.h2clientservice.hh2service.HH2ResponseStatus#PARSE_ERROR}
     * and the HH2Response message to the passed in error string.
     * @param errorString The message for the parse error.
     */
    public final void setParseError(final String errorString) {
        mResponseStatus = HH2ResponseStatus.PARSE_ERROR;
        mResponseMessage = errorString;
    }

    /**
     * Sets the HH2Response status to {@link com.amazon.alta.h2clientservice.hh2service.HH2ResponseStatus#SERVER_ERROR}
     * and the HH2Response message to the passed in error string.
     * @param errorString The message for the server error.
     */
    public final void setSharingError(final String errorString) {
        // This uses the same SERVER_ERROR status as a failed HTTP reply, so callers cannot tell
        // the two apart by status alone.
        mResponseStatus = HH2ResponseStatus.SERVER_ERROR;
        mResponseMessage = errorString;
    }

    /**
     * Sets the HH2Response status to {@link com.amazon.alta.h2clientservice.hh2service.HH2ResponseStatus#NETWORK_ERROR}
     * and the HH2Response message to the passed in error string.
     * @param errorString The message for the network error.
     */
    public final void setNetworkError(final String errorString) {
        mResponseStatus = HH2ResponseStatus.NETWORK_ERROR;
        mResponseMessage = errorString;
    }

    @Override
    public String toString() {
        return String.format("ResponseStatus: %s, HTTPStatusCode: %s, ResponseJSON: %s, ResponseMessage: %s",
                mResponseStatus, mHTTPStatusCode, mResponseJSON, mResponseMessage);
    }
}
