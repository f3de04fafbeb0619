/*
 * Stand-in for the app's server (http:// and https:// + R.string.website + "/index/meitu/..."):
 * a local server on the JDK's com.sun.net.httpserver. It keeps what it is sent in memory and
 * answers from it; each endpoint's last request (body and scheme) stays readable. Billing always stays unpaid (isvip is always 0).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RemindServer implements HttpHandler {
    private static boolean started = false;

    // uname -> (identifier -> event)
    private final Map<String, Map<String, JSONObject>> events = new HashMap<>();
    // uname -> feedbacks; fid -> feedback
    private final Map<String, List<JSONObject>> feedbacks = new HashMap<>();
    private final Map<Integer, JSONObject> feedbackById = new HashMap<>();
    private int lastFid = 0;
    // endpoint -> body of its last request; endpoint -> "http" or "https", the scheme it came over
    public static final Map<String, String> lastSent = new ConcurrentHashMap<>(), lastScheme = new ConcurrentHashMap<>();

    public static synchronized void start() {
        if (started) return;
        final RemindServer handler = new RemindServer();
        final Exception[] error = new Exception[1];
        // The listeners' threads inherit the daemon flag of the thread that starts them.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("remind.http.port", 80)), 0);
                    http.createContext("/index/meitu/", handler);
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("remind.https.port", 443)), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    https.createContext("/index/meitu/", handler);
                    http.start();
                    https.start();
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (error[0] != null) throw new IllegalStateException("server not started", error[0]);
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("RemindServer running");
        Thread.sleep(Long.MAX_VALUE);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("remind.keystore", "stubs/server/localhost.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastSent.put(endpoint, body);
            lastScheme.put(endpoint, exchange instanceof HttpsExchange ? "https" : "http");
            String answer;
            synchronized (this) {
                answer = answer(endpoint, body, exchange.getRequestURI().getQuery());
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private String answer(String endpoint, String body, String query) throws Exception {
        switch (endpoint) {
            case "getData":
                return getData(new JSONObject(body)).toString();
            case "saveOneItem": {
                JSONObject req = new JSONObject(body);
                JSONObject event = req.getJSONObject("data");
                userEvents(req.getString("uname")).put(event.optString("identifier"), event);
                return new JSONObject().put("result", "ok").toString();
            }
            case "removeItem": {
                JSONObject req = new JSONObject(body);
                userEvents(req.getString("uname")).remove(req.getJSONObject("data").optString("identifier"));
                return new JSONObject().put("result", "ok").toString();
            }
            case "feedbacks": {
                List<JSONObject> list = feedbacks.get(new JSONObject(body).optString("uname"));
                return (list == null ? new JSONArray() : new JSONArray(list)).toString();
            }
            case "saveFeedback": {
                JSONObject req = new JSONObject(body);
                JSONObject item = new JSONObject();
                item.put("id", ++lastFid);
                item.put("content", req.optString("content"));
                item.put("reply", "");
                item.put("intime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                item.put("state", 0);
                String uname = req.getString("uname");
                if (!feedbacks.containsKey(uname)) feedbacks.put(uname, new ArrayList<JSONObject>());
                feedbacks.get(uname).add(item);
                feedbackById.put(lastFid, item);
                return item.toString();
            }
            case "updateFeedbackState": {
                JSONObject item = null;
                if (query != null && query.startsWith("fid=")) {
                    item = feedbackById.get(Integer.parseInt(query.substring(4)));
                }
                if (item != null) item.put("state", 0);
                return new JSONObject().put("result", item != null ? "ok" : "none").toString();
            }
            case "unifiedOrder":
                // MemberActivity treats an answer without "retcode" as an order to pay: never sent.
                return new JSONObject().put("retcode", -1).put("retmsg", "暂不支持支付").toString();
            default:
                return null;
        }
    }

    private JSONObject getData(JSONObject req) throws Exception {
        JSONObject result = new JSONObject();
        result.put("appstat", "release");
        String uname = req.optString("uname");
        if (uname.length() < 1) return result;
        Map<String, JSONObject> stored = userEvents(uname);
        Set<String> sent = new HashSet<>();
        JSONArray data = req.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject event = data.getJSONObject(i);
            sent.add(event.optString("identifier"));
            stored.put(event.optString("identifier"), event);
        }
        JSONArray missing = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : stored.entrySet()) {
            if (!sent.contains(entry.getKey())) missing.put(entry.getValue());
        }
        result.put("isvip", 0);
        result.put("data", missing);
        return result;
    }

    private Map<String, JSONObject> userEvents(String uname) {
        if (!events.containsKey(uname)) events.put(uname, new LinkedHashMap<String, JSONObject>());
        return events.get(uname);
    }
}
