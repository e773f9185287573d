/*
 * Unit tests of Utils under Robolectric with native graphics, so real font metrics feed the grid
 * check. They cover clamping of the Gaussian chances, the row and column counts against the
 * drawing geometry, and the round trip of saved settings. Each test first reloads the settings,
 * since the Constants statics would otherwise keep another test's values.
 */
package com.mellevex.matrixlivewallpaper.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.ThreadLocalRandom;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void restoreSettings() {
        Utils.loadVariablesFromPref(context);
    }

    @Test
    public void fillGaussianKeepsEveryChanceWithinTheBlankBounds() {
        double[] chances = new double[2000];
        // A std of 1 is wide next to the bounds, so among 2000 draws both clamps are reached,
        // which the check after the loop requires.
        Utils.fillGaussian(0.45f, 1f, chances, ThreadLocalRandom.current());
        boolean low = false, high = false;
        for (double p : chances) {
            assertTrue(p >= Constants.MIN_EMPTY_COL_PROB && p <= Constants.MAX_EMPTY_COL_PROB);
            low |= p == Constants.MIN_EMPTY_COL_PROB;
            high |= p == Constants.MAX_EMPTY_COL_PROB;
        }
        assertTrue(low && high);

        Utils.fillGaussian(0.3f, 0f, chances, ThreadLocalRandom.current());
        // With std 0 the value is exactly the mean; the tolerance covers widening 0.3f to double.
        assertEquals(0.3, chances[0], 1e-6);
    }

    @Test
    public void rowsAndColumnsAreTheCellsTheDrawingPutsOnTheSurface() {
        // The text size is in pixels, passed straight through with no sp conversion.
        Paint paint = Utils.getNormalGreenPaint(context, 30, Color.WHITE);
        float[] wh = Utils.getCharSize(paint);
        float gapH = 15, gapV = 8;
        int width = 1080, height = 1920;
        int[] rowsCols = Utils.calcNumCharCells(paint, width, height, gapH, gapV);
        int rows = rowsCols[0], cols = rowsCols[1];

        // The last row's baseline is on the surface and the next one's is not.
        assertTrue((rows - 1) * wh[1] + gapV * rows <= height);
        // The row after the last would have its baseline past the bottom edge, so the count is as
        // large as it can be.
        assertTrue(rows * wh[1] + gapV * (rows + 1) > height);
        // The last column's cell ends on the surface and the next one's does not.
        assertTrue((cols - 1) * wh[0] + gapH * cols + wh[0] <= width);
        // The column after the last would end past the right edge.
        assertTrue(cols * wh[0] + gapH * (cols + 1) + wh[0] > width);
    }

    @Test
    public void savedSettingsLoadBackAndNeverSavedOnesLoadTheirInitialValues() {
        Constants.FPS = 24;
        Constants.SHOW_INTRO_ANIM = false;
        Utils.loadVariablesFromPref(context);
        // Nothing saved yet, so loading puts back the initial FPS of 18 and the initial intro
        // setting of true.
        assertEquals(18f, Constants.FPS, 0);
        assertTrue(Constants.SHOW_INTRO_ANIM);

        Constants.FPS = 24;
        Constants.SHOW_INTRO_ANIM = false;
        Utils.saveVariablesToPref(context);
        // Different values in memory, so the assertions below can only pass through what was
        // stored.
        Constants.FPS = 10;
        Constants.SHOW_INTRO_ANIM = true;
        Utils.loadVariablesFromPref(context);
        assertEquals(24f, Constants.FPS, 0);
        assertFalse(Constants.SHOW_INTRO_ANIM);
    }
}
