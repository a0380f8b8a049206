/*
 * Dropbox API stand-in for this machine (not Dropbox's code): a small HTTP server that answers
 * the calls DropboxFileService and DropboxApiService make, so that the app's Dropbox sync runs
 * without Dropbox. Written from those callers.
 *
 * It serves POST /oauth2/token (grant_type=refresh_token gives an access token), and, only with
 * such a token, /2/files/list_folder and list_folder/continue (one folder a call, paged),
 * /2/files/get_metadata, /2/files/download (body plus a Dropbox-API-Result header) and
 * /2/files/upload (overwrites, keeps client_modified as the file's time). The files live in a
 * folder; content_hash is Dropbox's: the SHA-256 of each 4 MiB block, hashed once more.
 *
 * Run: java stubs/DropboxStandIn.java [port, 0 = any] [folder] [entries a page]
 * and point the app at it with -Ddropbox.api.host=http://127.0.0.1:PORT
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DropboxStandIn {
    private final File root;
    private final int pageSize;
    /**
     * Tokens stay valid until the server stops, unlike Dropbox's short-lived access tokens, which
     * stop working once their expires_in has passed.
     */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    DropboxStandIn(File root, int pageSize) {
        this.root = root;
        this.pageSize = pageSize;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File root = new File(args.length > 1 ? args[1] : "target/dropbox-standin");
        int pageSize = args.length > 2 ? Integer.parseInt(args[2]) : 100;
        root.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        DropboxStandIn standIn = new DropboxStandIn(root, pageSize);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "{\"error_summary\":" + quote(String.valueOf(e)) + "}", null);
            }
        });
        server.start();
        System.out.println("DropboxStandIn listening on http://127.0.0.1:" + server.getAddress().getPort()
                + " folder " + root.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        System.out.println(exchange.getRequestMethod() + " " + path);
        if (path.equals("/oauth2/token")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            // Any refresh_token grant gets a new token here, with the client id, secret and
            // refresh token unchecked, unlike Dropbox, which refuses unknown ones.
            if (!"refresh_token".equals(form.get("grant_type"))) {
                send(exchange, 400, "{\"error\":\"unsupported_grant_type\"}", null);
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(exchange, 200, "{\"access_token\":" + quote(token) + ",\"token_type\":\"bearer\",\"expires_in\":14400}", null);
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            send(exchange, 401, "{\"error_summary\":\"invalid_access_token/\"}", null);
            return;
        }
        String apiArg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        Map<String, String> args = parseJson(apiArg != null ? apiArg : new String(body, StandardCharsets.UTF_8));
        switch (path) {
            // Only the named folder's own entries are listed, whatever the recursive argument
            // says, unlike Dropbox, which with recursive set also lists everything below; a path
            // naming a file gives not_found here, where Dropbox reports not_folder.
            case "/2/files/list_folder": {
                File folder = resolve(args.get("path"));
                if (!folder.isDirectory()) {
                    notFound(exchange);
                } else {
                    listPage(exchange, folder, 0);
                }
                break;
            }
            case "/2/files/list_folder/continue": {
                String[] cursor = new String(Base64.getUrlDecoder().decode(args.get("cursor")), StandardCharsets.UTF_8).split("\n", 2);
                listPage(exchange, resolve(cursor[1]), Integer.parseInt(cursor[0]));
                break;
            }
            case "/2/files/get_metadata": {
                File file = resolve(args.get("path"));
                if (file.exists()) {
                    send(exchange, 200, metadata(file), null);
                } else {
                    notFound(exchange);
                }
                break;
            }
            case "/2/files/download": {
                File file = resolve(args.get("path"));
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), metadata(file));
                } else {
                    notFound(exchange);
                }
                break;
            }
            // The file is always overwritten, whatever the mode argument says, unlike Dropbox,
            // whose default add mode does not replace an existing file that has other content.
            case "/2/files/upload": {
                File file = resolve(args.get("path"));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                String modified = args.get("client_modified");
                file.setLastModified(modified != null ? isoFormat().parse(modified).getTime() : System.currentTimeMillis());
                send(exchange, 200, metadata(file), null);
                break;
            }
            default:
                send(exchange, 400, "{\"error_summary\":\"unknown endpoint\"}", null);
        }
    }

    private void listPage(HttpExchange exchange, File folder, int offset) throws Exception {
        File[] children = folder.listFiles();
        Arrays.sort(children);
        int end = Math.min(children.length, offset + pageSize);
        List<String> entries = new ArrayList<>();
        for (int i = offset; i < end; i++) {
            entries.add(metadata(children[i]));
        }
        String cursor = Base64.getUrlEncoder().encodeToString((end + "\n" + displayPath(folder)).getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "{\"entries\":[" + String.join(",", entries) + "],\"cursor\":" + quote(cursor)
                + ",\"has_more\":" + (end < children.length) + "}", null);
    }

    private String metadata(File file) throws Exception {
        String display = displayPath(file);
        // The id here is a hash of the lowercased path, so it changes when a file moves, unlike a
        // Dropbox id, which stays with the file.
        String common = "\"name\":" + quote(file.getName()) + ",\"path_lower\":" + quote(display.toLowerCase(Locale.ROOT))
                + ",\"path_display\":" + quote(display) + ",\"id\":" + quote("id:" + Integer.toHexString(display.toLowerCase(Locale.ROOT).hashCode()));
        if (file.isDirectory()) {
            return "{\".tag\":\"folder\"," + common + "}";
        }
        String modified = isoFormat().format(new Date(file.lastModified()));
        // server_modified repeats the file's time and rev is that time in hex, unlike Dropbox,
        // where server_modified is when the server stored the file and each upload gets its own
        // rev.
        return "{\".tag\":\"file\"," + common + ",\"client_modified\":" + quote(modified) + ",\"server_modified\":" + quote(modified)
                + ",\"rev\":" + quote(Long.toHexString(file.lastModified())) + ",\"size\":" + file.length()
                + ",\"content_hash\":" + quote(contentHash(file)) + "}";
    }

    /** Dropbox paths are case-insensitive: each part matches an existing name in any case. */
    private File resolve(String path) {
        File file = root;
        for (String part : (path == null ? "" : path).split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            File match = new File(file, part);
            File[] children = file.listFiles();
            for (File child : children == null ? new File[0] : children) {
                if (child.getName().equalsIgnoreCase(part)) {
                    match = child;
                }
            }
            file = match;
        }
        return file;
    }

    private String displayPath(File file) {
        String relative = root.toURI().relativize(file.toURI()).getPath();
        return "/" + (relative.endsWith("/") ? relative.substring(0, relative.length() - 1) : relative);
    }

    static String contentHash(File file) throws Exception {
        MessageDigest all = MessageDigest.getInstance("SHA-256");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            byte[] block;
            while ((block = in.readNBytes(4 * 1024 * 1024)).length > 0) {
                all.update(MessageDigest.getInstance("SHA-256").digest(block));
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : all.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}", null);
    }

    private static void send(HttpExchange exchange, int status, String json, String result) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), result);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String result) throws IOException {
        if (result != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().set("Dropbox-API-Result", result);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A JSON string, with every character past 0x7E as \\uXXXX so that it fits an HTTP header. */
    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7E) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** The members of a flat JSON object (strings, numbers, booleans), as text. */
    static Map<String, String> parseJson(String json) {
        Map<String, String> members = new HashMap<>();
        int[] at = {json.indexOf('{') + 1};
        while (true) {
            skipSpace(json, at);
            if (at[0] >= json.length() || json.charAt(at[0]) != '"') {
                return members;
            }
            String key = readString(json, at);
            skipSpace(json, at);
            at[0]++; // ':'
            skipSpace(json, at);
            String value;
            if (json.charAt(at[0]) == '"') {
                value = readString(json, at);
            } else {
                int start = at[0];
                while (at[0] < json.length() && ",}".indexOf(json.charAt(at[0])) < 0) {
                    at[0]++;
                }
                value = json.substring(start, at[0]).trim();
            }
            members.put(key, value);
            skipSpace(json, at);
            if (at[0] < json.length() && json.charAt(at[0]) == ',') {
                at[0]++;
            }
        }
    }

    private static void skipSpace(String json, int[] at) {
        while (at[0] < json.length() && Character.isWhitespace(json.charAt(at[0]))) {
            at[0]++;
        }
    }

    private static String readString(String json, int[] at) {
        StringBuilder out = new StringBuilder();
        at[0]++; // opening quote
        while (json.charAt(at[0]) != '"') {
            char c = json.charAt(at[0]++);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char escaped = json.charAt(at[0]++);
            switch (escaped) {
                case 'u':
                    out.append((char) Integer.parseInt(json.substring(at[0], at[0] + 4), 16));
                    at[0] += 4;
                    break;
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                default: out.append(escaped);
            }
        }
        at[0]++; // closing quote
        return out.toString();
    }
}
