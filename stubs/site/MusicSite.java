// Stand-in for the music site that SearchListFragment reads (the real one can't be reached here):
// a small HTTP server on 127.0.0.1 with the catalogue of stubs/music-site-catalogue.txt. It answers
// /search/s/f/<query>/ and /search/s/f/<query>/page/N// with the titles that contain the query,
// ignoring case, PAGE_SIZE a page, in the site's markup, and serves stubs/placeholder.mp3 as every
// song's audio at the links it hands out.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicSite implements HttpHandler {
    private static final int PAGE_SIZE = 10;
    private static final Pattern SEARCH = Pattern.compile("/search/s/f/([^/]*)/(?:page/(\\d+)/+)?");
    private static final Pattern SONG = Pattern.compile("/(?:listen|download|share)/(\\d+)\\.mp3");

    private final List<String> titles;
    private final byte[] audio;
    private HttpServer server;
    private String base;

    public MusicSite() throws IOException {
        titles = Files.readAllLines(Paths.get("stubs/music-site-catalogue.txt"), StandardCharsets.UTF_8);
        titles.removeIf(String::isEmpty);
        audio = Files.readAllBytes(Paths.get("stubs/placeholder.mp3"));
    }

    /** Starts serving on a free port of 127.0.0.1 and returns the site's base address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher search = SEARCH.matcher(path);
        Matcher song = SONG.matcher(path);
        if (search.matches()) {
            int page = search.group(2) == null ? 1 : Integer.parseInt(search.group(2));
            send(exchange, "text/html; charset=utf-8", results(search.group(1), page).getBytes(StandardCharsets.UTF_8));
        } else if (song.matches() && Integer.parseInt(song.group(1)) < titles.size()) {
            send(exchange, "audio/mpeg", audio);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private String results(String query, int page) {
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                found.add(i);
            }
        }
        StringBuilder html = new StringBuilder("<html><body><ul>\n");
        for (int n = (page - 1) * PAGE_SIZE; n >= 0 && n < Math.min(found.size(), page * PAGE_SIZE); n++) {
            int id = found.get(n);
            html.append("<li class=\"cplayer-sound-item\"")
                    .append(" data-download-url=\"").append(base).append("/download/").append(id).append(".mp3\"")
                    .append(" data-sound-url=\"").append(base).append("/listen/").append(id).append(".mp3\"")
                    .append(" data-share-url=\"").append(base).append("/share/").append(id).append(".mp3\">")
                    .append("<h4><b class=\"cplayer-data-sound-title\">").append(titles.get(id))
                    .append("</b></h4></li>\n");
        }
        return html.append("</ul></body></html>\n").toString();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
