// Stand-in for the app's own server, which is not to be had: a small working server on the JDK's
// com.sun.net.httpserver that answers every path the app calls, keeping its state in memory.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The server: listens on 127.0.0.1, routes each path to ServerState (accounts, events,
 * subscriptions, leaderboard, coupons) or LanguageData (the dictionary, read from the language
 * data the app ships). Replies are the envelope ApiResponse reads: {"status":"ok","data":...}, or
 * {"status":"error","error":{"errorCode":N,"errorText":"..."}} with the codes of
 * EasyApiRequest.getExceptionByCode. Files (zips, audio, pictures) are sent as they are.
 */
public class LocalServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Map<String, Route> mRoutes = new HashMap<String, Route>();

    /**
     * Starts a server on a free port. assetsDir is the folder holding languageData/.
     */
    public static LocalServer start(File assetsDir) throws IOException {
        return start(assetsDir, 0);
    }

    public static LocalServer start(File assetsDir, int port) throws IOException {
        return new LocalServer(assetsDir, port);
    }

    private LocalServer(File assetsDir, int port) throws IOException {
        LanguageData data = new LanguageData(new File(assetsDir, "languageData"));
        ServerState state = new ServerState(data);
        addRoutes(state, data);

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "localserver");
                thread.setDaemon(true);
                return thread;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
    }

    /**
     * "http://127.0.0.1:PORT/".
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * Arguments: [assets dir (default src/main/assets)] [port (default: any free one)].
     */
    public static void main(String[] args) throws IOException {
        String assets = "src/main/assets";
        int port = 0;
        for (String arg : args) {
            if (arg.matches("\\d+")) {
                port = Integer.parseInt(arg);
            } else {
                assets = arg;
            }
        }
        LocalServer server = start(new File(assets), port);
        System.out.println(server.getUrl());
    }

    private void addRoutes(final ServerState s, final LanguageData d) {
        get("/user/account/login/", new Handler() { public Object handle(Request r) throws ApiException { return s.login(r); } });
        get("/user/account/token/", new Handler() { public Object handle(Request r) throws ApiException { return s.token(r); } });
        post("/user/account/attach/", new Handler() { public Object handle(Request r) throws ApiException { return s.attach(r); } });
        post("/user/account/register/", new Handler() { public Object handle(Request r) throws ApiException { return s.register(r); } });
        post("/user/account/update/", new Handler() { public Object handle(Request r) throws ApiException { return s.update(r); } });
        post("/user/application/register/", new Handler() { public Object handle(Request r) throws ApiException { return s.applicationRegister(r); } });
        post("/user/application/update/", new Handler() { public Object handle(Request r) throws ApiException { return s.applicationUpdate(r); } });
        get("/user/contact/count/", new Handler() { public Object handle(Request r) throws ApiException { return s.contactCount(r); } });
        post("/user/contact/invite/", new Handler() { public Object handle(Request r) throws ApiException { return s.contactInvite(r); } });
        get("/user/info/get/", new Handler() { public Object handle(Request r) throws ApiException { return s.infoGet(r); } });
        post("/user/info/set/", new Handler() { public Object handle(Request r) throws ApiException { return s.infoSet(r); } });
        get("/user/info/invites/", new Handler() { public Object handle(Request r) throws ApiException { return s.infoInvites(r); } });
        get("/user/info/subscription/", new Handler() { public Object handle(Request r) throws ApiException { return s.infoSubscription(r); } });
        get("/user/info/unlocks/", new Handler() { public Object handle(Request r) throws ApiException { return s.infoUnlocks(r); } });
        post("/user/purchase/", new Handler() { public Object handle(Request r) throws ApiException { return s.purchase(r, false); } });
        post("/user/purchase/unlock/", new Handler() { public Object handle(Request r) throws ApiException { return s.purchase(r, true); } });
        get("/user/subscription/info/", new Handler() { public Object handle(Request r) throws ApiException { return s.subscriptionInfo(r); } });
        post("/user/subscription/update/", new Handler() { public Object handle(Request r) throws ApiException { return s.subscriptionUpdate(r); } });
        get("/user/leaderboard/list/", new Handler() { public Object handle(Request r) throws ApiException { return s.leaderboard(r); } });
        get("/user/avatar/", new Handler() { public Object handle(Request r) throws ApiException { return s.avatar(r); } });
        get("/coupon/list/", new Handler() { public Object handle(Request r) throws ApiException { return s.couponList(r); } });
        post("/coupon/activate/", new Handler() { public Object handle(Request r) throws ApiException { return s.couponActivate(r); } });
        get("/coupon/image/", new Handler() { public Object handle(Request r) throws ApiException { return s.couponImage(r); } });
        post("/event/user/push/", new Handler() { public Object handle(Request r) throws ApiException { return s.push(r, false); } });
        get("/event/user/fetch/", new Handler() { public Object handle(Request r) throws ApiException { return s.fetch(r, false); } });
        post("/event/progress/push/", new Handler() { public Object handle(Request r) throws ApiException { return s.push(r, true); } });
        get("/event/progress/fetch/", new Handler() { public Object handle(Request r) throws ApiException { return s.fetch(r, true); } });
        post("/event/statistics/push/", new Handler() { public Object handle(Request r) throws ApiException { return s.statisticsPush(r); } });
        post("/feedback/send/", new Handler() { public Object handle(Request r) throws ApiException { return s.feedback(r); } });
        get("/share/picture/", new Handler() { public Object handle(Request r) throws ApiException { return s.sharePicture(r); } });
        get("/dictionary/language/list/", new Handler() { public Object handle(Request r) throws ApiException { s.user(r); return d.languageList(); } });
        get("/dictionary/languagePair/list/", new Handler() { public Object handle(Request r) throws ApiException { s.user(r); return d.languagePairList(); } });
        get("/dictionary/languagePair/getData/", new Handler() { public Object handle(Request r) throws ApiException { s.user(r); return d.getData(r); } });
        get("/dictionary/languagePair/getAudioAndTermsData/", new Handler() { public Object handle(Request r) throws ApiException { s.user(r); return d.getAudioAndTermsData(r); } });
        get("/dictionary/languagePair/dataZip/", new Handler() { public Object handle(Request r) throws ApiException { return d.dataZip(r); } });
        get("/dictionary/languagePair/termsZip/", new Handler() { public Object handle(Request r) throws ApiException { return d.termsZip(r); } });
        get("/dictionary/wordPair/example/", new Handler() { public Object handle(Request r) throws ApiException { s.user(r); return d.examples(r); } });
        post("/dictionary/wordPair/info/", new Handler() { public Object handle(Request r) throws ApiException { s.user(r); return d.wordPairInfo(r); } });
        get("/dictionary/word/audio/", new Handler() { public Object handle(Request r) throws ApiException { return d.audio(r); } });
    }

    private void get(String path, Handler handler) {
        mRoutes.put(path, new Route("GET", handler));
    }

    private void post(String path, Handler handler) {
        mRoutes.put(path, new Route("POST", handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.endsWith("/")) {
                path += "/";
            }
            Route route = mRoutes.get(path);
            Object result;
            int status = 200;
            if (route == null) {
                status = 404;
                result = error(2, "no such path: " + path);
            } else if (!route.method.equals(exchange.getRequestMethod())) {
                status = 405;
                result = error(2, path + " takes " + route.method);
            } else {
                try {
                    result = envelope(route.handler.handle(new Request(exchange)));
                } catch (ApiException e) {
                    result = error(e.code, e.getMessage());
                    // A file that can't be given is a failed download, not an answer to store.
                    if (isFilePath(path)) {
                        status = 404;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    result = error(0, String.valueOf(e));
                }
            }
            if (result instanceof Binary) {
                Binary binary = (Binary) result;
                send(exchange, status, binary.contentType, binary.bytes);
            } else {
                send(exchange, status, "application/json; charset=UTF-8", GSON.toJson((JsonElement) result).getBytes("UTF-8"));
            }
        } finally {
            exchange.close();
        }
    }

    private static boolean isFilePath(String path) {
        return path.endsWith("Zip/") || path.endsWith("/audio/") || path.endsWith("/image/")
                || path.equals("/user/avatar/") || path.equals("/share/picture/");
    }

    private static Object envelope(Object data) {
        if (data instanceof Binary) {
            return data;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.add("data", data == null ? JsonNull.INSTANCE : (JsonElement) data);
        return reply;
    }

    private static JsonObject error(int code, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorText", text);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.add("error", error);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    interface Handler {
        /**
         * Returns the data of the reply (a JsonElement, or null), or a Binary for a file.
         */
        Object handle(Request request) throws ApiException;
    }

    private static final class Route {
        final String method;
        final Handler handler;

        Route(String method, Handler handler) {
            this.method = method;
            this.handler = handler;
        }
    }

    /**
     * A reply that is a file.
     */
    static final class Binary {
        final String contentType;
        final byte[] bytes;

        Binary(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /**
     * A failure with one of the error codes the app maps in EasyApiRequest.getExceptionByCode.
     */
    static final class ApiException extends Exception {
        final int code;

        ApiException(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /**
     * The query and (for a form POST) the form fields, each name with all its values. They are
     * kept apart because "key" is the session key in the query and the application key in the
     * form of /user/application/register/.
     */
    static final class Request {
        final Map<String, List<String>> query;
        final Map<String, List<String>> form;
        /**
         * This server's address as the client reached it, with a trailing slash.
         */
        final String baseUrl;

        Request(HttpExchange exchange) throws IOException {
            query = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form = parse(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            } else {
                form = new HashMap<String, List<String>>();
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            }
            baseUrl = "http://" + host + "/";
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        /**
         * The form field, else the query parameter; null when neither is there.
         */
        String param(String name) {
            List<String> values = form.get(name);
            return values != null ? values.get(0) : query(name);
        }

        List<String> params(String name) {
            List<String> all = new ArrayList<String>();
            if (form.containsKey(name)) {
                all.addAll(form.get(name));
            }
            if (query.containsKey(name)) {
                all.addAll(query.get(name));
            }
            return all;
        }

        String required(String name) throws ApiException {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw new ApiException(1, "missing parameter " + name);
            }
            return value;
        }

        int requiredInt(String name) throws ApiException {
            return (int) toLong(name, required(name));
        }

        long optLong(String name, long defaultValue) throws ApiException {
            String value = param(name);
            return value == null || value.isEmpty() ? defaultValue : toLong(name, value);
        }

        private static long toLong(String name, String value) throws ApiException {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiException(1, "parameter " + name + " is not a number: " + value);
            }
        }

        private static Map<String, List<String>> parse(String text) throws UnsupportedEncodingException {
            Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
            if (text == null || text.isEmpty()) {
                return map;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                List<String> values = map.get(name);
                if (values == null) {
                    values = new ArrayList<String>();
                    map.put(name, values);
                }
                values.add(value);
            }
            return map;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
