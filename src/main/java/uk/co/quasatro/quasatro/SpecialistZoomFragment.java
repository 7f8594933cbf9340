/*
 * Shows a dialog describing one specialist, found by the "specialist_id" argument: its display
 * name, description, starmap image and each effect as a bullet line, or "None" if it has no
 * effects. Tapping the wrapper layer closes the dialog through ZoomDismissListener.
 */
package uk.co.quasatro.quasatro;

import android.text.TextUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class SpecialistZoomFragment extends android.support.v4.app.DialogFragment {

    private View zoomView;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        zoomView = inflater.inflate(R.layout.unlockable_zoom, container, false);

        // The arguments must hold a "specialist_id" that exists in GameData.getSpecialists();
        // otherwise the lookup returns null.
        final Specialist specialist = GameData.getSpecialists().get(getArguments().getInt("specialist_id"));
        final TextView lblName = (TextView)zoomView.findViewById(R.id.zoomDetailsName);
        lblName.setText(specialist.displayName);

        final TextView lblDesc = (TextView)zoomView.findViewById(R.id.zoomDetailsDesc);
        lblDesc.setText(specialist.getDescription());

        final ImageView iconImage = (ImageView)zoomView.findViewById(R.id.zoomDetailsImage);
        iconImage.setImageResource(specialist.getStarmapImageResource());

        final TextView lblStats = (TextView)zoomView.findViewById(R.id.zoomDetailsStats);
        // Starts as the "" literal and stays equal to "" only when there are no effects, which the
        // check below relies on.
        CharSequence statsString = "";
        final ArrayList<UpgradeStat> upgradeStats = specialist.getEffects();
        for (final UpgradeStat upgradeStat : upgradeStats) {
            // TextUtils.concat keeps any styling that MathUtil.bulletText adds to each line.
            statsString = TextUtils.concat(statsString, MathUtil.bulletText(upgradeStat.toString()));
        }
        if (statsString.equals(""))
            statsString = "None";
        lblStats.setText(statsString);

        final FrameLayout wrapperLayout = (FrameLayout)zoomView.findViewById(R.id.touchIntercepter);
        // A tap anywhere on the wrapper layer dismisses the dialog.
        wrapperLayout.setOnClickListener(new ZoomDismissListener(this));

        return zoomView;

    }
}
