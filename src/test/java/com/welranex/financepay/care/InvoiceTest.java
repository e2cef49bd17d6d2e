/*
 * Drives the invoice screens end to end under Robolectric against the backend classes PayApi and
 * CareApi. Bills are seeded and settled, the list is paged, an application is sent with a new
 * address, and the records tabs, the hub and the address book are checked. Each test starts from a
 * logged-in state through Care and moves between activities by clicking views and taking the
 * activity each click started. It polls with AppHost.idleUntil until asynchronous loads land.
 * Backend state is also written directly through CareApi.care() between steps, and assertions read
 * it back to check what the screens submitted.
 */
package com.welranex.financepay.care;

import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.AddressActivity;
import com.welranex.financepay.activity.DeliveryAddressActivity;
import com.welranex.financepay.activity.InvoiceActivity;
import com.welranex.financepay.activity.InvoiceHistoryActivity;
import com.welranex.financepay.activity.InvoiceManageActivity;
import com.welranex.financepay.activity.InvoiceSendActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.UpdateAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import backend.CareApi;
import backend.PayApi;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Mine > invoices: the list, applying with an address, the records tabs, the hub; the address book. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    /**
     * Milliseconds in a day, 86,400,000. The L suffix makes the last multiplication, and every
     * product with DAY later on, use long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** Twelve paid toll bills, one exit every three days back from now. */
    private static void trips() {
        // Exit times are stored as strings in this pattern. The China locale is fixed so the text
        // does not depend on the host's default locale.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; i < 12; i++) {
            // Each bill is created for the logged-in user's code and settled at once, so it counts
            // as paid. The amount 25.50 is what the later totals multiply.
            PayApi.Bill bill = PayApi.settle(PayApi.addBill(Care.user().uCode, "吉A12345", "长春西", "吉林", "25.50").conCode, "ALIPAY");
            // Overwrites the exit time after settling. i = 0 gives now and i = 11 gives 33 days
            // ago, so the twelve bills can span two or three calendar months.
            bill.outterDateStr = time.format(new Date(System.currentTimeMillis() - i * 3 * DAY));
        }
    }

    /**
     * Starts the main screen, seeds the bills, switches to the second tab and taps the invoice
     * entry. It returns once the list has more than one row, that is once the first page has
     * arrived.
     */
    private static InvoiceActivity openInvoices() {
        MainActivity main = Care.start();
        trips();
        main.findViewById(R.id.radio_button1).performClick();
        // Lets the tab switch settle before the invoice entry on that tab is clicked.
        Care.idle();
        main.findViewById(R.id.rl_invoice).performClick();
        InvoiceActivity invoices = Care.follow(InvoiceActivity.class).get();
        ListView list = invoices.findViewById(R.id.swipe_target);
        AppHost.idleUntil("page 1", () -> list.getAdapter().getCount() > 1);
        return invoices;
    }

    /**
     * Fills and saves the add-address form. The caller's previous click must already have started
     * DeliveryAddressActivity. The form finishes itself once saving succeeds, which is what the
     * wait watches.
     */
    private static void addAddress(String name) {
        DeliveryAddressActivity add = Care.follow(DeliveryAddressActivity.class).get();
        ((EditText) add.findViewById(R.id.et_sendee)).setText(name);
        ((EditText) add.findViewById(R.id.et_sendee_phone)).setText("13912345678");
        // The phone field shows the eleven digits regrouped 3-4-4 with spaces.
        assertEquals("139 1234 5678", Care.text(add, R.id.et_sendee_phone));
        add.findViewById(R.id.et_select_address).performClick();
        // Care.pickArea completes the area picker this click opened. The field joins province,
        // city and district with spaces.
        Care.pickArea();
        assertEquals("吉林省 长春市 南关区", Care.text(add, R.id.et_select_address));
        ((EditText) add.findViewById(R.id.et_sendee_address)).setText("人民大街1号");
        add.findViewById(R.id.butn_sendInvoice).performClick();
        AppHost.idleUntil("saved", add::isFinishing);
        assertEquals("提交成功", getTextOfLatestToast());
    }

    /**
     * Twelve bills with ten on the first page: page one shows ten bills under month headers plus a
     * footer, and load-more brings the last two. Applying for all twelve needs an address created
     * on the way.
     */
    @Test
    public void invoicesByMonthAndPagedThenApplyWithANewAddressAndFollowTheRecords() {
        InvoiceActivity invoices = openInvoices();
        ListView list = invoices.findViewById(R.id.swipe_target);
        // Month headers use this year-and-month pattern. The set rebuilds the distinct months of
        // exits i = 0..11, dated exactly as trips() dated them.
        SimpleDateFormat month = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
        Set<String> months = new TreeSet<>();
        for (int i = 0; i < 12; i++) {
            months.add(month.format(new Date(System.currentTimeMillis() - i * 3 * DAY)));
            // After exits i = 0..9 (0 to 27 days back) the set holds page one's months. The row
            // count is therefore 10 bills plus that many headers plus 1 footer, e.g. 10 + 2 + 1 =
            // 13 when the exits cross one month boundary.
            if (i == 9) {
                assertEquals(10 + months.size() + 1, list.getAdapter().getCount()); // ten lines, their months, the footer
            }
        }
        // Row 0 is the header for the current month, because the newest exit is now.
        assertEquals(month.format(new Date()), list.getAdapter().getItem(0));
        ((SwipeToLoadLayout) invoices.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        // Advances more than three seconds of clock before polling, giving the load-more time to
        // finish.
        AppHost.idle(3100);
        // After the second page all twelve bills are listed, with a header for every month they
        // fall in, plus the footer.
        AppHost.idleUntil("page 2", () -> list.getAdapter().getCount() == 12 + months.size() + 1);
        // Lays out the list so its row views exist and their texts can be read.
        Care.layout(invoices);
        assertTrue(Care.texts(list).containsAll(Arrays.asList("￥25.50", "长春西", "吉林")));

        invoices.findViewById(R.id.button_send).performClick();
        ActivityController<InvoiceSendActivity> screen = Care.follow(InvoiceSendActivity.class);
        InvoiceSendActivity send = screen.get();
        // The send screen counts the twelve bills as twelve sheets.
        AppHost.idleUntil("size", () -> Care.text(send, R.id.tv_invoice_num).equals("12张"));
        // 12 bills × 25.50 = 306.00.
        assertEquals("306.00元", Care.text(send, R.id.tv_invoice_money));
        // With no address saved yet, the screen shows the add-address row in place of an address.
        AppHost.idleUntil("no default address", () -> Care.shown(send, R.id.rl_address));
        send.findViewById(R.id.rl_address).performClick();
        addAddress("张三");
        // The first address saved becomes the default (Y). Its area is stored without the spaces
        // the form shows.
        CareApi.Address saved = CareApi.care().addresses.get(0);
        assertEquals("张三|13912345678|吉林省长春市南关区|人民大街1号|Y",
                saved.name + "|" + saved.mobile + "|" + saved.area + "|" + saved.address + "|" + saved.isDefault);

        // Back on the send screen the saved address appears with the phone's middle four digits
        // masked.
        Care.back(screen);
        AppHost.idleUntil("address", () -> Care.shown(send, R.id.address));
        assertEquals("张三 139****5678", Care.text(send, R.id.text_name) + " " + Care.text(send, R.id.tv_tell));
        send.findViewById(R.id.butn_sendInvoice).performClick();
        AppHost.idleUntil("applied", send::isFinishing);
        assertEquals("提交成功", getTextOfLatestToast());
        CareApi.Apply apply = CareApi.care().applies.get(0);
        // The application stores the count, the total and the id of the address just saved.
        assertEquals("12|306.00|" + saved.id, apply.count + "|" + apply.money + "|" + apply.addressId);

        // the back office mails it; an older one has arrived
        CareApi.care().mail(apply.id, "顺达快递", "SD100200300", "400-000-1234");
        // A second, older application for the same user is added straight to the backend and
        // finished. The records then hold one mailed entry and one finished entry.
        CareApi.Apply old = new CareApi.Apply();
        old.id = "old";
        old.uCode = Care.user().uCode;
        old.count = "3";
        old.money = "75.00";
        CareApi.care().applies.add(old);
        CareApi.care().finish("old");
        invoices.findViewById(R.id.tv_bushiyongyouhui).performClick();
        InvoiceHistoryActivity history = Care.follow(InvoiceHistoryActivity.class).get();
        // One records tab is empty, and another shows the mailed application with its courier
        // details.
        AppHost.idleUntil("records", () -> Care.texts(history.findViewById(R.id.vp)).containsAll(
                Arrays.asList("暂无记录", "12张", "306.00元", "SD100200300", "顺达快递", "400-000-1234")));
        // Tab index 2 lists finished applications. 75.00 is the money set on the older one above.
        history.<ViewPager>findViewById(R.id.vp).setCurrentItem(2);
        Care.layout(history);
        assertTrue(Care.texts(history.findViewById(R.id.vp)).contains("75.00元"));
    }

    /**
     * Three refusals in turn: no bills at all, no address on the send screen, and a month that
     * already has two applications.
     */
    @Test
    public void applyingIsRefusedWithoutInvoicesAddressOrTimesLeft() {
        MainActivity main = Care.start();
        main.findViewById(R.id.radio_button1).performClick();
        Care.idle();
        main.findViewById(R.id.rl_invoice).performClick();
        InvoiceActivity empty = Care.follow(InvoiceActivity.class).get();
        AppHost.idleUntil("empty", () -> Care.shown(empty, R.id.rr_payempty));
        // With an empty list the send button only shows a toast.
        empty.findViewById(R.id.button_send).performClick();
        assertEquals("暂无发票记录", getTextOfLatestToast());

        trips();
        // Bills exist now, but the send screen is built directly and no address has been saved, so
        // submitting is refused.
        InvoiceSendActivity send = Robolectric.buildActivity(InvoiceSendActivity.class).setup().get();
        AppHost.idleUntil("no address", () -> Care.shown(send, R.id.rl_address));
        send.findViewById(R.id.butn_sendInvoice).performClick();
        assertEquals("地址不能为空", getTextOfLatestToast());

        // Two applications created now put this month at its limit of two. Their other fields stay
        // unset.
        for (int i = 0; i < 2; i++) {
            CareApi.Apply done = new CareApi.Apply();
            done.id = "m" + i;
            done.uCode = Care.user().uCode;
            done.createdAt = System.currentTimeMillis();
            CareApi.care().applies.add(done);
        }
        InvoiceActivity invoices = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        ListView list = invoices.findViewById(R.id.swipe_target);
        AppHost.idleUntil("invoices", () -> list.getAdapter().getCount() > 1);
        // The list loads, yet sending stops at a confirm dialog about the monthly limit, and the
        // backend still holds only the two applications.
        invoices.findViewById(R.id.button_send).performClick();
        assertEquals("您当月的申请次数已达到上线2次", Care.awaitConfirm());
        assertEquals(2, CareApi.care().applies.size());
    }

    /**
     * Each of the hub's two entries starts one activity, checked by the component of the next
     * started intent.
     */
    @Test
    public void hubOpensTheListAndTheRecords() {
        Care.login();
        InvoiceManageActivity hub = Robolectric.buildActivity(InvoiceManageActivity.class).setup().get();
        hub.findViewById(R.id.tv_Invoice).performClick();
        assertEquals(InvoiceActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        hub.findViewById(R.id.tv_Invoice_history).performClick();
        assertEquals(InvoiceHistoryActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    /**
     * Address lifecycle: a first address from the send screen, a second added in the book, an
     * edit, a new default, a delete, and a book emptied on the backend while open.
     */
    @Test
    public void addressBookEditSetDefaultAndDelete() {
        Care.login();
        trips();
        ActivityController<InvoiceSendActivity> request = Robolectric.buildActivity(InvoiceSendActivity.class).setup();
        AppHost.idleUntil("no address", () -> Care.shown(request.get(), R.id.rl_address));
        request.get().findViewById(R.id.rl_address).performClick();
        addAddress("张三");
        Care.back(request);
        AppHost.idleUntil("address", () -> Care.shown(request.get(), R.id.address));
        // the request screen's address opens the book, where another is added
        request.get().findViewById(R.id.address).performClick();
        ActivityController<AddressActivity> screen = Care.follow(AddressActivity.class);
        AddressActivity book = screen.get();
        ListView list = book.findViewById(R.id.swipe_target);
        // the book's own refresh ends first: a refresh asked for while one runs is dropped
        AppHost.idleUntil("the book", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Another half second so the book's refresh has ended before the add screen returns and
        // asks for one more.
        AppHost.idle(500);
        book.findViewById(R.id.butn_sendInvoice).performClick();
        addAddress("李四");
        Care.back(screen);
        AppHost.idleUntil("addresses", () -> list.getAdapter().getCount() == 2);
        Care.layout(book);
        assertTrue(Care.texts(list).containsAll(Arrays.asList("张三", "李四", "139****5678", "吉林省长春市南关区人民大街1号")));

        // Row 1 is the second address. Its edit screen opens filled with that address's name.
        list.getChildAt(1).findViewById(R.id.update_address).performClick();
        UpdateAddressActivity edit = Care.follow(UpdateAddressActivity.class).get();
        assertEquals("李四", Care.text(edit, R.id.et_sendee));
        ((EditText) edit.findViewById(R.id.et_sendee_address)).setText("西安大路2号");
        edit.findViewById(R.id.butn_sendInvoice).performClick();
        AppHost.idleUntil("edited", edit::isFinishing);
        assertEquals("修改成功", getTextOfLatestToast());
        Care.back(screen);
        // Waits past two seconds before polling for the changed row. Each poll lays the list out
        // again so the rebuilt rows can be read.
        AppHost.idle(2100);
        AppHost.idleUntil("edited row", () -> {
            Care.layout(book);
            return Care.texts(list).contains("吉林省长春市南关区西安大路2号");
        });

        // a tapped row becomes the default and the book closes
        Care.tapRow(list, 1);
        AppHost.idleUntil("default set", book::isFinishing);
        // Tapping row 1 moves the default flag from the first address to the second.
        assertEquals("N|Y", CareApi.care().addresses.get(0).isDefault + "|" + CareApi.care().addresses.get(1).isDefault);

        // A freshly built book. Deleting row 0 after confirming removes the first address, which
        // leaves the second at index 0.
        AddressActivity again = Robolectric.buildActivity(AddressActivity.class).setup().get();
        ListView rows = again.findViewById(R.id.swipe_target);
        AppHost.idleUntil("addresses", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        Care.layout(again);
        Care.withText(rows.getChildAt(0), "删除").performClick();
        assertEquals("确定删除", Care.confirm());
        AppHost.idleUntil("deleted", () -> "删除成功".equals(getTextOfLatestToast()));
        assertEquals("李四", CareApi.care().addresses.get(0).name);

        // the only address left is deleted on another device: back in the book, no row is left
        ActivityController<AddressActivity> last = Robolectric.buildActivity(AddressActivity.class).setup();
        ListView lastRows = last.get().findViewById(R.id.swipe_target);
        AppHost.idleUntil("one address", () -> lastRows.getAdapter() != null && lastRows.getAdapter().getCount() == 1);
        AppHost.idle(500);
        // After the backend is cleared, pausing and resuming the book makes it reload on resume,
        // and the empty state replaces the rows.
        CareApi.care().addresses.clear();
        last.pause().resume();
        AppHost.idleUntil("empty book", () -> Care.shown(last.get(), R.id.rr_highempty));
        assertEquals(0, lastRows.getAdapter().getCount());
    }
}
