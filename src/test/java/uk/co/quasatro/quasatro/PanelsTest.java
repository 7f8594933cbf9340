package uk.co.quasatro.quasatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the star map's side panels, dialogs and settings through Main as it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void start() throws Exception {
		controller = GameHost.startMain();
		main = controller.get();
	}

	/**
	 * The panel is looked up anew on every call, since most taps replace the fragment shown in the
	 * left panel.
	 */
	private Fragment panel() {
		return main.getSupportFragmentManager().findFragmentByTag("leftPanelFragment");
	}

	/**
	 * performClick returns false when the view has no click listener, so a tap on an inert view
	 * fails the test here.
	 */
	private void tap(int id) {
		assertTrue(main.findViewById(id).performClick());
		GameHost.idle();
	}

	private void tapInPanel(int id) {
		panel().getView().findViewById(id).performClick();
		GameHost.idle();
	}

	/**
	 * The row is made fresh from the adapter with no view to reuse, so the position need not be on
	 * screen.
	 */
	private void clickItem(int gridId, int position) {
		AdapterView<?> grid = (AdapterView<?>) panel().getView().findViewById(gridId);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getItemIdAtPosition(position));
		GameHost.idle();
	}

	/** Each tab opens its panel in the left panel and a second tap on it closes the panel. */
	@Test
	public void eachTabOpensItsPanelAndASecondTapClosesIt() {
		SaveData.unlockLauncher();
		SaveData.unlockLaser();
		// The tabs are set up again after the unlocks, so the launcher and laser tabs are among
		// those the loop finds visible.
		main.setupTabs();
		int[] tabs = { R.id.cannonTab, R.id.launcherTab, R.id.laserTab, R.id.specialistTab, R.id.logTab,
				R.id.tribeTab, R.id.badgeTab, R.id.settingsTab };
		Class<?>[] panels = { FactoryTabFragment.class, FactoryTabFragment.class, FactoryTabFragment.class,
				SpecialistFragment.class, LogFragment.class, TribeFragment.class, BadgesTabFragment.class,
				SettingsFragment.class };
		String[] factories = { "cannon", "launcher", "laser" };
		for (int i = 0; i < tabs.length; i++) {
			View tab = main.findViewById(tabs[i]);
			assertEquals(View.VISIBLE, tab.getVisibility());
			tap(tabs[i]);
			Fragment open = panel();
			assertSame(panels[i], open.getClass());
			assertEquals(R.id.leftPanel, ((View) open.getView().getParent()).getId());
			assertTrue(tab.isSelected());
			if (i < 3) {
				assertSame(GameData.getWeapon(factories[i]), ((FactoryTabFragment) open).factory);
			}
			tap(tabs[i]);
			// Menu state 0 is the state with no panel open, the same one the win tests wait for on
			// the way back to the map.
			assertEquals(0, main.getMenuState());
			assertFalse(open.isAdded());
			assertFalse(tab.isSelected());
		}
	}

	/** Buying a module with enough medals unlocks it and opens its factory; with too few it says so. */
	@Test
	public void buyingAModuleNeedsItsMedalsAndOpensItsFactory() {
		Unlockable shells = GameData.getModules().get(1);
		// System 3 holds this module; with no medals given yet, the first buy is refused.
		openSystem(3);
		tapInPanel(R.id.relicBuyButton);
		assertEquals("Insufficient medals", ShadowToast.getTextOfLatestToast());
		assertFalse(SaveData.isModuleUnlocked(shells));
		assertSame(UnlockableDetailsFragment.class, panel().getClass());
		giveMedals(2);
		tapInPanel(R.id.relicBuyButton);
		assertEquals("Heavy Shells Unlocked!", ShadowToast.getTextOfLatestToast());
		assertTrue(SaveData.isModuleUnlocked(shells));
		assertSame(GameData.getWeapon("cannon"), ((FactoryTabFragment) panel()).factory);
	}

	/** A bought weapon shows its tab; too few medals or a missing badge lead to the badges instead. */
	@Test
	public void buyingNeedsMedalsAndBadges() {
		openSystem(5);
		tapInPanel(R.id.relicBuyButton);
		assertFalse(SaveData.isLauncherUnlocked());
		assertSame(BadgesTabFragment.class, panel().getClass());
		giveMedals(6);
		// The refused buy left the badges tab open, so the system is opened again.
		openSystem(5);
		tapInPanel(R.id.relicBuyButton);
		assertTrue(SaveData.isLauncherUnlocked());
		assertEquals(View.VISIBLE, main.findViewById(R.id.launcherTab).getVisibility());
		assertSame(GameData.getWeapon("launcher"), ((FactoryTabFragment) panel()).factory);
		// Even with the six medals above, module 3 still leads to the badges: the missing-badge
		// case.
		openSystem(11);
		tapInPanel(R.id.relicBuyButton);
		assertFalse(SaveData.isModuleUnlocked(GameData.getModules().get(3)));
		assertSame(BadgesTabFragment.class, panel().getClass());
	}

	/** Try on a weapon's system starts its own level, where blue has that weapon without buying it. */
	@Test
	public void tryOnAWeaponSystemStartsItsLevelWithTheWeapon() {
		openSystem(5);
		assertTrue(((ImageView) panel().getView().findViewById(R.id.relicImage)).getDrawable() != null);
		tapInPanel(R.id.relicTryButton);
		Intent intent = GameHost.startedIntent(main);
		assertEquals(101, intent.getIntExtra("levelnumber", 0));
		ActivityController<Gameplay> game = GameHost.startGameplay(intent);
		GameState state = ReflectionHelpers.getField(game.get(), "state");
		// Turret 2 holds the launcher module although the launcher stays locked, as checked next.
		assertSame(state.getLauncherModule(), state.getLocalPlayer().getTurret(2));
		assertFalse(SaveData.isLauncherUnlocked());
		game.pause().stop().destroy();
	}

	/** Equipping a module takes a free slot and a second tap frees it; with no free slot it says so. */
	@Test
	public void equippingModulesRespectsTheSlotLimit() {
		Unlockable shells = GameData.getModules().get(1);
		Turret cannon = GameData.getWeapon("cannon");
		SaveData.unlockModule(shells);
		tap(R.id.cannonTab);
		String damage = statText(R.id.stat1);
		clickItem(R.id.moduleGridView, 0);
		assertSame(shells, SaveData.getChosenModule(cannon, 0));
		assertTrue(statText(R.id.stat1).endsWith("(+5)"));
		clickItem(R.id.moduleGridView, 0);
		assertEquals(-1, SaveData.getModuleSlot(shells));
		assertEquals(damage, statText(R.id.stat1));
		// Slot 0 filled with module 2 leaves the cannon no free slot, so shells is refused below.
		SaveData.setChosenModule(0, GameData.getModules().get(2), cannon);
		clickItem(R.id.moduleGridView, 0);
		assertEquals("No free slot for upgrade", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, SaveData.getModuleSlot(shells));
	}

	/** Choosing a specialist shows its portrait on the tab and choosing it again removes it. */
	@Test
	public void choosingSpecialistsUpdatesTheTabPortraits() {
		// The engineer is specialist 1 but sits at grid position 0, which the clicks below rely
		// on.
		Specialist engineer = GameData.getSpecialists().get(1);
		ImageView portrait = (ImageView) main.findViewById(R.id.specialistTabImage1);
		tap(R.id.specialistTab);
		assertEquals(View.GONE, portrait.getVisibility());
		clickItem(R.id.specialistGridView, 0);
		assertEquals(View.VISIBLE, portrait.getVisibility());
		assertEquals(engineer.getImageResource(), shadowOf(portrait.getDrawable()).getCreatedFromResId());
		clickItem(R.id.specialistGridView, 0);
		assertEquals(View.GONE, portrait.getVisibility());
		assertNull(SaveData.getChosenSpecialist(0));
	}

	/** A long press on the engineer shows its details only once its system has been discovered. */
	@Test
	public void longPressShowsTheEngineersDetailsOnceItsSystemIsFound() {
		// Undiscovered comes first, because opening system 14 can't be undone within the test.
		for (boolean found : new boolean[] { false, true }) {
			if (found) {
				openSystem(14);
			}
			tap(R.id.specialistTab);
			AdapterView<?> grid = (AdapterView<?>) panel().getView().findViewById(R.id.specialistGridView);
			// AdapterView has no public long-press counterpart of performItemClick, so the
			// listener is called directly.
			grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
			GameHost.idle();
			assertEquals(found, main.getSupportFragmentManager().findFragmentById(R.id.specialistFragment) instanceof SpecialistZoomFragment);
		}
	}

	/**
	 * Locked modules and specialists can't be chosen (a discovered module's system opens instead),
	 * and the team is as large as the tribe level allows.
	 */
	@Test
	public void lockedChoicesAndFullTeamsAreRefused() {
		SaveData.markSystemDiscovered(GameData.getSystem(3));
		tap(R.id.cannonTab);
		clickItem(R.id.moduleGridView, 0);
		assertEquals("Not unlocked", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, SaveData.getModuleSlot(GameData.getModules().get(1)));
		assertSame(UnlockableDetailsFragment.class, panel().getClass());
		Specialist chemist = GameData.getSpecialists().get(3);
		tap(R.id.specialistTab);
		clickItem(R.id.specialistGridView, 1);
		assertEquals("Not unlocked", ShadowToast.getTextOfLatestToast());
		SaveData.unlockSpecialist(chemist);
		// The engineer at position 0 needs no unlocking and takes the only team slot at the
		// starting tribe level, so the chemist finds none.
		clickItem(R.id.specialistGridView, 0);
		clickItem(R.id.specialistGridView, 1);
		assertEquals("No free slot for specialist", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, SaveData.getSpecialistSlot(chemist));
		assertEquals(View.GONE, main.findViewById(R.id.specialistTabImage2).getVisibility());
	}

	/** The log marks messages read as they are opened, and the banner stops blinking once all are read. */
	@Test
	public void logMarksMessagesRead() {
		main.addLogMessage(GameData.getSystem(1));
		main.addLogMessage(GameData.getSystem(2));
		ImageView banner = (ImageView) main.findViewById(R.id.logTab);
		assertTrue(banner.getDrawable() instanceof AnimationDrawable);
		tap(R.id.logTab);
		// Opening the log marks only the first message read; the second needs its own click.
		assertTrue(SaveData.isLogMessageRead(0));
		assertFalse(SaveData.isLogMessageRead(1));
		clickItem(R.id.logList, 1);
		assertTrue(SaveData.isLogMessageRead(1));
		tap(R.id.logTab);
		assertFalse(banner.getDrawable() instanceof AnimationDrawable);
	}

	/** Settings save game speed, both volumes and vibration as they change, and show them again. */
	@Test
	public void settingsSaveSpeedVolumesAndVibration() {
		tap(R.id.settingsTab);
		slide(R.id.gameSpeedSlider, KeyEvent.KEYCODE_DPAD_RIGHT);
		slide(R.id.musicVolumeSlider, KeyEvent.KEYCODE_DPAD_LEFT);
		slide(R.id.sfxVolumeSlider, KeyEvent.KEYCODE_DPAD_RIGHT);
		tapInPanel(R.id.vibrationSwitch);
		assertEquals(2, SaveData.getGameSpeed());
		assertEquals(4, SaveData.getMusicVolume());
		assertEquals(6, SaveData.getSfxVolume());
		assertFalse(SaveData.isVibrationEnabled());
		tap(R.id.settingsTab);
		tap(R.id.settingsTab);
		assertEquals(4, ((SeekBar) panel().getView().findViewById(R.id.musicVolumeSlider)).getProgress());
		assertFalse(((CompoundButton) panel().getView().findViewById(R.id.vibrationSwitch)).isChecked());
	}

	/** The forum dialog's Yes opens the forum in a browser and No opens nothing. */
	@Test
	public void forumDialogYesOpensTheForumAndNoDoesNot() {
		// No goes first because getNextStartedActivity takes started intents off a queue, so the
		// one checked after Yes can only come from Yes.
		answerForum(R.id.forumNo);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("fragment_forum_dialog"));
		assertNull(shadowOf(main).getNextStartedActivity());
		answerForum(R.id.forumYes);
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse(main.getString(R.string.forumUrl)), browse.getData());
	}

	/**
	 * After a won level the win panel records the new medal, its OK leads to the tribe progress and
	 * that one's OK to the news of the new log entry.
	 */
	@Test
	public void levelWinPanelLeadsToTribeProgress() {
		// The win's medal comes on top of these two, making three, which raises the tribe to level
		// 2.
		giveMedals(2);
		returnFromWin();
		assertSame(LevelWinFragment.class, panel().getClass());
		assertTrue(SaveData.isLevelComplete(1, 0));
		assertEquals(3, GameData.getMedals());
		Button ok = (Button) panel().getView().findViewById(R.id.okButton);
		// OK stays disabled at first; the loop moves the main looper's clock on 100 ms a step
		// until OK is enabled.
		assertFalse(ok.isEnabled());
		GameHost.idleUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return ok.isEnabled(); });
		tapInPanel(R.id.okButton);
		assertSame(TribeProgressFragment.class, panel().getClass());
		assertEquals(1, panel().getArguments().getInt("medals_gained"));
		assertEquals(2, GameData.getTribeLevel());
		assertEquals(View.VISIBLE, panel().getView().findViewById(R.id.levelUp).getVisibility());
		ProgressBar bar = (ProgressBar) panel().getView().findViewById(R.id.tribeLevelBar);
		GameHost.idleUntil(() -> bar.getProgress() == bar.getMax());
		tapInPanel(R.id.okButton);
		assertSame(NewMessageFragment.class, panel().getClass());
		GameHost.idleUntil(() -> main.getMenuState() == 0);
	}

	/** A replayed win that earns no new medal goes straight back to the star map on OK. */
	@Test
	public void levelWinWithoutNewMedalsReturnsToTheMap() {
		// Mission 0 of level 1 is already done, so the win below adds no medal and the total stays
		// at 1.
		SaveData.markLevelComplete(1, 0);
		GameData.calculateProgress();
		returnFromWin();
		assertTrue(panel().getView().findViewById(R.id.okButton).isEnabled());
		tapInPanel(R.id.okButton);
		assertEquals(0, main.getMenuState());
		assertEquals(1, GameData.getMedals());
	}

	private void openSystem(int system) {
		main.getMainMenu().onSystemSelected(GameData.getSystem(system));
		GameHost.idle();
	}

	/**
	 * Completes missions from level 2 on, three to a level, so level 1 stays free for
	 * returnFromWin; a count of 4 marks (2,0), (2,1), (2,2) and (3,0).
	 */
	private static void giveMedals(int count) {
		for (int i = 0; i < count; i++) {
			SaveData.markLevelComplete(2 + i / 3, i % 3);
		}
		GameData.calculateProgress();
	}

	private String statText(int id) {
		return ((TextView) panel().getView().findViewById(id)).getText().toString();
	}

	private void slide(int id, int key) {
		SeekBar bar = (SeekBar) panel().getView().findViewById(id);
		assertTrue(bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		GameHost.idle();
	}

	private void answerForum(int button) {
		tap(R.id.forumTab);
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_forum_dialog")).getView()
				.findViewById(button).performClick();
		GameHost.idle();
	}

	private void returnFromWin() {
		// Main is stopped first, as when the level covers it, so the result lands before it
		// resumes, as on a device.
		controller.pause().stop();
		main.onActivityResult(0, 1, new Intent().putExtra("levelnumber", 1).putExtra("mission1", true)
				.putExtra("mission2", false).putExtra("mission3", false));
		controller.restart().resume();
		GameHost.idle();
	}
}
