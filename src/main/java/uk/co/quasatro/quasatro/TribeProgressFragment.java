/*
 * Shows tribe level progress after medals are gained. It compares the medal total with the
 * thresholds of the current and next level, raises the tribe level once the next threshold is met,
 * and has a ProgressBarAnimTask animate the bar from the count before the gain to the count after
 * it. At the top level only the max-level text is shown.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public final class TribeProgressFragment extends Fragment
{
	private String  levelUpText;
	private String  maxLevelText;
	private String  neededPrefix;
	private String  neededSuffix;
	private String  neededSuffixSingle;
	private String  newStuffText;

	/**
	 * For example, a 5-medal gap between levels becomes a bar maximum of 100, so each medal takes
	 * 20 one-step updates.
	 */
	private int levelMultiplier  = 20; // ProgressBar gives an int, so multiply by 20 to get smoother animation

    private View rootView;

    Main    main;

    @Override
    public final void onCreate(final Bundle aSavedInstanceState)
    {
    	super.onCreate(aSavedInstanceState);
    	main  = (Main) getActivity();

		final Resources resources = getActivity().getResources();
		maxLevelText        = resources.getString(R.string.maxLevelString);
		neededPrefix        = resources.getString(R.string.neededForLevelString1) + " ";
		neededSuffix        = " " + resources.getString(R.string.neededForLevelString2);
		neededSuffixSingle  = " " + resources.getString(R.string.neededForLevelString2Single);
		levelUpText         = resources.getString(R.string.youAreNowLevel);
		newStuffText        = resources.getString(R.string.newStuff);
    }

    @Override
    public final View onCreateView(final LayoutInflater aInflater, final ViewGroup aContainer, Bundle savedInstanceState)
    {
        // The last two arguments ensure LayoutParams are inflated properly.
        rootView = aInflater.inflate(R.layout.unlock_tribe_progress, aContainer, false);

        final Bundle arguments = getArguments();

        // The arguments must hold an int under medals_gained; a missing key reads as 0.
        final int medalsGained      = arguments.getInt("medals_gained");
        final int currentLevel      = GameData.getTribeLevel();
        final BonusSummary   currentTribeStat = GameData.getTribeStat(currentLevel);
        final BonusSummary   nextTribeStat    = GameData.getTribeStat(currentLevel+1);

        final TextView nextLevelTextView    = (TextView) rootView.findViewById(R.id.nextLevel);
        final TextProgressBar   levelBar    = (TextProgressBar) rootView.findViewById(R.id.tribeLevelBar);

        if (nextTribeStat != null) // if not at max level
        {
            nextLevelTextView.setText(nextTribeStat.getSummary());
            final int   medals = GameData.getMedals();

            final int   medalsForNextLevel      = nextTribeStat.getMedalsRequired();
            // Worked example: the current level needs 10, the next needs 15, and there are now 13
            // medals after gaining 2. That leaves 2 needed and a gap of 5, so the bar gets max
            // 100, starts at (13-2-10)*20 = 20 and animates to (13-10)*20 = 60.
            final int   medalsNeededForLevel    = medalsForNextLevel - medals;
            final int   pointsGapBetweenLevels  = medalsForNextLevel - currentTribeStat.getMedalsRequired();
            final int   pointsGainedOnLevel     = medals - medalsGained - currentTribeStat.getMedalsRequired();
            final int   pointsForThisLevel      = medals - currentTribeStat.getMedalsRequired();

            final TextView neededForLevelTextView   = (TextView) rootView.findViewById(R.id.neededForLevel);

            // Level-up example: with thresholds 10 and 15 and 17 medals after gaining 4, 2 more
            // than needed is reached. The bar starts at 60 with target 140, so ProgressBarAnimTask
            // fills it, wraps it to 0 and finishes at 40.
            if (medalsNeededForLevel <= 0)
            {
                // Level up!
                GameData.setTribeLevel(currentLevel+1);

                // The local currentLevel still holds the old level, so +1 gives the level just
                // set.
                neededForLevelTextView.setText(levelUpText + " " + (currentLevel+1) + "!");

                rootView.findViewById(R.id.levelUp).setVisibility(View.VISIBLE);

                final TextView nextLevelTitle   = (TextView) rootView.findViewById(R.id.nextLevelTitle);
                nextLevelTitle.setText(newStuffText);
            }
            else if (medalsNeededForLevel == 1)
            {
                neededForLevelTextView.setText(neededPrefix + medalsNeededForLevel + neededSuffixSingle);
            }
            else
            {
                neededForLevelTextView.setText(neededPrefix + medalsNeededForLevel + neededSuffix);
            }

            // Max and start are scaled by levelMultiplier so they share units with the scaled
            // target passed to the animation.
            levelBar.setMax(pointsGapBetweenLevels * levelMultiplier);
            levelBar.setProgress(pointsGainedOnLevel * levelMultiplier);

            // Perform the slow progress animation, launch in an async task
            new ProgressBarAnimTask(this, pointsForThisLevel * levelMultiplier, levelBar).execute();
        }
        else // At max level, so there's no next level to show the progress bar toward
        {
            nextLevelTextView.setText(maxLevelText);
        }

        final Button okButton   = (Button) rootView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new TribeProgressOkListener(this));

        return rootView;
    }
}
