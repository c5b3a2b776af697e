/*
 * A plain stand-in for the game's ranking server, not the real one: it keeps names and scores in
 * memory and answers the queries the game's ranking sends (Q=Ra register, Q=Sa score,
 * Q=Sd top list, Q=Sg own rank). Start: java stubs/RankingServer.java [port]
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
    static final List<String> names = new ArrayList<>();
    static final List<Integer> scores = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("ranking stand-in on port " + port);
    }

    static synchronized String answer(String query) {
        Map<String, String> q = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String cmd = q.getOrDefault("Q", "");
        if (cmd.equals("Ra")) {
            String name = q.getOrDefault("n", "");
            if (name.isEmpty()) return "2:name missing";
            if (!names.contains(name)) {
                names.add(name);
                scores.add(0);
            }
            return "OK:" + names.indexOf(name);
        }
        int player;
        try {
            player = Integer.parseInt(q.get("k"));
            names.get(player);
        } catch (RuntimeException e) {
            return "ERROR:unknown player";
        }
        switch (cmd) {
            case "Sa":
                scores.set(player, Integer.parseInt(q.get("s")));
                return "OK";
            case "Sd": {
                List<Integer> order = ranking();
                StringBuilder rows = new StringBuilder();
                for (int i = Integer.parseInt(q.get("na")) - 1; i < Math.min(order.size(), Integer.parseInt(q.get("nb"))); i++)
                    rows.append(rows.length() > 0 ? "|" : "").append(names.get(order.get(i))).append(':').append(scores.get(order.get(i)));
                return rows.toString();
            }
            case "Sg":
                return String.valueOf(ranking().indexOf(player));
            default:
                return "ERROR:unknown query";
        }
    }

    // Player indexes, best score first.
    static List<Integer> ranking() {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) order.add(i);
        order.sort((a, b) -> scores.get(b) - scores.get(a));
        return order;
    }
}
