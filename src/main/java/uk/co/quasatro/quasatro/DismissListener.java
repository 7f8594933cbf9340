/*
 * Click handler that dismisses the UnlockableZoomFragment it was made for whenever its view is
 * tapped.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class DismissListener implements View.OnClickListener
{
    final UnlockableZoomFragment owner;

    DismissListener(UnlockableZoomFragment owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View view)
    {
        owner.dismiss();
    }
}
