package com.welranex.financepay.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.NewMessageReceiedActivity;
import com.welranex.financepay.entity.SystemMessage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    /** The row (its view, as the list lays it out) at a position. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 320, list.getMeasuredHeight());
        list.setSelection(position);
        list.layout(0, 0, 320, list.getMeasuredHeight());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row showing a message of this type; returns its message. */
    static SystemMessage tap(ListView list, String type) {
        for (int i = 0; i < rows(list); i++) {
            if (type.equals(item(list, i).getType())) {
                list.performItemClick(row(list, i), i, i);
                return item(list, i);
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.tv_message));
        dialog.findViewById(R.id.tv_positve).performClick();
    }

    /** Taps the view with this text inside root (a swipe menu's button ...). */
    static boolean tapText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
