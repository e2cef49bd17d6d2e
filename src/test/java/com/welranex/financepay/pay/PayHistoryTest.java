/*
 * Tests the payment history reached from Main's Mine tab. It pages through paid bills, including a
 * page that fails once, opens a payment's detail and complaint, and shares bills for coupons.
 * setUp makes twelve paid bills and one unpaid one, then waits for the first page of ten rows.
 * Sharing is driven by the share dialog and answered through an activity result or the WeChat
 * SDK's entry activity. The app's preference intentConCodeStr marks a share as still waiting for
 * its answer.
 */
package com.welranex.financepay.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.ComplainActivity;
import com.welranex.financepay.activity.PayHistoryActivity;
import com.welranex.financepay.activity.PayInfoActivity;
import com.welranex.financepay.entity.PayHistory;
import com.welranex.financepay.wxapi.WXEntryActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;
import backend.PayApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.pay.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the payment history (Mine > history), a payment's detail, sharing and complaining. */
@RunWith(RobolectricTestRunner.class)
public class PayHistoryTest {
    private Store.User user;
    private PayHistoryActivity history;
    private ListView list;

    @Before
    public void setUp() {
        user = PayHost.login();
        for (int i = 1; i <= 12; i++) {
            // Bill i costs 10 + i, so bill 12 costs 22. Its plate ends in i % 10, so bills 2 and
            // 12 share a plate. Even bills settle by ALIPAY and odd ones by WEIXIN.
            PayApi.Bill bill = PayApi.addBill(user.uCode, "吉A0000" + (i % 10), "入口" + i, "出口" + i, String.valueOf(10 + i));
            PayApi.settle(bill.conCode, i % 2 == 0 ? "ALIPAY" : "WEIXIN");
        }
        // This bill is never settled, so it must never show up; the history only ever reaches
        // twelve rows.
        PayApi.addBill(user.uCode, "吉A99999", "未付入口", "未付出口", "30");
        history = PayHost.open(PayHost.mine(), R.id.rl_payHistory, PayHistoryActivity.class);
        list = history.findViewById(R.id.swipe_target);
        // Ten rows is the first page, so page two holds the remaining two bills.
        PayHost.awaitRows(list, 10);
    }

    private PayHistory row(int position) {
        return (PayHistory) list.getAdapter().getItem(position);
    }

    @Test
    public void pagesThroughPaidBillsAndOpensTheDetail() {
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        AppHost.requested("POST https://m.payapp.example/zpay/mpay/free/payList.htm");
        // Rows are newest first, so the top row is the last bill made.
        assertEquals("入口12", row(0).getEnterStation());
        SwipeToLoadLayout swipe = history.findViewById(R.id.swipeToLoadLayout);
        // Page 2 fails once (the stand-in is down); pulling up again still brings its records.
        Backend.start().stop();
        swipe.setLoadingMore(true);
        // setLoadingMore(true) starts loading the next page; idling gives the request time to fail
        // or finish.
        AppHost.idle(3100);
        PayHost.awaitToast("访问失败");
        Backend.start();
        swipe.setLoadingMore(true);
        AppHost.idle(3100);
        PayHost.awaitRows(list, 12);
        swipe.setLoadingMore(true);
        AppHost.idle(3100);
        // The third pull-up finds no more records, so the list shows its footer.
        AppHost.idleUntil("end", () -> history.findViewById(R.id.footer).getVisibility() == View.VISIBLE);
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("入口1", row(11).getEnterStation());
        // Tapping the "no more" footer opens nothing.
        PayHost.tapRow(list, list.getAdapter().getCount() - 1);
        assertNull(PayHost.started(PayInfoActivity.class));

        PayHost.tapRow(list, 0);
        PayInfoActivity info = AppHost.follow(PayInfoActivity.class);
        // Row 0 is bill 12: money 10 + 12 = 22, shown as "22.00", paid by ALIPAY because 12 is
        // even.
        assertEquals("22.00", text(info, R.id.text_pay_money));
        assertEquals("入口12", text(info, R.id.text_enter_name));
        assertEquals("出口12", text(info, R.id.text_out_name));
        assertEquals("支付宝", text(info, R.id.tv_type));
        assertEquals(row(0).getCode(), text(info, R.id.text_number));

        info.findViewById(R.id.rl_feedback).performClick();
        // The complaint screen receives the payment's code.
        Intent complain = PayHost.started(ComplainActivity.class);
        assertNotNull(complain);
        assertEquals(row(0).getCode(), complain.getStringExtra("code"));
    }

    private void share(int position, int target) {
        // The view comes fresh from the adapter, so its share button works without scrolling the
        // real list.
        View rowView = list.getAdapter().getView(position, null, list);
        rowView.findViewById(R.id.tv_share2).performClick();
        PayHost.dialog().findViewById(target).performClick();
    }

    /** The share's answer has reached the app (it forgets the shared bill then). */
    private void answered() {
        // The app clears intentConCodeStr once it has handled the answer, so an empty value means
        // the share is finished.
        AppHost.idleUntil("share answered", () -> PreferencesUtils.getInstance(history).get("intentConCodeStr").isEmpty());
    }

    @Test
    public void sharingToQqOrWeixinEarnsTheShareCoupon() {
        share(0, R.id.ll_qqhy);
        ShadowActivity.IntentForResult qq = PayHost.nextForResult(history);
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        // The test matches the request code and package the app used for this share.
        assertEquals(10103, qq.requestCode);
        // RESULT_OK stands for a share that completed.
        shadowOf(history).receiveResult(qq.intent, Activity.RESULT_OK, new Intent());
        answered();
        assertEquals(1, PayApi.wallet(user.uCode).coupons.size());
        assertEquals("分享抵用券", PayApi.wallet(user.uCode).coupons.get(0).productName);
        AppHost.requested("POST https://m.payapp.example/zpay/share/free/consume.htm");

        // WeChat answers a share through WXEntryActivity.
        share(1, R.id.ll_wxhy);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // errCode 0 is the SDK's success code; the transaction "payhistory" ties the answer to
        // this screen's share.
        resp.errCode = 0;
        resp.transaction = "payhistory";
        entry.onResp(resp);
        answered();
        // A different bill (row 1) earns a second coupon.
        assertEquals(2, PayApi.wallet(user.uCode).coupons.size());

        // The same bill shared again earns nothing more.
        share(0, R.id.ll_qqhy);
        qq = PayHost.nextForResult(history);
        shadowOf(history).receiveResult(qq.intent, Activity.RESULT_OK, new Intent());
        answered();
        // Coupons are counted per bill, so sharing bill 0 again leaves the count at two.
        assertEquals(2, PayApi.wallet(user.uCode).coupons.size());
    }
}
