/*
 * Backend stand-in (not the real server): thrown by a handler to refuse a request. The route's
 * envelope answers {"code": <its failure code, or the one given>, "message": message, "value": null}.
 */
package backend;

public class Failure extends RuntimeException {

    private final String code;

    public Failure(String message) {
        this(null, message);
    }

    /** code null: the envelope's own failure code ("failure", "error" for the okhttp clients). */
    public Failure(String code, String message) {
        super(message);
        this.code = code;
    }

    public String code() {
        return code;
    }
}
