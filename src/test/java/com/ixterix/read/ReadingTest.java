/*
 * Robolectric tests that drive the reading screens (book details, chapter list, reader, search and
 * browsing history) against the stub backend, as a user would. Each test starts from setUp's login
 * and ends in online(). Tests chain helpers (details, then reader or downloadPopup) and use
 * polling waits on view text, adapter counts and toasts, since replies arrive asynchronously.
 * call() reads server-side state outside the app, so a test can check that the backend changed as
 * well as the screen.
 */
package com.ixterix.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixterix.read.activity.BookDetailsActivity;
import com.ixterix.read.activity.Browsing_HistoryActivity;
import com.ixterix.read.activity.ChaptersActivity;
import com.ixterix.read.activity.MyRemainingSumActivity;
import com.ixterix.read.activity.SearchActivity;
import com.ixterix.read.adapter.ChaptersAdapter;
import com.ixterix.read.model.bean.BookChapterBean;
import com.ixterix.read.model.local.BookRepository;
import com.ixterix.read.ui.activity.ReadActivity;
import com.ixterix.read.utils.BookManager;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.weight.RefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * ARGB fill colors that mark() reads from a chapter row; in the chapter-list test, row 1 turns
     * GREEN once chapter 2 has been read, while the unread row 0 stays GREY.
     */
    private static final int GREEN = 0xFF43A047, GREY = 0xFFCCCCCC;

    /**
     * Runs before each test, leaving it logged in as dev-test-0001; tests that need another
     * account (zero coins, empty history) call Ui.login again over this.
     */
    @Before
    public void setUp() throws Exception {
        Ui.backend();
        Ui.login("dev-test-0001");
    }

    /**
     * Runs after every test and is also called mid-test; it calls
     * BackendServer.startInProcess().useAsProxy(), so each test ends with that proxy in place
     * whatever Ui.offline call came before.
     */
    @After
    public void online() throws Exception {
        BackendServer.startInProcess().useAsProxy();
    }

    /**
     * Searches from the decor view, so an id anywhere in the activity's window is found, not just
     * in the content view.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The cast is unchecked: a missing id gives NullPointerException and a non-TextView gives
     * ClassCastException, and either fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns 0 with no adapter yet. A ListView with header or footer views wraps its adapter in
     * HeaderViewListAdapter, and the wrapped count leaves those views out: the search list shows a
     * header at position 0 and its two hits at 1 and 2, yet count gives 2.
     */
    private static int count(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    /**
     * Builds a fresh view with no convertView, so it shows the adapter's current data rather than
     * the row on screen; positions include any header, as with the search list.
     */
    private static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Reads the color of the GradientDrawable in the left compound-drawable slot (index 0); any
     * other drawable type there throws ClassCastException.
     */
    private static int mark(View chapterRow) {
        TextView t = chapterRow.findViewById(R.id.category_tv_chapter);
        return ((GradientDrawable) t.getCompoundDrawables()[0]).getColor().getDefaultColor();
    }

    /**
     * Calls the backend with a new OkHttpClient of its own, outside the app, using the token the
     * app saved under accessToken in the "xers" preferences, or the text "null" if none is stored.
     */
    private static JSONObject call(String path) throws Exception {
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("xers", Context.MODE_PRIVATE)
                .getString("accessToken", "null");
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url("http://m.api.reader.example" + path + "?accessToken=" + token).build()).execute().body().string();
        return new JSONObject(body);
    }

    /**
     * The "bookid" extra selects the book; the wait ends once book_name no longer shows the
     * placeholder "书名", which means the detail reply has filled the screen.
     */
    private static BookDetailsActivity details(String bookId) throws Exception {
        BookDetailsActivity d = Robolectric.buildActivity(BookDetailsActivity.class,
                new Intent().putExtra("bookid", bookId)).setup().get();
        Ui.waitFor("book details", () -> !text(d, R.id.book_name).equals("书名"));
        return d;
    }

    /**
     * Expects the tap to start a ReadActivity and waits until its content holds firstWords;
     * callers pass the opening words of chapter 1.
     */
    private static ReadActivity reader(String bookId, String firstWords) throws Exception {
        BookDetailsActivity d = details(bookId);
        d.findViewById(R.id.start_reading_tv).performClick();
        ReadActivity r = Ui.next(d, ReadActivity.class);
        showsChapter(r, firstWords);
        return r;
    }

    /**
     * Uses contains rather than equals, because read_content holds the whole chapter, not just its
     * opening words.
     */
    private static void showsChapter(ReadActivity r, String words) throws InterruptedException {
        Ui.waitFor(words, () -> text(r, R.id.read_content).contains(words));
    }

    /**
     * Waits for all three options before checking the balance label (its run of spaces must match
     * exactly), then picks option 0 and returns the popup's content view for further checks.
     */
    private static View downloadPopup(BookDetailsActivity d, String balance) throws Exception {
        d.findViewById(R.id.details_download_tv).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = pop.findViewById(R.id.download_grid);
        Ui.waitFor("download options", () -> count(grid) == 3);
        // The balance reads as coins plus vouchers, for example "500书币+0书券" for the default
        // account and "0书币+0书券" for dev-test-0002.
        assertEquals("余          额：" + balance, text(pop, R.id.download_pop_balance));
        grid.performItemClick(row(grid, 0), 0, 0);
        return pop;
    }

    @Test
    public void detailsShowBookSimilarBooksAddToShelfChaptersAndReading() throws Exception {
        BookDetailsActivity d = details("b1001");
        assertEquals("九霄剑尊", text(d, R.id.book_name));
        assertEquals("墨云舒", text(d, R.id.book_author));
        assertEquals("连载 · 2356000字", text(d, R.id.book_number));
        assertEquals("玄幻", text(d, R.id.book_type));
        assertEquals("第6章 新的征程", text(d, R.id.section_tv));
        RecyclerView similar = d.findViewById(R.id.details_recyl);
        Ui.waitFor("similar books", () -> similar.getAdapter().getItemCount() == 6);

        // Adding to the shelf is checked three ways: the button text, the local BookRepository and
        // the server's shelf list read through call().
        d.findViewById(R.id.add_bookreck_ll).performClick();
        Ui.waitFor("on the shelf", () -> "已在书架".equals(text(d, R.id.add_bookreck_ll)));
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("九霄剑尊", BookRepository.getInstance().getCollBook("b1001").getTitle());
        assertEquals("b1001", call("/mobile/auth/user/getBookShelfList").getJSONArray("data").getJSONObject(0).getString("bookId"));

        d.findViewById(R.id.lin_chapters).performClick();
        ChaptersActivity chapters = Ui.next(d, ChaptersActivity.class);
        ListView list = chapters.findViewById(R.id.chapters_listview);
        Ui.waitFor("chapter list", () -> count(list) == 6);
        assertEquals("九霄剑尊", text(chapters, R.id.bookname));

        // Starting to read from the details screen opens chapter 1, even after the chapter list
        // has been opened.
        d.findViewById(R.id.start_reading_tv).performClick();
        ReadActivity r = Ui.next(d, ReadActivity.class);
        showsChapter(r, "林远站在青云宗门前");
        assertEquals("第1章 初入青云宗", text(r, R.id.read_chapter_title));
    }

    /**
     * downloadPopup picks option 0; row 1 ("后5章", 9折) is only checked as a label. The payable
     * amount is 20, and the balance then falls from 500 to 480. Chapters 4 and 5 are cached and
     * chapter 6 is not.
     */
    @Test
    public void bulkBuySpendsCoinsAndCachesTheChapters() throws Exception {
        BookDetailsActivity d = details("b1001");
        View pop = downloadPopup(d, "500书币+0书券");
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = pop.findViewById(R.id.download_grid);
        assertEquals("后5章", text(row(grid, 1), R.id.download_tv));
        assertEquals("9折", text(row(grid, 1), R.id.tv_discount));
        assertEquals("20", text(pop, R.id.download_pop_amount_payable_tv));
        assertEquals("立即支付", text(pop, R.id.immediate_download_tv));

        pop.findViewById(R.id.immediate_download_tv).performClick();
        Ui.waitFor("bought chapters cached", () -> BookManager.isChapterCached("b1001", "第4章 一线生机")
                && BookManager.isChapterCached("b1001", "第5章 真相大白"));
        assertFalse(BookManager.isChapterCached("b1001", "第6章 新的征程"));
        assertEquals("正在缓存中", ShadowToast.getTextOfLatestToast());
        assertFalse(window.isShowing());
        assertEquals(480, call("/mobile/auth/user/getUserInfo").getJSONObject("data").getInt("coin"));

        d.findViewById(R.id.add_bookreck_ll).performClick();
        Ui.waitFor("on the shelf", () -> "已在书架".equals(text(d, R.id.add_bookreck_ll)));
        // Offline, a reader opened on the shelved book still lists all 6 chapters, and picking row
        // 4 shows chapter 5 from the cache.
        Ui.offline();
        ReadActivity r = Robolectric.buildActivity(ReadActivity.class, new Intent().putExtra(ReadActivity.EXTRA_COLL_BOOK,
                BookRepository.getInstance().getCollBooks().get(0))).setup().get();
        ListView catalogue = r.findViewById(R.id.read_category_list);
        assertEquals("the server's catalogue, not the bought chapters", 6, count(catalogue));
        assertEquals("第1章 初入青云宗", Ui.texts(row(catalogue, 0)).trim());
        catalogue.performItemClick(row(catalogue, 4), 4, 4);
        showsChapter(r, "尘封多年的真相终于浮出水面");
    }

    @Test
    public void bulkBuyWithTooFewCoinsGoesToRecharge() throws Exception {
        // This account has 0 coins, so the button offers recharge and opens MyRemainingSumActivity
        // instead of buying.
        Ui.login("dev-test-0002");
        BookDetailsActivity d = details("b1001");
        View pop = downloadPopup(d, "0书币+0书券");
        assertEquals("立即充值", text(pop, R.id.immediate_download_tv));
        pop.findViewById(R.id.immediate_download_tv).performClick();
        assertEquals(MyRemainingSumActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // The pause gives any stray purchase request time to land before checking that nothing was
        // cached and the balance is still 0.
        Ui.settle(500);
        assertFalse(BookManager.isChapterCached("b1001", "第4章 一线生机"));
        assertEquals(0, call("/mobile/auth/user/getUserInfo").getJSONObject("data").getInt("coin"));
    }

    @Test
    public void aBookTheServerRefusesIsNeitherShelvedNorOpenedAndItsChapterListSaysWhy() throws Exception {
        BookDetailsActivity d = Robolectric.buildActivity(BookDetailsActivity.class,
                new Intent().putExtra("bookid", "b9999")).setup().get();
        Ui.waitFor("refusal", () -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast()));
        d.findViewById(R.id.add_bookreck_ll).performClick();
        d.findViewById(R.id.start_reading_tv).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());

        // Clearing the toasts makes the next wait need a fresh refusal from ChaptersActivity
        // instead of the one the details screen already showed.
        ShadowToast.reset();
        d.findViewById(R.id.lin_chapters).performClick();
        Ui.next(d, ChaptersActivity.class);
        Ui.waitFor("refusal", () -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The chapter list's loading dialog must also be closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chapterListShowsLocksAndCachedMarksAndOpensTheReader() throws Exception {
        BookDetailsActivity d = details("b1001");
        d.findViewById(R.id.lin_chapters).performClick();
        ChaptersActivity chapters = Ui.next(d, ChaptersActivity.class);
        ListView list = chapters.findViewById(R.id.chapters_listview);
        Ui.waitFor("chapter list", () -> count(list) == 6);
        // Chapter 3 (row 2) is free and chapter 4 (row 3) is locked.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.img_lock).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.img_lock).getVisibility());
        assertEquals(GREY, mark(row(list, 1)));
        BookChapterBean local = new BookChapterBean();
        local.setTitle("本地书");
        // Passing the locked row's view as convertView for a local chapter checks that a reused
        // view does not carry the lock icon over.
        ChaptersAdapter recycled = new ChaptersAdapter(chapters, Arrays.asList(((ChaptersAdapter) list.getAdapter()).getItem(3), local));
        assertEquals(View.GONE, recycled.getView(1, recycled.getView(0, null, list), list).findViewById(R.id.img_lock).getVisibility());

        list.performItemClick(row(list, 1), 1, 1);
        ReadActivity r = Ui.next(chapters, ReadActivity.class);
        showsChapter(r, "一位故人叩响了林远的房门");
        assertEquals("第2章 故人来访", text(r, R.id.read_chapter_title));
        // row() builds fresh views, so the mark reflects the adapter's state after chapter 2 was
        // read.
        assertEquals(GREEN, mark(row(list, 1)));
        assertEquals(GREY, mark(row(list, 0)));
    }

    @Test
    public void readerTurnsPagesPicksFromCatalogueAndSaysWhenRefused() throws Exception {
        ReadActivity r = reader("b1001", "林远站在青云宗门前");
        r.findViewById(R.id.read_next).performClick();
        showsChapter(r, "一位故人叩响了林远的房门");
        r.findViewById(R.id.read_prev).performClick();
        showsChapter(r, "林远站在青云宗门前");
        r.findViewById(R.id.read_prev).performClick();
        // A second prev from chapter 1 stays put and toasts instead.
        assertEquals("已经是第一章", ShadowToast.getTextOfLatestToast());

        r.findViewById(R.id.read_category).performClick();
        View panel = r.findViewById(R.id.read_category_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView catalogue = r.findViewById(R.id.read_category_list);
        assertEquals(6, count(catalogue));
        catalogue.performItemClick(row(catalogue, 3), 3, 3);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("第4章 一线生机", text(r, R.id.read_chapter_title));
        // Chapter 4 is locked: the reader shows the purchase notice and caches nothing.
        showsChapter(r, "该章节需要购买");
        assertFalse(BookManager.isChapterCached("b1001", "第4章 一线生机"));
    }

    /** Waits, without running the main looper, until the app's requests have answered (their replies are queued). */
    private static void answered() throws Exception {
        // get(null) reads mClient as a static field; its dispatcher is where the app's running
        // calls are counted.
        Field client = OkHttpUrls.class.getDeclaredField("mClient");
        client.setAccessible(true);
        OkHttpClient c = (OkHttpClient) client.get(null);
        // Polls every 20 ms for at most 10 s; on timeout it returns without failing, so a stuck
        // call shows up later as a failed assertion.
        long end = System.currentTimeMillis() + 10000;
        while (c.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void readerShowsTheChapterAskedForLastWhenAnEarlierOneIsStillLoading() throws Exception {
        ReadActivity r = reader("b1001", "林远站在青云宗门前");
        Ui.offline();
        // This next (chapter 2) is sent while offline; answered() lets its failing reply queue up
        // before the connection is restored.
        r.findViewById(R.id.read_next).performClick();
        answered();
        online();
        // The second next asks for chapter 3, which must be what is shown, not chapter 2's late
        // failure.
        r.findViewById(R.id.read_next).performClick();
        assertEquals("第3章 风起云涌", text(r, R.id.read_chapter_title));
        showsChapter(r, "青云宗内暗流涌动");
    }

    @Test
    public void readerSaysSoWhenTheCatalogueCannotLoad() throws Exception {
        BookDetailsActivity d = details("b1001");
        // Going offline before tapping means the catalogue request fails, and the reader must say
        // so in its content.
        Ui.offline();
        d.findViewById(R.id.start_reading_tv).performClick();
        showsChapter(Ui.next(d, ReadActivity.class), "章节加载失败");
    }

    @Test
    public void readerRemembersTheLastChapterAndReadsCachedChaptersOffline() throws Exception {
        ReadActivity r = reader("b1001", "林远站在青云宗门前");
        r.findViewById(R.id.read_category).performClick();
        ListView catalogue = r.findViewById(R.id.read_category_list);
        // Chapter 3 is read online here; chapter 2 is never opened in this test.
        catalogue.performItemClick(row(catalogue, 2), 2, 2);
        showsChapter(r, "青云宗内暗流涌动");
        Intent again = r.getIntent();
        r.finish();

        Ui.offline();
        // Rebuilt offline from the same intent, the reader reopens at chapter 3 from the cache,
        // while prev (chapter 2, never loaded) fails.
        ReadActivity offline = Robolectric.buildActivity(ReadActivity.class, again).setup().get();
        showsChapter(offline, "青云宗内暗流涌动");
        assertEquals("第3章 风起云涌", text(offline, R.id.read_chapter_title));
        offline.findViewById(R.id.read_prev).performClick();
        showsChapter(offline, "章节加载失败");
    }

    @Test
    public void searchShowsHotBooksKeywordResultsLoadMoreAndNoHits() throws Exception {
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView hot = s.findViewById(R.id.search_gride);
        Ui.waitFor("hot books", () -> count(hot) == 10);
        assertTrue(Ui.texts(row(hot, 0)).contains("九霄剑尊"));

        EditText input = s.findViewById(R.id.search_et_input);
        RefreshListView results = s.findViewById(R.id.search_lv);
        input.setText("剑");
        // "剑" gives two hits, and the hot grid is hidden while results show.
        Ui.waitFor("results", () -> results.getVisibility() == View.VISIBLE && count(results) == 2);
        assertEquals(View.GONE, hot.getVisibility());
        assertTrue(Ui.texts(results.getAdapter().getView(1, null, results)).contains("九霄剑尊"));
        assertTrue(Ui.texts(results.getAdapter().getView(2, null, results)).contains("剑来天门"));

        View loading = results.findViewById(R.id.refresh_footer_layout);
        // An idle scroll state starts load-more; the footer appears, then hides once the reply
        // arrives, and the count stays 2.
        results.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, loading.getVisibility());
        Ui.waitFor("load-more answered", () -> loading.getVisibility() == View.GONE);
        assertEquals(2, count(results));

        input.setText("查无此书");
        Ui.waitFor("no hits", () -> s.findViewById(R.id.null_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
        s.findViewById(R.id.search_iv_delete).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.null_rl).getVisibility());
        assertEquals(View.VISIBLE, hot.getVisibility());

        // Clearing right after typing leaves the "剑" search in flight; once its reply has come in
        // and been handled, the hot grid must still show and the results stay hidden.
        input.setText("剑");
        s.findViewById(R.id.search_iv_delete).performClick();
        answered();
        Ui.settle(200);
        assertEquals(View.VISIBLE, hot.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void historyListsTheBooksTheServerSawRead() throws Exception {
        // A fresh account first shows the empty-history placeholder im_rl_ly.
        Ui.login("dev-history-reader");
        Activity empty = Robolectric.buildActivity(Browsing_HistoryActivity.class).setup().get();
        Ui.waitFor("empty history", () -> empty.findViewById(R.id.im_rl_ly).getVisibility() == View.VISIBLE);

        // After b1003 has been read once, the history holds exactly that book with its category,
        // status and word count.
        reader("b1003", "裴行之站在长安城门前");
        Activity h = Robolectric.buildActivity(Browsing_HistoryActivity.class).setup().get();
        RecyclerView list = h.findViewById(R.id.browsing_history_recyl);
        Ui.waitFor("history", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, h.findViewById(R.id.im_rl_ly).getVisibility());
        assertTrue(Ui.texts(h.getWindow().getDecorView()).contains("大唐长歌行"));
        assertTrue(Ui.texts(h.getWindow().getDecorView()).contains("历史·连载中·98万字"));
    }
}
