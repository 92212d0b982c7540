/*
 * Stand-in for the account API under the catalog base URL + api/v1/: POST auth/login/basic
 * {email, password} (checks the stored user's password), auth/registration/basic {email, password,
 * install_id} (stores the user; a taken email is refused), users/password/remind {email},
 * auth/login/firebase {access_token, device} (the Firebase ID token's payload names the user),
 * auth/login/vk/android {access_token, email} and auth/refresh (the Authorization header's refresh
 * token). A sign-in answers {data: {access_token, refresh_token}}, the access token a JWT whose
 * payload carries the user; a refusal answers {errors: {common: message}}. The users are kept in
 * memory, starting from account/users.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountApi {
    /** The users by email. */
    private static final Map<String, JSONObject> sUsers = new HashMap<>();
    /** The email of each refresh token given. */
    private static final Map<String, String> sRefreshTokens = new HashMap<>();

    private AccountApi() {
    }

    static void register(StandInServer server) throws IOException, JSONException {
        JSONArray users = new JSONArray(StandInServer.data("account/users.json"));
        for (int i = 0; i < users.length(); i++) {
            sUsers.put(users.getJSONObject(i).getString("email"), users.getJSONObject(i));
        }
        server.route("/api/v1/auth/login/basic", exchange -> CatalogApi.json(exchange, AccountApi::login));
        server.route("/api/v1/auth/registration/basic", exchange -> CatalogApi.json(exchange, AccountApi::registration));
        server.route("/api/v1/users/password/remind", exchange -> CatalogApi.json(exchange, AccountApi::remind));
        server.route("/api/v1/auth/login/firebase", exchange -> CatalogApi.json(exchange, AccountApi::firebase));
        server.route("/api/v1/auth/login/vk/android", exchange -> CatalogApi.json(exchange, AccountApi::vk));
        server.route("/api/v1/auth/refresh", exchange -> CatalogApi.json(exchange, AccountApi::refresh));
    }

    private static void login(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(StandInServer.body(exchange));
        JSONObject user;
        synchronized (sUsers) {
            user = sUsers.get(request.optString("email"));
        }
        if (user == null || !user.optString("password").equals(request.optString("password"))) {
            refuse(exchange, 401, "Wrong email or password");
        } else {
            signIn(exchange, user);
        }
    }

    private static void registration(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(StandInServer.body(exchange));
        String email = request.optString("email");
        String password = request.optString("password");
        if (email.indexOf('@') < 1 || password.isEmpty()) {
            refuse(exchange, 422, "An email and a password are needed");
            return;
        }
        synchronized (sUsers) {
            if (sUsers.containsKey(email)) {
                refuse(exchange, 422, "This email is already registered");
                return;
            }
            sUsers.put(email, newUser(email, email.substring(0, email.indexOf('@')), "").put("password", password));
        }
        signIn(exchange, sUsers.get(email));
    }

    private static void remind(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(StandInServer.body(exchange));
        synchronized (sUsers) {
            if (!sUsers.containsKey(request.optString("email"))) {
                refuse(exchange, 404, "No user has this email");
                return;
            }
        }
        StandInServer.send(exchange, 200, "application/json", new JSONObject().put("data", new JSONObject()).toString());
    }

    /** The Firebase ID token is a JWT whose payload has the Google account's email, name and picture. */
    private static void firebase(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(StandInServer.body(exchange));
        JSONObject claims;
        try {
            String payload = request.getString("access_token").split("\\.")[1];
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            refuse(exchange, 401, "Invalid token");
            return;
        }
        signIn(exchange, storedOrNew(claims.optString("email"), claims.optString("name"), claims.optString("picture")));
    }

    private static void vk(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject(StandInServer.body(exchange));
        if (request.optString("access_token").isEmpty() || request.optString("email").isEmpty()) {
            refuse(exchange, 401, "Invalid token");
            return;
        }
        String email = request.getString("email");
        signIn(exchange, storedOrNew(email, email, ""));
    }

    private static void refresh(HttpExchange exchange) throws IOException, JSONException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        int at = authorization.indexOf("refreshToken_");
        String email;
        synchronized (sRefreshTokens) {
            email = at < 0 ? null : sRefreshTokens.remove(authorization.substring(at + "refreshToken_".length()));
        }
        if (email == null) {
            refuse(exchange, 401, "Invalid token");
        } else {
            synchronized (sUsers) {
                signIn(exchange, sUsers.get(email));
            }
        }
    }

    private static JSONObject storedOrNew(String email, String name, String picture) throws JSONException {
        synchronized (sUsers) {
            if (!sUsers.containsKey(email)) {
                sUsers.put(email, newUser(email, name, picture));
            }
            return sUsers.get(email);
        }
    }

    private static JSONObject newUser(String email, String name, String picture) throws JSONException {
        return new JSONObject().put("email", email).put("name", name).put("picture_url", picture);
    }

    /** Answers a new access token (a JWT of the user) and refresh token. */
    private static void signIn(HttpExchange exchange, JSONObject user) throws IOException, JSONException {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        JSONObject claims = new JSONObject().put("user", new JSONObject().put("email", user.getString("email"))
                .put("name", user.optString("name")).put("picture_url", user.optString("picture_url")));
        String accessToken = base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        String refreshToken = UUID.randomUUID().toString();
        synchronized (sRefreshTokens) {
            sRefreshTokens.put(refreshToken, user.getString("email"));
        }
        StandInServer.send(exchange, 200, "application/json", new JSONObject().put("data",
                new JSONObject().put("access_token", accessToken).put("refresh_token", refreshToken)).toString());
    }

    private static void refuse(HttpExchange exchange, int code, String message) throws IOException, JSONException {
        StandInServer.send(exchange, code, "application/json",
                new JSONObject().put("errors", new JSONObject().put("common", message)).toString());
    }
}
