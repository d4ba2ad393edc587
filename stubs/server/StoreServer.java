/*
 * Stand-in for the app's server (reached through FeedbackApi at the address FeedbackApi.SERVER_PROPERTY
 * gives, by default http://127.0.0.1:8765): a small HTTP server on this machine, using the JDK's
 * com.sun.net.httpserver. It serves from the data files beside it (stubs/server/data):
 *   GET  /v1/flows    flows.json   the store feed (filters, stickers, AR stickers)
 *   GET  /v1/banners  banners.json the home page's banners
 *   GET  /v1/config   config.json  the remote config
 *   GET  /files/NAME  files/NAME   previews and the resources' zips
 *   POST /v1/feedback {"device_id","type","content"}: kept (getFeedback, and printed), answered
 *                     {"a":0}, or {"a":1} when the content is empty.
 * "${server}" in the JSON files becomes the address the client used, so the feed's links come back here.
 * Start it: main([port [data folder]]), port 8765 and stubs/server/data by default.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreServer {
    public static final int DEFAULT_PORT = 8765;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String> feedback = new CopyOnWriteArrayList<>();

    /**
     * Port 0 takes a free port.
     */
    public StoreServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/flows", json("flows.json"));
        server.createContext("/v1/banners", json("banners.json"));
        server.createContext("/v1/config", json("config.json"));
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/files/".length());
                File file = new File(new File(StoreServer.this.dataDir, "files"), name);
                if (name.contains("/") || name.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    String type = name.endsWith(".zip") ? "application/zip" : "image/png";
                    // A download client asks for a part ("Range: bytes=first-[last]").
                    Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
                    if (range.matches() && Integer.parseInt(range.group(1)) < bytes.length) {
                        int first = Integer.parseInt(range.group(1));
                        int last = range.group(2).isEmpty() ? bytes.length - 1
                                : Math.min(Integer.parseInt(range.group(2)), bytes.length - 1);
                        exchange.getResponseHeaders().set("Content-Range",
                                "bytes " + first + "-" + last + "/" + bytes.length);
                        send(exchange, 206, type, Arrays.copyOfRange(bytes, first, last + 1));
                    } else {
                        send(exchange, 200, type, bytes);
                    }
                }
            }
        });
        server.createContext("/v1/feedback", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject body = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
                String content = body.has("content") ? body.get("content").getAsString() : "";
                int code = 1;
                if (!content.trim().isEmpty()) {
                    feedback.add(content);
                    System.out.println("feedback (type " + body.get("type") + ", device "
                            + body.get("device_id") + "): " + content);
                    code = 0;
                }
                send(exchange, 200, "application/json", ("{\"a\":" + code + "}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.setExecutor(executor);
    }

    private HttpHandler json(final String fileName) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String text = new String(Files.readAllBytes(new File(dataDir, fileName).toPath()), StandardCharsets.UTF_8);
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                send(exchange, 200, "application/json",
                        text.replace("${server}", host).getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The address to give the app, e.g. "http://127.0.0.1:8765".
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The feedback texts received, oldest first.
     */
    public List<String> getFeedback() {
        return feedback;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StoreServer server = new StoreServer(dataDir, port);
        server.start();
        System.out.println("store server at " + server.getUrl() + ", serving " + dataDir.getAbsolutePath());
    }
}
