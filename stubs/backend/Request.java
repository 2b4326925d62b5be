// Stand-in for the app's backend API server: one request as the stand-in reads it.
package backend;

import java.util.HashMap;
import java.util.Map;

/**
 * One API request to the backend stand-in: the form or multipart fields sent; a file's field
 * holds its content type as a param, its bytes in files.
 */
public class Request {
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();

    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** The app user the request was made for (empty when logged out). */
    public String userId() {
        return param("app_user_id");
    }
}
