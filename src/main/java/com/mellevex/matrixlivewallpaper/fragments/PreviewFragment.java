/*
 * Draws the matrix animation onto a SurfaceView by running a MatrixUpdateThread, and passes finger
 * positions to that thread. One thread is kept at a time. Every start, whether from onStart, a
 * surface size change or resetWallpaper, stops the previous thread by clearing its run flag and
 * interrupting it. It then builds a new thread from the current surface holder, the size, and the
 * playIntro and isSettingsMode flags. onStop and surface destruction stop the thread without
 * making a new one.
 */
package com.mellevex.matrixlivewallpaper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellevex.matrixlivewallpaper.R;
import com.mellevex.matrixlivewallpaper.misc.MatrixUpdateThread;

public class PreviewFragment extends Fragment implements SurfaceHolder.Callback, View.OnTouchListener, MatrixUpdateThread.MatrixUpdateThreadInterface{

    public SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    MatrixUpdateThread matrixThread;
    /**
     * playIntro is true from view creation until resetWallpaper changes it, and isSettingsMode
     * stays false until then.
     */
    boolean playIntro;
    boolean isSettingsMode;

    /**
     * Both are zero until the first surfaceChanged, so a thread started before that gets a size of
     * zero by zero and is replaced once the real size arrives.
     */
    int screenWidth, screenHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_preview, null);
        initVars();

        surfaceView = v.findViewById(R.id.surface_view);
        surfaceView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        surfaceView.setZOrderOnTop(false);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        surfaceView.setOnTouchListener(this);

        playIntro = true;

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();

        pauseMatrix();
    }

    @Override
    public void onStart() {
        super.onStart();

        startMatrix();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        // Only stores the holder; drawing waits for surfaceChanged, which carries the size.
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {

        screenHeight = height;
        screenWidth = width;

        startMatrix();
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        matrixThread.setRunAllowed(false);
        matrixThread.interrupt();
    }

    private void initVars(){
    }

    private void startMatrix() {

        // Without an attached activity no thread is made, so a reset after detaching does nothing.
        if(getActivity() == null) return;

        if(matrixThread != null) {
            // The old thread is signalled to stop but not waited on before the new one starts.
            matrixThread.setRunAllowed(false);
            matrixThread.interrupt();
        }
        matrixThread = new MatrixUpdateThread(getActivity(), surfaceHolder, new int [] { screenWidth, screenHeight}, playIntro, isSettingsMode, this);
        matrixThread.start();
    }

    private void pauseMatrix(){
        if(matrixThread != null) {
            matrixThread.setRunAllowed(false);
            matrixThread.interrupt();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Raw screen coordinates are sent on press and move and cleared on lift. Returning true
        // keeps the move events coming after the press.
        switch (motionEvent.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                if (matrixThread != null) {
                    matrixThread.addTouchCoords(motionEvent.getRawX(), motionEvent.getRawY());
                }
            } break;

            case MotionEvent.ACTION_UP: {
                if (matrixThread != null) {
                    matrixThread.removeTouchCoords();
                }
            } break;

        }
        return true;
    }

    public void resetWallpaper(boolean playIntro, boolean isSettingsMode){

        // The flags are kept, so later restarts from onStart or a surface change reuse them.
        this.playIntro = playIntro;
        this.isSettingsMode = isSettingsMode;
        startMatrix();
    }

    @Override
    public void introShown() {

    }
}
