// Stand-in for the app's backend API server: the Screens area's routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Lounge screens: program search (API 62) over data "programs", channel descriptions (61) from
 * data "descriptions" (channel id -> HTML), the schedule (63) from data "epg" (program_id,
 * start_time, end_time), notifications (47) from data "notifications" and the user's coupons (64)
 * from data "coupons". Notifications and coupons without an app_user_id are for everyone.
 */
class ScreensApi {

    static void register(BackendServer s) {
        s.route("api/programs/search", req -> {
            String query = req.param("query").trim().toLowerCase();
            if (query.isEmpty()) {
                return Response.error(400, "Type something to search.");
            }
            JsonArray found = new JsonArray();
            for (JsonElement element : s.list("programs")) {
                JsonObject program = element.getAsJsonObject();
                if ((text(program, "name").toLowerCase().contains(query) || text(program, "synopsis").toLowerCase().contains(query))
                        && (req.param("channel_id").isEmpty() || req.param("channel_id").equals(text(program, "channel_id")))) {
                    found.add(program);
                }
            }
            return Response.ok(found);
        });
        s.route("api/lounge/description", req -> {
            JsonObject descriptions = s.data().getAsJsonObject("descriptions");
            String channelId = req.param("channel_id");
            // JSON null when the channel has none: the app then opens nothing.
            return Response.ok(descriptions != null && descriptions.has(channelId) ? descriptions.get(channelId) : JsonNull.INSTANCE);
        });
        s.route("api/epg", req -> {
            List<JsonObject> schedule = new ArrayList<>();
            for (JsonElement slot : s.list("epg")) {
                JsonObject program = ProgramApi.program(s, text(slot.getAsJsonObject(), "program_id"));
                if (program != null) {
                    program = program.deepCopy();
                    program.addProperty("start_time", text(slot.getAsJsonObject(), "start_time"));
                    program.addProperty("end_time", text(slot.getAsJsonObject(), "end_time"));
                    schedule.add(program);
                }
            }
            schedule.sort(Comparator.comparing(program -> text(program, "start_time")));
            return Response.ok(array(schedule));
        });
        s.route("api/notifications", req -> {
            List<JsonObject> mine = forUser(s.list("notifications"), req.userId());
            mine.sort(Comparator.comparing((JsonObject notification) -> text(notification, "created")).reversed());
            int limit = number(req.param("limit"), 20);
            int from = number(req.param("page"), 0) * limit;
            return Response.ok(array(mine.subList(Math.min(from, mine.size()), Math.min(from + limit, mine.size()))));
        });
        s.route("api/coupons", req -> {
            if (req.userId().isEmpty()) {
                return Response.error(401, "Please login");
            }
            return Response.ok(array(forUser(s.list("coupons"), req.userId())));
        });
    }

    private static List<JsonObject> forUser(JsonArray items, String userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : items) {
            String owner = text(element.getAsJsonObject(), "app_user_id");
            if (owner.isEmpty() || owner.equals(userId)) {
                result.add(element.getAsJsonObject());
            }
        }
        return result;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
