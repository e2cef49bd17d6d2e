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
    static final String MOBILE = "13800000007";
    static final String PAY_PASSWORD = "123456";

    private PayHost() {
    }

    /** Empty stand-in, a registered user (pay password set) logged in through LoginActivity. */
    static Store.User login() {
        AppHost.backend();
        AppHost.grantAll();
        Store.User user = AppHost.login(MOBILE, "secret1");
        user.payPassword = PAY_PASSWORD;
        return user;
    }

    /** Main brought up as the login opens it, on the Mine tab. */
    static MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_button1).performClick();
        AppHost.idle(100);
        while (AppHost.nextStarted() != null) {
            // what Main starts by itself (services, dialogs) is not under test here
        }
        return main;
    }

    /** Taps a view of Main's Mine tab and brings up the screen it opens. */
    static <T extends Activity> T open(MainActivity main, int id, Class<T> type) {
        main.findViewById(id).performClick();
        return AppHost.follow(type);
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

    /** Waits for a toast with this text (requests answer on other threads). */
    static void awaitToast(String text) {
        AppHost.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the list to hold at least count rows. */
    static void awaitRows(ListView list, int count) {
        AppHost.idleUntil(count + " rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getFooterViewsCount() >= count);
    }

    /** Taps a row of a list as the user does. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The started activity for a result, brought up; its result goes back with back(..). */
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

    /** The newest dialog that is showing, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the view showing this text in the newest dialog. */
    static void tapInDialog(String text) {
        Dialog dialog = dialog();
        assertNotNull("no dialog showing", dialog);
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        view.performClick();
    }

    /** Types the pay password into the pay-password dialog. */
    static void typePayPassword(String password) {
        AppHost.idleUntil("pay password dialog", () -> dialog() != null
                && editText(dialog().getWindow().getDecorView()) != null);
        editText(dialog().getWindow().getDecorView()).setText(password);
    }

    static boolean dialogShows(String text) {
        return dialog() != null && find(dialog().getWindow().getDecorView(), text) != null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isClickable() || !(view.getParent() instanceof View) ? view : (View) clickableParent(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object clickableParent(View view) {
        View v = view;
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v.isClickable() ? v : view;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The intent the app started last for an activity of this class (others skipped), or null. */
    static Intent started(Class<?> type) {
        Intent i;
        while ((i = AppHost.nextStarted()) != null) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
