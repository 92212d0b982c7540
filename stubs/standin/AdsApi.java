/*
 * Stand-in for the catalog server's paywall texts (GET application/ads.json?lang=, under the
 * catalog base URL): the block of ads.json beside this file for the asked language, or the English
 * one when it has none, keyed by the language it is written in.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class AdsApi {

    private AdsApi() {
    }

    static void register(StandInServer server) {
        server.route("/application/ads.json", AdsApi::ads);
    }

    private static void ads(HttpExchange exchange) throws IOException {
        String lang = StandInServer.params(exchange.getRequestURI().getRawQuery()).getOrDefault("lang", "en");
        try {
            JSONObject all = new JSONObject(StandInServer.data("ads.json"));
            if (!all.has(lang)) {
                lang = "en";
            }
            JSONObject answer = new JSONObject().put(lang, all.getJSONObject(lang));
            StandInServer.send(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
