/*
 * Stand-in for the search library's startup and informers servers (common.BuildConfig.STARTUP_URL,
 * https://startup.example/startup, and common.Config.INFORMERS_URL,
 * https://mobile.example/search/assistant). Startup answers the XML the library reads: the uuid
 * the request carries, or a new one, and the country of searchlib_bar.json. The informers answer
 * is that file's informers (weather, currency, traffic) for the cards the request asks for, with
 * their time to live; a request without cards gets 400.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SearchLibBarApi {

    private static final ObjectMapper JSON = new ObjectMapper();

    private SearchLibBarApi() {
    }

    static void register(StandInServer server) {
        server.route("/startup", exchange -> {
            String uuid = StandInServer.params(exchange.getRequestURI().getRawQuery()).get("uuid");
            if (uuid == null || uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString().replace("-", "");
            }
            StandInServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<startup><uuid>" + uuid + "</uuid><country>" + data().get("Country").asText()
                    + "</country></startup>");
        });
        server.route("/search/assistant", exchange -> {
            Map<String, String> params = StandInServer.params(exchange.getRequestURI().getRawQuery());
            if (params.get("cards") == null || params.get("cards").isEmpty()) {
                StandInServer.send(exchange, 400, "text/plain", "no cards asked for");
                return;
            }
            List<String> cards = Arrays.asList(params.get("cards").split(","));
            JsonNode data = data();
            ObjectNode answer = JSON.createObjectNode();
            ObjectNode ttl = answer.putObject("Ttl");
            for (JsonNode informer : data.get("Informers")) {
                String id = informer.get("Id").asText();
                if (cards.contains(id)) {
                    answer.withArray("Informers").add(informer);
                    ttl.set(id, data.get("Ttl").get(id));
                }
            }
            StandInServer.send(exchange, 200, "application/json", JSON.writeValueAsString(answer));
        });
    }

    private static JsonNode data() throws java.io.IOException {
        return JSON.readTree(StandInServer.data("searchlib_bar.json"));
    }
}
