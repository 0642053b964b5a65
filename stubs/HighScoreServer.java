/*
 * A stand-in for the game's global highscore server, which can't be had. It answers the game's
 * request /backend/globalhighscore1.asp?name=... in the format HighScoreThread mode 20 reads:
 * segments each ended by "~~", first the rank line of the name it is sent (left out for a name it
 * does not hold), then the score lines, and last "{" and the number of segments plus one.
 * The names and scores are read from highscores.txt beside it, one "name score" a line.
 *
 * Run: java stubs/HighScoreServer.java [port], default port 8093, on 127.0.0.1.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class HighScoreServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
        Path data = Path.of(System.getProperty("scores", "stubs/highscores.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/globalhighscore1.asp", exchange -> {
            String name = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("name=")) {
                    name = URLDecoder.decode(pair.substring(5), StandardCharsets.ISO_8859_1);
                }
            }
            List<String[]> table = new ArrayList<>();
            for (String line : Files.readAllLines(data)) {
                if (!line.isBlank()) {
                    table.add(line.trim().split("\\s+"));
                }
            }
            table.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
            StringBuilder answer = new StringBuilder();
            int segments = 0;
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i)[0].equalsIgnoreCase(name)) {
                    answer.append(name).append(" your rank is ").append(i + 1).append("~~");
                    segments++;
                }
            }
            for (int i = 0; i < table.size(); i++) {
                answer.append(i + 1).append(". ").append(table.get(i)[0]).append(' ').append(table.get(i)[1]).append("~~");
                segments++;
            }
            answer.append('{').append(segments + 1);
            byte[] body = answer.toString().getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("highscore stand-in on 127.0.0.1:" + port);
    }
}
