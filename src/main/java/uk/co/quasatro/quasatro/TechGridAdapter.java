/*
 * Backs a two-column GridView that lists all techs first and then all specialists. Every position
 * below techs.size() maps to a tech, and the remaining positions map to specialists offset by that
 * size. setUpGrid sizes the columns from the grid's current width and 4dp spacing. getView reuses
 * cards through CardHolder tags and rebinds the image and text only when the card's remembered
 * item differs from the one at that position.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class TechGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Unlockable> techs;
	private ArrayList<Specialist> specialists;
	private int columns;
	private int spacingDp;
	private Context context;
	
	public TechGridAdapter(Context context, ArrayList<Unlockable> techList, ArrayList<Specialist> specialistList) {
		inflater = LayoutInflater.from(context);
		techs = techList;
		specialists = specialistList;
		columns = 2;
		spacingDp = 4;
		this.context = context;
	}
	
	@Override
	public final int getCount() {
		GameLog.debug("TechGridAdapter", "Count = " + (techs.size() + specialists.size()));
		// For example, 3 techs and 2 specialists give 5 cells, and position 4 is specialists index
		// 1.
		return techs.size() + specialists.size();
	}

	@Override
	public final Object getItem(int position) {
		GameLog.debug("TechGridAdapter", "getItem " + position);
		Object ret;
		if(position < techs.size()) {
			ret = techs.get(position);
		} else {
			ret = specialists.get(position - techs.size());
		}
		return ret;
	}

	@Override
	public final long getItemId(int position) {
		GameLog.debug("TechGridAdapter", "getItemId " + position);
		// Note for people unfamiliar with Java: an int is 32 bits, and a long is 64 bits, so this conversion
		// can safely be handled by java automatically.
		long ret;
		if(position < techs.size()) {
			ret = techs.get(position).getNumber();
		} else {
			ret = specialists.get(position - techs.size()).getNumber();
		}
		return ret;
	}
	
	/**
	 * Call this after the grid has been laid out: getWidth() is 0 before then, which would make
	 * the column width negative.
	 */
	public final void setUpGrid(GridView grid) {
		GameLog.debug("TechGridAdapter", "setUpGrid");
		// Set up the gridview properties etc
		float gutterWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (spacingDp * (columns+1)),
				context.getResources().getDisplayMetrics());
		// The gutters count as columns+1 gaps of spacingDp; 2 columns at 4dp on a 2x-density
		// screen take 24px, so a 720px grid gets (720-24)/2 = 348px columns.
		int viewWidth = (int)((grid.getWidth() - gutterWidth) / columns);
		grid.setColumnWidth(viewWidth);
		grid.setNumColumns(columns);
		
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
		grid.setHorizontalSpacing((int)padding);
		grid.setVerticalSpacing((int)padding);
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		GameLog.debug("TechGridAdapter", "getView position = " + position);
		Unlockable tech = null;
		Specialist specialist = null;
		View retView;
		CardHolder holder;
		int techPosition;
		
		// establish which tech this card is supposed to represent
		if(position < techs.size()) {
			techPosition = position;
			tech = techs.get(techPosition);
		} else {
			techPosition = position - techs.size();
			specialist = specialists.get(techPosition);
		}

		// create or re-use a view as necessary
		if(convertView == null) {
			retView = inflater.inflate(R.layout.unlockable_card, null);
			holder = new CardHolder(this);
			holder.image = (ImageView)retView.findViewById(R.id.unlockableCardImage);
			holder.label = (TextView)retView.findViewById(R.id.unlockableCardName);
			retView.setTag(holder);
		} else {
			retView = convertView;
			holder = (CardHolder)retView.getTag();
		}
		
		// set the content for this card
		if(tech == null || holder.tech == tech) {
			// Reached for a specialist cell, or for a tech the card already shows; in the tech
			// case holder.specialist and specialist are both null, so nothing is rebound.
			if(holder.specialist != specialist) {
				holder.specialist = specialist;
				// Clearing tech makes a later tech bind on this card fail the holder.tech check
				// and rebind.
				holder.tech = null;
				holder.image.setBackgroundResource(R.drawable.tech_background);
				holder.image.setImageResource(specialist.getStarmapImageResource());
				holder.label.setText(specialist.displayName);
			}
		} else {
			// The tech differs from the card's remembered one, so the card is rebound and forgets
			// any specialist; a later specialist bind then sees a mismatch.
			holder.tech = tech;
			holder.specialist = null;
			holder.image.setBackgroundResource(R.drawable.tech_background);
			holder.image.setImageResource(tech.getImageId());
			holder.label.setText(tech.getName());
		}
		
		return retView;
	}
	
	/**
	 * True for the leading block of tech cells, which tells callers whether getItem returns an
	 * Unlockable or a Specialist.
	 */
	public final boolean isTechPosition(int position) {
		return (position < techs.size());
	}
}
