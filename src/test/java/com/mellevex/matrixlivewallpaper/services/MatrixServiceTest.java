/*
 * Runs MatrixService's engine on a bitmap-backed ScreenSurfaceHolder and reads the posted frames.
 * The tests check that columns move, that a held touch freezes them, that hiding stops drawing and
 * showing starts exactly one thread, and that the intro plays once. Tests call the engine's
 * callbacks in the system's order: onCreate in setup, a size change to start, and the surface
 * destroyed in teardown so the drawing thread ends. Waits use timeouts, because frames come from
 * the drawing thread.
 */
package com.mellevex.matrixlivewallpaper.services;

import static com.mellevex.matrixlivewallpaper.Frames.await;
import static com.mellevex.matrixlivewallpaper.Frames.greenPixels;
import static com.mellevex.matrixlivewallpaper.Frames.moving;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mellevex.matrixlivewallpaper.misc.Constants;
import com.mellevex.matrixlivewallpaper.misc.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import screen.ScreenSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatrixServiceTest {

    static final int W = 1080, H = 1920;

    MatrixService service;
    MatrixService.MatrixEngine engine;
    /**
     * Counts and copies each posted frame, and the tests read it from their own thread.
     */
    ScreenSurfaceHolder screen = new ScreenSurfaceHolder(W, H);

    @Before
    public void startWallpaper() {
        // Runs the service's onCreate, as the system would before asking for an engine.
        service = Robolectric.setupService(MatrixService.class);
        Utils.loadVariablesFromPref(service);
        engine = (MatrixService.MatrixEngine) service.onCreateEngine();
        // Stores the holder and enables touches; no thread runs until show().
        engine.onCreate(screen);
    }

    @After
    public void stopWallpaper() {
        // Stops the current thread so it does not keep drawing into the next test's run.
        engine.onSurfaceDestroyed(screen);
    }

    /** The system's first call that starts the drawing; onVisibilityChanged(true) follows. */
    void show() {
        engine.onSurfaceChanged(screen, 0, W, H);
    }

    @Test
    public void wallpaperDrawsMovingGreenColumns() throws InterruptedException {
        // The intro switched off and saved: the engine loads that before deciding on the intro.
        Constants.SHOW_INTRO_ANIM = false;
        // Saved as false, then set back to true in memory, so columns appearing without the intro
        // prove startMatrix reloads from preferences.
        Utils.saveVariablesToPref(service);
        Constants.SHOW_INTRO_ANIM = true;
        show();

        // The columns grow down from the top, one row a frame.
        assertTrue(await(3000, () -> greenPixels(screen.shownFrame(), H / 8, H / 4) > 1000));
        // A later frame differs, so the columns move.
        assertTrue(moving(screen));
    }

    @Test
    public void touchHeldFreezesColumnsUntilLifted() throws InterruptedException {
        // Sets the intro-shown flag, so the start below skips the intro.
        engine.introShown();
        show();
        // More than 1000 green pixels in the top eighth means columns and not just the intro
        // cursor.
        assertTrue(await(3000, () -> greenPixels(screen.shownFrame(), 0, H / 8) > 1000));
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, W / 2f, H / 2f, 0));
        // While the touch is held, frames 300 ms apart are identical.
        assertFalse(moving(screen));
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, W / 2f, H / 2f, 0));
        assertTrue(moving(screen));
    }

    @Test
    public void hiddenStopsDrawingAndVisibleStartsOneThreadAgain() throws InterruptedException {
        engine.introShown();
        show();
        // More than three frames shows the thread is drawing before it is hidden.
        assertTrue(await(3000, () -> screen.framesPosted() > 3));

        // Taken before hiding, because a later start replaces the field.
        Thread first = engine.matrixThread;
        engine.onVisibilityChanged(false);
        first.join(2000);
        assertFalse(first.isAlive());
        int posted = screen.framesPosted();
        Thread.sleep(300);
        // No frame is posted after the thread ends, so nothing else draws.
        assertEquals(posted, screen.framesPosted());

        engine.onVisibilityChanged(true);
        Thread second = engine.matrixThread;
        // A second visible=true replaces the running thread, and the one it replaced must end.
        engine.onVisibilityChanged(true);
        second.join(2000);
        assertFalse(second.isAlive());
        // The newest thread goes on posting frames.
        assertTrue(await(3000, () -> screen.framesPosted() > posted + 3));
    }

    @Test
    public void introPlaysOnceAtTheTop() throws InterruptedException {
        show();
        // The cursor blinks in the top left corner while the rest of the screen stays black.
        assertTrue(await(3000, () -> greenPixels(screen.shownFrame(), 0, H / 8) > 0));
        // Nothing green below the top eighth while the intro runs.
        assertEquals(0, greenPixels(screen.shownFrame(), H / 8, H));

        // The intro ends by calling introShown, which sets this flag.
        assertTrue(await(30000, this::introShownSaved));
        engine.onVisibilityChanged(false);
        // Showing again restarts with the flag set, so columns come without the intro.
        engine.onVisibilityChanged(true);
        assertTrue(await(3000, () -> greenPixels(screen.shownFrame(), H / 8, H / 4) > 1000));
    }

    /**
     * Reads the flag from the internal preference file that MatrixEngine.introShown writes.
     */
    boolean introShownSaved() {
        return service.getSharedPreferences(Constants.INTERNAL_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(Constants.PREF_KEY_INTRO_SHOWN, false);
    }
}
