/*
 * Tests how payment methods are chosen and managed. One group shows and cancels signed withholding
 * agreements and asks the payment apps to sign. Another sets the default payment method from Home
 * and from DefaultPayActivity. A third applies for bank withholding, unbinds it, and fills in the
 * bank top-up form. Each test logs in a user with a pay password, builds its screens through
 * PayHost, and passes results between screens by hand with PayHost.back. The backend's wallet and
 * user fields show what the app really saved.
 */
package com.welranex.financepay.pay;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.AddCardsActivity;
import com.welranex.financepay.activity.CardListActivity;
import com.welranex.financepay.activity.CardsActivity;
import com.welranex.financepay.activity.CardsUserActivity;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.PayApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.pay.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 8: the default payment method, the withholding agreements, bank withholding. */
@RunWith(RobolectricTestRunner.class)
public class PayMethodsTest {
    /**
     * The backend's record for the logged-in user; the tests read and set its fields directly.
     */
    private Store.User user;

    @Before
    public void setUp() {
        user = PayHost.login();
    }

    /**
     * Only View.VISIBLE counts as shown; GONE and INVISIBLE both count as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens an agreement screen from PaymentSetting, cancels it there and hands the result back. */
    private void cancel(PaymentSettingActivity setting, int row, Class<? extends Activity> type, String agreementNo) {
        // The row opens its agreement screen for a result, which nextForResult takes from the
        // setting screen.
        setting.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = PayHost.nextForResult(setting);
        Activity deducted = Robolectric.buildActivity(type, started.intent).setup().get();
        // Waits until the agreement screen has loaded the signed agreement's number, so the cancel
        // acts on a loaded agreement.
        AppHost.idleUntil("agreement", () -> agreementNo.equals(text(deducted, R.id.tv_sign_num)));
        deducted.findViewById(R.id.butn_unsign).performClick();
        // The screen finishes once the backend has cancelled the agreement; its result then goes
        // back to the setting screen.
        AppHost.idleUntil("cancelled", deducted::isFinishing);
        PayHost.back(setting, started, deducted);
        // The success toast is checked only after the result is handed back.
        assertEquals("解绑成功", PayHost.toast());
    }

    @Test
    public void agreementsAreShownAndCancelled() {
        PayApi.Agreement alipay = PayApi.sign(user.uCode, "ALIPAYDK");
        PayApi.Agreement weixin = PayApi.sign(user.uCode, "WEIXINDK");
        PaymentSettingActivity setting = PayHost.open(PayHost.mine(), R.id.rl_modeofpayment, PaymentSettingActivity.class);
        // tv_sign and tv_weixin_sign mark each signed agreement on the setting screen.
        AppHost.idleUntil("signed", () -> shown(setting, R.id.tv_sign) && shown(setting, R.id.tv_weixin_sign));

        cancel(setting, R.id.rl_zfb, ZFBDeductedSettingActivity.class, alipay.agreementNo);
        // Cancelling one agreement hides only its own marker.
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
        // No payment app is installed under Robolectric, so the ALIPAYDK row can only show this
        // toast.
        PayHost.awaitToast("暂无支付宝客户端");
        setting.findViewById(R.id.rl_weixin).performClick();
        AppHost.idleUntil("weixin sign asked", () -> PayApi.wallet(user.uCode).signRequests.size() == 2);
        // Both rows still asked the backend to sign, ALIPAYDK first, yet neither agreement became
        // signed.
        assertEquals(Arrays.asList("ALIPAYDK", "WEIXINDK"), PayApi.wallet(user.uCode).signRequests);
        assertTrue(!shown(setting, R.id.tv_sign) && !shown(setting, R.id.tv_weixin_sign));
        assertNull(PayApi.wallet(user.uCode).alipay);
    }

    @Test
    public void homeModeOfPaymentMakesASignedAgreementTheDefault() {
        PayApi.sign(user.uCode, "ALIPAYDK");
        MainActivity main = PayHost.mine();
        // This switches Main to the Home tab, which holds the payment-method row.
        main.findViewById(R.id.radio_button).performClick();
        ModeofPaymentActivity mode = PayHost.open(main, R.id.rl_bind_card, ModeofPaymentActivity.class);
        View alipayBox = mode.findViewById(R.id.zhifubaopay_box);
        AppHost.idleUntil("default shown", () -> alipayBox.getBackground() != null);
        // The zhifu background marks a signed agreement that is not the default.
        assertEquals(R.mipmap.zhifu, shadowOf(alipayBox.getBackground()).getCreatedFromResId());

        mode.findViewById(R.id.rl_zfbpay).performClick();
        AppHost.idleUntil("change offer", () -> PayHost.dialogShows("请确定是否更换支付方式"));
        PayHost.tapInDialog("更换");
        // After the change is confirmed, the box's background switches to zhifuxuanzhong, the
        // resource for the default method.
        AppHost.idleUntil("default set", () -> R.mipmap.zhifuxuanzhong
                == shadowOf(alipayBox.getBackground()).getCreatedFromResId());
        assertEquals("ALIPAYDK", user.defaultPayType);
        // WeChat is not signed: its row starts signing in WeChat and changes nothing.
        mode.findViewById(R.id.rl_wxpay).performClick();
        AppHost.idleUntil("weixin sign asked", () -> PayApi.wallet(user.uCode).signRequests.contains("WEIXINDK"));
        // Tapping an unsigned method starts signing it and leaves the default where it was.
        assertEquals("ALIPAYDK", user.defaultPayType);
    }

    @Test
    public void defaultPayChoosesTheAccount() {
        // These preferences set what DefaultPayActivity offers: with them, the balance row shows
        // and the credit row is hidden.
        PreferencesUtils.getInstance(AppHost.app()).put("testUserState", "1");
        PreferencesUtils.getInstance(AppHost.app()).put("balance", "");
        // WEIXIN as the default has to show the tv_morenweixin mark.
        user.defaultPayType = "WEIXIN";
        DefaultPayActivity pay = PayHost.start(DefaultPayActivity.class);
        AppHost.idleUntil("default shown", () -> shown(pay, R.id.tv_morenweixin));
        assertTrue(shown(pay, R.id.rl_balance) && !shown(pay, R.id.rl_credit));

        pay.findViewById(R.id.rl_balance).performClick();
        AppHost.idleUntil("set", pay::isFinishing);
        assertEquals("USER_ACCOUNT", user.defaultPayType);
        // The screen finishes, returning the label "余额" and saving USER_ACCOUNT both on the
        // backend and in the balance preference.
        assertEquals("余额", shadowOf(pay).getResultIntent().getStringExtra("result"));
        assertEquals("USER_ACCOUNT", PreferencesUtils.getInstance(AppHost.app()).get("balance"));
    }

    /** CardsActivity as the host starts it: the user has a card, fills the form and submits. */
    private CardsActivity applyForWithholding() {
        CardsActivity cards = PayHost.start(CardsActivity.class);
        // The question appears as soon as the screen is set up, so no wait is needed.
        assertTrue(PayHost.dialogShows("请确认是否已有民生银行借记卡"));
        PayHost.tapInDialog("已有");
        assertTrue(shown(cards, R.id.layout_xuanze));
        type(cards, R.id.et_cardUser, "张三");
        type(cards, R.id.et_cardnum, "6226001234567890");
        type(cards, R.id.et_userNnumber, "220102199001011234");
        type(cards, R.id.et_phoneNnumber, "13800000007");
        // Submitting without waiting lets the caller decide whether to expect success or a
        // refusal.
        cards.findViewById(R.id.butn_bindcards).performClick();
        return cards;
    }

    @Test
    public void bankWithholdingIsAppliedForThenUnbound() {
        // The empty form is checked first: the cardholder's name is the first field validated.
        CardsActivity empty = PayHost.start(CardsActivity.class);
        PayHost.tapInDialog("已有");
        empty.findViewById(R.id.butn_bindcards).performClick();
        assertEquals("持卡人姓名不能为空", PayHost.toast());

        CardsActivity applied = applyForWithholding();
        AppHost.idleUntil("applied", applied::isFinishing);
        assertEquals("正在审核中", PayHost.toast());
        // The backend stores the submitted card number on the new withholding record.
        assertEquals("6226001234567890", PayApi.wallet(user.uCode).withholdings.get(0).bindBankCard);
        applyForWithholding();
        // A second application for the same user is refused while the first stands.
        PayHost.awaitToast("已申请银行代扣，请勿重复申请");

        AddCardsActivity account = PayHost.start(AddCardsActivity.class);
        // AddCardsActivity fetches the bound card into its private bindBankCard field; unbinding
        // waits for that lookup.
        AppHost.idleUntil("card looked up", () -> !"".equals(ReflectionHelpers.getField(account, "bindBankCard")));
        account.findViewById(R.id.butn_bindcards).performClick();
        PayHost.tapInDialog("确定");
        AppHost.idleUntil("unbound", account::isFinishing);
        assertEquals("解绑成功", PayHost.toast());
        assertTrue(PayApi.wallet(user.uCode).withholdings.isEmpty());
        // A fresh screen with no withholding left reports that no card is bound.
        PayHost.start(AddCardsActivity.class).findViewById(R.id.butn_bindcards).performClick();
        PayHost.tapInDialog("确定");
        PayHost.awaitToast("未绑定代扣银行卡");
    }

    @Test
    public void bankTopUpFormPicksTheBankAndChecksTheFields() {
        CardsUserActivity form = PayHost.start(CardsUserActivity.class);
        // The bank row opens CardListActivity for a result, and the chosen bank comes back through
        // PayHost.back.
        form.findViewById(R.id.rl_cards).performClick();
        ShadowActivity.IntentForResult started = PayHost.nextForResult(form);
        CardListActivity banks = Robolectric.buildActivity(CardListActivity.class, started.intent).setup().get();
        ListView list = banks.findViewById(R.id.cardlist);
        // The fourth row's bank becomes the form's bank name.
        PayHost.tapRow(list, 3);
        PayHost.back(form, started, banks);
        assertEquals("招商银行", text(form, R.id.cardname));

        form.findViewById(R.id.butn_bindcards).performClick();
        assertEquals("姓名不能为空", PayHost.toast());
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_cardnum, "6225880000000000");
        type(form, R.id.et_recharge, "100");
        // With toasts reset, a null toast means the filled form passed validation and showed no
        // new message.
        ShadowToast.reset();
        form.findViewById(R.id.butn_bindcards).performClick();
        assertNull(PayHost.toast());
    }
}
