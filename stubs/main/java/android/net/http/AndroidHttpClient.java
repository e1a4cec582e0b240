// Stand-in for android.net.http.AndroidHttpClient (gone from the Android SDK): hands requests on
// to Apache httpclient 4.5.14's DefaultHttpClient with the given user agent; for running under
// Robolectric.
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

    private final DefaultHttpClient mClient;

    private AndroidHttpClient(final String userAgent) {
        mClient = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(mClient.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(final String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(final HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    /** Shuts down the client's connections. */
    public void close() {
        mClient.getConnectionManager().shutdown();
    }
}
