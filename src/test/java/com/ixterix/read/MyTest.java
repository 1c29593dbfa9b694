/*
 * Robolectric tests drive the account screens against a stub backend: the "my" section of
 * MainActivity, personal data, phone login and binding, settings, feedback, about and comments.
 * Each test that needs an account logs in through Ui.login with a fixed open id, then builds the
 * screen under test with Robolectric.buildActivity(...).setup() and works it through real view
 * clicks, popups, dialogs and toasts. Waits are written as labelled conditions passed to
 * Ui.waitFor. What the backend kept is checked separately through call and user, which send HTTP
 * requests with the access token found in the "xers" preferences, so tests assert both what the
 * screen shows and what the server stored.
 */
package com.ixterix.read;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixterix.read.activity.AboutUsActivity;
import com.ixterix.read.activity.HelpFeedbackActivity;
import com.ixterix.read.activity.LoginActivity;
import com.ixterix.read.activity.MainActivity;
import com.ixterix.read.activity.MyCommentActivity;
import com.ixterix.read.activity.MyDataActivity;
import com.ixterix.read.activity.MyRemainingSumActivity;
import com.ixterix.read.activity.My_setActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20-25: the "my" tab, personal data, login and binding, settings, feedback, about and comments. */
@RunWith(RobolectricTestRunner.class)
public class MyTest {
    /**
     * The app's "xers" preference file, fetched again before each test; tests read accessToken and
     * openId from it, and some write a phone number into it before opening a screen.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Ui.backend();
        // Mode 0 is Context.MODE_PRIVATE; call() and user() take accessToken from this file, and
        // switchAccountBySmsCode checks that login rewrites it here.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("xers", 0);
    }

    /**
     * Casts to TextView, so an id whose view is not a TextView throws ClassCastException, and an
     * id absent from the layout gives a NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the content of the most recent PopupWindow shown in the application; callers use it
     * right after the click that should open one, so if that click opened none, an older popup's
     * view would come back.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A call to the backend with the stored token (form fields as name, value pairs make it a POST). */
    private String call(String path, String... form) throws Exception {
        // GET requests carry the token as a query parameter, POSTs carry it as the first form
        // field; for example call("/x") asks for ".../x?accessToken=T", while call("/x",
        // "nickName", "n") posts accessToken=T&nickName=n to ".../x".
        Request.Builder b = new Request.Builder().url("http://m.api.reader.example" + path
                + (form.length == 0 ? "?accessToken=" + prefs.getString("accessToken", null) : ""));
        if (form.length > 0) {
            FormBody.Builder f = new FormBody.Builder().add("accessToken", prefs.getString("accessToken", null));
            // Form arguments are read in name, value pairs; an odd count makes form[i + 1] run
            // past the end and throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < form.length; i += 2) f.add(form[i], form[i + 1]);
            b.post(f.build());
        }
        // Runs synchronously on the test thread and reads the whole body as a string, which also
        // closes the response.
        return new OkHttpClient().newCall(b.build()).execute().body().string();
    }

    private JSONObject user() throws Exception {
        // Throws JSONException if the reply is not JSON or has no "data" object.
        return new JSONObject(call("/mobile/auth/user/getUserInfo")).getJSONObject("data");
    }

    @Test
    public void myTabShowsTheAccountSummary() throws Exception {
        // Flow: open the my tab, check the summary and avatar, rename on the server and pull to
        // refresh, place an order and resume to clear the first-recharge mark, then check the
        // screen each row opens.
        Ui.login("dev-test-0001");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.ll_my).performClick();
        // Runs the tasks that the tab switch queued on the main looper before the waits begin.
        ShadowLooper.idleMainLooper();
        Ui.waitFor("the account", () -> "测试书友".equals(text(main, R.id.account_center_tv_username)));
        Ui.waitFor("the first-recharge mark", () -> main.findViewById(R.id.my_charge_img).getVisibility() == View.VISIBLE);
        assertEquals("500", text(main, R.id.my_coin_tv));
        assertEquals("0", text(main, R.id.my_coupons_tv));
        assertEquals(View.GONE, main.findViewById(R.id.past_due_tv).getVisibility());
        ImageView avatar = main.findViewById(R.id.account_center_im_photo);
        // The avatar load needs the looper clock to advance, which is why until is used here
        // rather than a plain wait.
        until("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        Bitmap head = BitmapFactory.decodeResource(main.getResources(), R.drawable.head_imp);
        // R.drawable.head_imp is the image the assertion message names as the error image, so a
        // bitmap equal to it means the avatar download failed.
        assertFalse("the error image instead of the avatar", ((BitmapDrawable) avatar.getDrawable()).getBitmap().sameAs(head));

        // The name changes only on the server, so only a refresh triggered by the pull below can
        // bring it onto the screen.
        call("/mobile/auth/user/update", "nickName", "夜读人");
        View scroll = main.findViewById(R.id.scroll);
        long start = System.nanoTime();
        // Three synthetic touches at x = 50: down at y = 10, move to y = 300, up at y = 300, a
        // 290-pixel downward drag; MotionEvent.obtain takes downTime, eventTime, action, x, y and
        // metaState.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
        }
        // Dispatching the drag must return within two seconds of real time, so the refresh's
        // network work cannot run inside the touch handling.
        assertTrue("the pull held the main thread", System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));
        // Advances the looper clock three seconds so delayed refresh callbacks and their results
        // run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Ui.waitFor("the refreshed name", () -> "夜读人".equals(text(main, R.id.account_center_tv_username)));

        // Records an order on the server; pause().resume() then drives onPause and onResume, and
        // the mark is expected to disappear after that resume.
        call("/mobile/auth/user/saveUserOrder", "productId", "p1", "source", "0");
        c.pause().resume();
        Ui.waitFor("the mark to go after an order", () -> main.findViewById(R.id.my_charge_img).getVisibility() == View.GONE);
        main.findViewById(R.id.my_yue_ly).performClick();
        // The balance screen and the settings screen both receive the coin count shown on the tab
        // as a "coin" extra.
        assertEquals("500", Ui.next(main, MyRemainingSumActivity.class).getIntent().getStringExtra("coin"));
        main.findViewById(R.id.iv_qr).performClick();
        assertEquals("500", Ui.next(main, My_setActivity.class).getIntent().getStringExtra("coin"));
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i];
        // getNextStartedActivity removes the intent it returns, so each check sees only what its
        // own click started.
        int[] rows = {R.id.account_center_im_photo, R.id.my_fankui_ly, R.id.my_women_ly, R.id.my_pinglun_ly};
        Class<?>[] screens = {MyDataActivity.class, HelpFeedbackActivity.class, AboutUsActivity.class, MyCommentActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void personalDataChangesGenderAndNickname() throws Exception {
        Ui.login("dev-test-0001");
        // This account starts with the nickname and gender read below and a bound phone, all
        // loaded from the server.
        MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        Ui.waitFor("the data", () -> "测试书友".equals(text(data, R.id.nickname_tv)));
        assertEquals("男", text(data, R.id.mydata_gender_tv));
        assertEquals("13800000000", text(data, R.id.mydata_binding));
        data.findViewById(R.id.gender_set).performClick();
        popup().findViewById(R.id.gender_woman_tv).performClick();
        // Toast counts are cumulative within the test: 1 after the gender save and 2 after the
        // nickname save.
        Ui.waitFor("the gender saved", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        data.findViewById(R.id.personal_information_username).performClick();
        View pop = popup();
        ((EditText) pop.findViewById(R.id.nikename_input)).setText("夜读人");
        pop.findViewById(R.id.pop_submit).performClick();
        // The label changes at once on submit, before the server's confirmation toast arrives.
        assertEquals("夜读人", text(data, R.id.nickname_tv));
        Ui.waitFor("the nickname saved", () -> ShadowToast.shownToastCount() == 2);

        // A fresh instance loads from the server again, proving both changes were stored and not
        // just shown.
        MyDataActivity again = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        Ui.waitFor("the stored data", () -> "夜读人".equals(text(again, R.id.nickname_tv)));
        assertEquals("女", text(again, R.id.mydata_gender_tv));
    }

    @Test
    public void nicknameChangeKeepsAnUnsetGender() throws Exception {
        // The guest account starts with a "书友…" nickname and an empty sex field.
        Ui.login("dev-my-guest");
        MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        Ui.waitFor("the data", () -> text(data, R.id.nickname_tv).startsWith("书友"));
        data.findViewById(R.id.personal_information_username).performClick();
        View pop = popup();
        ((EditText) pop.findViewById(R.id.nikename_input)).setText("夜读人");
        pop.findViewById(R.id.pop_submit).performClick();
        Ui.waitFor("the nickname saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("夜读人", user().getString("nickName"));
        // Checked on the server's record: after a nickname-only change the sex field must still be
        // the empty string, not a default gender.
        assertEquals("", user().getString("sex"));
    }

    @Test
    public void personalDataBindRowsOfAnUnboundAccount() throws Exception {
        // For an account without a bound phone, the phone row opens LoginActivity and the
        // third-party row changes nothing.
        Ui.login("dev-my-guest");
        MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        Ui.waitFor("the data", () -> text(data, R.id.nickname_tv).startsWith("书友"));
        data.findViewById(R.id.mydata_binding).performClick();
        Ui.next(data, LoginActivity.class);
        data.findViewById(R.id.wechat_binding).performClick();
        Ui.settle(300);
        assertEquals("去绑定", text(data, R.id.wechat_binding));
        // isNull is true both for a JSON null and for a missing key, so either passes.
        assertTrue(user().isNull("wxUnionId"));
    }

    @Test
    public void avatarUploadStoresTheServersUrl() throws Exception {
        Ui.login("dev-test-0001");
        MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        data.findViewById(R.id.head_portrait_set).performClick();
        popup().findViewById(R.id.photo_album_tv).performClick();
        Intent gallery = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A temporary file with known bytes lets the upload be compared byte for byte with what
        // the returned URL serves.
        File picked = File.createTempFile("picked", ".jpg");
        byte[] photo = "a photo".getBytes("UTF-8");
        Files.write(picked.toPath(), photo);
        // Delivers the gallery result as the picker would, with a file Uri as the data.
        shadowOf(data).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Ui.waitFor("the avatar saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = user().getString("headImgurl");
        assertTrue(url, url.contains("/img/upload/"));
        assertArrayEquals(photo, new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes());

        // Granted before choosing the camera, so the app can start the capture intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        data.findViewById(R.id.head_portrait_set).performClick();
        popup().findViewById(R.id.photo_take_tv).performClick();
        Intent camera = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app must supply a content Uri as EXTRA_OUTPUT; the test writes the "camera shot"
        // through the content resolver, as a camera app would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        byte[] shot = "a camera shot".getBytes("UTF-8");
        try (OutputStream out = data.getContentResolver().openOutputStream(output)) {
            out.write(shot);
        }
        // Cleared so the success toast of the gallery upload cannot satisfy the next wait.
        ShadowToast.reset();
        // No result data is needed, because the picture is already at the EXTRA_OUTPUT Uri.
        shadowOf(data).receiveResult(camera, Activity.RESULT_OK, null);
        Ui.waitFor("the photo saved", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String shotUrl = user().getString("headImgurl");
        // The second upload must yield a different URL that serves the new bytes.
        assertNotEquals(url, shotUrl);
        assertArrayEquals(shot, new OkHttpClient().newCall(new Request.Builder().url(shotUrl).build()).execute().body().bytes());
    }

    @Test
    public void switchAccountBySmsCode() throws Exception {
        // Ui.login returns the guest's token, kept to show the token changes after switching
        // accounts.
        String guest = Ui.login("dev-my-guest");
        My_setActivity set = Robolectric.buildActivity(My_setActivity.class,
                new Intent().putExtra("coin", "0").putExtra("coupons", "0")).setup().get();
        set.findViewById(R.id.my_set_exit_rl).performClick();
        LoginActivity login = Ui.next(set, LoginActivity.class);
        login.findViewById(R.id.send_verification_code_tv).performClick();
        // The empty-phone refusal comes synchronously from the click, with no wait.
        assertEquals("手机号码不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phone_login_input_number)).setText("13800000000");
        login.findViewById(R.id.send_verification_code_tv).performClick();
        Ui.waitFor("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.phone_login_input_pwd)).setText(BackendServer.lastSmsCode("13800000000"));
        login.findViewById(R.id.phone_login_submit).performClick();
        Ui.waitFor("the login", login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // A successful switch also closes the settings screen that opened the login.
        assertTrue(set.isFinishing());
        assertNotEquals(guest, prefs.getString("accessToken", null));
        // The stored openId becomes that of the account the phone belongs to.
        assertEquals("dev-test-0001", prefs.getString("openId", null));
        assertEquals("测试书友", user().getString("nickName"));
    }

    @Test
    public void unregisteredPhoneIsBoundToTheCurrentAccount() throws Exception {
        // A guest entering an unregistered number is asked to bind it; confirming sends the code,
        // and a successful bind closes the login and opens MyDataActivity showing the new phone.
        Ui.login("dev-my-guest");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_login_input_number)).setText("13900000000");
        login.findViewById(R.id.send_verification_code_tv).performClick();
        Ui.waitFor("the bind prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机号未绑定对应的账号，是否绑定当前设备", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor("the code", () -> BackendServer.lastSmsCode("13900000000") != null);
        ((EditText) login.findViewById(R.id.phone_login_input_pwd)).setText(BackendServer.lastSmsCode("13900000000"));
        login.findViewById(R.id.phone_login_submit).performClick();
        Ui.waitFor("the binding", login::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        MyDataActivity data = Ui.next(login, MyDataActivity.class);
        Ui.waitFor("the bound phone", () -> "13900000000".equals(text(data, R.id.mydata_binding)));
    }

    @Test
    public void loginRefusalsAndThirdPartyButtons() throws Exception {
        String token = Ui.login("dev-test-0001");
        // With a phone already stored, an unregistered number is refused outright and no bind
        // dialog is shown.
        prefs.edit().putString("phone", "13800000000").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.phone_login_input_number);
        phone.setText("13900000000");
        login.findViewById(R.id.send_verification_code_tv).performClick();
        Ui.waitFor("the refusal", () -> "手机号码未注册，不能切换".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        phone.setText("13800000000");
        login.findViewById(R.id.send_verification_code_tv).performClick();
        Ui.waitFor("the code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.phone_login_input_pwd)).setText("000000".equals(BackendServer.lastSmsCode("13800000000")) ? "111111" : "000000");
        login.findViewById(R.id.phone_login_submit).performClick();
        Ui.waitFor("the wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The three third-party buttons must start nothing, leave the screen open and keep the
        // token unchanged.
        for (int id : new int[]{R.id.qq_img, R.id.weixin_img, R.id.weibo_img}) login.findViewById(id).performClick();
        Ui.settle(300);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(token, prefs.getString("accessToken", null));
    }

    @Test
    public void settingsVersionUpdateCacheBindAndLogout() throws Exception {
        Ui.login("dev-test-0001");
        prefs.edit().putString("phone", "13800000000").commit();
        My_setActivity set = Robolectric.buildActivity(My_setActivity.class,
                new Intent().putExtra("coin", "500").putExtra("coupons", "0")).setup().get();
        TextView version = set.findViewById(R.id.my_set_versions_tv);
        assertEquals("当前版本：1.0.0", version.getText().toString());
        // The version row gets its click listener only after the version check has finished.
        Ui.waitFor("the version check", version::hasOnClickListeners);
        version.performClick();
        assertNull("no prompt for the same version", ShadowAlertDialog.getLatestAlertDialog());
        // Lowers the installed versionName to 0.9.0 so the server's 1.0.0 counts as newer and the
        // update dialog appears.
        shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionName = "0.9.0";
        version.performClick();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.0.0", shadowOf(update).getTitle().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the update starts an activity whose data is the download address the server
        // returned.
        assertEquals("https://file.reader.example/group1/M00/00/AA/reader_app_android.apk",
                shadowOf(set).getNextStartedActivity().getDataString());

        set.findViewById(R.id.my_set_eliminate_cache_ly).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // idleMainLooper() first runs what is already due; after a further 4 seconds the cache
        // size must still be nonzero, and after 5 in total it must read 0.00MB, so the reset shows
        // between those two points.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNotEquals("0.00MB", text(set, R.id.cache_tv));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0.00MB", text(set, R.id.cache_tv));

        // For an account with a stored phone, both the bind row and the logout row lead to
        // LoginActivity.
        set.findViewById(R.id.my_set_banding_ipone_ly).performClick();
        Ui.next(set, LoginActivity.class);
        set.findViewById(R.id.my_set_exit_rl).performClick();
        Ui.next(set, LoginActivity.class);
    }

    @Test
    public void logoutWarnsAGuestWhoHoldsCoins() throws Exception {
        // A guest holding 30 coins gets a warning popup on logout instead of an immediate screen
        // change; cancelling opens MyDataActivity and confirming opens LoginActivity.
        Ui.login("dev-my-guest");
        My_setActivity set = Robolectric.buildActivity(My_setActivity.class,
                new Intent().putExtra("coin", "30").putExtra("coupons", "0")).setup().get();
        set.findViewById(R.id.my_set_exit_rl).performClick();
        assertNull(shadowOf(set).getNextStartedActivity());
        popup().findViewById(R.id.hint_cancel_tv).performClick();
        Ui.next(set, MyDataActivity.class);
        set.findViewById(R.id.my_set_exit_rl).performClick();
        popup().findViewById(R.id.hint_checked_tv).performClick();
        Ui.next(set, LoginActivity.class);
    }

    @Test
    public void feedbackTypesSubmitAndEmptyRefused() throws Exception {
        Ui.login("dev-test-0001");
        HelpFeedbackActivity help = Robolectric.buildActivity(HelpFeedbackActivity.class).setup().get();
        GridView grid = help.findViewById(R.id.help_grd);
        // The question types arrive asynchronously; the grid must end up with four.
        Ui.waitFor("the question types", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals("充值问题", Ui.texts(grid.getAdapter().getView(2, null, grid)).trim());
        EditText describe = help.findViewById(R.id.mhelp_input), phone = help.findViewById(R.id.mhelp_input_iphone);
        help.findViewById(R.id.help_submit).performClick();
        // Submitting empty puts the error on the phone field.
        assertEquals("手机号码不能为空!", String.valueOf(phone.getError()));
        // performItemClick(view, position, id) selects the third type, the one checked above.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        describe.setText("充值后书币没有到账");
        phone.setText("13800000000");
        help.findViewById(R.id.help_submit).performClick();
        Ui.waitFor("the feedback sent", () -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The concatenation is empty only if both fields were cleared after a successful submit.
        assertEquals("", describe.getText().toString() + phone.getText());
    }

    @Test
    public void aboutUsAndMyComments() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertTrue(Ui.texts(about.getWindow().getDecorView()).contains("爱读小说\n版本号：1.0.0"));
        about.findViewById(R.id.about_us_back).performClick();
        assertTrue(about.isFinishing());
        MyCommentActivity comments = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        assertTrue(Ui.texts(comments.getWindow().getDecorView()).contains("我的评论\n暂无评论"));
        comments.findViewById(R.id.my_comment_banck).performClick();
        assertTrue(comments.isFinishing());
    }

    /** Waits with the clock running (image loads wait on it). */
    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Each check first advances the main looper clock by 50 ms, so delayed tasks due in that
        // time run before the condition is tested.
        Ui.waitFor(what, () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }
}
