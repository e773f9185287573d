/*
 * Robolectric tests of SetWallpaperActivity as the launcher screen. They cover which buttons show
 * depending on whether this wallpaper is active, and the Set button launching the live-wallpaper
 * chooser and passing its result on. They also cover the settings dialog, which edits Constants
 * live, where Save persists the values and Cancel or Close reverts to the stored ones. Helpers
 * drain the main looper after each click so posted work has run before the assertions.
 */
package com.mellevex.matrixlivewallpaper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;

import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mellevex.matrixlivewallpaper.R;
import com.mellevex.matrixlivewallpaper.activities.SetWallpaperActivity;
import com.mellevex.matrixlivewallpaper.misc.Constants;
import com.mellevex.matrixlivewallpaper.misc.MatrixUpdateThread;
import com.mellevex.matrixlivewallpaper.misc.Utils;
import com.mellevex.matrixlivewallpaper.services.MatrixService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherScreenTest {

    ActivityController<SetWallpaperActivity> controller;
    SetWallpaperActivity activity;

    @Before
    public void restoreSettings() {
        // Constants fields are static, so a value set by one test would carry into the next;
        // reloading from this test's empty preferences restores the initial values.
        Utils.loadVariablesFromPref(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeScreen() {
        // controller is null when a test failed before open. Running the closing lifecycle lets
        // the fragment's teardown run before the next test.
        if (controller != null) controller.pause().stop().destroy();
    }

    void open() {
        controller = Robolectric.buildActivity(SetWallpaperActivity.class).setup();
        activity = controller.get();
    }

    PreviewFragment preview() {
        return (PreviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_surface);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main thread, such as showing the dialog, before
        // the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    AlertDialog openSettings() {
        click(R.id.btn_settings);
        // The dialog most recently shown, here the one the settings button opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void clickDialog(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setButtonShowsWhileThisWallpaperIsNotActive() {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_set).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_btn).getVisibility());
    }

    @Test
    public void settingsAndCloseShowWhileThisWallpaperIsActive() throws Exception {
        // Setting a wallpaper component needs this permission; granting it lets the call succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication())
                .setWallpaperComponent(new ComponentName(RuntimeEnvironment.getApplication(), MatrixService.class));
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_set).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_btn).getVisibility());
    }

    @Test
    public void setOpensTheChooserOnThisWallpaperAndPassesItsResultOn() {
        open();
        click(R.id.btn_set);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(activity, MatrixService.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The activity must use request code 1 for the chooser.
        assertEquals(1, chooser.requestCode);

        // Stands for the chooser returning RESULT_OK: the activity passes that code on as its own
        // result and finishes.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsDialogShowsAndChangesTheValuesLive() {
        open();
        // Set after the screen opens, so the slider showing 20 proves the dialog reads Constants
        // when it is built and not the stored preferences.
        Constants.CHAR_SIZE_SP = 20;
        AlertDialog dialog = openSettings();
        Slider charSize = dialog.findViewById(R.id.slider_char_size);
        SwitchMaterial intro = dialog.findViewById(R.id.toggle_intro);
        assertEquals(20f, charSize.getValue(), 0);
        assertEquals(Constants.FPS, ((Slider) dialog.findViewById(R.id.slider_fps)).getValue(), 0);
        // Checked because the initial SHOW_INTRO_ANIM is true.
        assertTrue(intro.isChecked());

        // Kept so the test can show that moving a slider replaces the preview's thread.
        MatrixUpdateThread before = preview().matrixThread;
        ((Slider) dialog.findViewById(R.id.slider_empty_char)).setValue(0.5f);
        assertEquals(0.5f, Constants.GAUSSIAN_PROB_MEAN, 0);
        // The one slider is expected to set the std along with the mean; the tolerance allows for
        // float rounding.
        assertEquals(0.15f, Constants.GAUSSIAN_PROB_STD, 1e-6);
        assertNotSame(before, preview().matrixThread);
        // The preview stays in settings mode after the restart.
        assertTrue(preview().isSettingsMode);

        intro.setChecked(false);
        assertFalse(Constants.SHOW_INTRO_ANIM);
    }

    @Test
    public void saveStoresTheValuesAndClosesTheScreen() {
        open();
        AlertDialog dialog = openSettings();
        ((Slider) dialog.findViewById(R.id.slider_fps)).setValue(25);
        // BUTTON_POSITIVE is the dialog's save button.
        clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // A different value in memory first, so reading 25 can only come from what Save stored.
        Constants.FPS = 10;
        Utils.loadVariablesFromPref(activity);
        assertEquals(25f, Constants.FPS, 0);
    }

    @Test
    public void cancelRestoresTheStoredValuesAndRestartsThePreview() {
        open();
        AlertDialog dialog = openSettings();
        ((Slider) dialog.findViewById(R.id.slider_hor_gap)).setValue(3);
        MatrixUpdateThread before = preview().matrixThread;
        clickDialog(dialog, AlertDialog.BUTTON_NEGATIVE);
        // Nothing was ever saved, so Cancel reloads the initial horizontal gap, 15, and restarts
        // the preview to match.
        assertEquals(15f, Constants.GAP_HORIZONTAL_DP, 0);
        assertNotSame(before, preview().matrixThread);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeRestoresTheStoredValuesAndClosesTheScreen() {
        open();
        Constants.GAP_VERTICAL_DP = 2;
        click(R.id.btn_close);
        // Close reloads the stored settings, here the initial vertical gap of 8, and finishes the
        // screen.
        assertEquals(8f, Constants.GAP_VERTICAL_DP, 0);
        assertTrue(activity.isFinishing());
    }
}
