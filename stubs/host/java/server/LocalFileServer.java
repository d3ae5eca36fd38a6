/*
 * Stand-in for the app's remote servers, which do not exist for this build: the theme download
 * server (app.downloader.DownloadManager, setting "theme_server") and the album cover image search
 * (com.prisario.music.model.image.AlbumImageFinder, setting "album_search_server"). Both settings
 * default to http://127.0.0.1:8642, where this server listens when started with its defaults.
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
import java.util.Arrays;
import java.util.Locale;

/**
 * A tiny HTTP server on 127.0.0.1. GET /path answers the file root/path (404 when missing).
 * GET /search?q=words answers an HTML page with an img link for each picture in root/artwork whose
 * file name contains every word, case-insensitive.
 * <p>
 * From a shell: {@code java server.LocalFileServer [root] [port]} from the project directory (defaults
 * stubs/host/www, which holds the net themes of skin.xml, and 8642).
 */
public final class LocalFileServer {

    public static final int DEFAULT_PORT = 8642;

    private final HttpServer server;
    private final File root;

    private LocalFileServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * @param port 0 picks a free port
     */
    public static LocalFileServer start(File root, int port) throws IOException {
        return new LocalFileServer(root, port);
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
            if ("/search".equals(path)) {
                send(exchange, 200, "text/html; charset=utf-8",
                        searchPage(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(root, path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    private String searchPage(String rawQuery) {
        String query = "";
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("q=")) {
                    query = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
                }
            }
        }
        String[] words = query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        StringBuilder page = new StringBuilder("<html><body>\n");
        File[] files = new File(root, "artwork").listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                boolean match = name.matches(".*\\.(jpe?g|png|webp|gif)");
                for (String word : words) {
                    match &= word.isEmpty() || name.contains(word);
                }
                if (match) {
                    page.append("<img src=\"/artwork/").append(file.getName()).append("\">\n");
                }
            }
        }
        return page.append("</body></html>\n").toString();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/host/www");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        LocalFileServer server = start(root, port);
        System.out.println("Serving " + root.getCanonicalPath() + " at " + server.getAddress());
    }
}
