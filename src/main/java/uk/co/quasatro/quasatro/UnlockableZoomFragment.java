/*
 * Dialog showing one module's name, description, image and stats, closed by tapping the touch
 * intercepter layer.
 */
package uk.co.quasatro.quasatro;

import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class UnlockableZoomFragment extends DialogFragment
{
    private View zoomView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        zoomView = inflater.inflate(R.layout.unlockable_zoom, container, false);

        // The fragment needs an arguments bundle with an int 'module_id' that is a key in
        // GameData.getModules().
        Unlockable unlockable = GameData.getModules().get(getArguments().getInt("module_id"));
        ((TextView)zoomView.findViewById(R.id.zoomDetailsName)).setText(unlockable.getName());
        ((TextView)zoomView.findViewById(R.id.zoomDetailsDesc)).setText(unlockable.getDescription());
        ((ImageView)zoomView.findViewById(R.id.zoomDetailsImage)).setImageResource(unlockable.getImageId());

        CharSequence bullets = "";

        // Each stat's text becomes a bullet line; TextUtils.concat keeps any styling that
        // bulletText adds.
        for (UpgradeStat stat : unlockable.getStats())
        {
            bullets = TextUtils.concat(bullets, MathUtil.bulletText(stat.toString()));
        }

        // With no stats the loop never runs, so bullets is still the empty String and the label
        // reads None.
        if (bullets.equals(""))
        {
            bullets = "None";
        }

        ((TextView)zoomView.findViewById(R.id.zoomDetailsStats)).setText(bullets);
        ((FrameLayout)zoomView.findViewById(R.id.touchIntercepter)).setOnClickListener(new DismissListener(this));
        return zoomView;
    }
}
