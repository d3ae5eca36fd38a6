/*
 * Stand-in for the online lyric search server, which does not exist for this build. The app asks
 * it through x4.OnlineLyricSearch (setting "lyric_search_server", default http://127.0.0.1:8643,
 * where this server listens when started with its defaults).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tiny lyric search server on 127.0.0.1 over the .lrc files of one folder.
 * {@code GET /lyric?title=&artist=&q=} answers the text of the best matching file (200,
 * text/plain UTF-8) or 404. A file matches by its "[ti:]"/"[ar:]" tags or its name
 * ("title.lrc", "artist - title.lrc"), compared without case, spaces and punctuation. With
 * {@code q} (the user's words) every word must appear in the file's title, artist or name.
 * <p>
 * From a shell: {@code java server.LyricSearchServer [folder] [port]} from the project directory
 * (defaults stubs/host/www/lyrics and 8643).
 */
public final class LyricSearchServer {

    public static final int DEFAULT_PORT = 8643;

    private static final Pattern TAG = Pattern.compile("^\\[(ti|ar):(.*)]\\s*$", Pattern.CASE_INSENSITIVE);

    private final HttpServer server;
    private final File root;

    private LyricSearchServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/lyric", this::handle);
        server.start();
    }

    /**
     * @param port 0 picks a free port
     */
    public static LyricSearchServer start(File root, int port) throws IOException {
        return new LyricSearchServer(root, port);
    }

    /**
     * @return e.g. "http://127.0.0.1:8643", the value for the app's "lyric_search_server" setting
     */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            File file = find(params.get("title"), params.get("artist"), params.get("q"));
            if (file == null) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        } finally {
            exchange.close();
        }
    }

    /** The best file: an exact title (and artist) match first, then the first file with all words. */
    private File find(String title, String artist, String query) throws IOException {
        File[] files = root.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".lrc"));
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        String wantTitle = normalize(title);
        String wantArtist = normalize(artist);
        List<String> words = new ArrayList<>();
        if (query != null) {
            for (String word : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        File titleOnly = null;
        for (File file : files) {
            String[] tags = readTags(file);
            String base = file.getName().substring(0, file.getName().length() - 4);
            if (!words.isEmpty()) {
                String haystack = (tags[0] + " " + tags[1] + " " + base).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words) {
                    all &= haystack.contains(word);
                }
                if (all) {
                    return file;
                }
                continue;
            }
            if (wantTitle.isEmpty()) {
                continue;
            }
            String fileTitle = normalize(tags[0]);
            String fileArtist = normalize(tags[1]);
            String name = normalize(base);
            boolean titleMatch = wantTitle.equals(fileTitle) || wantTitle.equals(name);
            boolean bothMatch = (wantTitle.equals(fileTitle) && !wantArtist.isEmpty() && wantArtist.equals(fileArtist))
                    || (!wantArtist.isEmpty() && (name.equals(wantArtist + wantTitle) || name.equals(wantTitle + wantArtist)));
            if (bothMatch) {
                return file;
            }
            if (titleMatch && titleOnly == null) {
                titleOnly = file;
            }
        }
        return titleOnly;
    }

    /** The "[ti:]" and "[ar:]" values of a file ("" when missing). */
    private static String[] readTags(File file) throws IOException {
        String[] tags = {"", ""};
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            Matcher matcher = TAG.matcher(line.replace("\uFEFF", "").trim());
            if (matcher.matches()) {
                tags["ti".equalsIgnoreCase(matcher.group(1)) ? 0 : 1] = matcher.group(2).trim();
            }
        }
        return tags;
    }

    private static String normalize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toLowerCase(Locale.ROOT).toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/host/www/lyrics");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        LyricSearchServer server = start(root, port);
        System.out.println("Serving lyrics of " + root.getCanonicalPath() + " at " + server.getAddress());
    }
}
