/*
 * Shows the warpgate details layout, whose only wired control is the dismiss button. onCreate sets
 * mainActivity for the dismiss listener to use.
 */
package uk.co.quasatro.quasatro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public final class WarpgateFragment extends Fragment {
    Main mainActivity;
    private View rootView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Package-visible so that WarpgateDismissListener can reach the activity.
        this.mainActivity = (Main) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.warpgate_details, container, false);
        ((ImageButton) this.rootView.findViewById(R.id.dismiss_level_button)).setOnClickListener(new WarpgateDismissListener(this));
        return this.rootView;
    }
}
