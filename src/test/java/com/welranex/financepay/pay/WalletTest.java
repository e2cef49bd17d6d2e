/*
 * Robolectric tests cover the wallet screens and the gesture lock. They check the balance and
 * recharge history in PurseActivity and RechargeHistoryActivity, amount checks and payment-app
 * choice in RechargeActivity, and a settled bill's record in PaymessageActivity. They also create
 * and then unlock a gesture password. Each test logs in a user, seeds PayApi's wallet, recharges
 * or bills, and opens screens directly or from the main activity's mine page. It then waits for
 * asynchronous loads with AppHost.idleUntil and asserts view text and backend state. The draw
 * helper feeds one continuous touch stroke through the nine-point grid that both gesture screens
 * find by the same id.
 */
package com.welranex.financepay.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.CreateGesturePasswordActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.PaymessageActivity;
import com.welranex.financepay.activity.PurseActivity;
import com.welranex.financepay.activity.RechargeActivity;
import com.welranex.financepay.activity.RechargeHistoryActivity;
import com.welranex.financepay.activity.UnlockGesturePasswordActivity;
import com.welranex.financepay.entity.RechargeHistory;
import com.welranex.utils.PreferencesUtils;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 9: the wallet (balance, recharge, history), a payment message's record, the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Logged in anew for each test; its uCode keys the seeded wallet and bills.
     */
    private Store.User user;

    @Before
    public void setUp() {
        user = PayHost.login();
    }

    /**
     * Builds a recharge row with equal paid and real amounts; its state, PAY or NO_PAY, decides
     * whether the history lists it.
     */
    private static PayApi.Recharge recharge(String code, String date, String money, String type, String state) {
        PayApi.Recharge r = new PayApi.Recharge();
        r.rcCode = code;
        r.rcDateStr = date;
        r.rcMoney = money;
        r.rcRealMoney = money;
        r.rcType = type;
        r.rcState = state;
        return r;
    }

    @Test
    public void walletShowsTheBalanceAndThePaidRecharges() {
        PayApi.Wallet wallet = PayApi.wallet(user.uCode);
        // 80 paid in plus 20 bonus: the balance line shows their sum, 100.00, and the two parts
        // show 80.00 and 20.00.
        wallet.trueMoney = new BigDecimal("80");
        wallet.disCountMoney = new BigDecimal("20");
        wallet.recharges.add(recharge("R1", "2024-01-02 10:00:00", "50.00", "ALIPAY", "PAY"));
        wallet.recharges.add(recharge("R2", "2024-02-03 10:00:00", "30.00", "WEIXIN", "PAY"));
        // R3 is unpaid and is left out, so the history shows two rows.
        wallet.recharges.add(recharge("R3", "2024-03-04 10:00:00", "99.00", "WEIXIN", "NO_PAY"));
        PurseActivity purse = PayHost.open(PayHost.mine(), R.id.rl_purse, PurseActivity.class);
        AppHost.idleUntil("balance", () -> "100.00".equals(text(purse, R.id.tv_getbalance)));
        assertEquals("80.00", text(purse, R.id.text_qianbaochongzhijine));
        assertEquals("20.00", text(purse, R.id.text_zensong));

        purse.findViewById(R.id.toolbar_mingxi).performClick();
        RechargeHistoryActivity history = AppHost.follow(RechargeHistoryActivity.class);
        ListView list = history.findViewById(R.id.swipe_target);
        PayHost.awaitRows(list, 2);
        // Footer views are subtracted because the adapter counts them too, leaving 2 rows.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The later recharge comes first: R2 before R1.
        assertEquals("R2", ((RechargeHistory) list.getAdapter().getItem(0)).getRcCode());
        assertEquals("R1", ((RechargeHistory) list.getAdapter().getItem(1)).getRcCode());
        // Asserts that the history screen posted the recharge-list request to the backend.
        AppHost.requested("POST https://m.payapp.example/zpay/mpay/free/getRechargeList.htm");
    }

    @Test
    public void rechargeChecksTheAmountAndGoesToThePaymentApps() {
        MainActivity main = PayHost.mine();
        PurseActivity purse = PayHost.open(main, R.id.rl_purse, PurseActivity.class);
        purse.findViewById(R.id.rl_purse).performClick();
        RechargeActivity recharge = AppHost.follow(RechargeActivity.class);
        EditText money = recharge.findViewById(R.id.et_recharge_money);
        // Zero is refused before any payment app is tried.
        money.setText("0");
        recharge.findViewById(R.id.butn_recharge).performClick();
        assertEquals("充值金额必须大于0", PayHost.toast());

        money.setText("50");
        PayHost.clickAgainLater();
        recharge.findViewById(R.id.butn_recharge).performClick();
        // With no channel picked, the first attempt goes to WeChat and stops at the missing-client
        // toast.
        assertEquals("暂无微信客户端", PayHost.toast());
        // Selecting this row switches the channel, so the next attempt reports the missing Alipay
        // client.
        recharge.findViewById(R.id.rl_recharge_zfb).performClick();
        PayHost.clickAgainLater();
        recharge.findViewById(R.id.butn_recharge).performClick();
        assertEquals("暂无支付宝客户端", PayHost.toast());
        AppHost.idle(300);
        // Neither failed attempt created a recharge or changed the balance. BigDecimal.ZERO has
        // scale 0, so the stored value must too.
        assertTrue(PayApi.wallet(user.uCode).recharges.isEmpty());
        assertEquals(BigDecimal.ZERO, PayApi.wallet(user.uCode).trueMoney);
    }

    @Test
    public void paymentMessageShowsThePaidRecord() {
        PayApi.wallet(user.uCode).trueMoney = new BigDecimal("50");
        PayApi.Bill bill = PayApi.addBill(user.uCode, "吉B54321", "四平", "长春南", "18.5");
        // Settling through USER_ACCOUNT makes the record show balance as the payment method.
        PayApi.settle(bill.conCode, "USER_ACCOUNT");
        Intent intent = new Intent(AppHost.app(), PaymessageActivity.class)
                .putExtra("title", "支付消息").putExtra("conCode", bill.conCode + ",3");
        // The screen finds the record from the conCode extra, here the bill's code followed by
        // ",3".
        PaymessageActivity message = Robolectric.buildActivity(PaymessageActivity.class, intent).setup().get();
        AppHost.idleUntil("record", () -> !text(message, R.id.tv_show_shoufei_jine1).isEmpty());
        assertEquals("吉B54321", text(message, R.id.tv_paymessagecarnum));
        assertEquals("四平", text(message, R.id.tv_show_ruzhankou1));
        assertEquals("长春南", text(message, R.id.tv_show_chukouzhan1));
        // 18.5 is shown with two decimals and 元.
        assertEquals("18.50元", text(message, R.id.tv_show_shoufei_jine1));
        assertEquals("余额", text(message, R.id.tv_show_payments));
        // The shown pay time is the backend's payDateStr, set when the bill was settled.
        assertEquals(PayApi.bills(user.uCode).get(0).payDateStr, text(message, R.id.tv_show_tongxingtime1));
    }

    /** Draws through the grid's points (1..9, row by row) with one finger. */
    private static void draw(Activity activity, int... points) {
        // The nine points are children 0..8 of the grid, so point n is child n - 1.
        ViewGroup grid = activity.findViewById(R.id.gl_gesture);
        // Child 8's right edge stays 0 until layout; drawing earlier would put every touch at the
        // origin.
        AppHost.idleUntil("grid laid out", () -> grid.getChildAt(8).getRight() > 0);
        long down = SystemClock.uptimeMillis();
        // Runs one step past the points: i = 0 is DOWN, the last i is UP, and those between are
        // MOVE, each 20 ms later. For 1, 2, 3 this gives DOWN at 1, MOVE at 2, MOVE at 3 and UP at
        // 3, since Math.min repeats the last point for UP.
        for (int i = 0; i <= points.length; i++) {
            View point = grid.getChildAt(points[Math.min(i, points.length - 1)] - 1);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event hits the centre of its point view in grid coordinates, which fit because
            // the events are dispatched to the grid itself.
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action,
                    (point.getLeft() + point.getRight()) / 2f, (point.getTop() + point.getBottom()) / 2f, 0));
        }
    }

    @Test
    public void gesturePasswordIsSetThenUnlocksTheWallet() {
        // As ModifyPasswordActivity opens it, with no extras.
        CreateGesturePasswordActivity create = PayHost.start(CreateGesturePasswordActivity.class);
        // Three points fall below the four-point minimum and are refused.
        draw(create, 1, 2, 3);
        assertEquals("至少连接4个点，请重新绘制", text(create, R.id.tv_gesture_tip));
        // Four points are taken as the first drawing, and the tip asks for it again.
        draw(create, 1, 2, 3, 6);
        assertEquals("请再次绘制手势密码", text(create, R.id.tv_gesture_tip));
        // A different second drawing is rejected. The next two matching drawings complete the
        // setup, so a mismatch restarts from the first drawing.
        draw(create, 1, 2, 3, 6, 9);
        assertEquals("与上次绘制不一致，请重新绘制", text(create, R.id.tv_gesture_tip));
        draw(create, 1, 5, 9, 8);
        draw(create, 1, 5, 9, 8);
        // Matching drawings finish the screen with RESULT_OK and store Y under the gesture key in
        // preferences.
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals("Y", PreferencesUtils.getInstance(AppHost.app()).get("手势密码"));

        MainActivity main = PayHost.mine();
        main.findViewById(R.id.rl_purse).performClick();
        // With the lock set, the wallet row starts the unlock screen for a result.
        ShadowActivity.IntentForResult started = PayHost.nextForResult(main);
        UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class,
                started.intent).setup().get();
        // A wrong pattern keeps the unlock screen open with an error tip.
        draw(unlock, 1, 5, 9, 6);
        assertEquals("手势密码错误，请重新绘制", text(unlock, R.id.tv_gesture_tip));
        assertFalse(unlock.isFinishing());
        draw(unlock, 1, 5, 9, 8);
        // The right pattern's result goes back to main, which then starts PurseActivity.
        PayHost.back(main, started, unlock);
        assertNotNull(PayHost.started(PurseActivity.class));
    }
}
