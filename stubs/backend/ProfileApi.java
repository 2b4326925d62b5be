// Stand-in for the app's backend API server: the Profile area's routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Profiles area: the user wall (API 88), the global leaderboard (89), a user's posts (90) and the
 * friends panel (91). Users are data "users" (login area), programs data "programs" (lounge area);
 * data "walls" holds the friendships ("friends": [[a, b], ...]) and seeded program views
 * ("views": [{app_user_id, program_id}]), to which opening a program adds the user's view.
 */
class ProfileApi {

    static void register(BackendServer s) {
        s.route("api/users/wall", req -> {
            if (req.userId().isEmpty()) {
                return Response.error(401, "Please login");
            }
            JsonObject user = user(s, req.param("friend_app_user_id"));
            if (user == null) {
                return Response.error(404, "No such user");
            }
            JsonObject wall = friend(user);
            wall.remove("app_user_id");
            JsonArray friends = new JsonArray();
            for (String id : friendIds(s, req.param("friend_app_user_id"))) {
                friends.add(friend(user(s, id)));
            }
            wall.add("friendsConnectList", friends);
            List<String> seen = new ArrayList<>(viewed(s, req.param("friend_app_user_id")));
            wall.add("friendsfootprint", footprint(s, seen, friendIds(s, req.param("friend_app_user_id"))));
            return Response.ok(wall);
        });
        s.route("api/users/leaderboard", req -> {
            // Users ranked by the number of programs they viewed.
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement element : s.list("users")) {
                JsonObject row = friend(element.getAsJsonObject());
                row.addProperty("points", viewed(s, row.get("app_user_id").getAsString()).size());
                rows.add(row);
            }
            rows.sort((a, b) -> b.get("points").getAsInt() - a.get("points").getAsInt());
            JsonArray leaders = new JsonArray();
            rows.forEach(leaders::add);
            JsonObject json = new JsonObject();
            json.add("leaderboard", leaders);
            return Response.ok(json);
        });
        s.route("api/users/posts", req -> {
            if (req.userId().isEmpty()) {
                return Response.error(401, "Please login");
            }
            JsonObject user = user(s, req.param("friend_app_user_id"));
            if (user == null) {
                return Response.error(404, "No such user");
            }
            int page = Integer.parseInt(req.param("page").isEmpty() ? "0" : req.param("page"));
            int limit = Integer.parseInt(req.param("limit").isEmpty() ? "10" : req.param("limit"));
            List<String> posted = new ArrayList<>();
            for (JsonElement element : s.list("programs")) {
                JsonObject program = element.getAsJsonObject();
                if (program.has("posted_by_appuser_id")
                        && program.get("posted_by_appuser_id").getAsString().equals(req.param("friend_app_user_id"))) {
                    posted.add(program.get("id").getAsString());
                }
            }
            List<String> pageIds = posted.subList(Math.min(posted.size(), page * limit), Math.min(posted.size(), (page + 1) * limit));
            JsonObject posts = friend(user);
            JsonArray programs = footprint(s, pageIds, friendIds(s, req.userId())).getAsJsonArray("programs");
            for (JsonElement element : programs) {
                // The post card shows the viewer's friends who watched it from the program itself.
                JsonObject item = element.getAsJsonObject();
                item.getAsJsonObject("program").add("friendsWatched", item.get("friendswatching"));
            }
            posts.add("programs", programs);
            posts.addProperty("responseCode", "200");
            posts.addProperty("responseMessage", programs.size() + " posts");
            JsonObject json = new JsonObject();
            json.add("posts", posts);
            return Response.ok(json);
        });
        s.route("api/users/friends_panel", req -> {
            if (req.userId().isEmpty()) {
                return Response.error(401, "Please login");
            }
            Set<String> friends = friendIds(s, req.userId());
            Set<String> seen = new LinkedHashSet<>();
            for (String id : friends) {
                seen.addAll(viewed(s, id));
            }
            JsonObject json = new JsonObject();
            json.add("friendsfootprint", footprint(s, new ArrayList<>(seen), friends));
            return Response.ok(json);
        });
    }

    /** {programs: [{program, friendswatching}]} for the given program ids, with who of friends saw each. */
    private static JsonObject footprint(BackendServer s, List<String> programIds, Set<String> friends) {
        JsonArray programs = new JsonArray();
        for (String programId : programIds) {
            JsonObject program = program(s, programId);
            if (program == null) {
                continue;
            }
            JsonArray watching = new JsonArray();
            for (String id : friends) {
                if (viewed(s, id).contains(programId)) {
                    watching.add(friend(user(s, id)));
                }
            }
            JsonObject item = new JsonObject();
            item.add("program", program.deepCopy());
            item.add("friendswatching", watching);
            programs.add(item);
        }
        JsonObject footprint = new JsonObject();
        footprint.add("programs", programs);
        return footprint;
    }

    /** Program ids the user viewed, first view first. */
    private static Set<String> viewed(BackendServer s, String appUserId) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement element : walls(s).getAsJsonArray("views")) {
            JsonObject view = element.getAsJsonObject();
            if (view.get("app_user_id").getAsString().equals(appUserId)) {
                ids.add(view.get("program_id").getAsString());
            }
        }
        return ids;
    }

    private static Set<String> friendIds(BackendServer s, String appUserId) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement element : walls(s).getAsJsonArray("friends")) {
            JsonArray pair = element.getAsJsonArray();
            if (pair.get(0).getAsString().equals(appUserId)) {
                ids.add(pair.get(1).getAsString());
            } else if (pair.get(1).getAsString().equals(appUserId)) {
                ids.add(pair.get(0).getAsString());
            }
        }
        return ids;
    }

    /** A user as the app's FacebookFriend: name from the (edited) first and last name. */
    private static JsonObject friend(JsonObject user) {
        JsonObject friend = new JsonObject();
        friend.add("app_user_id", user.get("app_user_id"));
        String name = (text(user, "first_name") + " " + text(user, "last_name")).trim();
        friend.addProperty("name", name);
        friend.addProperty("fb_user_id", text(user, "facebook_id"));
        friend.add("profile_pic_url", user.get("profile_pic_url"));
        return friend;
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    private static JsonObject user(BackendServer s, String appUserId) {
        for (JsonElement element : s.list("users")) {
            if (element.getAsJsonObject().get("app_user_id").getAsString().equals(appUserId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject program(BackendServer s, String programId) {
        for (JsonElement element : s.list("programs")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(programId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject walls(BackendServer s) {
        return s.data().getAsJsonObject("walls");
    }
}
