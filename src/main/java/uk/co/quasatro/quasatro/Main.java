package uk.co.quasatro.quasatro;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b.font.FontConfig;
import com.b.font.TextureDrawer;
import com.b.font.Scene;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import uk.co.quasatro.licensing.BillingClient;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Main activity for the app
 * 
 */
public class Main extends GAActivity implements TextureDrawer, IDownloaderClient
{
	private BillingClient licenseChecker;
	private IDownloaderService downloadServiceStub;
	private IStub expansionDownloader;
	private boolean leftPanelPending = false;
	// Variable used for back button to go back from wherever it is - 0 means we're on the main menu, anything else is further in.
	int menuState = 0;
	// References to the game UI panel and its drawer helper
	private Panel starMapPanel;
	private StarmapScreen mainMenu;
	private StarmapRenderer gameController;
	// Reference to fragment for displaying various panels
	private LevelWinFragment leftPanelFragment;
	private boolean starMapLoaded = false;
	// Whether the app has been resumed (we only want to start music playing on
	// resume)
	private boolean resumed;
	// Whether the ui has been initialized yet
	private boolean uiInitialized = false;
	// Used to keep track of when we need to go from the main menu to the game
	private boolean levelStartPending = false;
	// Whether views are all set up and can be interacted with
	private boolean viewsReady = false;
	// The music handler object handles music
	private MusicHandler musicPlayer;
	private int focusState = 0;
	private int[] trackStartPoints =
	{ 0, 48121, 80123, 112014, 144013, 176000, 208039, 240119, 292108, 304108, 336112, 400115, 432113 };
	private int fadeDuration = 2000;
	private int downloadRetries = 0;
	/**
	 * The asynchronous task that loads assets during start up
	 */
	private AsyncTask<Void, Integer, Void> loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The volume keys and every sound use these, so they are set up before any layout shows
		SoundManager.initAudioManager(this);
		SoundManager.loadSounds(this);
		startExpansionDownload();
	}

	/**
	 * Checks for the expansion file and, if it is missing, starts the downloader service and shows
	 * the download layout; otherwise goes straight to the main layout. Also re-entered from
	 * onDownloadStateChanged to retry a failed download.
	 */
	private void startExpansionDownload()
	{
		int startResult = 0;
		boolean expansionFilesDelivered = Helpers.doesFileExist(this,
				Helpers.getMainExpansionFileName(this), 64804024L, false);
		if (!expansionFilesDelivered)
		{
			// The pending intent relaunches this activity when the download notification is
			// tapped; CLEAR_TOP reuses an existing instance instead of stacking a second one.
			Intent intent = new Intent(this, getClass());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			try
			{
				startResult = DownloaderService.startDownloadServiceIfRequired(this,
						pendingIntent, QuasatroDownloadService.class);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				GameLog.error("Main", "Error starting download service");
				finish();
			}

			// A non-zero result means a download is needed, so the client stub is created here and
			// connected in onResume; zero means nothing to fetch.
			if (startResult != 0)
			{
				expansionDownloader = DownloaderClientMarshaller.CreateStub(this,
						QuasatroDownloadService.class);
				setContentView(R.layout.download_ui);
			}
			else
			{
				showMainLayout();
			}
		}
		else
		{
			showMainLayout();
		}
	}

	/**
	 * Guarded by uiInitialized so it runs once, even though it can be reached both from startup
	 * and from the download finishing.
	 */
	private void showMainLayout()
	{
		if (!uiInitialized)
		{
			uiInitialized = true;
			setContentView(R.layout.main);
			// Attach variables to objects/controls in layout
			starMapPanel = (Panel) findViewById(R.id.starMapPanel);
			// Keeping the EGL context across pauses avoids reloading every texture on resume; the
			// call only exists from Honeycomb on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				starMapPanel.setPreserveEGLContextOnPause(true);
			}
			// Initialise the texture renderer, this renders the textures in
			// OpenGL
			Scene startTextureRenderer = new Scene(this,
					new int[]
						{
								R.drawable.starmap_background,
								R.drawable.grid,
								R.drawable.lines,
								R.drawable.stars0,
								R.drawable.stars1,
								R.drawable.starmap_unlocks0,
								R.drawable.starmap_unlocks1,
								R.drawable.starmap_unlocks2,
								R.drawable.starmap_unlocks3,
								R.drawable.select0,
								R.drawable.select1,
								R.drawable.select2,
								R.string.AudiowideFont }, this);
			// prepare() runs before the renderer is attached to the panel, so the texture list and
			// font config are in place before the first frame is drawn.
			startTextureRenderer.prepare();
			startTextureRenderer.setConfig(new FontConfig().resetSize().withSpacing().withPadding());
			starMapPanel.setRenderer(startTextureRenderer);
			// Set up the custom font used in the app
			((TextView) findViewById(R.id.clickToPlay)).setTypeface(
					Typeface.createFromAsset(getAssets(), getResources()
							.getString(R.string.AudiowideFont)), Typeface.NORMAL);
			// Initialize SaveData for saving
			SaveData.initFromActivity(this);
			SoundManager.refreshSfxVolume();
			// Initialize and start playing music
			musicPlayer = new MusicHandler(Main.this);
			// Load and play the campaign track from a random start point
			int firstTrackIndex = (int) (Math.random() * trackStartPoints.length);
			GameLog.debug("Music", "First track: " + firstTrackIndex);
			GameLog.debug("Music", "Start point: " + trackStartPoints[firstTrackIndex]);
			musicPlayer.loadTrack(R.raw.campaign);
			musicPlayer.seekTo(trackStartPoints[firstTrackIndex]);
			musicPlayer.play(fadeDuration);
			// If game data survived from an earlier instance the load task is skipped and the
			// views are set up at once.
			if (!GameData.isLoaded())
			{
				// Start the asynchronous data load
				loadTask = new LoadDataTask(this);
				loadTask.execute(new Void[]
					{ null, null });
			}
			else
			{
				// Game data loaded already, just set up UI
				setUpViews();
			}
		}
	}

	/**
	 * A click-event handler for the "play" button.
	 */
	public void onPlay(View view)
	{
		// Ignores taps until the star map has drawn, the data is loaded and no level launch is
		// already in flight; levelStartPending is cleared again in onResume.
		if (starMapLoaded && GameData.isLoaded() && !levelStartPending)
		{
			// Only starts level 1 straight from the splash screen while it is incomplete; once it
			// is complete the splash is hidden and this button is not used.
			if (!GameData.getLevel(1).isComplete())
			{
				gameController.setSelected(GameData.getSystem(1));
				SaveData.markSystemDiscovered(GameData.getSystem(1));
				startGameplay(1);
				levelStartPending = true;
			}
		}
	}

	/**
	 * Set up all the views in the 'main' layout. Called after data load is
	 * finished (we need to wait until data has been loaded before we can start
	 * manipulating the UI)
	 */
	public final void setUpViews()
	{
		// Find the main menu layout
		FrameLayout mainMenuLayout = (FrameLayout) findViewById(R.id.main_menu);
		// Set up the main menu
		mainMenu = new StarmapScreen(this, mainMenuLayout);
		// Game controller class - used to draw the systems
		gameController = new StarmapRenderer(mainMenu, this);
		// The event listener listens to all touch movements on the panel the
		// game is displayed on and then tells the map what to do
		Panel starMapPanel = (Panel) findViewById(R.id.starMapPanel);
		starMapPanel.setGestureListener(mainMenu);
		// Initialise the various specialist portraits in the tab display
		updateSpecialistTabs();
		// Refresh the power display
		((ImageTextView) findViewById(R.id.power)).refresh();
		updateMessageBanner();
		// Billing setup waits until the views exist, since licenseChecker is used by
		// queryTribeNames and onActivityResult only after this point.
		licenseChecker = new BillingClient(this, Main.getPublicKey());
		licenseChecker.startSetup(new BillingSetupListener(this));
		// Enable... everything.
		GameLog.info("LoadTask", "Views set up!");
		// Set just before hideSplashScreen, which checks it together with starMapLoaded and
		// GameData.isLoaded().
		viewsReady = true;
		hideSplashScreen();
	}

	public final void updateSpecialistTabs()
	{
		Specialist specialist0 = SaveData.getChosenSpecialist(0);
		Specialist specialist1 = SaveData.getChosenSpecialist(1);
		Specialist specialist2 = SaveData.getChosenSpecialist(2);
		ImageView specialistImage0 = (ImageView) findViewById(R.id.specialistTabImage1);
		ImageView specialistImage1 = (ImageView) findViewById(R.id.specialistTabImage2);
		ImageView specialistImage2 = (ImageView) findViewById(R.id.specialistTabImage3);
		if (specialist0 != null)
		{
			specialistImage0.setImageResource(specialist0.getImageResource());
			specialistImage0.setVisibility(View.VISIBLE);
		}
		else
		{
			specialistImage0.setVisibility(View.GONE);
		}
		if (specialist1 != null)
		{
			specialistImage1.setImageResource(specialist1.getImageResource());
			specialistImage1.setVisibility(View.VISIBLE);
		}
		else
		{
			specialistImage1.setVisibility(View.GONE);
		}
		if (specialist2 != null)
		{
			specialistImage2.setImageResource(specialist2.getImageResource());
			specialistImage2.setVisibility(View.VISIBLE);
		}
		else
		{
			specialistImage2.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Called on the GL thread for each frame. The first frame marks the star map as loaded, which
	 * is one of the three conditions for hiding the splash.
	 */
	@Override
	public final void draw(GL10 gl, Scene renderer)
	{
		if (!starMapLoaded)
		{
			starMapLoaded = true;
			hideSplashScreen();
			GameLog.info("LoadTask", "Starmap loaded!");
		}
		if (GameData.isLoaded() && viewsReady)
		{
			gameController.draw(renderer);
		}
	}

	/**
	 * Called from both the GL thread and setUpViews, so it runs only once all three readiness
	 * flags are set, and posts its UI work through runOnUiThread.
	 */
	private void hideSplashScreen()
	{
		if (starMapLoaded && GameData.isLoaded() && viewsReady)
		{
			// The splash fades out only when level 1 is already complete or a level-win panel is
			// waiting; otherwise FinishLoadingTask handles the first-play state.
			if (GameData.getLevel(1).isComplete() || leftPanelPending)
			{
				FrameLayout splashScreen = (FrameLayout) findViewById(R.id.splashScreen);
				final FrameLayout mainMenuLayout = (FrameLayout) findViewById(R.id.main_menu);
				Animation splashOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
				runOnUiThread(new StartAnimationTask(this, splashScreen, splashOut));
				// The listener is attached after the animation has been posted; it receives the
				// main menu layout and the splash screen.
				splashOut.setAnimationListener(new RemoveViewListener(this, mainMenuLayout, splashScreen));
				if (leftPanelPending)
				{
					showLeftPanel();
				}
			}
			else
			{
				runOnUiThread(new FinishLoadingTask(this));
			}
		}
	}

	/**
	 * Start gameplay for the given system
	 * 
	 * @param systemNumber the number of the system to start gameplay for
	 */
	public final void startGameplay(int systemNumber)
	{
		// Set the gameplay activity going
		Intent gameplayStart = new Intent(this, Gameplay.class);
		// Use a bundle to send arguments to the new activity
		Bundle launchArgs = new Bundle();
		// Add the level number
		launchArgs.putInt("levelnumber", systemNumber);
		// Add available modules
		launchArgs.putStringArray("unlocked_weapons",
				SaveData.getAvailableModuleTypes());
		// Add modules chosen for level
		launchArgs.putIntArray("chosen_modules_for_level",
				SaveData.getModuleChoices());
		// Add chosen specialists for level
		launchArgs.putIntArray("chosen_specialists_for_level",
				SaveData.getSpecialistChoices());
		// Add tribe level
		launchArgs.putInt("tribe_level", GameData.getTribeLevel());
		// Add arguments to intent
		gameplayStart.putExtras(launchArgs);
		// Send intent to launch activity
		startActivityForResult(gameplayStart, 0);
	}

	/**
	 * Launch a gameplay activity without chosen modules or specialists
	 */
	public final void startGameplayWithoutModules(int chosenSystem)
	{
		// Set the gameplay activity going
		Intent gameplayStart = new Intent(this, Gameplay.class);
		// Use a bundle to send arguments to the new activity
		Bundle launchArgs = new Bundle();
		// Add the level number
		launchArgs.putInt("levelnumber", chosenSystem);
		// Add available modules
		launchArgs.putStringArray("unlocked_weapons",
				SaveData.getAvailableModuleTypes());
		// Add tribe level
		launchArgs.putInt("tribe_level", GameData.getTribeLevel());
		// Add arguments to intent
		gameplayStart.putExtras(launchArgs);
		// Send intent to launch activity
		startActivity(gameplayStart);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Request 0 is the gameplay launch from startGameplay. Result 1 carries level-win extras,
		// and the panel is only queued here because it is shown later in onResumeFragments or
		// hideSplashScreen.
		switch (requestCode)
		{
			case 0:
				switch (resultCode)
				{
					case 1:
						leftPanelFragment = new LevelWinFragment();
						leftPanelFragment.setArguments(intent.getExtras());
						leftPanelPending = true;
						break;
				}
				break;
			// Request code 1 is passed to the billing client unchanged.
			case 1:
				licenseChecker.handleActivityResult(requestCode, resultCode, intent);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnVal = false;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			SoundManager.adjustVolume(AudioManager.ADJUST_RAISE);
			returnVal = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			SoundManager.adjustVolume(AudioManager.ADJUST_LOWER);
			returnVal = true;
			break;
		// menuState 6 is the level-win panel, which closes through its own OK handler; any other
		// non-zero state returns to the main menu, and 0 exits.
		case KeyEvent.KEYCODE_BACK:
			if (menuState == 6)
			{
				leftPanelFragment.onOkClicked();
			}
			else if (menuState != 0)
			{
				returnToMenu();
			}
			else
			{
				finish();
			}
			returnVal = true;
			break;
		}
		return returnVal;
	}

	// Click handlers
	public void onExit(View view)
	{
		finish();
	}

	public final void switchFragment(int fragmentId)
	{
		switchFragment(fragmentId, 0);
	}

	/**
	 * Switch the left panel to the given fragment ID
	 * 
	 * @param fragmentId the ID of the panel type
	 * @param medals the number of medals gained, passed on to the tribe progress panel
	 */
	public final void switchFragment(int fragmentId, int medals)
	{
		runOnUiThread(new SwitchFragmentTask(this, fragmentId, medals));
	}

	/**
	 * When invoked, returns from the currently showing panel to the main menu, removing the left panel fragment and resetting the tabs.
	 */
	public final void returnToMenu()
	{
		// State 12 refreshes the log banner, presumably because messages may have been read.
		// States up to 6 zoom out, 16 uses the message animation, and anything else slides out
		// left.
		if (menuState == 12)
		{
			updateMessageBanner();
		}
		SoundManager.playSound(SoundManager.fragmentOutSound);
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (menuState <= 6)
		{
			transaction.setCustomAnimations(R.anim.zoom_out, R.anim.zoom_out);
		}
		else
		{
			if (menuState != 16)
			{
				transaction.setCustomAnimations(R.anim.slide_out_left, R.anim.slide_out_left);
			}
			else
			{
				transaction.setCustomAnimations(R.anim.message_out, R.anim.message_out);
			}
		}
		transaction.remove(getSupportFragmentManager().findFragmentByTag("leftPanelFragment"));
		// Allowing state loss lets this run after onSaveInstanceState, for example when called
		// from a posted task.
		transaction.commitAllowingStateLoss();
		menuState = 0;
		// Reset the selected tab
		android.view.View cannonTab = findViewById(R.id.cannonTab);
		android.view.View launcherTab = findViewById(R.id.launcherTab);
		android.view.View laserTab = findViewById(R.id.laserTab);
		android.view.View specialistTab = findViewById(R.id.specialistTab);
		android.view.View logTab = findViewById(R.id.logTab);
		android.view.View tribeTab = findViewById(R.id.tribeTab);
		android.view.View badgeTab = findViewById(R.id.badgeTab);
		android.view.View settingsTab = findViewById(R.id.settingsTab);
		runOnUiThread(new DeselectTabsTask(this, cannonTab, launcherTab, laserTab, specialistTab, logTab, tribeTab, badgeTab, settingsTab));
		gameController.setSelected(null);
	}

	/**
	 * Shows a queued level-win panel once fragments can be committed again after returning from
	 * gameplay, provided startup has finished.
	 */
	@Override
	protected final void onResumeFragments()
	{
		super.onResumeFragments();
		if (leftPanelPending && starMapLoaded && GameData.isLoaded() && viewsReady)
		{
			showLeftPanel();
			// Use splash screen to get main menu layout
			FrameLayout splashScreen = (FrameLayout) findViewById(R.id.splashScreen);
			// The splash may already have been removed by the fade-out listener.
			if (splashScreen != null)
			{
				// Remove splash screen if it is not already removed
				((FrameLayout) findViewById(R.id.main_menu)).removeView(splashScreen);
			}
		}
	}

	private void showLeftPanel()
	{
		// Show the left panel fragment
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.zoom_in_500, R.anim.zoom_out);
		transaction.replace(R.id.leftPanel, leftPanelFragment, "leftPanelFragment");
		transaction.commitAllowingStateLoss();
		// The flag is cleared so the panel is not added twice, once from here and once from
		// hideSplashScreen.
		leftPanelPending = false;
		menuState = 6;
	}

	/**
	 * Resets the GameController's internal memory of what is selected.
	 */
	public final void resetMenuSelection()
	{
		gameController.setSelected(null);
	}

	/*
	 * Some external accessors for the main menu and the game controller
	 */
	public final TechNode getCurrentSelection()
	{
		return gameController.getSelected();
	}

	public final void addMedal()
	{
		mainMenu.addMedal();
	}

	public final void resetMainMenu()
	{
		mainMenu.updatePowerText();
	}

	public final void setupTabs()
	{
		mainMenu.setupTabs();
	}

	public final void updateGameController()
	{
		gameController.loadSystems();
	}

	public final int getMenuState()
	{
		return menuState;
	}

	public final void addLogMessage(TechNode message)
	{
		SaveData.addLogMessage(message);
		updateMessageBanner();
	}

	public final void updateMessageBanner()
	{
		VerticalBanner logTab = (VerticalBanner) findViewById(R.id.logTab);
		if (SaveData.hasUnreadLogMessages())
		{
			logTab.setImageResource(R.drawable.unread_message);
			((AnimationDrawable) logTab.getDrawable()).start();
		}
		else
		{
			logTab.setImageResource(R.drawable.no_message);
		}
	}

	public final void queryTribeNames(boolean show)
	{
		ArrayList<String> skus = new ArrayList<String>();
		// Looks at badge indices 0 to 12; badges without an unlock key are left out of the SKU
		// query.
		for (int tribe = 0; tribe < 13; tribe++)
		{
			String key = GameData.getBadge(tribe).getUnlockKey();
			if (key != null)
			{
				skus.add(key);
			}
		}
		licenseChecker.querySkuDetails(skus, new PurchaseQueryListener(this, this, show));
	}

	public final BillingClient getLicenseChecker()
	{
		return licenseChecker;
	}

	public static String getPublicKey()
	{
		return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi/PY7t6FFtvs1D/iZdV72dwgqTYw+SswAiNoltXG/TNCtNbI019IsFDtfqB8YhkgOoXHQY+lLM4aKV9Ptm73JMNXEM8PIas5trXz9SIAM7zlB2QUuL3f7RMOzeaHvCojuNeJ7zwynBsMP5sZ2a1CLQUfgom3+HN1xGR42J2aEZ6vNqZZEpgIpNSk9fteDRLtKDFr/3Km2EjJgktT3AqpxCxcx6tKscJsjLag4ymospGqw5oqknqdge73PlkjwumV4Sj+mh5B2itJU0AkWJxWcu7QpyOIpcPuBIMbfaUH0XvPmIGCkrjeo54z6E9JH/cs5mcnvELP4S8nK4edQV4UEQIDAQAB";
	}

	@Override
	public final void onServiceConnected(Messenger m)
	{
		downloadServiceStub = DownloaderServiceMarshaller.CreateProxy(m);
		// Registers this client's messenger with the service so progress and state callbacks
		// arrive here.
		downloadServiceStub.onClientUpdated(expansionDownloader.getMessenger());
	}

	@Override
	public final void onDownloadStateChanged(int newState)
	{
		// State 16 triggers up to three restarts, each after a 100 ms sleep on the calling thread;
		// downloadRetries is never reset.
		if (newState == 16 && downloadRetries < 3)
		{
			// Retry starting the download up to three times
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				GameLog.error("Main", "Error sleeping thread between download expansion apk retries.");
			}
			startExpansionDownload();
			downloadRetries++;
		}
		TextView state = (TextView) findViewById(R.id.downloadState);
		if (state != null)
		{
			state.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
		// State 5 ends the download UI: the stub is disconnected and the main layout is built.
		if (newState == 5)
		{
			expansionDownloader.disconnect(this);
			showMainLayout();
		}
	}

	@Override
	public final void onDownloadProgress(DownloadProgressInfo progress)
	{
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.downloadProgress);
		if (progressBar != null)
		{
			// Scales the byte counts to the bar's range, e.g. max 100 with 25 MB of 100 MB done
			// gives 25. The result is truncated and would divide by zero if the total is 0.
			progressBar.setProgress((int) (progressBar.getMax() * progress.mOverallProgress / progress.mOverallTotal));
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (starMapPanel != null)
		{
			starMapPanel.onResume();
		}
		// focusState is 0 after a pause and 2 with focus; while focus is lost (1), music waits for
		// onWindowFocusChanged.
		if (musicPlayer != null && (focusState == 0 || focusState == 2))
		{
			musicPlayer.play(fadeDuration);
		}
		if (expansionDownloader != null)
		{
			expansionDownloader.connect(this);
		}
		if (levelStartPending)
		{
			levelStartPending = false;
		}
		resumed = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (starMapPanel != null)
		{
			starMapPanel.onPause();
		}
		if (gameController != null)
		{
			gameController.saveCamera();
		}
		if (musicPlayer != null)
		{
			musicPlayer.pause(fadeDuration);
		}
		focusState = 0;
		resumed = false;
	}

	/**
	 * Music restarts on regaining focus only when the activity is also resumed, so a focus change
	 * while paused stays silent.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
		{
			focusState = 2;
			if (resumed && musicPlayer != null)
			{
				musicPlayer.play(fadeDuration);
			}
		}
		else
		{
			focusState = 1;
		}
	}

	@Override
	protected void onStop()
	{
		if (expansionDownloader != null)
		{
			expansionDownloader.disconnect(this);
		}
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (licenseChecker != null)
		{
			licenseChecker.dispose();
			licenseChecker = null;
		}
		if (loadTask != null)
		{
			loadTask.cancel(true);
		}
		if (musicPlayer != null)
		{
			musicPlayer.stop();
		}
	}

	/**
	 * Refreshes the music player's volume
	 */
	public final void refreshMusicVolume()
	{
		musicPlayer.refreshVolume();
	}

	/**
	 * Returns the main menu object
	 */
	public final StarmapScreen getMainMenu()
	{
		return mainMenu;
	}

}
