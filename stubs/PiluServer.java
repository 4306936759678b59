/*
 * Stand-in for the app's server, which can't be had here: a small working replacement that
 * PiluSDK talks to over HTTP. It keeps the registered users in memory and serves the track
 * catalogue of catalogue.tsv beside it. It holds no audio.
 *
 * Start it from the project's folder: java stubs/PiluServer.java [port] (8321 by default, the
 * port of the string resource pilu_server_url).
 *
 *   POST /users   form fields name, gender, age, email, location, mobile:
 *                 201 for a new email, 304 for a registered one, 400 for an email with no "@".
 *   GET  /tracks?category=C&subcategory=S:
 *                 200 with a JSON array of {"name", "url"}, empty for a pair it doesn't hold.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PiluServer {

    private static final Set<String> users = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8321;
        List<String> catalogue = Files.readAllLines(Paths.get("stubs/catalogue.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/users", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                answer(exchange, 405, null);
                return;
            }
            String email = form(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getOrDefault("email", "").toLowerCase();
            if (!email.contains("@")) {
                answer(exchange, 400, null);
            } else {
                answer(exchange, users.add(email) ? 201 : 304, null);
            }
        });
        server.createContext("/tracks", exchange -> {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String key = query.get("category") + "\t" + query.get("subcategory") + "\t";
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            StringBuilder json = new StringBuilder("[");
            for (String line : catalogue) {
                if (line.startsWith(key)) {
                    String[] track = line.split("\t");
                    json.append(json.length() > 1 ? "," : "").append("{\"name\":\"")
                            .append(track[2].replace("\\", "\\\\").replace("\"", "\\\""))
                            .append("\",\"url\":\"").append(base).append(track[3]).append("\"}");
                }
            }
            answer(exchange, 200, json.append("]").toString());
        });
        server.start();
        System.out.println("PiluServer listening on 127.0.0.1:" + port);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                String[] field = pair.split("=", 2);
                fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                        field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
