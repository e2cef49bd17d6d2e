package com.welranex.financepay.account;

import android.app.Dialog;
import android.widget.TextView;

import com.sytator.cemanager.repository.local.SPManager;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.ModifyLoginActivity;
import com.welranex.financepay.activity.ModifyPasswordActivity;
import com.welranex.financepay.activity.SystemActivity;
import com.welranex.utils.UesrPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.account.AccountTest.prefs;
import static com.welranex.financepay.account.AccountTest.toast;
import static com.welranex.financepay.account.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine > settings: change the login password, and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    /** Logs in (with a push id) and opens Mine > settings. */
    static SystemActivity settings(String mobile, String password) {
        UesrPreferencesUtil.getInstance(AppHost.app()).put("regId", "rid-" + mobile);
        AppHost.login(mobile, password);
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil("push id bound", () -> ("rid-" + mobile).equals(Backend.state().userByMobile(mobile).regId));
        main.findViewById(R.id.radio_button1).performClick();
        AppHost.idle(100);
        main.findViewById(R.id.rl_setting).performClick();
        return AppHost.follow(SystemActivity.class);
    }

    @Test
    public void changeTheLoginPasswordThenTheAppLogsOut() {
        SystemActivity system = settings("13800000007", "oldpass7");
        Store.User user = Backend.state().userByMobile("13800000007");
        system.findViewById(R.id.Account_security).performClick();
        ModifyPasswordActivity security = AppHost.follow(ModifyPasswordActivity.class);
        assertEquals("账号安全", ((TextView) security.findViewById(R.id.toolbar_title)).getText().toString());
        security.findViewById(R.id.rl_modify_login).performClick();
        ModifyLoginActivity modify = AppHost.follow(ModifyLoginActivity.class);
        assertEquals("138****0007", ((TextView) modify.findViewById(R.id.tv_show_phone)).getText().toString());
        type(modify, R.id.et_password, "newpass7");
        modify.findViewById(R.id.butn_sendCode).performClick();
        toast("验证码发送成功");
        type(modify, R.id.et_modify_code, AppHost.sms("13800000007"));
        modify.findViewById(R.id.butn_modify).performClick();
        AppHost.idleUntil("done dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("修改成功，请重登录", ((TextView) done.findViewById(R.id.tv_title_message)).getText().toString());
        assertEquals("newpass7", user.password);
        done.findViewById(R.id.tv_message_message).performClick();
        AppHost.follow(LoginActivity.class);
        assertTrue(modify.isFinishing());
        assertEquals("", prefs("uCode"));
        assertEquals("", user.regId);
    }

    @Test
    public void logOutUnbindsThePushIdAndClearsTheSession() {
        Backend.state().addUser("13800000008", "secret8").role = "2";
        SystemActivity system = settings("13800000008", "secret8");
        assertEquals("2", SPManager.getInstance(AppHost.app()).getString("ROLE"));
        system.findViewById(R.id.rl_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出当前账号吗?", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.tv_positve).performClick();
        AppHost.follow(LoginActivity.class);
        assertTrue(system.isFinishing());
        assertEquals("", Backend.state().userByMobile("13800000008").regId);
        assertEquals("", prefs("uCode"));
        assertEquals("", prefs("tokenId"));
        assertEquals("", SPManager.getInstance(AppHost.app()).getString("ROLE"));
        assertEquals("", SPManager.getInstance(AppHost.app()).getString("USER_CODE"));
    }
}
