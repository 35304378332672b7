// A stand-in for the reader server: it takes push-token registrations, keeps them in memory and answers from them.
// Run: java stubs/ReaderServer.java [port]
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ReaderServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Map<String, Set<String>> tokens = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/register", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2 && !field[1].isEmpty())
                    form.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
            String applicationId = form.get("application_id"), token = form.get("token");
            int status = 400;
            String answer = "application_id and token are required";
            if (exchange.getRequestMethod().equals("POST") && applicationId != null && token != null) {
                Set<String> stored = tokens.computeIfAbsent(applicationId, id -> new LinkedHashSet<>());
                stored.add(token);
                System.out.println("Stored token " + token + " for " + applicationId);
                status = 200;
                answer = applicationId + " has " + stored.size() + " token(s)";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Reader server stand-in on http://localhost:" + port + "/");
    }
}
