package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend (Const.HOST): a small working replacement on the JDK's HTTP
 * server, bound to 127.0.0.1. It answers the app's form POSTs at "path?action" with JSON computed
 * from the data in {@link Data}, serves one placeholder image for every address under /img/, and
 * the GET pages its actions register (report pages, uploaded images).
 * Settings: system property "beldanor.port" (default 8088) for {@link #main}; tests pass 0.
 */
public class StubServer {

    /** One backend action: takes the request's form fields, answers what is sent back as JSON. */
    public interface Action {
        Object handle(Map<String, String> p) throws Exception;
    }

    /** A GET address under a path prefix: the file's bytes (html or jpeg by the name), null when none. */
    public interface Page {
        byte[] get(String path) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    public final Data data;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        data = Data.load(url());
        MemberActions.register(this);
        MainActions.register(this);
        MapActions.register(this);
        BuildingActions.register(this);
        HouseActions.register(this);
        ChartActions.register(this);
        CityActions.register(this);
        ReportActions.register(this);
        LivingActions.register(this);
        DiaryActions.register(this);
        UserActions.register(this);
        http.createContext("/", this::serve);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.getInteger("beldanor.port", 8088));
        System.out.println("stub backend on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers an action under its "path?action" key, e.g. "/appv2.do?login". */
    public void on(String key, Action action) {
        actions.put(key, action);
    }

    /** Registers the GET addresses under a path prefix, e.g. "/upload/". */
    public void page(String prefix, Page page) {
        pages.put(prefix, page);
    }

    public static void log(String msg) {
        System.out.println("[stub backend] " + msg);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Files.readAllBytes(Paths.get(Data.dir(), "placeholder.png")));
                return;
            }
            for (Map.Entry<String, Page> e : pages.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    byte[] file;
                    synchronized (data) {
                        file = e.getValue().get(path);
                    }
                    send(ex, file == null ? 404 : 200, path.endsWith(".html") ? "text/html;charset=UTF-8" : "image/jpeg",
                            file == null ? new byte[0] : file);
                    return;
                }
            }
            String query = ex.getRequestURI().getRawQuery();
            String action = query == null ? "" : query.split("[&=]")[0];
            Map<String, String> params = form(query == null ? "" : query.substring(action.length()));
            params.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            Action handler = actions.get(path + "?" + action);
            if (handler == null) {
                log("no action " + path + "?" + action);
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            Object answer;
            synchronized (data) {
                answer = handler.handle(params);
            }
            send(ex, 200, "application/json;charset=UTF-8",
                    (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
