/* Stand-in for the Baidu Navi SDK's BaiduNaviManager: a plain stand-in with no guidance engine.
 * init reports initStart, then (on the main looper) the key check passed and initSuccess when the
 * app's navigation folder exists under the given root, else initFailed; from then on the engine
 * counts as initialised. launchNavigator plans on the main looper: with the engine initialised and
 * at least a start and an end, each a valid position (latitude -90..90, longitude -180..180, not
 * 0,0) and the start not the end, the plan succeeds and onJumpToNavigator is called (the app then
 * opens its guide screen); otherwise onRoutePlanFailed. Not the vendor's code. */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

public class BaiduNaviManager {

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean inited;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return inited;
    }

    /** The last three arguments are passed as null by the code and not used here. */
    public void init(Activity activity, final String sdcardRootPath, final String appFolderName,
                     final NaviInitListener listener, Object arg4, Object arg5, Object arg6) {
        listener.initStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sdcardRootPath != null && appFolderName != null
                        && new File(sdcardRootPath, appFolderName).isDirectory()) {
                    inited = true;
                    listener.onAuthResult(0, "");
                    listener.initSuccess();
                } else {
                    listener.initFailed();
                }
            }
        });
    }

    public boolean launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes, int preference,
                                   boolean realGps, final RoutePlanListener listener) {
        final boolean planned = inited && plannable(nodes);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (planned) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
        return planned;
    }

    private static boolean plannable(List<BNRoutePlanNode> nodes) {
        if (nodes == null || nodes.size() < 2) {
            return false;
        }
        for (BNRoutePlanNode node : nodes) {
            if (node == null || !node.valid()) {
                return false;
            }
        }
        return !nodes.get(0).samePlace(nodes.get(nodes.size() - 1));
    }
}
