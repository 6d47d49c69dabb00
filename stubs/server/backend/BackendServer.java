/*
 * Stand-in for the app's backend (https://service.example/api/), the send.php hosts (rate.example,
 * feedback.example, support.example) and the VPN servers' ports, which can't be had here. It serves HTTPS
 * on 127.0.0.1:443 with the key the build makes (system property stub.tls.keystore) and does the work for
 * real from the data files beside it: the server list, configs, accounts and purchases, push tokens and
 * the messages sent to the send.php hosts, each received request kept in received() and printed. It also
 * listens on the VPN port of each server that servers.json marks up, and echoes what the tunnel sends;
 * the others are down (one at an address that answers neither ping nor TCP).
 * Tests start it in-process; `main` starts it on its own.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final long MONTH_SECONDS = 30L * 24 * 60 * 60;

    /** One request as it arrived. */
    public static class Request {
        public final String method, host, path, authorization, body;

        Request(String method, String host, String path, String authorization, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (authorization == null ? "" : " [" + authorization + "]")
                    + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final JsonArray servers = load("servers.json").getAsJsonArray();
    private final JsonObject configuration = load("app-configuration.json").getAsJsonObject();
    private final JsonArray offers = load("offer.json").getAsJsonArray();
    private final JsonElement faq = load("faq.json");
    /** Accounts by access token. */
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final List<ServerSocket> vpnPorts = new ArrayList<>();
    private HttpsServer https;

    private static JsonElement load(String name) {
        return JsonParser.parseReader(new InputStreamReader(BackendServer.class.getResourceAsStream(name), StandardCharsets.UTF_8));
    }

    public BackendServer() {
        for (JsonElement account : load("accounts.json").getAsJsonArray()) {
            accounts.put(account.getAsJsonObject().get("access_token").getAsString(), account.getAsJsonObject());
        }
    }

    public static void main(String[] args) throws Exception {
        new BackendServer().start();
        System.out.println("[backend] listening on https://127.0.0.1:443; stop with Ctrl-C");
    }

    public BackendServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.tls.keystore", "target/stub-tls/server.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.createContext("/", this::handle);
        https.start();
        for (JsonElement server : servers) {
            JsonObject s = server.getAsJsonObject();
            if (s.get("up").getAsBoolean()) {
                ServerSocket socket = new ServerSocket(s.get("vpn_port").getAsInt(), 50, InetAddress.getByName(s.get("ip").getAsString()));
                vpnPorts.add(socket);
                new Thread(() -> acceptTunnels(socket), "vpn port " + s.get("ip").getAsString()).start();
            }
        }
        return this;
    }

    public void stop() throws IOException {
        https.stop(0);
        for (ServerSocket socket : vpnPorts) {
            socket.close();
        }
        vpnPorts.clear();
    }

    public List<Request> received() {
        return received;
    }

    private static void acceptTunnels(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket tunnel = socket.accept();
                new Thread(() -> {
                    try (Socket t = tunnel) {
                        t.getInputStream().transferTo(t.getOutputStream());
                    } catch (IOException ignored) {
                    }
                }).start();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), host, path + (query == null ? "" : "?" + query), auth, body);
        received.add(request);
        System.out.println("[backend] " + request);
        int status = 200;
        String reply;
        try {
            if (host.equals("service.example") && path.startsWith("/api/")) {
                reply = api(exchange.getRequestMethod(), path.substring("/api/".length()), auth, body);
            } else if (path.equals("/send.php") && (host.equals("rate.example") || host.equals("feedback.example")
                    || host.equals("support.example"))) {
                reply = "ok";
            } else {
                throw new Refused(404, "not found");
            }
        } catch (Refused refused) {
            status = refused.status;
            reply = "{\"message\":\"" + refused.getMessage() + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.startsWith("{") || reply.startsWith("[") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private String api(String method, String path, String auth, String body) throws Refused {
        String[] parts = path.split("/");
        switch (method + " " + parts[0]) {
            case "GET openvpn-server":
                if (parts.length == 1) {
                    return serverList().toString();
                }
                JsonObject server = server(Integer.parseInt(parts[2]));
                if (parts[1].equals("free-config")) {
                    if (server.get("type").getAsInt() != 1) {
                        throw new Refused(403, "a VIP server");
                    }
                    return config(server, "free", "free");
                }
                JsonObject account = account(auth, "Bearer ");
                if (server.get("type").getAsInt() == 2 && !planActive(account)) {
                    throw new Refused(403, "the plan has expired");
                }
                return config(server, account.get("email").getAsString(), account.get("access_token").getAsString());
            case "GET user":
                if (auth != null && auth.startsWith("PurchaseToken ")) {
                    String purchaseToken = auth.substring("PurchaseToken ".length());
                    for (JsonObject a : accounts.values()) {
                        if (a.getAsJsonArray("purchase_tokens").contains(new JsonPrimitive(purchaseToken))) {
                            return accountJson(a);
                        }
                    }
                    throw new Refused(401, "unknown purchase");
                }
                return accountJson(account(auth, "Bearer "));
            case "POST purchase-temp": {
                JsonObject purchase = JsonParser.parseString(body).getAsJsonObject();
                JsonObject created = new JsonObject();
                created.addProperty("name", "User " + (accounts.size() + 1));
                created.addProperty("email", "user" + (accounts.size() + 1) + "@mail.example");
                created.addProperty("language_code", "en");
                created.addProperty("time_zone", "UTC");
                created.addProperty("vpn_plan_exp_date", "0");
                created.addProperty("access_token", UUID.randomUUID().toString());
                created.add("purchase_tokens", new JsonArray());
                extendPlan(created, purchase);
                accounts.put(created.get("access_token").getAsString(), created);
                return accountJson(created);
            }
            case "POST purchase":
                extendPlan(account(auth, "Bearer "), JsonParser.parseString(body).getAsJsonObject());
                return "{\"status\":\"created\"}";
            case "POST firebase-token":
                account(auth, "Google ").addProperty("firebase_token", JsonParser.parseString(body).getAsJsonObject().get("token").getAsString());
                return "{\"status\":\"created\"}";
            case "GET faq":
                return faq.toString();
            case "GET offer":
                return offers.toString();
            case "GET app-configuration":
                if (parts.length < 2 || !configuration.has(parts[1])) {
                    throw new Refused(404, "no such setting");
                }
                return configuration.get(parts[1]).getAsString();
            default:
                throw new Refused(404, "not found");
        }
    }

    private JsonArray serverList() {
        JsonArray list = new JsonArray();
        for (JsonElement server : servers) {
            JsonObject shown = server.getAsJsonObject().deepCopy();
            shown.remove("vpn_port");
            shown.remove("up");
            list.add(shown);
        }
        return list;
    }

    private JsonObject server(int id) throws Refused {
        for (JsonElement server : servers) {
            if (server.getAsJsonObject().get("openvpn_servers_id").getAsInt() == id) {
                return server.getAsJsonObject();
            }
        }
        throw new Refused(404, "no such server");
    }

    private static String config(JsonObject server, String username, String password) {
        JsonObject config = new JsonObject();
        config.addProperty("config", "client\ndev tun\nproto tcp\nremote " + server.get("ip").getAsString() + " "
                + server.get("vpn_port").getAsInt() + "\nauth-user-pass\nverb 3\n");
        config.addProperty("username", username);
        config.addProperty("password", password);
        return config.toString();
    }

    private JsonObject account(String auth, String scheme) throws Refused {
        JsonObject account = auth != null && auth.startsWith(scheme) ? accounts.get(auth.substring(scheme.length())) : null;
        if (account == null) {
            throw new Refused(401, "unknown user");
        }
        return account;
    }

    private static boolean planActive(JsonObject account) {
        return Long.parseLong(account.get("vpn_plan_exp_date").getAsString()) > System.currentTimeMillis() / 1000;
    }

    private void extendPlan(JsonObject account, JsonObject purchase) throws Refused {
        int months = 0;
        for (JsonElement offer : offers) {
            if (offer.getAsJsonObject().get("product_id").getAsString().equals(purchase.get("product_id").getAsString())) {
                months = offer.getAsJsonObject().get("months").getAsInt();
            }
        }
        if (months == 0) {
            throw new Refused(400, "unknown product");
        }
        long from = Math.max(System.currentTimeMillis() / 1000, Long.parseLong(account.get("vpn_plan_exp_date").getAsString()));
        account.addProperty("vpn_plan_offer_id", purchase.get("product_id").getAsString());
        account.addProperty("vpn_plan_exp_date", String.valueOf(from + months * MONTH_SECONDS));
        account.getAsJsonArray("purchase_tokens").add(purchase.get("purchase_token").getAsString());
    }

    private static String accountJson(JsonObject account) {
        JsonObject shown = account.deepCopy();
        shown.remove("purchase_tokens");
        shown.remove("firebase_token");
        return shown.toString();
    }
}
