/*
 * Stand-in for the catalog site's pages that the program's WebView shows (under the catalog base
 * URL): the catalogue (GET catalogue/), its sections viewing, bookmarks and history
 * (GET catalogue/SECTION/), an entry's page with its torrents as magnet links (GET
 * catalogue/TYPE/NAME/) and the redirect to a section (GET redirect/?to=SECTION). Each page is
 * small HTML whose links call the program's bridge (nativeInterface: magnetDownload, onBackClick,
 * authRequest). The data are catalog/catalog.json, sections.json and torrents.json. The older
 * catalog's XML list is registered with them (CatalogEntriesXml).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bt.metainfo.MetadataService;
import bt.protocol.Protocols;

final class CatalogPages {

    private CatalogPages() {
    }

    static void register(StandInServer server) {
        server.route("/catalogue/", exchange -> CatalogApi.json(exchange, CatalogPages::page));
        server.route("/redirect/", CatalogPages::redirect);
        CatalogEntriesXml.register(server);
    }

    /** to=SECTION → the section's page, the other parameters kept. */
    private static void redirect(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange.getRequestURI().getRawQuery());
        StringBuilder location = new StringBuilder("/catalogue/" + params.remove("to") + "/");
        String separator = "?";
        for (Map.Entry<String, String> param : params.entrySet()) {
            location.append(separator).append(param.getKey()).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            separator = "&";
        }
        exchange.getResponseHeaders().set("Location", location.toString());
        StandInServer.send(exchange, 302, "text/plain", "");
    }

    private static void page(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/|/$", "");
        JSONArray catalog = new JSONArray(StandInServer.data("catalog/catalog.json"));
        JSONObject sections = new JSONObject(StandInServer.data("catalog/sections.json"));
        String section = path.substring("catalogue".length()).replaceFirst("^/", "");
        StringBuilder body = new StringBuilder();
        if (section.isEmpty() || sections.has(section)) {
            body.append("<h1>").append(section.isEmpty() ? "Catalog" : section).append("</h1>\n");
            if (!section.isEmpty()) {
                // a user's lists need the user: the program sends the tokens or opens its login
                body.append("<script>nativeInterface.authRequest('authIsNeed')</script>\n");
            }
            JSONArray urls = sections.optJSONArray(section);
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject entry = catalog.getJSONObject(i);
                if (urls == null || listed(urls, entry.getString("catalogue_url"))) {
                    body.append("<p><a href=\"/").append(entry.getString("catalogue_url")).append("/\">")
                            .append(entry.getString("title")).append("</a></p>\n");
                }
            }
        } else {
            JSONObject entry = null;
            for (int i = 0; i < catalog.length() && entry == null; i++) {
                if (catalog.getJSONObject(i).getString("catalogue_url").equals(path)) {
                    entry = catalog.getJSONObject(i);
                }
            }
            if (entry == null) {
                StandInServer.send(exchange, 404, "text/html", "<p>No such page</p>");
                return;
            }
            body.append("<h1>").append(entry.getString("title")).append(" (")
                    .append(entry.getString("release_date")).append(")</h1>\n");
            JSONArray torrents = new JSONArray(StandInServer.data("catalog/torrents.json"));
            for (int i = 0; i < torrents.length(); i++) {
                JSONObject torrent = torrents.getJSONObject(i);
                if (CatalogApi.matches(torrent.getString("title"), entry.getString("title"))) {
                    body.append("<p><a href=\"javascript:nativeInterface.magnetDownload('").append(magnet(torrent))
                            .append("')\">").append(torrent.getString("title")).append(", ")
                            .append(torrent.getString("ripping")).append(", ")
                            .append(torrent.getString("size")).append("</a></p>\n");
                }
            }
        }
        StandInServer.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><body>\n"
                + "<script>window.setExternalParams = function(params) { window.tokens = JSON.parse(params) }</script>\n"
                + "<p><a href=\"javascript:nativeInterface.onBackClick()\">Back</a>"
                + " <a href=\"javascript:nativeInterface.authRequest('login')\">Sign in</a></p>\n"
                + body + "</body></html>\n");
    }

    private static boolean listed(JSONArray urls, String url) throws JSONException {
        for (int i = 0; i < urls.length(); i++) {
            if (urls.getString(i).equals(url)) {
                return true;
            }
        }
        return false;
    }

    /** The torrent's magnet link: its info hash (of its data file's .torrent), name and tracker. */
    private static String magnet(JSONObject torrent) throws JSONException {
        String infoHash = torrent.optString("infohash");
        String name = torrent.getString("title");
        if (torrent.has("file")) {
            byte[] file = CatalogApi.torrent(new File(StandInServer.DIR, "catalog/" + torrent.getString("file")));
            infoHash = Protocols.toHex(new MetadataService().fromByteArray(file).getTorrentId().getBytes());
            name = torrent.getString("file");
        }
        return "magnet:?xt=urn:btih:" + infoHash + "&dn=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
                + "&tr=" + URLEncoder.encode(CatalogApi.ANNOUNCE, StandardCharsets.UTF_8);
    }
}
