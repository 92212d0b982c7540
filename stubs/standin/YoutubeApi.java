/*
 * Stand-in for the video search API that the search's video screens call (www.googleapis.com,
 * youtube/v3): GET youtube/v3/search (q → items with id.videoId, snippet.title and
 * snippet.thumbnails.high.url, the videos whose title holds every word of q) and GET
 * youtube/v3/videos (id → items with contentDetails.duration). The data are catalog/videos.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class YoutubeApi {
    private YoutubeApi() {
    }

    static void register(StandInServer server) {
        server.route("/youtube/v3/search", exchange -> CatalogApi.json(exchange, YoutubeApi::search));
        server.route("/youtube/v3/videos", exchange -> CatalogApi.json(exchange, YoutubeApi::videos));
    }

    private static void search(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = StandInServer.params(exchange.getRequestURI().getRawQuery());
        String query = params.getOrDefault("q", "");
        JSONArray items = new JSONArray();
        JSONArray videos = new JSONArray(StandInServer.data("catalog/videos.json"));
        // All matches come back at once, with no maxResults limit or nextPageToken; the real
        // endpoint returns five by default and pages the rest.
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (CatalogApi.matches(video.getString("title"), query)) {
                String id = video.getString("videoId");
                items.put(new JSONObject()
                        .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", id))
                        .put("snippet", new JSONObject().put("title", video.getString("title"))
                                .put("thumbnails", new JSONObject().put("high", new JSONObject()
                                        .put("url", "https://www.googleapis.com/youtube/v3/thumbnails/" + id + ".png")))));
            }
        }
        StandInServer.send(exchange, 200, "application/json", new JSONObject().put("items", items).toString());
    }

    private static void videos(HttpExchange exchange) throws IOException, JSONException {
        String id = StandInServer.params(exchange.getRequestURI().getRawQuery()).getOrDefault("id", "");
        JSONArray items = new JSONArray();
        JSONArray videos = new JSONArray(StandInServer.data("catalog/videos.json"));
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            // A comma-separated id list matches nothing here; the real endpoint takes several ids.
            if (video.getString("videoId").equals(id)) {
                items.put(new JSONObject().put("id", id)
                        .put("contentDetails", new JSONObject().put("duration", video.getString("duration"))));
            }
        }
        StandInServer.send(exchange, 200, "application/json", new JSONObject().put("items", items).toString());
    }
}
