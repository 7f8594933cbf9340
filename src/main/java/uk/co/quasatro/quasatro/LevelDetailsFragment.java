package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fragment used to display details about a level
 * 
 */
public final class LevelDetailsFragment extends Fragment {

	/**
	 * Level that this shows details about
	 */
	Level level;

	/**
	 * Main activity
	 */
	Main mainActivity;

	/**
	 * UI root view
	 */
	View rootView;

	/**
	 * Adapter for the enemy's tech grid 
	 */
	TechGridAdapter enemyTechAdapter;

	/*
	 * Listeners
	 */

	AdapterView.OnItemLongClickListener itemLongClickListener = new LevelDetailsItemLongClickListener(this);

	/**
	 * Strings for the level name
	 */
	private String enteredPrefix;
	private String systemSuffix;

	/**
	 * Initialize the fragment
	 * @param savedInstanceState Saved instance state 
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mainActivity = (Main) getActivity();
		// Reads the selection once at creation; later selection changes do not update this
		// fragment.
		level = mainActivity.getCurrentSelection().getRequirement();

		final Resources res = getActivity().getResources();
		// The prefix and suffix add the spaces around the level name.
		enteredPrefix = "" + res.getString(R.string.youHaveEnteredThe) + " ";
		systemSuffix = " " + res.getString(R.string.system);

	}

	/**
	 * Create the UI for the fragment
	 * @param inflater Layout inflater
	 * @param container Parent container for UI
	 * @return UI view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.level_details, container, false);

		String levelName = enteredPrefix + level.getName() + systemSuffix;

		((TextView) rootView.findViewById(R.id.level_name)).setText(levelName);

		final String desc = level.getDescription();
		((TextView) rootView.findViewById(R.id.level_desc)).setText(desc);

		// Thumbnail image
		((ImageView) rootView.findViewById(R.id.levelImage)).setImageResource(level.getImageResId());

		final ArrayList<Mission> objectives = level.getObjectives();
		showMissions(objectives);

		final ImageView[] medalImages = new ImageView[3];
		medalImages[0] = (ImageView) rootView.findViewById(R.id.missionTick1);
		medalImages[1] = (ImageView) rootView.findViewById(R.id.missionTick2);
		medalImages[2] = (ImageView) rootView.findViewById(R.id.missionTick3);

		// Assumes at most three objectives; a fourth would overrun medalImages.
		for (int i = 0; i < objectives.size(); i++) {
			// An unearned medal is hidden; an earned and unlocked one shows the hardcore image,
			// otherwise the layout's default stays.
			if (!level.isMedalEarned(i)) {
				medalImages[i].setVisibility(View.INVISIBLE);
			} else if (level.isMedalUnlocked(i)) {
				medalImages[i].setImageResource(R.drawable.hardcore_medal);
			}
		}

		// Play button

		Button btnPlay = (Button) rootView.findViewById(R.id.play_level_button);
		btnPlay.setOnClickListener(new PlayLevelListener(this));

		// modify play button text if the player has already done the level
		if (level.isMedalEarned(0)) {
			// Medal 0 earned marks the level as played before.
			btnPlay.setText(getActivity().getResources().getString(R.string.replaylevel));
		}

		// Scan button

		final Tower enemy = level.findTower("red");
		// The scan button shows only when a "red" tower exists with a first slot filled; otherwise
		// it stays as laid out.
		if ((enemy != null) && (enemy.slots[0] != null)) {
			Button btnScan = (Button) rootView.findViewById(R.id.scanForTech);
			btnScan.setVisibility(View.VISIBLE);
			btnScan.setOnClickListener(new EnemyTechButtonListener(this, btnScan, enemy));
		}

		// Dismiss button

		ImageButton btnChooseAnother = (ImageButton) rootView.findViewById(R.id.dismiss_level_button);
		btnChooseAnother.setOnClickListener(new MainRefreshClickListener(this));

		return rootView;

	}

	/**
	 * Show the list of missions
	 * @param missions List of missions
	 */
	private void showMissions(final ArrayList<Mission> missions) {

		final RelativeLayout[] missionObjectives = new RelativeLayout[3];
		missionObjectives[0] = (RelativeLayout) rootView.findViewById(R.id.missionLayout1);
		missionObjectives[1] = (RelativeLayout) rootView.findViewById(R.id.missionLayout2);
		missionObjectives[2] = (RelativeLayout) rootView.findViewById(R.id.missionLayout3);

		final TextView[] missionText = new TextView[3];
		missionText[0] = (TextView) rootView.findViewById(R.id.missionText1);
		missionText[1] = (TextView) rootView.findViewById(R.id.missionText2);
		missionText[2] = (TextView) rootView.findViewById(R.id.missionText3);

		for (int i = 0; i < missions.size(); i++) {
			missionText[i].setText(MathUtil.bulletText(missions.get(i).getDescription()));
		}

		// Hides unused mission rows; with no missions all three are hidden.
		for (int i = missions.size(); i < 3; i++) {
			missionObjectives[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Show a full-screen zoom view of a specialist
	 * @param specialist Selected specialist
	 */
	void showSpecialistDetails(final Specialist specialist) {

		// create new fragment and transaction
		final DialogFragment fragment = new SpecialistZoomFragment();

		final Bundle args = new Bundle();
		args.putInt("specialist_id", specialist.getNumber());
		fragment.setArguments(args);

		// NB: Use the support v4 version of FragmentTransaction!
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
		// Adds over the level details container, like the module zoom below.
		ft.add(R.id.levelDetails, fragment);

		ft.commit();
	}

	/**
	 * Show a full-screen zoom view of the technology
	 * @param unlockable Selected technology
	 */
	public void showModuleDetails(final Unlockable unlockable) {

		// create new fragment and transaction
		final DialogFragment fragment = new UnlockableZoomFragment();

		final Bundle args = new Bundle();
		args.putInt("module_id", unlockable.getNumber());
		fragment.setArguments(args);

		// NB: Use the support v4 version of FragmentTransaction!
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
		ft.add(R.id.levelDetails, fragment);

		ft.commit();

	}

}
