package com.mellevex.matrixlivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.function.BooleanSupplier;

import screen.ScreenSurfaceHolder;

/** What the tests read off the screen stand-in's frames. */
public final class Frames {

    /** Pixels between rows top and bottom (exclusive) that are clearly green. */
    public static int greenPixels(Bitmap frame, int top, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int c = frame.getPixel(x, y);
                if (Color.green(c) > 100 && Color.green(c) > Color.red(c) + 40) n++;
            }
        }
        return n;
    }

    /** Whether the screen shows another picture 300 ms later. */
    public static boolean moving(ScreenSurfaceHolder screen) throws InterruptedException {
        Thread.sleep(100);
        Bitmap first = screen.shownFrame();
        Thread.sleep(300);
        return !first.sameAs(screen.shownFrame());
    }

    /** Waits up to the given time for the condition, and tells whether it came true. */
    public static boolean await(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }
}
