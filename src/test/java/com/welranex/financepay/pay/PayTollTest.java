/*
 * Robolectric tests drive PaymentActivity through paying one toll bill. setUp logs in a fresh user
 * and adds a bill of 20. Each test opens the screen in one of two ways: it feeds a
 * notification-opened intent to JPushReceiver, or it launches the activity directly with the
 * bill's conCode. Screens started for a result, the coupon picker and the account chooser, are
 * built from the captured intent and handed back through PayHost.back. Asserts read view text and
 * the backend's wallet, bill and coupon state after AppHost.idleUntil has waited out asynchronous
 * loads.
 */
package com.welranex.financepay.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.CouponItemActivity;
import com.welranex.financepay.activity.ModifyPayActivity;
import com.welranex.financepay.activity.PaymentAccountActivity;
import com.welranex.financepay.activity.PaymentActivity;
import com.welranex.financepay.activity.RechargeActivity;
import com.welranex.financepay.receiver.JPushReceiver;
import com.welranex.view.UnSuccessfulDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import backend.PayApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.pay.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1: paying a toll bill in PaymentActivity, opened from a push, a message or MQTT. */
@RunWith(RobolectricTestRunner.class)
public class PayTollTest {
    /**
     * Made fresh in setUp for each test; its uCode keys the wallet, coupons and bills read back
     * through PayApi.
     */
    private Store.User user;
    /**
     * The only bill in play. The fourth argument is the exit station the screen shows, and the
     * amount 20 is shown as 20.00元.
     */
    private PayApi.Bill bill;

    @Before
    public void setUp() {
        user = PayHost.login();
        bill = PayApi.addBill(user.uCode, "吉A12345", "长春西", "吉林东", "20");
    }

    /** The push a user taps for a bill (JPush's "opened" broadcast with the bill's code). */
    private PaymentActivity openFromPush(String type) {
        // Builds the broadcast that JPush sends when a notification is tapped. The extra is a JSON
        // string: type selects the push kind, and code is the bill's conCode followed by ",9".
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        push.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"" + type + "\",\"code\":\"" + bill.conCode + ",9\"}");
        new JPushReceiver().onReceive(AppHost.app(), push);
        // The receiver starts the screen itself, so the test takes that started activity rather
        // than building its own.
        PaymentActivity pay = AppHost.follow(PaymentActivity.class);
        // The bill loads asynchronously, so waiting for a non-empty amount keeps later asserts
        // from reading blank views.
        AppHost.idleUntil("bill", () -> !text(pay, R.id.tv_payment_money).isEmpty());
        return pay;
    }

    @Test
    public void theFailureDialogShowsItsMessage() {
        // The dialog needs an activity context, so a plain Activity is built and set up just to
        // host it.
        UnSuccessfulDialog failed = new UnSuccessfulDialog(Robolectric.buildActivity(Activity.class).setup().get(), "支付失败，请重试");
        failed.show();
        assertEquals("支付失败，请重试", ((TextView) failed.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void payFromBalanceWithACoupon() {
        // A balance of 50 covers the bill. After the 5 coupon the debit is 20 - 5 = 15, which
        // leaves the 35.00 asserted at the end.
        PayApi.wallet(user.uCode).trueMoney = new BigDecimal("50");
        PayApi.Coupon coupon = PayApi.addCoupon(user.uCode, "通行抵用券", "5", "10", 30);
        // The picker leaves this larger coupon (30 against 100) out for a 20 bill. The list
        // therefore holds one row, and tapping that row gives -5.
        PayApi.addCoupon(user.uCode, "大额抵用券", "30", "100", 30);
        PaymentActivity pay = openFromPush("PAY_MESSAGE");
        assertEquals("吉A12345", text(pay, R.id.tv_payment_carno));
        assertEquals("吉林东", text(pay, R.id.tv_payment_out));
        assertEquals("20.00元", text(pay, R.id.tv_payment_money));

        // The coupon picker lists only what this bill can use.
        pay.findViewById(R.id.rl_payment_coupon).performClick();
        // The coupon row starts CouponItemActivity for a result, and the picker is built by hand
        // from the captured intent.
        ShadowActivity.IntentForResult started = PayHost.nextForResult(pay);
        CouponItemActivity pick = Robolectric.buildActivity(CouponItemActivity.class, started.intent).setup().get();
        ListView coupons = pick.findViewById(R.id.listview_coupon);
        PayHost.awaitRows(coupons, 1);
        assertEquals(1, coupons.getAdapter().getCount());
        PayHost.tapRow(coupons, 0);
        // Returns the picker's choice to the payment screen. The screen then shows the discount
        // and the reduced amount, 20.00 - 5 = 15.00元.
        PayHost.back(pay, started, pick);
        assertEquals("-5元", text(pay, R.id.tv_payment_coupon));
        assertEquals("15.00元", text(pay, R.id.tv_payment_truemoney));

        pay.findViewById(R.id.butn_payment).performClick();
        PayHost.typePayPassword(PayHost.PAY_PASSWORD);
        AppHost.idleUntil("paid", () -> "支付成功".equals(text(pay, R.id.tv_payment_result)));
        // 50 - 15 must match with a scale of 2, because BigDecimal.equals also compares scale, so
        // 35 would fail.
        assertEquals(new BigDecimal("35.00"), PayApi.wallet(user.uCode).trueMoney);
        assertEquals("PAY", PayApi.bills(user.uCode).get(0).payState);
        assertTrue(coupon.used);
    }

    @Test
    public void alipayAndWeixinLeaveTheBillUnpaid() {
        // MQTT's pay message opens the screen with the bill's code.
        Intent mqtt = new Intent(AppHost.app(), PaymentActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("conCode", bill.conCode);
        // This is the entry path with no receiver involved: the conCode extra alone tells the
        // screen which bill to load.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, mqtt).setup().get();
        AppHost.idleUntil("bill", () -> "20.00元".equals(text(pay, R.id.tv_payment_money)));

        pay.findViewById(R.id.rl_payment_account).performClick();
        ShadowActivity.IntentForResult started = PayHost.nextForResult(pay);
        PaymentAccountActivity account = Robolectric.buildActivity(PaymentAccountActivity.class, started.intent).setup().get();
        // Picks the Alipay row. No such client is installed here, so paying stops at the
        // missing-client toast.
        account.findViewById(R.id.rl_zfbpay).performClick();
        PayHost.back(pay, started, account);
        assertEquals("支付宝", text(pay, R.id.tv_payment_account));
        pay.findViewById(R.id.butn_payment).performClick();
        assertEquals("暂无支付宝客户端", PayHost.toast());

        pay.findViewById(R.id.rl_payment_account).performClick();
        started = PayHost.nextForResult(pay);
        account = Robolectric.buildActivity(PaymentAccountActivity.class, started.intent).setup().get();
        account.findViewById(R.id.rl_winxinpay).performClick();
        PayHost.back(pay, started, account);
        // Precedes the second tap on the pay button, as each repeated pay tap in this file does.
        PayHost.clickAgainLater();
        pay.findViewById(R.id.butn_payment).performClick();
        assertEquals("暂无微信客户端", PayHost.toast());
        // Lets pending work run before checking that neither attempt changed the bill's state.
        AppHost.idle(300);
        assertEquals("NO_PAY", PayApi.bills(user.uCode).get(0).payState);
    }

    @Test
    public void balancePaymentRefusals() {
        // A balance of 10 is below the 20 bill, so a correct password leads to the recharge offer
        // instead of a debit.
        PayApi.wallet(user.uCode).trueMoney = new BigDecimal("10");
        PaymentActivity pay = openFromPush("INSUFFICIENT_BALANCE");

        pay.findViewById(R.id.butn_payment).performClick();
        // A password other than PayHost.PAY_PASSWORD is refused with a toast.
        PayHost.typePayPassword("654321");
        PayHost.awaitToast("支付密码错误");

        PayHost.clickAgainLater();
        pay.findViewById(R.id.butn_payment).performClick();
        PayHost.typePayPassword(PayHost.PAY_PASSWORD);
        AppHost.idleUntil("recharge offer", () -> PayHost.dialogShows("账户余额不足，是否充值？"));
        PayHost.tapInDialog("充值");
        assertNotNull(PayHost.started(RechargeActivity.class));
        // Accepting the offer only starts RechargeActivity; the balance stays at 10.
        assertEquals(new BigDecimal("10"), PayApi.wallet(user.uCode).trueMoney);

        // An empty pay password makes the pay button show a toast asking to set one, and it opens
        // ModifyPayActivity.
        user.payPassword = "";
        PayHost.clickAgainLater();
        pay.findViewById(R.id.butn_payment).performClick();
        PayHost.awaitToast("请您先设置账户余额支付密码");
        assertNotNull(PayHost.started(ModifyPayActivity.class));
        // None of the three refusals paid the bill.
        assertEquals("NO_PAY", PayApi.bills(user.uCode).get(0).payState);
    }
}
