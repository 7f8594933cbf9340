package uk.co.quasatro.quasatro;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds a hint's text, position, visibility flag and optional drawable resource id; an id of 0
 * means no image.
 */
public final class HintInfo {
	public HintInfo(int theID, float theX, float theY, String theHint, boolean theVisible, String theImage, Context theConext) {
		id = theID;
		x = theX;
		y = theY;
		hintText = theHint;
		visible = theVisible;
		
		// Convert image into resource ID:
		if (theImage != null) {
			// The image name is looked up as a drawable in this class's package; an unknown name
			// gives 0, which means no image.
			Resources res = theConext.getResources();
			String packageName = getClass().getPackage().getName();
			// Lookup image resource ID:
			hintImageResId = res.getIdentifier(theImage, "drawable", packageName);
		}
	}

	public HintInfo(int theID, float theX, float theY, String theHint, boolean theVisible, int theImageId) {
		id = theID;
		x = theX;
		y = theY;
		hintText = theHint;
		visible = theVisible;
		
		// Use the given image resource ID:
		hintImageResId = theImageId;
	}

	int id;
	float x;
	float y;
	String hintText;
	int hintImageResId;
	boolean visible;
}
