/*
 * Shows the specialist picker: a grid backed by SpecialistAdapter. Taps on the grid fill or clear
 * team slots, and long presses open a zoomed detail view through showSpecialistInfo. The heading
 * states the team limit for the current tribe level, and the dismiss button returns to the menu.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

public final class SpecialistFragment extends Fragment {
    Main mainActivity;
    SpecialistAdapter specialistAdapter;
    private View rootView;
    private String teamMaxPrefix;
    private String teamMaxSuffix;
    /**
     * These listeners are created with the fragment itself. They reach mainActivity and
     * specialistAdapter only when clicked, which is after onCreate and onCreateView have set both
     * fields.
     */
    private AdapterView.OnItemClickListener itemClickListener = new SpecialistClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new SpecialistLongClickListener(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainActivity = ((Main) getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.specialist_tab, container, false);
        Resources resources = getActivity().getResources();
        teamMaxPrefix = resources.getString(R.string.chooseYourTeamMax);
        teamMaxSuffix = resources.getString(R.string.chooseYourTeamMax2);
        int maxTeamSize = GameData.getTribeStat(GameData.getTribeLevel()).getSpecialistsIntoBattle();
        // The heading is replaced only when more than one specialist may go into battle. For 3 it
        // reads prefix, a space, 3, then the suffix with no space before it.
        if (maxTeamSize > 1) {
            ((TextView) rootView.findViewById(R.id.chooseASpecialist))
                    .setText(teamMaxPrefix + " " + maxTeamSize + teamMaxSuffix);
        }
        this.specialistAdapter = new SpecialistAdapter(this.mainActivity);
        GridView specialistGrid = (GridView) rootView.findViewById(R.id.specialistGridView);
        specialistGrid.setAdapter(this.specialistAdapter);
        this.specialistAdapter.sizeGrid(specialistGrid);
        specialistGrid.setOnItemClickListener(itemClickListener);
        specialistGrid.setOnItemLongClickListener(itemLongClickListener);
        ((ImageButton) rootView.findViewById(R.id.dismiss_level_button)).setOnClickListener(new SpecialistDismissListener(this));
        return rootView;
    }

    /**
     * Adds a SpecialistZoomFragment on top of the specialistFragment container and passes the
     * specialist number under the key specialist_id. Using add rather than replace keeps the grid
     * underneath, and no back stack entry is recorded.
     */
    public final void showSpecialistInfo(Specialist specialist) {
        SpecialistZoomFragment zoomFragment = new SpecialistZoomFragment();
        Bundle args = new Bundle();
        args.putInt("specialist_id", specialist.getNumber());
        zoomFragment.setArguments(args);
        android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
        transaction.add(R.id.specialistFragment, zoomFragment);
        transaction.commit();
    }
}
