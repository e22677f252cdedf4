/*
 * Stand-in for the app's own HTTP server (every sh/... endpoint of app.api.ApiService), which can't
 * be had here: a small working replacement, in memory, on the JDK's com.sun.net.httpserver, bound to
 * a free loopback port. Hosts, gifts, products and settings come from data.json beside this file;
 * accounts, coins, VIP, chats, orders, purchases, feedback and uploads live in memory until stop().
 * It speaks the app's protocol: the query as one parameter encrypted by app.velnerio.AesCrypto
 * (ParamSignInterceptor), form bodies in clear, the user named by the authKey header, and answers
 * {"message":{code,messageInfo,serverTime},"result":...} encrypted for DecryptInterceptor.
 * It also serves the placeholder media that hosts and gifts name, the third-party pay pages, and a
 * minimal S3 (PUT/GET of objects, path- or host-style) for the avatar upload.
 */
package fakeserver;

import app.config.AppConstants;
import app.util.AesUtils;
import app.velnerio.AesCrypto;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Cipher;

public final class FakeServer {
    /** The system property that AppConstants.ServerConfig.baseUrl takes its default from. */
    public static final String BASE_URL_PROPERTY = "sweetme.baseUrl";
    /** The S3 endpoint (this server) that the avatar upload's S3 client is to be given. */
    public static final String S3_ENDPOINT_PROPERTY = "sweetme.s3Endpoint";

    public static final int OK = 200, INVALID_AUTH = 1001, BAD_LOGIN = 1003, BAD_REQUEST = 4000,
            NOT_FOUND = 4004, BAD_PURCHASE = 5001, ALREADY_OWNED = 5003, CALL_ERROR = 6001,
            BUSY = 6002, OFFLINE = 6003, NO_COINS = 7001;
    public static final String CALLING = "calling", ACCEPTED = "accepted", JOINED = "joined",
            REFUSED = "refused", CANCELLED = "cancelled", ENDED = "ended", WATCHED = "watched";
    static final String BUCKET = "sweetme-media", BUCKET_FOLDER = "prod";
    private static final long DAY = 86_400_000L;
    private static final int SIGN_IN = 0, OPEN = 1, USER = 2;
    private static final Gson GSON = new Gson();
    private static final int[] PALETTE = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8,
            0x4DB6AC, 0xF06292, 0x7986CB, 0xA1887F, 0xDCE775};

    public final String baseUrl;
    private final HttpServer http;
    private final Path dir;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Host> hosts = new LinkedHashMap<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> gifts = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byAuthKey = new HashMap<>();
    private final Map<String, Chat> chats = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();
    private final Set<String> s3Tokens = new HashSet<>();
    private final Map<String, byte[]> s3Objects = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, Object[]> routes = new HashMap<>();
    private int nextUserId = 2000001, nextChat = 1, nextOrder = 1, nextLure;
    private User lastSignIn;

    public static final class Host {
        public int id, age, photos, distance;
        public String nickName, country, language, status, intro;
        public boolean video;
        /** Gifts received: gift code -> count. */
        public final Map<Integer, Integer> giftsReceived = new TreeMap<>();
    }

    public static final class User {
        public int id, coins;
        public String password, authKey = "", nickName, avatar = "", country, lang, userType;
        public String imToken = "", fb = "", google = "", status = "online";
        public long vipExpire, lastHeart;
        public boolean paid;
        public String subscriptionProduct, subscriptionToken;
        public final Set<Integer> liked = new HashSet<>(), freeVideoHosts = new HashSet<>();
        public int freeViewed;
    }

    public static final class Chat {
        public String chatId, state = CALLING, reason;
        public int userId, hostId, charged;
        public boolean incoming, free;
        public long joinedAt;
    }

    static final class Order {
        String tradeNo, merTransNo, kind, currency, amount;
        int userId;
        JsonObject product;
        boolean paid;
        long created, updated;
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Route {
        Object handle(Req req);
    }

    /** One API request: its method, path, merged query and form parameters, and signed-in user. */
    final class Req {
        final Map<String, String> params;
        final User user;

        Req(Map<String, String> params, User user) {
            this.params = params;
            this.user = user;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        int intParam(String name) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    /**
     * Starts a server on 127.0.0.1 and points the app at it (system property sweetme.baseUrl, read
     * where AppConstants.ServerConfig.baseUrl gets its default, and the two static fields that hold
     * it if they are already set). A new server takes the port of the previous one when it is free,
     * so a RetrofitClient built against an earlier server in the same JVM still reaches this one.
     */
    public static FakeServer start() {
        try {
            return new FakeServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private FakeServer() throws IOException {
        dir = Paths.get(System.getProperty("basedir", System.getProperty("user.dir")), "stubs", "server", "fakeserver");
        data = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Host host : GSON.fromJson(data.get("hosts"), Host[].class)) {
            hosts.put(host.id, host);
        }
        for (JsonElement p : data.getAsJsonArray("products")) {
            products.put(p.getAsJsonObject().get("productId").getAsString(), p.getAsJsonObject());
        }
        for (JsonElement g : data.getAsJsonArray("gifts")) {
            gifts.put(g.getAsJsonObject().get("code").getAsInt(), g.getAsJsonObject());
        }
        String previous = System.getProperty(BASE_URL_PROPERTY, "");
        int port = previous.startsWith("http://127.0.0.1:") ? URI.create(previous).getPort() : 0;
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        http = server;
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        routes();
        http.createContext("/", this::exchange);
        http.start();
        System.setProperty(BASE_URL_PROPERTY, baseUrl);
        System.setProperty(S3_ENDPOINT_PROPERTY, baseUrl.substring(0, baseUrl.length() - 1));
        AppConstants.ServerConfig.baseUrl = baseUrl;
        app.api.RetrofitClient.baseUrl = baseUrl;
    }

    /** Stops listening at once and closes open connections; the state is dropped with the object. */
    public void stop() {
        http.stop(0);
    }

    // ---- test hooks -------------------------------------------------------------------------

    public synchronized User user(int id) {
        return users.get(id);
    }

    /** The account signed in (or created) last, or null. */
    public synchronized User latestUser() {
        return lastSignIn;
    }

    public synchronized Host host(int id) {
        return hosts.get(id);
    }

    public synchronized Chat chat(String chatId) {
        return chats.get(chatId);
    }

    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized byte[] storedObject(String key) {
        return s3Objects.get(key);
    }

    /** A host rings the user: the chat the app's IM call message (3010) names. */
    public synchronized String hostCalls(int hostId, int userId) {
        Chat chat = newChat(userId, hostId);
        chat.incoming = true;
        return chat.chatId;
    }

    /** The host takes the user's call (what precedes the IM signal 3011 to the caller). */
    public synchronized void hostAnswers(String chatId) {
        Chat chat = chats.get(chatId);
        if (chat != null && CALLING.equals(chat.state)) {
            chat.state = ACCEPTED;
        }
    }

    /** The host leaves the chat (the RTC peer going offline); a joined chat is charged as on cancel. */
    public synchronized void hostHangsUp(String chatId) {
        end(chats.get(chatId), "host");
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private synchronized void exchange(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/sh/")) {
                api(ex, path.substring(1), body);
            } else if (path.startsWith("/media/") && "GET".equals(ex.getRequestMethod())) {
                media(ex, path.substring(7));
            } else if (path.startsWith("/pay/") && "GET".equals(ex.getRequestMethod())) {
                payPage(ex, path.substring(5));
            } else {
                s3(ex, path, body);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        Object[] route = routes.get(ex.getRequestMethod() + " " + path);
        if (route == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        // The encrypted query is "k=v&k=v" with the values as they are, not URL-encoded.
        Map<String, String> params = new HashMap<>();
        try {
            String blob = form(ex.getRequestURI().getRawQuery()).get(AppConstants.HTTP_COMMON_PARAMS_KEY);
            for (String pair : AesCrypto.INSTANCE.decryptString(blob).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        String authKey = ex.getRequestHeaders().getFirst("authKey");
        User user = authKey == null || authKey.isEmpty() ? null : byAuthKey.get(authKey);
        int access = (Integer) route[0];
        int code = OK;
        String info = "success";
        Object result = null;
        try {
            if (access != SIGN_IN && user == null && (access == USER || authKey != null && !authKey.isEmpty())) {
                throw new ApiError(INVALID_AUTH, "Verification information is invalid, please sign in again");
            }
            result = ((Route) route[1]).handle(new Req(params, user));
        } catch (ApiError e) {
            code = e.code;
            info = e.getMessage();
        }
        Map<String, Object> message = map("code", code, "messageInfo", info, "serverTime", System.currentTimeMillis());
        String json = GSON.toJson(map("message", message, "result", result));
        send(ex, 200, "application/json; charset=utf-8", AesCrypto.INSTANCE.encryptString(json).getBytes(StandardCharsets.UTF_8));
    }

    private void on(int access, String key, Route route) {
        routes.put(key, new Object[]{access, route});
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private String mediaUrl(String name) {
        return baseUrl + "media/" + name;
    }

    private int price() {
        return data.get("videoChatPrice").getAsInt();
    }

    // ---- the API ----------------------------------------------------------------------------

    private void routes() {
        // accounts
        on(SIGN_IN, "POST sh/user", r -> account(signIn(newUser(r, "visitor"))));
        on(SIGN_IN, "POST sh/user/login", r -> {
            User u = users.get(r.intParam("userId"));
            if (u == null || !u.password.equals(r.param("password"))) {
                throw new ApiError(BAD_LOGIN, "Wrong ID or password");
            }
            return account(signIn(u));
        });
        on(SIGN_IN, "POST sh/user/bind", r -> {
            String type = r.param("loginType"), thirdId = r.param("thirdPlatformUserId");
            boolean fb = "FB".equals(type);
            if (!fb && !"GOOGLE".equals(type)) {
                throw new ApiError(BAD_REQUEST, "Unsupported login type");
            }
            if (r.param("verifyToken").isEmpty() || thirdId.isEmpty()) {
                throw new ApiError(BAD_LOGIN, "Sign-in could not be verified");
            }
            User u = null;
            for (User x : users.values()) {
                u = thirdId.equals(fb ? x.fb : x.google) ? x : u;
            }
            if (u == null) {
                u = r.user != null && (fb ? r.user.fb : r.user.google).isEmpty() ? r.user : newUser(r, type);
                if (fb) {
                    u.fb = thirdId;
                } else {
                    u.google = thirdId;
                }
            }
            return account(signIn(u));
        });
        on(USER, "PUT sh/user", r -> {
            if (!r.param("nickName").isEmpty()) {
                r.user.nickName = r.param("nickName");
            }
            String avatar = r.param("avatar");
            if (!avatar.isEmpty()) {
                r.user.avatar = avatar.startsWith("http") ? avatar : urlPrefix() + avatar;
            }
            return account(r.user);
        });
        on(USER, "POST sh/user/signOut", r -> {
            byAuthKey.remove(r.user.authKey);
            r.user.authKey = "";
            return null;
        });
        on(OPEN, "POST sh/user/userInfo", r -> {
            Host h = hosts.get(r.intParam("userId"));
            User u = users.get(r.intParam("userId"));
            if (h != null) {
                return map("userId", String.valueOf(h.id), "avatar", photo(h, 1), "country", h.country, "nickName", h.nickName);
            }
            if (u == null) {
                throw new ApiError(NOT_FOUND, "User not found");
            }
            return map("userId", String.valueOf(u.id), "avatar", u.avatar, "country", u.country, "nickName", u.nickName);
        });
        on(USER, "POST sh/user/registerRongCloud", r -> account(registerIm(r.user)));
        on(USER, "GET sh/user/getS3SessionToken", r -> s3Credentials());
        on(USER, "POST sh/user/heart", r -> {
            r.user.lastHeart = System.currentTimeMillis();
            r.user.status = r.param("userStatus").isEmpty() ? "online" : r.param("userStatus");
            return null;
        });
        on(USER, "POST sh/user/feedback", r -> {
            if (r.param("content").isEmpty()) {
                throw new ApiError(BAD_REQUEST, "Please describe the problem");
            }
            feedback.add(map("userId", r.user.id, "email", r.param("email"), "content", r.param("content"),
                    "time", System.currentTimeMillis()));
            return null;
        });
        // hosts
        on(OPEN, "GET sh/baby/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Host h : sorted(Comparator.comparingInt(h -> List.of("online", "busy", "offline").indexOf(status(h))))) {
                list.add(map("userId", h.id, "nickName", h.nickName, "age", h.age, "country", h.country,
                        "avatar", photo(h, 1), "matchPageAvatar", photo(h, Math.min(2, h.photos)), "status", status(h)));
            }
            return list;
        });
        on(OPEN, "GET sh/baby/info", r -> detail(host(r, "userId")));
        on(OPEN, "GET sh/user/nearby", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Host h : sorted(Comparator.comparingInt(h -> h.distance))) {
                list.add(map("userId", h.id, "nickName", h.nickName, "age", h.age, "avatar", photo(h, 1),
                        "distance", h.distance, "userStatus", status(h)));
            }
            return list;
        });
        on(OPEN, "POST sh/user/statusList", r -> {
            Map<String, String> statuses = new LinkedHashMap<>();
            for (String uid : r.param("uids").split(",")) {
                statuses.put(uid.trim(), statusOf(uid.trim()));
            }
            return statuses;
        });
        on(USER, "GET sh/user/recList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Host h : recommended(r.user)) {
                list.add(map("userId", String.valueOf(h.id), "nickName", h.nickName, "avatar", photos(h),
                        "age", String.valueOf(h.age), "country", h.country));
            }
            return list;
        });
        on(USER, "GET sh/user/rec", r -> {
            List<Integer> greeted = new ArrayList<>();
            for (Host h : recommended(r.user)) {
                r.user.liked.add(h.id);
                greeted.add(h.id);
            }
            return greeted;
        });
        on(USER, "POST sh/match/like", r -> {
            r.user.liked.add(host(r, "babyId").id);
            return null;
        });
        on(USER, "GET sh/user/getMsg", r -> lure(r));
        on(USER, "GET sh/user/fcvList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            // Free views left, less the offers not yet watched or declined.
            int left = freeViewsLeft(r.user), interval = data.get("freeVideoInterval").getAsInt();
            for (Chat c : chats.values()) {
                left -= c.free && c.userId == r.user.id && CALLING.equals(c.state) ? 1 : 0;
            }
            for (Host h : hosts.values()) {
                if (list.size() < left && h.video && "online".equals(status(h)) && r.user.freeVideoHosts.add(h.id)) {
                    Chat chat = newChat(r.user.id, h.id);
                    chat.incoming = chat.free = true;
                    list.add(map("id", chat.chatId, "chatId", chat.chatId, "userId", String.valueOf(h.id),
                            "babyId", String.valueOf(h.id), "nickName", h.nickName, "sex", "2",
                            "age", String.valueOf(h.age), "videoUrl", mediaUrl("h" + h.id + ".mp4"), "country", h.country,
                            "avatar", photo(h, 1), "interval", String.valueOf(interval * (list.size() + 1))));
                }
            }
            return list;
        });
        on(USER, "GET sh/user/video", r -> {
            Chat chat = chat(r);
            if (!chat.free || chat.hostId != r.intParam("babyId") || !CALLING.equals(chat.state)) {
                throw new ApiError(CALL_ERROR, "This video is no longer available");
            }
            chat.state = WATCHED;
            r.user.freeViewed++;
            return null;
        });
        // coins, gifts, config
        on(USER, "GET sh/user/coinLeft", r -> map("coin", r.user.coins, "vip", r.user.vipExpire));
        on(USER, "GET sh/user/paid", r -> map("newer", !r.user.paid, "double", !r.user.paid, "paid", r.user.paid));
        on(OPEN, "GET sh/gift/list", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject g : gifts.values()) {
                list.add(map("code", g.get("code").getAsInt(), "name", g.get("name").getAsString(),
                        "price", g.get("price").getAsInt(), "icon", mediaUrl("gift_" + g.get("code").getAsInt() + ".png")));
            }
            return list;
        });
        on(USER, "POST sh/gift/send", r -> {
            Host h = host(r, "toUserId");
            JsonObject gift = gifts.get(r.intParam("code"));
            if (gift == null) {
                throw new ApiError(NOT_FOUND, "Gift not found");
            }
            spend(r.user, gift.get("price").getAsInt());
            h.giftsReceived.merge(gift.get("code").getAsInt(), 1, Integer::sum);
            return wallet(r.user);
        });
        on(OPEN, "GET sh/config/common", r -> map("VIDEO_CHAT_PRICE", price(),
                "FREE_VIEWS", r.user == null ? data.get("freeViews").getAsInt() : freeViewsLeft(r.user)));
        on(OPEN, "GET sh/config/cloudConfig", r -> {
            JsonObject config = data.getAsJsonObject("cloudConfig").deepCopy();
            JsonObject pipes = config.getAsJsonObject("data");
            for (String id : new ArrayList<>(pipes.keySet())) {
                pipes.addProperty(id, pipes.get(id).toString());
            }
            return config.toString();
        });
        // chat sessions
        on(USER, "POST sh/chat/call", r -> {
            Host h = hosts.get(r.intParam("toId"));
            if (h == null) {
                throw new ApiError(CALL_ERROR, "This user can't be called");
            }
            if ("offline".equals(status(h))) {
                throw new ApiError(OFFLINE, "She is offline");
            }
            if ("busy".equals(status(h))) {
                throw new ApiError(BUSY, "She is busy now");
            }
            if (r.user.coins < price()) {
                throw new ApiError(NO_COINS, "Not enough coins");
            }
            Chat chat = newChat(r.user.id, h.id);
            return map("isExchange", 0, "chatId", chat.chatId, "maxDuration", String.valueOf(60 * (r.user.coins / price())),
                    "peerStatus", status(h));
        });
        on(USER, "POST sh/chat/accept", r -> {
            Chat chat = chat(r, CALLING);
            if (r.user.coins < price()) {
                throw new ApiError(NO_COINS, "Not enough coins");
            }
            chat.state = ACCEPTED;
            return map("maxDuration", String.valueOf(60 * (r.user.coins / price())));
        });
        on(USER, "POST sh/chat/refuse", r -> {
            chat(r, CALLING).state = REFUSED;
            return null;
        });
        on(USER, "GET sh/chat/validate", r -> {
            Chat chat = chats.get(r.param("chatId"));
            return chat != null && chat.userId == r.user.id && (ACCEPTED.equals(chat.state) || JOINED.equals(chat.state));
        });
        on(USER, "POST sh/chat/join", r -> {
            Chat chat = chat(r, ACCEPTED);
            chat.state = JOINED;
            chat.joinedAt = System.currentTimeMillis();
            return null;
        });
        on(USER, "POST sh/chat/cancel", r -> {
            end(chat(r), r.param("reason"));
            return null;
        });
        // payments
        on(OPEN, "GET sh/pay/currency/list", r -> productList(p -> !p.has("offer") && p.get("type").getAsString().equals(r.param("payType"))));
        on(USER, "GET sh/pay/currency/payScene", r -> {
            // The new-user offer is for users who have not paid yet.
            JsonElement scene = data.getAsJsonObject("scenes").get(r.param("payScene"));
            boolean offer = "NEWCHARGE".equals(r.param("payScene"));
            return offer && r.user.paid || scene == null ? List.of() : productList(p -> scene.getAsJsonArray().contains(p.get("productId")));
        });
        on(USER, "GET sh/pay/config", r -> {
            JsonElement kind = data.getAsJsonObject("payKindByCountry").get(r.user.country);
            return kind == null ? map("payKind", "", "icon", "")
                    : map("payKind", kind.getAsString(), "icon", mediaUrl("pay_" + kind.getAsString() + ".png"));
        });
        for (String kind : new String[]{"coda", "mep", "payssion", "currency/dp"}) {
            on(USER, "POST sh/pay/" + kind, r -> newOrder(r, kind));
        }
        on(USER, "GET sh/pay/coda/order", r -> {
            Order o = order(r, "orderId");
            return map("amount", o.amount, "merTransNo", o.merTransNo, "payAmount", o.paid ? o.amount : "0",
                    "status", o.paid ? 0 : 1, "tradeNo", o.tradeNo);
        });
        on(USER, "GET sh/pay/payssion/order", r -> {
            Order o = order(r, "orderId");
            return map("state", o.paid ? "completed" : "pending", "amount", o.amount, "currency", o.currency,
                    "merTransNo", o.merTransNo, "paid", o.paid ? o.amount : "0", "tradeNo", o.tradeNo);
        });
        on(USER, "GET sh/pay/middleEastPay/order", r -> {
            Order o = order(r, "orderId");
            return map("merTransNo", o.merTransNo, "tradeNo", o.tradeNo, "amount", o.amount, "currency", o.currency,
                    "payAmount", o.paid ? o.amount : "0", "payCurrency", o.currency, "status", o.paid ? 1 : 0);
        });
        on(USER, "GET sh/pay/order", r -> {
            Order o = order(r, "merTransNo");
            return map("tradeNo", o.tradeNo, "merTransNo", o.merTransNo, "tradeStatus", o.paid ? "success" : "pending",
                    "resultCode", o.paid ? "0000" : "", "processCurrency", o.currency, "processAmount", o.paid ? o.amount : "0",
                    "currency", o.currency, "amount", o.amount, "createTime", String.valueOf(o.created),
                    "updateTime", String.valueOf(o.updated), "sign", "");
        });
        on(USER, "POST sh/pay/google", r -> redeem(r, false));
        on(USER, "POST sh/pay/google/subscribe", r -> redeem(r, true));
        on(USER, "GET sh/pay/google/subscription/current", r -> r.user.subscriptionToken == null
                || r.user.vipExpire <= System.currentTimeMillis() ? null
                : map("productId", r.user.subscriptionProduct, "purchaseToken", r.user.subscriptionToken));
    }

    private User newUser(Req r, String type) {
        User u = new User();
        u.id = nextUserId++;
        u.password = hex(4);
        u.userType = type;
        u.nickName = "Guest" + u.id;
        u.country = r.param("lc").isEmpty() ? "US" : r.param("lc").toUpperCase();
        u.lang = r.param("lang").isEmpty() ? "en" : r.param("lang");
        users.put(u.id, u);
        return registerIm(u);
    }

    /** Gives the user an IM token ("<userId>:<hex>") and tells the IM stand-in whose it is. */
    private User registerIm(User u) {
        if (u.imToken.isEmpty()) {
            u.imToken = u.id + ":" + hex(16);
            RongIMClient.registerToken(u.imToken, String.valueOf(u.id));
        }
        return u;
    }

    private User signIn(User u) {
        byAuthKey.remove(u.authKey);
        u.authKey = hex(16);
        byAuthKey.put(u.authKey, u);
        lastSignIn = u;
        return u;
    }

    /** Serves LoginResponse, UserLoginResponse, UserInfoResponse and UserAccountResponse alike. */
    private Map<String, Object> account(User u) {
        return map("userId", u.id, "password", u.password, "authKey", u.authKey, "tk", u.authKey,
                "nickName", u.nickName, "avatar", u.avatar, "country", u.country, "lang", u.lang,
                "rongCloudTk", u.imToken, "status", u.status, "userType", u.userType,
                "vip", u.vipExpire > System.currentTimeMillis(), "fb", u.fb, "google", u.google);
    }

    private Map<String, Object> wallet(User u) {
        return map("balance", u.coins, "vipExpires", u.vipExpire);
    }

    private void spend(User u, int coins) {
        if (u.coins < coins) {
            throw new ApiError(NO_COINS, "Not enough coins");
        }
        u.coins -= coins;
    }

    private Host host(Req r, String param) {
        Host h = hosts.get(r.intParam(param));
        if (h == null) {
            throw new ApiError(NOT_FOUND, "User not found");
        }
        return h;
    }

    private List<Host> sorted(Comparator<Host> order) {
        List<Host> list = new ArrayList<>(hosts.values());
        list.sort(order);
        return list;
    }

    /** A host's own status, or busy while she is in a video chat. */
    private String status(Host h) {
        for (Chat c : chats.values()) {
            if (c.hostId == h.id && JOINED.equals(c.state)) {
                return "busy";
            }
        }
        return h.status;
    }

    private String statusOf(String uid) {
        try {
            int id = Integer.parseInt(uid);
            if (hosts.containsKey(id)) {
                return status(hosts.get(id));
            }
            User u = users.get(id);
            long window = data.get("onlineMinutes").getAsLong() * 60_000L;
            return u != null && System.currentTimeMillis() - u.lastHeart < window ? u.status : "offline";
        } catch (NumberFormatException e) {
            return "offline";
        }
    }

    private String photo(Host h, int n) {
        return mediaUrl("h" + h.id + "_" + n + ".png");
    }

    private String photos(Host h) {
        List<String> urls = new ArrayList<>();
        for (int n = 1; n <= h.photos; n++) {
            urls.add(photo(h, n));
        }
        return String.join(",", urls);
    }

    private Map<String, Object> detail(Host h) {
        List<Map<String, Object>> received = new ArrayList<>();
        h.giftsReceived.forEach((code, count) -> received.add(map("giftCount", count, "giftUrl", mediaUrl("gift_" + code + ".png"))));
        return map("userId", h.id, "nickName", h.nickName, "sex", 2, "age", h.age, "country", h.country,
                "language", h.language, "company", "", "matchPageAvatar", photo(h, 1), "state", status(h),
                "videoIntroduction", h.video ? mediaUrl("h" + h.id + ".mp4") : "", "introduction", map("en", h.intro),
                "avatar", photos(h), "videoCoverImg", h.video ? mediaUrl("h" + h.id + "_cover.png") : "", "gifts", received);
    }

    /** Hosts not yet greeted by the user who can take a chat now, six at most. */
    private List<Host> recommended(User u) {
        List<Host> list = new ArrayList<>();
        for (Host h : hosts.values()) {
            if (list.size() < 6 && !u.liked.contains(h.id) && !"offline".equals(status(h))) {
                list.add(h);
            }
        }
        return list;
    }

    /** The next lure script from data.json, sent as the named host or the next online one. */
    private Map<String, Object> lure(Req r) {
        Host h = hosts.get(r.intParam("babyId"));
        List<Host> online = new ArrayList<>();
        for (Host x : hosts.values()) {
            if ("online".equals(status(x))) {
                online.add(x);
            }
        }
        if (h == null && online.isEmpty()) {
            throw new ApiError(NOT_FOUND, "Nobody is online");
        }
        if (h == null) {
            h = online.get(nextLure % online.size());
        }
        List<Map<String, Object>> messages = new ArrayList<>();
        JsonElement script = data.getAsJsonArray("lures").get(nextLure++ % data.getAsJsonArray("lures").size());
        for (JsonElement e : script.getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            String content = m.get("conent").getAsString(), image = m.has("image") ? m.get("image").getAsString() : "";
            if (!h.video && (content.equals("$video") || image.equals("$cover"))) {
                continue;
            }
            messages.add(map("rank", m.get("rank").getAsInt(), "type", m.get("type").getAsInt(),
                    "conent", placeholder(h, content), "image", placeholder(h, image)));
        }
        return map("babyId", String.valueOf(h.id), "nickName", h.nickName, "country", h.country, "avatar", photo(h, 1), "msg", messages);
    }

    private String placeholder(Host h, String value) {
        switch (value) {
            case "$photo":
                return photo(h, h.photos);
            case "$video":
                return mediaUrl("h" + h.id + ".mp4");
            case "$cover":
                return mediaUrl("h" + h.id + "_cover.png");
            case "$voice":
                return mediaUrl("h" + h.id + ".wav");
            default:
                return value;
        }
    }

    private int freeViewsLeft(User u) {
        return Math.max(0, data.get("freeViews").getAsInt() - u.freeViewed);
    }

    private Chat newChat(int userId, int hostId) {
        Chat chat = new Chat();
        chat.chatId = (nextChat++) + ":" + hostId;
        chat.userId = userId;
        chat.hostId = hostId;
        chats.put(chat.chatId, chat);
        return chat;
    }

    /** Ends a chat; a joined one is charged per started minute, at most the user's coins. */
    private void end(Chat chat, String reason) {
        chat.reason = reason;
        if (JOINED.equals(chat.state)) {
            User u = users.get(chat.userId);
            long minutes = Math.max(1, (System.currentTimeMillis() - chat.joinedAt + 59_999) / 60_000);
            chat.charged = (int) Math.min(u.coins, minutes * price());
            u.coins -= chat.charged;
            chat.state = ENDED;
        } else if (CALLING.equals(chat.state) || ACCEPTED.equals(chat.state)) {
            chat.state = CANCELLED;
        }
    }

    private Chat chat(Req r) {
        Chat chat = chats.get(r.param("chatId"));
        if (chat == null || chat.userId != r.user.id) {
            throw new ApiError(CALL_ERROR, "The call has ended");
        }
        return chat;
    }

    private Chat chat(Req r, String state) {
        Chat chat = chat(r);
        if (!state.equals(chat.state)) {
            throw new ApiError(CALL_ERROR, "The call has ended");
        }
        return chat;
    }

    /** The products that pass the filter, each with its icon URL. */
    private List<JsonObject> productList(Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (filter.test(p)) {
                JsonObject copy = p.deepCopy();
                copy.addProperty("icon", mediaUrl(p.get("productId").getAsString() + ".png"));
                list.add(copy);
            }
        }
        return list;
    }

    private JsonObject product(String id) {
        JsonObject p = products.get(id);
        if (p == null) {
            throw new ApiError(BAD_REQUEST, "Product not found");
        }
        return p;
    }

    /** Coins (and bonus) of a product, and its VIP days added after the current expiry. */
    private void credit(User u, JsonObject p) {
        u.coins += (p.has("coin") ? p.get("coin").getAsInt() : 0) + (p.has("give") ? p.get("give").getAsInt() : 0);
        if (p.has("vipDay")) {
            u.vipExpire = Math.max(System.currentTimeMillis(), u.vipExpire) + p.get("vipDay").getAsInt() * DAY;
        }
        u.paid = true;
    }

    /**
     * Verifies a purchase that the billing library returned: its originalJson must name a product of
     * the right kind, be purchased (purchaseState 0) and carry a purchaseToken not redeemed before.
     * The signature is not checked: no Play key exists here, and the billing stand-in signs with "".
     */
    private Object redeem(Req r, boolean subscription) {
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(r.param("originalJson")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(BAD_PURCHASE, "Purchase could not be verified");
        }
        String productId = purchase.has("productId") ? purchase.get("productId").getAsString()
                : purchase.has("productIds") ? purchase.getAsJsonArray("productIds").get(0).getAsString() : "";
        String token = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : "";
        JsonObject p = products.get(productId);
        boolean purchased = !purchase.has("purchaseState") || purchase.get("purchaseState").getAsInt() == 0;
        if (p == null || token.isEmpty() || !purchased || subscription != "VIP_SUB".equals(p.get("type").getAsString())) {
            throw new ApiError(BAD_PURCHASE, "Purchase could not be verified");
        }
        if (!redeemed.add(token)) {
            throw new ApiError(ALREADY_OWNED, "This purchase was already redeemed");
        }
        credit(r.user, p);
        if (subscription) {
            r.user.subscriptionProduct = productId;
            r.user.subscriptionToken = token;
        }
        return wallet(r.user);
    }

    private Map<String, Object> newOrder(Req r, String kind) {
        JsonObject p = product(r.param("productId"));
        Order o = new Order();
        o.kind = kind;
        o.userId = r.user.id;
        o.product = p;
        o.tradeNo = "T" + (nextOrder++) + hex(4);
        o.merTransNo = "M" + o.tradeNo.substring(1);
        o.amount = r.param("amount").isEmpty() ? p.get("price").getAsString() : r.param("amount");
        o.currency = r.param("currency").isEmpty() ? p.get("currency").getAsString() : r.param("currency");
        o.created = o.updated = System.currentTimeMillis();
        orders.put(o.tradeNo, o);
        orders.put(o.merTransNo, o);
        return map("merTransNo", o.merTransNo, "tradeNo", o.tradeNo, "amount", o.amount, "currency", o.currency,
                "url", baseUrl + "pay/" + o.tradeNo);
    }

    private Order order(Req r, String param) {
        Order o = orders.get(r.param(param));
        if (o == null || o.userId != r.user.id) {
            throw new ApiError(NOT_FOUND, "Order not found");
        }
        return o;
    }

    /** Visiting an order's page stands for the provider completing the payment. */
    private void payPage(HttpExchange ex, String tradeNo) throws IOException {
        Order o = orders.get(tradeNo);
        if (o == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (!o.paid) {
            o.paid = true;
            o.updated = System.currentTimeMillis();
            credit(users.get(o.userId), o.product);
        }
        String page = "<html><body><h1>Payment completed</h1><p>Order " + o.tradeNo + ": " + o.amount + " " + o.currency + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- S3 and media -----------------------------------------------------------------------

    private String urlPrefix() {
        return baseUrl + BUCKET + "/";
    }

    /**
     * bucketName:::accessKey:::secretAccessKey:::sessionToken:::region:::expireSecond:::
     * bucketProductionName:::urlPrefix, encrypted as app.util.AesCrypto.decryptWithDefaultKey reads it.
     */
    private String s3Credentials() {
        String token = hex(24);
        s3Tokens.add(token);
        String plain = String.join(":::", BUCKET, "AKID" + hex(8).toUpperCase(), hex(20), token, "us-east-1", "3600",
                BUCKET_FOLDER, urlPrefix());
        try {
            Cipher cipher = Cipher.getInstance(AesUtils.TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, AesUtils.buildAesKey(Base64.getMimeDecoder().decode(AesUtils.ENCODED_KEY)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** PUT and GET of objects, path-style (/bucket/key) or host-style (Host: bucket.…). */
    private void s3(HttpExchange ex, String path, byte[] body) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String key = (host != null && host.startsWith(BUCKET + ".") ? BUCKET + path : path.substring(1));
        boolean put = "PUT".equals(ex.getRequestMethod());
        if (!key.startsWith(BUCKET + "/") || !put && !s3Objects.containsKey(key)) {
            // This S3 holds a single bucket. A missing bucket or object gets a 404 with an empty
            // body, where S3 answers with an XML error document such as NoSuchKey.
            send(ex, 404, "text/plain", new byte[0]);
        } else if (put && !s3Tokens.contains(ex.getRequestHeaders().getFirst("x-amz-security-token"))) {
            send(ex, 403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8));
        } else if (put) {
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            // For aws-chunked uploads, the per-chunk signatures and anything after the final
            // zero-size chunk are dropped unchecked, whereas S3 verifies them.
            byte[] content = sha != null && sha.startsWith("STREAMING-") ? dechunk(body) : body;
            s3Objects.put(key, content);
            StringBuilder md5 = new StringBuilder();
            try {
                for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                    md5.append(String.format("%02x", b));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            send(ex, 200, null, new byte[0]);
        } else {
            // Every object is served as image/jpeg, whatever Content-Type came with its PUT,
            // whereas S3 returns the type stored at upload.
            send(ex, 200, "image/jpeg", s3Objects.get(key));
        }
    }

    /** Body of an aws-chunked upload: "<hex size>;chunk-signature=…\r\n<bytes>\r\n", ending with size 0. */
    private static byte[] dechunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int eol = pos;
            while (body[eol] != '\r') {
                eol++;
            }
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) {
                break;
            }
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    /** Placeholder media by name: a solid-colour PNG, the one short video, or half a second of silence. */
    private void media(HttpExchange ex, String name) throws IOException {
        if (name.endsWith(".png")) {
            send(ex, 200, "image/png", png(PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)]));
        } else if (name.endsWith(".mp4")) {
            send(ex, 200, "video/mp4", Files.readAllBytes(dir.resolve("placeholder.mp4")));
        } else if (name.endsWith(".wav")) {
            int samples = 4000;
            ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
            while (wav.hasRemaining()) {
                wav.put((byte) 128);
            }
            send(ex, 200, "audio/wav", wav.array());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static byte[] png(int rgb) throws IOException {
        int size = 48;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        pngChunk(out, "IDAT", pixels.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] chunk) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(chunk);
        out.write(ByteBuffer.allocate(4).putInt(chunk.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(chunk);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
