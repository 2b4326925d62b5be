// Stand-in for the app's backend API server: the Login area's routes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Login area: one-time codes sent to an e-mail or a phone number (APIs 1, 2), Facebook login (3),
 * the push token (6) and the user's profile (85, 86) and phone book (87). Users are in data
 * "users"; codes waiting to be entered are in data "otp" (e-mail or phone -> code), where a test
 * reads them as the user reads their mail or messages.
 */
class LoginApi {
    private static final SecureRandom random = new SecureRandom();

    static void register(BackendServer s) {
        s.route("api/users/email_otp", req -> {
            String type = addressType(req);
            String address = req.param(type).trim().toLowerCase();
            if (type.equals("email") && !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return Response.error(400, "Please enter a valid email");
            }
            if (!s.data().has("otp")) {
                s.data().add("otp", new JsonObject());
            }
            s.data().getAsJsonObject("otp").addProperty(address, String.format("%06d", random.nextInt(1000000)));
            return Response.message("A login code was sent to " + address);
        });
        s.route("api/users/verify_email_otp", req -> {
            String type = addressType(req);
            String address = req.param(type).trim().toLowerCase();
            JsonObject codes = s.data().getAsJsonObject("otp");
            if (codes == null || !codes.has(address) || !codes.get(address).getAsString().equals(req.param("otp").trim())) {
                return Response.error(401, "Wrong code, please check it and try again");
            }
            codes.remove(address);
            return Response.ok(credentials(findOrCreate(s, type, address)));
        });
        s.route("api/users/facebook_login", req -> {
            if (req.param("fb_user_id").isEmpty()) {
                return Response.error(400, "Facebook user id missing");
            }
            return Response.ok(credentials(findOrCreate(s, "facebook_id", req.param("fb_user_id"))));
        });
        s.route("api/users/register_device", req -> {
            JsonObject user = user(s, req);
            if (user == null) {
                return Response.error(401, "Please login");
            }
            user.addProperty("gcm_regid", req.param("gcm_regid"));
            return Response.message("Device registered");
        });
        s.route("api/users/edit_profile", req -> {
            JsonObject user = user(s, req);
            if (user == null) {
                return Response.error(401, "Please login");
            }
            if (req.param("firstname").trim().isEmpty()) {
                return Response.error(400, "Please enter first name");
            }
            user.addProperty("first_name", req.param("firstname"));
            if (req.params.containsKey("lastname")) {
                user.addProperty("last_name", req.param("lastname"));
            }
            if (req.params.containsKey("email")) {
                user.addProperty("email", req.param("email"));
            }
            byte[] picture = req.files.get("fileToUpload");
            if (picture != null) {
                user.addProperty("profile_pic_url", s.keep(req.param("fileToUpload"), picture));
            }
            return Response.message("Profile saved");
        });
        s.route("api/users/profile", req -> {
            JsonObject user = user(s, req);
            if (user == null) {
                return Response.error(401, "Please login");
            }
            JsonObject profile = new JsonObject();
            for (String field : new String[]{"profile_pic_url", "first_name", "last_name", "email", "phone"}) {
                if (user.has(field)) {
                    profile.add(field, user.get(field));
                }
            }
            return Response.ok(profile);
        });
        s.route("api/users/phone_friends", req -> {
            JsonObject user = user(s, req);
            if (user == null) {
                return Response.error(401, "Please login");
            }
            JsonArray friends = JsonParser.parseString(req.param("friends_phone_list")).getAsJsonArray();
            user.add("phone_friends", friends);
            user.addProperty("region", req.param("userRegion"));
            return Response.message(friends.size() + " contacts saved");
        });
    }

    /** "phone" when the app sent a phone number for the code, else "email". */
    private static String addressType(Request req) {
        return req.param("phone").trim().isEmpty() ? "email" : "phone";
    }

    /** The user the request's app_user_id and apikey belong to, or null. */
    static JsonObject user(BackendServer s, Request req) {
        for (JsonElement element : s.list("users")) {
            JsonObject user = element.getAsJsonObject();
            if (!req.userId().isEmpty() && user.get("app_user_id").getAsString().equals(req.userId())
                    && user.get("api_key").getAsString().equals(req.param("apikey"))) {
                return user;
            }
        }
        return null;
    }

    /** The user whose field holds value; a new user with a fresh api key when there is none. */
    private static JsonObject findOrCreate(BackendServer s, String field, String value) {
        int lastId = 0;
        for (JsonElement element : s.list("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has(field) && user.get(field).getAsString().equalsIgnoreCase(value)) {
                return user;
            }
            lastId = Math.max(lastId, user.get("app_user_id").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("app_user_id", String.valueOf(lastId + 1));
        user.addProperty("api_key", UUID.randomUUID().toString());
        user.addProperty(field, value);
        s.list("users").add(user);
        return user;
    }

    private static JsonObject credentials(JsonObject user) {
        JsonObject json = new JsonObject();
        json.add("app_user_id", user.get("app_user_id"));
        json.add("api_key", user.get("api_key"));
        json.addProperty("name", user.has("first_name") ? user.get("first_name").getAsString() : "");
        return json;
    }
}
