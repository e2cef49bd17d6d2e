package com.welranex.financepay.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the station-area tests share: the device's position, started screens, rows and texts. */
final class Ui {
    private static long fixes;

    private Ui() {
    }

    /** The device's GPS reports this position (a new fix). */
    static void at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis() + ++fixes * 1000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The intent of the next start of this activity class (other starts skipped). */
    static Intent started(Class<? extends Activity> type) {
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

    /** Opens the picker the caller started for a result, lets pick() choose, and hands the result back. */
    static <T extends Activity> void pick(Activity caller, Class<T> type, Consumer<T> pick) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        ActivityController<T> picker = Robolectric.buildActivity(type, request.intent).setup();
        pick.accept(picker.get());
        AppHost.idleUntil(type.getSimpleName() + " result", () -> picker.get().isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());
        AppHost.idle(50);
    }

    /** Lays a list out on a tall screen so that its rows exist. */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** The text of a view of each row. */
    static List<String> rows(RecyclerView list, int textViewId) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            texts.add(holder == null ? null : ((TextView) holder.itemView.findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    /** Taps a view of a RecyclerView row. */
    static void tapRow(RecyclerView list, int position, int rowViewId) {
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        holder.itemView.findViewById(rowViewId).performClick();
    }

    /** Taps a row of a ListView. */
    static void tapItem(ListView list, int position) {
        layOut(list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits for this toast text. */
    static void toast(String text) {
        AppHost.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The view of the tree that reads this text, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view of the tree that reads this text. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("no \"" + text + "\" on screen");
        }
        view.performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
