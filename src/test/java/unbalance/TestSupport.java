package unbalance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// Shared steps of the tests: start Main as LogoActivity does, run the main looper, wait for the GL
// thread and for background work.
class TestSupport {
    // Returns once the GL thread has run what the start queued (App.start, the start's purchase
    // results), so they are in before a test clears or reads ShadowApp.
    static ActivityController<Main> startMain() {
        ShadowApp.reset();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        idle();
        glSync();
        return controller;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    // Waits until everything queued to the GL thread before this call has run.
    static void glSync() {
        CountDownLatch done = new CountDownLatch(1);
        Main.app().view().queueEvent(done::countDown);
        try {
            if (!done.await(5, TimeUnit.SECONDS)) throw new AssertionError("GL thread did not run");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // Idles the main looper until the condition holds (background threads finish on their own).
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
