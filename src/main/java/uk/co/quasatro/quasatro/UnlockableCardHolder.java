/*
 * Caches one grid card's child views and the module last drawn into it. UnlockableAdapter.getView
 * stores it as the card view's tag.
 */
package uk.co.quasatro.quasatro;

import android.widget.ImageView;
import android.widget.TextView;

final class UnlockableCardHolder
{
    final UnlockableAdapter owner;
    ImageView cardImage;
    TextView nameView;
    ImageView badgeView;
    ImageTextView medalsView;
    Unlockable unlockable;

    UnlockableCardHolder(UnlockableAdapter owner)
    {
        this.owner = owner;
        cardImage = null;
        nameView = null;
        badgeView = null;
        medalsView = null;
    }
}
