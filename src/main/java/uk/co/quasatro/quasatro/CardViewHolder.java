package uk.co.quasatro.quasatro;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder cached on a grid card's tag; specialist is the one last bound to the card, so
 * rebinding can be skipped.
 */
final class CardViewHolder
{
	final SpecialistAdapter adapter;
	ImageView image;
	TextView name;
	ImageView badgeImage;
	ImageTextView medalsText;
	Specialist specialist;

	CardViewHolder(SpecialistAdapter adapter)
	{
		this.adapter = adapter;
		image = null;
		name = null;
		badgeImage = null;
		medalsText = null;
	}
}
