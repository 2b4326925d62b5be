// Stand-in for the app's backend API server: the Upload area's routes.
package backend;

import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Upload area: talent uploads (api/users/publish, kept pending verification) and classified
 * listings (API 52).
 */
class UploadApi {

    static void register(BackendServer s) {
        s.route("api/users/publish", req -> {
            if (LoginApi.user(s, req) == null) {
                return Response.error(401, "Please login to upload");
            }
            JsonObject upload = fields(req);
            upload.addProperty("id", String.valueOf(s.list("uploads").size() + 1));
            upload.addProperty("status", "pending_verification");
            byte[] file = req.files.get("fileToUpload");
            if (file != null) {
                upload.addProperty("file", Base64.getEncoder().encodeToString(file));
            }
            s.list("uploads").add(upload);
            return Response.ok(answer("Your upload will be visible after verification", upload));
        });
        s.route("api/listings/edit", req -> {
            if (LoginApi.user(s, req) == null) {
                return Response.error(401, "Please login to add a listing");
            }
            if (req.param("program_name").trim().isEmpty()) {
                return Response.error(400, "Title is required");
            }
            JsonObject listing = fields(req);
            listing.addProperty("id", String.valueOf(s.list("listings").size() + 1));
            s.list("listings").add(listing);
            return Response.ok(answer("Listing saved", listing));
        });
    }

    /** What was sent, without the credentials. */
    private static JsonObject fields(Request req) {
        JsonObject item = new JsonObject();
        req.params.forEach((name, value) -> {
            if (!name.equals("apikey")) {
                item.addProperty(name, value);
            }
        });
        return item;
    }

    private static JsonObject answer(String message, JsonObject item) {
        JsonObject json = new JsonObject();
        json.addProperty("responseCode", 200);
        json.addProperty("responseMessage", message);
        json.add("data", item);
        return json;
    }
}
