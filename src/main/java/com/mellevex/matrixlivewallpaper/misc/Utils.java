/*
 * Shared helpers for the wallpaper drawing. They convert sp and dp to pixels, build the Paints for
 * normal, glowing, intro and cursor drawing, and size the character grid from the measured "M" of
 * a paint. They also fill per-column empty-cell chances, list the glyphs to draw and turn a frame
 * rate into a delay. The last pair keeps the mutable Constants statics in SharedPreferences under
 * fixed keys: save writes the current statics, and load overwrites them, so any change made in
 * memory but never saved is lost on the next load.
 */
package com.mellevex.matrixlivewallpaper.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.mellevex.matrixlivewallpaper.R;

import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;

public class Utils {

    // The Constants values the app starts with: a setting never saved loads as these.
    private static final float INITIAL_PROB_MEAN = Constants.GAUSSIAN_PROB_MEAN;
    private static final float INITIAL_PROB_STD = Constants.GAUSSIAN_PROB_STD;
    private static final float INITIAL_CHAR_SIZE_SP = Constants.CHAR_SIZE_SP;
    private static final float INITIAL_GAP_HORIZONTAL_DP = Constants.GAP_HORIZONTAL_DP;
    private static final float INITIAL_GAP_VERTICAL_DP = Constants.GAP_VERTICAL_DP;
    private static final boolean INITIAL_SHOW_INTRO_ANIM = Constants.SHOW_INTRO_ANIM;
    private static final float INITIAL_FPS = Constants.FPS;

    /**
     * Scales by display density and the user's font scale, so 20 sp at density 3 with font scale 1
     * gives 60 px.
     */
    public static float spToPx(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Scales by density only, ignoring font scale: 15 dp at density 2.75 gives 41.25 px.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Anti-aliased monospace text paint, the face whose "M" advance getCharSize takes as the width
     * of every cell.
     */
    public static Paint getNormalGreenPaint(Context context, float textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.MONOSPACE);
        return paint;
    }

    /**
     * Near-white text with a green halo, for the highlighted cells.
     */
    public static Paint getGlowGreenPaint(Context context, float textSize) {
        int green = context.getResources().getColor(R.color.green1);
        Paint paint = getNormalGreenPaint(context, textSize, Color.rgb(220, 255, 220));
        // The blur radius is half the text size, with no offset, so the halo spreads evenly around
        // the glyph: 30 px text gives a 15 px halo.
        paint.setShadowLayer(textSize / 2, 0, 0, green);
        return paint;
    }

    public static Paint getIntroPaint(Context context, float textSize) {
        return getNormalGreenPaint(context, textSize, context.getResources().getColor(R.color.green1));
    }

    /**
     * A filled shape paint with no text size, so it suits a block cursor and not text.
     */
    public static Paint getCursorPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.green2));
        return paint;
    }

    /**
     * {width, height} of one character cell: the advance and the height above the baseline of a
     * capital letter.
     */
    public static float[] getCharSize(Paint paint) {
        Rect bounds = new Rect();
        // Ink bounds of "M", which has no descender, so the height runs from the cap top to the
        // baseline, while measureText gives the full advance including side bearings.
        paint.getTextBounds("M", 0, 1, bounds);
        return new float[]{paint.measureText("M"), bounds.height()};
    }

    /**
     * {rows, cols} for the grid MatrixUpdateThread draws: row i has its baseline at
     * i * h + gapVertical * (i + 1) and column j starts at j * w + gapHorizontal * (j + 1). A row
     * fits when its baseline is on the surface, a column when its whole cell is.
     */
    public static int[] calcNumCharCells(Paint paint, int width, int height, float gapHorizontal, float gapVertical) {
        float[] charWH = getCharSize(paint);
        // Solving baseline i*h + gapV*(i+1) <= height gives i <= (height - gapV)/(h + gapV), plus
        // one for row 0. For height 1920, gapV 8 and h 22: 1912/30 = 63.7, so 64 rows; row 63's
        // baseline is at 1898 and row 64's would be at 1928. The guard is needed because a
        // negative quotient truncates toward zero, and the +1 would then count a row whose
        // baseline is off the surface.
        int rows = height < gapVertical ? 0 : (int) ((height - gapVertical) / (charWH[1] + gapVertical)) + 1;
        // Column j ends at j*w + gapH*(j+1) + w = (j+1)(w+gapH), so the count is
        // floor(width/(w+gapH)). For width 1080, w 18 and gapH 15: 1080/33 = 32.7, giving 32
        // columns, the last ending at 1056.
        int cols = (int) (width / (charWH[0] + gapHorizontal));
        return new int[]{rows, cols};
    }

    /**
     * Fills out with draws from N(mean, std), each kept within MIN_EMPTY_COL_PROB and
     * MAX_EMPTY_COL_PROB.
     */
    public static void fillGaussian(float mean, float std, double[] out, ThreadLocalRandom random) {
        for (int i = 0; i < out.length; i++) {
            // nextGaussian is a standard normal draw, scaled and shifted here. With std 0 every
            // entry equals the mean, clamped to the bounds. An empty array is left as it is.
            double p = mean + std * random.nextGaussian();
            out[i] = Math.max(Constants.MIN_EMPTY_COL_PROB, Math.min(Constants.MAX_EMPTY_COL_PROB, p));
        }
    }

    /**
     * The printable ASCII characters and the half-width katakana.
     */
    public static void initAsciiCodes(ArrayList<String> asciiCodes) {
        // '!' through '~' gives 94 characters with the space left out, and U+FF66 through U+FF9D
        // adds 56 more. The list is appended to and never cleared, so a second call adds
        // duplicates.
        for (char c = '!'; c <= '~'; c++) asciiCodes.add(String.valueOf(c));
        for (char c = '\uFF66'; c <= '\uFF9D'; c++) asciiCodes.add(String.valueOf(c));
    }

    public static long getTimeDelayFromFPS(float fps) {
        // Float division, then truncation toward zero: 18 fps gives 55 ms (from 55.5) and 24 fps
        // gives 41 ms.
        return (long) (1000 / fps);
    }

    public static void saveVariablesToPref(Context context) {
        // These keys must match the ones in loadVariablesFromPref exactly. apply() updates the
        // in-memory preferences at once, so a load in the same process sees the new values before
        // the disk write ends.
        context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putFloat("gaussian_prob_mean", Constants.GAUSSIAN_PROB_MEAN)
                .putFloat("gaussian_prob_std", Constants.GAUSSIAN_PROB_STD)
                .putFloat("char_size_sp", Constants.CHAR_SIZE_SP)
                .putFloat("gap_horizontal_dp", Constants.GAP_HORIZONTAL_DP)
                .putFloat("gap_vertical_dp", Constants.GAP_VERTICAL_DP)
                .putBoolean("show_intro_anim", Constants.SHOW_INTRO_ANIM)
                .putFloat("fps", Constants.FPS)
                .apply();
    }

    /**
     * The INITIAL_ fields were read when Utils was first initialized, so they keep the starting
     * values even after this method has overwritten Constants. A key never saved loads its initial
     * value, and a saved key loads the stored value.
     */
    public static void loadVariablesFromPref(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        Constants.GAUSSIAN_PROB_MEAN = pref.getFloat("gaussian_prob_mean", INITIAL_PROB_MEAN);
        Constants.GAUSSIAN_PROB_STD = pref.getFloat("gaussian_prob_std", INITIAL_PROB_STD);
        Constants.CHAR_SIZE_SP = pref.getFloat("char_size_sp", INITIAL_CHAR_SIZE_SP);
        Constants.GAP_HORIZONTAL_DP = pref.getFloat("gap_horizontal_dp", INITIAL_GAP_HORIZONTAL_DP);
        Constants.GAP_VERTICAL_DP = pref.getFloat("gap_vertical_dp", INITIAL_GAP_VERTICAL_DP);
        Constants.SHOW_INTRO_ANIM = pref.getBoolean("show_intro_anim", INITIAL_SHOW_INTRO_ANIM);
        Constants.FPS = pref.getFloat("fps", INITIAL_FPS);
    }
}
