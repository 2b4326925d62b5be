// Stand-in for the app's backend API server (and the Twitter API): the in-memory server itself.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the app's backend API server: answers the APIs ApiCentralTT maps, on 127.0.0.1,
 * from an in-memory store seeded from the JSON files of a data folder (one member per file, named
 * after it) and changed by what the app sends. Each area's routes live in their own *Api class.
 * "http://{server}/" in the data stands for this server's own address.
 */
public class BackendServer {
    private final File dataDir;
    private final Map<String, Function<Request, Response>> routes = new HashMap<>();
    private final Map<String, Response> files = new HashMap<>();
    private JsonObject data;
    private HttpServer server;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
        reset();
        route("api/events", req -> {
            JsonObject event = new JsonObject();
            req.params.forEach(event::addProperty);
            list("events").add(event);
            return Response.ok(event);
        });
        UploadApi.register(this);
        LoginApi.register(this);
        ProfileApi.register(this);
        ScreensApi.register(this);
        ChatApi.register(this);
        TwitterApi.register(this);
        LoungeApi.register(this);
        ProgramApi.register(this);
    }

    /** Reloads the store from the data folder, forgetting everything sent since. */
    public synchronized void reset() {
        data = new JsonObject();
        files.clear();
        File[] dataFiles = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (dataFiles != null) {
            for (File file : dataFiles) {
                try {
                    data.add(file.getName().replace(".json", ""), JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public JsonObject data() {
        return data;
    }

    /** The array stored under name, created empty when missing. */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** Keeps a file sent to the server and answers the URL where it is served, with its content type. */
    public synchronized String keep(String type, byte[] content) {
        String path = "files/" + (files.size() + 1);
        files.put(path, Response.file(type, content));
        return baseUrl() + path;
    }

    public void route(String path, Function<Request, Response> handler) {
        routes.put(path, handler);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Request request = new Request();
            parseForm(request, exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestHeaders().containsKey("Authorization")) {
                request.params.put("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(request, body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                parseForm(request, new String(body, StandardCharsets.UTF_8));
            }
            Response file = files.get(path);
            Function<Request, Response> handler = file != null ? req -> file : routes.get(path);
            if (handler == null) {
                response = Response.error(404, "No such API: " + path);
            } else {
                synchronized (this) {
                    response = handler.apply(request);
                }
            }
        } catch (RuntimeException e) {
            response = Response.error(500, String.valueOf(e));
        }
        byte[] bytes = response.content != null ? response.content : response.body.replace("http://{server}/", baseUrl()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.type);
        if (response.status == 302) {
            exchange.getResponseHeaders().set("Location", response.body);
        }
        exchange.sendResponseHeaders(response.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void parseForm(Request request, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                request.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(Request request, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            if (headers.contains("filename=")) {
                request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                request.params.put(name, headers.substring(headers.indexOf("Content-Type: ") + 14).split("\r\n")[0]);
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
