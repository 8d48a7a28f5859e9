// Stand-in for the two web services the app talks to and that cannot be had here:
//  - the app's web gallery (radio stations, ASCII art, bots and scripts users share, install and delete), and
//  - the media hosts named by settings.mediaProvider (catbox for lasting files, litterbox for temporary ones).
// Keeps in memory only what it is sent and answers from it. JDK only: java stubs/GalleryServer.java PORT  (binds 127.0.0.1)
//   GET    /gallery/{kind}                    kind = radios | ascii | bots | scripts -> JSON array of items
//   POST   /gallery/{kind}                    JSON object with "builtBy" -> stored item with its "id"
//   DELETE /gallery/{kind}/{id}?builtBy=X     only the client that built the item (403 otherwise, 404 unknown)
//   POST   /user/api.php                      catbox's upload form: multipart reqtype=fileupload, fileToUpload -> text/plain URL
//   POST   /resources/internals/api.php       litterbox's: the same and time=1h|12h|24h|72h -> text/plain URL
//   GET    /files/{name}, /litterbox/{name}   the stored file (any path ending in a stored name)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class GalleryServer {
    static final List<String> KINDS = List.of("radios", "ascii", "bots", "scripts");
    static final Map<String, List<Map<String, Object>>> items = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final Map<String, String> fileTypes = new HashMap<>();
    static long nextId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        for (String k : KINDS) items.put(k, new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try { handle(ex); } catch (Exception e) { reply(ex, 400, "text/plain", String.valueOf(e.getMessage())); }
            finally { ex.close(); }
        });
        server.start(); // default executor: one thread, so the maps need no locking
        System.out.println("GalleryServer on http://127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        if (p[0].equals("gallery") && p.length >= 2 && KINDS.contains(p[1])) {
            List<Map<String, Object>> list = items.get(p[1]);
            if (method.equals("GET") && p.length == 2) { reply(ex, 200, "application/json", toJson(list)); return; }
            if (method.equals("POST") && p.length == 2) {
                Object parsed = new Json(new String(body, StandardCharsets.UTF_8)).value();
                if (!(parsed instanceof Map) || !(((Map<?, ?>) parsed).get("builtBy") instanceof String b) || b.isEmpty()) {
                    reply(ex, 400, "text/plain", "JSON object with builtBy expected"); return;
                }
                @SuppressWarnings("unchecked") Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) parsed);
                item.put("id", nextId++);
                list.add(item);
                reply(ex, 201, "application/json", toJson(item)); return;
            }
            if (method.equals("DELETE") && p.length == 3) {
                long id = Long.parseLong(p[2]);
                Map<String, Object> item = list.stream().filter(i -> i.get("id").equals(id)).findFirst().orElse(null);
                if (item == null) { reply(ex, 404, "application/json", "{\"deleted\":false}"); return; }
                if (!item.get("builtBy").equals(q.get("builtBy"))) { reply(ex, 403, "application/json", "{\"deleted\":false}"); return; }
                list.remove(item);
                reply(ex, 200, "application/json", "{\"deleted\":true}"); return;
            }
        } else if (method.equals("POST") && (path.equals("/user/api.php") || path.equals("/resources/internals/api.php"))) {
            boolean litterbox = path.startsWith("/resources/");
            String type = ex.getRequestHeaders().getFirst("Content-Type"), name = null, fileType = null;
            if (type == null || !type.startsWith("multipart/form-data")) { reply(ex, 400, "text/plain", "multipart/form-data expected"); return; }
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
            Map<String, String> fields = new HashMap<>();
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head), content = part.substring(head + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String field = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                fields.put(field, content);
                if (field.equals("fileToUpload") && headers.contains("filename=")) {
                    name = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    fileType = headers.matches("(?s).*Content-Type:\\s*([^\r\n]+).*") ? headers.replaceAll("(?s).*Content-Type:\\s*([^\r\n]+).*", "$1") : null;
                }
            }
            // Only reqtype=fileupload is accepted here, while catbox also takes other request
            // types such as urlupload, which get 400 in this stub. The litterbox time is checked
            // against the four values but then ignored.
            if (!"fileupload".equals(fields.get("reqtype")) || name == null || litterbox && !List.of("1h", "12h", "24h", "72h").contains(fields.getOrDefault("time", ""))) {
                reply(ex, 400, "text/plain", "reqtype=fileupload" + (litterbox ? ", time=1h|12h|24h|72h" : "") + " and fileToUpload expected"); return;
            }
            int dot = name.lastIndexOf('.');
            String stored = UUID.randomUUID().toString().substring(0, 8) + (dot >= 0 ? name.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "");
            // Files stay in memory until the process ends. Litterbox deletes an upload after its
            // chosen time, but this stub never does.
            files.put(stored, fields.get("fileToUpload").getBytes(StandardCharsets.ISO_8859_1));
            fileTypes.put(stored, fileType == null ? "application/octet-stream" : fileType);
            // The URL is plain http on whatever Host the request named, not the services' own file
            // hosts.
            reply(ex, 200, "text/plain", "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + (litterbox ? "litterbox" : "files") + "/" + stored); return;
        } else if (method.equals("GET") && files.containsKey(p[p.length - 1])) {
            String name = p[p.length - 1];
            reply(ex, 200, fileTypes.get(name), files.get(name)); return;
        }
        reply(ex, 404, "text/plain", "not found");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        reply(ex, code, type + (type.startsWith("text/") || type.endsWith("json") ? "; charset=utf-8" : ""), text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    static String toJson(Object v) {
        if (v == null) return "null";
        if (v instanceof String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return b.append('"').toString();
        }
        if (v instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, x) -> j.add(toJson(k) + ":" + toJson(x)));
            return j.toString();
        }
        if (v instanceof List<?> l) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            l.forEach(x -> j.add(toJson(x)));
            return j.toString();
        }
        return v.toString(); // numbers, booleans
    }

    // Minimal JSON reader: objects -> LinkedHashMap, arrays -> ArrayList, integers -> Long, other numbers -> Double.
    static class Json {
        final String s; int i;
        Json(String s) { this.s = s; }
        char peek() { while (Character.isWhitespace(s.charAt(i))) i++; return s.charAt(i); }
        void expect(char c) { if (peek() != c) throw new IllegalArgumentException("expected " + c + " at " + i); i++; }
        Object value() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>(); i++;
                if (peek() == '}') { i++; return m; }
                do { String k = string(); expect(':'); m.put(k, value()); } while (peek() == ',' && ++i > 0);
                expect('}'); return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>(); i++;
                if (peek() == ']') { i++; return l; }
                do { l.add(value()); } while (peek() == ',' && ++i > 0);
                expect(']'); return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }
        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n'); case 't' -> b.append('\t'); case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b'); case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e);
                }
            }
            return b.toString();
        }
    }
}
