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

import static org.junit.Assert.fail;

/** What the city-service, ticket and bank-card tests share: opening screens the app starts, rows, dialogs. */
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

    /** Home > city services > the first service (南京二桥月票充值 when the city is 南京). */
    public static SecondBridgeActivity secondBridge() {
        SpecialServiceActivity services = cityServices().get();
        tapRow(services.findViewById(R.id.recyclerview_city), 0, R.id.rl_present);
        return open(SecondBridgeActivity.class).get();
    }

    /** The uCode the stand-in gave this mobile number. */
    public static String uCode(String mobile) {
        return backend.Backend.state().userByMobile(mobile).uCode;
    }

    /** Waits for the app to start an activity of this class (any activity may start it) and brings it up. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    /** The intent of the next start of this activity class (skipping other starts). */
    public static Intent started(Class<? extends Activity> type) {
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

    /** Taps the row of a RecyclerView list once it shows at least position + 1 rows. */
    public static void tapRow(RecyclerView list, int position, int rowViewId) {
        AppHost.idleUntil("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            fail("row " + position + " not laid out");
        }
        holder.itemView.findViewById(rowViewId).performClick();
    }

    /** The texts a RecyclerView list shows in a view of each row. */
    public static List<String> rowTexts(RecyclerView list, int textViewId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            texts.add(holder == null ? null : ((TextView) holder.itemView.findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    /** Waits for this toast text. */
    public static void toast(String text) {
        AppHost.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a shown dialog holding this text, and returns it. */
    public static Dialog dialog(String text) {
        final Dialog[] found = new Dialog[1];
        AppHost.idleUntil("dialog " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && holds(d.getWindow().getDecorView(), text)) {
                found[0] = d;
                return true;
            }
            return false;
        });
        return found[0];
    }

    /** Taps the view of a shown dialog that reads this text. */
    public static void tap(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no \"" + text + "\" in the dialog");
        }
        view.performClick();
    }

    /** Waits until a TextView of the activity reads this text. */
    public static void shows(Activity activity, int id, String text) {
        AppHost.idleUntil(text, () -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    /** The toolbar's text button (BaseActivity.OnClickNoUser), e.g. "记录". */
    public static void toolbarButton(Activity activity) {
        activity.findViewById(R.id.tv_bushiyongyouhui).performClick();
    }

    private static boolean holds(View view, String text) {
        return find(view, text) != null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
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
}
