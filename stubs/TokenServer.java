// Stand-in for the OIDC provider's token endpoint, a sign-in service not rebuilt here.
// POST /token on 127.0.0.1: 401 where client_id or client_secret is missing or empty, else 200
// with a fresh random access_token. Run: java stubs/TokenServer.java [port, 8099 by default]
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class TokenServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/token", exchange -> {
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("&");
            Map<String, String> form = new HashMap<>();
            while (body.hasNext()) {
                String[] pair = body.next().split("=", 2);
                form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
            boolean known = !form.getOrDefault("client_id", "").isEmpty()
                    && !form.getOrDefault("client_secret", "").isEmpty();
            byte[] answer = (known ? "{\"access_token\":\"" + UUID.randomUUID() + "\"}"
                    : "{\"error\":\"invalid_client\"}").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(known ? 200 : 401, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
    }
}
