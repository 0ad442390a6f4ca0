// Stand-in for the app's cloud API: a small HTTP server on loopback that keeps real state (accounts, cameras, ...)
// and answers the paths of jobs.md 6.1 in the JSON shapes that the app's beans read. Not the real service.
package standin.cloud;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class CloudServer {

    /** An account of the service; sub-accounts carry their owner's userId in pId. */
    public static class Account {
        public int userId;
        public String loginName;
        public String pwd;
        public String nickname;
        public String pId = "";
        public String registerId = "";
        public String headPoritraitUrl = "";
        public String callPhone = "";
    }

    /** A camera bound to an account. */
    public static class Camera {
        public String deviceId;
        public String deviceName;
        public int ownerUserId;
        public String topVersion = "20200101";
        public String versionType = "5";
        public String createTime = "";
    }

    private final Gson gson = new Gson();
    private final Map<String, Function<Map<String, String>, Object>> routes = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Camera> cameras = new LinkedHashMap<>();
    /** The app version record that /version_1/app/queryAppInfo answers. */
    public String topVersionNo = "1.0.0";
    public boolean yesUpdate = false;
    public String versionDes = "";
    private int nextUserId = 1000;
    private HttpServer server;

    public CloudServer() {
        routes.put("/version_1/app/queryAppInfo", p -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("topVersionNo", topVersionNo);
            data.put("yesUpdate", yesUpdate);
            data.put("des", versionDes);
            return ok(data);
        });
        routes.put("/version_1/app/login", p -> {
            Account a = accounts.get(p.get("phone"));
            if (a == null) return fail("Account does not exist");
            if (!a.pwd.equals(p.get("pwd"))) return fail("Wrong password");
            if (p.get("registerId") != null) a.registerId = p.get("registerId");
            return ok(a);
        });
        routes.put("/app/register", p -> {
            String name = p.get("phone");
            if (isEmpty(name) || isEmpty(p.get("pwd"))) return fail("Account and password are required");
            if (accounts.containsKey(name)) return fail("Account already exists");
            Account a = addAccount(name, p.get("pwd"));
            a.registerId = p.getOrDefault("registerId", "");
            return ok(null);
        });
        routes.put("/app/modifyPwd", p -> {
            Account a = accounts.get(p.get("phone"));
            if (a == null) return fail("Account does not exist");
            a.pwd = p.get("pwd");
            return ok(null);
        });
        routes.put("/version_1/app/updateRegisterId", p -> {
            Account a = byUserId(p.get("userId"));
            if (a == null) return fail("Account does not exist");
            a.registerId = p.get("registerId");
            return ok(null);
        });
        routes.put("/app/getDeviceIdForApp", p -> {
            Account a = byUserId(p.get("userId"));
            if (a == null) return fail("Account does not exist");
            int owner = isEmpty(a.pId) ? a.userId : Integer.parseInt(a.pId);
            List<Object> list = new ArrayList<>();
            int sort = 0;
            for (Camera c : cameras.values()) {
                if (c.ownerUserId != owner) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("uId", c.ownerUserId);
                m.put("deviceId", c.deviceId);
                m.put("deviceName", c.deviceName);
                m.put("createTime", c.createTime);
                m.put("topVersion", c.topVersion);
                m.put("versionType", c.versionType);
                m.put("sort", String.valueOf(sort++));
                list.add(m);
            }
            Map<String, Object> r = ok(null);
            r.put("cameraModels", list);
            return r;
        });
    }

    public synchronized Account addAccount(String loginName, String pwd) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.loginName = loginName;
        a.pwd = pwd;
        a.nickname = loginName;
        accounts.put(loginName, a);
        return a;
    }

    public synchronized Camera addCamera(String deviceId, String name, int ownerUserId) {
        Camera c = new Camera();
        c.deviceId = deviceId;
        c.deviceName = name;
        c.ownerUserId = ownerUserId;
        cameras.put(deviceId, c);
        return c;
    }

    public Account byUserId(String userId) {
        for (Account a : accounts.values()) {
            if (String.valueOf(a.userId).equals(userId)) return a;
        }
        return null;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("is_success", 1);
        if (data != null) r.put("data", data);
        return r;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("is_success", 0);
        r.put("message", message);
        return r;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port); returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Function<Map<String, String>, Object> route = routes.get(path);
        byte[] out;
        int status = 200;
        if (route == null) {
            status = 404;
            out = gson.toJson(fail("Unknown path " + path)).getBytes(StandardCharsets.UTF_8);
        } else {
            Map<String, String> params = params(ex);
            synchronized (this) {
                out = gson.toJson(route.apply(params)).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Form fields, the query string, or the members of a JSON object body. */
    @SuppressWarnings("unchecked")
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) {
            Map<String, Object> m = gson.fromJson(body, Map.class);
            if (m != null) {
                for (Map.Entry<String, Object> e : m.entrySet()) {
                    Object v = e.getValue();
                    p.put(e.getKey(), v instanceof String ? (String) v : gson.toJson(v));
                }
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (isEmpty(s)) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toString(StandardCharsets.UTF_8);
    }

    /** Runs the stand-in on its own: java standin.cloud.CloudServer [port]. */
    public static void main(String[] args) throws IOException {
        String url = new CloudServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("cloud stand-in listening on " + url);
    }
}
