package uk.co.quasatro.quasatro;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
* Listens for the layout of the starmap screen, and passes the sizes of the side panels to the
* renderer to keep all the panels visible and usable
*/
final class StarmapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   private final LinearLayout rightPanel;
   private final RelativeLayout topPanel;
   final StarmapRenderer starmap;

   StarmapLayoutListener(StarmapRenderer renderer, LinearLayout rightPanel, RelativeLayout topPanel) {
       this.starmap = renderer;
       this.rightPanel = rightPanel;
       this.topPanel = topPanel;
   }

   @Override
   @SuppressLint("NewApi")
   public void onGlobalLayout() {
       // Grab the widths of the right and top panels to prevent rendering objects behind them
       starmap.rightPanelWidth = rightPanel.getWidth();
       starmap.topPanelHeight = topPanel.getHeight();

       // Now remove the listener now that it's done its work
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
           rightPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
       } else {
           rightPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
       }

   }
}
