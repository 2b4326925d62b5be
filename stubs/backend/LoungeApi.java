// Stand-in for the app's backend API server: the Lounge area's routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Lounge area: the channel tree with a page of the chosen channel's programs (API 32) and logout
 * (API 13). Data: channels.json (tree, "subChannels"), programs.json ("channel_id"), landing.json.
 */
class LoungeApi {

    static void register(BackendServer s) {
        s.route("api/lounge", req -> {
            Set<String> channelIds = null; // null: every channel
            if (!req.param("all_channel_data").equals("1") && !req.param("channel_id").isEmpty()) {
                channelIds = new HashSet<>();
                JsonObject channel = find(s.data().getAsJsonArray("channels"), req.param("channel_id"));
                if (channel != null && req.param("all_subchannel_data").equals("1")) {
                    collect(channel, channelIds);
                } else {
                    channelIds.add(req.param("channel_id"));
                }
            }
            JsonArray matching = new JsonArray();
            for (JsonElement program : s.data().getAsJsonArray("programs")) {
                if (channelIds == null || channelIds.contains(program.getAsJsonObject().get("channel_id").getAsString())) {
                    matching.add(program);
                }
            }
            int pageNumber = ScreensApi.number(req.param("page_number"), 0);
            int pageSize = ScreensApi.number(req.param("page_size"), 15);
            JsonArray page = new JsonArray();
            for (int i = pageNumber * pageSize; i < matching.size() && i < (pageNumber + 1) * pageSize; i++) {
                page.add(matching.get(i));
            }
            JsonObject json = new JsonObject();
            json.addProperty("responseCode", 200);
            json.add("channels", s.data().getAsJsonArray("channels"));
            json.add("lounge_programs", page);
            json.add("landing_config", s.data().get("landing"));
            return Response.ok(json);
        });
        s.route("api/users/logout", req -> {
            if (req.userId().isEmpty()) {
                return Response.error(401, "You are not logged in");
            }
            JsonObject logout = new JsonObject();
            logout.addProperty("app_user_id", req.userId());
            logout.addProperty("uuid", req.param("uuid"));
            s.list("logouts").add(logout);
            return Response.message("Logout Successful");
        });
    }

    private static JsonObject find(JsonArray channels, String id) {
        if (channels == null) {
            return null;
        }
        for (JsonElement element : channels) {
            JsonObject channel = element.getAsJsonObject();
            if (channel.get("id").getAsString().equals(id)) {
                return channel;
            }
            JsonObject inner = find(channel.getAsJsonArray("subChannels"), id);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The channel's id and those of all channels below it. */
    private static void collect(JsonObject channel, Set<String> ids) {
        ids.add(channel.get("id").getAsString());
        if (channel.has("subChannels")) {
            for (JsonElement sub : channel.getAsJsonArray("subChannels")) {
                collect(sub.getAsJsonObject(), ids);
            }
        }
    }
}
