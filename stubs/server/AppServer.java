package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's server, on this machine (JDK only). It serves the price snapshot and the
 * series given in a data file (a properties file whose values are the JSON bodies: price,
 * series.1d, series.1m), and keeps every error report posted to it:
 * <ul>
 *   <li>GET /api/v1/widget/price: the snapshot;</li>
 *   <li>GET /api/v1/price/chart?range=R: series.R, or 404;</li>
 *   <li>POST /api/v1/client/error: prints and keeps the report; GET answers the kept ones.</li>
 * </ul>
 * Run: java stubs/server/AppServer.java [data file] [port]
 */
public final class AppServer {
    private final Properties data = new Properties();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    private AppServer(int port, Path dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(in);
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/api/v1/widget/price", ex -> answer(ex, data.getProperty("price")));
        http.createContext("/api/v1/price/chart", ex -> {
            String q = ex.getRequestURI().getQuery();
            String range = q != null && q.startsWith("range=") ? q.substring(6) : "";
            answer(ex, data.getProperty("series." + range));
        });
        http.createContext("/api/v1/client/error", ex -> {
            if ("POST".equals(ex.getRequestMethod())) {
                String report = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reports.add(report);
                System.out.println("error report: " + report);
                answer(ex, "{\"ok\":true}");
            } else {
                answer(ex, "[" + String.join(",", reports) + "]");
            }
        });
        http.start();
    }

    public static AppServer start(int port, Path dataFile) throws IOException {
        return new AppServer(port, dataFile);
    }

    /** The error reports received so far, in order. */
    public List<String> reports() {
        return reports;
    }

    public void stop() {
        http.stop(0);
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(json == null ? 404 : 200, json == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path dataFile = Paths.get(args.length > 0 ? args[0] : "stubs/server/prices.properties");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8787;
        start(port, dataFile);
        System.out.println("app server stand-in on http://localhost:" + port + " serving " + dataFile);
    }
}
