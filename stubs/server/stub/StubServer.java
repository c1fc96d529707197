/*
 * Stand-in for the app's servers (login, update, registration and the module data services):
 * a small HTTP server on 127.0.0.1:45043 (the address -Dstub.ip may change) answering from the data files in stubs/data.
 * Each area of the app registers its routes from its own class (see AREAS).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    public static final int PORT = 45043;
    /** Route classes in package stub, one an area; each has static register(StubServer). */
    static final String[] AREAS = {"CoreRoutes", "SqcxRoutes", "GqcxRoutes", "SqcxRegionRoutes",
        "SqcxRegion2Routes", "YqcxRoutes", "YqcxRegionRoutes", "MiscRoutes", "JrzbRoutes",
        "SummaryRoutes", "DocumentRoutes", "DmtRoutes", "XqcheckRoutes"};
    private static StubServer instance;

    public final File dataDir;
    private final HttpServer server;

    /** The handler of a route: the request's query and body in, the answer out. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    public static final class Request {
        private static final java.util.regex.Pattern PART_NAME = java.util.regex.Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
        public final String path;
        public final String method;
        public final Map<String, String> query;
        public final byte[] body;
        public final String contentType;

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            method = exchange.getRequestMethod();
            query = parseQuery(exchange.getRequestURI().getRawQuery());
            body = exchange.getRequestBody().readAllBytes();
            contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                query.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
        }

        public String get(String key) {
            return query.getOrDefault(key, "");
        }

        /** The file part that multipart() met last: its name and its bytes. */
        public String fileName;
        public byte[] data;

        /** The text fields of a multipart/form-data body; its file part goes to fileName and data. */
        public Map<String, String> multipart() {
            Map<String, String> fields = new LinkedHashMap<>();
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = PART_NAME.matcher(part);
                if (head < 0 || !name.find() || name.start() > head) {
                    continue;
                }
                byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, head).contains("filename=")) {
                    fileName = new File(name.group(1)).getName();
                    data = content;
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            return fields;
        }
    }

    /** Starts the server once for this JVM. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer(new File(System.getProperty("stub.data", "stubs/data")));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir.getAbsoluteFile();
        HttpServer bound;
        try {
            bound = HttpServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), PORT), 0);
        } catch (java.net.BindException e) {
            // a test class with another Robolectric sandbox of this JVM started it already
            bound = null;
        }
        server = bound;
        if (server == null) {
            return;
        }
        server.createContext("/files/", exchange -> serveFile(exchange));
        for (String area : AREAS) {
            try {
                Class.forName("stub." + area).getMethod("register", StubServer.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                // that area is not in the build yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
    }

    /** Answers path with the route's result: a String as it is, anything else as JSON. */
    public void route(String path, Route route) {
        server.createContext(path, exchange -> {
            try {
                Object answer = route.answer(new Request(exchange));
                if (answer instanceof byte[]) {
                    send(exchange, 200, (byte[]) answer, "application/octet-stream");
                } else {
                    send(exchange, 200, String.valueOf(answer).getBytes(StandardCharsets.UTF_8),
                            "text/plain; charset=utf-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
    }

    /** The usual envelope: {"STATU":"success","RESULT":result}. */
    public static JSONObject success(Object result) throws JSONException {
        return new JSONObject().put("STATU", "success").put("RESULT", result);
    }

    public static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("STATU", "error").put("RESULT", message);
    }

    public File file(String relative) {
        return new File(dataDir, relative);
    }

    public String text(String relative) throws IOException {
        return new String(Files.readAllBytes(file(relative).toPath()), StandardCharsets.UTF_8);
    }

    public JSONObject object(String relative) throws IOException, JSONException {
        return new JSONObject(text(relative));
    }

    public JSONArray array(String relative) throws IOException, JSONException {
        return new JSONArray(text(relative));
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(decode(key), decode(value));
            }
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String relative = decode(exchange.getRequestURI().getRawPath()).substring("/files/".length());
        File f = file(relative);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Lists the JSON arrays in a folder's *.json files, joined in file name order. */
    public JSONArray joinArrays(String folder) throws IOException, JSONException {
        JSONArray all = new JSONArray();
        File[] files = file(folder).listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                JSONArray part = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < part.length(); i++) {
                    all.put(part.get(i));
                }
            }
        }
        return all;
    }
}
