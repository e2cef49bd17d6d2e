/* Stand-in for the iFlytek MSC SpeechError: a failed synthesis and its error code. Not the
 * vendor's code. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
    }
}
