package com.welranex.financepay.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.SimpleCropViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.CarApi;
import backend.CoreApi;
import backend.Store;
import testing.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** What the car tests share: accounts and cars on the stand-in, and the user's gestures. */
final class CarFlows {
    static final String PASSWORD = "secret1";

    /** The stand-in with empty state; the app installed; this user logged in through Login. */
    static Store.User login(String mobile) {
        AppHost.backend();
        AppHost.grantAll();
        return AppHost.login(mobile, PASSWORD);
    }

    /** Another account on the stand-in. */
    static Store.User other(String mobile) {
        return Backend.state().addUser(mobile, PASSWORD);
    }

    /** A car the user added and the back office verified. */
    static CarApi.Car verified(Store.User user, String carNo, String color) {
        CarApi.Cars cars = CarApi.state();
        CarApi.Car car = cars.add(user.uCode, carNo, color);
        cars.approve(cars.newBinding(user.uCode, carNo, color).bindCode, "1");
        return car;
    }

    /** A screen as the app opens it with a plain intent (Login opens Main so; Mine opens My cars so). */
    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(AppHost.app(), type)).setup();
    }

    /** An appointment of the user's car (a trip record; an open one holds the car). */
    static void trip(Store.User user, String carNo, boolean open, String enter, String out) {
        CoreApi.Trip trip = new CoreApi.Trip();
        trip.uCode = user.uCode;
        trip.carNo = carNo;
        trip.carColor = "blue";
        trip.infoType = "appointment";
        trip.state = open ? "open" : "close";
        trip.detail.addProperty("carNo", carNo);
        trip.detail.addProperty("enterStationName", enter);
        trip.detail.addProperty("outStationName", out);
        Backend.state().area(CoreApi.Trips.class, CoreApi.Trips::new).add(trip);
    }

    /** In the code dialog: send the code to the car's owner, and enter what the owner got. */
    static void ownerCode(Store.User owner, boolean right) {
        Dialog dialog = dialogWith("请输入车主手机收到的验证码");
        tap(dialog, "发送");
        waitToast("验证码发送成功");
        ((TextView) dialog.findViewById(R.id.edit_highspeed_code)).setText(right ? AppHost.sms(owner.mobile) : wrong(owner));
        tap(dialog, "确定");
    }

    /** A code that is not the one last sent to the user. */
    static String wrong(Store.User user) {
        return "000000".equals(AppHost.sms(user.mobile)) ? "111111" : "000000";
    }

    static int statusIcon(ListView list, int position) {
        return shadowOf(row(list, position).findViewById(R.id.tv_highspeed_status).getBackground()).getCreatedFromResId();
    }

    /** The screen's list once it shows count rows. */
    static ListView list(Activity activity, int count) {
        ListView list = activity.findViewById(R.id.swipe_target);
        AppHost.idleUntil(count + " rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getFooterViewsCount() == count);
        return list;
    }

    /** A row as the list shows it (made by the list's adapter when it is scrolled away). */
    static View row(ListView list, int position) {
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    static void tapIn(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog that shows this text. */
    static Dialog dialogWith(String text) {
        AppHost.idleUntil("dialog " + text, () -> dialog() != null && dialog().isShowing()
                && find(dialog().getWindow().getDecorView(), text) != null);
        return dialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text, and takes it away (so a later wait needs a new one). */
    static void waitToast(String text) {
        AppHost.idleUntil("toast " + text, () -> text.equals(toast()));
        ShadowToast.reset();
    }

    /** The TextView under root that shows exactly this text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        find(root, text).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Once the last refresh has settled, a finger pulls the list down and lets go. */
    static void pull(View swipeLayout) {
        AppHost.idle(1000);
        long t = SystemClock.uptimeMillis();
        swipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 150; y <= 650; y += 100) {
            swipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipeLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
    }

    /** A JPEG, as a camera or the gallery holds it. */
    static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Taps the photo frame and picks a picture in the gallery, then crops it. */
    static void galleryPhoto(Activity activity, View frame, String name) throws Exception {
        frame.performClick();
        tap(dialogWith("从相册选择"), "从相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File picture = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".jpg"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(activity);
    }

    /** Taps the photo frame and takes a picture with the camera (into the media store), then crops it. */
    static void cameraPhoto(Activity activity, View frame) throws Exception {
        frame.performClick();
        tap(dialogWith("拍照"), "拍照");
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(MediaStoreStandIn.PATHS.get(output)));
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        crop(activity);
    }

    /** The crop screen the app opened: crop as framed, and hand the result back. */
    private static void crop(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SimpleCropViewActivity crop = Robolectric.buildActivity(SimpleCropViewActivity.class, request.intent).setup().get();
        crop.findViewById(R.id.btn_done).performClick();
        AppHost.idleUntil("crop", crop::isFinishing);
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The device's media store, as the camera app writes it: _data of each inserted picture. */
    public static class MediaStoreStandIn extends ContentProvider {
        static final Map<Uri, String> PATHS = new HashMap<>();

        static void install() {
            Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri item = ContentUris.withAppendedId(uri, PATHS.size() + 1);
            PATHS.put(item, values.getAsString(MediaStore.MediaColumns.DATA));
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{PATHS.get(uri)});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
