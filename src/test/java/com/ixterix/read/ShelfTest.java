/*
 * Drives the shelf tab of MainActivity under Robolectric after Ui.backend and Ui.login prepare a
 * session. Books are put on the server shelf with plain OkHttp calls before the activity starts.
 * Most tests then build MainActivity, wait through Ui.waitFor for the grid or a view to reach a
 * state, and act through grid item clicks, the more-menu popup and the delete confirmation popup.
 * Results are checked in three places: the grid adapter, the local BookRepository, and the server
 * shelf read with the same token. The main field links the steps: open or the test sets it, and
 * more, delete and assertStarted act on it.
 */
package com.ixterix.read;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixterix.read.activity.Browsing_HistoryActivity;
import com.ixterix.read.activity.Download_Manage_Activity;
import com.ixterix.read.activity.FileSystemActivity;
import com.ixterix.read.activity.Free_time_todayActivity;
import com.ixterix.read.activity.MainActivity;
import com.ixterix.read.activity.SignInActivity;
import com.ixterix.read.model.bean.CollBookBean;
import com.ixterix.read.model.local.BookRepository;
import com.ixterix.read.ui.activity.ReadActivity;
import com.ixterix.read.ui.fragment.BookCityFragment;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-9: the shelf tab (BookRackFragment) of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    /**
     * Token from Ui.login. add, serverShelf and the index and sign queries send it.
     */
    private String token;
    /**
     * Activity under test. open or the test itself must set it before more, delete or
     * assertStarted is called.
     */
    private MainActivity main;

    /**
     * Runs before each test, so every test starts with a backend and a logged-in token.
     */
    @Before
    public void setUp() throws Exception {
        Ui.backend();
        token = Ui.login("dev-test-0001");
    }

    @Test
    public void shelfSyncsFromServerFirstThenFromLocalStore() throws Exception {
        // These books exist only on the server, so the first start must fetch them into the local
        // store.
        add("b1001");
        add("b1003");
        GridView grid = open(2);
        assertEquals(View.GONE, main.findViewById(R.id.book_rack_empty_ly).getVisibility());
        assertEquals(2, BookRepository.getInstance().getCollBooks().size());
        assertEquals("九霄剑尊", BookRepository.getInstance().getCollBook("b1001").getTitle());
        // The chapter lists arrive after the shelf itself, so the test waits for both books'
        // lists.
        Ui.waitFor("the synced chapter lists", () -> !BookRepository.getInstance().getBookChapters("b1001").isEmpty()
                && !BookRepository.getInstance().getBookChapters("b1003").isEmpty());

        // A third server book added now must not appear: after a second of settling the new start
        // still shows two, read from the local store.
        add("b1005");
        grid = open(2);
        Ui.settle(1000);
        assertEquals("later starts read the local store", 2, grid.getAdapter().getCount());
    }

    @Test
    public void failedFirstFetchIsTriedAgainAtTheNextStart() throws Exception {
        // With every request failing, the test waits until the dispatcher has no running or queued
        // calls, so the failed fetch is over before the backend returns.
        OkHttpClient client = Ui.offline();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor("the failed first fetch", () -> client.dispatcher().runningCallsCount() == 0
                && client.dispatcher().queuedCallsCount() == 0);

        // Back online, a new start must fetch again and show the server book, so a failed fetch
        // does not count as the first sync.
        Ui.backend();
        token = Ui.login("dev-test-0001");
        add("b1001");
        open(1);
    }

    @Test
    public void emptyShelfGoesToBookCity() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = main.findViewById(R.id.book_rack_empty_ly);
        Ui.waitFor("the empty shelf", () -> empty.getVisibility() == View.VISIBLE);
        // Batch mode is entered first. The button clicked next must still switch to the book city
        // tab and show its fragment unhidden.
        more(R.id.popup_batch);
        main.findViewById(R.id.phone_login_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.ll_bookcity).isSelected());
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof BookCityFragment && !f.isHidden()));
    }

    @Test
    public void tappingABookOpensTheReader() throws Exception {
        add("b1003");
        GridView grid = open(1);
        // The reader gets the tapped book as a Parcelable extra under
        // ReadActivity.EXTRA_COLL_BOOK.
        tap(grid, 0);
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("b1003", ((CollBookBean) read.getParcelableExtra(ReadActivity.EXTRA_COLL_BOOK)).get_id());
    }

    @Test
    public void batchDeleteRemovesFromLocalStoreAndServer() throws Exception {
        add("b1001");
        add("b1003");
        add("b1005");
        GridView grid = open(3);
        // Batch mode shows the second header. Select-all changes its own label to 取消.
        more(R.id.popup_batch);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_head2).getVisibility());
        TextView all = main.findViewById(R.id.quanxuan_tv);
        all.performClick();
        assertEquals("取消", all.getText().toString());
        String kept = book(grid, 1).get_id();
        // Tapping a book after select-all unticks it, leaving 2 of 3 ticked, which the confirm
        // label must state.
        tap(grid, 1);
        delete("删除所选的2本");
        // Deletion is done when the grid holds only the unticked book. The local store and the
        // server shelf must then hold just that one.
        Ui.waitFor("the shelf with the unticked book", () -> grid.getAdapter().getCount() == 1);
        assertEquals(kept, book(grid, 0).get_id());
        assertEquals(1, BookRepository.getInstance().getCollBooks().size());
        assertEquals(1, serverShelf().length());
        assertTrue(serverShelf().toString().contains(kept));

        // Deleting the last book shows the empty layout and empties both the local store and the
        // server shelf.
        tap(grid, 0);
        delete("删除所选的1本");
        Ui.waitFor("the empty shelf", () -> grid.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.book_rack_empty_ly).getVisibility());
        assertTrue(BookRepository.getInstance().getCollBooks().isEmpty());
        assertEquals(0, serverShelf().length());
    }

    @Test
    public void deleteWithNothingSelectedSaysSo() throws Exception {
        add("b1001");
        open(1);
        more(R.id.popup_batch);
        // With nothing ticked, delete only shows a toast and removes nothing, so the server shelf
        // keeps its book.
        main.findViewById(R.id.delete_tv).performClick();
        assertEquals("请选择要删除的书", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverShelf().length());
    }

    @Test
    public void freeTodayBannerOpensFreeScreen() throws Exception {
        // The expected name is the last entry of the index's woman list, queried with an empty sex
        // value.
        JSONArray woman = get("/mobile/book/index?accessToken=" + token + "&sex=").getJSONObject("data").getJSONArray("woman");
        String name = woman.getJSONObject(woman.length() - 1).getString("name");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView free = main.findViewById(R.id.book_rack_xianmian_name_tv);
        Ui.waitFor("today's free book", () -> name.equals(free.getText().toString()));
        main.findViewById(R.id.book_rack_xianmian_ry).performClick();
        assertStarted(Free_time_todayActivity.class);
    }

    @Test
    public void signedStateShowsAndOpensSignIn() throws Exception {
        // The sign task is done on the server first, so the header must show 领取福利 and hide the
        // sign image.
        assertEquals("200", get("/mobile/auth/user/signTask?accessToken=" + token).getString("code"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView sign = main.findViewById(R.id.sign_tv);
        Ui.waitFor("the signed state", () -> "领取福利".equals(sign.getText().toString()));
        assertEquals(View.GONE, main.findViewById(R.id.sign_img).getVisibility());
        main.findViewById(R.id.sign_ll).performClick();
        assertStarted(SignInActivity.class);
    }

    @Test
    public void moreMenuOpensHistoryDownloadsAndImport() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] items = {R.id.popup_browse, R.id.popup_download, R.id.popup_nativen};
        Class<?>[] screens = {Browsing_HistoryActivity.class, Download_Manage_Activity.class, FileSystemActivity.class};
        // Items and screens pair by index. Each click must close the popup and start that screen.
        for (int i = 0; i < items.length; i++) {
            assertFalse(more(items[i]).isShowing());
            assertStarted(screens[i]);
        }
    }

    @Test
    public void localImportPutsAPickedTxtFileOnTheShelfAndTheReaderShowsIt() throws Exception {
        ActivityController<MainActivity> shelf = Robolectric.buildActivity(MainActivity.class).setup();
        main = shelf.get();
        more(R.id.popup_nativen);
        Activity files = Ui.next(main, FileSystemActivity.class);
        // Before any file is written, the picker shows its empty view.
        assertEquals(View.VISIBLE, files.findViewById(R.id.file_system_empty).getVisibility());

        // A .txt file inside a subfolder and a .md file at the root. Only the .txt must be listed,
        // so the scan has to reach into the subfolder.
        File root = Environment.getExternalStorageDirectory(), dir = new File(root, "books");
        assertTrue(dir.mkdirs());
        String text = "第一章 出山\n少年背起行囊，走下山去。";
        Files.write(new File(dir, "山海行记.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "notes.md").toPath(), "not a book".getBytes(StandardCharsets.UTF_8));
        // The picker is opened again so it scans the files just written.
        more(R.id.popup_nativen);
        files = Ui.next(main, FileSystemActivity.class);
        ListView list = files.findViewById(R.id.file_system_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("山海行记.txt"));
        // Picking the same file twice: the first pick adds it, and the second reports it is
        // already on the shelf.
        for (String said : new String[]{"已加入书架", "已在书架"}) {
            list.performItemClick(null, 0, 0);
            assertEquals(said, ShadowToast.getTextOfLatestToast());
        }

        // The grid must show the imported book, marked local, after the shelf is paused and
        // resumed.
        shelf.pause().resume();
        GridView grid = main.findViewById(R.id.bookrack_gdview);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(book(grid, 0).isLocal());
        tap(grid, 0);
        ReadActivity reader = Ui.next(main, ReadActivity.class);
        // The chapter title is the file name without .txt, and the content is the whole file text.
        assertEquals("山海行记", ((TextView) reader.findViewById(R.id.read_chapter_title)).getText().toString());
        assertEquals(text, ((TextView) reader.findViewById(R.id.read_content)).getText().toString());
    }

    /**
     * Starts a new MainActivity, stores it in main, and waits until the grid's adapter holds
     * exactly the given count. A count above or below it keeps the wait going.
     */
    private GridView open(int books) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.bookrack_gdview);
        Ui.waitFor(books + " books on the shelf", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == books);
        return grid;
    }

    private static CollBookBean book(GridView grid, int i) {
        return (CollBookBean) grid.getAdapter().getItem(i);
    }

    /**
     * The item view comes from the adapter so the listener gets a real view, as with a user tap.
     * Position and id are both i.
     */
    private static void tap(GridView grid, int i) {
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    /**
     * Opens the more popup, checks it is showing and clicks the item inside it. Returns the popup
     * so callers can check whether it closed.
     */
    private PopupWindow more(int item) {
        main.findViewById(R.id.iv_more).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(item).performClick();
        return pop;
    }

    /**
     * Presses delete, checks that the confirm text in the latest popup matches label, then clicks
     * it.
     */
    private void delete(String label) {
        main.findViewById(R.id.delete_tv).performClick();
        TextView confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.checked_tv);
        assertEquals(label, confirm.getText().toString());
        confirm.performClick();
    }

    /**
     * Consumes the next started intent of main, so repeated calls check the screens in order.
     */
    private void assertStarted(Class<?> cls) {
        assertEquals(cls.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Adds the book to the server shelf synchronously with the token. The test fails unless the
     * reply's code is the string 200.
     */
    private void add(String bookId) throws Exception {
        Request post = new Request.Builder().url("http://m.api.bookshelf.example/mobile/auth/user/addBookShelf")
                .post(new FormBody.Builder().add("bookId", bookId).add("accessToken", token).build()).build();
        assertEquals("200", new JSONObject(new OkHttpClient().newCall(post).execute().body().string()).getString("code"));
    }

    private JSONArray serverShelf() throws Exception {
        return get("/mobile/auth/user/getBookShelfList?accessToken=" + token).getJSONArray("data");
    }

    /**
     * Synchronous GET on the shelf backend, parsed as a JSON object.
     */
    private static JSONObject get(String pathAndQuery) throws Exception {
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder()
                .url("http://m.api.bookshelf.example" + pathAndQuery).build()).execute().body().string());
    }
}
