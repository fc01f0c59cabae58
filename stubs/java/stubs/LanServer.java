/*
 * Stand-in for the test centre's LAN server (http://<Server IP>:93/), which cannot be had here.
 * API calls go to client/<endpoint>: the body is the encrypted JSON the app sends (StandInCrypto,
 * key from the "Authorization: Bearer <device code>" header), the reply is encrypted JSON
 * {status, message, data}. Files are served under Files/ and simages/. It reads its candidates,
 * tests and classes from the plain files under stubs/data and keeps what the app sends in memory
 * (State). Endpoints are added by the modules that call route().
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LanServer {
    /** An API endpoint: gets the decrypted request, the device code and the reply to fill. */
    public interface Endpoint {
        void handle(Map<String, Object> request, String deviceCode, Reply reply) throws Exception;
    }

    /** The reply of one API call. */
    public static final class Reply {
        public boolean status = true;
        public String message = "";
        public final Map<String, Object> data = new LinkedHashMap<>();

        public Reply fail(String text) {
            status = false;
            message = text;
            return this;
        }
    }

    public static final Gson GSON = new Gson();
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final List<Map.Entry<String, File>> folders = new ArrayList<>();
    public final File data;
    private HttpServer server;

    public LanServer(File data) {
        this.data = data;
    }

    /** Adds the API endpoint client/<name>. */
    public LanServer route(String name, Endpoint endpoint) {
        endpoints.put("/client/" + name, endpoint);
        return this;
    }

    /**
     * Serves the files of folder under the URL prefix (e.g. "/Files/Photo/"). Several folders may
     * share a prefix: the first one added that holds the file serves it.
     */
    public LanServer files(String prefix, File folder) {
        folders.add(new AbstractMap.SimpleImmutableEntry<>(prefix, folder));
        return this;
    }

    public LanServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = endpoints.get(path);
            if (endpoint != null) {
                api(exchange, endpoint);
                return;
            }
            for (Map.Entry<String, File> folder : folders) {
                if (path.startsWith(folder.getKey())) {
                    File file = new File(folder.getValue(), path.substring(folder.getKey().length()));
                    if (file.isFile() && file.getCanonicalPath().startsWith(folder.getValue().getCanonicalPath())) {
                        send(exchange, 200, Files.readAllBytes(file.toPath()));
                        return;
                    }
                }
            }
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, Endpoint endpoint) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            send(exchange, 401, "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = auth.substring(7).trim();
        String key = StandInCrypto.lanKey(code);
        Map<String, Object> request;
        try {
            request = GSON.fromJson(StandInCrypto.decrypt(read(exchange.getRequestBody()), key),
                    new TypeToken<Map<String, Object>>() { }.getType());
        } catch (Exception e) {
            send(exchange, 400, "Bad request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Reply reply = new Reply();
        endpoint.handle(request, code, reply);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", reply.status);
        body.put("message", reply.message);
        body.put("data", reply.data);
        send(exchange, 200, StandInCrypto.encrypt(GSON.toJson(body), key).getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads a state or data file (JSON) as type; empty where there is no such file. */
    public static <T> T load(File file, Type type, T empty) throws IOException {
        if (!file.isFile()) return empty;
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, type);
        }
    }

    /** Writes a state file (JSON) whole: a reader never sees it half written. */
    public static void save(File file, Object value) throws IOException {
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        Files.write(part.toPath(), GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
