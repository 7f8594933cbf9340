package uk.co.quasatro.quasatro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.b.font.Scene;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The renderer for the starmap screen
 */
public final class StarmapRenderer {
    /** The parent screen for this renderer */
    private StarmapScreen host;

    int rightPanelWidth;
    int topPanelHeight;

    /** The spacing of grid lines in the star map */
    private int gridSpacing = 40;

    /** The bounds within which the camera may pan, taken from the visible systems */
    private int minX = 0, maxX = 0, minY = 0, maxY = 0;

    /** The camera zoom for this frame */
    private float zoom = 0.7f;
    private float maxZoom = 1.2f;
    private float minZoom = 0.4f;

    /** The camera pan for this frame */
    private int panX = 0, panY = 0;
    private int marginX = 200, marginY = 100;

    /** Various variables needed for rendering */
    private int offsetX, offsetY, viewWidth, viewHeight;
    private float renderScale;
    private int animTick;

    /** Holds the source rectangle used to draw the grid lines of the map */
    private GridRenderer gridStyle;

    /** The sprite drawn around the selected system */
    private String selectSpriteName = "squareselect";

    /** The radius around the tap point to check when selecting a system */
    private int tapRadius = 100;

    /** The currently selected system */
    private TechNode selectedSystem;

    /** A temporary rect to save allocations */
    private Rect tmpRect = new Rect();
    private Rect clipRect = new Rect(-512, -512, 512, 512);

    /** A running list of star systems and links that should be visible on the map */
    private CopyOnWriteArrayList<TechNode> visibleSystems;
    private CopyOnWriteArrayList<Connection> links;
    private SparseArray<TechNode> systemsById;

    private String unknownLabel, techLabel, warpgateLabel;

    /**
     * Create a new renderer with the given host
     * @param host the host that this renderer is operating within
     */
    public StarmapRenderer(StarmapScreen host, Context c) {
        // Save the host for later
        this.host = host;
        systemsById = GameData.getSystems();
        host.setStarmap(this);

        // Populate the list of visible systems
        loadSystems();

        // Grab the layout panel objects
        LinearLayout rightLayout = (LinearLayout) host.findViewById(R.id.starmapRightPanel);
        final RelativeLayout topLayout = (RelativeLayout) host.findViewById(R.id.starmapTopPanel);

        // Listen to changes in their size
        rightLayout.getViewTreeObserver().addOnGlobalLayoutListener(new StarmapLayoutListener(this, rightLayout, topLayout));

        panX = SaveData.getStarmapX();
        panY = SaveData.getStarmapY();

        // Make a new grid style object that holds what is needed to draw the grid
        gridStyle = new GridRenderer();

        // Temporary string objects for use later
        unknownLabel = c.getResources().getString(R.string.newString);
        techLabel = c.getResources().getString(R.string.newTechString);
        warpgateLabel = c.getResources().getString(R.string.exampleWarpgateName);
    }

    /**
     * Draw the background, grid, connections and star systems of the map.
     *
     * @param batch     the {@link Scene} on which to draw
     */
    public final void draw(Scene batch) {
        // We need to pre-calculate values that need to be available to code outside of this method
        renderScale = Math.round(zoom * 100f) / 100f;
        viewWidth = batch.getWidth();
        viewHeight = batch.getHeight();
        // The pan point is scaled into screen space, then shifted so it lands at the centre of the
        // area left of the right panel and below the top panel.
        offsetX = (int) ((panX * renderScale) - ((viewWidth - rightPanelWidth) / 2));
        offsetY = (int) ((panY * renderScale) - ((viewHeight + topPanelHeight) / 2));

        // The background tint is derived from the pan angle around a fixed point, so the colour
        // shifts as the camera moves. The three channels are a third of a turn apart.
        double angle = Math.atan2(panX + 500, panY + 1000);

        double rMod = 0.5 + Math.sin(angle);
        double gMod = 0.5 + Math.sin(angle - (2 * (Math.PI / 3)));
        double bMod = 0.5 + Math.sin(angle + (2 * (Math.PI / 3)));

        // Each channel modifier is clamped to 0..1, so every colour component stays within
        // 120..255.
        rMod = Math.max(rMod, 0.0);
        rMod = Math.min(rMod, 1.0);
        gMod = Math.max(gMod, 0.0);
        gMod = Math.min(gMod, 1.0);
        bMod = Math.max(bMod, 0.0);
        bMod = Math.min(bMod, 1.0);

        int red = (int) (120 + rMod * 135);
        int green = (int) (120 + gMod * 135);
        int blue = (int) (120 + bMod * 135);

        // Change the background colour
        int bgColour = Color.argb(255, red, green, blue);

        // Draw the background image
        tmpRect.set(0, 0, 1024, 1024);
        batch.draw(tmpRect, (int) ((-200 * renderScale) - offsetX), (int) ((-1200 * renderScale) - offsetY), clipRect, renderScale*4.5f, renderScale*4.5f, bgColour);

        // Draw the grid of lines that makes up our map
        int spacing = (int) (gridSpacing * renderScale);
        // Grid indices are floored and ceiled so partial cells at the screen edges are still
        // drawn. For example, spacing 28 with offsetX -10 starts at column -1.
        int firstCol = MathUtil.floor((float) offsetX / spacing);
        int lastCol = MathUtil.ceil(((float) viewWidth + offsetX) / spacing);
        int firstRow = MathUtil.floor((float) offsetY / spacing);
        int lastRow = MathUtil.ceil(((float) offsetY + viewHeight) / spacing);
        for (int col = firstCol; col < lastCol; col++) {
            int lineX = col * spacing - offsetX;
            batch.draw(R.drawable.grid, gridStyle.topLineRect, lineX, 0, lineX, batch.getHeight(), 3);
            // The horizontal lines are only drawn while on the first column
            for (int row = firstRow; row < lastRow; row++) {
                // Horizontal lines span the whole width, so they are drawn once, on the first
                // column only.
                if (col == firstCol) {
                    int lineY = row * spacing - offsetY;
                    batch.draw(R.drawable.grid, gridStyle.topLineRect, 0, lineY, batch.getWidth(), lineY, 3);
                }
            }
        }

        // Next, draw all the connections on the starmap...
        for(Connection c : links) {
            // Both ends of every link are looked up by id. A missing id gives null and fails here.
            TechNode a = systemsById.get(c.nodeA);
            TechNode b = systemsById.get(c.nodeB);

            int sx = (int) ((a.getX() * renderScale) - offsetX);
            int sy = (int) ((a.getY() * renderScale) - offsetY);
            int fx = (int) ((b.getX() * renderScale) - offsetX);
            int fy = (int) ((b.getY() * renderScale) - offsetY);

            batch.draw(R.drawable.lines, new Rect(0, 0, 32, 8), sx, sy, fx, fy, 12);
        }

        // ...followed by the star systems...
        Rect r = new Rect();

        // The cull size follows zoom. At zoom 0.7, cs is 42 and rs is 50.
        int cs = (int)(60*zoom);
        int rs = (int)(cs*1.2f);
        for(TechNode node : visibleSystems) {
            int nx = (int) ((node.getX() * renderScale) - offsetX);
            int ny = (int) ((node.getY() * renderScale) - offsetY);

            // Systems outside the view plus the margin are skipped; the margin keeps labels and
            // orbits from popping at the edges.
            if (nx < -cs-marginX || nx > viewWidth + cs+marginX) continue;
            if (ny < -cs-marginY || ny > viewHeight + cs+marginY) continue;

            int top = ny - cs;
            int bot = ny + cs;

            r.set(nx - rs, ny - rs, nx + rs, ny + rs);

            String systemText = "";

            // If we're not on the first system...
            if(node.getType() != 0) {
                if(node.isPurchased()) {
                    // The system has been bought, so show its real name
                    switch(node.getType()) {
                        case 1:
                            systemText = node.getTech().getName();
                            break;
                        case 2:
                            systemText = node.getSpecialist().displayName;
                            break;
                        case 3:
                            systemText = warpgateLabel;
                            break;
                        case 4:
                            systemText = node.getWeapon().getDisplayName();
                            break;
                    }
                } else {
                    switch(node.getType()) {
                        case 1:
                        case 2:
                        case 4:
                            systemText = techLabel;
                            break;
                        case 3:
                            systemText = unknownLabel;
                            break;
                    }
                }
            } else {
                int labelY = top - 10;

                int gc = android.graphics.Color.argb(255, 81, 255, 60);
                int wc = android.graphics.Color.argb(255, 255, 255, 255);

                if(SaveData.isLevelFourComplete()) {
                    if(node.isComplete()) {
                        batch.draw(R.string.AudiowideFont, node.getRequirement().getLevelId() + "", nx, labelY, gc);
                    } else {
                        batch.draw(R.string.AudiowideFont, node.getRequirement().getLevelId() + "", nx, labelY, wc);
                    }
                }

                if(node.isPurchased()) {
                    systemText = node.getRequirement().getName();
                } else {
                    systemText = unknownLabel;
                }
            }

            // Label each system with the text calculated above (if we're not zoomed out too far)
            if (zoom > 0.5f) {
                // Alpha the text to appear and disappear as the system needs it to
                int tAlpha = 255;
                if (zoom > 0.7f) {
                    tAlpha = 255;
                } else {
                    // Labels fade linearly between zoom 0.5 and 0.7. For example, zoom 0.6 gives
                    // alpha 127.
                    tAlpha = (int) (255 * ((zoom-0.5f) / (0.7f - 0.5f)));
                }

                int gc = android.graphics.Color.argb(tAlpha, 81, 255, 60);
                int wc = android.graphics.Color.argb(tAlpha, 255, 255, 255);

                if(node.isComplete()) {
                    batch.draw(R.string.AudiowideFont, systemText, nx, bot + 10, gc);
                } else {
                    batch.draw(R.string.AudiowideFont, systemText, nx, bot + 10, wc);
                }
            }

            String type = "star";
            float pScale = zoom;
            boolean animBg = false;

            // Types 1, 2 and 4 use an icon drawn at 0.4 of the zoom over an animated background.
            // Other types keep the plain star sprite.
            switch(node.getType()) {
                case 1:
                    type = node.getTech().getDetails() + "starmap";
                    pScale *= 0.4;
                    animBg = true;
                    break;
                case 2:
                    type = node.getSpecialist().name + "starmap";
                    pScale *= 0.4;
                    animBg = true;
                    break;
                case 4:
                    type = node.getWeapon().getName() + "starmap";
                    pScale *= 0.4;
                    animBg = true;
                    break;
            }

            // Draw the central star
            if(animBg) {
                GameData.getAnimation("tech background").frameAtTime(animTick).draw(batch, nx, ny, 2f * zoom / 3f, 2f * zoom / 3f, 0);
                if(selectedSystem == node) GameData.getAnimation(selectSpriteName).frameAtTime(animTick).draw(batch, nx, ny, 1.64f * zoom, 1.24f * zoom, 0);
            } else {
                if(selectedSystem == node) GameData.getAnimation(selectSpriteName).frameAtTime(animTick).draw(batch, nx, ny, zoom, zoom, 0);
                // Draw the planets orbiting the star, advancing their rotation
                GlyphMetrics[] planets = node.planets;
                // Only the first three planets are read, so planets must hold at least three entries.
                for(int p = 0; p < 3; p++) {
                    if(planets[p] != null) {
                        GlyphMetrics planet = planets[p];
                        GameData.getAnimation("planet" + planet.ring + planet.type).frameAtTime(0).draw(batch, nx, ny, pScale, pScale, (int)planet.angle);
                        // The planet angle advances every frame and wraps to 0 at 360, so orbit
                        // speed depends on frame rate.
                        planet.angle += planet.speed;
                        if(planet.angle >= 360.0) planet.angle = 0.0;
                    }
                }
            }
            // Tick the element if it's complete, or draw a base sprite
            if(animBg && node.isComplete()) {
                GameData.getAnimation("tick").frameAtTime(0).draw(batch, nx, ny, zoom*1.1f, zoom*1.1f, 0);
            } else {
                GameData.getAnimation(type).frameAtTime(animTick).draw(batch, nx, ny, pScale, pScale, 0);
            }
        }

        // Increment the animation counter, rolling over if necessary
        animTick += 25;
        if (animTick >= 60000) {
            animTick = 0;
        }
    }

    /**
     * Set up all the structures that will be used by {@link StarmapRenderer#draw(Scene)}
     * based on which systems can be reached from the start system
     */
    public void loadSystems() {
        // Reachable links are built breadth-first from system 1. The list grows while being walked
        // by index, so newly added links are processed too.
        links = new CopyOnWriteArrayList<Connection>();

        // Iterate over the list of potential link nodes
        TechNode start = systemsById.get(1);
        if(start.isAvailable()) {
            for(Connection c : start.getConnections()) {
                GameLog.debug("Starmap", "Adding Level 1 connections");
                links.add(c);
            }
        }
        for(int j = 0; j < links.size(); j++) {
            Connection c = links.get(j);
            GameLog.debug("Starmap", "Processing " + c.toString());

            TechNode to = systemsById.get(c.nodeB);

            // Links are only expanded past available systems unless the muted flag is set, which
            // opens the whole map.
            if(TileUtils.muted || to.isAvailable()) {
                GameLog.debug("Starmap", "'To' system is passable. Adding its connections to list");
                for(Connection newConn : to.getConnections()) {
                    GameLog.debug("Starmap", "Looking at potential new " + newConn.toString());
                    // Check everything currently in the list to see if we already added this
                    boolean match = false;
                    // The duplicate check uses equals and is linear, so building the list is
                    // quadratic in the number of links.
                    for(Connection existing : links) {
                        if(newConn.equals(existing)) {
                            match = true;
                            break;
                        }
                    }

                    if(match) {
                        // A matching link was found!
                        GameLog.debug("Starmap", "Already in list. Not adding");
                    } else {
                        // A matching link was not found
                        links.add(newConn);
                        GameLog.debug("Starmap", "Not in list. Adding!");
                    }
                }
            }
        }

        GameLog.debug("Starmap", "Printing final list:");
        for(Connection c : links) {
            GameLog.debug("Starmap", c.toString());
        }

        // Visible systems are system 1 plus every endpoint of a reachable link, with each node
        // added only once by identity.
        visibleSystems = new CopyOnWriteArrayList<TechNode>();
        visibleSystems.add(systemsById.get(1));
        for(Connection c : links) {
            TechNode a = systemsById.get(c.nodeA);
            TechNode b = systemsById.get(c.nodeB);

            boolean containsA = false;
            boolean containsB = false;

            for(TechNode n : visibleSystems) {
                if(n == a) containsA = true;
                if(n == b) containsB = true;
                if(containsA && containsB) {
                    break;
                }
            }

            if(!containsA) visibleSystems.add(a);
            if(!containsB) visibleSystems.add(b);
        }

        computeBounds();
    }

    /**
     * The bounds only widen from their starting values of 0, so the origin is always inside them
     * and repeated loads never shrink them.
     */
    private void computeBounds() {
        for(TechNode n : visibleSystems) {
            int nx = n.getX();
            int ny = n.getY();

            if(minX > nx) minX = nx;
            if(maxX < nx) maxX = nx;
            if(minY > ny) minY = ny;
            if(maxY < ny) maxY = ny;
        }
    }

    /**
     * Pan the camera around by the given distance
     * @param dx the horizontal distance to pan
     * @param dy the vertical distance to pan
     */
    public void pan(float dx, float dy) {
        // Screen drag is divided by zoom so the map moves with the finger at any zoom level.
        panX += (int) (dx / zoom);
        panY += (int) (dy / zoom);

        // The pan is clamped to the visible system bounds.
        if(panX > maxX) panX = maxX;
        if(panX < minX) panX = minX;
        if(panY > maxY) panY = maxY;
        if(panY < minY) panY = minY;
    }

    /**
     * Increase the zoom level by the given amount
     * @param factor the new scale factor
     */
    public void zoom(float factor) {
        // Zoom is multiplicative and is kept within 0.4..1.2.
        zoom *= factor;

        if(zoom > maxZoom) zoom = maxZoom;
        if(zoom < minZoom) zoom = minZoom;
    }

    /**
     * Handle a tap on the screen by selecting the most pertinent nearby star system
     *
     * @param x     the screen X coordinate that has been tapped
     * @param y     the screen Y coordinate that has been tapped
     */
    public void tapAt(float x, float y) {
        // Convert the touch location into map coordinates
        int wx = (int)((x + offsetX) / renderScale);
        int wy = (int)((y + offsetY) / renderScale);

        // Start at the tap radius, so that only systems within it can be chosen
        TechNode selected = null;
        int close = tapRadius;

        // Loop through the visible systems, comparing map location to the tapped location
        for (TechNode node : visibleSystems) {
            // How far away is this one from the tap?
            int distance = MathUtil.magnitude(wx - node.getX(), wy - node.getY());

            // If this is closer than previously found systems, select it
            if(distance < close) {
                selected = node;
                close = distance;
            }
        }

        // selected is non-null whenever close dropped below the radius. A tap with no system
        // within 100 map units does nothing.
        if(close < tapRadius) {
            // The tapped position was within range of a system, so select it
            host.onSystemSelected(selected);
        }
    }

    /**
     * Set the currently selected system
     * @param node the new selected system
     */
    public void setSelected(TechNode node) {
        // A non-null selection is saved. An unbought system is also marked as seen.
        this.selectedSystem = node;
        if (selectedSystem != null) {
            GameLog.info("Starmap", "Selected " + node.getNodeId());
            SaveData.setSelectedSystem(node.getNodeId());
            if (!selectedSystem.isPurchased()) {
                SaveData.markSystemDiscovered(selectedSystem);
            }
        } else {
            GameLog.info("Starmap", "Selected is null");
        }
    }

    public TechNode getSelected() {
        return selectedSystem;
    }

    public void saveCamera() {
        SaveData.setStarmapPosition(panX, panY);
    }
}
