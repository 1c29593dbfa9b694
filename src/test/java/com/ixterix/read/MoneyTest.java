/*
 * Robolectric checks of the paid features: the sign-in calendar with daily and retroactive
 * sign-ins, task rewards and the rules page, coupon lists and coupon details, recharge orders on
 * the balance screen, the WeChat pay-result entry, purchase and recharge records, and the
 * novice-task web page. Each check drives a screen and then confirms the effect through the
 * backend itself. It does this with call and user, using the access token the app keeps in the
 * "xers" preferences. popup and popupToken read the latest popup window, and cell renders one
 * calendar day. opened and closeThenWait cover closing a screen while an answer is still pending.
 */
package com.ixterix.read;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixterix.read.activity.MyBookTokenActivity;
import com.ixterix.read.activity.MyDataActivity;
import com.ixterix.read.activity.MyRemainingSumActivity;
import com.ixterix.read.activity.My_BookToken_Details;
import com.ixterix.read.activity.NewTaskActivity;
import com.ixterix.read.activity.Pay_SuccessActivity;
import com.ixterix.read.activity.PurchaseRecordActivity;
import com.ixterix.read.activity.RechargeRecordActivity;
import com.ixterix.read.activity.SignInActivity;
import com.ixterix.read.activity.SignRuleActivity;
import com.ixterix.read.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.function.BooleanSupplier;


import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 26-30: sign-in, coupons, balance and recharge, records, the novice-task page. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * The app's own preference file. The access token and the last order number (orderNum) are
     * read from it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Ui.backend();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("xers", 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View popup() {
        // This is the content of the most recently created popup window in the application,
        // whether or not it is still showing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The window token the latest popup went up with (none: a device refuses the popup with a bad-token crash). */
    private static IBinder popupToken() {
        // The token is read from the window layout params of the popup's root view; null means the
        // popup had no window to attach to.
        return ((WindowManager.LayoutParams) popup().getRootView().getLayoutParams()).token;
    }

    private static String row(ListView list, int i) {
        // getView with a null convertView builds a new row on each call.
        return Ui.texts(list.getAdapter().getView(i, null, list));
    }

    /** A call to the backend with the stored token (form fields as name, value pairs make it a POST). */
    private String call(String path, String... form) throws Exception {
        // Without form fields, the token is appended as a query parameter, with '&' when the path
        // already has a query: call("/x?type=2") requests /x?type=2&accessToken=…. With fields,
        // the token is the first form field and the pairs follow, so an odd number of strings
        // throws ArrayIndexOutOfBoundsException.
        Request.Builder b = new Request.Builder().url("http://m.api.reader.example" + path
                + (form.length > 0 ? "" : (path.contains("?") ? "&" : "?") + "accessToken=" + prefs.getString("accessToken", null)));
        if (form.length > 0) {
            FormBody.Builder f = new FormBody.Builder().add("accessToken", prefs.getString("accessToken", null));
            for (int i = 0; i < form.length; i += 2) f.add(form[i], form[i + 1]);
            b.post(f.build());
        }
        // string() reads the whole body and closes the response.
        return new OkHttpClient().newCall(b.build()).execute().body().string();
    }

    private JSONObject user() throws Exception {
        // The current user's record is the "data" object of getUserInfo; the checks read coin and
        // coupons from it.
        return new JSONObject(call("/mobile/auth/user/getUserInfo")).getJSONObject("data");
    }

    private SignInActivity signIn() throws Exception {
        SignInActivity s = Robolectric.buildActivity(SignInActivity.class).setup().get();
        GridView grid = s.findViewById(R.id.signin_grid);
        // The calendar grid fills asynchronously, so the returned screen already has at least one
        // cell.
        Ui.waitFor("the calendar", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return s;
    }

    private static TextView cell(SignInActivity s, int day) {
        GridView grid = s.findViewById(R.id.signin_grid);
        // Days are 1-based and grid positions 0-based, so day d is at position d-1. A fresh cell
        // view is built on each call.
        return grid.getAdapter().getView(day - 1, null, grid).findViewById(R.id.signin_item_tv);
    }

    @Test
    public void signTodayTurnsTodaysCellAndAddsCoupons() throws Exception {
        Ui.login("dev-test-0001");
        SignInActivity s = signIn();
        int today = LocalDate.now().getDayOfMonth();
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), text(s, R.id.current_date_tv));
        // The grid starts with 7 cells, and down_img expands it to every day of the current month.
        assertEquals(7, ((GridView) s.findViewById(R.id.signin_grid)).getAdapter().getCount());
        s.findViewById(R.id.down_img).performClick();
        assertEquals(LocalDate.now().lengthOfMonth(), ((GridView) s.findViewById(R.id.signin_grid)).getAdapter().getCount());
        // Today's cell starts grey (#999999) because it is not signed yet.
        assertEquals(Color.parseColor("#999999"), cell(s, today).getCurrentTextColor());

        // Signing today changes and disables the button, sets the month's count to 1, shows the
        // reward popup, turns today's text white and gives the user 10 coupons.
        s.findViewById(R.id.signin_tv).performClick();
        Ui.waitFor("the sign-in", () -> "已签到".equals(text(s, R.id.signin_tv)) && "1".equals(text(s, R.id.month_day_tv)));
        assertFalse(s.findViewById(R.id.signin_tv).isEnabled());
        assertTrue(Ui.texts(popup()).contains("获得10书券\n已累计签到1天"));
        assertEquals(Color.WHITE, cell(s, today).getCurrentTextColor());
        assertEquals(10, user().getInt("coupons"));
    }

    @Test
    public void retroSignWithATicketThenWithCoins() throws Exception {
        Ui.login("dev-test-0001");
        SignInActivity s = signIn();
        GridView grid = s.findViewById(R.id.signin_grid);
        // The days before today in this month count as missed. On the 15th, missed is 14; on the
        // 1st it is 0, and both branches below are skipped.
        int missed = LocalDate.now().getDayOfMonth() - 1;
        assertEquals(String.valueOf(missed), text(s, R.id.retroactive_tv));
        assertEquals("1", text(s, R.id.ticket_tv));
        if (missed >= 1) {
            // Position 0 is day 1, and a null view is enough for the grid's click handler here.
            grid.performItemClick(null, 0, 0);
            // signin_ok_tv spends the single retro ticket: the ticket count drops to 0 and the
            // coin balance reads 500.
            popup().findViewById(R.id.signin_ok_tv).performClick();
            Ui.waitFor("the ticket retro-sign", () -> "0".equals(text(s, R.id.ticket_tv)));
            assertTrue(Ui.texts(popup()).contains("获得10书券"));
            assertEquals(Color.WHITE, cell(s, 1).getCurrentTextColor());
            assertEquals(500, user().getInt("coin"));
            // the retro-signed day 1's cell reused for today (not signed yet): no red disc left
            View today = grid.getAdapter().getView(missed, grid.getAdapter().getView(0, null, grid), grid);
            assertNull(today.findViewById(R.id.signin_item_tv).getBackground());
        }
        if (missed >= 2) {
            // ... and for the missed day 2: no red disc, its red 补签 label shows
            View day2 = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
            assertNull(day2.findViewById(R.id.signin_item_tv).getBackground());
            assertEquals(Color.parseColor("#ED424B"), ((TextView) day2.findViewById(R.id.buqian_tv)).getCurrentTextColor());
            // Day 2 is signed with the coin button of the popup; the balance falls from 500 to
            // 470, so this costs 30 coins.
            grid.performItemClick(null, 1, 1);
            popup().findViewById(R.id.signin_booktoken_ok_tv).performClick();
            Ui.waitFor("the coin retro-sign", () -> "2".equals(text(s, R.id.month_day_tv)));
            assertEquals(Color.WHITE, cell(s, 2).getCurrentTextColor());
            assertEquals(470, user().getInt("coin"));
        }
    }

    @Test
    public void answersAfterTheScreenIsClosedShowNoPopup() throws Exception {
        Ui.login("dev-test-0001");
        // The sign-in and, from the 2nd of the month on, a retro-sign are each sent, and the
        // screen is closed before their answers arrive.
        ActivityController<SignInActivity> c = opened();
        c.get().findViewById(R.id.signin_tv).performClick();
        // The late answer still updates the destroyed screen's views, which is what the condition
        // reads.
        closeThenWait(c, "the sign-in's answer", () -> "1".equals(text(c.get(), R.id.month_day_tv)));
        if (LocalDate.now().getDayOfMonth() > 1) {
            ActivityController<SignInActivity> r = opened();
            ((GridView) r.get().findViewById(R.id.signin_grid)).performItemClick(null, 0, 0);
            popup().findViewById(R.id.signin_ok_tv).performClick();
            closeThenWait(r, "the retro-sign's answer", () -> "0".equals(text(r.get(), R.id.ticket_tv)));
        }
    }

    private static ActivityController<SignInActivity> opened() throws Exception {
        ActivityController<SignInActivity> c = Robolectric.buildActivity(SignInActivity.class).setup();
        GridView grid = c.get().findViewById(R.id.signin_grid);
        Ui.waitFor("the calendar", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return c;
    }

    /** Leaves by the back arrow before the pending answer arrives; a popup it brings may not go up without a window. */
    private static void closeThenWait(ActivityController<SignInActivity> c, String what, BooleanSupplier done) throws Exception {
        c.get().findViewById(R.id.signin_back_img).performClick();
        // The activity goes through pause, stop and destroy before the answer can be handled.
        c.pause().stop().destroy();
        Ui.waitFor(what, done);
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup passes when there is none, when it is not showing, or when it carries a
        // window token.
        assertTrue(latest == null || !latest.isShowing() || popupToken() != null);
    }

    @Test
    public void arrowTappedBeforeTheCalendarArrives() throws Exception {
        Ui.login("dev-test-0001");
        // Only create() runs, so the arrow is tapped before the month's data is handled. The grid
        // must still show 7 cells first and the full month after a second tap.
        SignInActivity s = Robolectric.buildActivity(SignInActivity.class).create().get();
        s.findViewById(R.id.down_img).performClick(); // the month's answer waits on the main looper
        GridView grid = s.findViewById(R.id.signin_grid);
        Ui.waitFor("the calendar", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(7, grid.getAdapter().getCount());
        s.findViewById(R.id.down_img).performClick();
        assertEquals(LocalDate.now().lengthOfMonth(), grid.getAdapter().getCount());
    }

    @Test
    public void retroSignWithoutEnoughCoinsOpensTheBalance() throws Exception {
        // This account has no coins, so a coin retro-sign opens the balance screen and the month's
        // count stays at 0.
        Ui.login("dev-money-guest");
        SignInActivity s = signIn();
        if (LocalDate.now().getDayOfMonth() > 1) {
            ((GridView) s.findViewById(R.id.signin_grid)).performItemClick(null, 0, 0);
            popup().findViewById(R.id.signin_booktoken_ok_tv).performClick();
            Ui.next(s, MyRemainingSumActivity.class);
        }
        // This holds on every day of the month, including the 1st, when no retro-sign is tried.
        assertEquals("0", text(s, R.id.month_day_tv));
    }

    @Test
    public void taskRewardsAndRulesPage() throws Exception {
        Ui.login("dev-test-0001");
        SignInActivity s = signIn();
        // The phone task is claimed once: its label changes, a toast shows, and the user's coupons
        // reach 50.
        Ui.waitFor("the phone task", () -> "领取福利".equals(text(s, R.id.bangding_tv)));
        s.findViewById(R.id.bangding_tv).performClick();
        Ui.waitFor("the reward", () -> "已完成".equals(text(s, R.id.bangding_tv)));
        assertEquals("领取成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(50, user().getInt("coupons"));
        // recharge_tv opens MyDataActivity instead of the balance screen.
        s.findViewById(R.id.recharge_tv).performClick();
        Ui.next(s, MyDataActivity.class);

        s.findViewById(R.id.Signin_rules_tv).performClick();
        SignRuleActivity rules = Ui.next(s, SignRuleActivity.class);
        // The rules page loads a fixed address into its WebView, and its back button finishes the
        // page.
        assertEquals("https://m.reader.example/htmlFile/sign.html",
                shadowOf((WebView) rules.findViewById(R.id.sign_rule_web)).getLastLoadedUrl());
        rules.findViewById(R.id.sign_rule_back).performClick();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void couponsAndCouponDetails() throws Exception {
        Ui.login("dev-test-0001");
        // These three calls prepare coupon records through the backend before the screen opens.
        // The coupons extra "40" is only what the header shows.
        call("/mobile/auth/user/signTask");
        call("/mobile/auth/user/receiveCoupons?type=2");
        call("/mobile/auth/chapter/bundleBuy", "bookId", "b1001", "type", "1");
        MyBookTokenActivity coupons = Robolectric.buildActivity(MyBookTokenActivity.class,
                new Intent().putExtra("coupons", "40")).setup().get();
        ListView usable = coupons.findViewById(R.id.my_booktoken_usable_lv), used = coupons.findViewById(R.id.my_booktoken_lv);
        Ui.waitFor("the coupons", () -> usable.getAdapter() != null && used.getAdapter() != null);
        assertEquals("40", text(coupons, R.id.number_token));
        assertEquals(1, usable.getAdapter().getCount());
        assertTrue(row(usable, 0).startsWith("共50书券，已使用10书券\n"));
        assertTrue(row(usable, 0).contains("剩余40书券"));
        assertEquals(1, used.getAdapter().getCount());
        assertTrue(row(used, 0).startsWith("10书券\n已用完\n已使用10书券"));

        // Tapping the usable group opens its details, which list the group's source and amount.
        usable.performItemClick(null, 0, 0);
        My_BookToken_Details details = Ui.next(coupons, My_BookToken_Details.class);
        ListView list = details.findViewById(R.id.my_booktonken_titles);
        Ui.waitFor("the coupon group", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith("50\n绑定手机\n"));
    }

    @Test
    public void rechargeOrdersStayUnpaid() throws Exception {
        Ui.login("dev-money-guest");
        MyRemainingSumActivity sum = Robolectric.buildActivity(MyRemainingSumActivity.class).setup().get();
        GridView products = sum.findViewById(R.id.my_yue_grd);
        // The condition waits for both the product grid and a coin balance of 0.
        Ui.waitFor("the products", () -> products.getAdapter() != null && "0".equals(text(sum, R.id.coin_tv)));
        assertEquals(4, products.getAdapter().getCount());
        // Paying with no product chosen shows the order error toast.
        sum.findViewById(R.id.my_pay_tv).performClick();
        Ui.waitFor("no product chosen", () -> "获取订单异常！".equals(ShadowToast.getTextOfLatestToast()));

        // The first product gives a total of 6. Paying through the default WeChat option stores an
        // orderNum but starts no activity.
        products.performItemClick(null, 0, 0);
        assertEquals("总计 6元", text(sum, R.id.my_money_tv));
        sum.findViewById(R.id.my_pay_tv).performClick();
        Ui.waitFor("the WeChat order", () -> prefs.contains("orderNum"));
        String wechatOrder = prefs.getString("orderNum", null);
        Ui.settle(300);
        assertNull(shadowOf(sum).getNextStartedActivity());

        // With Alipay and the second product, paying opens Pay_SuccessActivity, which reports the
        // order unpaid.
        sum.findViewById(R.id.radio_alipay).performClick();
        products.performItemClick(null, 1, 1);
        sum.findViewById(R.id.my_pay_tv).performClick();
        Ui.waitFor("the payment result", () -> shadowOf(sum).peekNextStartedActivity() != null);
        Pay_SuccessActivity result = Ui.next(sum, Pay_SuccessActivity.class);
        Ui.waitFor("the order state", () -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        // The records list the newest order first: the Alipay order, then the WeChat one. Both
        // have status 0, and the user's coins stay at 0.
        JSONArray orders = new JSONObject(call("/mobile/auth/user/getRechargeRecordList")).getJSONObject("data").getJSONArray("content");
        assertEquals(prefs.getString("orderNum", null), orders.getJSONObject(0).getString("orderNum"));
        assertEquals(wechatOrder, orders.getJSONObject(1).getString("orderNum"));
        assertEquals("00", orders.getJSONObject(0).getString("status") + orders.getJSONObject(1).getString("status"));
        assertEquals(0, user().getInt("coin"));

        // Back on the result screen returns to a new balance screen, which raises a reminder
        // popup; its OK button opens MyDataActivity.
        result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MyRemainingSumActivity back = Ui.next(result, MyRemainingSumActivity.class);
        Ui.waitFor("the bind reminder", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && popup().findViewById(R.id.reminder_ok_tv) != null);
        popup().findViewById(R.id.reminder_ok_tv).performClick();
        Ui.next(back, MyDataActivity.class);
    }

    @Test
    public void weChatPayResultOpensTheResultScreenForTheStoredOrder() throws Exception {
        Ui.login("dev-money-guest");
        MyRemainingSumActivity sum = Robolectric.buildActivity(MyRemainingSumActivity.class).setup().get();
        GridView products = sum.findViewById(R.id.my_yue_grd);
        Ui.waitFor("the products", () -> products.getAdapter() != null && "0".equals(text(sum, R.id.coin_tv)));
        products.performItemClick(null, 0, 0);
        sum.findViewById(R.id.my_pay_tv).performClick();
        Ui.waitFor("the WeChat order", () -> prefs.contains("orderNum"));

        // WeChat's part: the pay response in the extras, with the token and checksum the SDK checks
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        // toBundle writes the response fields, including errCode ERR_OK, into the extras that the
        // entry screen's handleIntent receives.
        paid.toBundle(extras);
        String content = "weixin://sendresp", wechat = "com.tencent.mm";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent fromWeChat = new Intent().putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content).putExtra(ConstantsAPI.SDK_VERSION, sdk)
                .putExtra(ConstantsAPI.APP_PACKAGE, wechat)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, sdk, wechat));
        // The entry activity starts Pay_SuccessActivity and finishes. The result screen still
        // checks the stored order and reports it unpaid, so coins stay at 0 even though the
        // response said OK.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();
        Ui.next(entry, Pay_SuccessActivity.class);
        assertTrue(entry.isFinishing());
        Ui.waitFor("the order state", () -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user().getInt("coin"));
    }

    @Test
    public void purchaseAndRechargeRecords() throws Exception {
        Ui.login("dev-test-0001");
        PurchaseRecordActivity none = Robolectric.buildActivity(PurchaseRecordActivity.class).setup().get();
        // With no purchases, the empty panel shows and the list stays hidden.
        Ui.waitFor("the empty panel", () -> none.findViewById(R.id.purchase_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.purchase_lv).getVisibility());

        // This prepares one chapter purchase and two recharge orders, p1 with source 0 and p2 with
        // source 1. The record rows below show source 1 as Alipay and source 0 as WeChat.
        call("/mobile/auth/user/signTask");
        call("/mobile/auth/chapter/bundleBuy", "bookId", "b1001", "type", "1");
        call("/mobile/auth/user/saveUserOrder", "productId", "p1", "source", "0");
        call("/mobile/auth/user/saveUserOrder", "productId", "p2", "source", "1");
        PurchaseRecordActivity bought = Robolectric.buildActivity(PurchaseRecordActivity.class).setup().get();
        ListView buys = bought.findViewById(R.id.purchase_lv);
        Ui.waitFor("the purchases", () -> buys.getAdapter() != null);
        assertEquals(1, buys.getAdapter().getCount());
        // The row's date is today in yyyy.MM.dd form, so the purchase and the check must fall on
        // the same day.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        assertEquals("九霄剑尊\n10书币+10书券\n后2章\n" + today + "\n手动购买\n", row(buys, 0));

        RechargeRecordActivity recharges = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        ListView orders = recharges.findViewById(R.id.my_recharge_lv);
        Ui.waitFor("the recharges", () -> orders.getAdapter() != null);
        assertEquals(2, orders.getAdapter().getCount());
        // Recharges are listed newest first: p2 for 30, then p1 for 6.
        assertTrue(row(orders, 0).startsWith("30元\n未支付\n支付宝\n"));
        assertTrue(row(orders, 1).startsWith("6元\n未支付\n微信\n"));
    }

    @Test
    public void noviceTaskPageWithTokenAndBack() throws Exception {
        String token = Ui.login("dev-test-0001");
        NewTaskActivity page = Robolectric.buildActivity(NewTaskActivity.class).setup().get();
        WebView web = page.findViewById(R.id.new_task_web);
        // The page address carries the login token as its accessToken parameter.
        assertEquals("https://csm.reader.example/htmlFile/noviceActivity/noviceActivity.html?url=https://csm.api.reader.example/&accessToken="
                + token, shadowOf(web).getLastLoadedUrl());
        // Calling the client's shouldOverrideUrlLoading directly loads the link in the same
        // WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://csm.reader.example/htmlFile/task2.html");
        assertEquals("https://csm.reader.example/htmlFile/task2.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        // With history, back goes back in the WebView, is consumed, and leaves the page open.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        // Without history, back never reaches goBack (the count stays 1), and the activity
        // finishes.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }
}
