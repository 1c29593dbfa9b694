/*
 * Covers the first screens under Robolectric: NbActivity's agreement dialog and the consent it
 * stores; the splash, which logs in and picks the next screen from the logstate flag; the
 * preference screen, which saves picked categories; and MainActivity's tabs, restore, back-to-quit
 * and update check. Each test starts from Ui.backend, and tests that need a session call Ui.login
 * before building an activity. State is checked in SharedPreferences (loginUser, xers and
 * App.preferences), in the intents each activity starts, and by a plain OkHttp GET where the
 * server keeps the result.
 */
package com.ixterix.read;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.ixterix.read.activity.Gender_Selection_Activity;
import com.ixterix.read.activity.MainActivity;
import com.ixterix.read.activity.NbActivity;
import com.ixterix.read.activity.Program_Entry_Activity;
import com.ixterix.read.ui.fragment.BookCityFragment;
import com.ixterix.read.ui.fragment.BookRackFragment;
import com.ixterix.read.ui.fragment.MyFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4: agreement, splash, reading preferences, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Ui.backend();
    }

    @Test
    public void firstStartAgreeStoresConsentAndOpensSplash() {
        NbActivity nb = Robolectric.buildActivity(NbActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(Ui.texts(agreement.getWindow().getDecorView()).contains("用户协议与隐私政策"));
        agreement.findViewById(R.id.hh_agree_tv).performClick();
        assertFalse(agreement.isShowing());
        // Agreeing stores isFirst = 1 in loginUser, closes the dialog, starts the splash and
        // finishes NbActivity.
        assertEquals(1, prefs("loginUser").getInt("isFirst", 0));
        assertStarted(nb, Program_Entry_Activity.class);
        assertTrue(nb.isFinishing());

        // The count taken before the second start shows that no new dialog appears once isFirst is
        // set.
        int dialogs = ShadowDialog.getShownDialogs().size();
        NbActivity again = Robolectric.buildActivity(NbActivity.class).setup().get();
        assertEquals("no agreement after the first start", dialogs, ShadowDialog.getShownDialogs().size());
        assertStarted(again, Program_Entry_Activity.class);
    }

    @Test
    public void firstStartExitCloses() {
        NbActivity nb = Robolectric.buildActivity(NbActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.hh_exit_tv).performClick();
        assertTrue(nb.isFinishing());
        assertNull(shadowOf(nb).getNextStartedActivity());
        // Exiting starts nothing and leaves isFirst at its default 0.
        assertEquals(0, prefs("loginUser").getInt("isFirst", 0));
    }

    @Test
    public void splashLogsInAndOpensPreferencesWhileNotSet() throws Exception {
        // With logstate unset the splash goes to the preference screen. The token it stored must
        // be accepted by the user info endpoint.
        String token = splashTo(Gender_Selection_Activity.class);
        assertEquals("200", get("/mobile/auth/user/getUserInfo?accessToken=" + token).getString("code"));
    }

    @Test
    public void splashOpensMainOncePreferencesAreSet() throws Exception {
        // commit writes at once, so the flag is already set when the splash starts.
        App.editor.putBoolean("logstate", true).commit();
        splashTo(MainActivity.class);
    }

    @Test
    public void preferencesSaveCategoriesAndOpenMain() throws Exception {
        String token = Ui.login("dev-test-0001");
        Gender_Selection_Activity screen = Robolectric.buildActivity(Gender_Selection_Activity.class).setup().get();
        GridView grid = screen.findViewById(R.id.gv_man_selecter);
        // The category grid fills from the server with four entries.
        Ui.waitFor("the categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        screen.findViewById(R.id.view_man).performClick();
        for (int i : new int[]{0, 3, 0}) { // tick 玄幻 and 科幻, untick 玄幻
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        // Submitting must set logstate true and start the main screen. The index for sex 1 then
        // shows whether the ticked category was saved.
        screen.findViewById(R.id.phone_login_submit).performClick();
        Ui.waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertStarted(screen, MainActivity.class);
        assertTrue(App.preferences.getBoolean("logstate", false));
        JSONArray like = get("/mobile/book/index?accessToken=" + token + "&sex=1")
                .getJSONObject("data").getJSONArray("XiHuan");
        assertEquals("the picked category (科幻) leads", "c14", like.getJSONObject(0).getString("category"));
    }

    @Test
    public void sexTappedBeforeCategoriesLoad() throws Exception {
        Ui.login("dev-test-0001");
        // created only: the categories' answer waits on the main looper until the test idles it
        Gender_Selection_Activity screen = Robolectric.buildActivity(Gender_Selection_Activity.class).create().get();
        // Switching sex before the categories arrive must already show the man grid, which fills
        // once the looper runs.
        screen.findViewById(R.id.view_woman).performClick();
        screen.findViewById(R.id.view_man).performClick();
        GridView grid = screen.findViewById(R.id.gv_man_selecter);
        assertEquals(View.VISIBLE, grid.getVisibility());
        Ui.waitFor("the categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
    }

    @Test
    public void mainTabsSwitchFragments() throws Exception {
        MainActivity main = mainScreen();
        assertEquals(BookRackFragment.class, shown(main));
        // Tabs and fragments pair by index. Each click must show its fragment alone and select its
        // own tab.
        int[] tabs = {R.id.ll_bookcity, R.id.ll_my, R.id.ll_bookrack};
        Class<?>[] fragments = {BookCityFragment.class, MyFragment.class, BookRackFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(fragments[i], shown(main));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
    }

    @Test
    public void mainKeepsTabWhenRecreated() throws Exception {
        Ui.login("dev-test-0001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.ll_bookcity).performClick();
        // recreate rebuilds the activity from saved state. The book city tab must stay shown and
        // selected, and the container must hold only the two fragments that existed before.
        MainActivity main = controller.recreate().get();
        assertEquals(BookCityFragment.class, shown(main));
        assertTrue(main.findViewById(R.id.ll_bookcity).isSelected());
        assertFalse(main.findViewById(R.id.ll_bookrack).isSelected());
        int inContainer = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            inContainer += f.getId() == R.id.fl_container ? 1 : 0;
        }
        assertEquals("the restored fragments, none added again", 2, inContainer);
    }

    @Test
    public void backTwiceQuits() throws Exception {
        MainActivity main = mainScreen();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed with a toast and does not finish the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager old = System.getSecurityManager();
        // The second back calls System.exit. A manager that throws on checkExit turns the exit
        // into an exception the test can catch, and its empty checkPermission lets setting and
        // restoring the manager go through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second back did not quit");
        } catch (SecurityException quit) {
            // The activity is already finishing when the exception arrives, so finish is called
            // before the exit.
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void equalVersionShowsNoUpdateDialog() throws Exception {
        mainScreen();
        // After the version check has had time to answer, no alert dialog may have been shown.
        Ui.settle(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static MainActivity mainScreen() throws Exception {
        Ui.login("dev-test-0001");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idles the main looper so pending fragment transactions run. Returns the class of the single
     * added, unhidden fragment in fl_container, fails if two qualify, and gives null if none does.
     */
    private static Class<?> shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_container && f.isAdded() && !f.isHidden()) {
                assertNull("one fragment shows", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    /**
     * Starts the splash and waits until it starts its next screen. Checks the target and that the
     * splash finished, then returns the token stored in xers. The default string "null" marks a
     * missing token.
     */
    private static String splashTo(Class<?> next) throws Exception {
        Activity splash = Robolectric.buildActivity(Program_Entry_Activity.class).setup().get();
        Ui.waitFor("the splash to hand over", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertStarted(splash, next);
        assertTrue(splash.isFinishing());
        String token = prefs("xers").getString("accessToken", "null");
        assertNotEquals("null", token);
        return token;
    }

    /**
     * Consumes the next started intent of from and compares its class name.
     */
    private static void assertStarted(Activity from, Class<?> cls) {
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Synchronous GET on the reader backend, parsed as a JSON object.
     */
    private static JSONObject get(String pathAndQuery) throws Exception {
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder()
                .url("http://m.api.reader.example" + pathAndQuery).build()).execute().body().string());
    }
}
