/*
 * Drives the shop tab, the order list, paying an order and the coupon screens from a login,
 * checking both what the app shows and how the server's orders and payments tables change.
 * status() reads an order's pay_status straight from the server. The ShopRun base supplies the
 * popup, row and tab helpers. The payment test depends on order S60010011 starting unpaid and on
 * the server being told to mark it paid before the app's polling can show success.
 */
package com.briretix.student.lib;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.util.BriretixProp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopOrdersTest extends ShopRun {

    String status(String orderSn) {
        return server.find("orders", "order_sn", orderSn).get("pay_status").getAsString();
    }

    @Test
    public void shopTabLoadsTheMarketPageAndForG10TheRemoteLibraryPage() throws Exception {
        // The previous OEM is kept so the second login runs under it again.
        String oem = BriretixProp.getOem();
        BriretixProp.setOem("g10");
        Main g10 = loginAs("g10student", "123456");
        g10.findViewById(R.id.nb_shop_pop).performClick();
        // The shop fragment's view appears only after the tab is shown, so the lambda is polled
        // until it exists.
        ViewGroup page = waitFor(() -> (ViewGroup) g10.getFragmentManager().findFragmentByTag("tag_shop").getView());
        WebView remote = waitFor(() -> (WebView) page.getChildAt(0));
        assertEquals(server.url() + "static/yxt/?oemName=g10&token=" + AppLike.getAppLike().getEncodeToken()
                + "&appType=cloudlibraries&userType=s&userid=5901", shadowOf(remote).getLastLoadedUrl());

        BriretixProp.setOem(oem);
        Main main = loginAs("shopper", "123456");
        main.findViewById(R.id.nb_shop_pop).performClick();
        WebView web = waitFor(() -> (WebView) ((ViewGroup) main.findViewById(R.id.shop_layout)).getChildAt(0));
        String url = shadowOf(web).getLastLoadedUrl();
        // Other users get the bundled market page, and startsWith allows further parameters after
        // the host.
        assertTrue(url, url.startsWith("file:///android_asset/new_zy.html?appType=market&token="
                + AppLike.getAppLike().getEncodeToken() + "&userid=6001&userType=s&dhost=" + server.url()));
    }

    @Test
    public void myOrdersPageOnAndCancelAndDeleteChangeTheOrderOnTheServer() throws Exception {
        Main main = loginAs("shopper", "123456");
        fragmentContainer orders = openFromUserTab(main, R.id.rl_order);
        RecyclerView list = orders.findViewById(R.id.recycleView);
        row(list, "Algebra Basics");
        // The first page holds ten orders, and scrolling to the end loads the eleventh.
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        row(list, "Arithmetic Starter");

        row(list, "Algebra Basics").findViewById(R.id.cancle_order_tv).performClick();
        // Cancelling moves pay_status to "2", and the row then reads as closed.
        waitFor(() -> status("S60010011").equals("2"));
        waitFor(() -> ((TextView) row(list, "Algebra Basics").findViewById(R.id.order_status_tv)).getText().toString()
                .equals(text(R.string.close_order)));

        row(list, "Algebra Basics").findViewById(R.id.item_rl).performClick();
        fragmentContainer detail = follow(orders, fragmentContainer.class);
        // A closed order's detail offers delete instead of cancel, and deleting sets "3" and
        // closes the page.
        assertEquals(text(R.string.delete_order), ((TextView) detail.findViewById(R.id.cancel_tv)).getText().toString());
        detail.findViewById(R.id.cancle_order_rl).performClick();
        waitFor(() -> status("S60010011").equals("3"));
        waitFor(detail::isFinishing);
    }

    @Test
    public void payingAnOrderWaitsForTheBillAndShowsItPaidOnceTheProviderSaysSo() throws Exception {
        Main main = loginAs("shopper", "123456");
        fragmentContainer orders = openFromUserTab(main, R.id.rl_order);
        row(orders.findViewById(R.id.recycleView), "Algebra Basics").findViewById(R.id.item_rl).performClick();
        fragmentContainer detail = follow(orders, fragmentContainer.class);

        // Alipay: its SDK answers that Alipay can't pay here, the app says so and the order stays unpaid
        detail.findViewById(R.id.pay_order_rl).performClick();
        View pop = popup().getContentView();
        pop.findViewById(R.id.rl_buy_pop).performClick();
        waitFor(() -> text(R.string.install_alpay).equals(ShadowToast.getTextOfLatestToast()));
        // The first payment record is the Alipay attempt, and the order stays at "0".
        assertEquals("ALIPAY", server.table("payments").get(0).getAsJsonObject().get("provider").getAsString());
        assertEquals("0", status("S60010011"));

        // WeChat: its H5 page opens over the order, and the app polls the bill until the provider reports it paid
        detail.findViewById(R.id.pay_order_rl).performClick();
        pop = popup().getContentView();
        row(pop.findViewById(R.id.rc_pay_method), text(R.string.wechat_pay)).performClick();
        pop.findViewById(R.id.rl_buy_pop).performClick();
        WebView page = waitFor(() -> (WebView) detail.findViewById(R.id.fl_order_pay).findViewById(R.id.activity_main));
        // The second payment record is the WeChat attempt, and its request id must reach the H5
        // page as prepay_id.
        String requestId = server.table("payments").get(1).getAsJsonObject().get("requestid").getAsString();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("prepay_id=" + requestId));
        // After a real-time wait and an idle, the status must still read waiting, because the
        // server has not marked the order paid yet.
        Thread.sleep(1500);
        idle();
        assertEquals(text(R.string.waiting_pay_order), ((TextView) detail.findViewById(R.id.order_status_tv)).getText().toString());

        // Once the server marks the order paid, the app's next poll shows success and the purchase
        // dialog.
        server.markPaid("S60010011");
        waitFor(() -> ((TextView) detail.findViewById(R.id.order_status_tv)).getText().toString()
                .equals(text(R.string.order_pay_success)));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.buy_succ_less)));
    }

    @Test
    public void newCouponsPopUpAtStartAndAUsableCouponLeadsToTheShop() throws Exception {
        Main main = loginAs("shopper", "123456");
        // The new-coupon popup shows at start with two coupons.
        View news = waitFor(ShopRun::popup).getContentView();
        RecyclerView newList = news.findViewById(R.id.rv_my_coupon);
        row(newList, "¥20");
        assertEquals(2, newList.getAdapter().getItemCount());
        news.findViewById(R.id.tv_see_my_coupon).performClick();

        fragmentContainer coupons = openFromUserTab(main, R.id.rl_coupon);
        RecyclerView list = coupons.findViewById(R.id.recyclerView);
        row(list, "¥5");
        assertEquals(2, list.getAdapter().getItemCount());
        coupons.findViewById(R.id.radio_button_expire).performClick();
        row(list, "¥8");
        row(list, "¥10");
        // On the expired tab, the ¥10 coupon has no use button.
        assertEquals(View.INVISIBLE, row(list, "¥10").findViewById(R.id.rl_to_use).getVisibility());
        coupons.findViewById(R.id.radio_button_enable).performClick();
        row(list, "¥20").findViewById(R.id.rl_to_use).performClick();
        // Using a coupon closes the coupon page at once.
        assertTrue(coupons.isFinishing());

        // the shop opens and is handed the coupon; step by step, as the page's own calls come after it
        String expected = "window.goToMarketProducts({\"couponProType\":1,\"couponId\":6211});";
        String js = null;
        // Runs one main-looper task at a time, up to 100, and reads the last script the shop
        // WebView evaluated after each. The loop stops on the coupon call (id 6211) before later
        // page calls replace it.
        for (int i = 0; i < 100 && !expected.equals(js); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            ViewGroup shop = main.findViewById(R.id.shop_layout);
            js = shop == null || shop.getChildCount() == 0 ? null : shadowOf((WebView) shop.getChildAt(0)).getLastEvaluatedJavascript();
        }
        assertEquals(expected, js);
    }
}
