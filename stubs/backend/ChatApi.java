// Stand-in for the app's backend API server: the Chat area's routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Program chat (APIs 120, 121): the messages of a program and chat type ("chat" or
 * "friendsprogram") from data "conversations", and new messages with an optional attachment
 * (kept and served by the server). is_mine is worked out for the asking user; created is UTC.
 */
class ChatApi {

    static void register(BackendServer s) {
        s.route("api/chat/conversations", req -> {
            JsonArray found = new JsonArray();
            for (JsonElement element : s.list("conversations")) {
                JsonObject message = element.getAsJsonObject();
                if (text(message, "program_id").equals(req.param("program_id")) && text(message, "chat_type").equals(req.param("chat_type"))) {
                    found.add(forUser(message, req.userId()));
                }
            }
            return Response.ok(found);
        });
        s.route("api/chat/send", req -> {
            if (req.userId().isEmpty()) {
                return Response.error(401, "Please login to chat");
            }
            byte[] file = req.files.get("fileToUpload");
            if (req.param("text").trim().isEmpty() && file == null) {
                return Response.error(400, "Please enter some text to send");
            }
            JsonObject message = new JsonObject();
            message.addProperty("conversation_id", "c" + (s.list("conversations").size() + 1));
            message.addProperty("program_id", req.param("program_id"));
            message.addProperty("chat_type", req.param("chat_type"));
            message.addProperty("app_user_id", req.userId());
            message.addProperty("name", userName(s, req.userId()));
            message.addProperty("text", req.param("text"));
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            message.addProperty("created", utc.format(new Date()));
            if (file != null) {
                String url = s.keep(req.param("mime_type"), file);
                message.addProperty("mime_type", req.param("mime_type"));
                message.addProperty("url", url);
                message.addProperty("thumbnail", url);
            }
            s.list("conversations").add(message);
            return Response.ok(forUser(message, req.userId()));
        });
    }

    private static JsonObject forUser(JsonObject message, String userId) {
        JsonObject copy = message.deepCopy();
        copy.addProperty("is_mine", !userId.isEmpty() && userId.equals(text(message, "app_user_id")));
        return copy;
    }

    static String userName(BackendServer s, String userId) {
        for (JsonElement element : s.list("users")) {
            JsonObject user = element.getAsJsonObject();
            if (userId.equals(text(user, "app_user_id"))) {
                return (text(user, "first_name") + " " + text(user, "last_name")).trim();
            }
        }
        return userId;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }
}
