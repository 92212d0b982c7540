/*
 * Stand-in for the servers the program and its libraries call (catalog API, account, store, the
 * search library's hosts, ...): one in-process server on the JDK's HTTP server, doing the work
 * from the small data files beside this file. It listens on 127.0.0.1 only: HTTP on port 80 and
 * HTTPS on port 443 (self-signed certificate in standin.p12) for the fixed hosts that stubs/hosts
 * maps to 127.0.0.1, and the same routes serve the catalog base URL (baseUrl()).
 * Each part of the API registers its routes in start() through its own class in this folder.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** The folder of this file and its data, relative to the project's folder. */
    public static final File DIR = new File(System.getProperty("standin.dir", "stubs/standin"));

    private static StandInServer sInstance;

    private final HttpServer mHttp;
    private final HttpsServer mHttps;
    /** Each path's handlers by host ("" for any host). */
    private final Map<String, Map<String, HttpHandler>> mRoutes = new LinkedHashMap<>();

    private StandInServer() throws Exception {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.http.port", 80)), 0);
        mHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.https.port", 443)), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "standin.p12"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        mHttps.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttps.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Starts the one server of this JVM, once; later calls return it.
     */
    public static synchronized StandInServer start() throws Exception {
        if (sInstance == null) {
            StandInServer server = new StandInServer();
            // each part of the API registers its routes here
            AdsApi.register(server);
            SearchLibConfigApi.register(server);
            CatalogApi.register(server);
            CatalogPages.register(server);
            YoutubeApi.register(server);
            StoreApi.register(server);
            AccountApi.register(server);
            SearchLibSuggestApi.register(server);
            SearchLibBarApi.register(server);
            server.mHttp.start();
            server.mHttps.start();
            sInstance = server;
        }
        return sInstance;
    }

    /** The catalog base URL that the pref catalog_url takes, with its trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
    }

    /** Serves the path prefix on both the HTTP and the HTTPS port, for any host. */
    public void route(String path, HttpHandler handler) {
        route(null, path, handler);
    }

    /**
     * Serves the path prefix for requests to that host (null: any host), on both ports: two
     * fixed hosts may name the same path.
     */
    public synchronized void route(String host, String path, HttpHandler handler) {
        Map<String, HttpHandler> hosts = mRoutes.get(path);
        if (hosts == null) {
            Map<String, HttpHandler> byHost = hosts = new ConcurrentHashMap<>();
            HttpHandler guarded = exchange -> {
                try {
                    String name = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                    HttpHandler chosen = byHost.getOrDefault(name, byHost.get(""));
                    if (chosen == null) {
                        send(exchange, 404, "text/plain", "no route for " + name + path);
                    } else {
                        chosen.handle(exchange);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            };
            mRoutes.put(path, hosts);
            mHttp.createContext(path, guarded);
            mHttps.createContext(path, guarded);
        }
        hosts.put(host == null ? "" : host, handler);
    }

    /** A data file of this folder, as text. */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8);
    }

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The query's parameters (and a form body's, when given), decoded. */
    public static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    public static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
