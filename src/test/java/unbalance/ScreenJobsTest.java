/*
 * Checks screen jobs the core starts through AndroidView: message boxes, the keep-screen-on flag,
 * the wait spinner's visibility and placement, and the status bar following orientation. Each call
 * is followed by TestSupport.idle before the window or views are checked. Two helpers find the
 * spinner in the view tree and test window flags.
 */
package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * Searches the tree depth first and returns the first ProgressBar found, or null if there is
     * none. The wait test takes the first one found to be the wait spinner.
     */
    private static ProgressBar spinner(View v) {
        if (v instanceof ProgressBar) return (ProgressBar) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ProgressBar p = spinner(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /**
     * True when any bit of flag is set in the window's current attributes.
     */
    private static boolean hasFlag(Main main, int flag) {
        return (main.getWindow().getAttributes().flags & flag) != 0;
    }

    @Test public void messageBoxShowsTitleAndMessage() {
        TestSupport.startMain();
        AndroidView.msgBox("Note", "Saved.");
        TestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Note", shadowOf(dialog).getTitle().toString());
        assertEquals("Saved.", shadowOf(dialog).getMessage().toString());
    }

    /**
     * true adds FLAG_KEEP_SCREEN_ON to the window and false clears it.
     */
    @Test public void keepScreenOnSetsAndClearsTheFlag() {
        Main main = TestSupport.startMain().get();
        AndroidView.setKeepScreenOn(true);
        TestSupport.idle();
        assertTrue(hasFlag(main, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        AndroidView.setKeepScreenOn(false);
        TestSupport.idle();
        assertFalse(hasFlag(main, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    @Test public void waitSpinnerShowsHidesAndIsPlaced() {
        Main main = TestSupport.startMain().get();
        ProgressBar wait = spinner(main.getWindow().getDecorView());
        // Showing makes the spinner VISIBLE, and hiding makes it INVISIBLE rather than GONE.
        AndroidView.showWait(true);
        TestSupport.idle();
        assertEquals(View.VISIBLE, wait.getVisibility());
        AndroidView.showWait(false);
        TestSupport.idle();
        assertEquals(View.INVISIBLE, wait.getVisibility());

        // The spinner is centred in the rectangle given as x, y, width and height: for a spinner
        // 40 pixels wide, leftMargin is (300 - 40) / 2 + 100 = 230.
        AndroidView.setWaitRect(100, 200, 300, 400);
        TestSupport.idle();
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) wait.getLayoutParams();
        assertEquals((300 - wait.getWidth()) / 2 + 100, at.leftMargin);
        assertEquals((400 - wait.getHeight()) / 2 + 200, at.topMargin);
        // A negative x drops the rectangle and centres the spinner in its parent.
        AndroidView.setWaitRect(-1, 200, 300, 400);
        TestSupport.idle();
        at = (RelativeLayout.LayoutParams) wait.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, at.getRules()[RelativeLayout.CENTER_IN_PARENT]);
    }

    /**
     * Landscape sets FLAG_FULLSCREEN to hide the status bar, and portrait clears it.
     */
    @Test public void orientationChangeTogglesTheStatusBar() {
        ActivityController<Main> c = TestSupport.startMain();
        Configuration land = new Configuration(c.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land);
        assertTrue(hasFlag(c.get(), WindowManager.LayoutParams.FLAG_FULLSCREEN));
        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        c.configurationChange(port);
        assertFalse(hasFlag(c.get(), WindowManager.LayoutParams.FLAG_FULLSCREEN));
    }
}
