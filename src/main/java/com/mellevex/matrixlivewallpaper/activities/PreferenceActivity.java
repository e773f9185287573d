/*
 * Shows the settings layout as a whole screen; the activity itself has no code that reads or
 * stores the values.
 */
package com.mellevex.matrixlivewallpaper.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevex.matrixlivewallpaper.R;

public class PreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_fragment_settings);
    }
}
