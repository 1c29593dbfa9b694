/*
 * Robolectric checks on the pieces the screens build on: BookRepository's shelf, chapter lists,
 * reading records and cached chapter text, and CollBookBean's Parcel round trip; OkHttpUrls
 * posting a form and delivering success and failure callbacks on the main thread; UpdateAppUtils
 * offering an APK only for some server versions; and DateUtil turning a millisecond string into a
 * dotted day. Test data comes from the book helper or from a loopback HttpServer. The date test
 * changes the default time zone and puts it back in a finally block.
 */
package com.ixterix.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.ixterix.read.model.bean.BookChapterBean;
import com.ixterix.read.model.bean.CollBookBean;
import com.ixterix.read.model.local.BookRepository;
import com.ixterix.read.utils.BookManager;
import com.ixterix.read.utils.DateUtil;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.StringUtils;
import com.ixterix.read.utils.UpdateAppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: local store, HTTP wrapper, update check, coupon dates. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Pattern given to StringUtils.dateConvert for lastRead, to the second. The shelf assertions
     * below expect the book read most recently to come first.
     */
    private static final String READ_AT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * One day in milliseconds: 24 * 3600 = 86,400, then * 1000L = 86,400,000. Because the constant
     * is long, 40 * DAY = 3,456,000,000 does not overflow int.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Builds a book with lastRead formatted from readAt and one chapter per id. Each chapter's
     * bookId points back at the book and its title is 章 plus the id, so c2 gets 章c2. The chapters
     * are only attached to the bean, which lets the test check that saving the book does not save
     * them.
     */
    private static CollBookBean book(String id, String title, long readAt, String... chapterIds) {
        CollBookBean b = new CollBookBean();
        b.set_id(id);
        b.setTitle(title);
        b.setLastRead(StringUtils.dateConvert(readAt, READ_AT));
        List<BookChapterBean> chapters = new ArrayList<>();
        for (String c : chapterIds) {
            BookChapterBean ch = new BookChapterBean();
            ch.setBookId(id);
            ch.setChapterId(c);
            ch.setTitle("章" + c);
            chapters.add(ch);
        }
        b.setBookChapters(chapters);
        return b;
    }

    /**
     * Each id is followed by a comma, so b2001 then b1001 gives "b2001,b1001," and an empty list
     * gives "". Any element that is not a CollBookBean is cast to BookChapterBean.
     */
    private static String ids(List<?> list) {
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            sb.append(o instanceof CollBookBean ? ((CollBookBean) o).get_id() : ((BookChapterBean) o).getChapterId()).append(',');
        }
        return sb.toString();
    }

    @Test
    public void localStore_shelfChaptersRecordCachedTextAndParcel() {
        BookRepository repo = BookRepository.getInstance();
        long t = 1759000000000L;
        CollBookBean a = book("b1001", "九霄剑尊", t, "c1", "c2", "c3");
        a.setIsLocal(true);
        CollBookBean b = book("b2001", "凤倾天下", t + 40 * DAY, "d1");
        // Saving books stores the beans only. The shelf reads back with b2001 first because its
        // lastRead is 40 days later.
        repo.saveCollBooksWithAsync(Arrays.asList(a, b));
        assertEquals("b2001,b1001,", ids(repo.getCollBooks()));
        assertEquals("the chapters a book carries (bought ones) are not its catalogue", "", ids(repo.getBookChapters("b1001")));
        repo.saveBookChaptersWithAsync(a.getBookChapters());
        repo.saveBookChaptersWithAsync(b.getBookChapters());
        assertEquals("c1,c2,c3,", ids(repo.getBookChapters("b1001")));
        assertTrue(repo.getCollBook("b1001").isLocal());

        // A bean with an existing id replaces the stored book. The new title shows, and lastRead
        // at 41 days past t (b2001 is at 40) moves it to the front, but the old c1..c3 list stays
        // until chapters are saved again.
        CollBookBean again = book("b1001", "九霄剑尊（修订）", t + 41 * DAY, "n1", "n2");
        repo.saveCollBookWithAsync(again);
        assertEquals("b1001,b2001,", ids(repo.getCollBooks()));
        assertEquals("九霄剑尊（修订）", repo.getCollBook("b1001").getTitle());
        assertEquals("c1,c2,c3,", ids(repo.getBookChapters("b1001")));
        // Saving the new chapters replaces c1..c3 rather than adding to them.
        repo.saveBookChaptersWithAsync(again.getBookChapters());
        assertEquals("n1,n2,", ids(repo.getBookChapters("b1001")));
        // A second record for the same book overwrites the first.
        repo.saveBookRecord("b1001", 4);
        repo.saveBookRecord("b1001", 5);
        assertEquals(5, repo.getBookRecord("b1001"));

        // Deleting the book also drops its chapter list, and a missing record reads back as -1.
        // The other book and its chapters stay.
        repo.deleteCollBook(again);
        repo.deleteBookRecord("b1001");
        assertNull(repo.getCollBook("b1001"));
        assertEquals("", ids(repo.getBookChapters("b1001")));
        assertEquals(-1, repo.getBookRecord("b1001"));
        assertEquals("b2001,", ids(repo.getCollBooks()));
        assertEquals("d1,", ids(repo.getBookChapters("b2001")));

        // Chapter text is keyed by book id and chapter title, and BookManager.isChapterCached sees
        // what saveChapterInfo wrote. An unsaved title gives false and null.
        repo.saveChapterInfo("b2001", "第1章 初见", "正文第一行\n第二行");
        assertTrue(BookManager.isChapterCached("b2001", "第1章 初见"));
        assertEquals("正文第一行\n第二行", repo.getChapterInfo("b2001", "第1章 初见"));
        assertFalse(BookManager.isChapterCached("b2001", "第2章"));
        assertNull(repo.getChapterInfo("b2001", "第2章"));

        // Values other than the defaults, so the round trip cannot pass just because both sides
        // hold defaults.
        a.setAuthor("墨云舒");
        a.setCover("/sdcard/book.txt");
        a.setLastChapter("120");
        a.setIsUpdate(true);
        Parcel p = Parcel.obtain();
        a.writeToParcel(p, 0);
        // Writing leaves the position at the end, so it is rewound before reading.
        p.setDataPosition(0);
        CollBookBean back = CollBookBean.CREATOR.createFromParcel(p);
        p.recycle();
        // isLocal and isUpdate were both set true, so the last two expected values are true.
        assertEquals(Arrays.asList(a.get_id(), a.getTitle(), a.getAuthor(), a.getCover(), a.getLastChapter(), a.getLastRead(), true, true),
                Arrays.asList(back.get_id(), back.getTitle(), back.getAuthor(), back.getCover(), back.getLastChapter(),
                        back.getLastRead(), back.isLocal(), back.getIsUpdate()));
    }

    @Test
    public void okHttpUrls_mainThreadFailureThrowingHandlerAndNullField() throws Exception {
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        // Loopback server on a free port. It records each request body as UTF-8 and answers every
        // request with 200 and a small JSON body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            try (InputStream in = ex.getRequestBody(); OutputStream out = ex.getResponseBody()) {
                java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
                // Reads until -1 so the whole form body is captured.
                for (int c; (c = in.read()) >= 0; ) body.write(c);
                bodies.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
                byte[] reply = "{\"code\":\"200\"}".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, reply.length);
                out.write(reply);
            }
        });
        server.start();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        // Each callback records whether it ran on the main looper. requestSuccess then throws, so
        // the test also shows that a failing handler does not block the later failure callback.
        OkHttpUrls.DataCallBack callBack = new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                got.add(main() + " failure " + request.url());
            }

            @Override
            public void requestSuccess(String result) {
                got.add(main() + " " + result);
                throw new IllegalStateException("a handler that fails");
            }
        };
        try {
            Map<String, String> form = new LinkedHashMap<>();
            form.put("phone", "13800000000");
            // A null value must be left out of the body. The rest keep LinkedHashMap insertion
            // order, so the expected body is phone, then sex.
            form.put("nickName", null);
            form.put("sex", "0");
            OkHttpUrls.postAsync("http://127.0.0.1:" + server.getAddress().getPort() + "/update", form, callBack);
            Ui.waitFor("the reply", () -> got.size() == 1);
            assertEquals("main {\"code\":\"200\"}", got.get(0));
            assertEquals("phone=13800000000&sex=0", bodies.get(0));
        } finally {
            server.stop(0);
        }
        // Binding port 0 and then closing the socket gives a port with no listener. The GET then
        // fails to connect, and requestFailure must run on the main thread with the request's URL.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closed + "/x";
        OkHttpUrls.getAsync(url, callBack);
        Ui.waitFor("the failure", () -> got.size() == 2);
        assertEquals("main failure " + url, got.get(1));
    }

    /**
     * Labels the calling thread: the main looper's thread is main, and any other thread is worker.
     */
    private static String main() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker";
    }

    @Test
    public void update_onlyANewerServerVersionOffersTheApk() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String apk = "http://file.novelreader.example/group1/M00/00/AA/novelreader_app_android.apk";
        // 1.0.10 must count as newer: a dialog shows, titled with the version and carrying the
        // update text.
        UpdateAppUtils.from(host).serverVersionName("1.0.10").apkPath(apk).updateInfo("修复若干问题").update();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("发现新版本 1.0.10", shadowOf(d).getTitle().toString());
        assertEquals("修复若干问题", shadowOf(d).getMessage().toString());
        // Confirming must start an ACTION_VIEW intent for the APK link. Idling the looper first
        // runs any work the click posted.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(apk, open.getDataString());
        // None of these versions may open a new dialog, so the latest dialog stays the first one.
        // The version is passed as the assertion message so a failure names it.
        for (String v : new String[]{"1.0", "1.0.0", "0.9.12"}) {
            UpdateAppUtils.from(host).serverVersionName(v).apkPath(apk).updateInfo("x").update();
            assertSame(v, d, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void couponRowDates_dottedLocalDay() {
        // Pinning the zone fixes where local days begin. It is restored in finally so later tests
        // see the original zone.
        TimeZone old = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // The two inputs are 16,200,000 ms (4.5 hours) apart but fall on different local days.
            // This shows the output follows the local calendar day, written with dots.
            assertEquals("2025.12.01", DateUtil.timeDotData("1764590400000"));
            assertEquals("2025.12.02", DateUtil.timeDotData("1764606600000"));
        } finally {
            TimeZone.setDefault(old);
        }
    }
}
