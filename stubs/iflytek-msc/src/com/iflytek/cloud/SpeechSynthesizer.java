/* Stand-in for the iFlytek MSC SpeechSynthesizer: hands on to Android's TextToSpeech. The text is
 * queued on the device's speech engine; its start, end and errors reach the SynthesizerListener on
 * the main thread. Of the parameters, "speed" and "pitch" (50 = normal), "volume" (0-100) and
 * "stream_type" are passed on; the others are only kept. Not the vendor's code. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private final Map<String, SynthesizerListener> listeners = new HashMap<>();
    private final TextToSpeech tts;
    private int utterances;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (initListener != null) {
                    // Passes TextToSpeech's status on as it is, 0 for success and -1 for failure,
                    // rather than an iFlytek error code.
                    initListener.onInit(status);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SynthesizerListener listener = listeners.get(utteranceId);
                        if (listener != null) {
                            listener.onSpeakBegin();
                        }
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                completed(utteranceId, null);
            }

            @Override
            public void onError(String utteranceId) {
                completed(utteranceId, new SpeechError(TextToSpeech.ERROR));
            }

            @Override
            public void onError(String utteranceId, int errorCode) {
                // The code here is one of TextToSpeech's negative ERROR constants, not an iFlytek
                // error code.
                completed(utteranceId, new SpeechError(errorCode));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        return new SpeechSynthesizer(context, initListener);
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** Returns 0 when the text was queued, otherwise TextToSpeech's error code. */
    public int startSpeaking(String text, SynthesizerListener listener) {
        Bundle params = new Bundle();
        String speed = parameters.get("speed");
        if (speed != null) {
            tts.setSpeechRate(Integer.parseInt(speed) / 50f);
        }
        String pitch = parameters.get("pitch");
        if (pitch != null) {
            tts.setPitch(Integer.parseInt(pitch) / 50f);
        }
        String volume = parameters.get("volume");
        if (volume != null) {
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(volume) / 100f);
        }
        String streamType = parameters.get("stream_type");
        if (streamType != null) {
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.parseInt(streamType));
        }
        // Only onSpeakBegin and onCompleted ever reach this listener. onSpeakProgress,
        // onBufferProgress, onSpeakPaused, onSpeakResumed and onEvent are never called, unlike in
        // iFlytek's synthesizer, which reports progress while it synthesizes and speaks.
        String utteranceId = "utterance" + (++utterances);
        listeners.put(utteranceId, listener);
        int code = tts.speak(text, TextToSpeech.QUEUE_ADD, params, utteranceId);
        if (code != TextToSpeech.SUCCESS) {
            listeners.remove(utteranceId);
        }
        return code;
    }

    public void stopSpeaking() {
        tts.stop();
    }

    public void destroy() {
        tts.shutdown();
        listeners.clear();
    }

    private void completed(final String utteranceId, final SpeechError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SynthesizerListener listener = listeners.remove(utteranceId);
                if (listener != null) {
                    listener.onCompleted(error);
                }
            }
        });
    }
}
