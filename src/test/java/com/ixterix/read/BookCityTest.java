/*
 * Robolectric checks of the bookstore screens: the male and female storefront tabs inside
 * BookCityFragment, pull-to-refresh, the lifetime of the countdown threads, the finished-books
 * page, categories with their filter buttons, and today's free books. setUp logs in once and keeps
 * the token for direct HTTP calls. Each check then hosts a screen, polls until its lists are
 * filled, and compares item counts and row texts. count and row read any RecyclerView or
 * AdapterView, and child finds the view of a storefront inside the fragment. ticking finds live
 * threads by the screen classes on their stacks, so countdowns can be shown to end.
 */
package com.ixterix.read;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixterix.read.activity.BookDetailsActivity;
import com.ixterix.read.activity.ClassifyActivity;
import com.ixterix.read.activity.ClassifyDetilsActivity;
import com.ixterix.read.activity.Free_time_todayActivity;
import com.ixterix.read.activity.OverActivity;
import com.ixterix.read.ui.fragment.BookCityFragment;
import com.ixterix.read.ui.fragment.GirlFragment;
import com.ixterix.read.ui.fragment.ManFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookCityTest {
    /**
     * The access token returned by the login in setUp; pullToRefreshReloadsTheStorefront posts a
     * category change with it, outside the app.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        Ui.backend();
        token = Ui.login("dev-test-0001");
    }

    private static RecyclerView rv(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * The item count of a RecyclerView or an AdapterView found by id, or 0 while no adapter is
     * set. Any other view type fails the cast.
     */
    private static int count(View root, int id) {
        View v = root.findViewById(id);
        if (v instanceof RecyclerView) {
            return ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount();
        }
        AdapterView<?> a = (AdapterView<?>) v;
        return a.getAdapter() == null ? 0 : a.getAdapter().getCount();
    }

    /** The texts of row i of a RecyclerView or an AdapterView (ListView/GridView). */
    @SuppressWarnings("unchecked")
    static String row(View list, int i) {
        // The row is created and bound off-screen with the adapter's view type for position i, so
        // this works for rows that are not laid out; the view is never attached to the list.
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter a = ((RecyclerView) list).getAdapter();
            RecyclerView.ViewHolder h = a.createViewHolder((RecyclerView) list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            return Ui.texts(h.itemView);
        }
        // getView with a null convertView builds a fresh row on each call.
        AdapterView<?> a = (AdapterView<?>) list;
        return Ui.texts(a.getAdapter().getView(i, null, a));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * commitNow adds the fragment synchronously under the activity's content view, so its child
     * fragment manager is ready when this returns.
     */
    private BookCityFragment city(FragmentActivity host) {
        BookCityFragment city = new BookCityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, city).commitNow();
        return city;
    }

    /**
     * This waits until a child fragment of the given class has a view, then returns the first such
     * fragment's view. It returns null only if that fragment disappears between the wait and the
     * lookup.
     */
    private static View child(BookCityFragment city, Class<? extends Fragment> cls) throws InterruptedException {
        Ui.waitFor(cls.getSimpleName(), () -> {
            for (Fragment f : city.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) return true;
            }
            return false;
        });
        for (Fragment f : city.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        return null;
    }

    @Test
    public void storefrontsShowBannerSectionsAndCategoryBlock() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BookCityFragment city = city(host);
        View man = child(city, ManFragment.class);
        // The condition needs both the liked list at exactly 3 items and a non-empty category
        // block, because the assertions below read both.
        Ui.waitFor("male sections", () -> count(man, R.id.recyclerview_caini) == 3 && count(man, R.id.recyclerview_xuanhuan) > 0);
        assertEquals(3, count(man, R.id.recyclerView_jingpin));
        assertEquals(6, count(man, R.id.recyclerView_tuijian));
        assertEquals(3, count(man, R.id.recyclerView_mianfei));
        assertEquals(3, count(man, R.id.recyclerview_wanben));
        assertTrue(row(rv(man, R.id.recyclerView_jingpin), 0).contains("九霄剑尊"));
        assertTrue(row(rv(man, R.id.recyclerview_caini), 0).contains("玄幻·连载中·235万字"));
        // An adapter count and the laid-out children differ. This waits until all 3 liked rows are
        // attached as child views, which the zhubian_tv check relies on.
        Ui.waitFor("liked rows shown", () -> rv(man, R.id.recyclerview_caini).getChildCount() == 3);
        assertEquals(View.VISIBLE, man.findViewById(R.id.zhubian_tv).getVisibility());
        assertEquals("玄幻", text(man, R.id.fenleiname_tv));
        assertEquals(2, count(man, R.id.recyclerview_xuanhuan));

        // The banner's first child is taken to be its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) man.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Ui.waitFor("banner book", () -> shadowOf(host).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so later peeks on this host start fresh.
        Intent banner = shadowOf(host).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("b1001", banner.getStringExtra("bookid"));

        // Tapping fenlei_tv moves the block to the next category, replacing both its name and its
        // rows.
        man.findViewById(R.id.fenlei_tv).performClick();
        Ui.waitFor("next category", () -> "都市".equals(text(man, R.id.fenleiname_tv)));
        assertTrue(row(rv(man, R.id.recyclerview_xuanhuan), 0).contains("都市之最强医圣"));

        host.findViewById(R.id.book_city_girl).performClick();
        View girl = child(city, GirlFragment.class);
        Ui.waitFor("female sections", () -> count(girl, R.id.recyclerview_caini) == 3 && count(girl, R.id.recyclerview_xuanhuan) > 0);
        assertTrue(row(rv(girl, R.id.recyclerView_jingpin), 0).contains("凤倾天下"));
        assertEquals("古言", text(girl, R.id.fenleiname_tv));
        Ui.waitFor("female liked rows shown", () -> rv(girl, R.id.recyclerview_caini).getChildCount() == 3);
        // Switching tabs hides the male storefront view instead of removing it, so its view stays
        // readable.
        assertEquals(View.GONE, man.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheStorefront() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BookCityFragment city = city(host);
        View man = child(city, ManFragment.class);
        Ui.waitFor("male sections", () -> count(man, R.id.recyclerview_caini) == 3);
        assertTrue(row(rv(man, R.id.recyclerview_caini), 0).contains("九霄剑尊"));
        host.findViewById(R.id.book_city_girl).performClick();
        View girl = child(city, GirlFragment.class);
        Ui.waitFor("female sections", () -> count(girl, R.id.recyclerview_caini) == 3);
        assertTrue(row(rv(girl, R.id.recyclerview_caini), 0).contains("凤倾天下"));
        // New categories are saved for the logged-in user directly over HTTP, outside the app, so
        // only a reload can show the changed liked lists.
        new OkHttpClient().newCall(new Request.Builder().url("http://m.api.reader.example/mobile/auth/user/saveUserCategory")
                .post(new FormBody.Builder().add("categoryIds", "c14,c24,").add("accessToken", token).build()).build()).execute().close();

        // Each tab's refresh is checked separately: the female tab first, then the male tab after
        // switching back to it.
        pull(girl);
        Ui.waitFor("refreshed female likes", () -> row(rv(girl, R.id.recyclerview_caini), 0).contains("雾城谜案"));
        host.findViewById(R.id.book_city_man).performClick();
        pull(man);
        Ui.waitFor("refreshed likes", () -> row(rv(man, R.id.recyclerview_caini), 0).contains("星海归途"));
        assertEquals(3, count(man, R.id.recyclerview_caini));
        assertEquals(3, count(man, R.id.recyclerView_jingpin));
    }

    /** Pulls the storefront down; the UI thread stays free during the refresh's 3 s delay. */
    private static void pull(View storefront) {
        View scroll = storefront.findViewById(R.id.man_scroll);
        // t is uptime, used for the event times; start is wall-clock time, used to measure how
        // long dispatching blocked.
        long t = SystemClock.uptimeMillis(), start = System.currentTimeMillis();
        // A down at y=100, a move to y=500 and an up together form a 400 px downward drag on the
        // scroll view.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
        long held = System.currentTimeMillis() - start;
        // A dispatch taking 3 s or more would mean the refresh delay ran on the main thread.
        assertTrue("the pull held the UI thread " + held + " ms", held < 3000);
        // This advances the main looper by 3 s so that the refresh work posted with a delay gets
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void storefrontCountdownsEndWithTheScreen() throws Exception {
        // Threads already running these screens' code are recorded first, so only the countdowns
        // started by this screen are counted.
        Set<Thread> before = ticking(ManFragment.class, GirlFragment.class);
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        BookCityFragment city = city(c.get());
        child(city, ManFragment.class);
        c.get().findViewById(R.id.book_city_girl).performClick();
        child(city, GirlFragment.class);
        // Exactly two new threads are expected, one for each storefront tab.
        Ui.waitFor("both countdowns", () -> {
            Set<Thread> now = ticking(ManFragment.class, GirlFragment.class);
            now.removeAll(before);
            return now.size() == 2;
        });
        Set<Thread> mine = ticking(ManFragment.class, GirlFragment.class);
        mine.removeAll(before);
        // Destroying the host activity must end both threads; the wait fails if either one stays
        // alive.
        c.pause().stop().destroy();
        Ui.waitFor("countdowns ended", () -> mine.stream().noneMatch(Thread::isAlive));
    }

    /** Live threads running code of the given screens (their countdown threads). */
    private static Set<Thread> ticking(Class<?>... screens) {
        // A thread counts when any frame of its stack belongs to an inner or anonymous class of a
        // given screen, meaning the name starts with the class name plus '$'. Frames of the outer
        // class alone do not count. The set keeps each thread once.
        Set<Thread> found = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement f : e.getValue()) {
                for (Class<?> s : screens) {
                    if (f.getClassName().startsWith(s.getName() + "$")) found.add(e.getKey());
                }
            }
        }
        return found;
    }

    @Test
    public void finishedBooksPage() throws Exception {
        // The sex extra "1" selects the channel; the heading and all four lists come from it.
        Activity over = Robolectric.buildActivity(OverActivity.class, new Intent().putExtra("sex", "1")).setup().get();
        View root = over.getWindow().getDecorView();
        Ui.waitFor("finished books", () -> count(root, R.id.zuixin_recycl) == 3);
        assertEquals("男频完本", text(root, R.id.over_sex_tv));
        assertEquals(3, count(root, R.id.jingpin_recycl));
        assertEquals(3, count(root, R.id.jingdian_recycl));
        assertEquals(3, count(root, R.id.qianli_recycl));
        assertTrue(row(rv(root, R.id.jingpin_recycl), 0).contains("剑来天门"));
        assertTrue(row(rv(root, R.id.zuixin_recycl), 0).contains("·完结·"));
        // titles[i] pairs with lists[i]. Each list's heading is the view directly before it in the
        // same parent, so qianli_recycl must be preceded by the first title.
        String[] titles = {"经典完本", "潜力完本", "最新完本"};
        int[] lists = {R.id.qianli_recycl, R.id.zuixin_recycl, R.id.jingdian_recycl};
        for (int i = 0; i < lists.length; i++) {
            ViewGroup box = (ViewGroup) root.findViewById(lists[i]).getParent();
            assertEquals(titles[i], ((TextView) box.getChildAt(box.indexOfChild(root.findViewById(lists[i])) - 1)).getText().toString());
        }
        // The first laid-out child of the list opens details for book b1005.
        rv(root, R.id.jingpin_recycl).getChildAt(0).performClick();
        assertEquals("b1005", Ui.next(over, BookDetailsActivity.class).getIntent().getStringExtra("bookid"));
    }

    @Test
    public void categoriesThenCategoryBooksWithFilters() throws Exception {
        Activity cats = Robolectric.buildActivity(ClassifyActivity.class, new Intent().putExtra("sex", "0")).setup().get();
        View root = cats.getWindow().getDecorView();
        Ui.waitFor("categories", () -> count(root, R.id.classify_recyl) == 4);
        assertEquals("女频分类", text(root, R.id.classify_sex_tv));
        // The category names appear in order, one per line, among the texts of the whole screen.
        assertTrue(Ui.texts(root).contains("古言\n现言\n幻情\n悬疑"));
        // The second category (index 1) opens its book list, and its name becomes that screen's
        // heading.
        rv(root, R.id.classify_recyl).getChildAt(1).performClick();
        Activity books = Ui.next(cats, ClassifyDetilsActivity.class);
        View d = books.getWindow().getDecorView();
        ListView list = d.findViewById(R.id.classify_lv);
        assertEquals("现言", text(d, R.id.classify_sex_tv));
        Ui.waitFor("category books", () -> count(d, R.id.classify_lv) == 3);
        assertEquals("总裁的契约新娘|花开半夏|时光里的你", names(list));

        // The filters combine across groups. btn_8 reorders the 3 books and btn_4 leaves 2. btn_2
        // then leaves 1. btn_5 replaces btn_4 in the word-count group and leaves none. btn_1
        // replaces btn_2 in the state group and brings back one book.
        d.findViewById(R.id.btn_8).performClick();
        Ui.waitFor("by word count", () -> names(list).equals("总裁的契约新娘|时光里的你|花开半夏"));
        assertEquals("字数", text(d, R.id.renqi_tv));
        d.findViewById(R.id.btn_4).performClick();
        Ui.waitFor("under a million", () -> names(list).equals("时光里的你|花开半夏"));
        assertEquals("100万字以下", text(d, R.id.zishu_tv));
        d.findViewById(R.id.btn_2).performClick();
        Ui.waitFor("finished", () -> names(list).equals("时光里的你"));
        assertEquals("完结", text(d, R.id.state_tv));
        d.findViewById(R.id.btn_5).performClick();
        Ui.waitFor("no finished book of a million words", () -> list.getCount() == 0);
        d.findViewById(R.id.btn_1).performClick();
        Ui.waitFor("ongoing, a million words and more", () -> names(list).equals("总裁的契约新娘"));
    }

    private static String names(AdapterView<?> list) {
        // This joins the first text line of each row with '|' and gives an empty string for an
        // empty list. The first line is taken to be the book name.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(row(list, i).split("\n")[0]);
        }
        return sb.toString();
    }

    @Test
    public void freeTodayListsBothChannelsWithCountdown() throws Exception {
        // Threads already running this screen's code are excluded, so the new countdown can be
        // found later.
        Set<Thread> before = ticking(Free_time_todayActivity.class);
        ActivityController<Free_time_todayActivity> c = Robolectric.buildActivity(Free_time_todayActivity.class, new Intent().putExtra("sex", "1")).setup();
        Activity free = c.get();
        View root = free.getWindow().getDecorView();
        // Both channel grids must hold 6 books whatever the sex extra is.
        Ui.waitFor("free books", () -> count(root, R.id.xianmian_man_grdv) == 6 && count(root, R.id.xianmian_woman_grdv) == 6);
        assertTrue(row(root.findViewById(R.id.xianmian_woman_grdv), 0).contains("花开半夏"));
        Ui.waitFor("the countdown", () -> shownSeconds(root) > 0);
        // Setting the hour to 24 makes the lenient Calendar roll over to 00:00 of the next day.
        // left is the number of seconds from now until then, so at 23:00:00 it is 3600.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 24);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long left = (midnight.getTimeInMillis() - System.currentTimeMillis()) / 1000, shown = shownSeconds(root);
        // The shown countdown may differ from the computed one by up to 3 s, which allows for
        // ticks between reading the clock and reading the views.
        assertTrue("shown " + shown + " s, left " + left + " s", Math.abs(shown - left) <= 3);
        AdapterView<?> man = root.findViewById(R.id.xianmian_man_grdv);
        man.performItemClick(man.getAdapter().getView(0, null, man), 0, 0);
        assertEquals("b1003", Ui.next(free, BookDetailsActivity.class).getIntent().getStringExtra("bookid"));

        // Exactly one new thread runs this screen's code, and it must end once the activity is
        // destroyed.
        Set<Thread> mine = ticking(Free_time_todayActivity.class);
        mine.removeAll(before);
        assertEquals(1, mine.size());
        c.pause().stop().destroy();
        Ui.waitFor("countdown ended", () -> mine.stream().noneMatch(Thread::isAlive));
    }

    private static long shownSeconds(View root) {
        // Hours, minutes and seconds are read from three views; for example 05, 12 and 30 give
        // 5*3600 + 12*60 + 30 = 18750. Text that is not a number throws NumberFormatException.
        return Long.parseLong(text(root, R.id.hour_tv)) * 3600 + Long.parseLong(text(root, R.id.minus_tv)) * 60
                + Long.parseLong(text(root, R.id.secend_tv));
    }
}
