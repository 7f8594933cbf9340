/*
 * Describes one unlockable module: its texts, unlock requirements, category turret, numeric stats
 * and how its sprite names are formed. Stats are kept twice, in order for display and keyed by
 * stat type for lookups such as getModuleValue. getImageName and addImages build names from the
 * same baseName, faction suffix and frame flags, so addImages loads every sprite that getImageName
 * can ask for. The badge requirement and system number are set after construction.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;

public final class Unlockable
{
    private int number;
    private String name;
    private String description;
    private String details;
    private int rank;
    private int badgesRequired;
    private int imageId;
    private int medalsRequired;
    private Turret category;
    /**
     * Ordered list of every stat added, duplicates included.
     */
    private ArrayList<UpgradeStat> stats = new ArrayList<UpgradeStat>();
    /**
     * One stat per type. A later stat of the same type replaces the earlier one here, but both
     * stay in stats.
     */
    private SparseArray<UpgradeStat> statsByType = new SparseArray<UpgradeStat>();
    private String baseName;
    private boolean base;
    private boolean body;
    private boolean projectile;
    private boolean flame;
    private boolean variant;
    private boolean animated;
    private boolean noFiringFrame;
    private boolean noBuildFrame;
    private boolean hasDamagedFrames;
    private boolean locked;
    /**
     * System the module belongs to, 0 until setSystemNumber is called. UnlockableAdapter checks it
     * to decide whether a locked card shows its details.
     */
    private int systemNumber;

    public Unlockable(Context context,
                      int number,
                      String name,
                      String description,
                      String details,
                      int medalsRequired,
                      Turret category,
                      String baseName,
                      boolean base,
                      boolean body,
                      boolean projectile,
                      boolean flame,
                      boolean variant,
                      boolean animated,
                      boolean noFiringFrame,
                      boolean noBuildFrame,
                      boolean hasDamagedFrames,
                      boolean locked,
                      int rank,
                      String imageName)
    {
        this.systemNumber = 0;
        this.number = number;
        this.name = name;
        this.description = description;
        this.details = details;
        this.rank = rank;
        // Resolves the drawable by name in this class's package; getIdentifier returns 0 when no
        // such drawable exists.
        this.imageId = context.getResources().getIdentifier(imageName, "drawable", getClass().getPackage().getName());
        this.medalsRequired = medalsRequired;
        this.category = category;
        this.baseName = baseName;
        this.base = base;
        this.body = body;
        this.projectile = projectile;
        this.flame = flame;
        this.variant = variant;
        this.animated = animated;
        this.noFiringFrame = noFiringFrame;
        this.noBuildFrame = noBuildFrame;
        this.hasDamagedFrames = hasDamagedFrames;
        this.locked = locked;
    }

    public final void setBadgesRequired(int required)
    {
        badgesRequired = required;
    }

    public final void addStat(UpgradeStat upgradeStat)
    {
        stats.add(upgradeStat);
        statsByType.put(upgradeStat.getStatType(), upgradeStat);
    }

    public final int getNumber()
    {
        return number;
    }

    public final String getName()
    {
        return name;
    }

    public final Turret getCategory()
    {
        return category;
    }

    public final String getDescription()
    {
        return description;
    }

    public final String getDetails()
    {
        return details;
    }

    public final int getImageId()
    {
        return imageId;
    }

    public final int getMedalsRequired()
    {
        return medalsRequired;
    }

    /**
     * Returns the list itself, so a caller that changes it changes this module's stats.
     */
    public final ArrayList<UpgradeStat> getStats()
    {
        return stats;
    }
    
    /**
     * Uses the first value of the stat with that type, or 0 if the module has none.
     */
    public final int getModuleValue(int statId)
    {
        UpgradeStat upgradeStat = statsByType.get(statId);
        int value = 0;
        
        if (upgradeStat != null)
        {
            value = upgradeStat.getValues()[0];
        }
        
        return value;
    }
    
    /**
     * Reads stat type 0 as a percentage: a first value of 25 gives 0.25, and no such stat gives 0.
     */
    public final double getModuleFraction()
    {
        UpgradeStat upgradeStat = statsByType.get(0);
        double value = 0;
        
        if (upgradeStat != null)
        {
            value = (double)upgradeStat.getValues()[0] / 100;
        }
        
        return value;
    }

    /**
     * Stat of type 2, or null when the module has none.
     */
    public final UpgradeStat getSpecialModule()
    {
        return statsByType.get(2);
    }

    /**
     * Builds a sprite name from baseName, then the faction's string form for variants, then the
     * mode for animated modules, then 'damaged'. Modes without their own frames fall back to idle.
     * For example, with noFiringFrame set, a damaged firing request on a module with damaged
     * frames yields baseName + 'idledamaged'.
     */
    public final String getImageName(Design faction, String mode, boolean damaged)
    {
        String imageName = baseName;

        if (variant)
        {
            imageName += faction;
        }

        if (animated)
        {
            if (noFiringFrame && mode == "firing")
            {
                imageName += "idle";
            }
            else if (noBuildFrame && mode == "build")
            {
                imageName += "idle";
            }
            else
            {
                imageName += mode;
            }
        }

        // Build frames have no damaged form, so build mode never gets the suffix; addImages
        // likewise loads no damaged build frame.
        if (hasDamagedFrames && damaged && mode != "build")
        {
            imageName += "damaged";
        }

        return imageName;
    }

    public final boolean isBase()
    {
        return base;
    }

    public final boolean isBody()
    {
        return body;
    }

    public final boolean isProjectile()
    {
        return projectile;
    }

    public final boolean isFlame()
    {
        return flame;
    }

    public final boolean isLocked()
    {
        return locked;
    }

    /**
     * Appends to images the animation for every name getImageName can produce for this module and
     * faction, so the two methods must change together.
     */
    public final void addImages(Design theirFaction, ArrayList<SpriteSet> images)
    {
        String imagePrefix = baseName;

        if (variant)
        {
            imagePrefix += theirFaction;
        }

        if (animated)
        {
            if (!noFiringFrame)
            {
                images.add(GameData.getAnimation(imagePrefix + "firing"));
            }

            if (!noBuildFrame)
            {
                images.add(GameData.getAnimation(imagePrefix + "build"));
            }

            images.add(GameData.getAnimation(imagePrefix + "idle"));

            if (hasDamagedFrames)
            {
                // Only firing and idle have damaged forms. Without a firing frame, only
                // idledamaged is loaded.
                if (!noFiringFrame)
                {
                    images.add(GameData.getAnimation(imagePrefix + "firingdamaged"));
                }

                images.add(GameData.getAnimation(imagePrefix + "idledamaged"));
            }
        }
        else
        {
            images.add(GameData.getAnimation(imagePrefix));

            if (hasDamagedFrames)
            {
                images.add(GameData.getAnimation(imagePrefix + "damaged"));
            }
        }
    }

    public final String getBaseName()
    {
        return baseName;
    }

    public final int getRank()
    {
        return rank;
    }

    public final int getBadgesRequired()
    {
        return badgesRequired;
    }

    public final int getSystemNumber()
    {
        return systemNumber;
    }

    public final void setSystemNumber(int systemNumber)
    {
        this.systemNumber = systemNumber;
    }
}
