/*
 * Drives the launcher's PreviewFragment against a bitmap-backed ScreenSurfaceHolder. The test
 * calls the surface callbacks itself, as a real surface would, then reads the shown frames to
 * check the intro, the moving columns and the freeze while touched. Drawing runs on another
 * thread, so checks poll with timeouts rather than expecting a frame at once.
 */
package com.mellevex.matrixlivewallpaper.fragments;

import static com.mellevex.matrixlivewallpaper.Frames.await;
import static com.mellevex.matrixlivewallpaper.Frames.greenPixels;
import static com.mellevex.matrixlivewallpaper.Frames.moving;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.mellevex.matrixlivewallpaper.R;
import com.mellevex.matrixlivewallpaper.activities.SetWallpaperActivity;
import com.mellevex.matrixlivewallpaper.misc.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import screen.ScreenSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewFragmentTest {

    static final int W = 1080, H = 1920;

    ActivityController<SetWallpaperActivity> controller;
    PreviewFragment preview;
    ScreenSurfaceHolder screen = new ScreenSurfaceHolder(W, H);

    @Before
    public void openLauncherWithAScreen() {
        controller = Robolectric.buildActivity(SetWallpaperActivity.class).setup();
        // Restores the static settings, so a previous test's values do not change the grid or the
        // intro.
        Utils.loadVariablesFromPref(controller.get());
        preview = (PreviewFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_surface);
        // Robolectric creates no real surface, so the fragment gets the holder through its
        // callbacks, created and then sized.
        preview.surfaceCreated(screen);
        preview.surfaceChanged(screen, 0, W, H);
    }

    @After
    public void closeLauncher() {
        controller.pause().stop().destroy();
    }

    @Test
    public void previewPlaysTheIntroThenDrawsMovingGreenColumns() throws InterruptedException {
        // The intro draws only in the top eighth at first.
        assertTrue(await(3000, () -> greenPixels(screen.shownFrame(), 0, H / 8) > 0));
        assertEquals(0, greenPixels(screen.shownFrame(), H / 8, H));

        // The 30 s allows the intro to finish before columns fill the second eighth, where more
        // than 1000 green pixels means real columns.
        assertTrue(await(30000, () -> greenPixels(screen.shownFrame(), H / 8, H / 4) > 1000));
        assertTrue(moving(screen));
    }

    @Test
    public void touchOnThePreviewFreezesTheColumnsUntilLifted() throws InterruptedException {
        // The test expects columns within 3 s after this call, without waiting out the intro.
        preview.resetWallpaper(false, false);
        assertTrue(await(3000, () -> greenPixels(screen.shownFrame(), H / 8, H / 4) > 1000));

        long t = SystemClock.uptimeMillis();
        // Sent through the surface view, so the fragment's own touch handling receives it.
        preview.surfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, W / 2f, H / 2f, 0));
        assertFalse(moving(screen));
        preview.surfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, W / 2f, H / 2f, 0));
        assertTrue(moving(screen));
    }
}
