package com.amazon.alta.h2clientservice.hh2service;

import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.hh2service.api.AbstractHH2Request;
import com.amazon.alta.h2shared.helpers.ConfigHelper;
import com.amazon.alta.h2shared.helpers.UserHelper;
import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.alta.h2shared.models.ServiceEndpoint;
import com.amazon.alta.h2shared.models.ServiceMarketplace;
import com.amazon.alta.h2shared.models.ServiceStage;
import com.amazon.alta.h2shared.utils.BuildUtils;
import com.amazon.alta.h2shared.utils.JSONUtils;
import com.amazon.alta.h2shared.utils.NetworkUtils;
import com.amazon.alta.h2shared.utils.Utils;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This HH2Service class is used as the communication gateway between the Sharing Client and the HH2 backend.  In
 * addition to error, response, and request management, it is a container for some shared resources.
 */
public class HH2Service {

    /**
     * Tag to use for logging purposes
     */
    private static final String TAG = Utils.getTag(HH2Service.class);

    private final ConfigHelper mConfigHelper = H2Application.getManagerFactory().getConfigHelper();
    private final UserHelper mUserHelper = H2Application.getManagerFactory().getUserHelper();

    /**
     * Sends the passed in request on the CURRENT thread.  This method blocks until a response has been returned.
     * <br><br>
     * NOTE: This method cannot be called on the UI thread.  It must be called by a background thread so as to not
     * block the UI thread.
     * @param request The request that is to be sent to the HH2 service.
     * @param response The response that will contain all of the information corresponding to the request.
     */
    public final void postBlockingRequest(AbstractHH2Request request, HH2Response response) {
        // The checks run in a fixed order: connectivity, then parameters, then JSON build. Each
        // check records its failure and returns before any connection is opened, so being offline
        // is reported as NETWORK_ERROR even when the parameters are also invalid.
        if (!NetworkUtils.isConnected(H2Application.getAppContext())) {
            response.setNetworkError("Unable to connect to network.");
            return;
        }

        if (!request.parametersAreValid()) {
            response.setParseError("Unable to submit request due to invalid parameters.");
            return;
        }

        // buildRequestJSON runs only after validation passes, so builders may rely on the
        // validated fields.
        if (!request.buildRequestJSON()) {
            response.setParseError("Unable to build JSON for request.");
            return;
        }

        Log.v(TAG, "HH2Service request (api=" + request.mAPIMethod + ", requestJSON=" + request.mRequestJSON + ")");
        HttpURLConnection connection = null;
        try {
            final long start = System.currentTimeMillis();
            Log.v(TAG, Thread.currentThread().getName() + " - Getting AuthenticatedURLConnection.");
            ServiceEndpoint serviceEndpoint;
            // In debuggable builds, a stored endpoint is used as is unless its marketplace is
            // AUTO. In that case only its stage is kept, and the marketplace comes from the
            // account. Other builds always use the default endpoint's stage with the account's
            // marketplace.
            if(H2Application.isDebuggable()) {
                serviceEndpoint = mConfigHelper.getServiceEndpoint();
                if(serviceEndpoint == null) {
                    // The default is stored for later calls, but this call uses the PROD stage
                    // with the account's marketplace.
                    mConfigHelper.setServiceEndpoint(ServiceEndpoint.defaultEndpoint());
                    serviceEndpoint = getEndpoint(ServiceStage.PROD);
                } else if(serviceEndpoint.getMarketplace() == ServiceMarketplace.AUTO) {
                    serviceEndpoint = getEndpoint(serviceEndpoint.getStage());
                }
            } else {
                serviceEndpoint = getEndpoint(ServiceEndpoint.defaultEndpoint().getStage());
            }
            // This is null when the account has no marketplace id (see getEndpoint).
            if (serviceEndpoint != null) {
                URL endpointURL = serviceEndpoint.getEndpointURL("v1", request.mAPIMethod);
                Log.d(TAG, "Preparing service call with URL " + endpointURL);
                connection = AuthenticatedURLConnection.openConnection(
                        endpointURL,
                        new AuthenticationMethodFactory(H2Application.getAppContext(), request.mAgentId)
                            .newAuthenticationMethod(AuthenticationType.ADPAuthenticator)
                );

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setAllowUserInteraction(false);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("User-Agent", BuildUtils.getUserAgent(H2Application.getAppContext()));
                // The connect and read limits of 30 000 ms apply separately, so a stalled call can
                // block the caller for longer than 30 s in total.
                int thirtySeconds = 1000 * 30;
                connection.setConnectTimeout(thirtySeconds);
                connection.setReadTimeout(thirtySeconds);
                // This time runs from before the endpoint lookup, so it covers lookup and
                // connection setup, not network time.
                final long connectionTimeMs = System.currentTimeMillis() - start;
                Log.v(TAG, Thread.currentThread().getName() + " - Getting AuthenticatedURLConnection finished in " +
                        connectionTimeMs + "ms.");
            } else {
                connection = null;
            }

            // A missing endpoint is reported as SERVER_ERROR with UNMATCHED_PFM. The fields are
            // set directly because no setter records an error code.
            if(connection == null) {
                response.mResponseMessage = "Unsupported PFM returned from MAP";
                response.mResponseStatus = HH2ResponseStatus.SERVER_ERROR;
                response.mResponseErrorCode = HouseholdError.UNMATCHED_PFM;
                return;
            }

            // Write the request JSON
            final byte[] postData = request.mRequestJSON.toString().getBytes();
            final OutputStream os = connection.getOutputStream();
            final long postDataStart = System.currentTimeMillis();
            os.write(postData);
            os.flush();

            // Get the response data
            int httpStatusCode = connection.getResponseCode();
            final String amznRequestId = connection.getHeaderField("x-amzn-RequestId");

            // This measures the write plus the wait for the response headers.
            final long postDataDur = System.currentTimeMillis() - postDataStart;
            Log.i(TAG, request.mAPIMethod + " [" + amznRequestId + "] took " + postDataDur + "ms with message " +
                    connection.getResponseMessage());

            // Handle 204 responses
            // We will not throw a network error for 4xx, will handle in super class:response
            int contentLength = connection.getContentLength();
            // The body is read unless Content-Length is 0 or the status is 304 or 5xx. A length of
            // -1 means unknown, so that body is still read. In the skipped cases setResponse gets
            // no JSON, so the HTTP code and request id are still recorded.
            if(contentLength != 0 && (httpStatusCode != 304 && !(httpStatusCode >= 500 && httpStatusCode < 600))) {
                BufferedInputStream responseStream = null;
                JSONObject jsonObject;
                try {
                    InputStream rawResponseStream;
                    // A 2xx body comes from getInputStream. Every other status reads
                    // getErrorStream, because getInputStream throws for 4xx codes.
                    if (httpStatusCode >= 200 && httpStatusCode < 300) {
                        rawResponseStream = connection.getInputStream();
                    } else {
                        rawResponseStream = connection.getErrorStream();
                    }
                    responseStream = new BufferedInputStream(rawResponseStream);
                    String json = Utils.convertInputStreamToString(responseStream);
                    int decodedLength = json == null ? 0 : json.length();
                    // contentLength is the header value, which can be the compressed size or -1.
                    Log.d(TAG, "Compressed response size: " + contentLength + "; Decompressed response size: " + decodedLength);
                    jsonObject = JSONUtils.parseJSONObject(json);
                } finally {
                    if (responseStream != null) {
                        responseStream.close();
                    }
                }

                // setResponse chooses between OK and SERVER_ERROR, so a 4xx with a JSON body ends
                // up as SERVER_ERROR with the server's message.
                response.setResponse(httpStatusCode, jsonObject, amznRequestId);
            } else {
                response.setResponse(httpStatusCode, null, amznRequestId);
            }
            Log.d(TAG, request.mAPIMethod + " response: " + response);
        } catch (final NetworkOnMainThreadException nome) {
            response.setNetworkError("Cannot make network calls on UI thread.");
            Log.e(TAG, response.mResponseMessage, nome);
        } catch (final JSONException e) {
            response.setParseError("JSON parsing failed. Request JSON: " + request.mRequestJSON.toString());
            Log.e(TAG, response.mResponseMessage, e);
        } catch (final Exception e) {
            response.setParseError("postBlockingRequest failed. Request JSON: " + request.mRequestJSON.toString());
            Log.e(TAG, response.mResponseMessage, e);
        } finally {
            // This runs on every path, including the early return for a missing endpoint, where
            // the connection is null.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Retrieves the endpoint associated with the marketplace for the logged in device.
     *
     * @param serviceStage The service stage for the desired endpoint
     */
    private ServiceEndpoint getEndpoint(final ServiceStage serviceStage) {
        // A null marketplace id gives a null endpoint, which postBlockingRequest reports as
        // UNMATCHED_PFM.
        String pfm = mUserHelper.getMAPMarketplaceId();
        return pfm == null ? null : ServiceEndpoint.getEndpoint(serviceStage, ServiceMarketplace.getMarketplace(pfm));
    }
}
