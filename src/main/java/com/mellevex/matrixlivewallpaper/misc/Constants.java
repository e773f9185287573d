/*
 * Mutable static tuning values that the renderer reads for text sizes in sp, gaps and touch range
 * in dp, frame rate, the Gaussian spread of per-column blank chances, and intro, touch-pause and
 * glitch switches. The non-final fields can change at runtime, so each new render thread picks up
 * whatever values they hold at construction.
 */
package com.mellevex.matrixlivewallpaper.misc;

public class Constants {
    public static float CHAR_SIZE_SP = 15f;

    public static float GAP_VERTICAL_DP = 8f;

    public static float  GAP_HORIZONTAL_DP = 15;

    public static int  TOUCH_EFFECT_RANGE = 40;

    public static float FPS = 18.0f;

    public static float GAUSSIAN_PROB_MEAN = 0.25f;

    public static float GAUSSIAN_PROB_STD = 0.1f;

    public static float MIN_EMPTY_COL_PROB = 0.1f;
    public static float MAX_EMPTY_COL_PROB = 0.8f;

    public static boolean SHOW_INTRO_ANIM = true;
    public static boolean PAUSE_ON_TOUCH = true;


    public static long FRAME_SMOOTHING_FACTOR = 10;

    public static final String INTERNAL_PREF_NAME = "matrix_var_pref";

    public static final String PREF_KEY_INTRO_SHOWN = "is_intro_shown";
    /**
     * initPaintVariants indexes a four-entry color array with this count, so it must stay between
     * 1 and 4.
     */
    public static int NUM_PAINT_VARIANTS = 4;

    public static final String PREF_NAME = "matrix_pref";

    public static float CHAR_STROKE_WIDTH = 3;

    public static float INTRO_CHAR_SIZE_SP = 22f;

    public static long PAUSE_WAIT_DURATION = 30*1000;

    public static float INTRO_CHAR_HORIZONTAL_GAP_DP = 4f;


    public static float INTRO_MARGIN_DP = 16;

    public static boolean GLITCH_DEJA_VU = false;

    /**
     * Rolled once per frame while GLITCH_DEJA_VU is on; at 18 FPS that is about 0.0018 per second,
     * roughly one glitch per nine minutes.
     */
    public static float GLITCH_DEJA_VU_PROB = 0.0001f;

}
