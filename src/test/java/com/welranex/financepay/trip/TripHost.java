package com.welranex.financepay.trip;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.Backend;
import backend.CarApi;
import backend.CoreApi;
import backend.Json;
import backend.Store;
import backend.TripApi;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the trip tests share: a driver with a car, Main with Home loaded, stations, views, QR codes. */
final class TripHost {
    /** Stations of data.json: 长春西 and 长春南 (coordinates "lng,lat"). */
    static final String WEST = "22010001";
    static final String SOUTH = "22010002";
    static final double[] WEST_AT = {125.2112, 43.8784};

    private TripHost() {
    }

    /** A registered user who owns (verified) and uses a blue-plate car, pays by balance, logged in on the app. */
    static Store.User driver(String mobile, String carNo) {
        AppHost.backend();
        AppHost.grantAll();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Store.User user = Backend.state().addUser(mobile, "secret1");
        user.defaultPayType = "USER_ACCOUNT";
        user.orderCarNo = carNo;
        user.orderCarColor = "blue";
        own(user, carNo);
        CarApi.state().use(CarApi.state().find(user.uCode, carNo, "blue"));
        AppHost.login(mobile, "secret1");
        return user;
    }

    /** The user's car list holds the car, verified by the back office as the user's (blue plate). */
    static void own(Store.User user, String carNo) {
        CarApi.state().add(user.uCode, carNo, "blue");
        CarApi.Binding binding = new CarApi.Binding();
        binding.bindCode = "T" + user.uCode;
        binding.uCode = user.uCode;
        binding.carNo = carNo;
        binding.carPlateColor = "blue";
        CarApi.state().bindings.put(binding.bindCode, binding);
        CarApi.state().approve(binding.bindCode, "1");
    }

    /** A trip of the user's car between two stations that is over (the lanes scanned it in and out); its order. */
    static String pastTrip(Store.User user, String carNo, String from, String to) {
        assertEquals("enterok", Json.string(TripApi.scan(carNo, "blue", "1", TripApi.stationCode(from, "1"), ""), "resultCode"));
        assertEquals("outok", Json.string(TripApi.scan(carNo, "blue", "1", TripApi.stationCode(to, "2"), ""), "resultCode"));
        return Json.string(Backend.state().area(CoreApi.Trips.class, CoreApi.Trips::new).of(user.uCode).get(0).detail, "conCode");
    }

    /** MainActivity as the app opens it after login, once Home has shown the car in use. */
    static ActivityController<MainActivity> main(String carNo) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idleUntil("Home shows the car in use", () -> text(main.get().findViewById(R.id.recyclerview), carNo) != null);
        return main;
    }

    /** The device's position, as the location providers report it. */
    static void at(double lng, double lat) {
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLongitude(lng);
            location.setLatitude(lat);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** The shown TextView under root whose text contains part, or null. */
    static TextView text(View root, String part) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a child of the list) that shows part. */
    static View row(ViewGroup list, String part) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), part) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of the QR code an ImageView shows, read as a scanner reads it. */
    static String qr(ImageView image) {
        try {
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            throw new AssertionError("no readable QR code: " + e, e);
        }
    }
}
