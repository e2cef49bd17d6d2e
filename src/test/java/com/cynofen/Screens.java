package com.cynofen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testing.AppHost;

import static org.junit.Assert.assertNotNull;

/** Shared by the city-service, ticket and bank-card tests. */
public final class Screens {
    private Screens() {
    }

    /** The main screen (after a login), its Home tab laid out. */
    public static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil("Home tab", () -> main.findViewById(R.id.ll_invoice_manage) != null);
        return main;
    }

    /** Home > city services (after a login). */
    public static ActivityController<SpecialServiceActivity> cityServices() {
        home().findViewById(R.id.ll_invoice_manage).performClick();
        return open(SpecialServiceActivity.class);
    }

    /** Home > city services > the first service. */
    public static SecondBridgeActivity secondBridge() {
        tapRow(cityServices().get().findViewById(R.id.recyclerview_city), 0);
        return open(SecondBridgeActivity.class).get();
    }

    public static String uCode(String mobile) {
        return backend.Backend.state().userByMobile(mobile).uCode;
    }

    /** Waits for the app to start an activity of this class and brings it up with the app's intent. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    /** The intent of the next start of this activity class (other starts are skipped). */
    public static Intent started(Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        AppHost.idleUntil("start of " + type.getSimpleName(), () -> {
            for (Intent i; (i = AppHost.nextStarted()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** Taps a row (its rl_present) once the list shows it. */
    public static void tapRow(RecyclerView list, int position) {
        AppHost.idleUntil("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        laidOut(list).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_present).performClick();
    }

    /** The texts a list shows in a view of each row. */
    public static List<String> rowTexts(RecyclerView list, int textViewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < laidOut(list).getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            texts.add(holder == null ? null : ((TextView) holder.itemView.findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    public static void toast(String text) {
        AppHost.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a shown dialog holding this text. */
    public static Dialog dialog(String text) {
        AppHost.idleUntil("dialog " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    public static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** Taps the view inside root that reads this text. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        view.performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits until a TextView of the activity reads this text. */
    public static void shows(Activity activity, int id, String text) {
        AppHost.idleUntil(text, () -> text.equals(text(activity, id)));
    }

    /** The toolbar's text button (BaseActivity.OnClickNoUser), e.g. "记录". */
    public static void toolbarButton(Activity activity) {
        activity.findViewById(R.id.tv_bushiyongyouhui).performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
