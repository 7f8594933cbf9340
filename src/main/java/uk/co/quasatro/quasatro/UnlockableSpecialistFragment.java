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

/**
 * Detail page for a specialist met on the map, with buy, badge, try and dismiss actions.
 */
public final class UnlockableSpecialistFragment extends Fragment {
    String unlockedText;
    String insufficientMedalsText;
    Specialist specialist;
    Level stageSource;
    Main mainActivity;
    TechNode playerState;
    private View rootView;
    private String titleSuffix;
    private String introPrefix;
    private String introSuffix;
    private String buyButtonText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainActivity = (Main) getActivity();
        // The specialist and its level both come from the current map selection, read once at
        // creation.
        this.playerState = this.mainActivity.getCurrentSelection();
        this.specialist = this.playerState.getSpecialist();
        this.stageSource = this.playerState.getRequirement();
        Resources resources = getActivity().getResources();
        // The spaces built into these affixes let the name be joined directly, as in "NAME" + "
        // title".
        titleSuffix = " " + resources.getString(R.string.specialistTitle);
        introPrefix = new StringBuilder(String.valueOf(resources.getString(R.string.youMeetANomadicComunnityOf))).append(" ").toString();
        introSuffix = " " + resources.getString(R.string.specialistsInExchangeForIonCredsTheyOfferToJoinYourTribe);
        buyButtonText = resources.getString(R.string.specialistBuyButton);
        this.unlockedText = resources.getString(R.string.unlocked);
        this.insufficientMedalsText = resources.getString(R.string.insufficientMedals);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.unlockable_details, container, false);
        String aTitle = new StringBuilder(String.valueOf(this.specialist.displayName.toUpperCase())).append(titleSuffix).toString();
        ((TextView) this.rootView.findViewById(R.id.title)).setText(aTitle);
        String anIntro = new StringBuilder(String.valueOf(introPrefix)).append(this.specialist.displayName).append(introSuffix).toString();
        ((TextView) this.rootView.findViewById(R.id.relicIntro)).setText(anIntro);
        String aDescription = this.specialist.getDescription();
        ((TextView) this.rootView.findViewById(R.id.relicDesc)).setText(aDescription);
        ((ImageView) this.rootView.findViewById(R.id.relicImage)).setImageResource(this.specialist.getStarmapImageResource());
        CharSequence aBulletList = "";
        // Each effect becomes one bullet line; with no effects the stats box stays empty.
        for (UpgradeStat end : this.specialist.getEffects()) {
            aBulletList = TextUtils.concat(aBulletList, MathUtil.bulletText(end.toString()));
        }
        ((TextView) this.rootView.findViewById(R.id.relicStats)).setText(aBulletList);
        ImageTextView anImageText = (ImageTextView) this.rootView.findViewById(R.id.relicPowerRequired);
        // The number shown beside the power icon is getOrder(), the same value the buy listener
        // checks against medals.
        anImageText.setText(new StringBuilder(String.valueOf(this.specialist.getOrder())).toString());
        anImageText.refresh();
        int specialistCost = this.specialist.getCost();
        boolean needToBuyBadge = false;
        // A cost of 0 means no badge is needed and the badge row stays hidden.
        if (specialistCost != 0) {
            ImageTextView aBadgeButtonText = (ImageTextView) this.rootView.findViewById(R.id.badgeRequiredName);
            aBadgeButtonText.setText(GameData.getBadge(specialistCost).getDisplayName());
            aBadgeButtonText.setCompoundDrawables(null, null, GameData.getBadge(specialistCost).getDrawable(this.mainActivity), null);
            aBadgeButtonText.setVisibility(View.VISIBLE);
            aBadgeButtonText.refresh();
            // A disabled badge makes the buy button send the player to get the badge instead of
            // buying.
            if (!GameData.isBadgeEnabled(specialistCost)) {
                needToBuyBadge = true;
            }
        }
        Button button = (Button) this.rootView.findViewById(R.id.relicBuyButton);
        // Already unlocked wins over every other case: the button gets no listener and only shows
        // the unlocked state.
        if (SaveData.isSpecialistUnlocked(this.specialist)) {
            button.setBackgroundResource(R.drawable.button_pressed_9patch);
            button.setText(this.unlockedText);
        } else if (!needToBuyBadge) {
            button.setText(this.buyButtonText);
            button.setOnClickListener(new SpecialistBuyListener(this));
        } else {
            button.setText(R.string.getBadge);
            button.setOnClickListener(new SpecialistBadgeListener(this));
        }
        ((Button) this.rootView.findViewById(R.id.relicTryButton)).setOnClickListener(new SpecialistTryListener(this));
        ((ImageButton) this.rootView.findViewById(R.id.dismiss_level_button)).setOnClickListener(new UnlockableDismissListener2(this));
        return this.rootView;
    }
}
