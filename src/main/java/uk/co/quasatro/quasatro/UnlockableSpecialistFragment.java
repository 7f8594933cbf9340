/*
 * Shows the detail page for the specialist carried by the main activity's current selection:
 * title, intro, description, image, a bulleted list of effects, the medal figure and any badge it
 * requires. The buy button takes one of three states, and the buy, badge, try and dismiss
 * listeners attached here read this fragment's package-visible fields. onCreate must run before
 * onCreateView, because it fills in the selection, specialist, try level and strings that the view
 * and listeners use.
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

public final class UnlockableSpecialistFragment extends Fragment {
    String unlockedText;
    String insufficientMedalsText;
    Specialist specialist;
    Level tryLevel;
    Main mainActivity;
    TechNode selection;
    private View rootView;
    private String titleSuffix;
    private String introPrefix;
    private String introSuffix;
    private String buyButtonText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainActivity = (Main) getActivity();
        // Requires the activity to hold a current selection with a specialist. The selection
        // itself is kept so the buy listener can log it and clear it.
        this.selection = this.mainActivity.getCurrentSelection();
        this.specialist = this.selection.getSpecialist();
        this.tryLevel = this.selection.getRequirement();
        Resources resources = getActivity().getResources();
        // The title and intro pieces carry their own spaces. A display name such as Miners gives
        // MINERS, a space, then the title string.
        titleSuffix = " " + resources.getString(R.string.specialistTitle);
        introPrefix = resources.getString(R.string.youMeetANomadicComunnityOf) + " ";
        introSuffix = " " + resources.getString(R.string.specialistsInExchangeForIonCredsTheyOfferToJoinYourTribe);
        buyButtonText = resources.getString(R.string.specialistBuyButton);
        this.unlockedText = resources.getString(R.string.unlocked);
        this.insufficientMedalsText = resources.getString(R.string.insufficientMedals);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.unlockable_details, container, false);
        String aTitle = this.specialist.displayName.toUpperCase() + titleSuffix;
        ((TextView) this.rootView.findViewById(R.id.title)).setText(aTitle);
        String anIntro = introPrefix + this.specialist.displayName + introSuffix;
        ((TextView) this.rootView.findViewById(R.id.relicIntro)).setText(anIntro);
        String aDescription = this.specialist.getDescription();
        ((TextView) this.rootView.findViewById(R.id.relicDesc)).setText(aDescription);
        ((ImageView) this.rootView.findViewById(R.id.relicImage)).setImageResource(this.specialist.getStarmapImageResource());
        // Starts empty, and each effect is appended as a bullet line with TextUtils.concat, which
        // keeps any spans bulletText adds. With no effects the stats text stays empty.
        CharSequence aBulletList = "";
        for (UpgradeStat effect : this.specialist.getEffects()) {
            aBulletList = TextUtils.concat(aBulletList, MathUtil.bulletText(effect.toString()));
        }
        ((TextView) this.rootView.findViewById(R.id.relicStats)).setText(aBulletList);
        ImageTextView anImageText = (ImageTextView) this.rootView.findViewById(R.id.relicPowerRequired);
        // The number shown beside the power icon is getMedalsRequired(), the same value the buy
        // listener checks against medals.
        anImageText.setText(String.valueOf(this.specialist.getMedalsRequired()));
        anImageText.refresh();
        int badgeRequired = this.specialist.getBadgesRequired();
        boolean needToBuyBadge = false;
        // A badge of 0 means no badge is needed and the badge row stays hidden.
        if (badgeRequired != 0) {
            ImageTextView aBadgeButtonText = (ImageTextView) this.rootView.findViewById(R.id.badgeRequiredName);
            aBadgeButtonText.setText(GameData.getBadge(badgeRequired).getDisplayName());
            aBadgeButtonText.setCompoundDrawables(null, null, GameData.getBadge(badgeRequired).getDrawable(this.mainActivity), null);
            aBadgeButtonText.setVisibility(View.VISIBLE);
            aBadgeButtonText.refresh();
            // A required badge that is not enabled switches the button from buying to getting the
            // badge.
            if (!GameData.isBadgeEnabled(badgeRequired)) {
                needToBuyBadge = true;
            }
        }
        Button button = (Button) this.rootView.findViewById(R.id.relicBuyButton);
        // Checked first, so an unlocked specialist shows as unlocked with no listener, even if its
        // badge is still missing.
        if (SaveData.isSpecialistUnlocked(this.specialist)) {
            button.setBackgroundResource(R.drawable.button_pressed_9patch);
            button.setText(this.unlockedText);
        } else if (!needToBuyBadge) {
            button.setText(this.buyButtonText);
            // Buying is offered only when no badge is required or the required badge is enabled.
            button.setOnClickListener(new SpecialistBuyListener(this));
        } else {
            button.setText(R.string.getBadge);
            button.setOnClickListener(new SpecialistBadgeListener(this));
        }
        ((Button) this.rootView.findViewById(R.id.relicTryButton)).setOnClickListener(new SpecialistTryListener(this));
        ((ImageButton) this.rootView.findViewById(R.id.dismiss_level_button)).setOnClickListener(new UnlockableSpecialistDismissListener(this));
        return this.rootView;
    }
}
