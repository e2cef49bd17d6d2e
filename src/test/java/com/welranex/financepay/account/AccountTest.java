/*
 * Drives the account screens end to end against the test backend: register, password and SMS
 * login, find password, set a pay password, change the login password and log out. Each flow types
 * into fields, clicks buttons and waits for toasts, dialogs or the next activity. It then checks
 * both the backend user in Backend.state() and the session keys written to PreferencesUtils,
 * SPManager and UesrPreferencesUtil. The settings helper logs in with a push id and navigates to
 * the settings screen, and the last two tests start from it.
 */
package com.welranex.financepay.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sytator.cemanager.repository.local.SPManager;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.FindPasswordActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.ModifyLoginActivity;
import com.welranex.financepay.activity.ModifyPasswordActivity;
import com.welranex.financepay.activity.ModifyPayActivity;
import com.welranex.financepay.activity.RegisterActivity;
import com.welranex.financepay.activity.SystemActivity;
import com.welranex.utils.PreferencesUtils;
import com.welranex.utils.UesrPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.Backend;
import backend.Store;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account: register, password and SMS login, find password, pay password, change the login password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    /**
     * Sets the text directly without key events. It throws ClassCastException if the id is not an
     * EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * After a failed login or a logout the tests expect "" for these keys, not null.
     */
    private static String prefs(String key) {
        return PreferencesUtils.getInstance(AppHost.app()).get(key);
    }

    /** Waits until the screen shows this toast. */
    private static void toast(String text) {
        AppHost.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so the field must be declared there
     * and not in a superclass. Any reflection failure becomes an AssertionError so the test fails
     * at that point.
     */
    private static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void registerWithCodeAndRecommenderLogsInOnMain() {
        // This user's recommendCode is entered later as the recommender, and the new account must
        // record it.
        Store.User friend = Backend.state().addUser("13900000009", "friend1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_no_account).performClick();
        RegisterActivity register = AppHost.follow(RegisterActivity.class);
        // The code is only requested after the screen's private field named value has been set.
        // The test reads that field by reflection.
        AppHost.idleUntil("auth code key", () -> field(register, "value") != null);
        type(register, R.id.et_reigster_tel, "13800000002");
        register.findViewById(R.id.send_butn).performClick();
        toast("验证码发送成功");
        type(register, R.id.registPassword, "12345");
        type(register, R.id.et_reigster_code, AppHost.sms("13800000002"));
        register.findViewById(R.id.butn_reigster).performClick();
        // A five-character password is refused by the 6 to 15 length rule before the SMS code is
        // checked.
        toast("密码长度为6到15位");
        type(register, R.id.registPassword, "secret2");
        // Picks a code that cannot match the one sent: if the SMS was "000000" it types "111111",
        // otherwise it types "000000".
        type(register, R.id.et_reigster_code, "000000".equals(AppHost.sms("13800000002")) ? "111111" : "000000");
        register.findViewById(R.id.butn_reigster).performClick();
        toast("验证码错误");
        // Neither refused attempt may create the account.
        assertNull(Backend.state().userByMobile("13800000002"));

        type(register, R.id.et_reigster_code, AppHost.sms("13800000002"));
        type(register, R.id.registpasss, friend.recommendCode);
        register.findViewById(R.id.butn_reigster).performClick();
        // A successful registration goes straight to the main screen, and both the registration
        // and the login request must have been made.
        AppHost.follow(MainActivity.class);
        AppHost.requested("POST https://m.payapp.example/zpay/mobile/free/reg.htm");
        AppHost.requested("POST https://m.payapp.example/zpay/mobile/free/login.htm");
        Store.User user = Backend.state().userByMobile("13800000002");
        assertEquals(friend.recommendCode, user.recommendedBy);
        assertEquals(user.uCode, prefs("uCode"));
        // The session is written to both preference stores, not only to PreferencesUtils.
        assertEquals(user.uCode, SPManager.getInstance(AppHost.app()).getString("USER_CODE"));
    }

    @Test
    public void passwordLoginStoresTheSessionAndMainShowsTheUser() {
        Store.User user = Backend.state().addUser("13800000003", "secret3");
        // The role is set on the backend user before login, and login must copy it into SPManager
        // under ROLE.
        user.role = "1";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editLoginTel, "13800000003");
        type(login, R.id.editLoginPassword, "wrong-pw");
        login.findViewById(R.id.butn_login).performClick();
        toast("密码错误");
        // A wrong password stores no session.
        assertEquals("", prefs("uCode"));

        AppHost.idle(3000);
        type(login, R.id.editLoginPassword, "secret3");
        login.findViewById(R.id.butn_login).performClick();
        MainActivity main = AppHost.follow(MainActivity.class);
        AppHost.requested("POST https://m.pay.example/zpay/mobile/free/login.htm");
        assertEquals(user.uCode, prefs("uCode"));
        assertEquals(user.tokenId, prefs("tokenId"));
        assertEquals("13800000003", prefs("uMobile"));
        assertEquals("true", prefs("push_reg_id_success"));
        assertEquals("1", SPManager.getInstance(AppHost.app()).getString("ROLE"));
        assertEquals(user.uCode, SPManager.getInstance(AppHost.app()).getString("USER_CODE"));
        // The mobile number is stored in 3-4-4 groups, while the Mine tab shows it masked:
        // "13800000003" becomes "138****0003".
        assertEquals("138 0000 0003", UesrPreferencesUtil.getInstance(AppHost.app()).get("mobile"));
        main.findViewById(R.id.radio_button1).performClick();
        AppHost.idle(100);
        assertEquals("138****0003", ((TextView) main.findViewById(R.id.tv_nicheng)).getText().toString());
    }

    @Test
    public void smsCodeLogin() {
        Store.User user = Backend.state().addUser("13800000004", "secret4");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the login screen to SMS mode, which uses send_text and editLoginmessage instead
        // of the password field.
        login.findViewById(R.id.message_Login).performClick();
        type(login, R.id.editLoginTel, "13800000004");
        login.findViewById(R.id.send_text).performClick();
        toast("验证码发送成功");
        type(login, R.id.editLoginmessage, AppHost.sms("13800000004"));
        login.findViewById(R.id.butn_login).performClick();
        AppHost.follow(MainActivity.class);
        assertEquals(user.uCode, prefs("uCode"));
    }

    @Test
    public void findPasswordWithACodeThenLogInWithTheNewOne() {
        Store.User user = Backend.state().addUser("13800000005", "oldpass");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editLoginTel, "13800000005");
        login.findViewById(R.id.tv_findpassword).performClick();
        FindPasswordActivity find = AppHost.follow(FindPasswordActivity.class);
        // The number typed on the login screen is carried over and shown in 3-4-4 groups.
        assertEquals("138 0000 0005", ((EditText) find.findViewById(R.id.et_find_tel)).getText().toString());
        find.findViewById(R.id.butn_findpassword_code).performClick();
        toast("验证码发送成功");
        type(find, R.id.et_newpassword, "newpass");
        type(find, R.id.et_findpassword_code, AppHost.sms("13800000005"));
        find.findViewById(R.id.butn_findpassword).performClick();
        toast("密码找回成功，请使用新密码登录");
        assertTrue(find.isFinishing());
        // The backend changes the same Store.User object in place, so the new password is read
        // without a new lookup.
        assertEquals("newpass", user.password);
        AppHost.requested("POST https://m.zpay.example/zpay/mobile/free/findPassword.htm");

        AppHost.login("13800000005", "newpass");
        assertEquals(user.uCode, prefs("uCode"));
    }

    @Test
    public void setThePayPasswordWithSixDigitsAndACode() {
        Store.User user = AppHost.login("13800000006", "secret6");
        Intent intent = new Intent(AppHost.app(), ModifyPayActivity.class).putExtra("title", "设置支付密码");
        ModifyPayActivity pay = Robolectric.buildActivity(ModifyPayActivity.class, intent).setup().get();
        assertEquals("138****0006", ((TextView) pay.findViewById(R.id.tv_show_phone1)).getText().toString());
        // Child 1 of the password widget is the EditText that takes the digits.
        EditText digits = (EditText) ((ViewGroup) pay.findViewById(R.id.psw_input)).getChildAt(1);
        digits.setText("12345");
        pay.findViewById(R.id.send_butn02).performClick();
        // The length check runs when the button is clicked, so the toast is read at once without
        // waiting.
        assertEquals("密码长度不正确", ShadowToast.getTextOfLatestToast());
        digits.setText("135790");
        pay.findViewById(R.id.send_butn02).performClick();
        toast("验证码发送成功");
        type(pay, R.id.et_modify_code02, AppHost.sms("13800000006"));
        pay.findViewById(R.id.butn_modify02).performClick();
        toast("支付密码设置成功");
        assertTrue(pay.isFinishing());
        assertEquals("135790", user.payPassword);
    }

    /** Logs in (with a push id) and opens Mine > settings. */
    private static SystemActivity settings(String mobile, String password) {
        // The push id is stored before login, for example "rid-13800000007", so that opening the
        // main screen can bind it to the backend user.
        UesrPreferencesUtil.getInstance(AppHost.app()).put("regId", "rid-" + mobile);
        AppHost.login(mobile, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for that binding, which the logout and password tests later expect to be cleared
        // to "".
        AppHost.idleUntil("push id bound", () -> ("rid-" + mobile).equals(Backend.state().userByMobile(mobile).regId));
        // radio_button1 opens the tab holding rl_setting. The 100 ms idle lets it show before the
        // settings row is clicked.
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
        // The dialog appears only after the backend replies, so the test polls until a dialog is
        // showing.
        AppHost.idleUntil("done dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("修改成功，请重登录", ((TextView) done.findViewById(R.id.tv_title_message)).getText().toString());
        assertEquals("newpass7", user.password);
        // Dismissing the dialog returns to login. It clears the local session and the backend push
        // id, so the old password session cannot continue.
        done.findViewById(R.id.tv_message_message).performClick();
        AppHost.follow(LoginActivity.class);
        assertTrue(modify.isFinishing());
        assertEquals("", prefs("uCode"));
        assertEquals("", user.regId);
    }

    @Test
    public void logOutUnbindsThePushIdAndClearsTheSession() {
        // The role is set before login so the settings flow starts with ROLE stored as "2" and
        // logout can be seen to clear it.
        Backend.state().addUser("13800000008", "secret8").role = "2";
        SystemActivity system = settings("13800000008", "secret8");
        assertEquals("2", SPManager.getInstance(AppHost.app()).getString("ROLE"));
        system.findViewById(R.id.rl_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出当前账号吗?", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        // Confirming logout must unbind the push id on the backend and empty both the
        // PreferencesUtils and SPManager session keys.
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
