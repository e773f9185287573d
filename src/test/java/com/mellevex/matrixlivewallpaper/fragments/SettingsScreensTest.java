/*
 * Checks that the settings screens come up with their controls. PreferenceActivity must contain
 * the FPS slider and the intro toggle. SettingsFrament, attached to a bare host activity, must
 * show the current in-memory Constants on its sliders.
 */
package com.mellevex.matrixlivewallpaper.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevex.matrixlivewallpaper.R;
import com.mellevex.matrixlivewallpaper.activities.PreferenceActivity;
import com.mellevex.matrixlivewallpaper.misc.Constants;
import com.mellevex.matrixlivewallpaper.misc.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void restoreSettings() {
        // Resets the static settings that the second test changes.
        Utils.loadVariablesFromPref(RuntimeEnvironment.getApplication());
    }

    @Test
    public void wallpaperSettingsScreenShowsTheSettings() {
        Activity activity = Robolectric.setupActivity(PreferenceActivity.class);
        assertNotNull(activity.findViewById(R.id.slider_fps));
        assertNotNull(activity.findViewById(R.id.toggle_intro));
    }

    @Test
    public void settingsFragmentShowsItsSlidersAtTheCurrentValues() {
        // In-memory values that were never saved, so the sliders must read Constants and not
        // preferences.
        Constants.GAUSSIAN_PROB_MEAN = 0.4f;
        Constants.CHAR_SIZE_SP = 20;
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        SettingsFrament settings = new SettingsFrament();
        // commitNow attaches the fragment and builds its views before the assertions.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();

        assertEquals(0.4f, settings.slSkipProb.getValue(), 0);
        assertEquals(20f, settings.slCharSize.getValue(), 0);
    }
}
