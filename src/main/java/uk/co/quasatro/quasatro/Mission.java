/*
 * Parses a comma-separated mission spec into a localized description and a kind code, then reports
 * progress text for it. The first token picks the kind. Kinds 1 to 6 also read a numeric limit
 * from the second token into max, and describe later appends live counts from the Design and
 * GameState against that limit. Kind 0 covers missions whose text never changes. Status flags are
 * set from outside through setStatus.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;

import java.util.StringTokenizer;

public final class Mission
{
    /**
     * Kind code chosen by the constructor: 0 means static text, and 1 to 6 select which counter
     * describe shows. It stays 0 for an empty spec.
     */
    private int type;
    private String description;
    /**
     * Limit parsed from the second token for kinds 1 to 6; 0 otherwise.
     */
    private int max;
    private boolean complete;
    private boolean failed;

    public Mission(Context context, String description, boolean completed)
    {
        // A null or empty spec leaves a blank description of kind 0, so describe returns the empty
        // string.
        if (description != null && !description.equals(""))
        {
            // StringTokenizer drops empty pieces, so 'platforms,,3' yields two tokens, not three.
            StringTokenizer tokenizer = new StringTokenizer(description, ",");
            String[] tokens = new String[tokenizer.countTokens()];

            int i = 0;

            while (tokenizer.hasMoreTokens())
            {
                tokens[i] = tokenizer.nextToken();
                i++;
            }

            // The first token is compared untrimmed, so it must match exactly. Later numeric
            // tokens are trimmed before parsing.
            if (tokens[0].equals("upgrades"))
            {
                this.description = context.getResources().getString(R.string.missionUpgrades);
                type = 0;
            }
            else if (tokens[0].equals("no launchers"))
            {
                this.description = context.getResources().getString(R.string.missionLaunchers);
                type = 0;
            }
            else if (tokens[0].equals("no lasers"))
            {
                this.description = context.getResources().getString(R.string.missionLasers);
                type = 0;
            }
            else if (tokens[0].equals("no cannons"))
            {
                this.description = context.getResources().getString(R.string.missionCannons);
                type = 0;
            }
            else if (tokens[0].equals("no specialist"))
            {
                // The second token is appended as given, with no trimming or lookup.
                this.description = context.getResources().getString(R.string.missionWithout) + " " + tokens[1];
                type = 0;
            }
            else if (tokens[0].equals("total specialists"))
            {
                // For example 'total specialists,5' sets max to 5 and builds the text from the two
                // resource strings placed around 5.
                max = Integer.valueOf(tokens[1].trim());
                this.description = context.getResources().getString(R.string.missionWithoutBuilding) + " " + max + " " + context.getResources().getString(R.string.missionSpecialists);
                type = 1;
            }
            else if (tokens[0].equals("each specialists"))
            {
                max = Integer.valueOf(tokens[1].trim());
                this.description = context.getResources().getString(R.string.missionWithoutBuilding) + " " + max + " " + context.getResources().getString(R.string.missionOfEach);
                type = 2;
            }
            else if (tokens[0].equals("platforms"))
            {
                max = Integer.valueOf(tokens[1].trim());
                this.description = context.getResources().getString(R.string.missionWithoutBuilding) + " " + max + " " + context.getResources().getString(R.string.missionPlatforms);
                type = 3;
            }
            else if (tokens[0].equals("build weapons"))
            {
                max = Integer.valueOf(tokens[1].trim());
                this.description = context.getResources().getString(R.string.missionWithoutBuilding) + " " + max + " " + context.getResources().getString(R.string.missionWeapons);
                type = 4;
            }
            else if (tokens[0].equals("simultaneous total weapons"))
            {
                max = Integer.valueOf(tokens[1].trim());
                this.description = context.getResources().getString(R.string.missionWithoutOwning) + " " + max + " " + context.getResources().getString(R.string.missionWeaponsAtATime);
                type = 5;
            }
            else if (tokens[0].equals("simultaneous each weapons"))
            {
                max = Integer.valueOf(tokens[1].trim());
                this.description = context.getResources().getString(R.string.missionWithoutOwning) + " " + max + " " + context.getResources().getString(R.string.missionOfEachWeaponAtATime);
                type = 6;
            }
            else if (tokens[0].equals("time"))
            {
                // The token holds seconds: 150 gives 2 minutes and 30 seconds for
                // MathUtil.formatTime.
                int minutes = Integer.valueOf(tokens[1].trim()) / 60;
                int seconds = Integer.valueOf(tokens[1].trim()) % 60;
                this.description = context.getResources().getString(R.string.missionTime) + " " + MathUtil.formatTime(minutes, seconds);
                type = 0;
            }
            else
            {
                // An unrecognized spec is shown verbatim as its first token.
                this.description = tokens[0];
                type = 0;
            }
        }
        else
        {
            this.description = "";
        }

        this.complete = completed;
    }

    /**
     * Used only by copy. It takes an already built description, so no parsing or Context is
     * needed.
     */
    private Mission(int type, String description, int max, boolean completed)
    {
        this.type = type;
        this.description = description;
        this.max = max;
        this.complete = completed;
    }

    public final void setStatus(boolean complete, boolean failed)
    {
        this.complete = complete;
        this.failed = failed;
    }

    public final boolean isComplete()
    {
        return complete;
    }

    public final boolean isFailed()
    {
        return failed;
    }

    public final String getDescription()
    {
        return description;
    }

    /**
     * Builds the display line. Kind 0 returns the text alone; the other kinds append the current
     * count and the limit. For example, kind 3 with getBuildCount returning 2 and max 5 gives
     * description + ' (2/5)'. Counts come from faction for kinds 1 to 4 and from the board for
     * kinds 5 and 6.
     */
    public final String describe(Design faction, GameState board)
    {
        // This stays null only for a kind outside 0 to 6. The parsing constructor assigns only 0
        // to 6, and copy keeps that value.
        String missionString = null;

        switch (type)
        {
            case 0:
                missionString = description;
                break;

            case 1:
                missionString = description + " (" + faction.getTotalUsage() + "/" + max + ")";
                break;

            case 2:
                missionString = description + " (" + faction.getMaxUsage() + "/" + max + ")";
                break;

            case 3:
                missionString = description + " (" + faction.getBuildCount() + "/" + max + ")";
                break;

            case 4:
                missionString = description + " (" + faction.getFireCount() + "/" + max + ")";
                break;

            case 5:
                missionString = description + " (" + board.countWeapons(faction) + "/" + max + ")";
                break;

            case 6:
                missionString = description + " (" + board.maxWeaponCount(faction) + "/" + max + ")";
                break;
        }

        return missionString;
    }

    /**
     * Copies kind, text, limit and completion. Failed is not passed, so the copy starts with
     * failed false.
     */
    public final Mission copy()
    {
        return new Mission(type, description, max, complete);
    }
}
