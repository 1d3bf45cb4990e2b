// Stand-in for the publisher's SDK server: a small HTTP server on 127.0.0.1, started in-process by the launcher
// and the tests. It answers each route the app posts to from what was posted, and logs every request.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {
    private final HttpServer server;
    private final String base;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> users = new HashMap<>();
    private final Set<String> billnos = new HashSet<>();
    private final AtomicInteger sequence = new AtomicInteger(10000);

    /** Starts on the port of the app's sdkUrl (a 127.0.0.1 address set in the manifest). */
    public static SdkServer start(String sdkUrl) throws IOException {
        return new SdkServer(URI.create(sdkUrl).getPort());
    }

    private SdkServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request so far: its "route" and the posted parameters. */
    public List<Map<String, String>> requests(String route) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (requests) {
            for (Map<String, String> request : requests) {
                if (route.equals(request.get("route"))) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String route = uri.getPath().substring(1) + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
        String body = read(exchange.getRequestBody());
        String shown = body.length() > 300 ? body.substring(0, 300) + "..." : body;
        System.out.println("[sdk-server] " + exchange.getRequestMethod() + " " + route + " " + shown);
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        params.put("route", route);
        requests.add(params);
        try {
            if (route.endsWith(".html")) {
                send(exchange, "text/html", "<html><body><h1>" + route + "</h1></body></html>");
            } else {
                JSONObject answer = answer(route, params);
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                } else {
                    send(exchange, "application/json", answer.toString());
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private synchronized JSONObject answer(String route, Map<String, String> params) throws JSONException {
        boolean loggedIn = users.containsValue(toInt(params.get("uid")));
        switch (route) {
            case "init":
            case "roleLog":
            case "crash":
            case "apiLog":
                return ok(new JSONObject().put("server_time", System.currentTimeMillis() / 1000));
            case "login": {
                String channelUid = params.get("uid");
                if (channelUid == null || channelUid.isEmpty() || params.get("session") == null) {
                    return error(1, "missing channel uid or session");
                }
                Integer uid = users.get(channelUid);
                if (uid == null) {
                    uid = sequence.incrementAndGet();
                    users.put(channelUid, uid);
                }
                return ok(new JSONObject().put("uid", uid).put("uname", "gd" + uid)
                        .put("token", UUID.randomUUID().toString().replace("-", ""))
                        .put("failTime", 0).put("fcm", 1).put("gid", toInt(params.get("gid")))
                        .put("time", System.currentTimeMillis() / 1000));
            }
            case "purchase":
                return loggedIn ? ok(new JSONObject().put("order_id", "GD" + sequence.incrementAndGet())) : error(2, "not logged in");
            case "rewardAd?act=order": {
                if (!loggedIn) {
                    return error(2, "not logged in");
                }
                String billno = "AD" + sequence.incrementAndGet();
                billnos.add(billno);
                return ok(new JSONObject().put("billno", billno));
            }
            case "rewardAd?act=checkOrder":
                return billnos.contains(params.get("billno")) ? ok(new JSONObject()) : error(3, "unknown billno");
            case "pay":
                return pay(params.get("pay_type"), "P" + sequence.incrementAndGet());
            default:
                return null;
        }
    }

    private JSONObject pay(String payType, String orderId) throws JSONException {
        JSONObject result = new JSONObject().put("pay_type", payType);
        if ("wxpayqrcode".equals(payType)) {
            result.put("code_url", "weixin://wxpay/bizpayurl?pr=" + orderId);
        } else if ("wxpay".equals(payType)) {
            result.put("data", new JSONObject().put("mweb_url", base + "h5pay?order=" + orderId).put("safe_url", "127.0.0.1"));
        } else if ("alipay".equals(payType)) {
            result.put("data", new JSONObject().put("url", base + "alipay?order=" + orderId));
        } else {
            return new JSONObject().put("code", 0).put("result", "不支持的支付方式: " + payType);
        }
        return new JSONObject().put("code", 1).put("result", result);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
