// Stand-in for the push-notification server that the alarm receivers ask (it can't be had): a
// small HTTP server on 127.0.0.1 that reads the posted alarm payload (JSON) and answers from it.
// POST /notification stores the payload and answers with the address of its notification;
// GET /notification/<n> answers {"status", "data"} for AlarmData: status "1" when the payload
// names no title, status "0" without data once its "expires" time (ms) has passed, else status
// "0" with the payload's title, message and click extras (a click opens the app by default).
package standin.push;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationServer {
    private final HttpServer server;
    private final List<JsonObject> payloads = new CopyOnWriteArrayList<>();
    private final AtomicInteger answered = new AtomicInteger();

    private NotificationServer(HttpServer server) {
        this.server = server;
        server.createContext("/notification", this::handle);
        server.start();
    }

    /** Starts a server on a free port of this machine. */
    public static NotificationServer start() throws IOException {
        return new NotificationServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    /** The address that RequestTask posts to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/notification";
    }

    /** How many requests have been answered in full. */
    public int answered() {
        return answered.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/notification")) {
            JsonObject payload;
            try {
                payload = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                reply(exchange, 400, "payload is not a JSON object");
                return;
            }
            payloads.add(payload);
            reply(exchange, 200, url() + "/" + (payloads.size() - 1));
        } else if ("GET".equals(exchange.getRequestMethod()) && path.matches("/notification/\\d+")
                && Integer.parseInt(path.substring(14)) < payloads.size()) {
            reply(exchange, 200, answer(payloads.get(Integer.parseInt(path.substring(14)))).toString());
        } else {
            reply(exchange, 404, "no such notification");
        }
    }

    private static JsonObject answer(JsonObject payload) {
        JsonObject answer = new JsonObject();
        String title = text(payload, "title", "");
        if (title.isEmpty()) {
            answer.addProperty("status", "1");
            answer.addProperty("message", "the payload names no notification");
            return answer;
        }
        answer.addProperty("status", "0");
        if (payload.has("expires") && payload.get("expires").getAsLong() < System.currentTimeMillis()) {
            answer.addProperty("message", "the notification has expired");
            return answer;
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("message", text(payload, "message", ""));
        data.addProperty("click_type", text(payload, "click_type", "deeplink"));
        data.addProperty("click_value", text(payload, "click_value", "gcm_applaunch"));
        answer.add("data", data);
        return answer;
    }

    private static String text(JsonObject object, String name, String fallback) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : fallback;
    }

    private void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        answered.incrementAndGet();
    }
}
