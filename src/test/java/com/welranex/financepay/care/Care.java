package com.welranex.financepay.care;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.Store;
import testing.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** What this area's tests share: a logged-in start, views and dialogs, results handed back as the system does. */
final class Care {
    static final String MOBILE = "13900000009";
    private static final Map<Activity, Intent> REQUESTS = new HashMap<>();

    private Care() {
    }

    /**
     * Empty stand-in, permissions granted, storage mounted, an image decoder that refuses what is no
     * image (a video, as a device's does), logged in through LoginActivity.
     */
    static void login() {
        AppHost.backend();
        AppHost.grantAll();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        AppHost.login(MOBILE, "secret9");
    }

    /** Logged in, and the MainActivity that the login opens brought up. */
    static MainActivity start() {
        login();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Store.User user() {
        return backend.Backend.state().userByMobile(MOBILE);
    }

    /** Lays out an activity's window, so that lists make their rows. */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 4000);
    }

    /** All views below a view, itself first. */
    static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    /** The texts shown below a view, in order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The view below root that shows this text. */
    static View withText(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(root));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** A RecyclerView's row at an adapter position. */
    static View row(Activity activity, RecyclerView rv, int position) {
        layout(activity);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Reads the message of the RemindDialog on top and taps its button. */
    static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
        dialog.findViewById(R.id.tv_positve).performClick();
        return message;
    }

    static String awaitConfirm() {
        AppHost.idleUntil("dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_message) != null;
        });
        return confirm();
    }

    static void navigateUp(Activity activity, int toolbarId) {
        for (View view : views(activity.<Toolbar>findViewById(toolbarId))) {
            if (view instanceof ImageButton) {
                view.performClick();
            }
        }
    }

    /** An intent as the system hands it over: through a Parcel, as between processes. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Waits for the app to start an activity of this class and brings it up with the app's intent. */
    static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent[] found = new Intent[1];
        AppHost.idleUntil("start of " + type.getSimpleName(), () -> {
            for (Intent i; (i = AppHost.nextStarted()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, parcelled(found[0])).setup();
    }

    /** Back on a screen that another one covered. */
    static void back(ActivityController<?> controller) {
        controller.pause().resume();
    }

    /** The next intent started for result that matches; the ones before it are dropped. */
    static Intent startedForResult(Activity caller, Predicate<Intent> matches) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
            if (matches.test(next.intent)) {
                return next.intent;
            }
        }
        throw new AssertionError("nothing such started for result");
    }

    /** The activity a caller started for result, brought up as the system delivers its intent. */
    static <T extends Activity> T open(Activity caller, Class<T> type) {
        Intent intent = startedForResult(caller, i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, parcelled(intent)).setup().get();
        REQUESTS.put(activity, intent);
        return activity;
    }

    /** Hands a finished activity's result back to its caller. */
    static void deliver(Activity caller, Activity finished) {
        Intent data = shadowOf(finished).getResultIntent();
        shadowOf(caller).receiveResult(REQUESTS.remove(finished), shadowOf(finished).getResultCode(),
                data == null ? null : parcelled(data));
    }

    /** Picks the first place at each level of the area picker and confirms. */
    static void pickArea() {
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.address);
        for (View view : views(picker)) {
            if (view instanceof ListView) {
                for (int level = 0; level < 3; level++) {
                    tapRow((ListView) view, 0);
                }
            }
        }
        withText(picker, "确定").performClick();
    }

    static void idle() {
        AppHost.idle(200);
    }
}
