package com.welranex.financepay.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.DefaultPayActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.ModeofPaymentActivity;
import com.welranex.financepay.activity.PaymentSettingActivity;
import com.welranex.financepay.activity.WXDeductedSettingActivity;
import com.welranex.financepay.activity.ZFBDeductedSettingActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import backend.PayApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.pay.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the default payment method and the Alipay / WeChat withholding agreements. */
@RunWith(RobolectricTestRunner.class)
public class PayMethodsTest {
    private Store.User user;

    @Before
    public void setUp() {
        user = PayHost.login();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens an agreement screen from PaymentSetting, cancels it there and hands the result back. */
    private void cancel(PaymentSettingActivity setting, int row, Class<? extends Activity> type, String agreementNo) {
        setting.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = PayHost.nextForResult(setting);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity deducted = Robolectric.buildActivity(type, started.intent).setup().get();
        AppHost.idleUntil("agreement", () -> agreementNo.equals(text(deducted, R.id.tv_sign_num)));
        deducted.findViewById(R.id.butn_unsign).performClick();
        AppHost.idleUntil("cancelled", deducted::isFinishing);
        PayHost.back(setting, started, deducted);
        assertEquals("解绑成功", PayHost.toast());
    }

    @Test
    public void agreementsAreShownAndCancelled() {
        PayApi.Agreement alipay = PayApi.sign(user.uCode, "ALIPAYDK");
        PayApi.Agreement weixin = PayApi.sign(user.uCode, "WEIXINDK");
        MainActivity main = PayHost.mine();
        PaymentSettingActivity setting = PayHost.open(main, R.id.rl_modeofpayment, PaymentSettingActivity.class);
        AppHost.idleUntil("signed", () -> shown(setting, R.id.tv_sign) && shown(setting, R.id.tv_weixin_sign));

        cancel(setting, R.id.rl_zfb, ZFBDeductedSettingActivity.class, alipay.agreementNo);
        assertTrue(!shown(setting, R.id.tv_sign) && shown(setting, R.id.tv_weixin_sign));
        cancel(setting, R.id.rl_weixin, WXDeductedSettingActivity.class, weixin.agreementNo);
        assertTrue(!shown(setting, R.id.tv_weixin_sign));
        assertNull(PayApi.wallet(user.uCode).alipay);
        assertNull(PayApi.wallet(user.uCode).weixin);
    }

    @Test
    public void signingGoesToThePaymentAppsAndSignsNothingHere() {
        PaymentSettingActivity setting = PayHost.open(PayHost.mine(), R.id.rl_modeofpayment, PaymentSettingActivity.class);
        setting.findViewById(R.id.rl_zfb).performClick();
        PayHost.awaitToast("暂无支付宝客户端");
        setting.findViewById(R.id.rl_weixin).performClick();
        AppHost.idleUntil("weixin sign asked", () -> PayApi.wallet(user.uCode).signRequests.size() == 2);
        assertEquals(Arrays.asList("ALIPAYDK", "WEIXINDK"), PayApi.wallet(user.uCode).signRequests);
        assertTrue(!shown(setting, R.id.tv_sign) && !shown(setting, R.id.tv_weixin_sign));
        assertNull(PayApi.wallet(user.uCode).alipay);
    }

    @Test
    public void homeModeOfPaymentMakesASignedAgreementTheDefault() {
        PayApi.sign(user.uCode, "ALIPAYDK");
        MainActivity main = PayHost.mine();
        main.findViewById(R.id.radio_button).performClick();
        main.findViewById(R.id.rl_bind_card).performClick();
        ModeofPaymentActivity mode = AppHost.follow(ModeofPaymentActivity.class);
        AppHost.idle(500);
        assertEquals(R.mipmap.zhifu, shadowOf(mode.findViewById(R.id.zhifubaopay_box).getBackground()).getCreatedFromResId());

        mode.findViewById(R.id.rl_zfbpay).performClick();
        AppHost.idleUntil("change offer", () -> PayHost.dialogShows("请确定是否更换支付方式"));
        PayHost.tapInDialog("更换");
        AppHost.idleUntil("default set", () -> "ALIPAYDK".equals(user.defaultPayType));
        AppHost.idle(300);
        assertEquals(R.mipmap.zhifuxuanzhong,
                shadowOf(mode.findViewById(R.id.zhifubaopay_box).getBackground()).getCreatedFromResId());
        // WeChat is not signed: the row starts signing in WeChat and changes nothing.
        mode.findViewById(R.id.rl_wxpay).performClick();
        AppHost.idleUntil("weixin sign asked", () -> PayApi.wallet(user.uCode).signRequests.contains("WEIXINDK"));
        assertEquals("ALIPAYDK", user.defaultPayType);
    }

    @Test
    public void defaultPayChoosesTheAccount() {
        PreferencesUtils.getInstance(AppHost.app()).put("testUserState", "1");
        user.defaultPayType = "WEIXIN";
        PreferencesUtils.getInstance(AppHost.app()).put("balance", "");
        Intent intent = new Intent(AppHost.app(), DefaultPayActivity.class);
        DefaultPayActivity pay = Robolectric.buildActivity(DefaultPayActivity.class, intent).setup().get();
        AppHost.idleUntil("default shown", () -> shown(pay, R.id.tv_morenweixin));
        assertTrue(shown(pay, R.id.rl_balance) && !shown(pay, R.id.rl_credit));

        pay.findViewById(R.id.rl_balance).performClick();
        AppHost.idleUntil("set", pay::isFinishing);
        assertEquals("USER_ACCOUNT", user.defaultPayType);
        assertEquals("余额", shadowOf(pay).getResultIntent().getStringExtra("result"));
        assertEquals("USER_ACCOUNT", PreferencesUtils.getInstance(AppHost.app()).get("balance"));
    }
}
