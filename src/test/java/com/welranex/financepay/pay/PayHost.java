package com.welranex.financepay.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import testing.AppHost;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the payment tests share: a logged-in user on Main's Mine tab, and reading the screens. */
final class PayHost {
    static final String PAY_PASSWORD = "123456";

    private PayHost() {
    }

    /** Empty stand-in, a registered user (pay password set) logged in through LoginActivity. */
    static Store.User login() {
        AppHost.backend();
        AppHost.grantAll();
        Store.User user = AppHost.login("13800000007", "secret1");
        user.payPassword = PAY_PASSWORD;
        return user;
    }

    /** Main brought up as the login opens it, on the Mine tab. */
    static MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_button1).performClick();
        AppHost.idle(100);
        while (AppHost.nextStarted() != null) {
            // what Main starts by itself is not under test here
        }
        return main;
    }

    /** Taps a view of Main and brings up the screen it opens. */
    static <T extends Activity> T open(MainActivity main, int id, Class<T> type) {
        main.findViewById(id).performClick();
        return AppHost.follow(type);
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(AppHost.app(), type)).setup().get();
    }

    /** Lets BaseActivity.NoDoubleClickListener (2 s of wall-clock time) take the next click. */
    static void clickAgainLater() {
        try {
            Thread.sleep(2050);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void awaitToast(String text) {
        AppHost.idleUntil("toast " + text, () -> text.equals(toast()));
    }

    static void awaitRows(ListView list, int count) {
        AppHost.idleUntil(count + " rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getFooterViewsCount() >= count);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static ShadowActivity.IntentForResult nextForResult(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        return started;
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    static void back(Activity from, ShadowActivity.IntentForResult started, Activity finished) {
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The newest dialog if it is showing, else null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static boolean dialogShows(String text) {
        return dialog() != null && find(dialog().getWindow().getDecorView(), TextView.class, text) != null;
    }

    /** Taps the text in the newest dialog (a dialog's buttons are clickable texts). */
    static void tapInDialog(String text) {
        assertNotNull(text, dialog());
        find(dialog().getWindow().getDecorView(), TextView.class, text).performClick();
    }

    /** Types the pay password into the pay-password dialog. */
    static void typePayPassword(String password) {
        AppHost.idleUntil("pay password dialog", () -> dialog() != null
                && find(dialog().getWindow().getDecorView(), EditText.class, null) != null);
        find(dialog().getWindow().getDecorView(), EditText.class, null).setText(password);
    }

    /** The first view of a class (and text, unless null) in a view tree. */
    private static <V extends TextView> V find(View view, Class<V> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next activity of this class the app started (others skipped), or null. */
    static Intent started(Class<?> type) {
        Intent i;
        while ((i = AppHost.nextStarted()) != null) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
