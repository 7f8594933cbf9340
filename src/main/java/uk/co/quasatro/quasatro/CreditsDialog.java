/*
 * Shows the credits layout as a dialog with no title bar, which closes when its view is tapped.
 */
package uk.co.quasatro.quasatro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class CreditsDialog extends android.support.v4.app.DialogFragment
{
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built; theme 0 keeps the default
        // theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View creditsView = inflater.inflate(R.layout.credits, container);
        // The listener holds this fragment so that a tap can dismiss it.
        creditsView.setOnClickListener(new CreditsDismissListener(this));
        return creditsView;
    }
}
