package com.welranex.financepay.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.NewMessageReceiedActivity;
import com.welranex.financepay.entity.SystemMessage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Store;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the message tests share: a logged-in user, the message centre, its lists and dialogs. */
final class MessageHost {
    static final String MOBILE = "13800000088";
    static final String PASSWORD = "secret1";

    private MessageHost() {
    }

    /** Empty stand-in, the app installed, a user logged in through LoginActivity. */
    static Store.User login() {
        AppHost.backend();
        AppHost.grantAll();
        return AppHost.login(MOBILE, PASSWORD);
    }

    /** Logs in on a LoginActivity the app opened (a push's target waits behind it). */
    static void logIn(LoginActivity login) {
        ((EditText) login.findViewById(R.id.editLoginTel)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.editLoginPassword)).setText(PASSWORD);
        login.findViewById(R.id.butn_login).performClick();
    }

    /** Main brought up as the login opens it; what it starts by itself is set aside. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(100);
        while (AppHost.nextStarted() != null) {
            // Bluetooth requests and the like are not under test here
        }
        return main;
    }

    /** Home's message icon, as the user taps it. */
    static NewMessageReceiedActivity centre() {
        main().findViewById(R.id.image_message).performClick();
        return AppHost.follow(NewMessageReceiedActivity.class);
    }

    /** The list of one of the centre's tabs. */
    static ListView list(FragmentActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.swipe_target);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    static void awaitRows(ListView list, int count) {
        AppHost.idleUntil(count + " rows", () -> rows(list) == count);
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static SystemMessage item(ListView list, int position) {
        return (SystemMessage) list.getAdapter().getItem(position);
    }

    /** The row (its view, as the list lays it out) at a position, scrolled into view. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        AppHost.idle(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row showing a message of this type. */
    static void tap(ListView list, String type) {
        for (int i = 0; i < rows(list); i++) {
            if (type.equals(item(list, i).getType())) {
                list.performItemClick(row(list, i), i, i);
                return;
            }
        }
        throw new AssertionError("no " + type + " row");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the app to start an activity of this class; others started meanwhile are skipped. */
    static Intent started(Class<?> type) {
        final Intent[] found = new Intent[1];
        AppHost.idleUntil("start of " + type.getSimpleName(), () -> {
            Intent i;
            while ((i = AppHost.nextStarted()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The newest dialog, which shows this message; taps its confirming button. */
    static void confirm(String message) {
        assertTrue("no dialog with " + message, dialogShows(message));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positve).performClick();
    }

    /** Whether the newest dialog shows, with this message. */
    static boolean dialogShows(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_message) != null
                && message.equals(text(dialog.getWindow().getDecorView(), R.id.tv_message));
    }

    /** Taps the view with this text inside root (a swipe menu's button ...). */
    static void tapText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** A finger on v at (x, y) moving by (dx, dy), then lifted. */
    private static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppHost.idle(400);
    }

    /** Pulls the list down from its top: a refresh. */
    static void pullDown(SwipeToLoadLayout layout) {
        AppHost.idle(400);
        drag(layout, layout.getWidth() / 2f, layout.getHeight() / 2f, 0, 600);
    }

    /** Scrolls the list to its end and pulls it up: the next page. */
    static void pullUp(ListView list, SwipeToLoadLayout layout) {
        list.setSelection(list.getCount() - 1);
        AppHost.idle(400);
        drag(layout, layout.getWidth() / 2f, layout.getHeight() / 2f, 0, -600);
    }

    /** Slides a row to the left, uncovering its swipe menu. */
    static void swipeLeft(ListView list, int position) {
        View row = row(list, position);
        drag(list, list.getWidth() - 10, row.getTop() + row.getHeight() / 2f, -200, 0);
    }

    /** The page a WebView would show for this URL (what the stand-in serves), as text. */
    static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
