/*
 * Checks that Main's lifecycle calls, touches, keys and low-memory warnings reach the core, as
 * recorded by ShadowApp, and that the screenshot flow shows and then removes its overlay. Events
 * go to the core through the GL thread, so each check on ShadowApp comes after TestSupport.glSync.
 * The screenshot test drives GLView's renderer by hand with a GL10 proxy instead of a running GL
 * thread.
 */
package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    @Test public void lifecycleAndInputReachTheCoreThroughTheGlThread() throws Exception {
        ActivityController<Main> c = TestSupport.startMain();
        Main main = c.get();
        // Starting Main reports start and resume to the core once each.
        assertEquals(1, ShadowApp.count("start"));
        assertEquals(1, ShadowApp.count("resume"));

        // Times are given in milliseconds and reach the core in seconds: this down event at time
        // 2500 arrives as 2.5, with pointer id 0 at (10, 20).
        MotionEvent down = MotionEvent.obtain(1000, 2500, MotionEvent.ACTION_DOWN, 10, 20, 0);
        assertTrue(main.view().dispatchTouchEvent(down));
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 11; at[1].x = 50; at[1].y = 60;
        // One move with two pointers gives one core event per pointer. The four events are
        // therefore the down, pointer 0's move, pointer 1's move at (50, 60) and time 2.6, and the
        // back key.
        main.view().dispatchTouchEvent(MotionEvent.obtain(1000, 2600, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Back is taken and handed over as a key (pointer id -1); other keys go on to the activity.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The view does not consume volume up: it returns false and adds no core event.
        assertFalse(main.view().onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        main.onLowMemory();
        TestSupport.glSync();
        assertEquals(4, ShadowApp.inputEvents.size());
        assertArrayEquals(new Object[] {MotionEvent.ACTION_DOWN, 0, 10f, 20f, 2.5}, ShadowApp.inputEvents.get(0));
        assertArrayEquals(new Object[] {MotionEvent.ACTION_MOVE, 1, 50f, 60f, 2.6}, ShadowApp.inputEvents.get(2));
        assertEquals(GLView.KEY_POINTER_ID, ShadowApp.inputEvents.get(3)[1]);
        // A low-memory warning reaches the core as one onMemoryWarning call and does not finish
        // the activity.
        assertFalse(main.isFinishing());
        assertEquals(1, ShadowApp.count("onMemoryWarning"));

        // Pausing saves and suspends the core once each, and resuming sends a second resume.
        c.pause();
        TestSupport.glSync();
        assertEquals(1, ShadowApp.count("save"));
        assertEquals(1, ShadowApp.count("suspend"));
        c.resume();
        TestSupport.glSync();
        assertEquals(2, ShadowApp.count("resume"));
        c.pause().stop().destroy();
        // stop is counted without glSync, so it has been recorded by the time destroy returns.
        assertEquals(1, ShadowApp.count("stop"));
    }

    /**
     * While the keyguard is in restricted input mode, resuming the activity does not resume the
     * core. The resume is sent once ACTION_USER_PRESENT arrives.
     */
    @Test public void lockedScreenDefersResumeUntilUnlock() throws Exception {
        ActivityController<Main> c = TestSupport.startMain();
        c.pause();
        shadowOf((KeyguardManager) c.get().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        c.resume();
        TestSupport.glSync();
        assertEquals(1, ShadowApp.count("resume"));
        c.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestSupport.idle();
        TestSupport.glSync();
        assertEquals(2, ShadowApp.count("resume"));
    }

    @Test public void screenshotIsShownAfterAFrameAndHiddenAfterTheNext() throws Exception {
        Main main = TestSupport.startMain().get();
        // Every GL10 call on this proxy returns null, which is enough for the renderer to run
        // without a real GL context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> null);
        GLView.Renderer renderer = main.view().m_renderer;
        // A 4 by 6 surface sets the core's view width to 4, and the screenshot taken below has
        // that width.
        renderer.onSurfaceChanged(gl, 4, 6);
        assertEquals(4, ShadowApp.viewW);

        main.m_screenshot.takeAsync();
        // While a screenshot is pending, the orientation is held at sensor portrait. It returns to
        // portrait once the shot is stopped and a later frame has run.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
        renderer.onDrawFrame(gl);
        TestSupport.idle();
        Main.Screenshot shot = main.m_screenshot;
        // After the frame and idling, the shot's view has been added to its layout with a bitmap 4
        // pixels wide.
        assertTrue(shot.m_layout.indexOfChild(shot.m_view) >= 0);
        assertEquals(4, shot.m_bitmap.getWidth());

        shot.stop();
        renderer.onDrawFrame(gl);
        // One second of main-looper time is allowed before checking that the view is gone and the
        // bitmap is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shot.m_layout.indexOfChild(shot.m_view) < 0);
        assertNull(shot.m_bitmap);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // Each drawn frame runs the core, so the two frames give at least two run calls.
        assertTrue(ShadowApp.count("run") >= 2);
    }
}
