/*
 * Shows one weapon factory: onCreateView picks a Turret from the "factory_id" argument, draws its
 * chosen modules on a WeaponImageView, lists modules in a grid through UnlockableAdapter, and
 * fills up to eight stat rows through updateStats. The stat labels are loaded in onCreate, so
 * onCreate must run before onCreateView and updateStats. FactoryItemClickListener and
 * FactoryItemLongClickListener hold this fragment and read its package-private fields
 * (mainActivity, factory, factoryImage, moduleAdapter). After changing the chosen modules in
 * SaveData, the click listener calls updateStats. Those fields are therefore set in onCreateView
 * before the grid gets its listeners.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Fragment containing the tab for a factory
 *
 */
public final class FactoryTabFragment extends Fragment {

	/**
	 * Parent activity
	 */
	Main mainActivity;

	/**
	 * Module adapter
	 */
	UnlockableAdapter moduleAdapter;

	/**
	 * The factory
	 */
	Turret factory;

	/**
	 * Image of the weapon
	 */
	WeaponImageView factoryImage;

	/**
	 * Labels for stats
	 */
	private String costLabel;
	private String damageLabel;
	private String accuracyLabel;
	private String attackSpeedLabel;
	private String armourLabel;
	private String rangeLabel;
	private String miningLabel;
	private String projSpeedLabel;
	private String enemyAccuracyLabel;
	private String capacityLabel;
	private String repairLabel;

	private String upgradeMaxPrefix;
	private String upgradeMaxSuffix;
	
	/**
	 * Root view of the factory tab
	 */
	private View rootView;

	/**
	 * IDs of the stat textview
	 */
	private int[] statViewIds = { R.id.stat1, R.id.stat2, R.id.stat3,
			R.id.stat4, R.id.stat5, R.id.stat6, R.id.stat7, R.id.stat8 };

	/**
	 * Listener for click
	 */
	private AdapterView.OnItemClickListener itemClickListener = new FactoryItemClickListener(this);

	/**
	 * Listener for long click
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new FactoryItemLongClickListener(this);

	/**
	 * Initialize the fragment
	 * @param savedInstanceState Saved instance state 
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The cast requires the host activity to be Main; the listeners reach returnToMenu and
		// getMainMenu through this field.
		mainActivity = (Main) getActivity();
		
		// The labels are read once here and kept as strings, so updateStats can rebuild every row
		// after each module change.
		final Resources res = getActivity().getResources();
		
		// labels for various stats
		costLabel = res.getString(R.string.costColon);
		damageLabel = res.getString(R.string.damageColon);
		// Small and normal screens use the short label forms, large and xlarge screens the full
		// forms, and any other size value keeps this false and gets the full forms.
		boolean smallScreen = false;
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				smallScreen = true;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				smallScreen = false;
				break;
		}
		// Only these six labels have a short form; cost, damage, armour, range and repair use one
		// form on every screen.
		if (smallScreen) {
			attackSpeedLabel = res.getString(R.string.atkSpdColon);
			projSpeedLabel = res.getString(R.string.projSpeedColonShort);
			enemyAccuracyLabel = res.getString(R.string.enemyAccuracyColonShort);
			capacityLabel = res.getString(R.string.capacityColonShort);
			accuracyLabel = res.getString(R.string.accuracyColonShort);
			miningLabel = res.getString(R.string.miningColonShort);
		} else {
			attackSpeedLabel = res.getString(R.string.attackSpeedColon);
			projSpeedLabel = res.getString(R.string.projSpeedColon);
			enemyAccuracyLabel = res.getString(R.string.enemyAccuracyColon);
			capacityLabel = res.getString(R.string.capacityColon);
			accuracyLabel = res.getString(R.string.accuracyColon);
			miningLabel = res.getString(R.string.miningColon);
		}
		armourLabel = res.getString(R.string.armourColon);
		rangeLabel = res.getString(R.string.rangeColon);
		repairLabel = res.getString(R.string.repairColon);
		
		// The upgrade hint is built as prefix, a space, the count, then suffix, with no space
		// before the suffix.
		upgradeMaxPrefix = res.getString(R.string.chooseYourUpgradesMax);
		upgradeMaxSuffix = res.getString(R.string.chooseYourUpgradesMax2);

	}

	/**
	 * Create the UI for the fragment
	 * @param inflater Layout inflater
	 * @param container Parent container for UI
	 * @return UI view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.factory_tab, container, false);

		// The fragment must be given an arguments bundle; a missing "factory_id" key reads as 0
		// and selects the cannon.
		final Bundle args = getArguments();
		final int factoryId = args.getInt("factory_id");
		
		// show how many upgrades player can select
		final int numChoices = GameData.getTribeStat(GameData.getTribeLevel()).getUpgradesPerWeapon();
		// The hint text is replaced only when more than one upgrade is allowed; with one, the
		// layout's own text stays.
		if (numChoices > 1)
		{
			TextView chooseAnUpgrade = (TextView) rootView.findViewById(R.id.chooseAnUpgrade);
			chooseAnUpgrade.setText(upgradeMaxPrefix + " " + numChoices + upgradeMaxSuffix);
		}

		// find the factory
		switch (factoryId) {
		// Ids 0, 1 and 2 select cannon, launcher and laser; any other id falls back to cannon.
		// updateStats compares factory by reference with getWeapon results, so it must hold the
		// object getWeapon returns.
		case 0:
			factory = GameData.getWeapon("cannon");
			break;
		case 1:
			factory = GameData.getWeapon("launcher");
			break;
		case 2:
			factory = GameData.getWeapon("laser");
			break;
		default:
			// shouldn't happen
			factory = GameData.getWeapon("cannon");
			break;
		}

		final TextView tvName = (TextView) rootView.findViewById(R.id.factoryTabName);
		tvName.setText(factory.getDisplayName());

		factoryImage = (WeaponImageView) rootView.findViewById(R.id.factoryTabImage);
		factoryImage.setWeaponInfo(factory);
		
		// display any currently chosen modules
		for (int i = 0; i < 3; i++) {
			// All three slots are drawn here whatever the tribe's upgrade count, and empty (null)
			// slots are skipped.
			final Unlockable chosenModule = SaveData.getChosenModule(factory, i);
			if (chosenModule != null) {
				factoryImage.addModule(chosenModule);
			}
		}

		// init mod adapter
		moduleAdapter = new UnlockableAdapter(mainActivity, factory);

		final GridView gridView = (GridView) rootView.findViewById(R.id.moduleGridView);
		gridView.setAdapter(moduleAdapter);
		// configureGrid is given the grid only after the adapter has been attached to it.
		moduleAdapter.configureGrid(gridView);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);

		// Dismiss button
		final ImageButton btnChooseAnother = (ImageButton) rootView.findViewById(R.id.dismiss_level_button);
		btnChooseAnother.setOnClickListener(new FactoryDismissListener(this));
		
		// Fills the stat rows for the saved modules; rootView and factory must already be set
		// above.
		updateStats();
		
		return rootView;
	}

	/**
	 * Update the stats display
	 */
	final void updateStats() {
		
		// One entry per stat view in statViewIds; entries left null are blanked in the final loop.
		String[] stats = new String[8];

		final int numChoices = GameData.getTribeStat(GameData.getTribeLevel()).getUpgradesPerWeapon();

		// Only slots below the tribe's current upgrade count feed the stats, e.g. a count of 1
		// uses slot 0 alone, even if slots 1 and 2 hold modules drawn on the image.
		final Unlockable[] chosenMods = new Unlockable[numChoices];
		for (int i = 0; i < numChoices; i++) {
			chosenMods[i] = SaveData.getChosenModule(factory, i);
		}

		// display stats for the factory

		String accMod, atkSpdMod, armourMod, rangeMod, costMod, damageMod, projSpeedMod, capacityMod, miningMod;

		final int tribeLevel = GameData.getTribeLevel();
		
		// Cannon and launcher share one set of rows; any other factory, here the laser, takes the
		// else branch.
		if ((factory == GameData.getWeapon("cannon")) || (factory == GameData.getWeapon("launcher"))) {
			
			// cannon and launcher stats

			final int damageModSum = Turret.sumModules(chosenMods, 1);
			// Each module sum is kept apart so its row can show the calculated value followed by
			// the bonus in parentheses.
			final int atkSpdModSum = Turret.sumModules(chosenMods, 0);
			final int armourModSum = Turret.sumModules(chosenMods, 4);
			final int costModSum = Turret.sumModules(chosenMods, 6);
			final int rangeModSum = Turret.sumModules(chosenMods, 5);
	
			damageMod = formatBonus(damageModSum);
			atkSpdMod = formatPercentBonus(atkSpdModSum);
			armourMod = formatBonus(armourModSum);
			costMod = formatBonus(costModSum);
			rangeMod = formatBonus(rangeModSum);
	
			// Each row is label, a space, the calculated value and the bonus suffix; a value of 12
			// with a bonus of 3 gives label + " 12 (+3)".
			stats[0] = damageLabel + " " + factory.calcDamage(chosenMods, null, tribeLevel, true) + damageMod;
			stats[1] = attackSpeedLabel + " " + factory.getRateText(chosenMods) + atkSpdMod;
			stats[2] = armourLabel + " " + factory.calcArmour(chosenMods, null, tribeLevel, true) + armourMod;
			// The cost row shows calcCost and the range row calcFiringRange; labels and values are
			// paired as written.
			stats[3] = costLabel + " " + factory.calcCost(chosenMods, null) + costMod;
			stats[4] = rangeLabel + " " + factory.calcFiringRange(chosenMods, null) + rangeMod;
	
			// Rows from index 5 on are optional and are packed in order only when their sum is
			// non-zero, so a missing stat moves later ones up. This branch adds at most three
			// rows, reaching index 7.
			int position = 5;
			final int mineMod = Turret.sumModules(chosenMods, 9);
			if (mineMod != 0) {
				miningMod = formatPercentBonus(mineMod);
				// The multiplier becomes a whole percent by truncation: 1.257 gives 125%.
				stats[position++] = miningLabel + " " + (int) (Turret.calcMultiplier(chosenMods, null) * 100.0) + "%" + miningMod;
			}
	
			final int projSpeedModSum = Turret.sumModules(chosenMods, 7);
	
			if (projSpeedModSum != 0) {
				projSpeedMod = formatBonus(projSpeedModSum);
				stats[position++] = projSpeedLabel + " " + factory.calcSpeed(chosenMods, null) + projSpeedMod;
			}
	
			final int enemyAccuracyModSum = Turret.sumModules(chosenMods, 13);
	
			if (enemyAccuracyModSum != 0) {
				// This row shows the value from calcEnemyAccuracy with no bonus suffix; the sum
				// only decides whether the row appears.
				stats[position++] = enemyAccuracyLabel + " " + Turret.calcEnemyAccuracy(chosenMods) + "%";
			}
			
		} else {

			// laser stats
			
			final int accModSum = Turret.sumModules(chosenMods, 12);
			// The laser's first row is accuracy, not damage; rows 1 to 4 match the other branch.
			final int atkSpdModSum = Turret.sumModules(chosenMods, 0);
			final int armourModSum = Turret.sumModules(chosenMods, 4);
			final int costModSum = Turret.sumModules(chosenMods, 6);
			final int rangeModSum = Turret.sumModules(chosenMods, 5);
	
			accMod = formatPercentBonus(accModSum);
			atkSpdMod = formatPercentBonus(atkSpdModSum);
			armourMod = formatBonus(armourModSum);
			costMod = formatBonus(costModSum);
			rangeMod = formatBonus(rangeModSum);
	
			stats[0] = accuracyLabel + " " + factory.calcAccuracy(chosenMods) + "%" + accMod;
			stats[1] = attackSpeedLabel + " " + factory.getRateText(chosenMods) + atkSpdMod;
			stats[2] = armourLabel + " " + factory.calcArmour(chosenMods, null, tribeLevel, true) + armourMod;
			stats[3] = costLabel + " " + factory.calcCost(chosenMods, null) + costMod;
			stats[4] = rangeLabel + " " + factory.calcFiringRange(chosenMods, null) + rangeMod;
			
			// The laser adds at most two optional rows, capacity then repair, so it fills at most
			// index 6.
			int position = 5;
			final int capacityModSum = Turret.sumModules(chosenMods, 10);
			if (capacityModSum != 0) {
				capacityMod = formatBonus(capacityModSum);
				stats[position++] = capacityLabel + " " + Turret.calcShotCapacity(chosenMods) + capacityMod;
			}
			
			final int [] shapeMod = Turret.getShape(chosenMods);
			if (shapeMod != null) {
				// The double constant makes the division floating point, so the shown rate is 1000
				// times shapeMod[0] over shapeMod[1] rounded to two places: 3 over 2000 gives 150
				// after rounding, then 1.5, shown as "1.5/s".
				stats[position++] = repairLabel + " " + (Math.round(100000.0 * shapeMod[0] / shapeMod[1]) / 100.0) + "/s";
			}
		}

		// blank any unused stats

		for (int i = 0; i < statViewIds.length; i++) {
			// Every view is written on each call, so text left from an earlier module set is
			// cleared once that stat no longer applies.
			if (stats[i] != null) {
				final TextView tvStat = (TextView) rootView.findViewById(statViewIds[i]);
				tvStat.setText(stats[i]);
			} else {
				final TextView tvStat = (TextView) rootView.findViewById(statViewIds[i]);
				tvStat.setText("");
			}
		}
	}

	/**
	 * Format a percent bonus for displaying in the UI
	 * @param percentMod Module percentage bonus
	 * @return Percentage bonus formatted with correct sign and parentheses
	 */
	private static String formatPercentBonus(final int percentMod) {
		// Zero gives an empty string so unchanged stats show no parentheses; negatives carry their
		// own minus sign, e.g. -10 gives " (-10%)".
		String ret = "";
		if (percentMod > 0) {
			ret = " (+" + percentMod + "%)";
		} else if (percentMod < 0) {
			ret = " (" + percentMod + "%)";
		}
		return ret;
	}
	
	/**
	 * Format a bonus for displaying in the UI
	 * @param mod Module bonus
	 * @return Bonus formatted with correct sign and parentheses
	 */
	private static String formatBonus(final int mod) {
		// Same rule as formatPercentBonus without the percent sign: 5 gives " (+5)", -2 gives "
		// (-2)", 0 gives "".
		String ret = "";
		if (mod > 0) {
			ret = " (+" + mod + ")";
		} else if (mod < 0) {
			ret = " (" + mod + ")";
		}
		return ret;
	}

	/**
	 * Show details of a module
	 * @param mod Module to show details of
	 */
	public void showModuleDetails(final Unlockable mod) {
		// The zoom view gets only the module number under "module_id" and is added as a fragment
		// inside the R.id.factoryTab container rather than shown as a separate dialog.
		final DialogFragment fragment = new UnlockableZoomFragment();

		final Bundle args = new Bundle();
		args.putInt("module_id", mod.getNumber());
		fragment.setArguments(args);

		// NB: Use the support v4 version of FragmentTransaction!
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The animations are set before add so that they apply to the add.
		ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
		ft.add(R.id.factoryTab, fragment);

		ft.commit();

	}

}
