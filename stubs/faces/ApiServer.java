/*
 * Stand-in for the watch-face web API (not part of the app): a small HTTP server on this machine
 * serving the six paths of api/Api.java from the data files beside it (products.tsv,
 * categories.tsv, tags.tsv), with paging by 100 and filtering by tag and language, and the files
 * that link_data (/files/face_ID.bin) and link_thumb (/files/face_ID.png) name.
 * Run: ApiServer.start(port, dataDir); the app reaches it through the system property api_url.
 */
package faces;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    public static final int PAGE_SIZE = 100;
    private final Path dir;
    private final Gson gson = new Gson();
    private final HttpServer server;

    private ApiServer(int port, Path dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server; port 0 picks a free one. */
    public static ApiServer start(int port, Path dir) throws IOException {
        return new ApiServer(port, dir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Path.of("stubs/faces"));
        System.out.println("API stand-in at http://127.0.0.1:" + apiServer.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        Object body = null;
        if (path.equals("/mi8/home")) {
            body = Map.of("products", select(host, row -> row[5].contains("home")));
        } else if (path.equals("/mi8/trending")) {
            body = select(host, row -> row[5].contains("trending"));
        } else if (path.equals("/mi8/all-categories")) {
            List<Map<String, Object>> products = select(host, row -> true);
            List<Map<String, Object>> categories = new ArrayList<>();
            for (String[] row : rows("categories.tsv")) {
                String first = products.stream().filter(p -> p.get("id_album").equals(row[0])).findFirst()
                        .map(p -> (String) p.get("link_thumb")).orElse("");
                categories.add(Map.of("id_album", row[0], "title", row[1], "link_thumb", first));
            }
            body = categories;
        } else if (path.startsWith("/mi8/category/")) {
            String id = path.substring("/mi8/category/".length());
            body = Map.of("products", page(select(host, row -> row[1].equals(id)), query.get("page")));
        } else if (path.equals("/mi8/filter")) {
            String tag = query.getOrDefault("tag", "");
            String language = query.getOrDefault("language", "");
            body = Map.of("products", page(select(host, row -> Arrays.asList(row[3].split(",")).contains(tag)
                    && Arrays.asList(row[4].split(",")).contains(language)), query.get("page")));
        } else if (path.equals("/mi8/all-tags-languages")) {
            List<Map<String, Object>> tags = new ArrayList<>();
            List<Map<String, Object>> languages = new ArrayList<>();
            for (String[] row : rows("tags.tsv")) {
                (row[0].equals("tag") ? tags : languages).add(Map.of("id", Integer.parseInt(row[1]), "name", row[2]));
            }
            body = Map.of("data", Map.of("id", 1, "arrProperty", tags, "arrLang", languages));
        } else if (path.startsWith("/files/face_")) {
            String name = path.substring("/files/face_".length());
            String id = name.replaceAll("\\.(bin|png)$", "");
            if (!name.equals(id) && rows("products.tsv").stream().anyMatch(row -> row[0].equals(id))) {
                byte[] file = name.endsWith(".png") ? Files.readAllBytes(dir.resolve("thumb.png"))
                        : ("watch face " + id + "\n").getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", file);
                return;
            }
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    private interface RowFilter {
        boolean keep(String[] row);
    }

    /** Products whose row passes the filter, as the API's JSON objects. */
    private List<Map<String, Object>> select(String host, RowFilter filter) throws IOException {
        Map<String, String> languageNames = new HashMap<>();
        for (String[] row : rows("tags.tsv")) {
            if (row[0].equals("language")) languageNames.put(row[1], row[2]);
        }
        List<Map<String, Object>> products = new ArrayList<>();
        for (String[] row : rows("products.tsv")) {
            if (!filter.keep(row)) continue;
            List<Map<String, Object>> languages = new ArrayList<>();
            for (String id : row[4].split(",")) {
                languages.add(Map.of("id", Integer.parseInt(id), "name", languageNames.get(id)));
            }
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("id", Integer.parseInt(row[0]));
            product.put("id_album", row[1]);
            product.put("title", row[2]);
            product.put("link_thumb", host + "face_" + row[0] + ".png");
            product.put("link_data", host + "face_" + row[0] + ".bin");
            product.put("languages", languages);
            products.add(product);
        }
        return products;
    }

    /** Page n (from 0) of PAGE_SIZE items; a page past the end is empty. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, String page) {
        int from = Math.min(all.size(), PAGE_SIZE * (page == null ? 0 : Integer.parseInt(page)));
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
        }
        return rows;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
