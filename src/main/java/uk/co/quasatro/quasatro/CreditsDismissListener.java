/*
 * Dismisses the credits dialog given at construction whenever the view it listens to is clicked.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class CreditsDismissListener implements View.OnClickListener
{
    final CreditsDialog dialog;

    CreditsDismissListener(CreditsDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void onClick(View v)
    {
        dialog.dismiss();
    }

}
