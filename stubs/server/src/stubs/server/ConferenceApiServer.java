/*
 * Stand-in for the conference's API server, which the app calls through network/Api.java. It is
 * not the real server: a small HTTP server (the JDK's com.sun.net.httpserver and Gson) bound to
 * 127.0.0.1 that reads a conference from stubs/server/data/conference.json (or the file named by
 * the system property seldetra.api.data) and answers every call of Api.Common, computed from that
 * data and the request:
 *
 *   GET /index.php?controller=api&<call>=1&...   the API; the call is the first known call key present
 *   POST /index.php?controller=api&getAppUser=1   the login, username and password as form fields
 *   GET /files/<name>                            a document's file (from data/files/)
 *   GET /pages/<name>                            the menu's web pages (from data/pages/)
 *   GET /img/<name>                              the menu image (from data/img/)
 *
 * Links it hands out (documents, menu pages, menu image) are built from the Host the request was
 * sent to, so they point back at this server. The set* calls are checked against the data and the
 * accepted ones are kept in memory (see kept).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class ConferenceApiServer {

    /** System property naming the data file; default DEFAULT_DATA, relative to the working directory. */
    public static final String DATA_PROPERTY = "seldetra.api.data";
    public static final String DEFAULT_DATA = "stubs/server/data/conference.json";

    /** The call keys of Api.Common, in the order they are looked for in a request. */
    public static final List<String> CALLS = Collections.unmodifiableList(Arrays.asList(
            "getAppUser", "getSimpo", "getSimpoDate", "getPres", "getDoc", "getMessages", "getMenu",
            "getVotingApi", "getSpeakerSearch", "setQa", "setRating", "setRatingComment", "setVoting"));

    private static final Pattern HOST = Pattern.compile("[A-Za-z0-9.\\-]+(:\\d{1,5})?|\\[[0-9A-Fa-f:.]+\\](:\\d{1,5})?");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final ConferenceData mData;
    private final Path mDataDir;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, List<Map<String, String>>> mKept = new HashMap<>();
    private volatile boolean mVerbose;

    private ConferenceApiServer(int port, Path dataFile) throws IOException {
        mData = ConferenceData.read(dataFile);
        Path parent = dataFile.toAbsolutePath().getParent();
        mDataDir = parent != null ? parent : Paths.get(".").toAbsolutePath();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "conference-api");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the data file of DATA_PROPERTY. */
    public static ConferenceApiServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)));
    }

    public static ConferenceApiServer start(int port, Path dataFile) throws IOException {
        return new ConferenceApiServer(port, dataFile);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** The base URL, ending with "/": http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * The request parameters of the accepted calls of one set* call ("setQa", "setRating",
     * "setRatingComment", "setVoting"), oldest first, without "controller" and the call key.
     */
    public List<Map<String, String>> kept(String call) {
        synchronized (mKept) {
            List<Map<String, String>> list = mKept.get(call);
            return list == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
        }
    }

    /** Forgets what the set* calls kept. */
    public void clearKept() {
        synchronized (mKept) {
            mKept.clear();
        }
    }

    /** Runs the stand-in until killed: port from args[0], default 8080. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        ConferenceApiServer server = start(port);
        server.mVerbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Conference API stand-in: " + server.url()
                + " (data " + Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)).toAbsolutePath() + ")");
        System.out.println("Try " + server.url() + "index.php?controller=api&getSimpo=1");
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (mVerbose) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            }
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (!"GET".equals(exchange.getRequestMethod()) && !(post && "/index.php".equals(path))) {
                sendJson(exchange, 405, error("only GET is served, and POST to /index.php"));
                return;
            }
            if ("/index.php".equals(path)) {
                api(exchange);
            } else if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                serveFile(exchange, mData.isDocumentFile(name) ? "files" : null, name, "application/pdf");
            } else if (path.startsWith("/pages/")) {
                serveFile(exchange, "pages", path.substring("/pages/".length()), "text/html; charset=utf-8");
            } else if (path.startsWith("/img/")) {
                serveFile(exchange, "img", path.substring("/img/".length()), "image/png");
            } else {
                sendJson(exchange, 404, error("not found: " + path));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        // A POST's form fields (application/x-www-form-urlencoded): the login's credentials come only this way.
        Map<String, String> form = parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"api".equals(q.get("controller"))) {
            sendJson(exchange, 404, error("controller=api expected"));
            return;
        }
        String call = null;
        for (String c : CALLS) {
            if (q.containsKey(c)) {
                call = c;
                break;
            }
        }
        if (call == null) {
            sendJson(exchange, 400, error("no known call in the request"));
            return;
        }
        String base = base(exchange);
        switch (call) {
            case "getAppUser":
                sendJson(exchange, 200, mData.appUser(form.get("username"), form.get("password")));
                break;
            case "getSimpo":
                sendJson(exchange, 200, mData.dates());
                break;
            case "getSimpoDate": {
                String date = q.get("dataman");
                if (date == null || !DATE.matcher(date).matches()) {
                    sendJson(exchange, 400, error("dataman must be a date yyyy-MM-dd"));
                } else {
                    sendJson(exchange, 200, mData.symposiaOf(date));
                }
                break;
            }
            case "getPres": {
                Integer id = number(q.get("sympoId"));
                if (id == null) {
                    sendJson(exchange, 400, error("sympoId must be a number"));
                } else {
                    sendJson(exchange, 200, mData.presentationsOf(id));
                }
                break;
            }
            case "getDoc":
                sendJson(exchange, 200, mData.documents(base));
                break;
            case "getMessages": {
                Integer lastId = q.containsKey("lastid") ? number(q.get("lastid")) : Integer.valueOf(0);
                if (lastId == null) {
                    sendJson(exchange, 400, error("lastid must be a number"));
                } else {
                    sendJson(exchange, 200, mData.messagesAfter(lastId));
                }
                break;
            }
            case "getMenu":
                sendJson(exchange, 200, mData.menu(base));
                break;
            case "getVotingApi": {
                Integer id = number(q.get("sympoId"));
                if (id == null) {
                    sendJson(exchange, 400, error("sympoId must be a number"));
                } else {
                    sendJson(exchange, 200, mData.voting(id));
                }
                break;
            }
            case "getSpeakerSearch":
                sendJson(exchange, 200, mData.speakerSearch());
                break;
            case "setQa":
                keep(exchange, call, q, mData.checkQuestion(number(q.get("sympoId")), q.get("message")));
                break;
            case "setRating":
                keep(exchange, call, q, mData.checkRating(number(q.get("presid")), number(q.get("rating"))));
                break;
            case "setRatingComment":
                keep(exchange, call, q, mData.checkComment(number(q.get("presid")), q.get("comment")));
                break;
            case "setVoting":
                keep(exchange, call, q, mData.checkVote(number(q.get("sympoId")), number(q.get("roomId")),
                        number(q.get("answerId")), q.get("vote")));
                break;
            default:
                sendJson(exchange, 400, error("unknown call " + call));
        }
    }

    /** Keeps an accepted set* call and answers it as ServerResponse; a refusal is kept nowhere. */
    private void keep(HttpExchange exchange, String call, Map<String, String> q, String refusal) throws IOException {
        if (refusal != null) {
            sendJson(exchange, 200, error(refusal));
            return;
        }
        Map<String, String> params = new LinkedHashMap<>(q);
        params.remove("controller");
        params.remove(call);
        synchronized (mKept) {
            mKept.computeIfAbsent(call, k -> new ArrayList<>()).add(Collections.unmodifiableMap(params));
        }
        sendJson(exchange, 200, ok());
    }

    // The app's ServerResponse reads STATUS: isOk() is true for "OK" (any case).
    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", "OK");
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("STATUS", "ERROR");
        o.addProperty("MESSAGE", message);
        return o;
    }

    /** The base URL the client used (its Host header), so links lead back here; else url(). */
    private String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && HOST.matcher(host).matches()) {
            return "http://" + host + "/";
        }
        return url();
    }

    private void serveFile(HttpExchange exchange, String dir, String name, String type) throws IOException {
        Path file = dir == null || !ConferenceData.isPlainName(name) ? null : mDataDir.resolve(dir).resolve(name);
        if (file == null || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, error("not found: " + exchange.getRequestURI().getPath()));
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private void sendJson(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Query parameters in order; a key given twice keeps its last value. */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.remove(key);
            map.put(key, value);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static Integer number(String s) {
        if (s == null) return null;
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
