// Stand-in for the app's back-end servers, which these machines cannot reach: the app config,
// page layouts, listings and filters, the SSO token service, the ContentDirect subscriber and
// billing service, the product service, the playback authorization token and video session
// services with their HLS playlists, the FreeWheel sync token, the degradation probe, the in-app
// message service and Adobe Analytics' collection (assets/ADBMobileConfig.json names this server). One HTTP server on 127.0.0.1;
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
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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

        Received(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            this.body = body;
            headers = new HashMap<>(exchange.getRequestHeaders());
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

    private final HttpServer mServer;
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

    private volatile boolean mDegraded;
    private volatile boolean mRefuseSsoToken;
    private volatile String mStartSessionStatus;
    private volatile int mProgressFault;
    private volatile long mSessionTtl = SESSION_TTL_MS;
    private volatile boolean mAdInsertion;

    private StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBase = "http://localhost:" + mServer.getAddress().getPort();
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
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

    /** A status other than "success" (e.g. "blackout") for every start session; null for success. */
    public void setStartSessionStatus(String status) {
        mStartSessionStatus = status;
    }

    /** The ttl in ms of the video sessions started or maintained from now on. */
    public void setSessionTtl(long ttlMs) {
        mSessionTtl = ttlMs;
    }

    /** Server-side ad insertion (FreeWheel) for the video sessions started from now on. */
    public void setAdInsertion(boolean enabled) {
        mAdInsertion = enabled;
    }

    /** A fault code (e.g. 1050, stream limit) for every content progress update; 0 for none. */
    public void setProgressFault(int code) {
        mProgressFault = code;
    }

    /** The requests received so far, oldest first. */
    public List<Received> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Received request = new Received(exchange, body);
            mRequests.add(request);
            route(exchange, request);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, Received request) throws IOException {
        String path = request.path;
        Map<String, String> query = parseQuery(request.query);
        String[] parts = path.substring(1).split("/");

        if (path.equals("/config/app.json")) {
            sendJson(exchange, 200, data("config/app.json"));
        } else if (path.startsWith("/pages/phone/") || path.startsWith("/pages/tablet/")) {
            sendData(exchange, "pages/" + parts[2]);
        } else if (path.equals("/pages/product")) {
            sendData(exchange, "pages/product-" + query.get("sport") + ".json");
        } else if (path.equals("/api/listings")) {
            sendJson(exchange, 200, listingsAnswer(findListings(query)));
        } else if (path.startsWith("/api/listing/")) {
            sendListings(exchange, findListings(Collections.singletonMap("id", parts[2])));
        } else if (path.startsWith("/api/event/")) {
            sendListings(exchange, findListings(Collections.singletonMap("eventId", parts[2])));
        } else if (path.startsWith("/api/filters/")) {
            sendJson(exchange, 200, filters(parts[2]));
        } else if (path.equals("/sso/token")) {
            ssoToken(exchange, query);
        } else if (path.startsWith("/cd/Subscriber/")) {
            sendJson(exchange, 200, mGson.toJson(contentDirect(parts[2], request)));
        } else if (path.equals("/cd/purchase")) {
            sendHtml(exchange, "Buy product " + query.get("productId") + ", plan " + query.get("pricingPlanId"),
                    "<a href=\"" + query.get("returnUrl") + "\">Done</a>");
        } else if (path.equals("/product/lookup")) {
            sendJson(exchange, 200, mGson.toJson(productData(query)));
        } else if (path.equals("/auth/token")) {
            authorizationToken(exchange, query);
        } else if (path.startsWith("/video/maintain/")) {
            maintainSession(exchange, parts[2], query);
        } else if (path.startsWith("/video/") && path.endsWith("/start")) {
            startSession(exchange, parts[1], query);
        } else if (path.startsWith("/video/") && path.endsWith("/master.m3u8")) {
            List<JsonObject> listings = findListings(Collections.singletonMap("airingId", parts[1]));
            boolean replay = !listings.isEmpty() && listings.get(0).get("type").getAsString().equals("replay");
            sendPlaylist(exchange, replay ? REPLAY_SEGMENTS : 1, 6, replay);
        } else if (path.startsWith("/ads/") && path.endsWith(".m3u8")) {
            sendPlaylist(exchange, AD_SEGMENTS, 3, true);
        } else if (path.equals("/fw/sync")) {
            send(exchange, 200, "text/plain", ("fw-" + mSequence.incrementAndGet()).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/degradation")) {
            sendJson(exchange, 200, "{\"services\":{\"CSG\":" + mDegraded + ",\"AdobeCM\":false}}");
        } else if (path.startsWith("/b/ss/")) {
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (path.equals("/id")) {
            sendJson(exchange, 200, "{\"id\":\"" + hash("aid", String.valueOf(mSequence.incrementAndGet())).substring(0, 16).toUpperCase()
                    + "-" + hash("aid", String.valueOf(mSequence.incrementAndGet())).substring(0, 16).toUpperCase() + "\"}");
        } else if (path.equals("/inapp/messages")) {
            inAppMessage(exchange, query);
        } else if (path.startsWith("/images/")) {
            send(exchange, 200, "image/png", image(parts[1]));
        } else if (path.startsWith("/web/")) {
            sendHtml(exchange, parts[1], "");
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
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

    private void sendListings(HttpExchange exchange, List<JsonObject> listings) throws IOException {
        if (listings.isEmpty()) {
            send(exchange, 404, "application/json", new byte[0]);
        } else {
            sendJson(exchange, 200, listingsAnswer(listings));
        }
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

    private void ssoToken(HttpExchange exchange, Map<String, String> query) throws IOException {
        String swid = query.get("swid");
        if (mRefuseSsoToken || isEmpty(swid) || isEmpty(query.get("clientId"))) {
            send(exchange, 401, "application/json", new byte[0]);
            return;
        }
        String token = "sso-" + hash(swid, query.get("clientId"), String.valueOf(mSequence.incrementAndGet()));
        mSsoTokens.put(token, swid);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("timestamp", System.currentTimeMillis());
        answer.addProperty("swid", swid);
        sendJson(exchange, 200, answer.toString());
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

    private void authorizationToken(HttpExchange exchange, Map<String, String> query) throws IOException {
        String sessionId = query.get("sessionId");
        String key = query.get("authenticationKey");
        boolean degradedMode = mDegraded && isEmpty(sessionId);
        String airingId = query.get("airingId");
        // Only a plan the billing service entitles (setEntitled) plays, in degraded mode too.
        Integer planId = mEntitled.containsKey(airingId) ? mEntitled.get(airingId) : mEntitled.get(ENTITLED_ALL);
        if (!degradedMode && (sessionId == null || !mSessions.containsKey(sessionId)
                || !isRegistered(key, query.get("deviceId")))
                || planId == null || !String.valueOf(planId).equals(query.get("pricingPlanId"))) {
            sendJson(exchange, 403, "{\"success\":false}");
            return;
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
        sendJson(exchange, 200, answer.toString());
    }

    private void startSession(HttpExchange exchange, String airingId, Map<String, String> query) throws IOException {
        if (!airingId.equals(mAuthTokens.get(String.valueOf(query.get("token"))))) {
            sendJson(exchange, 401, "{\"status\":\"error\",\"code\":401,\"message\":\"Invalid token\"}");
            return;
        }
        String status = mStartSessionStatus;
        if (status != null && !status.equals("success")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", status);
            answer.addProperty("code", 403);
            answer.addProperty("message", "Session refused: " + status);
            answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            sendJson(exchange, 200, answer.toString());
            return;
        }
        String sessionToken = hash("video", airingId, query.get("token"));
        mVideoSessions.put(sessionToken, airingId);
        sendJson(exchange, 200, videoSession(airingId, sessionToken).toString());
    }

    private void maintainSession(HttpExchange exchange, String sessionToken, Map<String, String> query) throws IOException {
        String airingId = mVideoSessions.get(sessionToken);
        if (airingId == null || !sessionToken.equals(query.get("token"))) {
            sendJson(exchange, 401, "{\"status\":\"error\",\"code\":401,\"message\":\"Session not found\"}");
            return;
        }
        sendJson(exchange, 200, videoSession(airingId, sessionToken).toString());
    }

    /** Without #EXT-X-ENDLIST the player takes the stream as live. */
    private static void sendPlaylist(HttpExchange exchange, int segments, int seconds, boolean ended) throws IOException {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < segments; i++) {
            playlist.append("#EXTINF:").append(seconds).append(".0,\nsegment").append(i).append(".ts\n");
        }
        if (ended) {
            playlist.append("#EXT-X-ENDLIST\n");
        }
        send(exchange, 200, "application/x-mpegURL", playlist.toString().getBytes(StandardCharsets.UTF_8));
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
        session.addProperty("ttl", mSessionTtl);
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

    private void inAppMessage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String appKey = json(data("config/app.json")).getAsJsonObject("plugins").getAsJsonObject("inappMessaging")
                .getAsJsonObject("config").get("appKey").getAsString();
        if (appKey.equals(query.get("appKey"))) {
            sendJson(exchange, 200, data("inapp/message.json"));
        } else {
            send(exchange, 404, "application/json", new byte[0]);
        }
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

    private void sendData(HttpExchange exchange, String name) throws IOException {
        String data = data(name);
        if (data == null) {
            send(exchange, 404, "application/json", new byte[0]);
        } else {
            sendJson(exchange, 200, data);
        }
    }

    private void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void sendHtml(HttpExchange exchange, String title, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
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
