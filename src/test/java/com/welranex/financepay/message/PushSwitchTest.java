/*
 * Checks the push on/off switch, opened from Main's Mine tab through the settings screen, which
 * stores the user's choice on the backend and in local preferences. setUp keeps the settings
 * activity as a controller so it can be paused and resumed, which refreshes its state label. One
 * test turns push off and back on. The other covers a change the server refuses because the
 * account is in use elsewhere.
 */
package com.welranex.financepay.message;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.MessageActivity;
import com.welranex.financepay.activity.SystemActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.message.MessageHost.started;
import static com.welranex.financepay.message.MessageHost.text;
import static org.junit.Assert.assertEquals;

/** Job 3: the push switch (Mine > settings > message), saved through updateFunState. */
@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {
    private Store.User user;
    /**
     * A controller rather than an activity, so pause().resume() can run the lifecycle that reloads
     * the label.
     */
    private ActivityController<SystemActivity> settings;

    @Before
    public void setUp() {
        user = MessageHost.login();
        MainActivity main = MessageHost.main();
        // This taps the Mine tab; idling lets its views settle before the settings row is tapped.
        main.findViewById(R.id.radio_button1).performClick();
        AppHost.idle(100);
        main.findViewById(R.id.rl_setting).performClick();
        settings = Robolectric.buildActivity(SystemActivity.class, started(SystemActivity.class)).setup();
    }

    private MessageActivity openSwitch() {
        settings.get().findViewById(R.id.rl_message).performClick();
        return Robolectric.buildActivity(MessageActivity.class, started(MessageActivity.class)).setup().get();
    }

    private static String funState() {
        // Reads the funState value the app stored locally, which has to agree with the backend's
        // fState.
        return PreferencesUtils.getInstance(AppHost.app()).get("funState");
    }

    @Test
    public void theSwitchTurnsPushOffAndOnAgain() {
        assertEquals("已开启", text(settings.get(), R.id.tv_messagestate));
        MessageActivity screen = openSwitch();
        // The same button toggles: pressed again below, it turns push back on.
        screen.findViewById(R.id.butn_off).performClick();
        AppHost.idleUntil("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("N", user.fState);
        assertEquals("N", funState());
        settings.pause().resume();
        assertEquals("已关闭", text(settings.get(), R.id.tv_messagestate));

        // The toast is reset, because the first save's "修改成功" toast would otherwise end the second
        // wait at once.
        ShadowToast.reset();
        screen.findViewById(R.id.butn_off).performClick();
        AppHost.idleUntil("saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Y", user.fState);
        settings.pause().resume();
        assertEquals("已开启", text(settings.get(), R.id.tv_messagestate));
    }

    @Test
    public void aRefusedChangeKeepsTheSwitchAndAsksToLogInAgain() {
        MessageActivity screen = openSwitch();
        // The server's token no longer matches the one the app holds, so the change is refused.
        user.tokenId = "another-device";
        screen.findViewById(R.id.butn_off).performClick();
        AppHost.idleUntil("the dialog", () -> MessageHost.dialogShows("您的账号已在另一台设备登录请重新登录"));
        assertEquals("Y", user.fState);
        assertEquals("Y", funState());
        MessageHost.confirm("您的账号已在另一台设备登录请重新登录");
        started(LoginActivity.class);
        // Confirming the dialog logs the user out locally, which clears the stored uCode to an
        // empty string.
        assertEquals("", PreferencesUtils.getInstance(AppHost.app()).get("uCode"));
    }
}
