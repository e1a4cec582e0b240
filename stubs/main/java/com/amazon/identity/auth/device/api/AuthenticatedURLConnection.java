// Stand-in for the MAP sign-in library's AuthenticatedURLConnection: opens a plain
// HttpURLConnection that names the calling account in the "X-Directed-Id" request header, for
// running under Robolectric; no real request signing.
package com.amazon.identity.auth.device.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AuthenticatedURLConnection {

    /** Request header naming the calling account's directed id. */
    private static final String HEADER_DIRECTED_ID = "X-Directed-Id";

    private AuthenticatedURLConnection() {
    }

    /**
     * Opens the URL with URL.openConnection (so the JVM's http.proxyHost / http.proxyPort
     * settings apply) and sets "X-Directed-Id" to the method's account, when it has one. The
     * account is not checked against the accounts on the device.
     */
    public static HttpURLConnection openConnection(final URL url, final AuthenticationMethod method)
            throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        final String directedId = method == null ? null : method.getDirectedId();
        if (directedId != null && !directedId.isEmpty()) {
            connection.setRequestProperty(HEADER_DIRECTED_ID, directedId);
        }
        return connection;
    }
}
