/*
 * Caches one tech grid card's views and the tech or specialist it last showed, so TechGridAdapter
 * can skip redundant rebinding.
 */
package uk.co.quasatro.quasatro;

import android.widget.ImageView;
import android.widget.TextView;

final class CardHolder {
	final TechGridAdapter owner;
	ImageView image; 
	TextView label;
	Specialist specialist;
	Unlockable tech;
	
	CardHolder(final TechGridAdapter owner) {
		this.owner = owner;
		image = null;
		label = null;
		specialist = null;
		tech = null;
	}
}
