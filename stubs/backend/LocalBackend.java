/*
 * Stand-in for the game's backend on 127.0.0.1:18480 (the port in gsp_config.properties). It
 * answers GET on the dynamic-config and payment-config paths with the JSON files beside it, and
 * 200 to POSTs on crashreport.php and logservice.php, printing each upload's query and body and
 * keeping them in UPLOADS. It speaks plain HTTP only: with sun.net.httpserver.maxReqTime=1 (pom.xml) a
 * request that doesn't arrive within a second, such as a TLS handshake, is cut off, so the SDK's
 * https attempt fails and it falls back to http.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalBackend {
    public static final int PORT = 18480;
    public static final List<String> UPLOADS = new CopyOnWriteArrayList<>();

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/gsp/config", exchange -> answer(exchange, "gsp_dynamic_config.json"));
        server.createContext("/payment/config", exchange -> answer(exchange, "payment_dynamic_config.json"));
        server.createContext("/crashreport.php", LocalBackend::keep);
        server.createContext("/logservice.php", LocalBackend::keep);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String file) throws IOException {
        byte[] body = Files.readAllBytes(Paths.get("stubs", "backend", file));
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void keep(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String upload = exchange.getRequestURI() + "\n" + body;
        UPLOADS.add(upload);
        System.out.println("backend received upload: " + upload);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
