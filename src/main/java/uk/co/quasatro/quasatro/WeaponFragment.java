/*
 * Shows the detail page for the weapon in the main activity's current selection, reusing the
 * unlockable layout: title, discovery intro, unlock text, image, a bulleted list of the weapon's
 * messages and its medal figure. The buy button either shows as unlocked or gets a
 * WeaponBuyListener. The try and dismiss buttons get their own listeners, which read the
 * package-visible fields set in onCreate.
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

public final class WeaponFragment extends Fragment {
    String unlockedText;
    String insufficientMedalsText;
    Turret weapon;
    Main mainActivity;
    Level tryLevel;
    private View rootView;
    private String discoveredText;
    private String buyButtonText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mainActivity = (Main) getActivity();
        // Requires a current selection that holds a weapon. The same selection's requirement
        // becomes the level the try button starts.
        this.weapon = this.mainActivity.getCurrentSelection().getWeapon();
        this.tryLevel = this.mainActivity.getCurrentSelection().getRequirement();
        Resources resources = getActivity().getResources();
        discoveredText = resources.getString(R.string.youHaveDiscoveredANewWeapon);
        buyButtonText = resources.getString(R.string.moduleBuyButton);
        this.unlockedText = resources.getString(R.string.unlocked);
        this.insufficientMedalsText = resources.getString(R.string.insufficientMedals);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.unlockable_details, container, false);
        // The title is the display name in upper case, with no suffix added.
        String aTitle = this.weapon.getDisplayName().toUpperCase();
        ((TextView) this.rootView.findViewById(R.id.title)).setText(aTitle);
        // Every weapon gets the same discovery intro. Unlike the specialist page, no name is
        // inserted into it.
        String anIntro = discoveredText;
        ((TextView) this.rootView.findViewById(R.id.relicIntro)).setText(anIntro);
        String aDescription = this.weapon.getUnlockText();
        ((TextView) this.rootView.findViewById(R.id.relicDesc)).setText(aDescription);
        ((ImageView) this.rootView.findViewById(R.id.relicImage)).setImageResource(this.weapon.getStarmapImage());
        // Built by appending one bullet per message. An empty message list leaves the stats text
        // empty.
        CharSequence aBulletList = "";
        for (String addition : this.weapon.getMessages()) {
            aBulletList = TextUtils.concat(aBulletList, MathUtil.bulletText(addition));
        }
        ((TextView) this.rootView.findViewById(R.id.relicStats)).setText(aBulletList);
        ImageTextView anImageText = (ImageTextView) this.rootView.findViewById(R.id.relicPowerRequired);
        // The number beside the power icon is getMedalsRequired(), the medal cost that WeaponBuyListener
        // checks.
        anImageText.setText(String.valueOf(this.weapon.getMedalsRequired()));
        anImageText.refresh();
        Button buyButton = (Button) this.rootView.findViewById(R.id.relicBuyButton);
        // The names are compared by reference with ==, so this relies on getName returning these
        // same literal instances; the button shows as unlocked only when the weapon's own unlock
        // flag is set.
        if ((this.weapon.getName() != "launcher" || !SaveData.isLauncherUnlocked()) && (this.weapon.getName() != "laser" || !SaveData.isLaserUnlocked())) {
            buyButton.setText(this.buyButtonText);
            buyButton.setOnClickListener(new WeaponBuyListener(this));
        } else {
            // The pressed background and unlocked text mark the weapon as owned, and no buy
            // listener is attached.
            buyButton.setBackgroundResource(R.drawable.button_pressed_9patch);
            buyButton.setText(this.unlockedText);
        }
        ((Button) this.rootView.findViewById(R.id.relicTryButton)).setOnClickListener(new WeaponTryListener(this));
        ((ImageButton) this.rootView.findViewById(R.id.dismiss_level_button)).setOnClickListener(new WeaponDismissListener(this));
        return this.rootView;
    }
}
