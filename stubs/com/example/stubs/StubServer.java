/* Stand-in for the servers the app talks to (splash settings, push registration, picture hosts), none of which
   can be reached here. start() points the JVM's proxy setting at it, so the app's http:// requests arrive with
   their original host and path:
   GET  /v2/?Package=<name>  the splash settings of that package, the file <root>/v2/<name>.json (404 if none)
   POST /FCMRegister.php     keeps and prints the token=... it was sent
   GET  any other path       the file of that path under <root> (404 if none) */
package com.example.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    private final File root;
    private HttpServer server;
    /** Every request's URL, as the client asked for it. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Every token that was registered. */
    public final List<String> tokens = new CopyOnWriteArrayList<>();

    public StubServer(File root) {
        this.root = root;
    }

    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        String path = uri.getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/FCMRegister.php")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.startsWith("token=")) {
                    String token = URLDecoder.decode(pair.substring("token=".length()), StandardCharsets.UTF_8);
                    tokens.add(token);
                    System.out.println("registered token: " + token);
                }
            }
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = uri.getQuery();
        if (path.equals("/v2/") && query != null && query.startsWith("Package=")) {
            path = "/v2/" + query.substring("Package=".length()) + ".json";
        }
        File file = new File(root, path);
        if ("GET".equals(exchange.getRequestMethod()) && file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
