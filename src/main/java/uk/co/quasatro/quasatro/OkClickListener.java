/*
 * Passes clicks on the win screen's OK button to LevelWinFragment.onOkClicked.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class OkClickListener implements View.OnClickListener {
   final LevelWinFragment fragment;

    OkClickListener(final LevelWinFragment levelWinFragment) {
        fragment = levelWinFragment;
    }

    @Override
    public final void onClick(final View v) {
        fragment.onOkClicked();
    }
}
