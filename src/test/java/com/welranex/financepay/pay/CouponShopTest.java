package com.welranex.financepay.pay;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.CouponActivity;
import com.welranex.financepay.activity.CouponNoUseActivity;
import com.welranex.financepay.activity.RuleActivity;
import com.welranex.financepay.activity.ShopActivity;
import com.welranex.financepay.activity.ShopItemActivity;
import com.welranex.financepay.entity.Coupon;
import com.welranex.financepay.entity.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.PayApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.pay.PayHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Jobs 5 and 6: the coupon wallet's tabs and history, and the points shop. */
@RunWith(RobolectricTestRunner.class)
public class CouponShopTest {
    private Store.User user;

    @Before
    public void setUp() {
        user = PayHost.login();
    }

    private static String name(ListView list, int position) {
        return ((Coupon) list.getAdapter().getItem(position)).getProductName();
    }

    @Test
    public void couponTabsSplitUsableUsedAndExpired() {
        PayApi.addCoupon(user.uCode, "五元券", "5", "10", 30);
        PayApi.addCoupon(user.uCode, "十元券", "10", "30", 20);
        PayApi.addCoupon(user.uCode, "已用券", "3", "0", 30).used = true;
        PayApi.addCoupon(user.uCode, "过期券", "8", "0", -2);
        CouponActivity coupons = PayHost.open(PayHost.mine(), R.id.rl_coupon, CouponActivity.class);
        List<Fragment> tabs = coupons.getSupportFragmentManager().getFragments();
        assertEquals(3, tabs.size());
        ListView usable = tabs.get(0).getView().findViewById(R.id.swipe_target);
        ListView used = tabs.get(1).getView().findViewById(R.id.swipe_target);
        ListView expired = tabs.get(2).getView().findViewById(R.id.swipe_target);
        PayHost.awaitRows(usable, 2);
        PayHost.awaitRows(used, 1);
        PayHost.awaitRows(expired, 1);
        // The login's coupon order (uSortCriteria 1) puts the larger amount first.
        assertEquals("十元券", name(usable, 0));
        assertEquals("五元券", name(usable, 1));
        assertEquals("已用券", name(used, 0));
        assertEquals("过期券", name(expired, 0));

        coupons.findViewById(R.id.tv_bushiyongyouhui).performClick();
        assertNotNull(PayHost.started(RuleActivity.class));

        CouponNoUseActivity history = Robolectric.buildActivity(CouponNoUseActivity.class).setup().get();
        ListView historyList = history.findViewById(R.id.listview_couponnouse);
        PayHost.awaitRows(historyList, 1);
        assertEquals(1, historyList.getAdapter().getCount());
        assertEquals("已用券", name(historyList, 0));
    }

    @Test
    public void pointsBuyAProductsCoupon() {
        PayApi.wallet(user.uCode).points = 1200;
        ShopActivity shop = PayHost.open(PayHost.mine(), R.id.rl_integration, ShopActivity.class);
        ListView products = shop.findViewById(R.id.ssswipe_target);
        PayHost.awaitRows(products, 3);
        AppHost.idleUntil("points", () -> "我的积分：1200".equals(text(shop, R.id.tv_integrations)));
        assertEquals("10元通行抵用券", ((Shop) products.getAdapter().getItem(1)).getProductDetail());

        PayHost.tapRow(products, 1);
        ShopItemActivity item = AppHost.follow(ShopItemActivity.class);
        assertEquals("1000", text(item, R.id.text_jifen));
        assertEquals("50", text(item, R.id.text_shuliangs));
        item.findViewById(R.id.butn_cashing).performClick();
        PayHost.awaitToast("兑换成功");
        assertEquals(200, PayApi.wallet(user.uCode).points);
        assertEquals("10元通行抵用券", PayApi.wallet(user.uCode).coupons.get(0).productName);

        // Too few points, and a product out of stock, are refused with the stand-in's message.
        PayHost.tapRow(products, 0);
        AppHost.follow(ShopItemActivity.class).findViewById(R.id.butn_cashing).performClick();
        PayHost.awaitToast("积分不足");
        PayHost.tapRow(products, 2);
        AppHost.follow(ShopItemActivity.class).findViewById(R.id.butn_cashing).performClick();
        PayHost.awaitToast("商品已兑完");
        assertEquals(200, PayApi.wallet(user.uCode).points);
        assertEquals(1, PayApi.wallet(user.uCode).coupons.size());
    }
}
