/*
 * Checks the bank-card screens against the fake card backend for one logged-in user. The bind form
 * looks up the bank when the card field loses focus and sends an SMS code. It binds only a credit
 * card given the right code. The payment-methods screen and the card screen both list cards,
 * unbind a row by a swipe and reload. paymentMethods waits for an exact card count, and unbind
 * lays the list out first so its rows exist as child views. The user's bankCardState, on the
 * backend and in preferences, follows whether any card is bound.
 */
package com.sybetro;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynofen.Screens;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.ModeofPaymentActivity;
import com.welranex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.CardApi;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank cards: bind a credit card, the bound cards and unbinding, supported banks, the authorisation page. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    private static final String MOBILE = "13800000020";
    /**
     * The SMS code goes to this number, not the login mobile, so AppHost.sms is read for PHONE.
     */
    private static final String PHONE = "13900000021";

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.grantAll();
        AppHost.login(MOBILE, "secret1");
    }

    private static String uCode() {
        return Screens.uCode(MOBILE);
    }

    /** Home > payment methods, its card list loaded with this many cards. */
    private static ModeofPaymentActivity paymentMethods(int cards) {
        Screens.home().findViewById(R.id.rl_bind_card).performClick();
        ModeofPaymentActivity methods = Screens.open(ModeofPaymentActivity.class).get();
        ListView list = methods.findViewById(R.id.swipe_target);
        // The adapter can be null before the first load; waiting for an exact count keeps a stale
        // list from passing.
        AppHost.idleUntil(cards + " cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == cards);
        return methods;
    }

    /** Fills the form; the card field loses focus once filled, which looks up its bank. */
    private static void fill(BindCreditActivity bind, String cardNo) {
        Screens.type(bind, R.id.et_name, "张三");
        EditText card = bind.findViewById(R.id.et_creditNo);
        card.requestFocus();
        // Focus is taken before the text is set and moved to et_id after it, so the field loses
        // focus holding the full number.
        card.setText(cardNo);
        bind.findViewById(R.id.et_id).requestFocus();
        Screens.type(bind, R.id.et_id, "110101199001011234");
        // The expiry is typed as YYMM and listed as MM/YY, e.g. "2809" becomes "09/28".
        Screens.type(bind, R.id.et_validDate, "2809");
        Screens.type(bind, R.id.et_cvn2, "123");
        Screens.type(bind, R.id.et_phone, PHONE);
    }

    /** The rows a card list shows: bank, masked number, expiry. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row reads as bank, masked number and expiry joined by single spaces; the masked
            // number keeps only the last four digits.
            rows.add(((TextView) row.findViewById(R.id.tv_credit_bank)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_creditNo)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_validDate)).getText());
        }
        return rows;
    }

    /** Swipes a row open and taps its 删除 button, then confirms. */
    private static void unbind(ListView list, int position) {
        // Width 320 and a height bound of 2000 lay the rows out so getChildAt finds them; position
        // is a child index, so the row must be on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 320, list.getMeasuredHeight());
        Screens.tap(list.getChildAt(position), "删除");
        Screens.tap(Screens.dialog("确定删除"), "确定");
    }

    @Test
    public void aCreditCardIsBoundFromPaymentMethodsAndListed() {
        ModeofPaymentActivity methods = paymentMethods(0);
        methods.findViewById(R.id.rl_creditpay).performClick();
        Intent bindIntent = Screens.started(BindCreditActivity.class);
        BindCreditActivity bind = Robolectric.buildActivity(BindCreditActivity.class, bindIntent).setup().get();

        fill(bind, "6225211234567890");
        // While typing, the form groups the card number in fours and the phone as 3-4-4.
        assertEquals("6225 2112 3456 7890", Screens.text(bind, R.id.et_creditNo));
        assertEquals("139 0000 0021", Screens.text(bind, R.id.et_phone));
        Screens.shows(bind, R.id.et_creditbank, "浦发银行");
        assertEquals(View.VISIBLE, bind.findViewById(R.id.rl_credit_bank).getVisibility());

        Button code = bind.findViewById(R.id.btn_validCode);
        code.performClick();
        Screens.toast("验证码已发送");
        // Once the code is sent, the button counts down from 60 seconds and stays disabled.
        Screens.shows(bind, R.id.btn_validCode, "60秒后可重新获取");
        assertFalse(code.isEnabled());
        Screens.type(bind, R.id.et_validCode, AppHost.sms(PHONE));
        bind.findViewById(R.id.btn_bindCredit).performClick();
        Screens.toast("添加成功");
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // A successful bind finishes the form with RESULT_OK and sets the user's bankCardState to
        // Y on the backend.
        assertEquals("Y", Backend.state().user(uCode()).bankCardState);

        // The bind result is handed back to the payment-methods screen by hand, after which its
        // list must show the new card.
        shadowOf(methods).receiveResult(bindIntent, Activity.RESULT_OK, null);
        ListView list = methods.findViewById(R.id.swipe_target);
        AppHost.idleUntil("the bound card", () -> list.getAdapter().getCount() == 1);
        assertEquals("浦发银行 ****  ****  ****  7890 09/28", rows(list).get(0));
    }

    @Test
    public void aBoundCardIsUnboundByASwipeInPaymentMethods() {
        CardApi.cards().add(uCode(), "6225211234567890", "2809", "浦发银行");
        ModeofPaymentActivity methods = paymentMethods(1);
        ListView list = methods.findViewById(R.id.swipe_target);
        unbind(list, 0);
        Screens.toast("解绑成功");
        AppHost.idleUntil("no card", () -> list.getAdapter().getCount() == 0);
        assertTrue(CardApi.cards().of(uCode()).isEmpty());
        // With its last card gone the user's bankCardState is N, and the credit row again starts
        // the bind form.
        assertEquals("N", Backend.state().user(uCode()).bankCardState);
        methods.findViewById(R.id.rl_creditpay).performClick();
        Screens.started(BindCreditActivity.class);
    }

    @Test
    public void theCardScreenListsUnbindsAndOffersABindWhenEmpty() {
        CardApi.Card gone = CardApi.cards().add(uCode(), "6225211234567890", "2809", "浦发银行");
        CardApi.cards().add(uCode(), "6226171234560001", "2712", "民生银行");
        CreditActivity credit = Robolectric.buildActivity(CreditActivity.class,
                new Intent(AppHost.app(), CreditActivity.class)).setup().get();
        ListView list = credit.findViewById(R.id.swipe_target);
        AppHost.idleUntil("two cards", () -> list.getAdapter().getCount() == 2);
        assertEquals("民生银行 ****  ****  ****  0001 12/27", rows(list).get(1));

        // Removing the first card from the backend makes its unbind fail, yet the list keeps both
        // rows, so row 1 can still be unbound.
        CardApi.cards().all.remove(gone);   // unbound meanwhile on another device
        unbind(list, 0);
        Screens.toast("该卡不存在或已解绑");
        unbind(list, 1);
        Screens.toast("解绑成功");
        // After the second unbind the backend holds neither card, so the list ends with no rows
        // and the empty view shows.
        AppHost.idleUntil("empty", () -> credit.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("N", PreferencesUtils.getInstance(credit).get("bankCardState"));
        credit.findViewById(R.id.btn_empty).performClick();
        // The empty view's button starts the bind form for a result.
        assertEquals(BindCreditActivity.class.getName(),
                shadowOf(credit).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theSupportedBanksAndThePaymentAuthorisationOpenFromTheForm() {
        BindCreditActivity bind = Robolectric.buildActivity(BindCreditActivity.class,
                new Intent(AppHost.app(), BindCreditActivity.class)).setup().get();
        bind.findViewById(R.id.image_tip).performClick();
        CreditHelpActivity help = Screens.open(CreditHelpActivity.class).get();
        ListView banks = help.findViewById(R.id.listview_bank);
        // The help screen lists fifteen supported banks.
        AppHost.idleUntil("banks", () -> banks.getAdapter().getCount() == 15);
        assertEquals("工商银行", ((TextView) banks.getAdapter().getView(0, null, banks).findViewById(R.id.tv_bank)).getText().toString());

        TextView licence = bind.findViewById(R.id.tv_licence);
        Spanned text = (Spanned) licence.getText();
        // The licence text carries a clickable span over 《支付授权书》; clicking it opens the licence
        // page, whose web view loads the authorisation page.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《支付授权书》", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(licence);
        LicenceActivity page = Screens.open(LicenceActivity.class).get();
        assertEquals("http://m.payserver.example/zpay/info/free/payAuth.htm",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_licence)).getLastLoadedUrl());
    }

    @Test
    public void aDebitCardOrAWrongCodeBindsNothing() {
        BindCreditActivity bind = Robolectric.buildActivity(BindCreditActivity.class,
                new Intent(AppHost.app(), BindCreditActivity.class)).setup().get();
        fill(bind, "6222021234567890");
        // A debit card is looked up as unsupported; the SMS code is still sent, but the bind
        // itself is refused.
        Screens.shows(bind, R.id.et_creditbank, "暂不支持该卡");
        bind.findViewById(R.id.btn_validCode).performClick();
        Screens.toast("验证码已发送");
        Screens.type(bind, R.id.et_validCode, AppHost.sms(PHONE));
        bind.findViewById(R.id.btn_bindCredit).performClick();
        Screens.toast("暂不支持该卡，请绑定信用卡");

        // The second fill requests no new code and reuses the one sent for the first part.
        fill(bind, "6225211234567890");
        // The typed code always differs from the real one: 111111 when the SMS was 000000,
        // otherwise 000000.
        Screens.type(bind, R.id.et_validCode, "000000".equals(AppHost.sms(PHONE)) ? "111111" : "000000");
        bind.findViewById(R.id.btn_bindCredit).performClick();
        Screens.toast("验证码错误");
        // A wrong code keeps the form open and stores no card.
        assertFalse(bind.isFinishing());
        assertTrue(CardApi.cards().of(uCode()).isEmpty());
    }
}
