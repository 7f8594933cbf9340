/*
 * Holds one badge's display data and unlocked flag, and links badges into a prerequisite graph.
 * linkPrerequisite records each link in both directions. unlock marks this badge and its direct
 * prerequisites as unlocked, then asks the dependents of each to re-check themselves, one level
 * deep. It also records the badge's unlockKey in SaveData. isUnlocked also reports true for every
 * badge except number 11 while TileUtils.gameOver is set.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public final class Badge
{
	private int number;
	private String displayName;
	private String key;
	private String description;
	private int imageRes;
	private boolean unlocked;
	private String unlockKey;
	private ArrayList<Badge> prerequisites;
	private ArrayList<Badge> dependents;
	private boolean hidden;
	private boolean secret;
	private int medals;
	private String label;

	public Badge(Context context, int id, String displayName, String key, String description, String imageName, String unlockKey, String label, boolean hidden, boolean secret, int medals)
	{
		this.number = id;
		this.displayName = displayName;
		this.key = key;
		this.description = description;
		this.unlockKey = unlockKey;
		this.label = label;
		this.medals = medals;
		this.hidden = hidden;
		this.secret = secret;
		if(imageName != null) this.imageRes = context.getResources().getIdentifier(imageName, "drawable", getClass().getPackage().getName());
		// A null imageName leaves imageRes at 0, and so does a name with no matching drawable, so
		// both cases fall back to the copper badge image.
		if(this.imageRes == 0)
		{
			GameLog.warn("Module", "Warning: Invalid resource name for 'image' given for badge: " + imageName);
			this.imageRes = R.drawable.badge_copper;
		}
		this.prerequisites = new ArrayList<Badge>();
		this.dependents = new ArrayList<Badge>();
	}

	public int getNumber()
	{
		return number;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getKey()
	{
		return key;
	}

	public String getDescription()
	{
		return description;
	}

	public int getImageRes()
	{
		return imageRes;
	}

	public String getUnlockKey()
	{
		return unlockKey;
	}

	public Drawable getDrawable(Context context)
	{
		return context.getResources().getDrawable(imageRes);
	}

	public void unlock()
	{
		unlocked = true;
		if(!prerequisites.isEmpty())
		{
			for(Badge requiredBadge : prerequisites)
			{
				// The field is set directly rather than through unlock(), so the prerequisite's
				// own prerequisites and its SaveData entry are left as they are.
				requiredBadge.unlocked = true;
				if(!requiredBadge.dependents.isEmpty())
				{
					for(Badge dependentBadge : requiredBadge.dependents)
					{
						dependentBadge.refreshUnlocked();
					}
				}
			}
		}
		if(!dependents.isEmpty())
		{
			for(Badge dependentBadge : dependents)
			{
				dependentBadge.refreshUnlocked();
			}
		}
		// The purchase is written only when SaveData does not already hold it.
		if(!SaveData.isBadgePurchased(unlockKey))
		{
			SaveData.setBadgePurchased(unlockKey, true);
		}
	}

	public boolean isUnlocked()
	{
		// While the game is over, every badge except number 11 reads as unlocked, whatever its own
		// flag says.
		return (TileUtils.gameOver && number != 11) || unlocked;
	}

	public String getLabel()
	{
		return label;
	}

	public int getMedals()
	{
		return medals;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public boolean isSecret()
	{
		return secret;
	}

	public void linkPrerequisite(String displayName)
	{
		ArrayList<Badge> badges = GameData.getBadges();
		for(Badge possibleBadge : badges)
		{
			// Matching is by unlockKey, not display name, and every badge with that key is linked.
			// Calling again with the same key adds the links a second time.
			if(possibleBadge.unlockKey != null && possibleBadge.unlockKey.equals(displayName))
			{
				prerequisites.add(possibleBadge);
				possibleBadge.dependents.add(this);
			}
		}
	}

	// Unlocks this badge once it has prerequisites and all of them are unlocked.
	private void refreshUnlocked()
	{
		if(!prerequisites.isEmpty())
		{
			for(Badge reqBadge : prerequisites)
			{
				if(!reqBadge.isUnlocked()) return;
			}
			unlocked = true;
		}
	}

}
