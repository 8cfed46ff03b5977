/*
 * Stand-in for the OMDb web API and its poster hosts, which can't be reached here. A small HTTP
 * server on this machine that answers from the movies of movies.tsv beside this file:
 *   /?s=WORDS      the movies whose titles hold every word, or "Movie not found!"
 *   /?i=ID         that movie's data, or "Incorrect IMDb ID."
 *   /any/path/NAME the poster image posters/NAME, or 404
 * The app's http:// URLs reach it through the JVM proxy settings http.proxyHost=127.0.0.1 and
 * http.proxyPort=PORT, as proxy-form requests (GET http://host/path?query).
 * Start it from the project's root: java stubs/omdb/OmdbStandIn.java [PORT, default 8080]
 */
package omdb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OmdbStandIn {

    // one movie of movies.tsv: imdbID, Title, Year, Poster, Plot
    private static class Movie {
        final String id, title, year, poster, plot;

        Movie(String[] columns) {
            id = columns[0];
            title = columns[1];
            year = columns[2];
            poster = columns[3];
            plot = columns[4];
        }

        String json(boolean full) {
            String json = "{\"Title\":" + quote(title) + ",\"Year\":" + quote(year) + ",\"imdbID\":" + quote(id)
                    + ",\"Type\":\"movie\",\"Poster\":" + quote(poster);
            return json + (full ? ",\"Plot\":" + quote(plot) + ",\"Response\":\"True\"}" : "}");
        }
    }

    public static HttpServer start(int port, File dir) throws IOException {
        List<Movie> movies = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, "movies.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                movies.add(new Movie(line.split("\t")));
            }
        }
        File posters = new File(dir, "posters");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (path.equals("/") && query != null) {
                send(exchange, 200, "application/json", answer(movies, query).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File poster = new File(posters, new File(path).getName());
            if (poster.isFile()) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(poster.toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    // the JSON answer to an OMDb query: s= searches titles, i= gives one movie by its imdbID
    private static String answer(List<Movie> movies, String query) throws IOException {
        String search = null, id = null;
        for (String pair : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";
            if (keyValue[0].equals("s")) {
                search = value;
            } else if (keyValue[0].equals("i")) {
                id = value;
            }
        }
        if (id != null) {
            for (Movie movie : movies) {
                if (movie.id.equals(id)) {
                    return movie.json(true);
                }
            }
            return "{\"Response\":\"False\",\"Error\":\"Incorrect IMDb ID.\"}";
        }
        List<String> found = new ArrayList<>();
        String[] words = search == null ? new String[0] : search.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (Movie movie : movies) {
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String word : words) {
                all &= movie.title.toLowerCase(Locale.ROOT).contains(word);
            }
            if (all) {
                found.add(movie.json(false));
            }
        }
        if (found.isEmpty()) {
            return "{\"Response\":\"False\",\"Error\":\"Movie not found!\"}";
        }
        return "{\"Search\":[" + String.join(",", found) + "],\"totalResults\":\"" + found.size() + "\",\"Response\":\"True\"}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, new File("stubs/omdb"));
        System.out.println("OMDb stand-in on 127.0.0.1:" + port
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }
}
