// A stand-in for the SDK's back-end server: plain, in memory, on 127.0.0.1.
// It answers the form-encoded POSTs the SDK client sends, so tests and the example can
// run the SDK against it. Nothing goes to disk; no mail is sent and no payment is real.
package com.veldatix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class SdkServer {
    private static class Account {
        String uid;
        String email = "";
        String password = "";
        boolean boundEmail;
    }

    private static class Order {
        String uid;
        String productId;
        String price;
        boolean paid;
    }

    private final String appKey;
    private final Map<String, Account> accounts = new HashMap<>(); // uid -> account
    private final Map<String, String> visitors = new HashMap<>();  // udid -> uid
    private final Map<String, String> facebook = new HashMap<>();  // facebook userId -> uid
    private final Map<String, String> google = new HashMap<>();    // google id -> uid
    private final Map<String, String> codes = new HashMap<>();     // email -> code still valid
    private final Map<String, String> mailbox = new HashMap<>();   // email -> last code sent
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String> roles = new ArrayList<>();
    private final Random random = new Random();
    private int uidCount;
    private int orderCount;
    private String lastOrderId;
    private String payState = "1";
    private String payStateMsg = "success";
    private String baseUrl;
    private HttpServer server;

    public SdkServer(String appKey) {
        this.appKey = appKey;
    }

    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::serve);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    // Test-side calls, as a mailbox or a payment provider would make them.

    public synchronized String emailCode(String email) {
        return mailbox.get(email);
    }

    public synchronized void markPaid(String orderId) {
        Objects.requireNonNull(orders.get(orderId), "unknown order " + orderId).paid = true;
    }

    public synchronized void setPayState(String state) {
        payState = state;
    }

    /** The text the pay state answer carries, such as a notice of an offer. */
    public synchronized void setPayStateMsg(String msg) {
        payStateMsg = msg;
    }

    public synchronized List<String> roles() {
        return new ArrayList<>(roles);
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (ex.getRequestMethod().equals("GET") && path.startsWith("/pay/")) {
            String id = path.substring("/pay/".length());
            boolean known;
            synchronized (this) {
                known = orders.containsKey(id);
            }
            String text = known ? "Pay for order " + id : "Unknown order";
            send(ex, known ? 200 : 404, "text/html", "<html><body><h1>" + text + "</h1></body></html>");
        } else if (ex.getRequestMethod().equals("POST") && path.equals("/")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer;
            try {
                answer = answer(parseForm(body)).toString();
            } catch (Exception e) {
                answer = "{\"state\":{\"code\":0,\"msg\":\"bad request\"},\"data\":{}}";
            }
            send(ex, 200, "application/json", answer);
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private synchronized JSONObject answer(Map<String, String> form) throws Exception {
        String service = form.getOrDefault("service", "");
        String data = form.getOrDefault("data", "");
        String sign = md5("appid=" + form.getOrDefault("appid", "") + "&data=" + data
                + "&service=" + service + appKey);
        if (!sign.equals(form.get("sign"))) {
            return fail("sign error");
        }
        JSONObject in = new JSONObject(data.isEmpty() ? "{}" : data);
        String email = in.optString("email");
        Account account = byEmail(email);
        boolean codeOk = in.optString("code").equals(codes.get(email));
        switch (service) {
            case "sdk.game.initsdk":
                return ok();
            case "sdk.user.loginVisitor":
                return login(visitors.computeIfAbsent(in.optString("udid"), k -> newAccount()));
            case "sdk.user.reg":
                if (email.isEmpty() || account != null) {
                    return fail(email.isEmpty() ? "email is empty" : "email already registered");
                }
                String uid = newAccount();
                setEmail(accounts.get(uid), email, in.optString("password"));
                return login(uid);
            case "sdk.user.login":
                boolean match = account != null && account.password.equals(in.optString("password"));
                return match ? login(account.uid) : fail("wrong email or password");
            case "sdk.user.bindEmail":
                Account user = accounts.get(in.optString("uid"));
                if (user == null || email.isEmpty() || account != null) {
                    return fail(user == null ? "unknown user" : "email already registered");
                }
                setEmail(user, email, in.optString("password"));
                return ok();
            case "sdk.user.updatePwd":
                if (account == null || !account.password.equals(in.optString("passwordOld"))) {
                    return fail("wrong password");
                }
                account.password = in.optString("passwordNew");
                return ok();
            case "sdk.user.getEmailCode":
                if (account == null) {
                    return fail("email not registered");
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(email, code);
                mailbox.put(email, code);
                return ok();
            case "sdk.user.checkEmail":
                return codeOk ? ok() : fail("wrong code");
            case "sdk.user.lookForPwd":
                if (account == null || !codeOk) {
                    return fail("wrong code");
                }
                account.password = in.optString("passwordNew");
                codes.remove(email);
                return ok();
            case "sdk.user.facebookLogin":
                if (in.optString("userId").isEmpty() || in.optString("token").isEmpty()) {
                    return fail("missing facebook user or token");
                }
                return login(facebook.computeIfAbsent(in.optString("userId"), k -> newAccount()));
            case "sdk.user.googleLogin":
                if (in.optString("id").isEmpty()) {
                    return fail("missing google id");
                }
                return login(google.computeIfAbsent(in.optString("id"), k -> newAccount()));
            case "sdk.game.enterGame":
                roles.add(data);
                return ok();
            case "sdk.pay.getPayState":
                return ok(new JSONObject().put("payState", payState))
                        .put("state", new JSONObject().put("code", 1).put("msg", payStateMsg));
            case "sdk.pay.getOrder":
                Order order = new Order();
                order.uid = in.optString("uid");
                order.productId = in.optString("productId");
                order.price = in.optString("price");
                lastOrderId = "o" + (++orderCount);
                orders.put(lastOrderId, order);
                return ok(new JSONObject().put("order_id", lastOrderId)
                        .put("pay_url", baseUrl + "/pay/" + lastOrderId));
            case "sdk.pay.google":
                return payGoogle(form.getOrDefault("callbackInfo", ""));
            case "sdk.pay.query":
                order = orders.get(in.optString("orderId"));
                return order != null && order.paid ? ok() : fail("unpaid");
            default:
                return fail("unknown service");
        }
    }

    // callbackInfo holds "inapp_purchase_data", a JSON string whose developerPayload is the order id.
    private JSONObject payGoogle(String callbackInfo) throws Exception {
        Order order = null;
        String productId = "";
        try {
            String purchaseData = new JSONObject(callbackInfo).optString("inapp_purchase_data");
            JSONObject purchase = new JSONObject(purchaseData);
            order = orders.get(purchase.optString("developerPayload"));
            productId = purchase.optString("productId");
        } catch (Exception e) {
            // Not JSON: treated as an unknown order.
        }
        if (order == null || !order.productId.equals(productId)) {
            return fail("unknown order");
        }
        order.paid = true;
        return ok(new JSONObject().put("isSend", 1));
    }

    private String newAccount() {
        Account account = new Account();
        account.uid = "u" + (++uidCount);
        accounts.put(account.uid, account);
        return account.uid;
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (!email.isEmpty() && account.email.equals(email)) {
                return account;
            }
        }
        return null;
    }

    private static void setEmail(Account account, String email, String password) {
        account.email = email;
        account.password = password;
        account.boundEmail = true;
    }

    private JSONObject login(String uid) throws Exception {
        return ok(new JSONObject().put("uid", uid)
                .put("token", UUID.randomUUID().toString())
                .put("isBindEmail", accounts.get(uid).boundEmail ? 1 : 0));
    }

    private static JSONObject ok() throws Exception {
        return ok(new JSONObject());
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        JSONObject state = new JSONObject().put("code", 1).put("msg", "success");
        return new JSONObject().put("state", state).put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        JSONObject state = new JSONObject().put("code", 0).put("msg", msg);
        return new JSONObject().put("state", state).put("data", new JSONObject());
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(digest);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
