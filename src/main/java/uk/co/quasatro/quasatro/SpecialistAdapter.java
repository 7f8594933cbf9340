/*
 * Builds the grid cards for every specialist in GameData.getSpecialists(), copied once into a list
 * at construction. sizeGrid fits two columns into the grid's current width with 4dp gaps. getView
 * inflates or reuses a card, keeps its views in a CardViewHolder on the card's tag, and fills it
 * for one of three states: unlocked, locked in a discovered system, or undiscovered. The
 * selected-slot background is set again on every call.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class SpecialistAdapter extends BaseAdapter
{

	private LayoutInflater inflater;

	private ArrayList<Specialist> specialists;

	private int columns;

	private int spacing;

	private Context context;

	@Override
	public Object getItem(int i)
	{
		return this.getSpecialist(i);
	}

	public SpecialistAdapter(Context context)
	{
		this.inflater = LayoutInflater.from(context);

		SparseArray<Specialist> specialists = GameData.getSpecialists();

		this.specialists = new ArrayList<Specialist>();

		// SparseArray keeps its keys in ascending order, so grid positions follow ascending
		// specialist keys.
		for(int i = 0; i < specialists.size(); i++)
		{
			this.specialists.add(specialists.valueAt(i));
		}

		this.columns = 2;
		this.spacing = 4;

		this.context = context;
	}

	@Override
	public int getCount()
	{
		return specialists.size();
	}

	public Specialist getSpecialist(int position)
	{
		return specialists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are specialist numbers rather than positions.
		return specialists.get(position).getNumber();
	}

	public void sizeGrid(GridView grid)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// getWidth() is 0 until the grid has been laid out, so call this afterwards.
		int screenWidth = grid.getWidth();
		// The total spacing is columns+1 gaps. Example: with 3 gaps of 4dp at density 2 (24px) and
		// a width of 1000px, the column width is (1000-24)/2 = 488.
		int columnWidth = (int) ((screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing * (columns + 1), metrics)) / columns);
		grid.setColumnWidth(columnWidth);
		grid.setNumColumns(columns);
		grid.setHorizontalSpacing((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, metrics)));
		grid.setVerticalSpacing((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, metrics)));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Specialist specialist = specialists.get(position);

		CardViewHolder holder;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.unlockable_card, null);
			holder = new CardViewHolder(this);
			holder.image = (ImageView) convertView.findViewById(R.id.unlockableCardImage);
			holder.name = (TextView) convertView.findViewById(R.id.unlockableCardName);
			holder.badgeImage = (ImageView) convertView.findViewById(R.id.badgeRequired);
			holder.medalsText = (ImageTextView) convertView.findViewById(R.id.medalsRequired);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CardViewHolder) convertView.getTag();
		}

		// A recycled card that already shows this specialist, compared by reference, skips
		// rebinding.
		if(holder.specialist != specialist)
		{
			holder.specialist = specialist;
			if(SaveData.isSpecialistUnlocked(specialist))
			{
				holder.image.setBackgroundResource(R.drawable.tech_background);
				holder.image.setImageResource(specialist.getStarmapImageResource());
				holder.name.setText(specialist.displayName);
				holder.medalsText.setVisibility(View.INVISIBLE);
				holder.badgeImage.setVisibility(View.INVISIBLE);
			}
			else if(SaveData.isSystemDiscovered(specialist.getSystemNumber()))
			{
				holder.image.setImageResource(R.drawable.locked);
				holder.name.setText(specialist.name);
				holder.image.setBackgroundResource(0);
				// refresh() is called after setText so the view updates its drawn text.
				holder.medalsText.setText(specialist.getMedalsRequired() + "");
				holder.medalsText.refresh();
				holder.medalsText.setVisibility(View.VISIBLE);
				// getBadgesRequired() is used as the badge number passed to GameData.getBadge, and
				// 0 means no badge is required.
				if(specialist.getBadgesRequired() > 0)
				{
					holder.badgeImage.setImageResource(GameData.getBadge(specialist.getBadgesRequired()).getImageRes());
					holder.badgeImage.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.badgeImage.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				holder.image.setImageResource(R.drawable.locked);
				holder.image.setBackgroundResource(0);
				holder.name.setText(R.string.undiscovered);
				holder.medalsText.setVisibility(View.INVISIBLE);
				holder.badgeImage.setVisibility(View.INVISIBLE);
			}
		}

		// This sits outside the rebind check, so a slot change shows even on a card that was not
		// rebound. -1 means no slot.
		if(SaveData.getSpecialistSlot(specialist) != -1)
		{
			convertView.setBackgroundResource(R.drawable.grid_selector_background_selected);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.grid_selector_background);
		}

		return convertView;
	}
}
