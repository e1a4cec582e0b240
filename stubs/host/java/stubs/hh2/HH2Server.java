/*
 * Stand-in for the household cloud service ("HH2"): a small working replacement on 127.0.0.1.
 * A JDK com.sun.net.httpserver server that answers POST /v1/<apiMethod> with JSON computed from
 * the households it keeps in memory (HouseholdStore), and GET /avatars/<name>.png with small
 * generated images. The app reaches it unchanged through its BETA_NA endpoint
 * (http://hh2-beta.amazon.com:3000/v1/...) when the JVM routes plain HTTP through this server
 * (http.proxyHost=127.0.0.1, http.proxyPort=getPort()). Test code only; no part of the app.
 */
package stubs.hh2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The household server. {@code new HH2Server().start()}, then point the app at it with
 * {@link #routeHttpThroughThis()} (or set http.proxyHost / http.proxyPort yourself).
 */
public final class HH2Server {

    /** Header naming the calling account, set by the MAP stand-in's AuthenticatedURLConnection. */
    public static final String CALLER_HEADER = "X-Directed-Id";

    /** Avatar names and colours served by getAvatars, in sort order. */
    private static final Map<String, Integer> ADULT_AVATARS = new LinkedHashMap<>();
    private static final Map<String, Integer> CHILD_AVATARS = new LinkedHashMap<>();
    static {
        ADULT_AVATARS.put("adult_red", 0xd32f2f);
        ADULT_AVATARS.put("adult_green", 0x388e3c);
        ADULT_AVATARS.put("adult_blue", 0x1976d2);
        CHILD_AVATARS.put("child_yellow", 0xfbc02d);
        CHILD_AVATARS.put("child_purple", 0x7b1fa2);
        CHILD_AVATARS.put("child_orange", 0xf57c00);
    }

    /** Status and body of a call made with {@link #post}. */
    public static final class Reply {
        public final int status;
        public final String body;

        Reply(final int status, final String body) {
            this.status = status;
            this.body = body;
        }

        public JSONObject json() throws Exception {
            return new JSONObject(body);
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }

    private final int mRequestedPort;
    private final HouseholdStore mStore = new HouseholdStore();
    private final List<String> mCalls = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer mServer;
    private ExecutorService mExecutor;

    public HH2Server() {
        this(0);
    }

    /** @param port a fixed port, or 0 for any free one */
    public HH2Server(final int port) {
        mRequestedPort = port;
    }

    public synchronized void start() throws IOException {
        if (mServer != null) return;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mRequestedPort), 0);
        mServer.createContext("/v1/", this::handleApi);
        mServer.createContext("/avatars/", this::handleAvatar);
        mServer.createContext("/", exchange -> send(exchange, 404, "application/json",
                error("No such resource: " + exchange.getRequestURI().getPath(), null)));
        mExecutor = Executors.newCachedThreadPool(r -> {
            final Thread t = new Thread(r, "hh2-stub-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer == null) return;
        mServer.stop(0);
        mExecutor.shutdownNow();
        mServer = null;
        mExecutor = null;
    }

    public synchronized int getPort() {
        if (mServer == null) throw new IllegalStateException("HH2Server is not started.");
        return mServer.getAddress().getPort();
    }

    /** Sets http.proxyHost / http.proxyPort so plain-HTTP URLConnections reach this server. */
    public void routeHttpThroughThis() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /** Clears http.proxyHost / http.proxyPort again. */
    public static void clearHttpRouting() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The URL getAvatars lists for an avatar name, e.g. "adult_red". */
    public String avatarUrl(final String name) {
        return "http://127.0.0.1:" + getPort() + "/avatars/" + name + ".png";
    }

    // ---------------------------------------------------------------- for tests

    /** Tells the server which account an access token stands for (addUser of an ADULT by token only). */
    public void linkToken(final String token, final String directedId) {
        mStore.linkToken(token, directedId);
    }

    /** Tells the server an account's name, as the real service knows it from the account. */
    public void nameAccount(final String directedId, final String firstName) {
        mStore.nameAccount(directedId, firstName);
    }

    /** Id of the household holding this directed (or pending) id, or null. */
    public String householdOf(final String directedOrPendingId) {
        return mStore.householdOf(directedOrPendingId);
    }

    /** Copies of the members of a household (empty when there is no such household). */
    public List<HouseholdStore.Member> members(final String householdId) {
        return mStore.members(householdId);
    }

    public List<String> householdIds() {
        return mStore.householdIds();
    }

    /** Beneficiary -> benefit names shared by this account. */
    public Map<String, Set<String>> sharedBenefits(final String ownerDirectedId) {
        return mStore.sharedBenefits(ownerDirectedId);
    }

    /** Every API call received so far, as "apiMethod callerDirectedId", oldest first. */
    public List<String> calls() {
        synchronized (mCalls) {
            return new ArrayList<>(mCalls);
        }
    }

    /**
     * Makes an API call to this server over HTTP, as another device of that account would
     * (direct connection, no proxy).
     */
    public Reply post(final String apiMethod, final String callerDirectedId, final String jsonBody)
            throws IOException {
        final URL url = new URL("http://127.0.0.1:" + getPort() + "/v1/" + apiMethod);
        final HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (callerDirectedId != null) c.setRequestProperty(CALLER_HEADER, callerDirectedId);
            try (OutputStream os = c.getOutputStream()) {
                os.write((jsonBody == null ? "{}" : jsonBody).getBytes(StandardCharsets.UTF_8));
            }
            final int status = c.getResponseCode();
            final InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            return new Reply(status, in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(final HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final String method = path.substring("/v1/".length());
            final byte[] bodyBytes = readAll(exchange.getRequestBody());
            String caller = exchange.getRequestHeaders().getFirst(CALLER_HEADER);
            if (caller != null && caller.trim().isEmpty()) caller = null;
            mCalls.add(method + " " + caller);

            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "application/json", error("Use POST for " + method + ".", null));
                return;
            }
            final JSONObject body;
            try {
                final String text = new String(bodyBytes, StandardCharsets.UTF_8).trim();
                body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (final Exception e) {
                send(exchange, 400, "application/json", error("Request body is not a JSON object.", null));
                return;
            }

            JSONObject answer;
            try {
                answer = dispatch(method, caller, body);
            } catch (final HouseholdStore.ApiException e) {
                send(exchange, e.status, "application/json", error(e.getMessage(), e.errorCode));
                return;
            }
            if (answer == null) {
                send(exchange, 404, "application/json", error("Unknown API method " + method + ".", null));
                return;
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (final Throwable t) {
            send(exchange, 500, "application/json", error("Internal error: " + t, null));
        }
    }

    private JSONObject dispatch(final String method, final String caller, final JSONObject body) throws Exception {
        switch (method) {
            case "getHousehold":
                return mStore.getHousehold(caller);
            case "addUser":
                return mStore.addUser(caller, body);
            case "promotePendingUser":
                return mStore.promotePendingUser(caller, body);
            case "removeUser":
                return mStore.removeUser(caller, body);
            case "updateUser":
                return mStore.updateUser(caller, body);
            case "getSharedBenefits":
                return mStore.getSharedBenefits(caller, body);
            case "setSharingBenefits":
                return mStore.setSharingBenefits(caller, body);
            case "removeSharedBenefits":
                return mStore.removeSharedBenefits(caller, body);
            case "getAvatars":
                return avatars();
            default:
                return null;
        }
    }

    /** getAvatars: {"avatarMap": {"ADULT": [{"avatarUri", "sortOrder"}...], "CHILD": [...]}}. */
    private JSONObject avatars() throws Exception {
        final JSONObject map = new JSONObject();
        map.put("ADULT", avatarList(ADULT_AVATARS));
        map.put("CHILD", avatarList(CHILD_AVATARS));
        final JSONObject answer = new JSONObject();
        answer.put("avatarMap", map);
        return answer;
    }

    private JSONArray avatarList(final Map<String, Integer> avatars) throws Exception {
        final JSONArray list = new JSONArray();
        int order = 1;
        for (final String name : avatars.keySet()) {
            final JSONObject item = new JSONObject();
            item.put("avatarUri", avatarUrl(name));
            item.put("sortOrder", order++);
            list.put(item);
        }
        return list;
    }

    private void handleAvatar(final HttpExchange exchange) throws IOException {
        try {
            readAll(exchange.getRequestBody());
            final String path = exchange.getRequestURI().getPath();
            String name = path.substring("/avatars/".length());
            Integer colour = null;
            if (name.endsWith(".png")) {
                name = name.substring(0, name.length() - ".png".length());
                colour = ADULT_AVATARS.containsKey(name) ? ADULT_AVATARS.get(name) : CHILD_AVATARS.get(name);
            }
            if (colour == null) {
                send(exchange, 404, "application/json", error("No avatar " + path + ".", null));
            } else if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())
                    && !"HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "application/json", error("Use GET for avatars.", null));
            } else {
                send(exchange, 200, "image/png", SolidPng.encode(16, 16, colour));
            }
        } catch (final Throwable t) {
            send(exchange, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Error body as HH2Response.setResponse reads it: "message" and optional "errorCode". */
    private static byte[] error(final String message, final String errorCode) {
        try {
            final JSONObject json = new JSONObject();
            json.put("message", message);
            if (errorCode != null) json.put("errorCode", errorCode);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (final Exception e) {
            return "{\"message\":\"error\"}".getBytes(StandardCharsets.UTF_8);
        }
    }

    private static void send(final HttpExchange exchange, final int status, final String type, final byte[] body)
            throws IOException {
        try {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
            final boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, head ? -1 : body.length);
            if (!head) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
