/*
 * Stand-in for the search library's config server (common.BuildConfig.SEARCHLIB_CONFIG_URL,
 * https://tracker.example/track): answers how an install came (its install type, optin or optout)
 * by the tracking id that the install referrer gave, from searchlib_installs.properties beside
 * this file; an unknown tracking id gets 404.
 */
package standin;

import java.io.StringReader;
import java.util.Properties;

public final class SearchLibConfigApi {

    private SearchLibConfigApi() {
    }

    static void register(StandInServer server) {
        server.route("/track", exchange -> {
            Properties installs = new Properties();
            installs.load(new StringReader(StandInServer.data("searchlib_installs.properties")));
            String installType = installs.getProperty(String.valueOf(
                    StandInServer.params(exchange.getRequestURI().getRawQuery()).get("ym_tracking_id")));
            if (installType == null) {
                StandInServer.send(exchange, 404, "text/plain", "unknown tracking id");
            } else {
                StandInServer.send(exchange, 200, "application/json",
                        "{\"SearchLib\":{\"InstallType\":\"" + installType + "\"}}");
            }
        });
    }
}
