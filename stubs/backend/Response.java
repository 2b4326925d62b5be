// Stand-in for the app's backend API server: one answer of the stand-in.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What a route answers: an HTTP status and a JSON body, or a kept file's content and type.
 */
public class Response {
    public final int status;
    public final String body;
    public final String type;
    public final byte[] content;

    private Response(int status, String body) {
        this(status, body, "application/json", null);
    }

    private Response(int status, String body, String type, byte[] content) {
        this.status = status;
        this.body = body;
        this.type = type;
        this.content = content;
    }

    /** A file the server keeps, answered as it was sent. */
    public static Response file(String type, byte[] content) {
        return new Response(200, "", type, content);
    }

    public static Response ok(JsonElement json) {
        return new Response(200, json.toString());
    }

    public static Response ok(String json) {
        return new Response(200, json);
    }

    /** A redirect to url (the body holds the url). */
    public static Response redirect(String url) {
        return new Response(302, url);
    }

    /** A plain answer: {"responseMessage": message}. */
    public static Response message(String message) {
        return error(200, message);
    }

    public static Response error(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("responseMessage", message);
        return new Response(status, json.toString());
    }
}
