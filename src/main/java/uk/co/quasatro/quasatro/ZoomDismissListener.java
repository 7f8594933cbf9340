/*
 * Closes the SpecialistZoomFragment it was given when the view it is attached to is clicked.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

final class ZoomDismissListener implements View.OnClickListener {

    final SpecialistZoomFragment fragment;

    ZoomDismissListener(final SpecialistZoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        fragment.dismiss();
    }

}
