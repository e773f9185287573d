/*
 * Shows the settings layout as a fragment with two sliders set from GAUSSIAN_PROB_MEAN and
 * CHAR_SIZE_SP in Constants. It attaches no listeners, so moving the sliders changes nothing.
 */
package com.mellevex.matrixlivewallpaper.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;
import com.mellevex.matrixlivewallpaper.R;
import com.mellevex.matrixlivewallpaper.misc.Constants;

public class SettingsFrament extends Fragment {

    Slider slSkipProb, slCharSize;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_settings, null);

        slSkipProb = v.findViewById(R.id.slider_empty_char);
        slCharSize = v.findViewById(R.id.slider_char_size);

        setValues();

        return v;
    }

    /**
     * Runs once per view creation, so values changed elsewhere only show after the view is
     * rebuilt.
     */
    private void setValues(){
        slSkipProb.setValue(Constants.GAUSSIAN_PROB_MEAN);
        slCharSize.setValue(Constants.CHAR_SIZE_SP);
    }
}
