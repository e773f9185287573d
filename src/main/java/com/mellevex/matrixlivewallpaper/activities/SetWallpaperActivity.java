/*
 * Hosts a live preview of the wallpaper and either offers to install it as the live wallpaper or,
 * when it already is this app's live wallpaper, offers settings and close buttons. The preview is
 * a PreviewFragment, and each settings dialog control writes its value straight into the static
 * fields of Constants and then restarts the preview through resetWallpaper, so edits show at once.
 * Save calls Utils.saveVariablesToPref. Cancel and Close call Utils.loadVariablesFromPref, and
 * Cancel then restarts the preview. Setting the wallpaper goes through the system live wallpaper
 * chooser, and its result code is handed back to this activity's caller.
 */
package com.mellevex.matrixlivewallpaper.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mellevex.matrixlivewallpaper.R;
import com.mellevex.matrixlivewallpaper.fragments.PreviewFragment;
import com.mellevex.matrixlivewallpaper.misc.Constants;
import com.mellevex.matrixlivewallpaper.misc.Utils;
import com.mellevex.matrixlivewallpaper.services.MatrixService;

public class SetWallpaperActivity extends AppCompatActivity implements View.OnTouchListener {

    WallpaperManager wallpaperManager;
    /**
     * Created in onCreate and used by every settings listener, so the dialog must only be opened
     * after onCreate has added it.
     */
    PreviewFragment previewFrag;

    BottomSheetBehavior bottomSheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_activity_set_wallpaper);

        // The orientation lock comes from a boolean resource, so it can differ by device
        // configuration.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        wallpaperManager = WallpaperManager.getInstance(this);

        Button btnSet = findViewById(R.id.btn_set);
        Button btnSettings = findViewById(R.id.btn_settings);
        Button btnClose = findViewById(R.id.btn_close);
        LinearLayout llBtn = findViewById(R.id.ll_btn);

        // True when no live wallpaper is running (getWallpaperInfo returns null for a static one)
        // or the running one belongs to another package. Then only Set is shown; otherwise the
        // settings and close row is shown instead.
        boolean showSetButton = (wallpaperManager.getWallpaperInfo() == null || !wallpaperManager.getWallpaperInfo().getPackageName().equalsIgnoreCase(getPackageName()));
        btnSet.setVisibility(showSetButton ? View.VISIBLE : View.GONE);
        llBtn.setVisibility(showSetButton ? View.GONE : View.VISIBLE);

        previewFrag = new PreviewFragment();
        // The fragment starts its own render thread once it is started and its surface is sized,
        // so nothing here starts it.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_surface, previewFrag).commit();

        btnSettings.setOnClickListener((View v) -> {
            showSettingsDialog();
        });

        btnClose.setOnClickListener((View v) -> {
            // Close makes the same Utils.loadVariablesFromPref call that Cancel uses before the
            // activity finishes.
            Utils.loadVariablesFromPref(this);
            finish();
        });

        findViewById(R.id.btn_set).setOnClickListener((View v) -> {

            Intent launchWallpaperPickerIntent = new Intent();
            // The extra names MatrixService as the component for the chooser to open on; request
            // code 1 is what onActivityResult matches.
            launchWallpaperPickerIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(SetWallpaperActivity.this, MatrixService.class));

            launchWallpaperPickerIntent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            startActivityForResult(launchWallpaperPickerIntent, 1);

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the chooser request from the Set button; any other code is left to the
        // superclass.
        if (requestCode == 1) {
            /* Pass the wallpaper chooser's result on to the caller */
            setResult(resultCode);
            // Closes in every outcome, including when the user backs out of the chooser.
            finish();
        }
    }

    /**
     * Builds the dialog from the same settings layout and wires its controls before showing it.
     * The Save and Cancel buttons are added to the created dialog rather than to the builder.
     */
    private void showSettingsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View vSettings = getLayoutInflater().inflate(R.layout.layout_fragment_settings, null);
        builder.setView(vSettings);

        AlertDialog settingsDialog = builder.create();
        setSettingsChangeListeners(vSettings);

        settingsDialog.setButton(Dialog.BUTTON_POSITIVE, "Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Save persists the values already held in Constants, then closes both the dialog
                // and the activity.
                Utils.saveVariablesToPref(SetWallpaperActivity.this);
                dialogInterface.dismiss();
                finish();
            }
        });

        settingsDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancel keeps the activity open and restarts the preview in settings mode without
                // the intro, so the preview is rebuilt from whatever Constants hold after the
                // reload.
                Utils.loadVariablesFromPref(SetWallpaperActivity.this);
                previewFrag.resetWallpaper(false, true);
                dialogInterface.dismiss();
            }
        });

        settingsDialog.show();
    }

    /**
     * Each control is first set from Constants and only then given its change listener, so filling
     * in the current values does not fire a preview restart. Every later change writes into
     * Constants at once, before any Save.
     */
    public void setSettingsChangeListeners(View vSettings) {
        Slider slSkipProb, slCharSize, slHorGap, slVerGap, slFps;
        SwitchMaterial stIntro;

        slSkipProb = vSettings.findViewById(R.id.slider_empty_char);
        slCharSize = vSettings.findViewById(R.id.slider_char_size);
        slHorGap = vSettings.findViewById(R.id.slider_hor_gap);
        slVerGap = vSettings.findViewById(R.id.slider_ver_gap);
        stIntro = vSettings.findViewById(R.id.toggle_intro);
        slFps = vSettings.findViewById(R.id.slider_fps);

        // The intro switch gets no touch listener, so only the sliders dim the dialog while they
        // are pressed.
        slSkipProb.setOnTouchListener(this);
        slCharSize.setOnTouchListener(this);
        slHorGap.setOnTouchListener(this);
        slVerGap.setOnTouchListener(this);
        slFps.setOnTouchListener(this);

        slSkipProb.setValue(Constants.GAUSSIAN_PROB_MEAN);
        slCharSize.setValue(Constants.CHAR_SIZE_SP);
        slHorGap.setValue(Constants.GAP_HORIZONTAL_DP);
        slVerGap.setValue(Constants.GAP_VERTICAL_DP);
        stIntro.setChecked(Constants.SHOW_INTRO_ANIM);
        slFps.setValue(Constants.FPS);

        slSkipProb.addOnChangeListener((final Slider slider, float value, boolean b) -> {

            Constants.GAUSSIAN_PROB_MEAN = value;
            // The spread follows the mean at 30 percent; for example, a mean of 0.5 gives a
            // deviation of 0.15.
            Constants.GAUSSIAN_PROB_STD = 0.3f * value;

            // The listener fires on each value change, so dragging a slider restarts the preview
            // thread many times.
            previewFrag.resetWallpaper(false, true);
        });

        slCharSize.addOnChangeListener((final Slider slider, float value, boolean b) -> {

            Constants.CHAR_SIZE_SP = value;

            previewFrag.resetWallpaper(false, true);
        });

        slHorGap.addOnChangeListener((final Slider slider, float value, boolean b) -> {
            Constants.GAP_HORIZONTAL_DP = value;

            previewFrag.resetWallpaper(false, true);
        });

        slVerGap.addOnChangeListener((final Slider slider, float value, boolean b) -> {
            Constants.GAP_VERTICAL_DP = value;

            previewFrag.resetWallpaper(false, true);
        });

        stIntro.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {
            Constants.SHOW_INTRO_ANIM = b;

            // Unlike the sliders, turning the switch on restarts the preview with its intro so the
            // effect can be seen; turning it off restarts the preview without the intro.
            previewFrag.resetWallpaper(b, true);
        });

        slFps.addOnChangeListener((Slider slider, float value, boolean fromUser) -> {
            Constants.FPS = value;

            previewFrag.resetWallpaper(false, true);
        });

    }

    /**
     * While a slider is pressed, the whole dialog window fades to half opacity so the preview
     * behind it shows. Returning false leaves the event to the slider, so dragging still works.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN){
            view.getRootView().setAlpha(0.5f);
        }
        else if(motionEvent.getActionMasked() == MotionEvent.ACTION_UP){
            view.getRootView().setAlpha(1f);
        }
        return false;
    }
}
