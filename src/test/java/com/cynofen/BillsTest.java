/*
 * Robolectric tests for the monthly-ticket bill screens. Each test seeds paid orders into
 * CityApi's ticket store, then drives the history list and the bill detail through the AppHost and
 * Screens helpers. The first test covers month grouping, paging by pulls on the swipe-to-load
 * layout, a failed page retried, the end-of-list footer, opening a bill and refreshing. The second
 * opens a bill from a notification broadcast, then checks the empty history and an unknown bill
 * id. setUp starts both tests logged in with permissions granted.
 */
package com.cynofen;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welranex.financepay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.Backend;
import backend.CityApi;
import testing.AppHost;

import static org.junit.Assert.assertEquals;

/** Monthly-ticket bills: the history grouped by month and paged, a bill's detail, also from a push. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
    /**
     * Every seeded order belongs to this account through its uCode.
     */
    private static final String MOBILE = "13800000012";

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.grantAll();
        AppHost.login(MOBILE, "secret1");
    }

    /** A paid ticket of the user for months months, made monthsAgo months back (day 1, 10:minute). */
    private static void bill(int monthsAgo, int minute, int months) {
        CityApi.Order order = new CityApi.Order();
        // Ids and trade numbers follow insertion order. The first bill seeded is id 1 with TR1,
        // which the detail assertions rely on.
        order.id = String.valueOf(CityApi.tickets().orders.size() + 1);
        order.tradeNo = "TR" + order.id;
        order.uCode = Screens.uCode(MOBILE);
        order.carNo = "苏A12345";
        order.cardNo = "88001001";
        order.title = "南京二桥月票充值";
        order.month = months;
        order.unitPrice = "100";
        // Priced at 100 per month, so the list shows 100元 for a one-month bill and 200元 for a
        // two-month one.
        order.price = 100 * months;
        order.method = "ALIPAY";
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -monthsAgo);
        // Fixing day and hour puts each bill in the month monthsAgo back at a set time, and minute
        // gives bills of one month distinct times.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, minute);
        order.createTime = calendar.getTime();
        order.expMonth = "2030-01-31";
        order.paid = true;
        CityApi.tickets().orders.add(order);
    }

    private static String group(int monthsAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -monthsAgo);
        // Builds the month heading the list is expected to show, from the same month offset that
        // bill uses.
        return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(calendar.getTime());
    }

    /** The group titles and bill titles-with-price the list shows, in order. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Footer rows are left out. A row with the R.id.invoicessss view is read as a heading, and
        // any other row is read from its price text.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.invoicessss);
            rows.add(title != null ? title.getText().toString()
                    : ((TextView) row.findViewById(R.id.text_ends)).getText().toString());
        }
        return rows;
    }

    /** The user scrolls to the end (or the top) of the list and drags it on, past the edge. */
    private static void pull(BillingRecordHistoryActivity history, boolean up) {
        ListView list = history.findViewById(R.id.swipe_target);
        // Moving to the last or the first row puts the list at that edge, so the drag goes past
        // it; the 500 ms idle lets the selection settle.
        list.setSelection(up ? list.getCount() - 1 : 0);
        AppHost.idle(500);
        View layout = history.findViewById(R.id.swipeToLoadLayout);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        // A finger moving up past the bottom loads the next page, and moving down past the top
        // refreshes.
        float dy = up ? -600 : 600;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of a quarter of dy each, 10 ms apart, then the release 50 ms after the down.
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void theHistoryIsGroupedByMonthPagedAndABillOpensItsDetail() {
        for (int i = 0; i < 3; i++) {
            bill(1, i, 1);
        }
        for (int i = 0; i < 9; i++) {
            bill(0, i, 2);
        }
        CityApi.tickets().commonCities.put(Screens.uCode(MOBILE), new ArrayList<>(Arrays.asList("南京")));
        Screens.toolbarButton(Screens.secondBridge());
        BillingRecordHistoryActivity history = Screens.open(BillingRecordHistoryActivity.class).get();
        ListView list = history.findViewById(R.id.swipe_target);
        // One footer is subtracted from getCount. Page 1 holds ten bills: the nine of this month
        // under one heading and one of last month under another, 12 rows in all.
        AppHost.idleUntil("page 1", () -> list.getCount() - 1 == 12);
        List<String> expected = new ArrayList<>(Collections.nCopies(10, "200元"));
        expected.set(0, group(0));
        expected.addAll(Arrays.asList(group(1), "100元"));
        assertEquals(expected, rows(list));

        // Page 2 fails once (the stand-in is down); pulling up again still brings its rows.
        Backend.start().stop();
        pull(history, true);
        Screens.toast("访问失败");
        Backend.start();
        pull(history, true);
        AppHost.idleUntil("page 2", () -> list.getCount() - 1 == 14);
        // The other two bills of last month join the existing heading instead of adding a second
        // one, filling rows 10 to 13.
        assertEquals(Arrays.asList(group(1), "100元", "100元", "100元"), rows(list).subList(10, 14));
        // The footer stays hidden after a page that brought rows, and appears once a pull finds no
        // more.
        assertEquals(View.GONE, history.findViewById(R.id.footer).getVisibility());
        pull(history, true);
        AppHost.idleUntil("no page 3", () -> history.findViewById(R.id.footer).getVisibility() == View.VISIBLE);

        // Row 13 is expected to be the first bill seeded, id 1, with one month and trade number
        // TR1.
        list.getAdapter().getView(13, null, list).findViewById(R.id.rl_item).performClick();
        BillingRecordActivity bill = Screens.open(BillingRecordActivity.class).get();
        assertEquals("1", bill.getIntent().getStringExtra("id"));
        Screens.shows(bill, R.id.text_account, "100");
        assertEquals("1个月", Screens.text(bill, R.id.text_recharge_month));
        assertEquals("TR1", Screens.text(bill, R.id.text_create_num));
        assertEquals("2030-01-31", Screens.text(bill, R.id.text_date));

        // A refresh starts again from page 1, and the later pages load again.
        pull(history, false);
        AppHost.idleUntil("refreshed", () -> list.getCount() - 1 == 12);
        pull(history, true);
        AppHost.idleUntil("page 2 again", () -> list.getCount() - 1 == 14);
    }

    @Test
    public void aPushAboutTheRechargeOpensTheBillAndAnEmptyHistorySaysSo() {
        // A single six-month bill: id 1, TR1, price 600.
        bill(0, 5, 6);
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        // The code field names bill 1 and trade number TR1, matching the single seeded order the
        // detail screen then shows.
        push.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"MONTH_TICKET_RECHARGE_MESSAGE\",\"code\":\"1,TR1\"}");
        AppHost.app().sendBroadcast(push);
        BillingRecordActivity bill = Screens.open(BillingRecordActivity.class).get();
        Screens.shows(bill, R.id.text_account, "600");
        assertEquals("南京二桥月票充值", Screens.text(bill, R.id.text_recharge));
        assertEquals("6个月", Screens.text(bill, R.id.text_recharge_month));

        // With no orders left, the history shows its empty view, and opening id 1 directly gives
        // the missing-bill toast.
        CityApi.tickets().orders.clear();
        BillingRecordHistoryActivity history = Robolectric.buildActivity(BillingRecordHistoryActivity.class,
                new Intent(AppHost.app(), BillingRecordHistoryActivity.class)).setup().get();
        AppHost.idleUntil("empty", () -> history.findViewById(R.id.rr_payempty).getVisibility() == View.VISIBLE);
        bill = Robolectric.buildActivity(BillingRecordActivity.class,
                new Intent(AppHost.app(), BillingRecordActivity.class).putExtra("id", "1")).setup().get();
        Screens.toast("账单不存在");
    }
}
