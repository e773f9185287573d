/*
 * A live wallpaper service whose engine ties one MatrixUpdateThread to the system's surface
 * callbacks. A size change or becoming visible starts a fresh thread, after first stopping the
 * previous one, while hiding or destroying the surface stops it. Touches go to whichever thread is
 * current. Each start reloads settings from preferences, so only saved settings reach the
 * wallpaper. The engine is also the thread's callback and records in a separate internal
 * preference file that the intro was shown, which later starts read.
 */
package com.mellevex.matrixlivewallpaper.services;

import android.content.Context;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.mellevex.matrixlivewallpaper.misc.Constants;
import com.mellevex.matrixlivewallpaper.misc.MatrixUpdateThread;
import com.mellevex.matrixlivewallpaper.misc.Utils;

/**
 * The live wallpaper: its engine runs a MatrixUpdateThread on the home screen while it is
 * visible, the way PreviewFragment runs one on the preview.
 */
public class MatrixService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Each call makes a new engine with its own holder and thread; engines share only the
        // Constants statics and the preferences.
        return new MatrixEngine();
    }

    class MatrixEngine extends Engine implements MatrixUpdateThread.MatrixUpdateThreadInterface {

        SurfaceHolder surfaceHolder;

        /**
         * Replaced on every start and kept after a stop, so the null checks below matter only
         * before the first start.
         */
        MatrixUpdateThread matrixThread;

        /**
         * Both stay 0 until the first onSurfaceChanged.
         */
        int screenWidth, screenHeight;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.surfaceHolder = surfaceHolder;
            // Without this the system does not deliver touches to onTouchEvent.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            surfaceHolder = holder;
            screenWidth = width;
            screenHeight = height;
            // The thread takes the size in its constructor, so a new size needs a new thread to
            // get a new grid.
            startMatrix();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Every visible=true restarts the thread, even one already running.
            if (visible) startMatrix();
            else stopMatrix();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            stopMatrix();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // ACTION_DOWN and ACTION_MOVE pass the first pointer's position and ACTION_UP clears
            // it. Other actions, such as ACTION_CANCEL or a second finger, reach no branch.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    if (matrixThread != null) matrixThread.addTouchCoords(event.getX(), event.getY());
                } break;

                case MotionEvent.ACTION_UP: {
                    if (matrixThread != null) matrixThread.removeTouchCoords();
                } break;
            }
            super.onTouchEvent(event);
        }

        /**
         * Replaces the running thread, so only one draws to the holder. The intro plays until
         * introShown has been called once.
         */
        private void startMatrix() {
            stopMatrix();
            // Picks up settings saved since the last start; unsaved in-memory Constants changes
            // are overwritten here.
            Utils.loadVariablesFromPref(MatrixService.this);
            // The intro plays only when the setting is on and the flag is unset. The flag lives in
            // INTERNAL_PREF_NAME, which saveVariablesToPref never writes.
            boolean playIntro = Constants.SHOW_INTRO_ANIM && !getSharedPreferences(Constants.INTERNAL_PREF_NAME, Context.MODE_PRIVATE)
                    .getBoolean(Constants.PREF_KEY_INTRO_SHOWN, false);
            // Passing this makes the engine receive introShown.
            matrixThread = new MatrixUpdateThread(MatrixService.this, surfaceHolder, new int[]{screenWidth, screenHeight}, playIntro, false, this);
            matrixThread.start();
        }

        private void stopMatrix() {
            if (matrixThread != null) matrixThread.stopThread();
        }

        @Override
        public void introShown() {
            // Once set, every later startMatrix computes playIntro as false, whatever
            // SHOW_INTRO_ANIM says.
            getSharedPreferences(Constants.INTERNAL_PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(Constants.PREF_KEY_INTRO_SHOWN, true).apply();
        }
    }
}
