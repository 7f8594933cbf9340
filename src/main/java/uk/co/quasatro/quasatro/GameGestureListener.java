/*
 * Merges Android's gesture and scale-gesture listener interfaces into one type and adds an onTick
 * callback that every implementer must supply.
 */
package uk.co.quasatro.quasatro;

import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

public interface GameGestureListener extends GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

	public abstract void onTick();

}
