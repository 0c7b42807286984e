package unbalance;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view: its renderer runs the core each frame, and every call into the core (lifecycle,
 * input, results) is queued to the GL thread.
 */
class GLView extends GLSurfaceView {
    // The pointer id of a key event, which no touch can have.
    static final int KEY_POINTER_ID = -1;

    final Renderer m_renderer = new Renderer();
    private volatile boolean m_takeScreenshot;
    private volatile boolean m_hideScreenshot;

    GLView(Context context) {
        super(context);
        setRenderer(m_renderer);
        setFocusableInTouchMode(true);
        queueEvent(new Runnable() { public void run() { App.start(); } });
    }

    class Renderer implements GLSurfaceView.Renderer {
        int m_width, m_height;

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {}

        public void onSurfaceChanged(GL10 gl, int w, int h) {
            m_width = w;
            m_height = h;
            App.setDefViewSize2(w, h);
            App.setViewSize(w, h);
        }

        public void onDrawFrame(GL10 gl) {
            App.run();
            if (m_takeScreenshot) {
                m_takeScreenshot = false;
                final Main main = Main.app();
                main.m_screenshot.onTake(gl, m_width, m_height);
                main.runOnUiThread(new Runnable() { public void run() { main.m_screenshot.show(); } });
            }
            if (m_hideScreenshot) {
                m_hideScreenshot = false;
                Main.app().m_screenshot.onHide();
            }
        }
    }

    // The next drawn frame is kept as the screenshot (Main.Screenshot.onTake, then show).
    void takeScreenshot() { m_takeScreenshot = true; }

    // After the next drawn frame the screenshot fades out (Main.Screenshot.onHide).
    void hideScreenshot() { m_hideScreenshot = true; }

    @Override public void onPause() {
        queueEvent(new Runnable() { public void run() { App.save(); App.suspend(); } });
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        queueEvent(new Runnable() { public void run() { App.resume(); } });
    }

    void onLowMemory() {
        queueEvent(new Runnable() { public void run() { App.onMemoryWarning(); } });
    }

    @Override protected void onDetachedFromWindow() {
        // The GL thread ends with the window, so stop waits (briefly) until the core has run it.
        final CountDownLatch stopped = new CountDownLatch(1);
        queueEvent(new Runnable() { public void run() { App.stop(); stopped.countDown(); } });
        try {
            stopped.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        super.onDetachedFromWindow();
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        final int action = e.getActionMasked();
        final double time = e.getEventTime() / 1000.0;
        int first = e.getActionIndex(), last = first;
        if (action == MotionEvent.ACTION_MOVE) {
            first = 0;
            last = e.getPointerCount() - 1;
        }
        for (int i = first; i <= last; i++) {
            queueInputEvent(action, e.getPointerId(i), e.getX(i), e.getY(i), time);
        }
        return true;
    }

    // Back goes to the core as a key event (pointer id KEY_POINTER_ID); other keys are not taken.
    boolean onKeyEvent(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.KEYCODE_BACK) return false;
        queueInputEvent(e.getAction(), KEY_POINTER_ID, 0, 0, e.getEventTime() / 1000.0);
        return true;
    }

    private void queueInputEvent(final int action, final int id, final float x, final float y, final double time) {
        queueEvent(new Runnable() { public void run() { App.setInputEvent(action, id, x, y, time); } });
    }
}
