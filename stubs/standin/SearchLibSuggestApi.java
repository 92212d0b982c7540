/*
 * Stand-in for the search library's suggest server (the string suggest_url,
 * https://mobile.example/suggest?part=) and its voice search upload (common.Config.MAPS_AUDIO_URL,
 * https://maps.example/searchaudio). Suggestions: the entries of searchlib_suggests.json beside
 * this file whose query starts with the typed part (ignoring case), as {"Suggests":[{"Query",
 * "Description","Fact"}]}. Voice upload: reads the multipart form; an upload whose "record" part
 * is not audio/pcm or that has no "lang" text is refused with 400; an accepted one's text parts
 * are kept in voiceUploads.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchLibSuggestApi {

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^Content-Type:\\s*(.*)$");

    /** The text parts (name, value) of each accepted voice upload, in arrival order. */
    public static final List<Map<String, String>> voiceUploads = new CopyOnWriteArrayList<>();

    private SearchLibSuggestApi() {
    }

    static void register(StandInServer server) {
        server.route("/suggest", SearchLibSuggestApi::suggest);
        server.route("/searchaudio", SearchLibSuggestApi::searchAudio);
    }

    private static void suggest(HttpExchange exchange) throws IOException {
        String part = StandInServer.params(exchange.getRequestURI().getRawQuery())
                .getOrDefault("part", "").toLowerCase(Locale.ROOT);
        try {
            JSONArray all = new JSONArray(StandInServer.data("searchlib_suggests.json"));
            JSONArray suggests = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject suggest = all.getJSONObject(i);
                if (!part.isEmpty() && suggest.getString("Query").toLowerCase(Locale.ROOT).startsWith(part)) {
                    suggests.put(suggest);
                }
            }
            StandInServer.send(exchange, 200, "application/json",
                    new JSONObject().put("Suggests", suggests).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void searchAudio(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int boundaryAt = type.indexOf("boundary=");
        if (!"POST".equals(exchange.getRequestMethod()) || boundaryAt < 0) {
            StandInServer.send(exchange, 400, "text/plain", "multipart form expected");
            return;
        }
        // ISO-8859-1 keeps each byte of the audio as one char
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> texts = new LinkedHashMap<>();
        String recordType = null;
        for (String part : body.split(Pattern.quote("--" + type.substring(boundaryAt + "boundary=".length())) + "(--)?\r\n")) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                continue;
            }
            Matcher partType = PART_TYPE.matcher(part.substring(0, headersEnd));
            String contentType = partType.find() ? partType.group(1).trim() : "text/plain";
            String value = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            if ("record".equals(name.group(1))) {
                recordType = contentType;
            } else if (contentType.startsWith("text/plain")) {
                texts.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (!"audio/pcm".equals(recordType) || !texts.containsKey("lang")) {
            StandInServer.send(exchange, 400, "text/plain", "record (audio/pcm) and lang expected");
            return;
        }
        voiceUploads.add(texts);
        StandInServer.send(exchange, 200, "text/plain", "ok");
    }
}
