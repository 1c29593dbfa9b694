/*
 * Drives the app's first launch under Robolectric and prints what each screen shows. It builds
 * NbActivity, accepts the agreement dialog, then follows the splash screen to whichever activity
 * it starts next. If that is the reading-preference screen, it picks a gender and a category and
 * submits before going on to the main screen. Each step moves on by reading the intent the
 * previous activity started, and show prints the texts visible at that point.
 */
package com.ixterix.read;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;

import com.ixterix.read.activity.Gender_Selection_Activity;
import com.ixterix.read.activity.MainActivity;
import com.ixterix.read.activity.NbActivity;
import com.ixterix.read.activity.Program_Entry_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README: mvn -q test -Dtest=AppStart), not a test: runs the app from its launcher
 * against the backend stand-in as a user would and prints what each screen shows. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Ui.backend();
        Activity nb = Robolectric.buildActivity(NbActivity.class).setup().get();
        // The agreement is taken to be the most recent dialog, so it must be the last dialog shown
        // while NbActivity was set up.
        Dialog agreement = ShadowDialog.getLatestDialog();
        show("first start", agreement.getWindow().getDecorView());
        agreement.findViewById(R.id.hh_agree_tv).performClick();

        Activity splash = Ui.next(nb, Program_Entry_Activity.class);
        Ui.waitFor("the splash to hand over", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Only the class name of the started intent decides the branch; any target other than
        // MainActivity is treated as the gender selection screen.
        boolean toMain = shadowOf(splash).peekNextStartedActivity().getComponent().getClassName().endsWith("MainActivity");
        Activity next = toMain ? Ui.next(splash, MainActivity.class) : Ui.next(splash, Gender_Selection_Activity.class);
        if (next instanceof Gender_Selection_Activity) {
            Gender_Selection_Activity prefs = (Gender_Selection_Activity) next;
            GridView grid = prefs.findViewById(R.id.gv_man_selecter);
            Ui.waitFor("the categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
            // This picks the male view, then clicks the grid's first category using a freshly
            // built row view for position 0.
            prefs.findViewById(R.id.view_man).performClick();
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            show("reading preferences", prefs.getWindow().getDecorView());
            prefs.findViewById(R.id.phone_login_submit).performClick();
            Ui.waitFor("the main screen", () -> shadowOf(prefs).peekNextStartedActivity() != null);
            next = Ui.next(prefs, MainActivity.class);
        }
        Activity main = next;
        Ui.settle(3000);
        show("main screen", main.getWindow().getDecorView());
    }

    private static void show(String screen, android.view.View root) {
        // Main-looper tasks due within the next 100 ms run first, so the printed texts include
        // pending updates. Only the first 20 lines are printed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        System.out.println("==== " + screen);
        String[] lines = Ui.texts(root).split("\n");
        for (int i = 0; i < Math.min(lines.length, 20); i++) {
            System.out.println("  " + lines[i]);
        }
    }
}
