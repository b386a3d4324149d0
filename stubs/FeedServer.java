/*
 * Stand-in for the feed SDK's ad server: the real ad service is not rebuilt here.
 * Run with the JDK alone: java stubs/FeedServer.java PORT DIR
 * Listens on 127.0.0.1 only. For GET and POST alike, a request for /NAME is answered with the
 * JSON file DIR/NAME.json, or status 404 when there is none. Each request's method, path and
 * parameters (query or form body) are printed.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class FeedServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, dir));
        server.start();
        System.out.println("FeedServer on http://127.0.0.1:" + port + " serving " + dir);
    }

    private static void answer(HttpExchange exchange, Path dir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String params = "POST".equals(exchange.getRequestMethod()) ? body : (query == null ? "" : query);
        System.out.println(exchange.getRequestMethod() + " " + path + " "
                + URLDecoder.decode(params, StandardCharsets.UTF_8));
        Path file = dir.resolve(path.substring(1) + ".json");
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] reply = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
