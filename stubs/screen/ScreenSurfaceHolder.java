/*
 * Stand-in for a device's screen, which Robolectric lacks: a SurfaceHolder whose Surface is valid
 * and whose canvases draw into a Bitmap. Each posted frame is copied to the shown Bitmap, the
 * picture the screen would show now.
 */
package screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public class ScreenSurfaceHolder implements SurfaceHolder {

    private final Bitmap drawing, shown;
    // Not the holder's own monitor, which the drawing thread holds through the whole intro.
    private final Object lock = new Object();
    private volatile boolean valid = true;
    private int framesPosted;

    private final Surface surface = new Surface() {
        @Override
        public boolean isValid() {
            return valid;
        }
    };

    public ScreenSurfaceHolder(int width, int height) {
        drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** A copy of what the screen shows now. */
    public Bitmap shownFrame() {
        synchronized (lock) {
            return shown.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    public int framesPosted() {
        synchronized (lock) {
            return framesPosted;
        }
    }

    /** An invalid surface is one the system has taken away. */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(drawing);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public Canvas lockHardwareCanvas() {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        if (canvas == null) throw new IllegalArgumentException("canvas is null");
        synchronized (lock) {
            new Canvas(shown).drawBitmap(drawing, 0, 0, null);
            framesPosted++;
        }
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, drawing.getWidth(), drawing.getHeight());
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
