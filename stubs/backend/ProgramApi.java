// Stand-in for the app's backend API server: the Program area's routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Program screen (APIs 100-107): the program view (programs.json entry merged with its
 * program_views.json entry: insert videos, likes, action buttons, feed, leaderboard), likes,
 * comments, leaderboard, action buttons and feed actions (playback and ad events go to the shared
 * event log, api/events); also the VAST ad tags and the media files named in program_views.json.
 */
class ProgramApi {

    static void register(BackendServer s) {
        s.route("api/program/view", req -> {
            JsonObject program = program(s, req.param("program_id"));
            if (program == null) {
                return Response.error(404, "Program not found");
            }
            // every opening counts as a view, and a logged-in user's as theirs (walls "views")
            program.addProperty("nbr_views", String.valueOf(number(program, "nbr_views") + 1));
            if (!req.userId().isEmpty()) {
                JsonObject seen = new JsonObject();
                seen.addProperty("app_user_id", req.userId());
                seen.addProperty("program_id", req.param("program_id"));
                s.data().getAsJsonObject("walls").getAsJsonArray("views").add(seen);
            }
            JsonObject view = views(s, req.param("program_id"));
            JsonObject merged = program.deepCopy();
            if (view.has("program")) {
                for (Map.Entry<String, JsonElement> entry : view.getAsJsonObject("program").entrySet()) {
                    merged.add(entry.getKey(), entry.getValue());
                }
            }
            merged.addProperty("is_favorite", likedBy(view, req.userId()) ? 1 : 0);
            JsonObject json = new JsonObject();
            json.add("program", merged);
            json.add("insert_videos", array(view, "insert_videos"));
            json.add("like_user_list", array(view, "like_user_list"));
            json.add("action_buttons", array(view, "action_buttons"));
            JsonArray feed = new JsonArray();
            for (JsonElement item : array(view, "feed")) {
                feed.add(forUser(item.getAsJsonObject(), req.userId()));
            }
            json.add("feed", feed);
            return Response.ok(json);
        });
        s.route("api/program/like", req -> {
            if (req.userId().isEmpty()) {
                return Response.error(401, "Please login");
            }
            JsonObject view = views(s, req.param("program_id"));
            if (likedBy(view, req.userId())) {
                return Response.error(400, "You have already liked this video");
            }
            JsonObject friend = new JsonObject();
            friend.addProperty("id", req.userId());
            friend.addProperty("name", ChatApi.userName(s, req.userId()));
            array(view, "like_user_list").add(friend);
            JsonObject program = program(s, req.param("program_id"));
            program.addProperty("nbr_favs", number(program, "nbr_favs") + 1);
            return Response.message("Liked");
        });
        s.route("api/program/likes", req -> {
            JsonObject json = new JsonObject();
            json.add("like_user_list", array(views(s, req.param("program_id")), "like_user_list"));
            return Response.ok(json);
        });
        s.route("api/program/comments", req -> {
            JsonArray comments = new JsonArray();
            for (JsonElement item : array(views(s, req.param("program_id")), "feed")) {
                if (item.getAsJsonObject().get("type").getAsString().equals("comment")) {
                    comments.add(item);
                }
            }
            JsonObject json = new JsonObject();
            json.add("feed", comments);
            return Response.ok(json);
        });
        s.route("api/program/leaderboard", req -> {
            JsonObject json = new JsonObject();
            json.add("leaderboard", array(views(s, req.param("program_id")), "leaderboard"));
            return Response.ok(json);
        });
        s.route("api/program/action_button", req -> {
            for (JsonElement button : array(views(s, req.param("program_id")), "action_buttons")) {
                if (button.getAsJsonObject().get("id").getAsString().equals(req.param("button_id"))) {
                    store(s, "action_button_responses", req);
                    return Response.message(button.getAsJsonObject().get("response_message").getAsString());
                }
            }
            return Response.error(404, "No such button");
        });
        s.route("api/program/feed_action", req -> {
            if (req.userId().isEmpty()) {
                return Response.error(401, "Please login");
            }
            JsonArray feed = array(views(s, req.param("program_id")), "feed");
            for (JsonElement element : feed) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("id").getAsString().equals(req.param("item_id"))) {
                    return feedAction(s, req, feed, item);
                }
            }
            return Response.error(404, "No such item");
        });
        s.route("ads/vast.xml", req -> {
            JsonObject view = views(s, req.param("program_id"));
            if (!view.has("vast")) {
                return Response.error(404, "No ad");
            }
            return Response.ok(view.get("vast").getAsString());
        });
        JsonObject media = s.data().getAsJsonObject("program_views").getAsJsonObject("media");
        for (Map.Entry<String, JsonElement> file : media.entrySet()) {
            s.route(file.getKey(), req -> Response.ok(s.data().getAsJsonObject("program_views").getAsJsonObject("media").get(file.getKey()).getAsString()));
        }
    }

    private static Response feedAction(BackendServer s, Request req, JsonArray feed, JsonObject item) {
        String user = req.userId();
        String message;
        switch (req.param("action")) {
            case "like":
                if (!addUser(item, "liked_by", user)) {
                    return Response.error(400, "You have already liked this");
                }
                item.addProperty("nbr_likes", number(item, "nbr_likes") + 1);
                message = "Liked";
                break;
            case "comment":
            case "reply":
                if (req.param("text").trim().isEmpty()) {
                    return Response.error(400, "Please enter some text");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("id", "c" + (feed.size() + 1));
                comment.addProperty("type", "comment");
                comment.addProperty("reply_to", item.get("id").getAsString());
                comment.addProperty("name", ChatApi.userName(s, req.userId()));
                comment.addProperty("text", req.param("text"));
                comment.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                feed.add(comment);
                item.addProperty("nbr_comments", number(item, "nbr_comments") + 1);
                message = req.param("action").equals("reply") ? "Reply posted" : "Comment posted";
                break;
            case "answer":
                if (!item.has("answers")) {
                    item.add("answers", new JsonObject());
                }
                if (item.getAsJsonObject("answers").has(user)) {
                    return Response.error(400, "You have already answered");
                }
                item.getAsJsonObject("answers").addProperty(user, req.param("text"));
                message = req.param("text").equals(item.get("correct_answer").getAsString()) ? "Correct answer!" : "Wrong answer";
                break;
            case "vote":
                if (!addUser(item, "voted_by", user)) {
                    return Response.error(400, "You have already voted");
                }
                item.addProperty("nbr_votes", number(item, "nbr_votes") + 1);
                message = "Thanks for voting";
                break;
            default:
                return Response.error(400, "Unknown action");
        }
        JsonObject answer = forUser(item, user);
        answer.addProperty("responseMessage", message);
        return Response.ok(answer);
    }

    /** The item as the user sees it: is_liked, their answer and whether it was right. */
    private static JsonObject forUser(JsonObject item, String user) {
        JsonObject copy = item.deepCopy();
        copy.addProperty("is_liked", item.has("liked_by") && item.getAsJsonArray("liked_by").contains(new JsonPrimitive(user)));
        if (item.has("answers") && item.getAsJsonObject("answers").has(user)) {
            String answer = item.getAsJsonObject("answers").get(user).getAsString();
            copy.addProperty("answer", answer);
            copy.addProperty("answered_correctly", answer.equals(item.get("correct_answer").getAsString()));
        }
        copy.remove("liked_by");
        copy.remove("voted_by");
        copy.remove("answers");
        copy.remove("correct_answer");
        return copy;
    }

    /** Adds the user to the item's id list; false when already there. */
    private static boolean addUser(JsonObject item, String name, String user) {
        JsonArray ids = array(item, name);
        if (ids.contains(new JsonPrimitive(user))) {
            return false;
        }
        ids.add(user);
        return true;
    }

    private static Response store(BackendServer s, String list, Request req) {
        JsonObject event = new JsonObject();
        req.params.forEach(event::addProperty);
        s.list(list).add(event);
        return Response.message("OK");
    }

    static JsonObject program(BackendServer s, String id) {
        for (JsonElement program : s.data().getAsJsonArray("programs")) {
            if (program.getAsJsonObject().get("id").getAsString().equals(id)) {
                return program.getAsJsonObject();
            }
        }
        return null;
    }

    /** The program's entry in program_views.json, created empty for programs without one. */
    private static JsonObject views(BackendServer s, String id) {
        JsonObject all = s.data().getAsJsonObject("program_views");
        if (!all.has(id)) {
            all.add(id, new JsonObject());
        }
        return all.getAsJsonObject(id);
    }

    private static JsonArray array(JsonObject object, String name) {
        if (!object.has(name)) {
            object.add(name, new JsonArray());
        }
        return object.getAsJsonArray(name);
    }

    private static boolean likedBy(JsonObject view, String user) {
        for (JsonElement friend : array(view, "like_user_list")) {
            if (friend.getAsJsonObject().get("id").getAsString().equals(user)) {
                return true;
            }
        }
        return false;
    }

    private static int number(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsInt() : 0;
    }
}
