/*
 * Stand-in for the game's server: a plain HTTP server on 127.0.0.1 (JDK HttpServer) that answers every request the
 * SDK's RequestService makes, computing each answer from the request and keeping users, tokens, SMS codes and orders
 * in memory; it hands out a real MQTT broker (Moquette, in-process) for pushed notices. Not the game's server, only
 * what lets the SDK's code run in tests and in the example.
 */
package com.lorlenix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInGameServer {
    /** The app id and key the server accepts unless others are given to start. */
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "standin-app-key";

    private static volatile StandInGameServer current;
    private static final Map<String, String> LABELS = Map.of("register", "Register", "guest", "Guest", "mobile", "Phone",
            "google", "Google", "facebook", "Facebook", "line", "LINE", "one_click", "One-click");

    // 测试可改的配置
    /** The accepted app id and the key StreamUtils.sign signs with (set at start). */
    public String appId, appKey;
    public String env = "test";
    public boolean mqttEnabled = true;
    /** Pay methods create order returns. */
    public boolean h5PayEnabled = true;
    public boolean googlePayEnabled = true;
    /** The link back to the game on the h5 pay page (the SDK's `return_game` string ends with it). */
    public String returnGameUrl = "wysdk://return_game";
    /** Login entries the init skin shows: register, guest, mobile, google, facebook, line, one_click -> "1" shown / "0" hidden. */
    public final Map<String, String> loginSwitches = new LinkedHashMap<>();
    /** Actions logins return: type ("mobile", "real_name", "subscribe") -> force ("1" forced, "0" optional); mobile and
     *  real_name are left out for a user who has bound a phone / passed the real-name check. */
    public final Map<String, String> actions = new LinkedHashMap<>();
    /** Init config a game sets on its dashboard: the H5 game page, the rewarded ad placement, Adjust event tokens (event -> token). */
    public String h5GameUrl = "", fbRewardedPlacementId = "";
    public final Map<String, String> adjustTokens = new LinkedHashMap<>();

    private final HttpServer http;
    private Server broker;
    private int brokerPort;
    private final Random random = new Random();
    private final AtomicInteger ids = new AtomicInteger(100000);
    /**
     * Users, tokens, SMS codes and orders live only in these in-memory maps, so each server starts
     * empty and loses all of them on stop.
     */
    private final Map<String, User> users = new ConcurrentHashMap<>();      // uid -> user
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // phone|purpose -> code
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>(); // phone -> last code
    private final Map<String, Order> orders = new ConcurrentHashMap<>();

    static class User {
        // password: the form EncryptUtil sends (MD5 hex); shown: the generated plain password of a new visitor
        String id, name, password, shown, token, phone = "", provider = "", realName = "", idNumber = "", fbBind = "0";
    }

    static class Order {
        String id, uid, cpOrderId, amount;
        volatile boolean paid;
    }

    private StandInGameServer(int port, String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        for (String k : new String[]{"register", "guest", "mobile", "google", "facebook", "line"}) loginSwitches.put(k, "1");
        loginSwitches.put("one_click", "0");
        // Listens on the loopback address only, so only clients on the same machine reach it.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) accepting APP_ID / APP_KEY. */
    public static StandInGameServer start(int port) throws IOException {
        return start(port, APP_ID, APP_KEY);
    }

    public static StandInGameServer start(int port, String appId, String appKey) throws IOException {
        current = new StandInGameServer(port, appId, appKey);
        return current;
    }

    public synchronized void stop() {
        http.stop(0);
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
        if (current == this) current = null;
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last SMS code issued to the phone number on the running server, null when none. */
    public static String lastSmsCode(String phone) {
        StandInGameServer s = current;
        return s == null ? null : s.lastCodes.get(phone);
    }

    /** The h5 pay page's link that marks the order paid. */
    public String payLinkUrl(String orderId) {
        return baseUrl() + "sdk/pay/do?order=" + orderId;
    }

    /** Marks an order paid, as the pay link does. */
    public void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) o.paid = true;
    }

    public boolean isPaid(String orderId) {
        Order o = orders.get(orderId);
        return o != null && o.paid;
    }

    /** The topic a user's notices go to. */
    public static String topicOf(String uid) {
        return "wy/user/" + uid;
    }

    /** Publishes a notice (JSON) to the user's topic on the broker, starting the broker if needed. */
    public void publish(String uid, String json) throws IOException {
        Server b = broker();
        MqttPublishMessage msg = new MqttPublishMessage(new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_LEAST_ONCE, false, 0),
                new MqttPublishVariableHeader(topicOf(uid), 1), Unpooled.copiedBuffer(json.getBytes(StandardCharsets.UTF_8)));
        b.internalPublish(msg, "standin-server");
        System.out.println("[StandInGameServer] published to " + topicOf(uid) + ": " + json);
    }

    /** The broker's port on 127.0.0.1 (it starts with the first subscribe or publish). */
    public synchronized int brokerPort() throws IOException {
        broker();
        return brokerPort;
    }

    private synchronized Server broker() throws IOException {
        if (broker == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                brokerPort = s.getLocalPort();
            }
            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", String.valueOf(brokerPort));
            p.setProperty("websocket_port", "disabled");
            p.setProperty("persistence_enabled", "false");
            p.setProperty("telemetry_enabled", "false");
            p.setProperty("allow_anonymous", "false");
            Server b = new Server();
            // 只接受订阅接口发出的用户名(uid)和密码(token)
            b.startServer(new MemoryConfig(p), null, null, (clientId, user, pwd) -> {
                User u = user == null ? null : users.get(user);
                return u != null && pwd != null && u.token.equals(new String(pwd, StandardCharsets.UTF_8));
            }, null);
            broker = b;
        }
        return broker;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/sdk/pay/")) {
                payPage(ex, path);
                return;
            }
            if (path.equals("/sdk/center") || path.equals("/sdk/service")) { // 用户中心与客服页
                send(ex, 200, "text/html; charset=utf-8", path.endsWith("center")
                        ? "<html><body><h3>User centre</h3><p><a href=\"wysdk://bind_phone\">Bind phone</a></p>"
                        + "<p><a href=\"wysdk://change_password\">Change password</a></p><p><a href=\"wysdk://switch_account\">Switch account</a></p>"
                        + "<p><a href=\"wysdk://close\">Close</a></p></body></html>"
                        : "<html><body><h3>Customer service</h3><p>QQ 10001, phone +1 555 0100</p></body></html>");
                return;
            }
            if (path.equals("/sdk/game") || path.equals("/sdk/guide")) { // H5 游戏页与引导页
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>" + (path.endsWith("game") ? "H5 game" : "Guide") + "</h3></body></html>");
                return;
            }
            byte[] raw = readAll(ex.getRequestBody());
            JsonObject reply;
            if (path.equals("/sdk/google_pay_notify")) { // 不编码也不签名
                reply = googlePayNotify(JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject());
            } else {
                String sign = ex.getRequestHeaders().getFirst("sign");
                JsonObject req = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!appId.equals(str(req, "app_id"))) {
                    reply = fail("invalid app id");
                } else if (sign == null || !sign.equals(sign(raw, appKey))) {
                    reply = fail("invalid sign");
                } else {
                    reply = route(path, req);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString());
        } catch (RuntimeException e) {
            send(ex, 400, "application/json; charset=utf-8", fail("bad request: " + e).toString());
        }
    }

    private JsonObject route(String path, JsonObject req) throws IOException {
        switch (path) {
            case "/sdk/init": return init();
            case "/sdk/register": return register(req);
            case "/sdk/login": return login(req);
            case "/sdk/sms_code": return smsCode(req);
            case "/sdk/bind_phone": return bindPhone(req);
            case "/sdk/reset_password": return resetPassword(req);
            case "/sdk/change_password": return changePassword(req);
            case "/sdk/real_name": return realName(req);
            case "/sdk/order/create": return createOrder(req);
            case "/sdk/order/check": return checkOrder(req);
            case "/sdk/subscribe": return subscribe(req);
            case "/sdk/fb_bind": return fbBind(req);
            case "/sdk/role_info": return roleInfo(req);
            case "/sdk/open_close_app":
            case "/sdk/ad_view":
            // App open and close reports, ad views and aplist are answered ok and their contents
            // are not kept.
            case "/sdk/aplist": return ok();
            default: return fail("unknown path " + path);
        }
    }

    /** The init config (ResultInitBody): endpoints back at this server, switches, skin, customer service. */
    private JsonObject init() {
        String b = baseUrl() + "sdk/";
        JsonObject r = ok();
        r.addProperty("env", env);
        r.addProperty("session", UUID.randomUUID().toString());
        r.addProperty("campaign_id", "standin");
        r.addProperty("mqtt", mqttEnabled ? "1" : "0");
        r.addProperty("float_ball", "1");
        r.addProperty("user_center_url", b + "center");
        r.addProperty("h5_game_url", h5GameUrl);
        r.addProperty("guide_page_url", b + "guide");
        r.addProperty("guide_page", "1");
        r.addProperty("fb_rewarded_placement_id", fbRewardedPlacementId);
        JsonObject adjust = new JsonObject();
        adjustTokens.forEach(adjust::addProperty);
        r.add("adjust", adjust);
        JsonObject urls = new JsonObject();
        String[][] eps = {{"register", "register"}, {"login", "login"}, {"guest_login", "login"}, {"mobile_login", "login"},
                {"token_login", "login"}, {"one_click_login", "login"}, {"sms_code", "sms_code"}, {"bind_phone", "bind_phone"},
                {"reset_password", "reset_password"}, {"change_password", "change_password"}, {"real_name", "real_name"},
                {"create_order", "order/create"}, {"check_order", "order/check"}, {"google_pay_notify", "google_pay_notify"},
                {"subscribe", "subscribe"}, {"fb_bind", "fb_bind"}, {"open_close_app", "open_close_app"},
                {"ad_view", "ad_view"}, {"send_role_info", "role_info"}};
        for (String[] e : eps) urls.addProperty(e[0], b + e[1]);
        r.add("urls", urls);
        JsonObject customer = new JsonObject();
        customer.addProperty("qq", "10001");
        customer.addProperty("phone", "+1 555 0100");
        customer.addProperty("service_url", b + "service");
        r.add("customer", customer);
        JsonObject login = new JsonObject();
        for (Map.Entry<String, String> e : loginSwitches.entrySet()) {
            JsonObject entry = new JsonObject(), label = new JsonObject();
            label.addProperty("text", LABELS.getOrDefault(e.getKey(), ""));
            label.addProperty("color", "#333333");
            entry.addProperty("status", e.getValue());
            entry.addProperty("image", "");
            entry.add("label", label);
            login.add(e.getKey(), entry);
        }
        JsonObject skin = new JsonObject();
        skin.addProperty("logo", "");
        skin.add("login", login);
        r.add("adaption_skin", skin);
        return r;
    }

    // ---------------------------------------------------------------- users

    private User newUser(String name, String password) {
        User u = new User();
        u.id = String.valueOf(ids.incrementAndGet());
        u.name = name != null ? name : "wy" + u.id;
        if (password == null) u.shown = String.format("%08d", random.nextInt(100000000));
        u.password = encryptPassword(password != null ? password : u.shown);
        u.token = UUID.randomUUID().toString().replace("-", "");
        users.put(u.id, u);
        return u;
    }

    private User byName(String name) {
        for (User u : users.values()) if (u.name.equals(name)) return u;
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private User byProvider(String key) {
        for (User u : users.values()) if (u.provider.equals(key)) return u;
        return null;
    }

    /** The password matches in the form EncryptUtil sends and stores (a plain one is brought to that form). */
    private boolean passwordMatches(User u, String sent) {
        return !sent.isEmpty() && encryptPassword(sent).equals(u.password);
    }

    /** Success reply of register and login: the user (with a fresh token) and the configured actions. */
    private JsonObject loginReply(User u, boolean created) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject r = ok();
        JsonObject user = new JsonObject();
        user.addProperty("id", u.id);
        user.addProperty("name", u.name);
        user.addProperty("password", created && u.shown != null ? u.shown : u.password);
        user.addProperty("token", u.token);
        user.addProperty("created", created ? "1" : "0");
        user.addProperty("fb_bind", u.fbBind);
        r.add("user", user);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> a : actions.entrySet()) {
            // 已绑手机/已实名的用户不再要求
            if (a.getKey().equals("mobile") && !u.phone.isEmpty() || a.getKey().equals("real_name") && !u.realName.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("type", a.getKey());
            o.addProperty("force", a.getValue());
            list.add(o);
        }
        r.add("actions", list);
        return r;
    }

    private JsonObject register(JsonObject req) {
        String name = str(req, "account"), pwd = str(req, "password");
        if (name.isEmpty() || pwd.isEmpty()) return fail("account and password required");
        if (byName(name) != null) return fail("account already exists");
        return loginReply(newUser(name, pwd), true);
    }

    private JsonObject login(JsonObject req) {
        JsonObject oauth = req.has("oauth") && req.get("oauth").isJsonObject() ? req.getAsJsonObject("oauth") : null;
        if (oauth != null) return oauthLogin(oauth);
        String type = str(req, "type");
        switch (type) {
            case "0": // 游客: 无 uid 时新建账号, 有则以存下的账号密码登录(落到 "1")
                if (str(req, "uid").isEmpty()) {
                    User v = newUser(null, null);
                    v.name = "guest" + v.id;
                    return loginReply(v, true);
                }
                // fall through
            case "1": { // 账号密码
                User u = byName(str(req, "account"));
                if (u == null || !passwordMatches(u, str(req, "password"))) return fail("wrong account or password");
                return loginReply(u, false);
            }
            case "3": { // 手机验证码
                String phone = phoneOf(req);
                if (!checkCode(phone, "login", str(req, "code"))) return fail("wrong verification code");
                User u = byPhone(phone);
                boolean created = u == null;
                if (created) {
                    u = newUser(null, null);
                    u.phone = phone;
                }
                return loginReply(u, created);
            }
            case "4": { // token 校验, 过期答 relogin
                User u = users.get(str(req, "uid"));
                if (u == null) return fail("unknown user");
                if (!u.token.equals(str(req, "token"))) return status("relogin", "token expired, please log in again");
                return loginReply(u, false);
            }
            default:
                return fail("unsupported login type " + type);
        }
    }

    private JsonObject oauthLogin(JsonObject oauth) {
        String src = str(oauth, "src");
        JsonObject user = oauth.has("user") ? oauth.getAsJsonObject("user") : new JsonObject();
        String pid = str(user, "id");
        if (src.isEmpty() || pid.isEmpty()) return fail("oauth user required");
        String key = src + ":" + pid;
        User u = byProvider(key);
        boolean created = u == null;
        if (created) {
            u = newUser(null, null);
            u.name = src + u.id;  // facebook, google, line 或渠道
            u.provider = key;
            if (src.equals("facebook")) u.fbBind = "1";
        }
        return loginReply(u, created);
    }

    private User session(JsonObject req) {
        User u = users.get(str(req, "uid"));
        return u != null && u.token.equals(str(req, "token")) ? u : null;
    }

    private String phoneOf(JsonObject req) {
        return str(req, "phone");
    }

    // ---------------------------------------------------------------- SMS, phone, password, real name

    private JsonObject smsCode(JsonObject req) {
        String phone = phoneOf(req), purpose = str(req, "purpose"); // login, bind, reset
        if (!phone.matches("\\+?[0-9]{5,20}")) return fail("invalid phone number");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + purpose, code);
        lastCodes.put(phone, code);
        // No SMS is sent: the code is only printed to standard output and kept for checkCode and
        // lastSmsCode.
        System.out.println("[StandInGameServer] SMS code for " + phone + " (" + purpose + "): " + code);
        return ok();
    }

    /** A code is good once, for the number and purpose it was issued for. */
    private boolean checkCode(String phone, String purpose, String code) {
        return code != null && !code.isEmpty() && smsCodes.remove(phone + "|" + purpose, code);
    }

    private JsonObject bindPhone(JsonObject req) {
        User u = users.get(str(req, "uid"));
        if (u == null) return fail("unknown user");
        String phone = phoneOf(req);
        if (!checkCode(phone, "bind", str(req, "code"))) return fail("wrong verification code");
        User other = byPhone(phone);
        if (other != null && other != u) return fail("phone already bound");
        u.phone = phone;
        return ok();
    }

    private JsonObject resetPassword(JsonObject req) {
        String phone = phoneOf(req);
        User u = byPhone(phone);
        if (u == null) return fail("phone not bound to any account");
        if (!checkCode(phone, "reset", str(req, "code"))) return fail("wrong verification code");
        String pwd = str(req, "password");
        if (pwd.isEmpty()) return fail("password required");
        u.password = encryptPassword(pwd);
        JsonObject r = ok(), user = new JsonObject();
        user.addProperty("name", u.name);
        r.add("user", user);
        return r;
    }

    private JsonObject changePassword(JsonObject req) {
        User u = session(req);
        if (u == null) return fail("please log in first");
        if (!passwordMatches(u, str(req, "old_password"))) return fail("wrong old password");
        String pwd = str(req, "new_password");
        if (pwd.isEmpty()) return fail("password required");
        u.password = encryptPassword(pwd);
        return ok();
    }

    private JsonObject realName(JsonObject req) {
        User u = users.get(str(req, "uid"));
        if (u == null) return fail("unknown user");
        String name = str(req, "real_name").trim(), idNo = str(req, "id_number").trim();
        if (name.isEmpty()) return fail("name required");
        // Only the shape of the number is checked (15 digits, or 17 digits then a digit or X);
        // neither the name nor the number is checked against any register.
        if (!idNo.matches("[0-9]{15}|[0-9]{17}[0-9Xx]")) return fail("invalid id number");
        u.realName = name;
        u.idNumber = idNo;
        return ok();
    }

    // ---------------------------------------------------------------- orders

    private JsonObject createOrder(JsonObject req) {
        String uid = str(req, "uid");
        if (!users.containsKey(uid)) return fail("unknown user");
        Order o = new Order();
        o.id = "SO" + System.currentTimeMillis() + ids.incrementAndGet();
        o.uid = uid;
        o.cpOrderId = str(req, "cp_bill_no");
        o.amount = str(req, "amount");
        orders.put(o.id, o);
        JsonArray methods = new JsonArray();
        // The h5 method points at this server's own pay page, not at a payment provider.
        if (h5PayEnabled) methods.add(method("h5", "h5", baseUrl() + "sdk/pay/page?order=" + o.id));
        // The google method carries no order URL; such orders become paid only through
        // googlePayNotify or markPaid.
        if (googlePayEnabled) methods.add(method("google", "google", ""));
        JsonObject order = new JsonObject();
        order.addProperty("id", o.id);
        order.add("pay_method", methods);
        JsonObject r = ok();
        r.add("order", order);
        return r;
    }

    private JsonObject method(String name, String type, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("name", name);
        m.addProperty("type", type);
        m.addProperty("logo", "");
        m.addProperty("note", "");
        m.addProperty("order_url", url);
        return m;
    }

    private JsonObject checkOrder(JsonObject req) {
        Order o = orders.get(str(req, "order_id"));
        if (o == null) return fail("unknown order");
        JsonObject order = new JsonObject();
        order.addProperty("id", o.id);
        order.addProperty("pay_status", o.paid ? "1" : "0");
        JsonObject r = ok();
        r.add("order", order);
        return r;
    }

    /** Google pay notify (unsigned): a purchase token for a known order marks it paid; answers the purchase token back. */
    private JsonObject googlePayNotify(JsonObject req) {
        String token = str(req, "purchase_token");
        Order o = orders.get(str(req, "order_id"));
        JsonObject r = o == null ? fail("unknown order") : token.isEmpty() ? fail("purchase token required") : ok();
        // Any non-empty purchase token marks a known order paid; the token is not verified with
        // Google Play.
        if (o != null && !token.isEmpty()) o.paid = true;
        r.addProperty("token", token);
        return r;
    }

    private void payPage(HttpExchange ex, String path) throws IOException {
        String q = ex.getRequestURI().getQuery();
        String id = q != null && q.startsWith("order=") ? URLDecoder.decode(q.substring(6), "UTF-8") : "";
        Order o = orders.get(id);
        if (o == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>unknown order</body></html>");
            return;
        }
        // Just opening the pay/do link marks the order paid; no payment is taken.
        if (path.equals("/sdk/pay/do")) o.paid = true;
        String html = "<html><body><h3>Order " + o.id + "</h3><p>Amount: " + o.amount + "</p><p>Status: "
                + (o.paid ? "paid" : "unpaid") + "</p>"
                + (o.paid ? "" : "<p><a id=\"pay\" href=\"" + payLinkUrl(o.id) + "\">pay</a></p>")
                + "<p><a id=\"return\" href=\"" + returnGameUrl + "\">back to the game</a></p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    // ---------------------------------------------------------------- others

    private JsonObject subscribe(JsonObject req) throws IOException {
        User u = session(req);
        if (u == null) return fail("please log in first");
        JsonObject r = ok(), data = new JsonObject();
        data.addProperty("host", "127.0.0.1");
        data.addProperty("port", brokerPort());
        data.addProperty("topic", topicOf(u.id));
        data.addProperty("client_id", "wy-" + u.id + "-" + random.nextInt(1000000));
        data.addProperty("username", u.id);
        data.addProperty("password", u.token);
        r.add("data", data);
        return r;
    }

    private JsonObject fbBind(JsonObject req) {
        User u = session(req);
        if (u == null) return fail("please log in first");
        JsonObject oauth = req.has("oauth") ? req.getAsJsonObject("oauth") : new JsonObject();
        String pid = oauth.has("user") ? str(oauth.getAsJsonObject("user"), "id") : "";
        if (pid.isEmpty()) return fail("facebook user required");
        User other = byProvider("facebook:" + pid);
        if (other != null && other != u) return fail("facebook account already bound");
        u.provider = "facebook:" + pid;
        u.fbBind = "1";
        return ok();
    }

    private JsonObject roleInfo(JsonObject req) {
        // Only the uid is checked; the role data sent is dropped.
        if (!users.containsKey(str(req, "uid"))) return fail("unknown user");
        return ok();
    }

    // ---------------------------------------------------------------- wire format

    /** StreamUtils.sign: lowercase hex MD5 of the raw body bytes followed by the app key's UTF-8 bytes. */
    public static String sign(byte[] raw, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8), all = new byte[raw.length + k.length];
        System.arraycopy(raw, 0, all, 0, raw.length);
        System.arraycopy(k, 0, all, raw.length, k.length);
        return md5(all);
    }

    /** EncryptUtil.encrypt: lowercase hex MD5 of the password, a value already in that form kept as is. */
    static String encryptPassword(String p) {
        return p.matches("[0-9a-f]{32}") ? p : md5(p.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject ok() {
        return status("ok", "");
    }

    private static JsonObject fail(String msg) {
        return status("error", msg);
    }

    private static JsonObject status(String status, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("errmsg", msg);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
