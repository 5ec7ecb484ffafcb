/*
 * Stand-in for the popular-sounds server, which can't be had here. It reads the data file (one
 * "id<TAB>popularity" line per sound) on every request and answers GET /popular_sounds with a JSON
 * list of {"id", "popularity"}, highest popularity first.
 *
 * Run: java stubs/popular-server/PopularSoundsServer.java [port] [data file]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PopularSoundsServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String dataFile = args.length > 1 ? args[1] : "stubs/popular-server/popular_sounds.tsv";

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/popular_sounds", exchange -> {
            List<String[]> sounds = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    sounds.add(line.trim().split("\t"));
                }
            }
            sounds.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));

            StringBuilder json = new StringBuilder("[");
            for (String[] sound : sounds) {
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"id\":\"").append(sound[0]).append("\",\"popularity\":").append(sound[1]).append('}');
            }
            byte[] body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
        System.out.println("Popular sounds server on http://localhost:" + port + "/popular_sounds");
    }
}
