/*
 * Stand-in for the app's remote servers, which do not exist for this build: theme downloads
 * (app.downloader.DownloadManager, setting "theme_server"), the album cover search
 * (com.prisario.music.model.image.AlbumImageFinder, "album_search_server") and the online lyric
 * search (x4.OnlineLyricSearch, "lyric_search_server"). The settings default to
 * http://127.0.0.1:8642, where this server listens when started with its defaults.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A tiny HTTP server on 127.0.0.1 over one folder. GET /path answers the file root/path.
 * GET /search?q=words answers an HTML page with an img link for each picture in root/artwork whose
 * name holds every word. GET /lyric?title=&artist=&q= answers the first .lrc file in root/lyrics
 * whose name holds every word of q, or else of the title and artist. Anything else: 404.
 * <p>
 * From a shell: {@code java server.LocalServer [root] [port]} from the project directory (defaults
 * stubs/host/www, which holds the net themes of skin.xml, and 8642).
 */
public final class LocalServer {

    public static final int DEFAULT_PORT = 8642;

    private final HttpServer server;
    private final File root;

    /**
     * @param port 0 picks a free port
     */
    public LocalServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * @return e.g. "http://127.0.0.1:8642", the value for the app's server settings
     */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            File file;
            if ("/search".equals(path)) {
                StringBuilder page = new StringBuilder("<html><body>\n");
                for (File picture : find("artwork", ".*\\.(jpe?g|png|webp|gif)", params.get("q"))) {
                    page.append("<img src=\"/artwork/")
                            .append(URLEncoder.encode(picture.getName(), StandardCharsets.UTF_8).replace("+", "%20"))
                            .append("\">\n");
                }
                send(exchange, HttpURLConnection.HTTP_OK, page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
                return;
            } else if ("/lyric".equals(path)) {
                String words = params.containsKey("q") ? params.get("q")
                        : params.getOrDefault("title", "") + " " + params.getOrDefault("artist", "");
                File[] found = find("lyrics", ".*\\.lrc", words);
                file = found.length > 0 ? found[0] : null;
            } else {
                file = new File(root, path).getCanonicalFile();
                if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                    file = null;
                }
            }
            if (file == null) {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, HttpURLConnection.HTTP_OK, Files.readAllBytes(file.toPath()));
            }
        } finally {
            exchange.close();
        }
    }

    /** The files of root/folder, by name, whose names match the pattern and hold every word. */
    private File[] find(String folder, String pattern, String query) {
        String[] words = (query == null ? "" : query).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        File[] files = new File(root, folder).listFiles(file -> {
            String name = file.getName().toLowerCase(Locale.ROOT);
            boolean match = name.matches(pattern);
            for (String word : words) {
                match &= name.contains(word);
            }
            return match;
        });
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/host/www");
        LocalServer server = new LocalServer(root, args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        System.out.println("Serving " + root.getCanonicalPath() + " at " + server.getAddress());
    }
}
