/*
 * Backend stand-in (not the real server): the answer formats of the app's clients. Each DES client
 * reads Base64(DES(JSON {"code","message","value"})) with its own key (Des); PLAIN is plain JSON.
 * A route names the envelope of the client that calls it.
 */
package backend;

import com.google.gson.JsonObject;

public enum Envelope {

    /** com.welranex.http.JsonHandler (loopj through HttpUtil): HttpUrlUtil.key. */
    JSON_HANDLER("YOUR_DES_KEY", "failure"),
    /** com.welranex.http.HttpHelper (okhttp uploads); its callers read code "error". */
    HTTP_HELPER("DES_KEY_PLACEHOLDER", "error"),
    /** com.sybetro.HttpRunner (OkGo, m.payserver.example); BaseResponse code "error". */
    HTTP_RUNNER("DES_KEY_PLACEHOLDER", "error"),
    /** com.solvefen.UpdateManager's update check (OkGo). */
    UPDATE_MANAGER("your_des_key", "failure"),
    /** Plain JSON: the module's Retrofit client (YqService), JsonGetHandler. A handler's value is the whole body. */
    PLAIN(null, "failure");

    /** The DES key the client decrypts with; null for PLAIN. */
    public final String key;
    /** The code a Failure answers with when it names none. */
    public final String failureCode;

    Envelope(String key, String failureCode) {
        this.key = key;
        this.failureCode = failureCode;
    }

    /** The body for {"code","message","value"} in this envelope. */
    public String body(String code, String message, Object value) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message == null ? "" : message);
        envelope.add("value", Json.tree(value));
        return encode(Json.GSON.toJson(envelope));
    }

    /** The body for a handler's plain value: PLAIN writes it as it is, the others as success. */
    public String success(Object value) {
        if (key == null) {
            return Json.GSON.toJson(Json.tree(value));
        }
        return body("success", "", value);
    }

    /** JSON text as this client receives it. */
    public String encode(String json) {
        return key == null ? json : Des.encrypt(json, key);
    }

    /** A received body decrypted with this client's key (for self-checks and tests). */
    public String decode(String body) {
        return key == null ? body : Des.decrypt(body, key);
    }
}
