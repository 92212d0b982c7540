/*
 * Stand-in for the older catalog's XML list (movies.mgshare.com/xml/entries.php): the entries of
 * the categories in cat (genre, when given, is not kept by the data), newest first with sort=new,
 * else the most downloaded first, page_size to a page, page counted from 0, as
 * <entries><info pagecount="N"/><entry>...</entry></entries>. The data are catalog/entries.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CatalogEntriesXml {
    private static final String[] FIELDS = {"id", "name", "posterUrl", "desc", "directUrl", "category"};

    private CatalogEntriesXml() {
    }

    static void register(StandInServer server) {
        server.route("movies.mgshare.com", "/xml/entries.php", exchange -> CatalogApi.json(exchange, CatalogEntriesXml::entries));
    }

    private static void entries(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = StandInServer.params(exchange.getRequestURI().getRawQuery());
        List<String> categories = Arrays.asList(params.getOrDefault("cat", "").split(","));
        int pageSize = Integer.parseInt(params.getOrDefault("page_size", "12"));
        int page = Integer.parseInt(params.getOrDefault("page", "0"));
        JSONArray data = new JSONArray(StandInServer.data("catalog/entries.json"));
        List<JSONObject> entries = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            if (categories.contains(data.getJSONObject(i).getString("category"))) {
                entries.add(data.getJSONObject(i));
            }
        }
        entries.sort("new".equals(params.get("sort"))
                ? Comparator.comparing((JSONObject entry) -> entry.optString("added")).reversed()
                : Comparator.comparingInt((JSONObject entry) -> entry.optInt("downloads")).reversed());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<entries>\n");
        xml.append("<info pagecount=\"").append((entries.size() + pageSize - 1) / pageSize).append("\"/>\n");
        for (JSONObject entry : entries.subList(Math.min(page * pageSize, entries.size()),
                Math.min((page + 1) * pageSize, entries.size()))) {
            xml.append("<entry>");
            for (String field : FIELDS) {
                xml.append('<').append(field).append('>').append(entry.getString(field).replace("&", "&amp;"))
                        .append("</").append(field).append('>');
            }
            xml.append("</entry>\n");
        }
        StandInServer.send(exchange, 200, "text/xml; charset=utf-8", xml.append("</entries>\n").toString());
    }
}
