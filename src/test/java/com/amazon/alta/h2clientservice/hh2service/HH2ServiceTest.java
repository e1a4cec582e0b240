/*
 * Checks what HH2Service.postBlockingRequest writes into an HH2Response when a remove-user call
 * fails. removeKid sends a RemoveUserHH2Request for a fixed child member and returns the response
 * that the call filled in place. The tests cover no network, a missing household id, a 400 with a
 * body from the household server in ServiceTestBase, and a 503 without a body from a server
 * started inside the test. server.calls() shows whether a request ever reached the base server.
 */
package com.amazon.alta.h2clientservice.hh2service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.alta.h2clientservice.H2Application;
import com.amazon.alta.h2clientservice.ServiceTestBase;
import com.amazon.alta.h2clientservice.hh2service.api.RemoveUserHH2Request;
import com.amazon.alta.h2clientservice.hh2service.api.RemoveUserHH2Response;
import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.HouseholdError;
import com.amazon.alta.h2shared.models.HouseholdRole;
import com.amazon.alta.h2shared.models.UserExperience;
import com.amazon.alta.h2shared.models.UserState;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;

/** HH2Service.postBlockingRequest: what an HH2Response holds when a call cannot go through. */
public class HH2ServiceTest extends ServiceTestBase {
    /**
     * The member to remove. Only its directed id and name are set, so the request itself carries
     * little beyond the ids passed in.
     */
    private static final AmazonUser KID = new AmazonUser(UserState.REGISTERED, HouseholdRole.CHILD,
            UserExperience.KFT, "amzn1.account.KID", null, null, "Kid", null, null, null, null, null);

    /**
     * postBlockingRequest returns nothing used here; the outcome is read from the response object
     * passed in. agentId is the signed-in owner's directed id, as returned by signIn.
     */
    private static HH2Response removeKid(final String agentId, final String householdId) {
        final HH2Response response = new RemoveUserHH2Response();
        H2Application.getManagerFactory().getHH2Service()
                .postBlockingRequest(new RemoveUserHH2Request(agentId, householdId, KID), response);
        return response;
    }

    @Test
    public void requestsThatCannotBeSentFailBeforeReachingTheServer() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        final ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the test can go back online after simulating a disconnect.
        final NetworkInfo connected = connectivity.getActiveNetworkInfo();

        // Offline: a network error, even though the parameters are also invalid.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        // The household id is null here too, yet the network check wins, so the result is
        // NETWORK_ERROR rather than PARSE_ERROR.
        HH2Response response = removeKid(owner, null);
        assertFalse(response.succeeded());
        assertEquals(HH2ResponseStatus.NETWORK_ERROR, response.mResponseStatus);
        assertEquals("Unable to connect to network.", response.mResponseMessage);

        // Online again: a request without a household id is refused as a parse error.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // With the network back, a null household id is rejected locally as PARSE_ERROR.
        response = removeKid(owner, null);
        assertEquals(HH2ResponseStatus.PARSE_ERROR, response.mResponseStatus);
        assertEquals("Unable to submit request due to invalid parameters.", response.mResponseMessage);

        // Neither failure reached the server; the message lists any calls that did.
        assertTrue(server.calls().toString(), server.calls().isEmpty());
    }

    @Test
    public void anErrorStatusCarriesTheServersMessageAndErrorCode() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        // "H-UNKNOWN" is unknown to the server, so it answers 400 with its own message and error
        // code.
        final HH2Response response = removeKid(owner, "H-UNKNOWN");

        assertFalse(response.succeeded());
        assertEquals(HH2ResponseStatus.SERVER_ERROR, response.mResponseStatus);
        assertEquals(400, response.mHTTPStatusCode);
        assertEquals("No household with id H-UNKNOWN.", response.mResponseMessage);
        // The error code is parsed from the server's reply into a HouseholdError value.
        assertEquals(HouseholdError.INVALID_HOUSEHOLD_ID, response.mResponseErrorCode);
        // The last logged call proves this request did reach the server, unlike the ones in the
        // previous test.
        assertEquals("removeUser " + owner, server.calls().get(server.calls().size() - 1));
    }

    @Test
    public void aServerErrorWithoutABodyKeepsItsStatusAndRequestId() throws Exception {
        final String owner = signIn("owner@example.com", 0);
        // Port 0 lets the system pick a free port on loopback.
        final HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("x-amzn-RequestId", "R-503");
            // A length of -1 makes HttpServer send the 503 with no body, so only the status and
            // the x-amzn-RequestId header can be read.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        // Sets the http.proxyPort system property to this server's port, so the service's request
        // receives its 503 and not the household server's reply.
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            final HH2Response response = removeKid(owner, "H-1");
            assertEquals(HH2ResponseStatus.SERVER_ERROR, response.mResponseStatus);
            assertEquals(503, response.mHTTPStatusCode);
            // The request id comes from the response header, even though there is no body to
            // parse.
            assertEquals("R-503", response.mRequestId);
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, whether or not the
            // assertions passed.
            failing.stop(0);
        }
    }
}
