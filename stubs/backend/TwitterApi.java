// Stand-in for the Twitter API that twitter4j calls: OAuth sign-in, status update and search.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Twitter API that twitter4j is pointed at (under twitter/): the OAuth 1.0a
 * sign-in (request_token, the authorize page redirecting to the callback with oauth_verifier,
 * access_token), the application-only bearer token, statuses/update.json and search/tweets.json.
 * Data "twitter": registered apps, the account that signs in, tweets in Twitter's JSON shape and
 * the pages their links lead to. Signatures are not checked; keys and tokens are.
 */
class TwitterApi {

    /**
     * Unlike Twitter's tokens, the tokens handed out here are short counted strings such as rt1
     * and at1, kept in lists in the server's data. Every sign-in yields the single account held in
     * data "twitter".
     */
    static void register(BackendServer s) {
        s.route("twitter/oauth/request_token", req -> {
            Map<String, String> oauth = oauth(req);
            if (app(s, oauth.get("oauth_consumer_key")) == null) {
                return Response.error(401, "Unknown consumer key");
            }
            JsonObject token = new JsonObject();
            token.addProperty("oauth_token", "rt" + (s.list("twitter_request_tokens").size() + 1));
            token.addProperty("oauth_token_secret", "rts" + (s.list("twitter_request_tokens").size() + 1));
            token.addProperty("oauth_callback", oauth.get("oauth_callback"));
            s.list("twitter_request_tokens").add(token);
            return Response.ok("oauth_token=" + text(token, "oauth_token") + "&oauth_token_secret=" + text(token, "oauth_token_secret") + "&oauth_callback_confirmed=true");
        });
        s.route("twitter/oauth/authenticate", req -> authorize(s, req));
        s.route("twitter/oauth/authorize", req -> authorize(s, req));
        s.route("twitter/oauth/access_token", req -> {
            Map<String, String> oauth = oauth(req);
            JsonObject requestToken = find(s.list("twitter_request_tokens"), "oauth_token", oauth.get("oauth_token"));
            if (requestToken == null || !text(requestToken, "oauth_verifier").equals(oauth.get("oauth_verifier"))) {
                return Response.error(401, "Invalid request token or verifier");
            }
            JsonObject account = twitter(s).getAsJsonObject("account");
            JsonObject token = new JsonObject();
            token.addProperty("oauth_token", "at" + (s.list("twitter_access_tokens").size() + 1));
            token.addProperty("oauth_token_secret", "ats" + (s.list("twitter_access_tokens").size() + 1));
            s.list("twitter_access_tokens").add(token);
            return Response.ok("oauth_token=" + text(token, "oauth_token") + "&oauth_token_secret=" + text(token, "oauth_token_secret")
                    + "&user_id=" + text(account, "id_str") + "&screen_name=" + text(account, "screen_name"));
        });
        s.route("twitter/oauth2/token", req -> {
            String basic = req.param("Authorization").replaceFirst("^Basic ", "");
            String[] keys = new String(Base64.getDecoder().decode(basic), StandardCharsets.UTF_8).split(":", 2);
            JsonObject app = app(s, decode(keys[0]));
            if (app == null || keys.length < 2 || !text(app, "consumer_secret").equals(decode(keys[1])) || !req.param("grant_type").equals("client_credentials")) {
                return Response.error(403, "Unable to verify your credentials");
            }
            JsonObject bearer = new JsonObject();
            bearer.addProperty("token_type", "bearer");
            bearer.addProperty("access_token", "bearer-" + text(app, "consumer_key"));
            s.list("twitter_bearer_tokens").add(bearer.get("access_token"));
            return Response.ok(bearer);
        });
        s.route("twitter/1.1/statuses/update.json", req -> {
            if (find(s.list("twitter_access_tokens"), "oauth_token", oauth(req).get("oauth_token")) == null) {
                return Response.error(401, "Invalid or expired token");
            }
            JsonArray tweets = twitter(s).getAsJsonArray("tweets");
            JsonObject tweet = new JsonObject();
            // Ids count up from 2000 with the number of stored tweets, not Twitter's large
            // time-based ids. The status text is stored as sent, without Twitter's checks on
            // length or duplicates.
            long id = 2000 + tweets.size();
            tweet.addProperty("id", id);
            tweet.addProperty("id_str", String.valueOf(id));
            tweet.addProperty("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date()));
            tweet.addProperty("text", req.param("status"));
            tweet.addProperty("retweet_count", 0);
            tweet.add("user", twitter(s).getAsJsonObject("account"));
            tweets.add(tweet);
            return Response.ok(tweet);
        });
        s.route("twitter/1.1/search/tweets.json", req -> {
            String bearer = req.param("Authorization").replaceFirst("^Bearer ", "");
            if (!s.list("twitter_bearer_tokens").contains(new com.google.gson.JsonPrimitive(bearer))
                    && find(s.list("twitter_access_tokens"), "oauth_token", oauth(req).get("oauth_token")) == null) {
                return Response.error(401, "Authentication required");
            }
            // This is a plain case-insensitive substring match on the tweet text. Twitter's query
            // operators, such as from: or OR, have no effect here, and count and result_type are
            // ignored.
            String query = req.param("q").toLowerCase();
            JsonArray statuses = new JsonArray();
            JsonArray tweets = twitter(s).getAsJsonArray("tweets");
            for (int i = tweets.size() - 1; i >= 0; i--) {
                if (text(tweets.get(i).getAsJsonObject(), "text").toLowerCase().contains(query)) {
                    statuses.add(tweets.get(i));
                }
            }
            JsonObject metadata = new JsonObject();
            metadata.addProperty("query", req.param("q"));
            metadata.addProperty("count", statuses.size());
            // These are fixed figures, where Twitter reports the real search time and real tweet
            // ids.
            metadata.addProperty("completed_in", 0.01);
            metadata.addProperty("max_id", 0);
            metadata.addProperty("since_id", 0);
            JsonObject result = new JsonObject();
            result.add("statuses", statuses);
            result.add("search_metadata", metadata);
            return Response.ok(result.toString());
        });
        s.route("twitter/pages", req -> {
            JsonObject pages = twitter(s).getAsJsonObject("pages");
            return pages.has(req.param("id")) ? Response.ok(pages.get(req.param("id")).getAsString()) : Response.error(404, "No such page");
        });
    }

    /** The sign-in page: the account approves at once and goes back to the app's callback. */
    private static Response authorize(BackendServer s, Request req) {
        JsonObject token = find(s.list("twitter_request_tokens"), "oauth_token", req.param("oauth_token"));
        if (token == null) {
            return Response.error(401, "Invalid request token");
        }
        token.addProperty("oauth_verifier", "v" + text(token, "oauth_token"));
        String callback = text(token, "oauth_callback");
        return Response.redirect(callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + text(token, "oauth_token") + "&oauth_verifier=" + text(token, "oauth_verifier"));
    }

    /** The oauth_* values of the OAuth Authorization header and of the form (oauth_callback, oauth_verifier). */
    private static Map<String, String> oauth(Request req) {
        Map<String, String> values = new HashMap<>(req.params);
        for (String pair : req.param("Authorization").replaceFirst("^OAuth ", "").split(",")) {
            String[] parts = pair.trim().split("=", 2);
            if (parts.length == 2) {
                values.put(parts[0], decode(parts[1].replace("\"", "")));
            }
        }
        return values;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject twitter(BackendServer s) {
        return s.data().getAsJsonObject("twitter");
    }

    private static JsonObject app(BackendServer s, String consumerKey) {
        return find(twitter(s).getAsJsonArray("apps"), "consumer_key", consumerKey);
    }

    private static JsonObject find(JsonArray items, String name, String value) {
        for (JsonElement item : items) {
            if (text(item.getAsJsonObject(), name).equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }
}
