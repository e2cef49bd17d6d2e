/*
 * Drives the message centre as a logged-in user against the fake backend. Messages are seeded
 * through MessageApi, PayApi and CarApi before the centre opens, and rows are read back through
 * MessageHost. The user tab shows messages newest first, pages further items on pull-up, marks a
 * message read when tapped, deletes after a swipe and confirmation, and opens the screen for each
 * message type. The notice tab lists platform notices and shows a footer with no target at the
 * end. Unread counts are checked against the backend's Unread area.
 */
package com.welranex.financepay.message;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.cynofen.BillingRecordActivity;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.AgreementActivity;
import com.welranex.financepay.activity.CouponActivity;
import com.welranex.financepay.activity.FeedbackDetailActivity;
import com.welranex.financepay.activity.LoginActivity;
import com.welranex.financepay.activity.MessageAuthActivity;
import com.welranex.financepay.activity.MessagePayItemActivity;
import com.welranex.financepay.activity.NewMessageReceiedActivity;
import com.welranex.financepay.activity.PaymentActivity;
import com.welranex.financepay.fragment.AnnouncementFramgent;
import com.welranex.financepay.fragment.MessagePayFramgent;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.CarApi;
import backend.CoreApi;
import backend.MessageApi;
import backend.PayApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.message.MessageHost.started;
import static com.welranex.financepay.message.MessageHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the message centre (Home > message icon): its two tabs, paging, read, delete, and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    /**
     * Set fresh by setUp for each test, and the tests read its uCode and tokenId.
     */
    private Store.User user;

    @Before
    public void setUp() {
        user = MessageHost.login();
    }

    /**
     * Reads the first element of the user's counter array in the backend's Unread area, which is
     * created by Unread::new on first use.
     */
    private int unread() {
        return Backend.state().area(CoreApi.Unread.class, CoreApi.Unread::new).of(user.uCode)[0];
    }

    @Test
    public void userMessagesArePagedMarkedReadAndDeleted() {
        // The bill adds one pay message, older than the ten coupon messages added after it. The
        // newest-first list therefore opens on the 10-yuan coupon.
        PayApi.Bill bill = PayApi.addBill(user.uCode, "吉A12345", "长春西", "吉林东", "20");
        for (int i = 1; i <= 10; i++) {
            MessageApi.add(user.uCode, "TICKET_MESSAGE", "T" + i, "优惠券到账", "您获得一张" + i + "元抵用券");
        }
        NewMessageReceiedActivity centre = MessageHost.centre();
        ListView list = MessageHost.list(centre, MessagePayFramgent.class);
        // The first page shows ten rows, so the bill message appears only after the pull-up, as
        // row 10.
        MessageHost.awaitRows(list, 10);
        View first = MessageHost.row(list, 0);
        assertEquals("优惠券到账", text(first, R.id.tv_messagetitle));
        assertEquals("您获得一张10元抵用券", text(first, R.id.tv_messagecontent));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv2_read).getVisibility());

        // At the end of the list the user pulls up: the next page.
        MessageHost.pullUp(list, (SwipeToLoadLayout) ((View) list.getParent()));
        MessageHost.awaitRows(list, 11);
        assertEquals("吉A12345 通行费20.00元待支付", MessageHost.item(list, 10).getDescription());

        // A tap reads the message and opens its screen.
        MessageHost.tap(list, "PAY_MESSAGE");
        Intent pay = started(PaymentActivity.class);
        assertEquals(bill.conCode, pay.getStringExtra("conCode"));
        assertEquals("通行费支付", pay.getStringExtra("title"));
        // Index 10 of the backend list is the tapped pay message. Unread drops from 11 to 10, and
        // its row hides the unread marker.
        assertEquals("Y", MessageApi.messages(user.uCode).get(10).readState);
        assertEquals(10, unread());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(10, null, list).findViewById(R.id.tv2_read).getVisibility());

        // A swipe to the left offers 删除; once confirmed the message is gone.
        MessageHost.swipeLeft(list, 0);
        MessageHost.tapText(MessageHost.row(list, 0), "删除");
        MessageHost.confirm("删除这条信息");
        // After the delete, ten rows remain and the 9-yuan coupon moves to the top.
        AppHost.idleUntil("the list without it", () -> MessageHost.rows(list) == 10
                && "您获得一张9元抵用券".equals(MessageHost.item(list, 0).getDescription()));
        // The backend holds 11 minus 1 messages, and unread falls to 9 because the deleted message
        // was unread.
        assertEquals(10, MessageApi.messages(user.uCode).size());
        assertEquals(9, unread());
    }

    @Test
    public void aTapOpensTheScreenOfItsType() throws Exception {
        PayApi.Bill bill = PayApi.addBill(user.uCode, "吉A12345", "长春西", "吉林东", "20");
        MessageApi.add(user.uCode, "REFUND", bill.conCode, "退款通知", "通行费20.00元已退回");
        CarApi.Binding binding = CarApi.state().newBinding(user.uCode, "吉B54321", "yellow");
        CarApi.state().approve(binding.bindCode, "1");
        CarApi.Certification certification = new CarApi.Certification();
        certification.uCode = user.uCode;
        certification.realName = "张三";
        CarApi.state().certifications.put(user.uCode, certification);
        CarApi.state().reviewCertification(user.uCode, false, "身份证照片不清晰");
        CarApi.Application application = new CarApi.Application();
        // The application has to exist before reviewTest, which here adds the bank-auth pass
        // message. Together with the bill, refund, binding, certification, feedback, recharge and
        // coupon entries, that makes eight rows.
        CarApi.state().applications.put(user.uCode, application);
        MessageApi.reviewTest(user.uCode, true);
        MessageApi.add(user.uCode, "UESRIDEA_RESULT_MESSAGE", "F1", "意见反馈", "您的意见已处理");
        MessageApi.add(user.uCode, "MONTH_TICKET_RECHARGE_MESSAGE", "M1", "ETC卡专享服务通知", "月票充值成功");
        MessageApi.add(user.uCode, "TICKET_MESSAGE", "T1", "优惠券到账", "您获得一张5元抵用券");

        NewMessageReceiedActivity centre = MessageHost.centre();
        ListView list = MessageHost.list(centre, MessagePayFramgent.class);
        MessageHost.awaitRows(list, 8);

        MessageHost.tap(list, "PAY_MESSAGE");
        assertEquals(bill.conCode, started(PaymentActivity.class).getStringExtra("conCode"));
        MessageHost.tap(list, "BIND_PASS_MESSAGE");
        Intent car = started(MessagePayItemActivity.class);
        assertEquals(binding.bindCode, car.getStringExtra("busiCode"));
        assertEquals("BIND_PASS_MESSAGE", car.getStringExtra("type"));
        MessageHost.tap(list, "REFUND");
        Intent refund = started(AgreementActivity.class);
        assertEquals("退款通知", refund.getStringExtra("name"));
        // The refund page's address is checked by building the activity and reading what its
        // WebView last loaded.
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, refund).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web_agreement)).getLastLoadedUrl();
        assertEquals("http://m.example/m/free/n.htm?account=j&page=app_pay_detail&conCode=" + bill.conCode, url);
        assertTrue(MessageHost.page(url).contains("车牌号：吉A12345"));
        MessageHost.tap(list, "REALNAME_REJECT_MESSAGE");
        Intent realName = started(AgreementActivity.class);
        assertEquals("http://m.example/zpay/certifyRealName/free/certifyResult.htm?code=" + user.uCode,
                realName.getStringExtra("URL"));
        assertTrue(MessageHost.page(realName.getStringExtra("URL")).contains("实名认证未通过：身份证照片不清晰"));
        MessageHost.tap(list, "BANK_AUTH_PASS");
        assertEquals("BANK_AUTH_PASS", started(MessageAuthActivity.class).getStringExtra("testUserState"));
        MessageHost.tap(list, "UESRIDEA_RESULT_MESSAGE");
        started(FeedbackDetailActivity.class);
        MessageHost.tap(list, "MONTH_TICKET_RECHARGE_MESSAGE");
        assertEquals("M1", started(BillingRecordActivity.class).getStringExtra("id"));
        MessageHost.tap(list, "TICKET_MESSAGE");
        started(CouponActivity.class);
        // Every message was tapped once, so nothing is left unread.
        assertEquals(0, unread());

        // The notice tab lists this platform's notices, newest first; a tap opens the notice's page.
        centre.findViewById(R.id.radio_button1).performClick();
        ListView notices = MessageHost.list(centre, AnnouncementFramgent.class);
        MessageHost.awaitRows(notices, 2);
        AppHost.requested("POST https://m.payapp.example/zpay/mobile/free/systemMessages.htm");
        assertEquals("无感支付开通指南", MessageHost.item(notices, 0).getTitle());
        // Row 0 is the newest notice, id 2. Row 1 is the system message, id 1, whose address also
        // carries the user's uCode.
        notices.performItemClick(MessageHost.row(notices, 0), 0, 0);
        assertEquals("http://m.tollpay.example/zpay/notice/free/view.htm?id=2", started(AgreementActivity.class).getStringExtra("URL"));
        notices.performItemClick(MessageHost.row(notices, 1), 1, 1);
        Intent notice = started(AgreementActivity.class);
        assertEquals("系统消息", notice.getStringExtra("name"));
        assertEquals("http://m.payapp.example/zpay/info/free/sysmsg.htm?id=1&uCode=" + user.uCode, notice.getStringExtra("URL"));
        assertTrue(MessageHost.page(notice.getStringExtra("URL")).contains("服务升级公告"));

        // Pulled up at the end: no more notices, the footer says so; a tap on it opens nothing.
        MessageHost.pullUp(notices, (SwipeToLoadLayout) ((View) notices.getParent()));
        // Pulling up past the last notice adds a footer at position 2 that becomes visible.
        AppHost.idleUntil("没有更多了", () -> MessageHost.row(notices, 2).findViewById(R.id.footer).getVisibility() == View.VISIBLE);
        // Empties the started-intent queue so the null check below sees only what the footer tap
        // starts.
        while (AppHost.nextStarted() != null) {
            // what the taps above opened
        }
        notices.performItemClick(MessageHost.row(notices, 2), 2, 2);
        AppHost.idle(100);
        // The row count stays at two, so the footer is not counted as a notice.
        assertEquals(2, MessageHost.rows(notices));
        assertEquals(null, AppHost.nextStarted());
    }

    @Test
    public void anEmptyListAMessageGoneElsewhereAndASessionTakenOver() {
        NewMessageReceiedActivity centre = MessageHost.centre();
        ListView list = MessageHost.list(centre, MessagePayFramgent.class);
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.rr_messageempty);
        // With no messages, the empty view becomes visible.
        AppHost.idleUntil("暂无消息", () -> empty.getVisibility() == View.VISIBLE);

        MessageApi.add(user.uCode, "TICKET_MESSAGE", "T1", "优惠券到账", "您获得一张5元抵用券");
        // Pulling down reloads the list, so the message added after opening appears and the empty
        // view is hidden.
        MessageHost.pullDown((SwipeToLoadLayout) ((View) list.getParent()));
        MessageHost.awaitRows(list, 1);
        assertEquals(View.GONE, empty.getVisibility());
        // deleted on another device meanwhile: the tap is refused
        MessageApi.messages(user.uCode).get(0).deleted = true;
        MessageHost.tap(list, "TICKET_MESSAGE");
        AppHost.idleUntil("refusal", () -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));

        // Changing the backend token makes the next refresh report the session as taken over.
        // Confirming the dialog opens login and clears the stored uCode.
        user.tokenId = "another-device";
        MessageHost.pullDown((SwipeToLoadLayout) ((View) list.getParent()));
        AppHost.idleUntil("the dialog", () -> MessageHost.dialogShows("您的账号已在另一台设备登录请重新登录"));
        MessageHost.confirm("您的账号已在另一台设备登录请重新登录");
        started(LoginActivity.class);
        assertEquals("", PreferencesUtils.getInstance(centre).get("uCode"));
    }
}
