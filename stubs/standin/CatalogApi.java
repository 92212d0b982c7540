/*
 * Stand-in for the catalog server's search API (under the catalog base URL) and the tracker its
 * torrents announce to (tracker.example): the catalog search and suggestions (POST search), the
 * torrent search (GET api/v1/torrents/search), the DHT search (GET dht/v1/torrents/search), the
 * .torrent files the torrent search names (GET torrents/NAME.torrent, made from the data file NAME
 * with 32 KiB pieces) and an HTTP tracker (GET announce, BEP 3 compact answers) that remembers who
 * announced. The data are catalog/catalog.json, torrents.json, dht.json and the torrents' files.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bt.torrent.maker.TorrentBuilder;

final class CatalogApi {
    private static final File DATA = new File(StandInServer.DIR, "catalog");
    private static final int PIECE_SIZE = 32 * 1024;
    static final String ANNOUNCE = "http://tracker.example/announce";

    /** The peers that announced, by info hash (lower-case hex). */
    private static final Map<String, Set<InetSocketAddress>> PEERS = new ConcurrentHashMap<>();

    private CatalogApi() {
    }

    static void register(StandInServer server) {
        server.route("/search", exchange -> json(exchange, CatalogApi::search));
        server.route("/api/v1/torrents/search", exchange -> json(exchange, e -> torrents(e, "torrents.json")));
        server.route("/dht/v1/torrents/search", exchange -> json(exchange, e -> torrents(e, "dht.json")));
        server.route("/torrents/", CatalogApi::torrentFile);
        server.route("/announce", CatalogApi::announce);
    }

    /** {query, limit} → the catalog entries whose title holds every word of the query. */
    private static void search(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(StandInServer.body(exchange));
        String query = request.optString("query");
        int limit = request.optInt("limit", 20);
        JSONArray found = new JSONArray();
        JSONArray catalog = new JSONArray(StandInServer.data("catalog/catalog.json"));
        for (int i = 0; i < catalog.length() && found.length() < limit; i++) {
            if (matches(catalog.getJSONObject(i).getString("title"), query)) {
                found.put(catalog.getJSONObject(i));
            }
        }
        StandInServer.send(exchange, 200, "application/json", found.toString());
    }

    /**
     * q → {data: [...]}, the entries of the file whose title holds every word of q; an entry
     * with a data file gets the torrent_url of its .torrent on this server.
     */
    private static void torrents(HttpExchange exchange, String file) throws IOException, JSONException {
        String query = StandInServer.params(exchange.getRequestURI().getRawQuery()).getOrDefault("q", "");
        String host = exchange.getRequestHeaders().getFirst("Host");
        String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://";
        JSONArray found = new JSONArray();
        JSONArray all = new JSONArray(StandInServer.data("catalog/" + file));
        for (int i = 0; i < all.length(); i++) {
            JSONObject torrent = all.getJSONObject(i);
            if (matches(torrent.getString("title"), query)) {
                if (torrent.has("file")) {
                    torrent.put("torrent_url", scheme + host + "/torrents/" + torrent.remove("file") + ".torrent");
                }
                found.put(torrent);
            }
        }
        StandInServer.send(exchange, 200, "application/json", new JSONObject().put("data", found).toString());
    }

    interface JsonHandler {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    /** Runs a handler that reads or writes JSON; a JSON error is a failed request. */
    static void json(HttpExchange exchange, JsonHandler handler) throws IOException {
        try {
            handler.handle(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static boolean matches(String title, String query) {
        String words = query.trim().toLowerCase(Locale.ROOT);
        if (words.isEmpty()) {
            return false;
        }
        for (String word : words.split("\\s+")) {
            if (!title.toLowerCase(Locale.ROOT).contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** The single-file torrent of a data file, announcing to this server's tracker. */
    private static void torrentFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(DATA, path.substring("/torrents/".length()).replaceFirst("\\.torrent$", ""));
        if (!path.endsWith(".torrent") || !file.isFile() || !file.getParentFile().equals(DATA)) {
            StandInServer.send(exchange, 404, "text/plain", "no such torrent");
            return;
        }
        StandInServer.send(exchange, 200, "application/x-bittorrent", torrent(file));
    }

    /** The .torrent of a data file of this folder, announcing to this server's tracker. */
    static byte[] torrent(File file) {
        return new TorrentBuilder().rootPath(DATA.toPath()).addFile(file.toPath())
                .pieceSize(PIECE_SIZE).announce(ANNOUNCE).build();
    }

    /** BEP 3: remembers the announcer (its address, the announced port) and answers with the others. */
    private static void announce(HttpExchange exchange) throws IOException {
        String infoHash = null;
        int port = 0;
        boolean stopped = false;
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1);
            if (key.equals("info_hash")) {
                StringBuilder hex = new StringBuilder();
                for (byte b : value.getBytes(StandardCharsets.ISO_8859_1)) {
                    hex.append(String.format("%02x", b));
                }
                infoHash = hex.toString();
            } else if (key.equals("port")) {
                port = Integer.parseInt(value);
            } else if (key.equals("event")) {
                stopped = value.equals("stopped");
            }
        }
        if (infoHash == null) {
            StandInServer.send(exchange, 400, "text/plain", "d14:failure reason12:no info_hashe");
            return;
        }
        InetSocketAddress self = new InetSocketAddress(exchange.getRemoteAddress().getAddress(), port);
        Set<InetSocketAddress> peers = PEERS.computeIfAbsent(infoHash, k -> ConcurrentHashMap.newKeySet());
        Set<InetSocketAddress> others = new LinkedHashSet<>(peers);
        others.remove(self);
        if (stopped) {
            peers.remove(self);
        } else if (port > 0) {
            peers.add(self);
        }
        // Peers always go out in BEP 23's compact form, six bytes per IPv4 peer, whatever the
        // compact parameter asks; plain BEP 3 lists them as dictionaries.
        ByteBuffer compact = ByteBuffer.allocate(others.size() * 6);
        for (InetSocketAddress peer : others) {
            byte[] ip = peer.getAddress().getAddress();
            if (ip.length == 4) {
                compact.put(ip).putShort((short) peer.getPort());
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("d8:intervali2e5:peers".getBytes(StandardCharsets.US_ASCII));
        body.write((compact.position() + ":").getBytes(StandardCharsets.US_ASCII));
        body.write(compact.array(), 0, compact.position());
        body.write('e');
        StandInServer.send(exchange, 200, "text/plain", body.toByteArray());
    }
}
