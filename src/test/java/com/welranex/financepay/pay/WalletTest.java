package com.welranex.financepay.pay;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.PaymessageActivity;
import com.welranex.financepay.activity.PurseActivity;
import com.welranex.financepay.activity.RechargeActivity;
import com.welranex.financepay.activity.RechargeHistoryActivity;
import com.welranex.financepay.entity.RechargeHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import backend.PayApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.pay.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: the wallet (balance, recharge, recharge history) and a payment message's record. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private Store.User user;

    @Before
    public void setUp() {
        user = PayHost.login();
    }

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
        wallet.trueMoney = new BigDecimal("80");
        wallet.disCountMoney = new BigDecimal("20");
        wallet.recharges.add(recharge("R1", "2024-01-02 10:00:00", "50.00", "ALIPAY", "PAY"));
        wallet.recharges.add(recharge("R2", "2024-02-03 10:00:00", "30.00", "WEIXIN", "PAY"));
        wallet.recharges.add(recharge("R3", "2024-03-04 10:00:00", "99.00", "WEIXIN", "NO_PAY"));
        PurseActivity purse = PayHost.open(PayHost.mine(), R.id.rl_purse, PurseActivity.class);
        AppHost.idleUntil("balance", () -> "100.00".equals(text(purse, R.id.tv_getbalance)));
        assertEquals("80.00", text(purse, R.id.text_qianbaochongzhijine));
        assertEquals("20.00", text(purse, R.id.text_zensong));

        purse.findViewById(R.id.toolbar_mingxi).performClick();
        RechargeHistoryActivity history = AppHost.follow(RechargeHistoryActivity.class);
        ListView list = history.findViewById(R.id.swipe_target);
        PayHost.awaitRows(list, 2);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("R2", ((RechargeHistory) list.getAdapter().getItem(0)).getRcCode());
        assertEquals("R1", ((RechargeHistory) list.getAdapter().getItem(1)).getRcCode());
    }

    @Test
    public void rechargeChecksTheAmountAndGoesToThePaymentApps() {
        MainActivity main = PayHost.mine();
        PurseActivity purse = PayHost.open(main, R.id.rl_purse, PurseActivity.class);
        purse.findViewById(R.id.rl_purse).performClick();
        RechargeActivity recharge = AppHost.follow(RechargeActivity.class);
        EditText money = recharge.findViewById(R.id.et_recharge_money);
        money.setText("0");
        recharge.findViewById(R.id.butn_recharge).performClick();
        assertEquals("充值金额必须大于0", PayHost.toast());

        money.setText("50");
        PayHost.clickAgainLater();
        recharge.findViewById(R.id.butn_recharge).performClick();
        assertEquals("暂无微信客户端", PayHost.toast());
        recharge.findViewById(R.id.rl_recharge_zfb).performClick();
        PayHost.clickAgainLater();
        recharge.findViewById(R.id.butn_recharge).performClick();
        assertEquals("暂无支付宝客户端", PayHost.toast());
        AppHost.idle(300);
        assertTrue(PayApi.wallet(user.uCode).recharges.isEmpty());
        assertEquals(BigDecimal.ZERO, PayApi.wallet(user.uCode).trueMoney);
    }

    @Test
    public void paymentMessageShowsThePaidRecord() {
        PayApi.wallet(user.uCode).trueMoney = new BigDecimal("50");
        PayApi.Bill bill = PayApi.addBill(user.uCode, "吉B54321", "四平", "长春南", "18.5");
        PayApi.settle(bill.conCode, "USER_ACCOUNT");
        Intent intent = new Intent(AppHost.app(), PaymessageActivity.class)
                .putExtra("title", "支付消息").putExtra("conCode", bill.conCode + ",3");
        PaymessageActivity message = Robolectric.buildActivity(PaymessageActivity.class, intent).setup().get();
        AppHost.idleUntil("record", () -> !text(message, R.id.tv_show_shoufei_jine1).isEmpty());
        assertEquals("吉B54321", text(message, R.id.tv_paymessagecarnum));
        assertEquals("四平", text(message, R.id.tv_show_ruzhankou1));
        assertEquals("长春南", text(message, R.id.tv_show_chukouzhan1));
        assertEquals("18.50元", text(message, R.id.tv_show_shoufei_jine1));
        assertEquals("余额", text(message, R.id.tv_show_payments));
        assertEquals(PayApi.bills(user.uCode).get(0).payDateStr, text(message, R.id.tv_show_tongxingtime1));
    }
}
