/*
 * Stand-in for the app's backend (stubs.api): a small local REST server (JDK HttpServer + Jackson) that
 * answers every endpoint the app's request classes call, from an in-memory store seeded by
 * stubs/api/resources/seed.json. Point the app's setting selvezo.endpoint at getBaseUrl(); the app then
 * calls getBaseUrl() + "/v2" + path.
 */
package stubs.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The server: lifecycle, request parsing, routing and answers. Handlers live in {@link Handlers}. */
public final class ApiServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final List<Route> routes = new ArrayList<>();
    private Store store;
    /** Requests received since the last reset, per "METHOD /path" (see requestCount). */
    private final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        reset();
        new Handlers(this).register();
    }

    /** Starts a server on 127.0.0.1 ({@code port} 0 = any free port) with a freshly seeded store. */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    /** http://127.0.0.1:PORT: the value for the app's setting selvezo.endpoint. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Throws the store away and loads the seed again (sessions, uploads and changes are lost). */
    public synchronized void reset() {
        Store fresh = new Store();
        try (InputStream in = resource("seed.json")) {
            fresh.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        store = fresh;
        requestCounts.clear();
    }

    /** How many requests reached {@code method path} (e.g. "GET", "/v2/me/feed") since the last reset. */
    public int requestCount(String method, String path) {
        Integer n = requestCounts.get(method + " " + path);
        return n == null ? 0 : n;
    }

    synchronized Store store() {
        return store;
    }

    static InputStream resource(String name) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/" + name);
        if (in == null) throw new IOException("missing resource " + name);
        return in;
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getBaseUrl());
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Object handle(Req r) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** Adds a route; {@code path} segments written {name} match one path segment, read with Req.path(name). */
    void route(String method, String path, Handler handler) {
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuffer regex = new StringBuffer();
        while (m.find()) m.appendReplacement(regex, "(?<" + m.group(1) + ">[^/]+)");
        m.appendTail(regex);
        routes.add(new Route(method, Pattern.compile(regex.toString()), handler));
    }

    /** A raw answer (a picture, a page, a redirect). */
    static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;

        Raw(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }
    }

    /** An error answer in the envelope the app reads (see Handlers.error). */
    static final class ApiException extends RuntimeException {
        final int status, code;

        ApiException(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        int status = 200;
        try {
            Req r = new Req(ex, this);
            answer = dispatch(r);
        } catch (ApiException e) {
            status = e.status;
            answer = Handlers.error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = Handlers.error(500, "server error: " + e);
        }
        try {
            if (answer instanceof Raw) {
                Raw raw = (Raw) answer;
                if (raw.location != null) ex.getResponseHeaders().set("Location", raw.location);
                if (raw.contentType != null) ex.getResponseHeaders().set("Content-Type", raw.contentType);
                send(ex, raw.status, raw.body);
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                send(ex, status, MAPPER.writeValueAsBytes(answer));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        boolean empty = body == null || body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private Object dispatch(Req r) throws IOException {
        requestCounts.merge(r.method + " " + r.path, 1, Integer::sum);
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method) && !(route.method.equals("GET") && r.method.equals("HEAD"))) continue;
            r.match = m;
            synchronized (this) {
                r.store = store;
                return route.handler.handle(r);
            }
        }
        if (pathKnown) throw new ApiException(405, 405, "method " + r.method + " not allowed on " + r.path);
        throw new ApiException(404, 404, "no endpoint " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- requests

    /** One parsed request: path, query and form fields (url-encoded or multipart), uploaded files. */
    static final class Req {
        final String method, path, root;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        Matcher match;
        Store store;

        Req(HttpExchange ex, ApiServer server) throws IOException {
            method = ex.getRequestMethod();
            root = server.baseUrl;
            String raw = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            path = raw.length() > 1 && raw.endsWith("/") ? raw.substring(0, raw.length() - 1) : raw;
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && type != null) {
                if (type.startsWith("multipart/")) parseMultipart(body, type);
                else if (type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.ISO_8859_1));
            }
        }

        /** A path parameter of the route, decoded. */
        String path(String name) {
            return decode(match.group(name).replace("+", "%2B"));
        }

        /** The first value of a query or form field, or null. */
        String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> params(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<String>() : v;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        private void add(String name, String value) {
            List<String> list = params.get(name);
            if (list == null) params.put(name, list = new ArrayList<>());
            list.add(value);
        }

        private void parseForm(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }

        private void parseMultipart(byte[] body, String type) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!b.find()) return;
            byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
                int contentEnd = next - 2; // CRLF before the next delimiter
                byte[] content = new byte[Math.max(0, contentEnd - headerEnd - 4)];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                String name = headerValue(headers, "name");
                String filename = headerValue(headers, "filename");
                Matcher ct = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(headers);
                String partType = ct.find() ? ct.group(1).trim() : null;
                if (name != null && filename != null) {
                    files.put(name, new Part(filename, partType, content));
                } else if (name != null) {
                    Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(partType == null ? "" : partType);
                    Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
                    add(name, new String(content, charset));
                }
                pos = next;
            }
        }

        private static String headerValue(String headers, String key) {
            Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** An uploaded file part. */
    static final class Part {
        final String filename, contentType;
        final byte[] bytes;

        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static ObjectNode object() {
        return MAPPER.createObjectNode();
    }
}
