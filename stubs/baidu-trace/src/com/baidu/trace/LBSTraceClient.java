/* Stand-in for the Baidu Trace SDK's LBSTraceClient. There is no trace service here: every point
 * is answered on the main looper with a failed AddPointResponse. Not the vendor's code. */
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.track.AddPointRequest;
import com.baidu.trace.api.track.AddPointResponse;
import com.baidu.trace.api.track.OnTrackListener;

public class LBSTraceClient {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
    }

    public void addPoint(AddPointRequest request, final OnTrackListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAddPointCallback(new AddPointResponse(-1, "trace service not available"));
            }
        });
    }

    /** Drops the answers not yet delivered. */
    public void clear() {
        handler.removeCallbacksAndMessages(null);
    }
}
