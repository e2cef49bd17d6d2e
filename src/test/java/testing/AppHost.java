package testing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.widget.EditText;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MainActivity;

import backend.Backend;
import backend.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests need of the host: the backend stand-in, the main looper, started activities. */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the backend stand-in (in this sandbox) with empty state. */
    public static void backend() {
        Backend.start();
        Backend.reset();
    }

    /** Fails unless the backend stand-in received this request ("POST https://host/path") since backend(). */
    public static void requested(String request) {
        if (!Backend.requests().contains(request)) {
            fail(request + " not among " + Backend.requests());
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants what the manifest asks for, as an install does. */
    public static void grantAll() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.RECORD_AUDIO);
    }

    /** Runs the main looper (and its clock) until the condition holds; work on other threads arrives meanwhile. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets posted and delayed work run for the given span of the app's clock. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class and brings it up as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> type) {
        final Intent[] found = new Intent[1];
        idleUntil("start of " + type.getSimpleName(), () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /**
     * Registers the user on the stand-in (when new) and logs in through LoginActivity's password
     * login, as a user does; returns once the app has opened MainActivity (not brought up).
     */
    public static Store.User login(String mobile, String password) {
        Store.User user = Backend.state().userByMobile(mobile);
        if (user == null) {
            user = Backend.state().addUser(mobile, password);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editLoginTel)).setText(mobile);
        ((EditText) login.findViewById(R.id.editLoginPassword)).setText(password);
        login.findViewById(R.id.butn_login).performClick();
        idleUntil("login", () -> {
            Intent i = shadowOf(login).peekNextStartedActivity();
            return i != null && i.getComponent() != null
                    && MainActivity.class.getName().equals(i.getComponent().getClassName());
        });
        shadowOf(login).getNextStartedActivity();
        return user;
    }

    /** The SMS code the stand-in last sent to this phone. */
    public static String sms(String mobile) {
        return Backend.state().lastSms(mobile).code;
    }
}
