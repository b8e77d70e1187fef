// Stand-in for the app's back-end servers, which these machines cannot reach: the app config,
// page layouts, listings and filters, the SSO token service, the ContentDirect subscriber and
// billing service, the product service, the playback authorization token and video session
// services with their HLS playlists, the FreeWheel sync token, the degradation probe, the in-app
// message service, Adobe Analytics' collection (assets/ADBMobileConfig.json names this server), and
// for the shared components the fan (favourites) API, article pages, the image combiner and a radio
// station's stream and now-playing API. One HTTP server on 127.0.0.1;
// the app finds every service through the config it fetches first (R.string.app_config points at
// http://localhost:8089/config/app.json). Pages, listings and the config are small JSON files under
// stubs/data (class path stubdata/), with {base} replaced by this server's base URL; sessions,
// device keys and tokens are made from the requests and checked by the later calls that carry them.
package com.solrotix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StandInServer {

    /** The port of R.string.app_config. */
    public static final int PORT = 8089;

    /** Playback sessions last ten minutes; the player renews them 90 s before they run out. */
    private static final long SESSION_TTL_MS = 600000;

    /** Segments in a replay's playlist (an hour of 6 s ones) and in an ad's (15 s of 3 s ones). */
    private static final int REPLAY_SEGMENTS = 600;
    private static final int AD_SEGMENTS = 5;

    private static final String ENTITLED_ALL = "all";

    // ContentDirect fault codes (the app knows 109 and 806 by name).
    private static final int FAULT_ACCESS_DENIED = 101;
    private static final int FAULT_NOT_FOUND = 102;
    private static final int FAULT_SESSION_EXPIRED = 109;
    private static final int FAULT_DEVICE_NOT_FOUND = 806;

    /** One request as the server received it. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        private final Map<String, List<String>> headers;

        Received(String method, String target, Map<String, List<String>> headers, String body) {
            this.method = method;
            int question = target.indexOf('?');
            path = question < 0 ? target : target.substring(0, question);
            query = question < 0 ? null : target.substring(question + 1);
            this.headers = headers;
            this.body = body;
        }

        /** The first value of a request header, or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** A reply: status code, content type and body. */
    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final ServerSocket mSocket;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final String mBase;
    private final Gson mGson = new Gson();
    private final AtomicInteger mSequence = new AtomicInteger();

    private final List<Received> mRequests = Collections.synchronizedList(new ArrayList<Received>());
    /** SSO token to SWID. */
    private final Map<String, String> mSsoTokens = new ConcurrentHashMap<>();
    /** ContentDirect session id to SWID. */
    private final Map<String, String> mSessions = new ConcurrentHashMap<>();
    /** Registered device authentication key to device id. */
    private final Map<String, String> mDeviceKeys = new ConcurrentHashMap<>();
    /** Registered device authentication key to the SWID that registered it. */
    private final Map<String, String> mDeviceOwners = new ConcurrentHashMap<>();
    /** Playback authorization token to airing id. */
    private final Map<String, String> mAuthTokens = new ConcurrentHashMap<>();
    /** Video session token to airing id. */
    private final Map<String, String> mVideoSessions = new ConcurrentHashMap<>();
    /** Airing id (or "all") to the entitled pricing plan id. */
    private final Map<String, Integer> mEntitled = new ConcurrentHashMap<>();

    /** Fan id (SWID) to its favourites by id, first read from stubdata/fan/fans.json. */
    private Map<String, Map<String, JsonObject>> mFans;

    private volatile boolean mDegraded;
    private volatile boolean mRefuseSsoToken;
    private volatile boolean mInAppMessagingEnabled;
    private volatile String mStartSessionStatus;
    private volatile int mProgressFault;
    private volatile boolean mAdInsertion;
    private volatile boolean mChromecastEnabled = true;

    private StandInServer(int port) throws IOException {
        mSocket = new ServerSocket();
        mSocket.setReuseAddress(true);
        mSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        mBase = "http://localhost:" + mSocket.getLocalPort();
    }

    public static StandInServer start(int port) throws IOException {
        final StandInServer server = new StandInServer(port);
        server.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                server.accept();
            }
        });
        return server;
    }

    public void stop() {
        try {
            mSocket.close();
        } catch (IOException e) {
            // already closed
        }
        mExecutor.shutdownNow();
    }

    public String getBaseUrl() {
        return mBase;
    }

    /** Makes the billing service answer entitled, with this plan, for an airing id or for "all". */
    public void setEntitled(String airingIdOrAll, int pricingPlanId) {
        mEntitled.put(airingIdOrAll, pricingPlanId);
    }

    /** What the degradation service reports for ContentDirect (CSG). */
    public void setDegraded(boolean degraded) {
        mDegraded = degraded;
    }

    /** Makes the SSO token service refuse every request. */
    public void refuseSsoToken(boolean refuse) {
        mRefuseSsoToken = refuse;
    }

    /** What the app config's plugins.inappMessaging.enabled says (false, as the data has it, unless set). */
    public void setInAppMessagingEnabled(boolean enabled) {
        mInAppMessagingEnabled = enabled;
    }

    /** A status other than "success" (e.g. "blackout") for every start session; null for success. */
    public void setStartSessionStatus(String status) {
        mStartSessionStatus = status;
    }

    /** Server-side ad insertion (FreeWheel) for the video sessions started from now on. */
    public void setAdInsertion(boolean enabled) {
        mAdInsertion = enabled;
    }

    /** A fault code (e.g. 1050, stream limit) for every content progress update; 0 for none. */
    public void setProgressFault(int code) {
        mProgressFault = code;
    }

    /** What the app config's plugins.chromecast.enabled says (true unless set). */
    public void setChromecastEnabled(boolean enabled) {
        mChromecastEnabled = enabled;
    }

    /** The requests received so far, oldest first. */
    public List<Received> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    private void accept() {
        while (!mSocket.isClosed()) {
            try {
                final Socket socket = mSocket.accept();
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * One HTTP/1.1 exchange per connection: the request line, headers and a Content-Length body
     * in; the reply out with Connection: close. The request target is taken as sent, so a query
     * with raw characters such as the braces of a SWID is read as real servers read it.
     */
    private void serve(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            // A request line that doesn't split into method, target and version gets no reply and
            // isn't recorded in requests(); the connection just closes, where an HTTP server
            // answers 400 Bad Request.
            if (requestLine.length < 3) {
                return;
            }
            Map<String, List<String>> headers = new HashMap<>();
            int length = 0;
            // Only Content-Length sizes the body: a Transfer-Encoding: chunked request, which an
            // HTTP/1.1 server must accept, is read with an empty body and its chunks left unread.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                String name = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                headers.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
                if (name.equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(value);
                }
            }
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            Received request = new Received(requestLine[0], requestLine[1], headers,
                    new String(body, StandardCharsets.UTF_8));
            mRequests.add(request);
            Reply reply;
            try {
                reply = route(request);
            } catch (RuntimeException e) {
                reply = reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            OutputStream out = connection.getOutputStream();
            // Every code below 400 gets the reason phrase OK and every other one Error, where HTTP
            // servers name each code (404 Not Found); clients go by the number, so only the text
            // differs.
            out.write(("HTTP/1.1 " + reply.code + " " + (reply.code < 400 ? "OK" : "Error") + "\r\n"
                    + "Content-Type: " + reply.type + "\r\n"
                    + "Content-Length: " + reply.body.length + "\r\n"
                    + "Cache-Control: no-cache\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /**
     * Apart from the fan API the method is never looked at: GET, POST or HEAD to one path gets the
     * same reply, and a HEAD gets the body too, where HTTP sends none to HEAD.
     */
    private Reply route(Received request) throws IOException {
        String path = request.path;
        Map<String, String> query = parseQuery(request.query);
        String[] parts = path.substring(1).split("/");

        if (path.equals("/config/app.json")) {
            JsonObject config = json(data("config/app.json"));
            config.getAsJsonObject("plugins").getAsJsonObject("chromecast").addProperty("enabled", mChromecastEnabled);
            config.getAsJsonObject("plugins").getAsJsonObject("inappMessaging").addProperty("enabled", mInAppMessagingEnabled);
            return replyJson(200, mGson.toJson(config));
        } else if (path.startsWith("/pages/phone/") || path.startsWith("/pages/tablet/")) {
            return replyData("pages/" + parts[2]);
        } else if (path.equals("/pages/product")) {
            return replyData("pages/product-" + query.get("sport") + ".json");
        } else if (path.equals("/api/listings")) {
            return replyJson(200, listingsAnswer(findListings(query)));
        } else if (path.startsWith("/api/listing/")) {
            return replyJson(200, listingsAnswer(findListings(Collections.singletonMap("id", parts[2]))));
        } else if (path.startsWith("/api/event/")) {
            return replyJson(200, listingsAnswer(findListings(Collections.singletonMap("eventId", parts[2]))));
        } else if (path.startsWith("/api/filters/")) {
            return replyJson(200, filters(parts[2]));
        } else if (path.equals("/sso/token")) {
            return ssoToken(query);
        } else if (path.startsWith("/cd/Subscriber/")) {
            return replyJson(200, mGson.toJson(contentDirect(parts[2], request)));
        } else if (path.equals("/cd/purchase")) {
            return replyHtml("Buy product " + query.get("productId") + ", plan " + query.get("pricingPlanId"),
                    "<a href=\"" + query.get("returnUrl") + "\">Done</a>");
        } else if (path.equals("/product/lookup")) {
            return replyJson(200, mGson.toJson(productData(query)));
        } else if (path.equals("/auth/token")) {
            return authorizationToken(query);
        } else if (path.startsWith("/video/maintain/")) {
            return maintainSession(parts[2], query);
        } else if (path.startsWith("/video/") && path.endsWith("/start")) {
            return startSession(parts[1], query);
        } else if (path.startsWith("/video/") && path.endsWith("/master.m3u8")) {
            List<JsonObject> listings = findListings(Collections.singletonMap("airingId", parts[1]));
            boolean replay = !listings.isEmpty() && listings.get(0).get("type").getAsString().equals("replay");
            // A stream that isn't a replay, or whose airing id no listing has, is one 6 s segment
            // with a playlist that stays the same on every reload, where a live HLS source appends
            // segments as it goes.
            return replyPlaylist(replay ? REPLAY_SEGMENTS : 1, 6, replay);
        } else if (path.startsWith("/ads/") && path.endsWith(".m3u8")) {
            return replyPlaylist(AD_SEGMENTS, 3, true);
        } else if (path.equals("/fw/sync")) {
            return reply(200, "text/plain", ("fw-" + mSequence.incrementAndGet()).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/degradation")) {
            return replyJson(200, "{\"services\":{\"CSG\":" + mDegraded + ",\"AdobeCM\":false}}");
        } else if (path.startsWith("/b/ss/")) {
            return reply(200, "text/plain", new byte[0]);
        } else if (path.equals("/id")) {
            return replyJson(200, "{\"id\":\"" + hash("aid", String.valueOf(mSequence.incrementAndGet())).substring(0, 16).toUpperCase()
                    + "-" + hash("aid", String.valueOf(mSequence.incrementAndGet())).substring(0, 16).toUpperCase() + "\"}");
        } else if (path.equals("/inapp/messages")) {
            return inAppMessage(query);
        } else if (path.equals("/fan") || path.startsWith("/fan/")) {
            return fan(request, parts);
        } else if (path.startsWith("/articles/") || path.startsWith("/audio/")) {
            String data = data(path.substring(1));
            return data == null ? reply(404, "text/plain", new byte[0]) : reply(200, path.endsWith(".html")
                    ? "text/html; charset=utf-8" : "application/json; charset=utf-8", data.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/combiner/i")) {
            return reply(200, "image/png", image(String.valueOf(query.get("img"))));
        } else if (path.startsWith("/images/")) {
            return reply(200, "image/png", image(parts[1]));
        } else if (path.startsWith("/web/")) {
            return replyHtml(parts[1], "");
        } else {
            return reply(404, "text/plain", new byte[0]);
        }
    }

    // Listings and filters.

    /** The listings of stubdata/listings.json whose fields match every given key. */
    private List<JsonObject> findListings(Map<String, String> match) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : json(data("listings.json")).getAsJsonArray("listings")) {
            JsonObject listing = element.getAsJsonObject();
            boolean matches = true;
            for (Map.Entry<String, String> entry : match.entrySet()) {
                switch (entry.getKey()) {
                    case "category":
                        matches &= hasId(listing.getAsJsonArray("categories"), entry.getValue());
                        break;
                    case "team":
                        matches &= hasId(listing.getAsJsonArray("teams"), entry.getValue());
                        break;
                    default:
                        matches &= listing.has(entry.getKey())
                                && listing.get(entry.getKey()).getAsString().equals(entry.getValue());
                }
            }
            if (matches) {
                found.add(listing);
            }
        }
        return found;
    }

    private static boolean hasId(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private String listingsAnswer(List<JsonObject> listings) {
        JsonObject answer = new JsonObject();
        JsonArray array = new JsonArray();
        for (JsonObject listing : listings) {
            array.add(listing);
        }
        answer.add("listings", array);
        return answer.toString();
    }


    /** A filter listing: the distinct categories or teams of all listings. */
    private String filters(String kind) {
        Map<String, JsonElement> items = new LinkedHashMap<>();
        for (JsonObject listing : findListings(Collections.<String, String>emptyMap())) {
            for (JsonElement item : listing.getAsJsonArray(kind)) {
                items.put(item.getAsJsonObject().get("id").getAsString(), item);
            }
        }
        JsonArray array = new JsonArray();
        for (JsonElement item : items.values()) {
            array.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("name", kind);
        answer.add(kind, array);
        return answer.toString();
    }

    // SSO token.

    private Reply ssoToken(Map<String, String> query) {
        String swid = query.get("swid");
        if (mRefuseSsoToken || isEmpty(swid) || isEmpty(query.get("clientId"))) {
            return reply(401, "application/json", new byte[0]);
        }
        String token = "sso-" + hash(swid, query.get("clientId"), String.valueOf(mSequence.incrementAndGet()));
        mSsoTokens.put(token, swid);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("timestamp", System.currentTimeMillis());
        answer.addProperty("swid", swid);
        return replyJson(200, answer.toString());
    }

    // ContentDirect.

    private JsonObject contentDirect(String call, Received request) {
        JsonObject body = request.body.isEmpty() ? new JsonObject() : json(request.body);
        String sessionId = request.header("CD-SessionId");
        JsonObject answer = new JsonObject();
        switch (call) {
            case "CreateSession":
                return createSession(body);
            case "RegisterDevice": {
                if (sessionId == null || !mSessions.containsKey(sessionId)) {
                    return fault(FAULT_SESSION_EXPIRED, "Session expired or unknown");
                }
                String deviceId = string(body.getAsJsonObject("PhysicalDevice"), "DeviceId");
                if (isEmpty(deviceId)) {
                    return fault(FAULT_NOT_FOUND, "DeviceId missing");
                }
                String key = hash("device", deviceId, mSessions.get(sessionId));
                mDeviceKeys.put(key, deviceId);
                mDeviceOwners.put(key, mSessions.get(sessionId));
                JsonObject device = new JsonObject();
                device.addProperty("AuthenticationKey", key);
                device.addProperty("DeviceId", deviceId);
                answer.add("PhysicalDevice", device);
                return answer;
            }
            case "UnregisterDevice": {
                if (sessionId == null || !mSessions.containsKey(sessionId)) {
                    return fault(FAULT_SESSION_EXPIRED, "Session expired or unknown");
                }
                String key = string(body, "AuthenticationKey");
                if (!isRegistered(key, string(body, "DeviceId"))) {
                    return fault(FAULT_DEVICE_NOT_FOUND, "Device not found");
                }
                mDeviceKeys.remove(key);
                mDeviceOwners.remove(key);
                answer.addProperty("ContextId", hash("unregister", key, sessionId));
                return answer;
            }
            case "RetrieveProductContext":
                return productContext(body);
            case "UpdateContentProgress":
                if (sessionId == null || !mSessions.containsKey(sessionId)) {
                    return fault(FAULT_SESSION_EXPIRED, "Session expired or unknown");
                }
                if (mProgressFault != 0) {
                    return fault(mProgressFault, "Content progress refused");
                }
                return answer;
            default:
                return fault(FAULT_NOT_FOUND, "Unknown method " + call);
        }
    }

    /**
     * SsoCredentials (a token from the SSO service, with or without Subscriber/Login) or
     * DeviceCredentials (a registered key and its device id) open a session for the subscriber.
     */
    private JsonObject createSession(JsonObject body) {
        String swid;
        String credential;
        if (body.has("DeviceCredentials")) {
            JsonObject device = body.getAsJsonObject("DeviceCredentials");
            credential = string(device, "AuthenticationKey");
            if (!isRegistered(credential, string(device, "DeviceId"))) {
                return fault(FAULT_DEVICE_NOT_FOUND, "Device not found");
            }
            swid = mDeviceOwners.get(credential);
        } else {
            JsonObject sso = body.getAsJsonObject("SsoCredentials");
            credential = sso == null ? null : string(sso, "Token");
            swid = credential == null ? null : mSsoTokens.get(credential);
            if (swid == null) {
                return fault(FAULT_ACCESS_DENIED, "Invalid SSO token");
            }
        }
        String sessionId = hash("session", swid, credential, String.valueOf(mSequence.incrementAndGet()));
        mSessions.put(sessionId, swid);
        JsonObject answer = new JsonObject();
        answer.addProperty("SessionId", sessionId);
        return answer;
    }

    /** By airing id (entitlement, unpaid unless setEntitled) or by product id (orderable plans). */
    private JsonObject productContext(JsonObject body) {
        JsonObject product = null;
        int entitledPlanId = -1;
        if (body.has("ProductExternalReference")) {
            String airingId = string(body, "ProductExternalReference");
            List<JsonObject> listings = findListings(Collections.singletonMap("airingId", airingId));
            if (!listings.isEmpty()) {
                String categoryId = listings.get(0).getAsJsonArray("categories").get(0)
                        .getAsJsonObject().get("id").getAsString();
                product = findProduct("categoryId", categoryId);
            }
            Integer planId = mEntitled.containsKey(airingId) ? mEntitled.get(airingId) : mEntitled.get(ENTITLED_ALL);
            entitledPlanId = planId == null ? -1 : planId;
        } else if (body.has("ProductId")) {
            product = findProduct("ProductId", string(body, "ProductId"));
        }
        if (product == null) {
            return fault(FAULT_NOT_FOUND, "Product not found");
        }
        JsonObject context = new JsonObject();
        context.add("ProductId", product.get("ProductId"));
        context.addProperty("EntitledPricingPlanId", entitledPlanId);
        context.add("OrderablePricingPlans", product.get("OrderablePricingPlans"));
        JsonObject answer = new JsonObject();
        answer.add("ProductContext", context);
        return answer;
    }

    /** Whether this key was given to this device by RegisterDevice (and not unregistered since). */
    private boolean isRegistered(String key, String deviceId) {
        return key != null && deviceId != null && deviceId.equals(mDeviceKeys.get(key));
    }

    private JsonObject findProduct(String field, String value) {
        for (JsonElement element : json(data("products.json")).getAsJsonArray("products")) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject fault(int code, String message) {
        JsonObject fault = new JsonObject();
        fault.addProperty("Code", code);
        fault.addProperty("Message", message);
        fault.addProperty("Severity", 1);
        fault.addProperty("Subcode", 0);
        JsonObject answer = new JsonObject();
        answer.add("Fault", fault);
        return answer;
    }

    // Product service.

    private JsonObject productData(Map<String, String> query) {
        JsonObject product = findProduct("categoryId", String.valueOf(query.get("categories")));
        JsonObject answer = new JsonObject();
        answer.addProperty("error", product == null);
        if (product != null) {
            answer.add("contentDirectProductId", product.get("ProductId"));
        }
        return answer;
    }

    // Playback authorization and video sessions.

    private Reply authorizationToken(Map<String, String> query) {
        String sessionId = query.get("sessionId");
        String key = query.get("authenticationKey");
        boolean degradedMode = mDegraded && isEmpty(sessionId);
        String airingId = query.get("airingId");
        // Only a plan the billing service entitles (setEntitled) plays, in degraded mode too.
        Integer planId = mEntitled.containsKey(airingId) ? mEntitled.get(airingId) : mEntitled.get(ENTITLED_ALL);
        if (!degradedMode && (sessionId == null || !mSessions.containsKey(sessionId)
                || !isRegistered(key, query.get("deviceId")))
                || planId == null || !String.valueOf(planId).equals(query.get("pricingPlanId"))) {
            return replyJson(403, "{\"success\":false}");
        }
        String token = hash("auth", airingId, sessionId, key, String.valueOf(mSequence.incrementAndGet()));
        mAuthTokens.put(token, airingId);
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionId", sessionId);
        answer.addProperty("viewContentReference", "vcr-" + token.substring(0, 16));
        answer.addProperty("timestamp", System.currentTimeMillis());
        answer.addProperty("success", true);
        answer.addProperty("token", token);
        answer.addProperty("tokenType", "pass");
        answer.addProperty("ttlMs", Long.parseLong(query.containsKey("ttlMs") ? query.get("ttlMs") : "300000"));
        return replyJson(200, answer.toString());
    }

    private Reply startSession(String airingId, Map<String, String> query) {
        if (!airingId.equals(mAuthTokens.get(String.valueOf(query.get("token"))))) {
            return replyJson(401, "{\"status\":\"error\",\"code\":401,\"message\":\"Invalid token\"}");
        }
        String status = mStartSessionStatus;
        if (status != null && !status.equals("success")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", status);
            answer.addProperty("code", 403);
            answer.addProperty("message", "Session refused: " + status);
            answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            return replyJson(200, answer.toString());
        }
        String sessionToken = hash("video", airingId, query.get("token"));
        mVideoSessions.put(sessionToken, airingId);
        return replyJson(200, videoSession(airingId, sessionToken).toString());
    }

    private Reply maintainSession(String sessionToken, Map<String, String> query) {
        String airingId = mVideoSessions.get(sessionToken);
        if (airingId == null || !sessionToken.equals(query.get("token"))) {
            return replyJson(401, "{\"status\":\"error\",\"code\":401,\"message\":\"Session not found\"}");
        }
        return replyJson(200, videoSession(airingId, sessionToken).toString());
    }

    /** Without #EXT-X-ENDLIST the player takes the stream as live. */
    private static Reply replyPlaylist(int segments, int seconds, boolean ended) {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < segments; i++) {
            // The segments are named relative to the playlist's URL, but route has no path for
            // them, so a player that asks for segment0.ts gets 404, where an HLS source serves
            // every segment it lists.
            playlist.append("#EXTINF:").append(seconds).append(".0,\nsegment").append(i).append(".ts\n");
        }
        if (ended) {
            playlist.append("#EXT-X-ENDLIST\n");
        }
        return reply(200, "application/x-mpegURL", playlist.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject videoSession(String airingId, String sessionToken) {
        JsonObject urls = new JsonObject();
        urls.addProperty("default", mBase + "/video/" + airingId + "/master.m3u8");
        urls.addProperty("alternate", mBase + "/video/" + airingId + "/master.m3u8?alternate=1");
        JsonObject conviva = new JsonObject();
        conviva.addProperty("cdn", "STANDIN");
        conviva.addProperty("resource", "STANDIN_HLS");
        JsonObject analytics = new JsonObject();
        analytics.add("conviva", conviva);
        JsonObject event = new JsonObject();
        event.addProperty("airingId", airingId);
        List<JsonObject> listings = findListings(Collections.singletonMap("airingId", airingId));
        event.addProperty("id", listings.isEmpty() ? "" : listings.get(0).get("eventId").getAsString());
        JsonObject session = new JsonObject();
        session.addProperty("ttl", SESSION_TTL_MS);
        session.add("playbackUrls", urls);
        session.addProperty("token", sessionToken);
        session.addProperty("maintainUrl", mBase + "/video/maintain/" + sessionToken);
        session.addProperty("channel", "PASS");
        session.addProperty("adInsertionEnabled", mAdInsertion);
        session.addProperty("fwSyncTokenUrl", mBase + "/fw/sync");
        session.add("analytics", analytics);
        session.add("event", event);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        answer.add("session", session);
        return answer;
    }

    // In-app message.

    private Reply inAppMessage(Map<String, String> query) {
        String appKey = json(data("config/app.json")).getAsJsonObject("plugins").getAsJsonObject("inappMessaging")
                .getAsJsonObject("config").get("appKey").getAsString();
        if (appKey.equals(query.get("appKey"))) {
            return replyJson(200, data("inapp/message.json"));
        } else {
            return reply(404, "application/json", new byte[0]);
        }
    }

    // Fan API: GET /fan/{swid} (the fan and its favourites), POST or PUT /fan/{swid}/favorites
    // (adds one favourite or an array of them), POST /fan/{swid}/favorites/{id} (updates one),
    // DELETE /fan/{swid}/favorites?id=a&id=b, GET /fan/{swid}/userinfo, POST /fan (creates the fan
    // whose id the body names). An unknown fan is 404; a request without the
    // X-Personalization-Source header is 400.

    private synchronized Reply fan(Received request, String[] parts) throws IOException {
        if (mFans == null) {
            mFans = new HashMap<>();
            for (JsonElement fan : json(data("fan/fans.json")).getAsJsonArray("fans")) {
                mFans.put(string(fan.getAsJsonObject(), "id"), favourites(fan.getAsJsonObject().getAsJsonArray("favorites")));
            }
        }
        if (isEmpty(request.header("X-Personalization-Source"))) {
            return reply(400, "application/json", new byte[0]);
        }
        if (parts.length == 1 && request.method.equals("POST")) {
            String id = string(json(request.body), "id");
            if (!mFans.containsKey(id)) {
                mFans.put(id, new LinkedHashMap<String, JsonObject>());
            }
            return replyJson(200, fanAnswer(id));
        }
        String swid = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : null;
        Map<String, JsonObject> favourites = mFans.get(swid);
        String what = parts.length > 2 ? parts[2] : "";
        if (favourites == null) {
            return reply(404, "application/json", new byte[0]);
        } else if (what.isEmpty() && request.method.equals("GET")) {
            return replyJson(200, fanAnswer(swid));
        } else if (what.equals("userinfo")) {
            return replyJson(200, "{\"swid\":" + mGson.toJson(swid) + ",\"favoritesCount\":" + favourites.size() + "}");
        } else if (what.equals("favorites") && parts.length == 3 && request.method.equals("DELETE")) {
            for (String pair : String.valueOf(request.query).split("&")) {
                if (pair.startsWith("id=")) {
                    favourites.remove(URLDecoder.decode(pair.substring(3), "UTF-8"));
                }
            }
            return replyJson(200, fanAnswer(swid));
        } else if (what.equals("favorites") && parts.length == 3) {
            JsonElement body = new JsonParser().parse(request.body);
            favourites.putAll(favourites(body.isJsonArray() ? body.getAsJsonArray() : singleton(body)));
            return replyJson(200, fanAnswer(swid));
        } else if (what.equals("favorites") && favourites.containsKey(URLDecoder.decode(parts[3], "UTF-8"))) {
            String id = URLDecoder.decode(parts[3], "UTF-8");
            JsonObject favourite = favourites.get(id);
            for (Map.Entry<String, JsonElement> field : json(request.body).entrySet()) {
                favourite.add(field.getKey(), field.getValue());
            }
            favourite.addProperty("id", id);
            return replyJson(200, fanAnswer(swid));
        } else {
            return reply(404, "application/json", new byte[0]);
        }
    }

    private static Map<String, JsonObject> favourites(JsonArray array) {
        Map<String, JsonObject> favourites = new LinkedHashMap<>();
        for (JsonElement favourite : array == null ? new JsonArray() : array) {
            favourites.put(string(favourite.getAsJsonObject(), "id"), favourite.getAsJsonObject());
        }
        return favourites;
    }

    private static JsonArray singleton(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private String fanAnswer(String swid) {
        JsonArray array = new JsonArray();
        for (JsonObject favourite : mFans.get(swid).values()) {
            array.add(favourite);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", swid);
        answer.add("favorites", array);
        return answer.toString();
    }

    // Helpers.

    /** A data file with {base} replaced, or null when there is none. */
    private String data(String name) {
        InputStream in = StandInServer.class.getResourceAsStream("/stubdata/" + name);
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            return new String(readAll(stream), StandardCharsets.UTF_8).replace("{base}", mBase);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply replyData(String name) {
        String data = data(name);
        if (data == null) {
            return reply(404, "application/json", new byte[0]);
        } else {
            return replyJson(200, data);
        }
    }

    private static Reply replyJson(int code, String json) {
        return reply(code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply replyHtml(String title, String body) {
        return reply(200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Reply reply(int code, String type, byte[] body) {
        return new Reply(code, type, body);
    }

    /** A plain PNG whose colour comes from the image name, so each thumbnail differs. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static String string(JsonObject object, String field) {
        return object == null || !object.has(field) || object.get(field).isJsonNull() ? null : object.get(field).getAsString();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String hash(String... parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (String part : parts) {
                digest.update(String.valueOf(part).getBytes(StandardCharsets.UTF_8));
                digest.update((byte) 0);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
