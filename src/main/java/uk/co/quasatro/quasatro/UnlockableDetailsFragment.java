/*
 * Shows the details of the tech currently selected in the activity: title, category intro,
 * description, image, bulleted stats, medal cost and any badge requirement. The selection, its
 * unlockable and its try level are read once in onCreate, and the buy, try and dismiss listeners
 * read them back through package-private fields. The buy button takes one of three states: already
 * unlocked, buyable, or sending the player to the badge page.
 */
package uk.co.quasatro.quasatro;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;

public final class UnlockableDetailsFragment extends Fragment
{
	private String  buyButtonText;
	/**
	 * Package-private, like unlockedText, because UnlockableBuyClickListener reads both.
	 */
	String  insufficientText;
	private String  exclamation;
	private String  introPrefix;
	private String  weaponPrefix;
	private String  titleSuffix;
	String  unlockedText;

    Unlockable      unlockable;

    /**
     * Null when the selection has no requirement; the try button is then hidden.
     */
    Level       tryLevel;

    TechNode selection;

    private View rootView;

    Main    main;

    @Override
    public final void onCreate(final Bundle aSavedInstanceState)
    {
    	super.onCreate(aSavedInstanceState);
    	main        = (Main) getActivity();
    	// Needs a current selection on the activity; unlockable and tryLevel both come from it.
    	selection	= main.getCurrentSelection();
    	unlockable	= selection.getTech();
    	tryLevel   = selection.getRequirement();

		final Resources resources   = getActivity().getResources();

		titleSuffix            = " " + resources.getString(R.string.moduleTitle);
		introPrefix             = resources.getString(R.string.youHaveDiscoveredANewModuleForThe) + " ";
		exclamation             = "!";
		weaponPrefix			= resources.getString(R.string.weaponColon) + " ";
		buyButtonText           = resources.getString(R.string.moduleBuyButton);
		unlockedText            = resources.getString(R.string.unlocked);
		insufficientText        = resources.getString(R.string.insufficientMedals);
    }

    @Override
    public final View onCreateView(final LayoutInflater aInflater, final ViewGroup aContainer, Bundle savedInstanceState)
    {
        // The last two arguments ensure LayoutParams are inflated properly.
        rootView = aInflater.inflate(R.layout.unlockable_details, aContainer, false);

        final String titleString = unlockable.getName().toUpperCase() + titleSuffix;

        final TextView textViewTitle    = (TextView) rootView.findViewById(R.id.title);
        textViewTitle.setText(titleString);

        final TextView textViewRelicIntro   = (TextView) rootView.findViewById(R.id.relicIntro);
        final String relicIntroString       = introPrefix + unlockable.getCategory().getDisplayName() + exclamation;
        textViewRelicIntro.setText(relicIntroString);

        final TextView textViewRelicDesc    = (TextView) rootView.findViewById(R.id.relicDesc);
        // Two line separators leave a blank line between the weapon line and the description.
        final String relicDescString        =
        		weaponPrefix +
        		unlockable.getCategory().getDisplayName() +
        		System.getProperty("line.separator") + System.getProperty("line.separator") +
        		unlockable.getDescription();
        textViewRelicDesc.setText(relicDescString);

        final ImageView imageView   = (ImageView) rootView.findViewById(R.id.relicImage);
        imageView.setImageResource(unlockable.getImageId());

        final Iterator<UpgradeStat> effectIterator  = unlockable.getStats().iterator();

        // Grows by one bullet per stat, and with no stats the view stays empty; TextUtils.concat
        // keeps any styling the bullet text carries.
        CharSequence combinedText   = "";
        while (effectIterator.hasNext()) {
            combinedText = TextUtils.concat(combinedText, MathUtil.bulletText(effectIterator.next().toString()));
        }
        final TextView relicStats   = (TextView) rootView.findViewById(R.id.relicStats);
        relicStats.setText(combinedText);

        final ImageTextView relicPowerRequiredDisplay    = (ImageTextView) rootView.findViewById(R.id.relicPowerRequired);
        // Appending an empty string turns the int cost into text, and refresh follows the change,
        // as it does for the badge view.
        relicPowerRequiredDisplay.setText(unlockable.getMedalsRequired() + "");
        relicPowerRequiredDisplay.refresh();

        final int   badgeLevelRequired  = unlockable.getBadgesRequired();

        boolean needToGetBadge  = false;

        // A badge level of 0 means no badge is required; otherwise the badge row is shown and, if
        // that badge is not enabled, buying gives way to a get-badge button.
        if (badgeLevelRequired != 0)
        {
            final ImageTextView tv  = (ImageTextView) rootView.findViewById(R.id.badgeRequiredName);
            tv.setVisibility(View.VISIBLE);

            tv.setText(GameData.getBadge(badgeLevelRequired).getDisplayName());
            // Only the right-hand drawable is set, taken from the badge for this activity.
            tv.setCompoundDrawables(null, null, GameData.getBadge(badgeLevelRequired).getDrawable(main), null);
            tv.refresh();

            if (!GameData.isBadgeEnabled(badgeLevelRequired))
            {
                needToGetBadge  = true;
            }
        }

        final Button buyButton  = (Button) rootView.findViewById(R.id.relicBuyButton);
        // it's already unlocked
        if (SaveData.isModuleUnlocked(unlockable))
        {
            buyButton.setBackgroundResource(R.drawable.button_pressed_9patch);
            buyButton.setText(unlockedText);
        }
        // not unlocked, and no badge needed
        else if (!needToGetBadge)
        {
            buyButton.setText(buyButtonText);
            buyButton.setOnClickListener(new UnlockableBuyClickListener(this));
        }
        // need to get badge first
        else
        {
            buyButton.setText(R.string.getBadge);
            buyButton.setOnClickListener(new UnlockableGetBadgeListener(this));
        }

        final Button tryButton  = (Button) rootView.findViewById(R.id.relicTryButton);
        if (tryLevel != null)
        {
            tryButton.setOnClickListener(new UnlockableTryClickListener(this));
        }
        else
        {
            tryButton.setVisibility(View.GONE);
        }

        final ImageButton dismissImageButton    = ((ImageButton) rootView.findViewById(R.id.dismiss_level_button));
        dismissImageButton.setOnClickListener(new UnlockableDismissListener(this));

        return rootView;
    }
}
