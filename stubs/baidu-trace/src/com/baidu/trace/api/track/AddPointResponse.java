/* Stand-in for the Baidu Trace SDK's AddPointResponse: the status of an add-point request
 * (0 = done). Not the vendor's code. */
package com.baidu.trace.api.track;

public class AddPointResponse {

    private final int status;
    private final String message;

    public AddPointResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AddPointResponse{status=" + status + ", message=" + message + "}";
    }
}
