/*
 * Builds the settings screen. Each control is set from SaveData and then given a listener that
 * writes changes back. The game speed slider has three labels, the music and sound volume sliders
 * have eleven stops labelled only at the ends, and the vibration switch appears only where a
 * vibrator is found or assumed. The credits and dismiss buttons hand off to a dialog and to the
 * menu.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.infteh.comboseekbar.ComboSeekBar;

import de.ankri.views.Switch;

import java.util.ArrayList;
import java.util.List;

public final class SettingsFragment extends Fragment
{
    private View rootView;

    Main    main;

    @Override
    public final void onCreate(final Bundle aSavedInstanceState)
    {
    	super.onCreate(aSavedInstanceState);
    	// Set in onCreate so the listeners created in onCreateView can reach the activity through
    	// owner.main.
    	main  = (Main) getActivity();
    }

    @Override
    public final View onCreateView(final LayoutInflater aInflater, final ViewGroup aContainer, Bundle savedInstanceState)
    {
        // The last two arguments ensure LayoutParams are inflated properly.
        rootView = aInflater.inflate(R.layout.settings, aContainer, false);

        final ComboSeekBar  gameSpeedCombo  = (ComboSeekBar) rootView.findViewById(R.id.gameSpeedSlider);
        // The label order fixes the index that GameSpeedChangeListener saves: slow is 0, normal 1,
        // fast 2.
        List<String> combo  = new ArrayList<String>();

        final Resources resources   = main.getResources();

        combo.add(resources.getString(R.string.slow));
        combo.add(resources.getString(R.string.normal));
        combo.add(resources.getString(R.string.fast));

        gameSpeedCombo.setLabels(combo);
        // The saved value is applied before any listener is attached, so restoring it cannot reach
        // GameSpeedChangeListener.
        gameSpeedCombo.setSelection(SaveData.getGameSpeed());
        gameSpeedCombo.setOnSelectionChangedListener(new GameSpeedChangeListener(this));

        final ComboSeekBar  musicVolumeCombo  = (ComboSeekBar) rootView.findViewById(R.id.musicVolumeSlider);
        // Eleven labels give eleven stops, 0 to 10; only the ends are named, and the nine empty
        // strings leave the middle stops unlabelled.
        combo   = new ArrayList<String>();

        combo.add(resources.getString(R.string.low));
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add(resources.getString(R.string.high));

        musicVolumeCombo.setLabels(combo);
        musicVolumeCombo.setSelection(SaveData.getMusicVolume());
        musicVolumeCombo.setOnSelectionChangedListener(new MusicVolumeChangeListener(this));

        final ComboSeekBar  sfxVolumeCombo  = (ComboSeekBar) rootView.findViewById(R.id.sfxVolumeSlider);
        // Uses the same eleven-stop layout as the music slider, so the sound volume has the same 0
        // to 10 range.
        combo   = new ArrayList<String>();

        combo.add(resources.getString(R.string.low));
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add("");
        combo.add(resources.getString(R.string.high));

        sfxVolumeCombo.setLabels(combo);
        sfxVolumeCombo.setSelection(SaveData.getSfxVolume());
        sfxVolumeCombo.setOnSelectionChangedListener(new SfxVolumeChangeListener(this));

        final Switch vibrationCheckbox   = (Switch) rootView.findViewById(R.id.vibrationSwitch);

        // Hide vibrator settings if vibrator unavailable; hasVibrator() needs API 11,
        // so a vibrator is assumed below that
        boolean vibratorAvailable;

        if (Build.VERSION.SDK_INT >= 11)
        {
            vibratorAvailable   = ((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
        }
        else
        {
            vibratorAvailable   = true;
        }

        if (vibratorAvailable)
        {
            vibrationCheckbox.setChecked(SaveData.isVibrationEnabled());
            vibrationCheckbox.setOnCheckedChangeListener(new VibrationCheckedListener(this));
        }
        else
        {
            // Hiding vibratorLayout leaves the switch with no listener, so the saved vibration
            // setting is neither shown nor changed.
            rootView.findViewById(R.id.vibratorLayout).setVisibility(View.GONE);
        }

        // Both buttons get listeners that use owner.main, which onCreate has already set.
        rootView.findViewById(R.id.creditsButton).setOnClickListener(new CreditsClickListener(this));
        final ImageButton dismissImageButton    = ((ImageButton) rootView.findViewById(R.id.dismiss_level_button));
        dismissImageButton.setOnClickListener(new SettingsDismissClickListener(this));

        return rootView;
    }
}
