/*
 * Stand-in for the two servers that the SDK talks to and that cannot be had here: the platform
 * game API (binary envelope, PlatformApi) and the DK server (DkApi). It is a small HTTP server on
 * localhost (JDK com.sun.net.httpserver) that parses what the SDK's own request code sends and
 * answers from its own state. Tests and the example start it in-process with start(0); main()
 * starts it alone, with org.json on the class path (android-all has it).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {

    private final HttpServer http;
    /** Path prefix -> handler; the longest matching prefix serves a request. */
    private final Map<String, HttpHandler> routes = new LinkedHashMap<>();
    /** The DK server's paths and state. */
    public final DkApi dk;
    /** The platform game API's paths and state. */
    public final PlatformApi platform;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        dk = new DkApi(this);
        platform = new PlatformApi(this);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    /** The base URL, such as http://127.0.0.1:8123, that the SDK's server setting takes. */
    public String baseUrl() {
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void route(String pathPrefix, HttpHandler handler) {
        routes.put(pathPrefix, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler handler = null;
        int longest = -1;
        synchronized (this) {
            for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > longest) {
                    handler = e.getValue();
                    longest = e.getKey().length();
                }
            }
        }
        try {
            if (handler == null) {
                reply(exchange, 404, new byte[0]);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + server.baseUrl());
    }
}
