package com.ixterix.read;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixterix.read.bean.ErrorCode;
import com.ixterix.read.model.bean.CommentBean;
import com.ixterix.read.model.bean.PostDetailBean;
import com.ixterix.read.presenter.HelpsDetailPresenter;
import com.ixterix.read.presenter.ReviewDetailPresenter;
import com.ixterix.read.presenter.contract.HelpsDetailContract;
import com.ixterix.read.presenter.contract.ReviewDetailContract;
import com.ixterix.read.ui.activity.BillboardActivity;
import com.ixterix.read.ui.activity.BookDetailActivity;
import com.ixterix.read.ui.activity.BookDiscussionActivity;
import com.ixterix.read.ui.activity.BookListActivity;
import com.ixterix.read.utils.HttpUtils;
import com.ixterix.read.weight.BookrackPopupWindow;
import com.ixterix.read.weight.BooktokenPopupWindow;
import com.ixterix.read.weight.Buy_SectionPopupWindow;
import com.ixterix.read.weight.Download_SectionPopupWindow;
import com.ixterix.read.weight.ReminderPopupWindow;
import com.ixterix.read.weight.RetroactivePopupWindow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31-34: public calls that no screen of the first commit starts. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private Activity host;
    private final StringBuilder log = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        Ui.backend();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A View for both post contracts that writes what it is told into the log. */
    private class PostView implements HelpsDetailContract.View, ReviewDetailContract.View {
        @Override
        public void finishRefresh(PostDetailBean detail, List<CommentBean> best, List<CommentBean> comments) {
            log.append(detail.getTitle()).append('|').append(ids(best)).append('|').append(ids(comments)).append(';');
        }

        @Override
        public void finishLoad(List<CommentBean> comments) {
            log.append("more ").append(ids(comments)).append(';');
        }

        @Override
        public void showLoadError() {
            log.append("loadError;");
        }

        @Override
        public void showError() {
            log.append("error;");
        }

        @Override
        public void complete() {
            log.append("complete;");
        }
    }

    private static String ids(List<CommentBean> list) {
        StringBuilder sb = new StringBuilder();
        for (CommentBean c : list) sb.append(c.getId());
        return sb.toString();
    }

    private void waitLog(String expected) throws InterruptedException {
        Ui.waitFor(expected, () -> log.toString().equals(expected));
    }

    @Test
    public void job31_postDetailsCommentsAndMore() throws Exception {
        HelpsDetailPresenter helps = new HelpsDetailPresenter();
        helps.attachView(new PostView());
        helps.refreshHelpsDetail("h1", 0, 2);
        waitLog("新手如何获取书券？|m1m3m2|m1m2;complete;");
        helps.loadComment("h1", 2, 2);
        waitLog("新手如何获取书券？|m1m3m2|m1m2;complete;more m3;");
        log.setLength(0);
        helps.refreshHelpsDetail("r1", 0, 2);
        waitLog("error;");

        ReviewDetailPresenter review = new ReviewDetailPresenter();
        review.attachView(new PostView());
        log.setLength(0);
        review.refreshReviewDetail("r1", 0, 2);
        waitLog("《九霄剑尊》：热血不减的升级流|m5m6m8|m5m6;complete;");
        review.loadComment("r1", 2, 2);
        waitLog("《九霄剑尊》：热血不减的升级流|m5m6m8|m5m6;complete;more m7m8;");
        log.setLength(0);
        review.refreshReviewDetail("r9", 0, 2);
        review.loadComment("r9", 0, 2);
        Ui.waitFor("both error paths", () -> log.indexOf("error;") >= 0 && log.indexOf("loadError;") >= 0);
    }

    private PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("popup showing", p != null && p.isShowing());
        return p;
    }

    /** Taps a view of the showing popup: it closes and the log holds exactly what the listener got. */
    private void tap(int id, String expected) {
        PopupWindow p = popup();
        p.getContentView().findViewById(id).performClick();
        assertFalse(p.isShowing());
        assertEquals(expected, log.toString());
        log.setLength(0);
    }

    @Test
    public void job32_popupsShowReportTheChoiceAndClose() {
        Buy_SectionPopupWindow.onPhotoClickListener buy = new Buy_SectionPopupWindow.onPhotoClickListener() {
            public void photo() { log.append("bulk"); }
            public void take() { log.append("buy"); }
        };
        Buy_SectionPopupWindow.showTakeAndPhoto(host, buy);
        tap(R.id.buy_now, "buy");
        Buy_SectionPopupWindow.showTakeAndPhoto(host, buy);
        tap(R.id.bulk_buying, "bulk");
        Buy_SectionPopupWindow.showTakeAndPhoto(host, buy);
        tap(R.id.pop_layout_close, "");

        Download_SectionPopupWindow.onPhotoClickListener dl = new Download_SectionPopupWindow.onPhotoClickListener() {
            public void photo() { log.append("photo"); }
            public void take() { log.append("download"); }
        };
        Download_SectionPopupWindow.showTakeAndPhoto(host, dl);
        tap(R.id.immediate_download_tv, "download");
        Download_SectionPopupWindow.showTakeAndPhoto(host, dl);
        tap(R.id.pop_layout_close, "");

        BooktokenPopupWindow.ClickListener coins = new BooktokenPopupWindow.ClickListener() {
            public void bookrackcancel() { log.append("cancel"); }
            public void checked() { log.append("ok"); }
        };
        BooktokenPopupWindow.showTakeAnd(host, coins);
        tap(R.id.signin_booktoken_ok_tv, "ok");
        BooktokenPopupWindow.showTakeAnd(host, coins);
        tap(R.id.signin_booktoken_cancel_tv, "cancel");

        ReminderPopupWindow.ClickListener bind = new ReminderPopupWindow.ClickListener() {
            public void checked() { log.append("bind"); }
            public void bookrackcancel() { log.append("later"); }
        };
        ReminderPopupWindow.showTakeAnd(host, bind);
        tap(R.id.reminder_ok_tv, "bind");
        ReminderPopupWindow.showTakeAnd(host, bind);
        tap(R.id.reminder_no_tv, "later");

        RetroactivePopupWindow.ClickListener retro = new RetroactivePopupWindow.ClickListener() {
            public void checked() { log.append("ok"); }
            public void bookrackcancel() { log.append("cancel"); }
        };
        RetroactivePopupWindow.showTakeAnd(host, retro);
        tap(R.id.signin_ok_tv, "ok");
        RetroactivePopupWindow.showTakeAnd(host, retro);
        tap(R.id.signin_cancel_tv, "cancel");

        BookrackPopupWindow.onPhotoClickListener rack = new BookrackPopupWindow.onPhotoClickListener() {
            public void bookrackcancel() { log.append("cancel"); }
            public void checked() { log.append("delete"); }
        };
        BookrackPopupWindow.showTakeAndPhoto(host, 3, rack);
        assertEquals("删除所选的3本", ((TextView) popup().getContentView().findViewById(R.id.checked_tv)).getText().toString());
        tap(R.id.checked_tv, "delete");
        BookrackPopupWindow.showTakeAndPhoto(host, 3, rack);
        tap(R.id.cancel_tv, "cancel");
    }

    /** The activity's View fields (its own and those bound through its base class). */
    private static List<Field> viewFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            if (View.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    @Test
    public void job33_butterKnifeBindsLayoutViewsAndUnbinds() throws Exception {
        for (Class<? extends Activity> cls : Arrays.asList(BillboardActivity.class, BookDetailActivity.class,
                BookDiscussionActivity.class, BookListActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
            Activity a = c.get();
            List<Field> fields = viewFields(cls);
            assertFalse(fields.isEmpty());
            for (Field f : fields) {
                View v = (View) f.get(a);
                assertNotNull(cls.getSimpleName() + "." + f.getName(), v);
                assertSame(cls.getSimpleName() + "." + f.getName(), v, a.findViewById(v.getId()));
            }
            c.pause().stop().destroy();
            for (Field f : fields) {
                assertNull(cls.getSimpleName() + "." + f.getName() + " after destroy", f.get(a));
            }
        }
    }

    /** Records HttpUtils callbacks and whether each ran on the main looper thread. */
    private static class Rec implements HttpUtils.OnRequestCallback {
        JSONObject success;
        String error, progress;
        boolean offMain;

        private void check() {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
        }

        public void onStart() { check(); }
        public void onSuccess(JSONObject o) { check(); success = o; }
        public void onError(int code, String msg) { check(); error = code + " " + msg; }
        public void onProgress(String num, String total) { check(); progress = num; }
    }

    private static Rec done(Rec r) throws InterruptedException {
        Ui.waitFor("an HttpUtils callback", () -> r.success != null || r.error != null);
        assertNull(r.error);
        assertFalse("callback ran off the main thread", r.offMain);
        return r;
    }

    @Test
    public void job34_httpUtilsGetPostUploadDownload() throws Exception {
        HttpUtils http = HttpUtils.getInstance();
        Rec get = new Rec();
        http.get(PublicCallsTest.class, "http://m.api.reader.example/mobile/book/detail/b1001", get);
        assertEquals("九霄剑尊", done(get).success.getJSONObject("data").getString("name"));

        String token = Ui.login("dev-test-0001");
        Rec post = new Rec();
        http.post(PublicCallsTest.class, "http://m.api.reader.example/mobile/user/login?openId=dev-test-0001", post);
        assertEquals(token, done(post).success.getJSONObject("data").getString("accessToken"));

        byte[] bytes = "avatar-bytes-\u0001\u0002\u0003".getBytes("UTF-8");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File picture = new File(dir, "pick.jpg");
        Files.write(picture.toPath(), bytes);
        Rec up = new Rec();
        HashMap<String, String> form = new HashMap<>(Collections.singletonMap("accessToken", token));
        HashMap<String, Object> files = new HashMap<>(Collections.singletonMap("file", picture));
        HttpUtils.uploadFilepicture(PublicCallsTest.class, "http://m.api.reader.example/mobile/auth/file/uploadFile",
                form, files, up);
        String url = done(up).success.getString("data");
        assertTrue(url, url.startsWith("http"));

        Rec down = new Rec();
        File target = new File(dir, "down");
        assertTrue(target.mkdirs() || target.isDirectory());
        http.downloadFile(PublicCallsTest.class, url, target.getPath(), true, down);
        done(down);
        assertEquals("100", down.progress);
        assertArrayEquals(bytes, Files.readAllBytes(new File(target, "test").toPath()));

        Rec missing = new Rec();
        http.downloadFile(PublicCallsTest.class, "http://m.api.reader.example/htmlFile/missing.html", target.getPath(), true, missing);
        Ui.waitFor("the failed download", () -> missing.success != null || missing.error != null);
        assertEquals(ErrorCode.CODE_DOWNLOAD + " 文件下载失败", missing.error);
        assertArrayEquals(bytes, Files.readAllBytes(new File(target, "test").toPath()));
    }
}
