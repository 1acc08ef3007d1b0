/*
 * Stand-in for the analytics server, which can't be had here (see the README): a small working
 * replacement on loopback, one path for each AnalyticsClient call. It opens sessions, answers error
 * code 100 to a submission for a session it never opened, keeps what it received and prints a line
 * for each request.
 */
package net.melsafen.amaroidsdk.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class AnalyticsServer implements HttpHandler {

    /** One request as received, with the error code it was answered. */
    public static class Request {
        public final String path;
        public final JsonObject body;
        public final int errorCode;

        Request(String path, JsonObject body, int errorCode) {
            this.path = path;
            this.body = body;
            this.errorCode = errorCode;
        }

        @Override
        public String toString() {
            String fields = body.toString();
            return path + " " + (fields.length() > 160 ? fields.substring(0, 160) + "...}" : fields) + " -> errorCode " + errorCode;
        }
    }

    public static final int ERROR_UNKNOWN_SESSION = 100;
    public static final int ERROR_NO_AMAROID_ID = 101;

    private final HttpServer server;
    private final AtomicLong nextSessionId = new AtomicLong(1000);
    private final Set<Long> sessions = ConcurrentHashMap.newKeySet();
    private final BlockingQueue<Request> received = new LinkedBlockingQueue<Request>();

    /** Starts on a free loopback port. */
    public AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (String path : new String[] { "session", "pageview", "event", "push", "exception" }) {
            server.createContext("/" + path, this);
        }
        server.start();
    }

    /** The address to give the SDK as the amaroid.server system property. */
    public String getAddress() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /** The next request received, waiting up to ten seconds for it. */
    public Request next() throws InterruptedException {
        Request request = received.poll(10, TimeUnit.SECONDS);
        if (request == null) {
            throw new IllegalStateException("no request reached the analytics server");
        }
        return request;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getHttpContext().getPath().substring(1);
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject();
        JsonObject answer = new JsonObject();
        int errorCode;
        if (path.equals("session")) {
            errorCode = body.has("amaroidId") ? 0 : ERROR_NO_AMAROID_ID;
            if (errorCode == 0) {
                long id = nextSessionId.getAndIncrement();
                sessions.add(id);
                answer.addProperty("id", id);
            }
        } else {
            errorCode = body.has("sessionId") && sessions.contains(body.get("sessionId").getAsLong()) ? 0 : ERROR_UNKNOWN_SESSION;
        }
        answer.addProperty("errorCode", errorCode);

        Request request = new Request(path, body, errorCode);
        System.out.println("analytics server: " + request + (answer.has("id") ? ", session id " + answer.get("id") : ""));
        received.add(request);
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
