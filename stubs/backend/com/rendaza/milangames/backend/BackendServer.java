/*
 * Stand-in for the game's backend server, which can't be had. The tests and the start run talk to
 * it instead of the real server; it is a test source and is not built into the app.
 *
 * A plain JDK HttpServer on 127.0.0.1. Replies are computed from the request and the in-memory
 * state: the data loaded from the class path resource /backend-data.json (which a test may change
 * through data()) plus the chat messages sent since start. Nothing is written back to disk.
 */
package com.rendaza.milangames.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String GET_ROUTE = "api/chat/messages";
    private static final DateTimeFormatter CHAT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter FUND_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, List<JsonElement>> chats = new HashMap<>();
    private final Map<String, Function<JsonObject, JsonObject>> routes = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextMessageId = 1;

    private BackendServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        routes.put("api-get-otp-status", this::otpStatus);
        routes.put("api-get-contact-details", this::contactDetails);
        routes.put("api-check-mobile", this::checkMobile);
        routes.put("api-resend-otp", this::resendOtp);
        routes.put("api-user-registration", this::registration);
        routes.put("api-user-login", this::login);
        routes.put("api-get-dashboard-data", this::dashboard);
        routes.put("get_singleuser_notification", this::notifications);
        routes.put(GET_ROUTE, this::chatMessages);
        routes.put("api/chat/send-message", this::sendMessage);
        routes.put("api-get-profile", this::profile);
        routes.put("api-admin-bank-details_new", this::bankDetails);
        routes.put("api-last-fund-request-detail", this::lastFundRequest);
        routes.put("api-add-money-via-upi", this::addMoney);
        routes.put("create_order", this::createOrder);
    }

    /** Binds 127.0.0.1:port (0 = any free port), loads /backend-data.json and starts serving. */
    public static BackendServer start(int port) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) {
                throw new IllegalStateException("/backend-data.json is not on the class path");
            }
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer backend = new BackendServer(http, data);
            http.createContext("/", backend::handle);
            http.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/MADMIN/";
    }

    /** The live data; changes made here are seen by the next request. */
    public synchronized JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
        // The server's dispatcher thread is not a daemon, so the process keeps running.
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String route = routes.keySet().stream().filter(r -> path.endsWith("/" + r)).findFirst().orElse(null);
            if (route == null) {
                send(ex, 404, fail("Unknown path " + path));
                return;
            }
            String method = route.equals(GET_ROUTE) ? "GET" : "POST";
            if (!method.equals(ex.getRequestMethod())) {
                send(ex, 405, fail(route + " takes " + method));
                return;
            }
            JsonObject request;
            try {
                request = method.equals("GET") ? query(ex.getRequestURI().getRawQuery()) : body(ex.getRequestBody());
            } catch (JsonParseException | IllegalStateException e) {
                send(ex, 400, fail("Body is not a JSON object"));
                return;
            }
            JsonObject reply;
            try {
                reply = dispatch(route, request);
            } catch (RuntimeException e) {
                send(ex, 500, fail("Server error: " + e));
                return;
            }
            send(ex, 200, reply);
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject dispatch(String route, JsonObject request) {
        return routes.get(route).apply(request);
    }

    private static void send(HttpExchange ex, int code, JsonObject reply) throws IOException {
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject body(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject query(String raw) {
        JsonObject params = new JsonObject();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.addProperty(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    // ---- helpers ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** A positive whole number from a request field, or the default when missing or not one. */
    private static int positive(JsonObject o, String key, int fallback) {
        try {
            int n = Integer.parseInt(str(o, key).trim());
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", true);
        if (msg != null) {
            r.addProperty("msg", msg);
        }
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", false);
        r.addProperty("msg", msg);
        return r;
    }

    private JsonObject findUser(String field, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (!value.isEmpty() && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userReply(JsonObject user, String msg) {
        JsonObject r = ok(msg);
        for (String key : new String[] {"user_id", "user_name", "mobile", "email", "security_pin"}) {
            r.addProperty(key, str(user, key));
        }
        return r;
    }

    private String freshOtp() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    /** Copies items [from, to) of a list, clamped to its bounds. */
    private static JsonArray slice(List<JsonElement> items, int from, int to) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(items.size(), to); i++) {
            out.add(items.get(i).deepCopy());
        }
        return out;
    }

    // ---- endpoints ----

    private JsonObject otpStatus(JsonObject req) {
        JsonObject r = ok(null);
        r.addProperty("otp_status", data.get("otp_status").getAsInt());
        return r;
    }

    private JsonObject contactDetails(JsonObject req) {
        JsonObject r = ok(null);
        r.addProperty("whatsapp_no", str(data, "whatsapp_no"));
        r.addProperty("mobile_1", str(data, "mobile_1"));
        return r;
    }

    private JsonObject checkMobile(JsonObject req) {
        String mobile = str(req, "mobile");
        if (mobile.isBlank()) {
            return fail("Mobile number is missing");
        }
        if (findUser("mobile", mobile) != null) {
            return fail("Mobile number already registered");
        }
        JsonObject r = ok("OTP sent");
        r.addProperty("otp", freshOtp());
        return r;
    }

    private JsonObject resendOtp(JsonObject req) {
        if (str(req, "mobile").isBlank()) {
            return fail("Mobile number is missing");
        }
        JsonObject r = ok("OTP sent again");
        r.addProperty("otp", freshOtp());
        return r;
    }

    private JsonObject registration(JsonObject req) {
        String mobile = str(req, "mobile");
        if (mobile.isBlank() || str(req, "name").isBlank() || str(req, "password").isEmpty()) {
            return fail("Name, mobile number and password are required");
        }
        if (findUser("mobile", mobile) != null) {
            return fail("Mobile number already registered");
        }
        int id = data.get("next_user_id").getAsInt();
        data.addProperty("next_user_id", id + 1);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", String.valueOf(id));
        user.addProperty("user_name", str(req, "name"));
        user.addProperty("mobile", mobile);
        user.addProperty("email", str(req, "email"));
        user.addProperty("password", str(req, "password"));
        user.addProperty("security_pin", str(req, "security_pin"));
        user.addProperty("wallet_balance", 0);
        user.add("fund_requests", new JsonArray());
        data.getAsJsonArray("users").add(user);
        return userReply(user, "Registered");
    }

    private JsonObject login(JsonObject req) {
        JsonObject user = findUser("mobile", str(req, "mobile"));
        if (user == null || !str(user, "password").equals(str(req, "password"))) {
            return fail("Invalid mobile number or password");
        }
        return userReply(user, "Login successful");
    }

    private JsonObject dashboard(JsonObject req) {
        JsonObject r = ok(null);
        r.addProperty("betting_status", str(data, "betting_status"));
        r.add("result", data.getAsJsonArray("markets").deepCopy());
        return r;
    }

    private JsonObject notifications(JsonObject req) {
        List<JsonElement> all = data.getAsJsonArray("notifications").asList();
        int page = positive(req, "page", 1);
        int limit = positive(req, "limit", 20);
        JsonObject r = ok(null);
        r.addProperty("total_pages", (all.size() + limit - 1) / limit);
        r.add("notification", slice(all, (page - 1) * limit, page * limit));
        return r;
    }

    /** Page 1 holds the newest messages; each page is in chronological order. */
    private JsonObject chatMessages(JsonObject req) {
        List<JsonElement> all = chats.getOrDefault(str(req, "user_id"), List.of());
        int page = positive(req, "page", 1);
        int limit = positive(req, "limit", 20);
        int end = all.size() - (page - 1) * limit;
        JsonObject r = ok(null);
        r.addProperty("total_pages", (all.size() + limit - 1) / limit);
        r.add("messages", slice(all, end - limit, end));
        return r;
    }

    private JsonObject sendMessage(JsonObject req) {
        String text = str(req, "message");
        if (text.isBlank()) {
            return fail("Message is empty");
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", nextMessageId++);
        message.addProperty("user_id", str(req, "user_id"));
        message.addProperty("sender", "user");
        message.addProperty("message", text);
        message.addProperty("created_at", LocalDateTime.now().format(CHAT_TIME));
        chats.computeIfAbsent(str(req, "user_id"), k -> new ArrayList<>()).add(message);
        JsonObject r = ok("Message sent");
        r.add("data", message.deepCopy());
        return r;
    }

    private JsonObject profile(JsonObject req) {
        JsonObject user = findUser("user_id", str(req, "user_id"));
        if (user == null) {
            return fail("User not found");
        }
        JsonObject p = new JsonObject();
        p.addProperty("user_name", str(user, "user_name"));
        p.addProperty("mobile", str(user, "mobile"));
        p.addProperty("email", str(user, "email"));
        p.addProperty("wallet_balance", String.valueOf(user.get("wallet_balance").getAsLong()));
        JsonArray list = new JsonArray();
        list.add(p);
        JsonObject r = ok(null);
        r.add("profile", list);
        return r;
    }

    private JsonObject bankDetails(JsonObject req) {
        JsonObject r = ok(null);
        r.add("bank_details", data.getAsJsonObject("bank_details").deepCopy());
        return r;
    }

    private JsonObject lastFundRequest(JsonObject req) {
        JsonObject user = findUser("user_id", str(req, "user_id"));
        List<JsonElement> requests = user == null ? List.of() : user.getAsJsonArray("fund_requests").asList();
        JsonObject r = requests.isEmpty() ? fail("No request found") : ok(null);
        r.addProperty("min_amt", str(data, "min_amt"));
        r.addProperty("max_amt", str(data, "max_amt"));
        r.add("last_req_detail", slice(requests, requests.size() - 1, requests.size()));
        return r;
    }

    private JsonObject addMoney(JsonObject req) {
        JsonObject user = findUser("user_id", str(req, "user_id"));
        if (user == null) {
            return fail("User not found");
        }
        long amount = positive(req, "amount", 0);
        if (amount <= 0) {
            return fail("Amount must be a positive whole number");
        }
        long balance = user.get("wallet_balance").getAsLong() + amount;
        user.addProperty("wallet_balance", balance);
        int id = 1;
        for (JsonElement u : data.getAsJsonArray("users")) {
            for (JsonElement f : u.getAsJsonObject().getAsJsonArray("fund_requests")) {
                id = Math.max(id, Integer.parseInt(str(f.getAsJsonObject(), "fund_request_id")) + 1);
            }
        }
        JsonObject fund = new JsonObject();
        fund.addProperty("fund_request_id", String.valueOf(id));
        fund.addProperty("request_number", "REQ" + (1000 + id));
        fund.addProperty("request_amount", String.valueOf(amount));
        fund.addProperty("request_status", "2");
        fund.addProperty("insert_date", LocalDate.now().format(FUND_DATE));
        user.getAsJsonArray("fund_requests").add(fund);
        JsonObject r = ok("Amount added");
        r.addProperty("wallet_balance", String.valueOf(balance));
        return r;
    }

    private JsonObject createOrder(JsonObject req) {
        if (str(req, "amount").isBlank()) {
            return fail("Amount is missing");
        }
        if (str(req, "client_txn_id").isBlank()) {
            return fail("client_txn_id is missing");
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_id", str(req, "client_txn_id"));
        order.addProperty("session_id", UUID.randomUUID().toString().replace("-", ""));
        JsonObject r = ok("Order created");
        r.add("data", order);
        return r;
    }
}
