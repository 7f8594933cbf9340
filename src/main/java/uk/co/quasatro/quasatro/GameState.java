/*
 * Holds and drives one round of a grid-based tower game. loadLevel fills the state from a Level:
 * players, nodes, squares, asteroids, triggers, missions and hints. update advances it by elapsed
 * milliseconds, and render draws it through a Scene. Nodes sit on grid corners, and each is linked
 * to the four squares around it; both kinds are kept in ConcurrentHashMaps keyed by Point.
 * Projectiles, debris, explosions, markers and hints are kept in CopyOnWriteArrayLists, whose
 * snapshot iterators let loops remove entries while they iterate. Touch handling (selectAt,
 * hitTestCrosshair) and updateCrosshair read the viewLeft, viewTop, scale and scaledCellSize
 * values left by the latest render call.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;

import com.b.font.Scene;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * loadLevel clears every collection before refilling it, so one instance can load one level after
 * another; the shared weapon objects and block types are built once, in the constructor.
 */
public final class GameState {
    /**
     * Current zoom factor. zoom() clamps it to the range from minZoom to maxZoom, and render
     * rounds it to two decimals to get scale.
     */
    private double zoom = 1.0;
    /**
     * These three starting values are replaced by initZoom, which derives the limits from display
     * density and the default from the saved zoom.
     */
    private double defaultZoom = 0.8f;
    private double maxZoom = 0.14;
    private double minZoom = 0.06;
    private boolean overlaysVisible = true;
    private boolean canBuild = true;
    /**
     * autoAdvance is set by beginAutoAdvance and advanceRequested by requestAdvance; once
     * advanceTimer passes 3000 ms, update shows the win screen for the first or the lose screen
     * for the second.
     */
    private boolean autoAdvance;
    private boolean advanceRequested;
    private boolean showTimer = false;
    private boolean showEnemyResources = false;
    /**
     * Cleared by stopTime. While false, time and pulseTimer stop, but update still ticks every
     * object.
     */
    private boolean timeRunning = true;
    /**
     * Milliseconds counted in update while timerActive is true; reset to 0 each time a win or lose
     * screen is shown.
     */
    private int advanceTimer;
    /**
     * Grid-cell extent of every node and asteroid added. It starts as an empty Rect at 0,0, so the
     * origin is always inside it; pan clamps the camera to this extent times cellSize.
     */
    private Rect bounds = new Rect();
    /**
     * Together with pendingBuilder this holds at most one queued node build; setPendingBuild
     * overwrites it, and update carries it out on the next tick.
     */
    private Point pendingCell = new Point(0, 0);
    /**
     * Camera centre in unscaled map pixels; render multiplies it by scale to place the view.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Scaled map-pixel position of the screen's top-left corner, recomputed by every render;
     * adding a screen position to it gives a scaled map position.
     */
    private int viewLeft;
    private int viewTop;
    private int viewWidth;
    private int viewHeight;
    /**
     * Map pixels per grid cell. Square (x,y) spans x*cellSize to (x+1)*cellSize, and node (x,y)
     * sits on that square's top-left corner.
     */
    private int cellSize = 101;
    private float scale = Math.round(zoom * 50) / 50.0f; // lowest multiples of 0.02
    /**
     * On-screen size of one cell at the current scale; render recomputes it, e.g. scale 0.5 gives
     * (int)(0.5*101) = 50.
     */
    private int scaledCellSize = (int)(scale * cellSize);
    private Design localPlayer;
    /**
     * Nodes keyed by their grid corner, squares by their cell; addNode keeps the two maps linked.
     */
    private ConcurrentHashMap<Point, Node> nodes = new ConcurrentHashMap<Point, Node>();
    private ConcurrentHashMap<Point, Square> squares = new ConcurrentHashMap<Point, Square>();
    private CopyOnWriteArrayList<Projectile> projectiles = new CopyOnWriteArrayList<Projectile>();
    /**
     * Particles left behind by deleted squares and nodes; drawLabels draws them under the
     * projectiles.
     */
    private CopyOnWriteArrayList<Particle> labels = new CopyOnWriteArrayList<Particle>();
    /**
     * explosions are drawn under squares and nodes; topExplosions are drawn after them, so
     * foreground effects cover the board.
     */
    private CopyOnWriteArrayList<Bullet> explosions = new CopyOnWriteArrayList<Bullet>();
    private CopyOnWriteArrayList<Bullet> topExplosions = new CopyOnWriteArrayList<Bullet>();
    private CopyOnWriteArrayList<TriggerCondition> triggers = new CopyOnWriteArrayList<TriggerCondition>();
    private CopyOnWriteArrayList<Mission> missions = new CopyOnWriteArrayList<Mission>();
    private CopyOnWriteArrayList<HintInfo> hints = new CopyOnWriteArrayList<HintInfo>();
    private CopyOnWriteArrayList<TextBubble> markers = new CopyOnWriteArrayList<TextBubble>();
    private CopyOnWriteArrayList<Design> players = new CopyOnWriteArrayList<Design>();
    private GridRenderer grid = new GridRenderer();
    private Design pendingBuilder;
    /**
     * Fetched in the field initializer, so it exists before the constructor body gives it this
     * controller.
     */
    private LaserWeapon laserModule = (LaserWeapon) GameData.getWeapon("laser");
    private RocketLauncher launcherModule;
    private CannonTurret cannonModule;
    private NoWeapon noWeaponModule;
    private PowerCoreWeapon coreModule;
    private AsteroidAbility asteroidWeapon;
    private NoSpecialist defaultSpecialist;
    private PowerCoreNode coreSpecialist;
    /**
     * Block shapes by code; each Hull holds the turrets it accepts and its explosion pattern, and
     * blockTypeForMask picks one from a node mask.
     */
    private HashMap<String, Hull> blockTypes;
    private SpriteAnimator overlayRenderer;
	private RenderSettings viewport;
    private GuiController hud;
    /**
     * selected is the object acted on (aiming, building); highlighted is the last object selectAt
     * found, promoted by selectHighlighted.
     */
    private MapObject selected;
    private MapObject highlighted;
    /**
     * Given every node that may have lost its connection when breakSquare breaks a square.
     */
    private ConnectionChecker nodeRemover;
    private Gameplay gameplay;
    private boolean paused;
    /**
     * Starts the 3000 ms countdown in update toward the win or lose screen.
     */
    private boolean timerActive;
    /**
     * Set whenever the board changes; update clears it and re-evaluates triggers, and the pulse
     * timer also sets it once a second.
     */
    private boolean needsRefresh;
    /**
     * Milliseconds since the last one-second refresh pulse.
     */
    private int pulseTimer;
    /**
     * Milliseconds of running game time in the current level; loadLevel resets it and stopTime
     * freezes it.
     */
    private long time;
    /**
     * Owner of asteroids, so they belong to no playing side.
     */
    Design neutralPlayer;

    /**
     * Takes the shared weapon instances from GameData and binds each to this state, then builds
     * the block-type table and the helpers. The casts assume GameData returns the matching weapon
     * class for each name.
     */
    public GameState(Gameplay activity) {
    	laserModule.setController(this);
        launcherModule = (RocketLauncher) GameData.getWeapon("launcher");
        launcherModule.setController(this);
        cannonModule = (CannonTurret) GameData.getWeapon("cannon");
        cannonModule.setController(this);
        noWeaponModule = (NoWeapon) GameData.getWeapon("no_weapon");
        noWeaponModule.setController(this);
        coreModule = (PowerCoreWeapon) GameData.getWeapon("pcore square");
        coreModule.setController(this);
        asteroidWeapon = (AsteroidAbility) GameData.getWeapon("asteroid_weapon");
        asteroidWeapon.setController(this);
        defaultSpecialist = new NoSpecialist(activity);
        coreSpecialist = new PowerCoreNode(activity);
        // Turret sets per shape: "full" blocks get the three non-attack fixtures, the corner and
        // double-diagonal shapes add the cannon, and the edge and "e" corner shapes also add the
        // launcher.
        final Turret[] fixedTurrets = new Turret[] {noWeaponModule, coreModule, laserModule};
        final Turret[] uniqueTurretsA = new Turret[] {noWeaponModule, coreModule, laserModule, cannonModule};
        final Turret[] uniqueTurretsB = new Turret[] {noWeaponModule, coreModule, laserModule, cannonModule, launcherModule};
        // One explosion pattern per shape; they differ only in the last two arguments, which the
        // trailing comments place around the cell.
        Tuning topLeftExplosion = new Tuning(1.2f, false, 0, 3, 4, 4, 0, 360, 1.0f, 1.0f, -25, -25);// top left
        Tuning topRightExplosion = new Tuning(1.2f, false, 0, 3, 4, 4, 0, 360, 1.0f, 1.0f, 25, -25);// top right
        Tuning bottomLeftExplosion = new Tuning(1.2f, false, 0, 3, 4, 4, 0, 360, 1.0f, 1.0f, -25, 25);// bottom left
        Tuning bottomRightExplosion = new Tuning(1.2f, false, 0, 3, 4, 4, 0, 360, 1.0f, 1.0f, 25, 25);// bottom right
        Tuning centreExplosion = new Tuning(1.2f, false, 0, 3, 4, 4, 0, 360, 1.0f, 1.0f, 0, 0);// centre
        Tuning topExplosion = new Tuning(1.2f, false, 0, 3, 4, 4, 0, 360, 1.0f, 1.0f, 0, -25);// top
        Tuning bottomExplosion = new Tuning(1.2f, false, 0, 3, 4, 4, 0, 360, 1.0f, 1.0f, 0, 25);// bottom
        Tuning leftExplosion = new Tuning(1.2f, false, 0, 3, 4, 4, 0, 360, 1.0f, 1.0f, -25, 0);// left
        Tuning rightExplosion = new Tuning(1.2f, false, 0, 3, 4, 4, 0, 360, 1.0f, 1.0f, 25, 0);// right
        // Fifteen shapes are registered; blockTypeForMask uses the same fifteen codes.
        blockTypes = new HashMap<String, Hull>();
        blockTypes.put("itr", new Hull("itr", uniqueTurretsA, topRightExplosion));
        blockTypes.put("ibr", new Hull("ibr", uniqueTurretsA, bottomRightExplosion));
        blockTypes.put("itl", new Hull("itl", uniqueTurretsA, topLeftExplosion));
        blockTypes.put("ibl", new Hull("ibl", uniqueTurretsA, bottomLeftExplosion));
        blockTypes.put("etr", new Hull("etr", uniqueTurretsB, topRightExplosion));
        blockTypes.put("ebr", new Hull("ebr", uniqueTurretsB, bottomRightExplosion));
        blockTypes.put("ebl", new Hull("ebl", uniqueTurretsB, bottomLeftExplosion));
        blockTypes.put("etl", new Hull("etl", uniqueTurretsB, topLeftExplosion));
        blockTypes.put("t", new Hull("t", uniqueTurretsB, topExplosion));
        blockTypes.put("r", new Hull("r", uniqueTurretsB, rightExplosion));
        blockTypes.put("b", new Hull("b", uniqueTurretsB, bottomExplosion));
        blockTypes.put("l", new Hull("l", uniqueTurretsB, leftExplosion));
        blockTypes.put("full", new Hull("full", fixedTurrets, centreExplosion));
        blockTypes.put("dtlbr", new Hull("dtlbr", uniqueTurretsA, centreExplosion));// used for double diagonal blocks
        blockTypes.put("dbltr", new Hull("dbltr", uniqueTurretsA, centreExplosion));// used for double diagonal blocks
        overlayRenderer = new SpriteAnimator();
        nodeRemover = new ConnectionChecker(this);
        gameplay = activity;
        // The neutral side has 0 start credits, empty names and no ally.
        neutralPlayer = new Design(0, "", "", null);
    }

    // set up the game arena for this round, using level as a template
    public final void loadLevel(Level level, String[] slotWeapons, int[] slotModules, int[] slotSpecialists, int tribe) {
    	// paused starts true (render draws the background only while paused), the win/lose
    	// countdown is stopped, and needsRefresh makes the first update re-check triggers.
    	paused = true;
    	timerActive = false;
    	needsRefresh = true;
        // clear board
        squares.clear();
        // Every collection is emptied before anything is added, so objects from an earlier level
        // cannot survive into this one.
        nodes.clear();
        labels.clear();
        explosions.clear();
        topExplosions.clear();
        projectiles.clear();
        hints.clear();
        triggers.clear();
        missions.clear();
        players.clear();
        // Also clears the HUD's context selection when a HUD is attached.
        setSelected(null);
        // clear markers
        markers.clear();
        // Game time, the advance flags and the time flag are reset; showTimer and
        // showEnemyResources are reset at the end from the level.
        time = 0;
        advanceRequested = false;
        autoAdvance = false;
        timeRunning = true;
        // background for the level
        if (viewport == null) {
        	int imageRes = level.getBackgroundResId();
        	gameplay.getResources();
        	viewport = new RenderSettings(imageRes);
        }
        // create players and their starting nodes
        for (Tower tower : level.getTowers()) {
        	String aiName;
        	// A tower with a non-empty AI name uses the "genius" AI when the badge's unlock key is
        	// enabled in the save data; human towers keep their empty AI name.
        	if (!tower.aiName.equals("") && SaveData.isBadgeEnabled(GameData.getBadge(12).getUnlockKey()))
        		aiName = "genius";
        	else
        		aiName = tower.aiName;
        	GameLog.warn("GameState", "Creating colour, " + tower.name + ", AI name: " + aiName + ", isPlayer? = " + tower.playerControlled);
        	Design player = new Design(tower.startCredits, tower.name, aiName, tower.allyName);
            players.add(player);
        	// Slot 0 of every player holds the default specialist and the no-weapon turret;
        	// nothing later in this method changes slot 0.
        	player.weapons[0] = defaultSpecialist;
            player.turrets[0] = noWeaponModule;
        	if (tower.playerControlled) {
        		localPlayer = player;
        		// Turret slots 1 to 3 take the chosen weapon names in order, e.g. slotWeapons[0]
        		// goes to turrets[1].
        		if (slotWeapons != null) {
        			// slotWeapons, slotModules and slotSpecialists must hold at least 3, 9 and 3
        			// entries when not null, or the loops run past their ends.
        			for (int i = 1; i < 4; i++)
        				player.turrets[i] = GameData.getWeapon(slotWeapons[i-1]);
        		}
        		if (slotModules != null) {
        			for (int i = 0; i < 9; i++) {
        				player.addModule(GameData.getModules().get(slotModules[i]));
        			}
        		}
        		if (slotSpecialists != null) {
        			for (int i = 1; i < 4; i++)
        				player.weapons[i] = GameData.getSpecialists().get(slotSpecialists[i-1]);
        		}
        		// Tribe 0 is treated as tribe 1, so GameData.getTribeStat always gets a non-zero
        		// tribe here.
        		if (tribe == 0) tribe = 1;
        		BonusSummary summary = GameData.getTribeStat(tribe);
        		// The human player's hit points, specialist slots and resource generation come
        		// from the chosen tribe's stats; the true flags select the player variants.
        		player.configure(tribe, summary.getHp(), summary.getSpecialistSlots(true), summary.getResourceGeneration(true));
        	} else {
        		// Enemies start with all three attack turrets; the tower flags below can still
        		// remove them.
        		player.turrets[1] = cannonModule;
        		player.turrets[2] = launcherModule;
        		player.turrets[3] = laserModule;
        		// Enemy players all use the tribe stats indexed by the level's enemy level.
        		int enemyTribe = level.getEnemyLevel();
	            BonusSummary summary = GameData.getTribeStat(enemyTribe);
	            // A generation of -1 means "not set", so resource generation falls back to the tribe
	            // value.
	            if (tower.generation != -1)
	            	player.configure(enemyTribe, summary.getHp(), summary.getSpecialistSlots(false), tower.generation);
	            else
	            	player.configure(enemyTribe, summary.getHp(), summary.getSpecialistSlots(false), summary.getResourceGeneration(false));
        	}
            // The first node is the player's core: its specialist and weapon are upgraded to the
            // power core pair and it is stored as the player's core.
            Node master = addNode(tower.position.x, tower.position.y, player);
            master.upgradeWeapon(coreSpecialist, coreModule);
            player.setCore(master);
            // addNode returns null for an already-occupied corner, so a repeated point is skipped
            // with a warning.
            for (Point point : tower.points) {
                addNode(point.x, point.y, player);
            }
            if (tower.playerControlled) {
            	// Camera is centred on the local player's core, moved by the level's view offset in
            	// cells.
            	cameraX = ((master.getX() + level.getViewOffsetX()) * cellSize);
            	// For example, a core at x 5 with view offset -1 gives cameraX = 4 * 101 = 404;
            	// zoom also resets to defaultZoom.
            	cameraY = ((master.getY() + level.getViewOffsetY()) * cellSize);
            	zoom = defaultZoom;
            }
            // Per-turret overrides apply only when the tower sets that flag, and then either force
            // the turret in or clear the slot to null; unset flags keep the defaults chosen above.
            if (tower.cannonSet) {
            	if (tower.cannonEnabled)
            		player.turrets[1] = cannonModule;
            	else
            		player.turrets[1] = null;
            }
            if (tower.launcherSet) {
            	if (tower.launcherEnabled)
            		player.turrets[2] = launcherModule;
            	else
            		player.turrets[2] = null;
            }
            if (tower.laserSet) {
            	if (tower.laserEnabled)
            		player.turrets[3] = laserModule;
            	else
            		player.turrets[3] = null;
            }
            // Tower upgrades are added after the slot modules, so a player gets both lists.
            for (Unlockable module : tower.upgrades) {
            	GameLog.debug("GameState", "Overriding module:" + module.getName());
            	player.addModule(module);
            }
            // Specialist slots 1 to 3: a lock empties the slot, otherwise a tower-given specialist
            // replaces it, and a null tower slot keeps the current one.
            for (int i = 0; i < 3; i++) {
            	if (tower.slotLocked[i])
            		player.weapons[i + 1] = null;
            	else if (tower.slots[i] != null)
            		player.weapons[i + 1] = tower.slots[i];
            }
            // With no specialist in any slot the slot count is forced to 0; otherwise a slotCount
            // of -1 leaves it unchanged.
            if (player.weapons[1] != null  || player.weapons[2] != null || player.weapons[3] != null) {
            	if (tower.slotCount != -1)
            		player.setSlots(tower.slotCount);
            } else {
            	player.setSlots(0);
            }
        }
        // AI plans are wired only after every player exists, so each plan can be handed the cores
        // of all other players.
        for (Design design : players) {
        	if (design.hasPlan()) {
        		design.getPlan().updateSlots(this);
        		for (Design enemy : players) {
            		if (enemy != design) {
            			design.getPlan().setNode(enemy.getCore());
            		}
            	}
        	}
        }
        // place preset cannons
        for (Pickup pickup : level.getCannons()) {
            // Preset turrets, specialists and broken squares assume a square or node already
            // exists at their position; a missing one causes a NullPointerException.
            Square newSquare = getSquareAt(pickup.position);
            newSquare.replaceOccupant(cannonModule);
            // pickup.value is used as the turret's aim index.
            newSquare.setAimIndex(pickup.value);
        }
        // place preset launchers
        for (Pickup pickup : level.getLaunchers()) {
            Square newSquare = getSquareAt(pickup.position);
            newSquare.replaceOccupant(launcherModule);
            newSquare.setAimIndex(pickup.value);
        }
        // place preset lasers
        for (Pickup pickup : level.getLasers()) {
            Square newSquare = getSquareAt(pickup.position);
            newSquare.replaceOccupant(laserModule);
            newSquare.setAimIndex(pickup.value);
        }
        // place preset specialists
        for (Bomb specialistNode : level.getSpecialistNodes()) {
            Point location = specialistNode.position;
            // Unlike squares, a preset specialist is looked up in the node map, so the level must
            // put a node at that corner.
            Node sq = nodes.get(location);
            // The owner's specialist count and usage are raised before the node takes the
            // specialist.
            sq.getPlanet().addWeaponCount(specialistNode.value);
            sq.getPlanet().tryAddUsage(specialistNode.value);
            sq.assignWeapon(this, specialistNode.value);
        }
        // place broken squares
        for (Spawn broken : level.getBrokenSquares()) {
            Square foundation = getSquareAt(broken.position);
            // Each square is broken first; breakSquare sets health to 0, so the hp is applied
            // after it.
            breakSquare(foundation);
            foundation.setHealth(broken.health);
        }
        // place damaged squares
        for (Spawn damaged : level.getDamagedSquares()) {
            Square target = getSquareAt(damaged.position);
            target.setHealth(damaged.health);
        }
        // add asteroids
        for (Spawn asteroid : level.getAsteroids()) {
            // placeAsteroid skips occupied cells with a warning but still widens bounds.
            placeAsteroid(asteroid.position, asteroid.health);
        }
        // add message hooks
        for (TriggerCondition instruction : level.getConditions()) {
        	// Triggers are the level's own objects, while each mission goes through copy(), so
        	// mission status changes here do not reach the template.
        	triggers.add(instruction);
        }
        for (Mission goal : level.getObjectives()) {
        	missions.add(goal.copy());
        }
        // add hints
        for (HintInfo hint : level.getBubbles()) {
            // Each hint is rebuilt from its fields, so visibility changes and removals here leave
            // the level's hints untouched.
            hints.add(new HintInfo(hint.id, hint.x, hint.y, hint.hintText, hint.visible, hint.hintImageResId));
        }
        showTimer = level.isTimerShown();
        showEnemyResources = level.isEnemyResourcesShown();
    }

    /**
     * Draws one frame. It derives the view from camera and zoom, then draws in layers: background,
     * grid, debris, projectiles, explosions, selection and aim overlays, squares, nodes, top
     * explosions, hints and markers. It flushes the Scene between groups so each group lands on
     * top.
     */
    public final void render(GL10 gl, Scene renderer) {
    	// For example, zoom 0.837 gives Math.round(83.7) = 84, so scale 0.84.
    	scale = Math.round(zoom * 100) / 100.0f;// lowest multiples of 0.01
    	viewWidth = renderer.getWidth();
    	viewHeight = renderer.getHeight();
        // paint viewport from top left
        viewLeft = (int)(cameraX * scale - viewWidth / 2);
        viewTop = (int)(cameraY * scale - viewHeight / 2);
        // calculate range of coords to render
        scaledCellSize = (int)(scale * cellSize);
        // Visible cell range, rounded outward: with viewLeft 105, width 800 and a 50-pixel cell,
        // tlX = floor(2.1) = 2 and brX = ceil(18.1) = 19.
        int tlX = MathUtil.floor(viewLeft / (float)scaledCellSize);
        int brX = MathUtil.ceil(((float) viewLeft + viewWidth) / scaledCellSize);
        int tlY = MathUtil.floor(viewTop / (float)scaledCellSize);
        int brY = MathUtil.ceil(((float) viewTop + viewHeight) / scaledCellSize);
        // draw game objects
    	if (paused) {
    		RenderSettings settings = viewport;
    		Rect destination = new Rect(0, 0, viewWidth, viewHeight);
    		float halfWidth = settings.textureWidth / 2;
    		// Camera position divided by cameraSpeed centres the source window on the texture,
    		// with half the view width in texture pixels taken off; a cameraSpeed above 1 makes
    		// the background move slower than the map.
    		int sourceLeft = (int) (cameraX / settings.cameraSpeed + halfWidth - viewWidth / 2 / settings.scale);
    		float halfHeight = settings.textureHeight / 2;
    		int sourceTop = (int) (cameraY / settings.cameraSpeed + halfHeight - viewHeight / 2 / settings.scale);
    		// The source window is the view size divided by the background scale that applyScale
    		// sets, stretched onto the full screen.
    		int sourceWidth = (int) (viewWidth / settings.scale);
    		int sourceHeight = (int) (viewHeight / settings.scale);
            Rect source = new Rect(sourceLeft, sourceTop, sourceWidth + sourceLeft, sourceHeight + sourceTop);
            renderer.drawBackground(settings.backgroundId, source, destination);
    	}
        // The grid is drawn from the same visible cell range that squares and nodes use.
        grid.drawGrid(renderer, scaledCellSize, viewLeft, viewTop, tlX, brX, tlY, brY, this);
        drawLabels(renderer);
        // What is added so far is drawn before each effect layer, so each layer lands on top.
        renderer.flush(gl);
        drawProjectiles(renderer);
        renderer.flush(gl);
        drawExplosions(renderer);
        // and highlighting
        if (hud != null) {
            // The selected and highlighted objects draw their own outline overlays; a
            // NullPointerException thrown while drawing one is caught and that outline is left out
            // of this frame.
            if (selected != null) {
                try {
                	selected.drawNode(renderer, scaledCellSize, scale, viewLeft, viewTop, overlayRenderer, "select", hud.isAiming(), hud.getAimCode(), this);
                } catch (NullPointerException e) {}
            }
            if (highlighted != null) {
                try {
                	highlighted.drawNode(renderer, scaledCellSize, scale, viewLeft, viewTop, overlayRenderer, "highlight", hud.isAiming(), hud.getAimCode(), this);
                } catch (NullPointerException e) {}
            }
            // aiming lines
            if (hud.isAiming() && selected != null && selected.getClass() == Square.class) {
            	Square solidSquare = (Square) selected;
                int[] aimSteps = solidSquare.getAimSteps();
                int aimCode = hud.getAimCode();
                int aimX = viewLeft + (int)hud.getAimX();
                int aimY = viewTop + (int)hud.getAimY();
                // Centre of the selected square in scaled map pixels, e.g. square 2 with a
                // 50-pixel cell gives 125.
                int x = (int)((solidSquare.getX() + 0.5) * scaledCellSize);
                int y = (int)((solidSquare.getY() + 0.5) * scaledCellSize);
                // Aim code 1 is free aiming: a crosshair 150 px from the square's centre, at the
                // angle the hull allows nearest the touch.
                if (aimCode == 1) {
                	// The y difference is negated because screen y grows downward; with sin for x
                	// and minus cos for y, angle 0 points up and 90 points right.
                	int directAngle = MathUtil.angleDegrees(aimX - x, -(aimY - y));
                	int clampAngle = solidSquare.getHull().aimAngle(directAngle, solidSquare.getOccupant(), solidSquare.getPlanet());
                	int crossX = (int) (x + 150.0 * MathUtil.sinDegrees(clampAngle));
                	int crossY = (int) (y - 150.0 * MathUtil.cosDegrees(clampAngle));
                	overlayRenderer.drawSprite(renderer, crossX - viewLeft, crossY - viewTop, "aimcrosshair", 1.0f, clampAngle);
                } else if (aimSteps != null) {
                    int length = aimSteps.length;
                    int[] turnAngles = solidSquare.getAimTurns();
                    int insertionAngle = solidSquare.getAimFrame();
                    int[] stepX = new int[length];
                    int[] stepY = new int[length];
                    int[] directions = new int[length];
                    // Each step length is rounded to whole cells along the direction: frame 90
                    // with step 3 moves 3 cells right and 0 up.
                    stepX[0] = (int) (x + scaledCellSize * Math.round(aimSteps[0] * MathUtil.sinDegrees(insertionAngle)));
                    stepY[0] = (int) (y - scaledCellSize * Math.round(aimSteps[0] * MathUtil.cosDegrees(insertionAngle)));
                    directions[0] = turnAngles[0] + insertionAngle;
                    if (length == 2) {
                    	stepX[1] = (int) (stepX[0] + scaledCellSize * Math.round(aimSteps[1] * MathUtil.sinDegrees(directions[0])));
                        stepY[1] = (int) (stepY[0] - scaledCellSize * Math.round(aimSteps[1] * MathUtil.cosDegrees(directions[0])));
                        directions[1] = directions[0] + turnAngles[1];
                    }
                    if (aimCode == 2) {// length
                        // Touch distance is projected onto the frame direction on both axes and
                        // the larger projection is kept as the raw length in scaled pixels.
                        int rawLength = Math.max((int) ((aimX - x) * MathUtil.sinDegrees(insertionAngle)), (int) ((aimY - y) * -MathUtil.cosDegrees(insertionAngle)));
                        int directAngle = MathUtil.angleDegrees(aimX - x, -(aimY - y));
                    	int clampAngle = solidSquare.getHull().aimAngle(directAngle, solidSquare.getOccupant(), solidSquare.getPlanet());
                    	x = (int) (x + rawLength * MathUtil.sinDegrees(clampAngle));
                    	y = (int) (y - rawLength * MathUtil.cosDegrees(clampAngle));
                    	String textureName;
                    	// The marker shows which way the route turns after this step: -90 left, 90
                    	// right, anything else straight.
                    	switch (turnAngles[0]) {
                    	case -90:
                    		textureName = "turn left";
                    		break;
                    	case 90:
                    		textureName = "turn right";
                    		break;
                    	case 0:
                    	default:
                    		textureName = "turn straight";
                    		break;
                    	}
	                	overlayRenderer.drawSprite(renderer, x - viewLeft, y - viewTop, textureName, 1.0f, clampAngle);
                    } else if (aimCode == 3) {// length of the second step
                        int rawLength = Math.max((int) ((aimX - stepX[0]) * MathUtil.sinDegrees(directions[0])), (int) ((aimY - stepY[0]) * -MathUtil.cosDegrees(directions[0])));
                        int directAngle = MathUtil.angleDegrees(aimX - stepX[0], -(aimY - stepY[0]));
                        // The second step's marker angle is held within 90 degrees either side of
                        // the aim frame, e.g. frame 0 limits it to the range from 270 to 90.
                        int clampAngle = MathUtil.clampAngle(directAngle, (insertionAngle + 270) % 360, (insertionAngle + 90) % 360);
                        x = (int) (stepX[0] + rawLength * MathUtil.sinDegrees(clampAngle));
                        y = (int) (stepY[0] - rawLength * MathUtil.cosDegrees(clampAngle));
                    	String textureName;
                    	switch (turnAngles[1]) {
                    	case -90:
                    		textureName = "turn left";
                    		break;
                    	case 90:
                    		textureName = "turn right";
                    		break;
                    	case 0:
                    	default:
                    		textureName = "turn straight";
                    		break;
                    	}
	                	overlayRenderer.drawSprite(renderer, x - viewLeft, y - viewTop, textureName, 1.0f, clampAngle);
                    } else if (aimCode == 4) {// pitch
                        // Aim code 4 puts the crosshair 150 px past the last step; with two steps
                        // its reference angle includes the first turn.
                        x = stepX[length - 1];
                        y = stepY[length - 1];
                        int directAngle = MathUtil.angleDegrees(aimX - x, -(aimY - y));// negative for inverse cartesian that is on-screen coordinates
                        if (length == 2)
                        	insertionAngle = turnAngles[0] + insertionAngle;
                        directAngle = MathUtil.clampAngle(directAngle, (insertionAngle + 270) % 360, (insertionAngle + 90) % 360);
                    	GameLog.debug("TWMath", "Final angle = " + directAngle);
                        x = (int) (x + 150.0 * MathUtil.sinDegrees(directAngle));
                        y = (int) (y - 150.0 * MathUtil.cosDegrees(directAngle));
                        overlayRenderer.drawSprite(renderer, x - viewLeft, y - viewTop, "aimcrosshair", 1.0f, directAngle);
                    }
                }
            }
        }
        // draw everything else
        drawSquares(renderer, tlX, brX, tlY, brY);
        drawNodes(renderer, tlX, brX, tlY, brY);
        renderer.flush(gl);
        drawTopExplosions(renderer);
        drawHints(renderer, tlX, brX, tlY, brY);
        drawMarkers(renderer);
    }

    /**
     * Only squares within the visible cell range are drawn, at the current scale and view origin.
     */
    private void drawSquares(Scene renderer, int tlX, int brX, int tlY, int brY) {
        for (Map.Entry<Point, Square> entry : squares.entrySet()) {
        	Square square = entry.getValue();
            if (square.contains(tlX, brX, tlY, brY))
            	square.draw(renderer, scaledCellSize, scale, viewLeft, viewTop);
        }
    }

    private void drawNodes(Scene renderer, int tlX, int brX, int tlY, int brY) {
        for (Map.Entry<Point, Node> entry : nodes.entrySet()) {
        	Node node = entry.getValue();
            if (node.contains(tlX, brX, tlY, brY))
            	node.drawIcon(renderer, scaledCellSize, scale, viewLeft, viewTop);
        }
    }

    /**
     * Culling works in unscaled map pixels: viewLeft 105 at scale 0.5 gives a left edge of 210 -
     * 202 = 8.
     */
    private void drawProjectiles(Scene renderer) {
    	// just less than 1 cell outside current view, 202 pixels at 100% sq.cell size
        int extraLeft = (int)(viewLeft / scale - 202.0f);
        int extraRight = (int)((viewLeft + viewWidth) / scale + 202.0f);
    	int extraTop = (int)(viewTop / scale - 202.0f);
    	int extraBottom = (int)((viewTop + viewHeight) / scale + 202.0f);
        for(Projectile bullet : projectiles) {
            if (bullet.contains(extraLeft, extraRight, extraTop, extraBottom)) {
                bullet.draw(renderer, scale, viewLeft, viewTop);
            }
        }
    }

    /**
     * Same culling margin as drawProjectiles, applied to debris particles.
     */
    private void drawLabels(Scene renderer) {
    	// just less than 1 cell outside current view, 202 pixels at 100% sq.cell size
        int extraLeft = (int)(viewLeft / scale - 202.0f);
        int extraRight = (int)((viewLeft + viewWidth) / scale + 202.0f);
    	int extraTop = (int)(viewTop / scale - 202.0f);
    	int extraBottom = (int)((viewTop + viewHeight) / scale + 202.0f);
        for (Particle text : labels) {
            if (text.contains(extraLeft, extraRight, extraTop, extraBottom))
                text.draw(renderer, scale, viewLeft, viewTop);
        }
    }
    
    /**
     * Explosions below the board share the same culling margin.
     */
    private void drawExplosions(Scene renderer) {
    	// just less than 1 cell outside current view, 202 pixels at 100% sq.cell size
        int extraLeft = (int)(viewLeft / scale - 202.0f);
        int extraRight = (int)((viewLeft + viewWidth) / scale + 202.0f);
    	int extraTop = (int)(viewTop / scale - 202.0f);
    	int extraBottom = (int)((viewTop + viewHeight) / scale + 202.0f);
        for (Bullet burst : explosions) {
            if (burst.contains(extraLeft, extraRight, extraTop, extraBottom)) {
            	burst.draw(renderer, scale, viewLeft, viewTop);
            }
        }
    }
    
    /**
     * Same culling for the foreground explosion list, drawn after squares and nodes.
     */
    private void drawTopExplosions(Scene renderer) {
    	// just less than 1 cell outside current view, 202 pixels at 100% sq.cell size
        int extraLeft = (int)(viewLeft / scale - 202.0f);
        int extraRight = (int)((viewLeft + viewWidth) / scale + 202.0f);
    	int extraTop = (int)(viewTop / scale - 202.0f);
    	int extraBottom = (int)((viewTop + viewHeight) / scale + 202.0f);
        for (Bullet burst : topExplosions) {
            if (burst.contains(extraLeft, extraRight, extraTop, extraBottom))
            	burst.draw(renderer, scale, viewLeft, viewTop);
        }
    }

    /**
     * Only visible hints are drawn, and only when inside the visible cell range; the
     * icon is drawn at 75% of the zoom scale.
     */
    private void drawHints(Scene renderer, int tlX, int brX, int tlY, int brY) {
        // A hint's coordinates are in cells and it is drawn at the grid point x*scaledCellSize, so
        // whole values sit on corners and .5 values on square centres.
        for (HintInfo hint : hints) {
        	if (hint.visible && hint.x >= tlX && hint.x <= brX && hint.y >= tlY && hint.y <= brY) {
        		overlayRenderer.drawSprite(renderer, (int)((scaledCellSize * hint.x) - viewLeft), (int)((scaledCellSize * hint.y) - viewTop), "hint", scale * 0.75f, 0);
        	}
        }
    }

    /**
     * Markers are skipped entirely while overlays are toggled off.
     */
    private void drawMarkers(Scene renderer) {
    	if (!overlaysVisible) return;
    	// just less than 1 cell outside current view, 202 pixels at 100% sq.cell size
        int extraLeft = (int)(viewLeft / scale - 202.0f);
        int extraRight = (int)((viewLeft + viewWidth) / scale + 202.0f);
    	int extraTop = (int)(viewTop / scale - 202.0f);
    	int extraBottom = (int)((viewTop + viewHeight) / scale + 202.0f);
        for (TextBubble text : markers) {
            if (text.contains(extraLeft, extraRight, extraTop, extraBottom))
                text.draw(renderer, scale, viewLeft, viewTop);
        }
    }

    // update all objects
    public final void update(long timeDiff) {
    	// Game time and the one-second pulse advance only while time is running; the pulse marks
    	// the board for a trigger re-check.
    	if (timeRunning) {
        	time += timeDiff;
        	pulseTimer += timeDiff;
        	if (pulseTimer > 1000) {
        		needsRefresh = true;
        		pulseTimer = 0;
        	}
    	}
        // A queued build is carried out here, on the game loop, and re-validated because the board
        // may have changed since it was queued.
        if (pendingBuilder != null) {
        	// Checked with the adjacency test on but the deep turret-angle test off, and against
        	// the builder's own side.
        	if (canPlaceNode(pendingCell.x, pendingCell.y, true, false, pendingBuilder)) {
		    	// A node costs 100 credits; if spendCredits reports too little, the local error
		    	// sound and toast play whatever side queued the build.
		    	if (pendingBuilder.spendCredits(100)) {
		            Node master = addNode(pendingCell.x, pendingCell.y, pendingBuilder);
		            if (pendingBuilder == localPlayer) {
		            	// Before level three is complete the new node is not auto-selected, which
		            	// keeps early players on the core-only selection that selectAt also
		            	// enforces.
		            	if (SaveData.isLevelThreeComplete())
		            		setSelected(master);
		            	else
		            		setSelected(null);
	                    SoundManager.playSound(SoundManager.platformSound);
	                    localPlayer.incrementBuildCount();
		            } else {
		            	SoundManager.playSoundWithVolume(SoundManager.platformSound, 0.5f);
		            }
                    // A construction effect is spawned at the node's corner in map pixels, in the
                    // background explosion list.
                    Tuning construction = new Tuning(1.0f, false, 0, 5, 1, 0, 0, 360, 2.7f, 1.0f, 0, 0);
                    spawnExplosion(cellSize * pendingCell.x, cellSize * pendingCell.y, construction, false, 0);
		    	} else {
			    	SoundManager.playSound(SoundManager.wrongSound);
			    	showToast(R.string.notEnoughMoney);
		    	}
        	} else {
        		GameLog.warn("GameState", "Warning " + pendingBuilder + " tried to create node but no longer valid at " + pendingCell.x + "," + pendingCell.y);
        	}
        	// The queue is cleared whether the build succeeded, failed for money, or was no longer
        	// valid.
        	pendingBuilder = null;
        }
        // Squares, nodes, projectiles, debris, explosions, crosshair and markers update in that
        // order each tick.
        updateSquares(timeDiff);
        updateNodes(timeDiff);
        updateProjectiles(timeDiff);
        updateLabels(timeDiff);
        updateExplosions(timeDiff);
        if (hud != null) updateCrosshair(timeDiff);
        updateMarkers(timeDiff);
        // Triggers are checked at most once per tick and only after a change or the one-second
        // pulse.
        if (needsRefresh) {
        	needsRefresh = false;
        	removeFinishedTriggers();
        }
        // After more than 3000 ms of countdown, a pending auto-advance shows the win screen before
        // a requested advance can show the lose screen; either resets the countdown so the screen
        // reappears every further 3000 ms.
        if (timerActive) {
        	advanceTimer += timeDiff;
        	if (advanceTimer > 3000) {
        		if (autoAdvance && hud != null) {
        			hud.showWin();
        			advanceTimer = 0;
        		} else if (advanceRequested) {
        			hud.showLose();
        			advanceTimer = 0;
        		}
        	}
        }
    }

    private void updateSquares(long timeDiff) {
        for (Map.Entry<Point, Square> entry : squares.entrySet()) {
            entry.getValue().tick(timeDiff);
        }
    }

    private void updateNodes(long timeDiff) {
        for (Map.Entry<Point, Node> entry : nodes.entrySet()) {
            entry.getValue().advance(timeDiff, this);
        }
    }
    
    /**
     * Moves each projectile, then tests it against the hit boxes of the square under it; a hit
     * damages that square, plays the impact sound, spawns a burst and removes the projectile.
     */
    private void updateProjectiles(long timeDiff) {
        for (Projectile bullet : projectiles) {
            bullet.update(timeDiff, this);
            // collision test against the hit boxes of the square under the projectile
            int x = bullet.getX();
            int y = bullet.getY();
            // Math.floor on a double keeps negative positions in the right cell: x = -30 gives
            // floor(-0.297) = -1, where integer division would give 0.
            int squareX = (int) Math.floor(x / (double)cellSize);
            int squareY = (int) Math.floor(y / (double)cellSize);
            Square impact = getSquare(squareX, squareY);
            if (impact != null) {
            	// Hit boxes come per hull name in cell-local pixels and are shifted by the cell
            	// origin, e.g. square 2 adds 202; the copies leave the shared boxes untouched.
            	Rect[] boxes = TileUtils.tileBounds.get(impact.getHull().getName());
            	boolean hit = false;
              	for (int i = 0; i < boxes.length; i++) {
            		Rect hitbox = new Rect(boxes[i]);
            		hitbox.offset(cellSize * squareX, cellSize * squareY);
            		if (hitbox.contains(x, y)) {
            			hit = true;
                    	break;
              		}
            	}
              	// Inside the cell but outside every box counts as no hit.
              	if (!hit)
              		impact = null;
            }
            // A projectile never collides with its own source square or with broken squares here.
            if (impact != null && impact != bullet.getSource() && !impact.isBroken()) {
                GameLog.info("projectile", "Projectile collided with square " + impact.getX() + "," + impact.getY());
                impact.takeDamage(bullet, this);
                needsRefresh = true;
                Turret weapon = bullet.getWeaponType();
                SoundManager.playSound(weapon.impactSounds);
                // burst effect
                spawnExplosion(bullet.getX(), bullet.getY(), weapon.getAnimation(), false, bullet.getAngle() + 180);
                // Removing from the CopyOnWriteArrayList inside this loop is allowed; the loop
                // keeps iterating its snapshot.
                deleteObject(bullet);
            }
        }
    }

    private void updateLabels(long timeDiff) {
        for (Particle text : labels) {
            text.update(timeDiff, this);
        }
    }

    private void updateExplosions(long timeDiff) {
        for (Bullet burst : explosions) {
        	burst.update(timeDiff, this);
        }
        for (Bullet burst : topExplosions) {
        	burst.update(timeDiff, this);
        }
    }

    private void updateMarkers(long timeDiff) {
        for (TextBubble marker : markers) {
        	marker.update(timeDiff, this);
        }
    }
    
    public final void updatePlayerAis(long elapsed) {
        for (Design player : players) {
            if (player.hasPlan()) {
            	player.getPlan().update(this, elapsed);
            }
        }
    }

	/**
	 * Removes each trigger whose condition now reports true; the snapshot iterator allows removal
	 * during the loop.
	 */
	public final void removeFinishedTriggers() {
		for (TriggerCondition trigger : triggers) {
			if (trigger.checkCondition(this))
				triggers.remove(trigger);
		}
	}

	/**
	 * Out-of-range mission indices are ignored.
	 */
	public final void setMissionStatus(int index, boolean complete, boolean failed) {
		if (index < missions.size())
			missions.get(index).setStatus(complete, failed);
	}

	/**
	 * Returns exactly three completion flags; the index stops at 2, so with more than three
	 * missions each later one overwrites the last flag.
	 */
	public final boolean[] getMissionStates() {
		boolean[] array = new boolean[]{false, false, false};
		int count = 0;
		for (Mission goal : missions) {
			array[count] = goal.isComplete();
			count = Math.min(2, count + 1);
		}
		return array;
	}

	public final CopyOnWriteArrayList<Mission> getMissions() {
		return missions;
	}
	
	/**
	 * Turns the HUD's current drag into aim changes on the selected square, for the aim code the
	 * drag started on. It plays a clunk each time a step length or turn actually changes.
	 */
	private void updateCrosshair(long timeDiff) {
		overlayRenderer.advance(timeDiff);
        if (hud.isAiming() && selected != null && selected.getClass() == Square.class) {
        	Square solidSquare = (Square) selected;
        	int aimCode = hud.getAimCode();
            int aimX = (int) hud.getAimX() + viewLeft;
            int aimY = (int) hud.getAimY() + viewTop;
            int x = (int)((solidSquare.getX() + 0.5) * scaledCellSize);
            int y = (int)((solidSquare.getY() + 0.5) * scaledCellSize);
            int[] aimSteps = solidSquare.getAimSteps();
            if (aimCode == 1) {
            	// Free aiming passes the touch point in unscaled map pixels along with cellSize.
            	solidSquare.aimAt((int)(aimX / scale), (int)(aimY / scale), cellSize);
            } else if (aimSteps != null) {
                int length = aimSteps.length;
                int[] turnAngles = solidSquare.getAimTurns();
                int insertionAngle = solidSquare.getAimFrame();
                int[] stepX = new int[length];
                int[] stepY = new int[length];
                int[] directions = new int[length];
                // Step positions are computed the same way render does, in scaled pixels.
                stepX[0] = (int) (x + scaledCellSize * Math.round(aimSteps[0] * MathUtil.sinDegrees(insertionAngle)));
                stepY[0] = (int) (y - scaledCellSize * Math.round(aimSteps[0] * MathUtil.cosDegrees(insertionAngle)));
                directions[0] = turnAngles[0] + insertionAngle;
                if (length == 2) {
                	stepX[1] = (int) (stepX[0] + scaledCellSize * Math.round(aimSteps[1] * MathUtil.sinDegrees(directions[0])));
                    stepY[1] = (int) (stepY[0] - scaledCellSize * Math.round(aimSteps[1] * MathUtil.cosDegrees(directions[0])));
                    directions[1] = directions[0] + turnAngles[1];
                }
                // Step lengths are snapped to whole cells within the turret's firing range: range
                // 6, two steps, raw 230 px at 50 px per cell gives round(4.6) = 5, capped at 6 - 2
                // = 4.
                if (aimCode == 2) {// length
                	solidSquare.aimAt((int)(aimX / scale), (int)(aimY / scale), cellSize);
                    int rawLength = Math.max((int) ((aimX - x) * MathUtil.sinDegrees(insertionAngle)), (int) ((aimY - y) * -MathUtil.cosDegrees(insertionAngle)));
                    int stepRange = solidSquare.getOccupant().calcFiringRange(solidSquare.getPlanet().getModulesFor(solidSquare.getOccupant()), solidSquare.getNodeUpgrades());
                    int maxRange = length == 2 ? stepRange - 2 : stepRange - 1;
                    int clampedLength = Math.min(maxRange, Math.max(1, Math.round(rawLength / (float)scaledCellSize)));
                    if (aimSteps[0] != clampedLength) {
	                    solidSquare.setAimStep(0, clampedLength);
	                    // Keeps the total within range - 1: with range 6 and a first step of 4,
	                    // any second step above 1 is cut to 1.
	                    if (length == 2 && aimSteps[1] + clampedLength > stepRange - 1) {
	                        solidSquare.setAimStep(1, stepRange - 1 - clampedLength);
	                    }
    	            	SoundManager.playSoundWithVolume(SoundManager.aimClunkSound, 0.7f);
                    }
                } else if (aimCode == 4 && length == 1 || aimCode == 3) {// pitch of the first step, or length of the second step
                    int stepADirX = aimX - stepX[0];
                    int stepADirY = -(aimY - stepY[0]);// negative for inverse cartesian that is on-screen coordinates
                    int bestDifference = 999;
                    int aimAngle = MathUtil.angleDegrees(stepADirX, stepADirY);
                    // pick the closest of the left, straight and right turns
                    int confirmedAdjust = 0;
                	// Snaps the turn to -90, 0 or 90, whichever has the smallest angleDifference
                	// from the touch angle relative to the frame; the strict comparison keeps the
                	// earlier candidate on a tie.
                	for (int i = -1; i <= 1; i ++) {
                		int baseAngle = i * 90;
                		int trial = MathUtil.angleDifference(baseAngle, aimAngle - insertionAngle);
                		if (trial < bestDifference) {
                			bestDifference = trial;
                			confirmedAdjust = baseAngle;
                		}
                	}
                	if (turnAngles[0] != confirmedAdjust) {
	                	solidSquare.setAimTurn(0, confirmedAdjust);
    	            	SoundManager.playSoundWithVolume(SoundManager.aimClunkSound, 0.7f);
                	}
                	if (aimCode == 3) {// set cursor route length
                        int rawLength = Math.max((int) (stepADirX * MathUtil.sinDegrees(directions[0])), (int) (stepADirY * MathUtil.cosDegrees(directions[0])));
                        int stepRange = solidSquare.getOccupant().calcFiringRange(solidSquare.getPlanet().getModulesFor(solidSquare.getOccupant()), solidSquare.getNodeUpgrades());
                        // The second step is at least 1 cell and at most range - 1 minus the first
                        // step, e.g. range 6 with a first step of 3 allows up to 2.
                        int secondLength = Math.min(stepRange - 1 - aimSteps[0], Math.max(1, Math.round(rawLength / (float)scaledCellSize)));
                        if (aimSteps[1] != secondLength) {
        	                solidSquare.setAimStep(1, secondLength);
        	            	SoundManager.playSoundWithVolume(SoundManager.aimClunkSound, 0.7f);
                        }
                	}
                } else if (aimCode == 4) {// pitch, at step2
                    int stepBDirX = aimX - stepX[1];
                    int stepBDirY = -(aimY - stepY[1]);// negative for inverse cartesian that is on-screen coordinates
                    int bestDifference = 999;
                    int aimAngle = MathUtil.angleDegrees(stepBDirX, stepBDirY);
                	GameLog.debug("Crosshair", "aimAngle = " + aimAngle);
                    GameLog.debug("Crosshair", "aimAngle - angles[0] = " + (aimAngle - directions[0]));
                    int confirmedAdjust = 0;
                	for (int i = -1; i <= 1; i ++) {
                		int baseAngle = i * 90;
                		int trial = MathUtil.angleDifference(baseAngle, aimAngle - directions[0]);
                		if (trial < bestDifference) {
                			bestDifference = trial;
                			confirmedAdjust = baseAngle;
                		}
                	}
                	if (turnAngles[1] != confirmedAdjust) {
	                	solidSquare.setAimTurn(1, confirmedAdjust);
                    	SoundManager.playSoundWithVolume(SoundManager.aimClunkSound, 0.7f);
                	}
                }
            }
        }
	}

    /**
     * Places a node for master at corner (planetX, planetY) and links it to its four squares:
     * (x,y), (x-1,y), (x-1,y-1) and (x,y-1). Missing squares are created with no weapon and owned
     * by master; existing ones are re-pointed to the node. Returns null and changes nothing when a
     * node already holds that corner.
     */
    private Node addNode(int planetX, int planetY, Design master) {
    	Node newNode;
    	Point location = new Point(planetX, planetY);
    	if (nodes.get(location) != null) {
    		GameLog.warn("GameState", "Warning node already exists at " + planetX + "," + planetY);
    		newNode = null;
    	} else {
	        Turret neutralTurret = noWeaponModule;
	        newNode = new Node(planetX, planetY, master, defaultSpecialist);
	        nodes.put(location, newNode);
	        Square corner = getSquare(planetX, planetY);
	        if (corner == null) {
	        	corner = new Square(planetX, planetY, newNode, "topLeftNode", neutralTurret, master, this);
	            squares.put(new Point(planetX, planetY), corner);
	        } else {
	           	corner.setNode(newNode, "topLeftNode", this);
	        }
	        Square south = getSquare(planetX - 1, planetY);
	        if (south == null) {
	            south = new Square(planetX - 1, planetY, newNode, "topRightNode", neutralTurret, master, this);
	            squares.put(new Point(planetX - 1, planetY), south);
	        } else {
	           	south.setNode(newNode, "topRightNode", this);
	        }
	        Square southwest = getSquare(planetX - 1, planetY - 1);
	        if (southwest == null) {
	            southwest = new Square(planetX - 1, planetY - 1, newNode, "bottomRightNode", neutralTurret, master, this);
	            squares.put(new Point(planetX - 1, planetY - 1), southwest);
	        } else {
	           	southwest.setNode(newNode, "bottomRightNode", this);
	        }
	        Square west = getSquare(planetX, planetY - 1);
	        if (west == null) {
	            west = new Square(planetX, planetY - 1, newNode, "bottomLeftNode", neutralTurret, master, this);
	            squares.put(new Point(planetX, planetY - 1), west);
	        } else {
	           	west.setNode(newNode, "bottomLeftNode", this);
	        }
	        // The node stores its four squares in the order (x,y), (x-1,y), (x-1,y-1), (x,y-1).
	        newNode.setSlots(corner, south, southwest, west);
	        // -- neighbour orientation --
	        corner.setUpNeighbour(west);
	        corner.setLeftNeighbour(south);
	        south.setUpNeighbour(southwest);
	        south.setRightNeighbour(corner);
	        southwest.setDownNeighbour(south);
	        southwest.setRightNeighbour(west);
	        west.setLeftNeighbour(southwest);
	        west.setDownNeighbour(corner);
	        // -- find neighbour nodes through the surrounding squares --
	        Node topNeighbour = west.getTopLeftNode();
	        Node bottomNeighbour = corner.getBottomLeftNode();
	        Node leftNeighbour = south.getTopLeftNode();
	        Node rightNeighbour = west.getBottomRightNode();
	        // -- neighbour cross-linking --
	        if (topNeighbour != null) {
	        	newNode.setTopNode(topNeighbour);
	        	topNeighbour.setBottomNode(newNode);
	        }
	        if (bottomNeighbour != null) {
	        	newNode.setBottomNode(bottomNeighbour);
	        	bottomNeighbour.setTopNode(newNode);
	        }
	        if (leftNeighbour != null) {
		        newNode.setLeftNode(leftNeighbour);
	        	leftNeighbour.setRightNode(newNode);
	        }
	        if (rightNeighbour != null) {
	        	newNode.setRightNode(rightNeighbour);
		        rightNeighbour.setLeftNode(newNode);
	        }
	        // The board is marked changed and bounds grow to include the new corner.
	        needsRefresh = true;
	    	bounds.left = Math.min(bounds.left, newNode.getX());
	    	bounds.right = Math.max(bounds.right, newNode.getX());
	    	bounds.top = Math.min(bounds.top, newNode.getY());
	    	bounds.bottom = Math.max(bounds.bottom, newNode.getY());
    	}
        return newNode;
    }
    
    /**
     * Turns a selected SpaceNode into a queued build if the spot still passes the adjacency check;
     * the selection must be non-null, and any other selected class is only logged.
     */
    public final void buildNodeAtSelected() {
    	SpaceNode newNode;
        if (selected.getClass() == SpaceNode.class) {
        	newNode = (SpaceNode) selected;
            int x = newNode.getX();
            int y = newNode.getY();
            if (canPlaceNode(x, y, true, false, selected.getPlanet())) {
	            setPendingBuild(x, y, newNode.getPlanet());
            } else {
	        	SoundManager.playSound(SoundManager.wrongSound);
	        	showToast(R.string.invalidBuildLocation);
            }
        } else {
        	GameLog.warn("GameState", "Non-NodeMarker is selected when trying to buildNodeAtSelected()");
        }
    }

	/**
	 * Only the latest request is kept; update carries it out and clears it on the next tick.
	 */
	public final void setPendingBuild(int x, int y, Design master) {
		pendingCell.x = x;
		pendingCell.y = y;
		pendingBuilder = master;
	}
    
    public final void addProjectile(Turret weapon, int x, int y, int angle, Design master, int damage, int speed, Square source, int range, int[] aimSteps, int[] aimTurns) {
        Projectile newBullet = new Projectile(weapon, x, y, angle, master, damage, speed, source, range, aimSteps, aimTurns);
        projectiles.add(newBullet);
    }
    
	/**
	 * Single effects always go to the foreground list, over squares and nodes.
	 */
	public final void addEffect(String code, int x1, int y1, int angle, float size) {
    	topExplosions.add(new Bullet(code, x1, y1, angle, size, 2f, 1000, 0, 0f));
	}

	/**
	 * Spawns a burst of Bullet sprites at (x, y) moved by the pattern offset: clouds, lumps,
	 * sparks, an optional core flash and puffs. Each group spreads its pieces over the arc, and
	 * offset rotates the whole arc.
	 */
	public final void spawnExplosion(int x, int y, Tuning pattern, boolean foreground, int offset) {
		CopyOnWriteArrayList<Bullet> target;
		if (foreground)
			target = topExplosions;
		else
			target = explosions;
		x += pattern.offsetX;
		y += pattern.offsetY;
		
    	for (int i = 0; i < pattern.cloudCount; i++) {
    			// Each piece gets an equal slice of the arc and a random angle inside it: arc 0 to
    			// 360 with 3 clouds gives 120-degree slices, so cloud 1 lands between 120 and 240.
    			// A count of 0 skips its loop, so it never divides by zero.
    			int maxAngle = (pattern.arcEnd - pattern.arcStart) / pattern.cloudCount;
    			int minAngle = pattern.arcStart + offset + maxAngle * i;
    			int spawnAngle = minAngle + (int) (Math.random() * maxAngle);
    			target.add(new Bullet("explosion_cloudA", x, y, spawnAngle, 1f, 1f,
	    				pattern.cloudDuration, pattern.cloudMinSpeed + (int)(Math.random() * (pattern.cloudMaxSpeed - pattern.cloudMinSpeed)), pattern.cloudDrag));
    	}
		for (int i = 0; i < pattern.lumpCount; i++) {
			// Lumps pick one of the first six letters as a sprite suffix; the other groups below
			// pick from the first three.
			char randomSuffix = TileUtils.HEX_LETTERS[(int) (Math.random() * 6)];
			int maxAngle = (pattern.arcEnd - pattern.arcStart) / pattern.lumpCount;
			int minAngle = pattern.arcStart + offset  + maxAngle * i;
			int spawnAngle = minAngle + (int) (Math.random() * maxAngle);
			target.add(new Bullet("metal_lump" + randomSuffix, x, y, spawnAngle, 1f, 1f,
    				pattern.lumpDuration, pattern.lumpMinSpeed + (int)(Math.random() * (pattern.lumpMaxSpeed - pattern.lumpMinSpeed)), pattern.lumpDrag));
    	}
		for (int i = 0; i < pattern.sparkCount; i++) {
			char randomSuffix = TileUtils.HEX_LETTERS[(int) (Math.random() * 3)];
			int maxAngle = (pattern.arcEnd - pattern.arcStart) / pattern.sparkCount;
			// Sparks are turned a further 180 degrees from their slice, so they fly opposite to
			// the clouds and lumps of the same slice.
			int minAngle = pattern.arcStart + offset + maxAngle * i + 180;
			int spawnAngle = minAngle + (int) (Math.random() * maxAngle);
			target.add(new Bullet("explosion_sparks" + randomSuffix, x, y, spawnAngle, pattern.sparkSize, pattern.sparkSize,
    				pattern.sparkDuration, pattern.sparkMinSpeed + (int)(Math.random() * (pattern.sparkMaxSpeed - pattern.sparkMinSpeed)), 0));
    	}
		// single explosion starting to fade instantly
		if (pattern.hasCoreExplosion) {
			char randomSuffix = TileUtils.HEX_LETTERS[(int) (Math.random() * 3)];
			// The core flash does not move or turn; its speed and drag are 0.
			int spawnAngle = 0;
			target.add(new Bullet("explosion" + randomSuffix, x, y, spawnAngle, pattern.size, pattern.size, pattern.coreDuration, 0, 0));
		}
		// Puffs use the pattern's overall size, like the core flash.
		for (int i = 0; i < pattern.puffCount; i++) {
			char randomSuffix = TileUtils.HEX_LETTERS[(int) (Math.random() * 3)];
			int maxAngle = (pattern.arcEnd - pattern.arcStart) / pattern.puffCount;
			int minAngle = pattern.arcStart + offset + maxAngle * i;
			int spawnAngle = minAngle + (int) (Math.random() * maxAngle);
			target.add(new Bullet("explosion_puff" + randomSuffix, x, y, spawnAngle, pattern.size, pattern.size,
    				pattern.puffDuration, pattern.puffMinSpeed + (int)(Math.random() * (pattern.puffMaxSpeed - pattern.puffMinSpeed)), pattern.puffDrag));
    	}
	}

	/**
	 * Adds an asteroid square owned by the neutral side and tells every AI plan about it. An
	 * occupied cell is logged and left as it is, but bounds still widen to the location either
	 * way.
	 */
	private void placeAsteroid(Point location, int health) {
    	Square asteroid = new Square(location.x, location.y, asteroidWeapon, neutralPlayer, this, health);
    	if (getSquareAt(location) != null)
    		GameLog.warn("GameState", "Warning: Trying to place asteroid in occupied square - " + location.x + "," + location.y);
    	else {
    		squares.put(new Point(location.x, location.y), asteroid);
    		for (Design player : players) {
    			if (player.hasPlan())
    				player.getPlan().setResourceBonus(asteroid, asteroid.isInvulnerable());
    		}
    	}
    	bounds.left = Math.min(bounds.left, location.x);
    	bounds.right = Math.max(bounds.right, location.x);
    	bounds.top = Math.min(bounds.top, location.y);
    	bounds.bottom = Math.max(bounds.bottom, location.y);
    }
    
    /**
     * Each of the three colour names maps to a fixed ARGB colour; a colour matching none of the
     * branches adds no marker.
     */
    public final void addMarker(int x, int y, String text, String color) {
		if (color == "red")
			markers.add(new TextBubble(x, y, text, 0x96E00007));
		else if (color == "green")
			markers.add(new TextBubble(x, y, text, 0x7DBBFF5B));
		else if (color == "yellow")
			markers.add(new TextBubble(x, y, text, 0x96FFDA21));
	}


    /**
     * The drag is divided by zoom to turn screen pixels into map pixels, and the camera is clamped
     * to bounds: bounds.right 10 caps cameraX at 1010.
     */
    public final void pan(float dx, float dy) {
    	cameraX = Math.min(Math.max(cameraX + (int)(dx / zoom), bounds.left * cellSize), bounds.right * cellSize);
    	cameraY = Math.min(Math.max(cameraY + (int)(dy / zoom), bounds.top * cellSize), bounds.bottom * cellSize);
    }

    /**
     * A factor above 1 zooms in; the result is clamped to the limits set by initZoom.
     */
    public final void zoom(float factor) {
        zoom *= factor;
        if (zoom > maxZoom) {
        	zoom = maxZoom;
        }
        if (zoom < minZoom) {
        	zoom = minZoom;
        }
        GameLog.info("gameState", "Zoom set to: " + zoom);
    }

    /**
     * Removes an object from whichever collection holds it, choosing by exact class, so a subclass
     * falls through to the warning. Deleting a square or node also leaves debris and explosions
     * behind.
     */
    public final void deleteObject(Object target) {
    	// delete routine depends on the class of the supplied object
        if (target.getClass() == Particle.class) {
            labels.remove(target);
        } else if (target.getClass() == Square.class) {
            removeFromMap(target, squares);
            Square targetSquare = (Square)target;
            // Asteroids burst with their ability's pattern at the square centre; other squares
            // leave debris particles.
            if (targetSquare.getOccupant() == asteroidWeapon) {
            	spawnExplosion((int)((targetSquare.getX() + 0.5) * cellSize),
	            		(int)((targetSquare.getY() + 0.5) * cellSize), asteroidWeapon.getAnimation(), false, 0);
            } else {
	            String spriteCode;
	            // The debris sprite code joins hull name, owner and variant, or hull name plus
	            // "broken" for a broken square.
	            if (!targetSquare.isBroken())
	            	spriteCode = targetSquare.getHull().getName() + targetSquare.getPlanet() + targetSquare.getVariant();
	            else
	            	spriteCode = targetSquare.getHull().getName() + "broken";
	            labels.add(new Particle(spriteCode,
		            		(int)((targetSquare.getX() + 0.5) * cellSize), (int)((targetSquare.getY() + 0.5) * cellSize)));
	            // show upgrade text
	            if (targetSquare.getOccupant() == coreModule) {
	            	labels.add(new Particle(targetSquare.getOccupant().getName() + targetSquare.getPlanet(),
		            		(int)((targetSquare.getX() + 0.5) * cellSize), (int)((targetSquare.getY() + 0.5) * cellSize)));
	            } else if (targetSquare.getOccupant() != noWeaponModule){
		            labels.add(new Particle(targetSquare.getOccupant().getBaseImage(targetSquare.getPlanet(), targetSquare.isLowHealth()),
		            		(int)((targetSquare.getX() + 0.5) * cellSize), (int)((targetSquare.getY() + 0.5) * cellSize)));
		            labels.add(new Particle(targetSquare.getOccupant().getTurretImage(targetSquare.getPlanet(), targetSquare.isLowHealth()),
		            		(int)((targetSquare.getX() + 0.5) * cellSize), (int)((targetSquare.getY() + 0.5) * cellSize)));
	            }
            }
            needsRefresh = true;
        } else if (target.getClass() == Node.class) {
            removeFromMap(target, nodes);
        	Node targetNode = (Node)target;
            // A node leaves its specialist's sprite at its corner and bursts with that
            // specialist's pattern; needsRefresh is not set on this path.
            labels.add(new Particle(targetNode.getWeapon().name + targetNode.getPlanet(),
            		targetNode.getX() * cellSize, targetNode.getY() * cellSize));
            spawnExplosion(cellSize * targetNode.getX(), cellSize * targetNode.getY(), targetNode.getWeapon().getExplosion(), false, 0);
        } else if (target.getClass() == Projectile.class) {
            projectiles.remove(target);
        } else if (target.getClass() == Bullet.class) {
        	// An effect may be in either list, so it is removed from both.
        	explosions.remove(target);
        	topExplosions.remove(target);
        } else if (target.getClass() == TextBubble.class) {
        	markers.remove(target);
        } else {
        	GameLog.warn("GameState", "Warning, deleteObject method handed a non-deletable object.");
        }
    }

    /**
     * Removes the first entry whose value equals target, through the map's values view, whatever
     * its key.
     */
    private static void removeFromMap(Object target, ConcurrentHashMap map) {
        map.values().remove(target);
    }
    
    /**
     * Removes the projectile first, then reports the hit to every AI plan.
     */
    public final void onProjectileHit(Projectile bullet, Square target) {
    	deleteObject(bullet);
        for (Design player : players) {
            if (player.hasPlan())
            	player.getPlan().onProjectileHit(bullet, target);
        }
    }

    
    /**
     * Same as onProjectileHit, for a projectile that hit nothing.
     */
    public final void onProjectileMiss(Projectile bullet) {
    	deleteObject(bullet);
        for (Design player : players) {
            if (player.hasPlan())
            	player.getPlan().onProjectileMiss(bullet);
        }
    }

    /**
     * Turns a square into broken rubble at health 0, then checks the corner nodes on each edge
     * shared with an already broken neighbour, since they may have lost their connection.
     * loadLevel sets a health value afterwards for preset broken squares.
     */
    public final void breakSquare(Square square) {
    	// The core check has to run before the occupant is replaced, or the core would not be
    	// recognised.
    	if (square.getOccupant() == coreModule)
    		square.disableRepair();
    	square.replaceOccupant(noWeaponModule);
    	square.setAimIndex(-1);
    	square.setRotation(0);
    	square.setHealth(0);
        square.setState("broken");
        // No explosion sound while the level is loading, e.g. for broken squares.
        if (!gameplay.isLoading())
        	SoundManager.playSound(SoundManager.explosionSounds);
        // The burst is centred on the square and uses its hull's pattern.
        spawnExplosion((int)((square.getX() + 0.5) * cellSize), (int)((square.getY() + 0.5) * cellSize), square.getHull().getExplosion(), false, 0);
        // nodes on an edge shared with another broken square may have lost their connection
        if (square.getRightNeighbour() != null && square.getRightNeighbour().isBroken()) {
        	Node bottomRightNode = square.getBottomRightNode();
        	Node topRightNode = square.getTopRightNode();
        	if (bottomRightNode != null) nodeRemover.checkConnection(bottomRightNode);
        	if (topRightNode != null) nodeRemover.checkConnection(topRightNode);
        }
        if (square.getLeftNeighbour() != null && square.getLeftNeighbour().isBroken()) {
        	Node bottomLeftNode = square.getBottomLeftNode();
        	Node topLeftNode = square.getTopLeftNode();
        	if (bottomLeftNode != null) nodeRemover.checkConnection(bottomLeftNode);
        	if (topLeftNode != null) nodeRemover.checkConnection(topLeftNode);
        }
        if (square.getDownNeighbour() != null && square.getDownNeighbour().isBroken()) {
        	Node bottomLeftNode = square.getBottomLeftNode();
        	Node bottomRightNode = square.getBottomRightNode();
        	if (bottomLeftNode != null) nodeRemover.checkConnection(bottomLeftNode);
        	if (bottomRightNode != null) nodeRemover.checkConnection(bottomRightNode);
        }
        if (square.getUpNeighbour() != null && square.getUpNeighbour().isBroken()) {
        	Node topLeftNode = square.getTopLeftNode();
        	Node topRightNode = square.getTopRightNode();
        	if (topLeftNode != null) nodeRemover.checkConnection(topLeftNode);
        	if (topRightNode != null) nodeRemover.checkConnection(topRightNode);
        }
        needsRefresh = true;
    }
    
    private Square getSquareAt(Point point) {
        return squares.get(point);
    }

    public final Square getSquare(int x, int y) {
        return squares.get(new Point(x, y));
    }

    private Node getNode(int x, int y) {
        return nodes.get(new Point(x, y));
    }

    /**
     * x and y are cells, turned into the cell centre in map pixels; returns the first launcher
     * projectile of another side within distance map pixels, or null.
     */
    public final Projectile findProjectileNear(Design master, int x, int y, int distance) {
    	x = (int) ((x + 0.5) * cellSize);
    	y = (int) ((y + 0.5) * cellSize);
        for (Projectile projectile : projectiles) {
            if (projectile.getWeaponType() == launcherModule &&
            		projectile.getPlanet() != master &&
            		MathUtil.magnitude(projectile.getX()- x, projectile.getY() - y) <= distance)
                return projectile;
        }
        return null;
    }

    public final Hull getBlockType(String code) {
        return blockTypes.get(code);
    }

    /**
     * Calls finish on every AI plan.
     */
    public final void finishPlayerTurns() {
        for (Design player : players) {
            if (player.hasPlan())
            	player.getPlan().finish();
        }
    }

	/**
	 * Players are matched by their toString name; every match with a plan is switched.
	 */
	public final void setAiEnabled(String name, boolean enabled) {
        for (Design player : players) {
            if (player.toString().equals(name) && player.hasPlan()) {
            	player.getPlan().setEnabled(enabled);
            }
        }
	}

	/**
	 * Flips paused; render draws the background only while it is true.
	 */
	public final void togglePaused() {
		if (!paused)
			paused = true;
		else
			paused = false;
	}

	/**
	 * Ignored once an advance has been requested; otherwise starts the countdown toward the win
	 * screen and marks mission 0 complete.
	 */
	public final void beginAutoAdvance() {
		if (!advanceRequested) {
			timerActive = true;
			autoAdvance = true;
			setMissionStatus(0, true, false);
		}
	}

	/**
	 * Starts the countdown; update shows the lose screen when it ends, unless an auto-advance is
	 * also pending.
	 */
	public final void requestAdvance() {
		timerActive = true;
		advanceRequested = true;
	}

	public final void clearSelection() {
		selected = null;
		highlighted = null;
	}
	
	public final void clearHighlight() {
		highlighted = null;
	}
	
	/**
	 * Any change of selection also clears the HUD's context selection.
	 */
	public final void setSelected(MapObject target) {
		selected = target;
		if (hud != null) hud.clearContextSelection();
	}

	/**
	 * The highlight becomes the selection and is then cleared.
	 */
	public final void selectHighlighted() {
		setSelected(highlighted);
		highlighted = null;
	}
	
    /**
     * Turns a screen touch into a highlight: it measures the distance to the touched square's
     * centre and to the nearest grid corner, then picks the closer kind. An empty buildable corner
     * gets a SpaceNode. Returns true when something was highlighted.
     */
    public final boolean selectAt(int px, int py) {
        boolean foundNode = false;
        int mapX;
        int mapY;
        try {
        	mapX = px + viewLeft;
        	mapY = py + viewTop;
        } catch (Exception e) {
        	GameLog.warn("GameState", "Warning, topLeftPixel not calculated yet, breaking select routine.");
        	return foundNode;
        }
        // Integer division rounds toward zero, so negative positions step back one cell: mapX -30
        // with 50-pixel cells gives cell -1 and offset -30 + 50 = 20.
        int sx = mapX / scaledCellSize;
        int sy = mapY / scaledCellSize;
        int cellOffsetX;
        if (mapX < 0) {
            sx--;
            cellOffsetX = mapX % scaledCellSize + scaledCellSize;
        } else {
            cellOffsetX = mapX % scaledCellSize;
        }
        int cellOffsetY;
        if (mapY < 0) {
            sy--;
            cellOffsetY = mapY % scaledCellSize + scaledCellSize;
        } else {
            cellOffsetY = mapY % scaledCellSize;
        }
        // distance to the centre of the square under the touch
        int squareDistance = MathUtil.magnitude(cellOffsetX - scaledCellSize / 2, cellOffsetY - scaledCellSize / 2);
        // Adding half a cell rounds to the nearest corner: mapX 130 with 50-pixel cells gives
        // corner 155 / 50 = 3 and offset 25 - 5 = 20, the distance to 150.
        int nodeX = (scaledCellSize / 2 + mapX) / scaledCellSize;
        int nodeY = (scaledCellSize / 2 + mapY) / scaledCellSize;
        int nodeOffsetX;
        if (scaledCellSize / 2 + mapX < 0) {
            nodeX--;
            nodeOffsetX = scaledCellSize / 2 + (mapX + scaledCellSize / 2) % scaledCellSize;
        } else {
            nodeOffsetX = scaledCellSize / 2 - (mapX + scaledCellSize / 2) % scaledCellSize;
        }
        int nodeOffsetY;
        if (scaledCellSize / 2 + mapY < 0) {
            nodeY--;
            nodeOffsetY = scaledCellSize / 2 + (mapY + scaledCellSize / 2) % scaledCellSize;
        } else {
            nodeOffsetY = scaledCellSize / 2 - (mapY + scaledCellSize / 2) % scaledCellSize;
        }
        // distance to the nearest node
        int nodeDistance = MathUtil.magnitude(nodeOffsetX, nodeOffsetY);
        Square mainSq = getSquare(sx, sy);
        Node mainNode = getNode(nodeX, nodeY);
        // A tie goes to the node. Until level three is complete, only an empty corner or the core
        // node can be picked; other taps near nodes fall through to the square.
        if (squareDistance >= nodeDistance && (SaveData.isLevelThreeComplete() || mainNode == null || mainNode.getWeapon() == coreSpecialist)) {
            tryRemoveHint(nodeX, nodeY);
            if (mainNode != null) {
            	highlighted = mainNode;
            	GameLog.info("GameState", "Node selected: " + mainNode.getX() + "," + mainNode.getY());
            	foundNode = true;
            } else if (canPlaceNode(nodeX, nodeY, false, false, localPlayer)) {
            	SpaceNode node = new SpaceNode(nodeX, nodeY, localPlayer);
            	highlighted = node;
            	Square southwest = getSquare(nodeX, nodeY);
                Square south = getSquare(nodeX - 1, nodeY);
                Square northwest = getSquare(nodeX - 1, nodeY - 1);
                Square west = getSquare(nodeX, nodeY - 1);
                node.setSlots(southwest, south, northwest, west);
            	foundNode = true;
            }
        } else {
            // Square taps match hints at the square's centre, sx + 0.5.
            tryRemoveHint(sx + 0.5f, sy + 0.5f);
            if (mainSq != null) {
                highlighted = mainSq;
                GameLog.info("GameState", "Square highlighted: " + mainSq.getX() + "," + mainSq.getY());
                foundNode = true;
            }
        }
        return foundNode;
    }

	/**
	 * Shows and removes the first visible hint at exactly these coordinates; only one is removed.
	 */
	private boolean tryRemoveHint(float x, float y) {
		if (hud != null) {
			for (HintInfo hint : hints) {
				// Exact equality: corner taps match only whole coordinates and square taps only .5
				// coordinates.
				if (hint.visible && hint.x == x && hint.y == y) {
					hud.showHint(hint);
					hints.remove(hint);
					needsRefresh = true;
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Shows and removes every hint with this id; without a HUD nothing happens.
	 */
	public final void removeHint(int targetID) {
		if (hud != null) {
			for (HintInfo hint : hints) {
				if (hint.id == targetID) {
					hud.showHint(hint);
					hints.remove(hint);
				}
			}
		}
	}

	/**
	 * Reports false whenever no HUD is attached, even if the hint exists.
	 */
	public final boolean hasHint(int targetID) {
		if (hud != null) {
			for (HintInfo hint : hints) {
				if (hint.id == targetID)
					return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Makes every hint with this id visible so drawHints and tryRemoveHint will use it.
	 */
	public final void activateHint(int targetID) {
		for (HintInfo hint : hints) {
			if (hint.id == targetID)
				hint.visible = true;
		}
	}

    /**
     * Decides whether master may own a node at corner (x, y). The corner must be free, building
     * allowed, and an orthogonal node owned by master found whose paired squares, when present,
     * also belong to master. adjacencyCheck also needs an intact square around the corner;
     * deepCheck also needs each existing turret's aim to exist on its new shape, while without it
     * only the turret type must fit.
     */
    public final boolean canPlaceNode(int x, int y, boolean adjacencyCheck, boolean deepCheck, Design master) {
    	boolean isBuildable = true;
        if (getNode(x, y) != null)// checks for node collision
            isBuildable = false;
        else if (!canBuild)
        	isBuildable = false;
        else {
        	// The four squares around the corner: (x-1,y-1), (x,y-1), (x,y), (x-1,y).
        	Square southwest = getSquare(x - 1, y - 1);
            Square south = getSquare(x, y - 1);
            Square northwest = getSquare(x, y);
            Square west = getSquare(x - 1, y);
        	boolean nodeAdjacencyFound = false;
        	// Neighbours are tried left, right, up, down, stopping at the first that qualifies; a
        	// missing square does not block, but a square of another side does.
        	Node adjacent = getNode(x - 1, y);
            if (adjacent != null) {
                if (adjacent.getPlanet() == master && (south == null || south.getPlanet() == master) &&
                		(northwest == null || northwest.getPlanet() == master))
                	nodeAdjacencyFound = true;
            }
        	if (!nodeAdjacencyFound) {
	        	adjacent = getNode(x + 1, y);
	            if (adjacent != null)
	                if (adjacent.getPlanet() == master && (southwest == null || southwest.getPlanet() == master) &&
	                		(west == null || west.getPlanet() == master))
	                	nodeAdjacencyFound = true;
        	}
        	if (!nodeAdjacencyFound) {
            	adjacent = getNode(x, y - 1);
                if (adjacent != null)
                    if (adjacent.getPlanet() == master && (northwest == null || northwest.getPlanet() == master) &&
                    		(west == null || west.getPlanet() == master))
                    	nodeAdjacencyFound = true;
        	}
        	if (!nodeAdjacencyFound) {
            	adjacent = getNode(x, y + 1);
                if (adjacent != null)
                    if (adjacent.getPlanet() == master && (south == null || south.getPlanet() == master) &&
                    		(southwest == null || southwest.getPlanet() == master))
                    	nodeAdjacencyFound = true;
        	}
            // No qualifying neighbour means no build, even on a free corner.
            if (!nodeAdjacencyFound)
                isBuildable = false;
            if (isBuildable && adjacencyCheck) {
            	// at least one surrounding square has to be intact
            	if (northwest == null || northwest.isBroken())
            		if (southwest == null || southwest.isBroken())
                		if (west == null || west.isBroken())
                			if (south == null || south.isBroken())
                				isBuildable = false;
            	if (isBuildable && deepCheck) {
            		// the existing turret of each square must still fit the new block shape
	            	if (southwest != null) {
	            		// Each square's mask is the one for the corner the new node would fill;
	            		// the hull that mask selects must offer the turret's current aim angle,
	            		// and findAngleNumber returns -1 when it does not.
	            		Hull blueprint = blockTypeForMask(southwest.getNodeMask("bottomRightNode"));
	            		int angleNumber = blueprint.findAngleNumber(southwest.getHull().angleAt(
	            				southwest.getAimIndex(), southwest.getOccupant(), southwest.getPlanet()), southwest.getOccupant(), southwest.getPlanet());
	            		if (angleNumber == -1)
	            			isBuildable = false;
	            	}
	            	if (isBuildable && south != null) {
	            		Hull blueprint = blockTypeForMask(south.getNodeMask("bottomLeftNode"));
	            		int angleNumber = blueprint.findAngleNumber(south.getHull().angleAt(
	            				south.getAimIndex(), south.getOccupant(), south.getPlanet()), south.getOccupant(), south.getPlanet());
	            		if (angleNumber == -1)
	            			isBuildable = false;
	            	}
	            	if (isBuildable && northwest != null) {
	            		Hull blueprint = blockTypeForMask(northwest.getNodeMask("topLeftNode"));
	            		int angleNumber = blueprint.findAngleNumber(northwest.getHull().angleAt(
	            				northwest.getAimIndex(), northwest.getOccupant(), northwest.getPlanet()), northwest.getOccupant(), northwest.getPlanet());
	            		if (angleNumber == -1)
	            			isBuildable = false;
	            	}
	            	if (isBuildable && west != null) {
	            		Hull blueprint = blockTypeForMask(west.getNodeMask("topRightNode"));
	            		int angleNumber = blueprint.findAngleNumber(west.getHull().angleAt(
	            				west.getAimIndex(), west.getOccupant(), west.getPlanet()), west.getOccupant(), west.getPlanet());
	            		if (angleNumber == -1)
	            			isBuildable = false;
	            	}
            	} else if (isBuildable) {
            		// the turret type of each square must be allowed on the new block shape
	            	if (southwest != null && !blockTypeForMask(southwest.getNodeMask("bottomRightNode")).contains(southwest.getOccupant()))
	            		isBuildable = false;
	            	if (isBuildable && south != null && !blockTypeForMask(south.getNodeMask("bottomLeftNode")).contains(south.getOccupant()))
	            		isBuildable = false;
	            	if (isBuildable && northwest != null && !blockTypeForMask(northwest.getNodeMask("topLeftNode")).contains(northwest.getOccupant()))
	            		isBuildable = false;
	            	if (isBuildable && west != null && !blockTypeForMask(west.getNodeMask("topRightNode")).contains(west.getOccupant()))
	            		isBuildable = false;
            	}
            }
        }
        return isBuildable;
    }

    /**
     * Maps each of fifteen node masks to a block shape code; any other value, including 0, gives
     * null.
     */
    public final Hull blockTypeForMask(int mask) {
        Hull gridType;
        switch (mask) {
        case 11:
            gridType = blockTypes.get("b");
            break;
        case 110:
            gridType = blockTypes.get("r");
            break;
        case 111:
            gridType = blockTypes.get("ibr");
            break;
        case 1100:
            gridType = blockTypes.get("t");
            break;
        case 1110:
            gridType = blockTypes.get("itr");
            break;
        case 1011:
            gridType = blockTypes.get("ibl");
            break;
        case 1111:
            gridType = blockTypes.get("full");
            break;
        case 1001:
            gridType = blockTypes.get("l");
            break;
        case 1101:
            gridType = blockTypes.get("itl");
            break;
        case 10:
            gridType = blockTypes.get("ebr");
            break;
        case 100:
            gridType = blockTypes.get("etr");
            break;
        case 1:
            gridType = blockTypes.get("ebl");
            break;
        case 1000:
            gridType = blockTypes.get("etl");
            break;
        case 101:
        	gridType = blockTypes.get("dbltr");
        	break;
        case 1010:
        	gridType = blockTypes.get("dtlbr");
        	break;
        default:
            gridType = null;
            break;
        }
        return gridType;
    }

    public final MapObject getSelected() {
        return selected;
    }

    public final NoSpecialist getDefaultSpecialist() {
        return defaultSpecialist;
    }

	public final PowerCoreNode getCoreSpecialist() {
		return coreSpecialist;
	}

	public final NoWeapon getNoWeaponModule() {
		return noWeaponModule;
	}

	public final CannonTurret getCannonModule() {
		return cannonModule;
	}

	public final PowerCoreWeapon getCoreModule() {
		return coreModule;
	}
    
    public final RocketLauncher getLauncherModule() {
        return launcherModule;
    }

    public final LaserWeapon getLaserModule() {
        return laserModule;
    }

	/**
	 * Needs a loaded level with a player-controlled tower, since localPlayer is set only there.
	 */
	public final int getLocalPlayerCredits() {
		return localPlayer.getCredits();
	}
	
	public final Design getLocalPlayer() {
		return localPlayer;
	}

	public final ConcurrentHashMap<Point, Square> getSquares() {
		return squares;
	}
	
	public final ConcurrentHashMap<Point, Node> getNodes() {
		return nodes;
	}

	public final CopyOnWriteArrayList<Design> getPlayers() {
		return players;
	}

	public final int getCellSize() {
		return cellSize;
	}

	public final void toggleOverlays() {
		if (overlaysVisible)
			overlaysVisible = false;
		else
			overlaysVisible = true;
	}

	/**
	 * Finds which aim handle of the local player's targeting square lies under a touch: 1 is the
	 * free crosshair, 2 the first step cell, 3 the second step cell, 4 the end crosshair and 0
	 * nothing. These are the aim codes render and updateCrosshair branch on.
	 */
	public final int hitTestCrosshair(int x, int y) {// offset x, y to match map coordinates
		if (selected == null || selected.getClass() != Square.class)
			return 0;
		if (selected.getPlanet() != localPlayer) {
			return 0;
		}
		x = x + viewLeft;
		y = y + viewTop;
		Square solidSquare = (Square) selected;
		if (!solidSquare.getOccupant().isTargeting())
			return 0;
        int[] aimSteps = solidSquare.getAimSteps();
        if (aimSteps != null) {
            int length = aimSteps.length;
            int[] angles = solidSquare.getAimTurns();
            int insertionAngle = solidSquare.getAimFrame();
            int[] stepX = new int[length];
            int[] stepY = new int[length];
            // Here steps are in whole cell coordinates from the square's corner, then scaled, so
            // each handle is the full cell the step ends in.
            stepX[0] = (int) (solidSquare.getX() + Math.round(aimSteps[0] * MathUtil.sinDegrees(insertionAngle)));
            stepY[0] = (int) (solidSquare.getY() - Math.round(aimSteps[0] * MathUtil.cosDegrees(insertionAngle)));
            if (length == 2) {
            	stepX[1] = (int) (stepX[0] + Math.round(aimSteps[1] * MathUtil.sinDegrees(angles[0] + insertionAngle)));
            	stepY[1] = (int) (stepY[0] - Math.round(aimSteps[1] * MathUtil.cosDegrees(angles[0] + insertionAngle)));
            }
            // Step cells are tested first, so a touch on a cell wins over an overlapping end
            // crosshair.
            for (int i = 0; i < length; i++) {
            	int drawX = stepX[i] * scaledCellSize;
            	int drawY = stepY[i] * scaledCellSize;
            	Rect shape = new Rect(drawX, drawY, drawX + scaledCellSize, drawY + scaledCellSize);
	        	if (shape.contains(x, y))
	        		return (i == 0 ? 2 : 3);
            }
            // The end crosshair points along the frame plus every turn.
            for (int i = 0; i < length; i++) {
            	insertionAngle += angles[i];
            }
        	int drawX = (int) (stepX[length - 1] * scaledCellSize + 150.0 * MathUtil.sinDegrees(insertionAngle));
        	int drawY = (int) (stepY[length - 1] * scaledCellSize - 150.0 * MathUtil.cosDegrees(insertionAngle));
        	Rect shape = new Rect(drawX, drawY, drawX + scaledCellSize, drawY + scaledCellSize);
        	if (shape.contains(x, y))
        		return 4;
        } else {
            // With no steps, the handle sits 150 px from the square's corner along the aim frame.
            int insertionAngle = solidSquare.getAimFrame();
            int drawX = (int) (solidSquare.getX() * scaledCellSize + 150.0 * MathUtil.sinDegrees(insertionAngle));
            int drawY = (int) (solidSquare.getY() * scaledCellSize - 150.0 * MathUtil.cosDegrees(insertionAngle));
        	Rect shape = new Rect(drawX, drawY, drawX + scaledCellSize, drawY + scaledCellSize);
        	if (shape.contains(x, y))
        		return 1;
        }
		return 0;
	}

	/**
	 * The grid setting is flipped here and in the save data together.
	 */
	public final void toggleGrid() {
		grid.gridEnabled = !grid.gridEnabled;
		SaveData.toggleGrid();
	}

	public final void clearContextSelection() {
		if (hud != null) hud.clearContextSelection();
	}

	public final void setHud(GuiController screen) {
		hud = screen;
	}

	public final void markDirty() {
		needsRefresh = true;
	}

	public final long getTime() {
		return time;
	}

	public final void setCanBuild(boolean target) {
		canBuild = target;
	}

	public final void showToast(int key) {
    	gameplay.showToast(key);
    }

	public final void notifyHudChanged() {
		// No HUD exists yet while loadLevel places preset specialists.
		if (hud != null) gameplay.runOnUiThread(new GameplayRunnable(gameplay));
	}

	public final boolean showsTimer() {
		return showTimer;
	}

	public final boolean showsEnemyResources() {
		return showEnemyResources;
	}

	/**
	 * Marks and removes all nodes, then deletes every square; only asteroids are expected to
	 * remain.
	 */
	public final void explodeEverything() {
    	// One large foreground burst at the map origin; the pattern's first argument is 10,
    	// against 1.2 for hull explosions.
    	Tuning bigExplosion = new Tuning(10.0f, true, 8, 9, 6, 0, 0, 360, 3.0f, 3.0f, 0, 0);
        spawnExplosion(0, 0, bigExplosion, true, 0);
        SoundManager.playSound(SoundManager.bigBoomSound);
        // All nodes are marked destroyed before any is removed, so each removal runs with every
        // other node already marked.
        for (Map.Entry<Point, Node> entry : nodes.entrySet()) {
			entry.getValue().markDestroyed();
        }
        for (Map.Entry<Point, Node> entry : nodes.entrySet()) {
			entry.getValue().remove(this);
        }
        // Each remaining square goes through deleteObject, so it leaves debris or an asteroid
        // burst.
        for (Map.Entry<Point, Square> entry : squares.entrySet()) {
        	Square square = entry.getValue();
        	if (square.getOccupant() != asteroidWeapon)
        		GameLog.warn("GameState", "Warning: Squares other than asteroids left, may get double delete");
			deleteObject(square);
        }
	}

	/**
	 * Counts the player's cannons, launchers and lasers together.
	 */
	public final int countWeapons(Design player) {
		int count = 0;
		for (Map.Entry<Point, Square> entry : squares.entrySet()) {
			Square square = entry.getValue();
			if (square.getPlanet() == player && (square.getOccupant() == cannonModule || square.getOccupant() == launcherModule || square.getOccupant() == laserModule))
				count ++;
		}
		return count;
	}
	
	/**
	 * Returns the largest per-type count, e.g. 3 cannons, 1 launcher and 2 lasers give 3.
	 */
	public final int maxWeaponCount(Design player) {
		int cannons = 0;
		int launchers = 0;
		int lasers = 0;
		for (Map.Entry<Point, Square> entry : squares.entrySet()) {
			Square square = entry.getValue();
			if (square.getPlanet() == player) {
				if (square.getOccupant() == cannonModule)
					cannons ++;
				else if (square.getOccupant() == launcherModule)
					launchers ++;
				else if (square.getOccupant() == laserModule)
					lasers ++;
			}
		}
		return Math.max(Math.max(cannons, launchers), lasers);
	}

	/**
	 * Only game time stops; objects still move and fire on each update.
	 */
	public final void stopTime() {
		timeRunning = false;
	}

	/**
	 * Removes the named player's nodes and squares straight from the maps without deleteObject, so
	 * no debris is left; each node gets a foreground burst, and the sound plays once per matching
	 * player.
	 */
	public final void removeDesignObjects(String playerName) {
        for (Design player : players) {
            if (player.toString().equals(playerName)) {
    			for (Map.Entry<Point, Node> entry : nodes.entrySet()) {
    				Node node = entry.getValue();
    				if (node.getPlanet() == player) {
		        		nodes.values().remove(node);
		                spawnExplosion(node.getX() * cellSize, node.getY() * cellSize, new Tuning(3.0f, true, 0, 0, 0, 0, 0, 0, 0, 2.0f, 0, 0), true, 0);
    				}
    			}
    			for (Map.Entry<Point, Square> entry : squares.entrySet()) {
    				Square square = entry.getValue();
    				if (square.getPlanet() == player) {
		        		squares.values().remove(square);
    				}
    			}
    	        SoundManager.playSoundScaled(SoundManager.laserSounds, 1.2f, 0.5f);
            }
        }
	}

	/**
	 * Raises the first player with this name to at least the local player's credits plus
	 * targetCredits and never lowers it: local 300 and target 200 lift anyone below 500 to 500.
	 */
	public final void matchCredits(String playerName, int targetCredits) {
        for (Design player : players) {
            if (player.toString().equals(playerName)) {
        		int masterCredits = localPlayer.getCredits() + targetCredits;
        		if (player.getCredits() < masterCredits)
        			player.setCredits(masterCredits);
        		break;
            }
        }
	}
	
	/**
	 * Sets the zoom limits from display density and picks the starting zoom; loadLevel later
	 * resets zoom to this default when it places the camera.
	 */
	public final void initZoom(Scene currentRenderer, Resources resources) {
		int baseHeight = currentRenderer.getHeight();
        // scale the zoom limits to the density of the device
        int density = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, resources.getDisplayMetrics());
        double baseZoom = density / 140.0;
        maxZoom = 1.4 * baseZoom;
        minZoom = baseZoom * 0.6;
        defaultZoom = SaveData.getZoom();
        // A saved zoom of 0.0 means none was saved. The default then comes from screen height:
        // 1080 / 200 is integer division to 5, and 5 / 4.5 ≈ 1.11, clamped to the limits.
        if (defaultZoom == 0.0) {
        	defaultZoom = baseHeight / density / 4.5;
        	// clamp to valid range
        	if (defaultZoom < minZoom)
        		defaultZoom = minZoom;
        	else if (defaultZoom > maxZoom)
        		defaultZoom = maxZoom;
        }
        zoom = defaultZoom;
	}
	
	/**
	 * Sets the background scale from screen width: 2048 px gives 2048 / 1024 * 1.1 = 2.2. The
	 * viewport exists only after the first loadLevel, so this must follow it.
	 */
	public final void applyScale(Scene renderer) {
		int screenWidth = renderer.getWidth();
		float baseScale = 1024f;
		float bonusScale = 1.1f;
		float scaleFactor = screenWidth/baseScale * bonusScale;
		viewport.scale = scaleFactor;
	}
	

	public final double getZoom() {
		return zoom;
	}
}
