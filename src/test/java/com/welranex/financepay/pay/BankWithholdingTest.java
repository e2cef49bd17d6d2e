package com.welranex.financepay.pay;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.AddCardsActivity;
import com.welranex.financepay.activity.CardListActivity;
import com.welranex.financepay.activity.CardsActivity;
import com.welranex.financepay.activity.CardsUserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.PayApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.pay.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 8: bank withholding (apply, unbind; the bank-card host is the bankcard.host setting) and the top-up form. */
@RunWith(RobolectricTestRunner.class)
public class BankWithholdingTest {
    private Store.User user;

    @Before
    public void setUp() {
        user = PayHost.login();
    }

    private static <T extends android.app.Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(AppHost.app(), type)).setup().get();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private CardsActivity apply() {
        CardsActivity cards = start(CardsActivity.class);
        assertTrue(PayHost.dialogShows("请确认是否已有民生银行借记卡"));
        PayHost.tapInDialog("已有");
        assertEquals(View.VISIBLE, cards.findViewById(R.id.layout_xuanze).getVisibility());
        type(cards, R.id.et_cardUser, "张三");
        type(cards, R.id.et_cardnum, "6226001234567890");
        type(cards, R.id.et_userNnumber, "220102199001011234");
        type(cards, R.id.et_phoneNnumber, "13800000007");
        cards.findViewById(R.id.butn_bindcards).performClick();
        return cards;
    }

    @Test
    public void applyForWithholdingThenUnbind() {
        CardsActivity cards = start(CardsActivity.class);
        PayHost.tapInDialog("已有");
        cards.findViewById(R.id.butn_bindcards).performClick();
        assertEquals("持卡人姓名不能为空", PayHost.toast());

        CardsActivity applied = apply();
        AppHost.idleUntil("applied", applied::isFinishing);
        assertEquals("正在审核中", PayHost.toast());
        PayApi.Withholding card = PayApi.wallet(user.uCode).withholdings.get(0);
        assertEquals("6226001234567890", card.bindBankCard);
        assertEquals("220102199001011234", card.certNo);
        apply();
        PayHost.awaitToast("已申请银行代扣，请勿重复申请");

        AddCardsActivity account = start(AddCardsActivity.class);
        account.findViewById(R.id.butn_bindcards).performClick();
        PayHost.tapInDialog("确定");
        AppHost.idleUntil("unbound", account::isFinishing);
        assertEquals("解绑成功", PayHost.toast());
        assertTrue(PayApi.wallet(user.uCode).withholdings.isEmpty());

        AddCardsActivity again = start(AddCardsActivity.class);
        again.findViewById(R.id.butn_bindcards).performClick();
        PayHost.tapInDialog("确定");
        PayHost.awaitToast("未绑定代扣银行卡");
    }

    @Test
    public void topUpFormPicksTheBankAndChecksTheFields() {
        CardsUserActivity form = start(CardsUserActivity.class);
        form.findViewById(R.id.rl_cards).performClick();
        ShadowActivity.IntentForResult started = PayHost.nextForResult(form);
        assertEquals(120, started.requestCode);
        CardListActivity banks = Robolectric.buildActivity(CardListActivity.class, started.intent).setup().get();
        ListView list = banks.findViewById(R.id.cardlist);
        assertEquals(13, list.getAdapter().getCount());
        PayHost.tapRow(list, 3);
        PayHost.back(form, started, banks);
        assertEquals("招商银行", text(form, R.id.cardname));

        form.findViewById(R.id.butn_bindcards).performClick();
        assertEquals("姓名不能为空", PayHost.toast());
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_cardnum, "6225880000000000");
        type(form, R.id.et_recharge, "100");
        ShadowToast.reset();
        form.findViewById(R.id.butn_bindcards).performClick();
        assertNull(PayHost.toast());
    }
}
