/*
 * Feeds a grid with cards for the modules of one turret category. Each card shows one of three
 * states: unlocked, locked in a discovered system, or undiscovered. The set of modules is fixed
 * when the constructor copies the matches from GameData. getView reuses card views through an
 * UnlockableCardHolder kept as the view's tag, and gives cards of modules placed in a save slot a
 * selected background. configureGrid sizes the grid's columns and spacing to match.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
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

public final class UnlockableAdapter extends BaseAdapter
{
    private ArrayList<Unlockable> unlockables;
    private LayoutInflater inflater;
    /**
     * Column count and spacing in dp, fixed in the constructor and used by configureGrid.
     */
    private int columns;
    private int spacing;
    private Context context;

    public UnlockableAdapter(Context context, Turret filter)
    {
        inflater = LayoutInflater.from(context);

        SparseArray<Unlockable> allUnlockables = GameData.getModules();
        unlockables = new ArrayList<Unlockable>();

        // A null filter leaves the list empty, so the grid shows no cards.
        if (filter != null)
        {
            for (int i = 0; i < allUnlockables.size(); i++)
            {
                Unlockable module = allUnlockables.valueAt(i);

                // Matches by identity, so only modules holding this same Turret object are kept,
                // in the SparseArray's key order.
                if (module.getCategory() == filter)
                {
                    unlockables.add(module);
                }
            }
        }

        columns = 2;
        spacing = 4;
        this.context = context;
    }

    @Override
    public final int getCount()
    {
        return unlockables.size();
    }

    @Override
    public final Object getItem(int i)
    {
        return getUnlockable(i);
    }

    public final Unlockable getUnlockable(int i)
    {
        return unlockables.get(i);
    }

    @Override
    public final long getItemId(int i)
    {
        // The id is the module number, not the position.
        return unlockables.get(i).getNumber();
    }

    /**
     * Needs the grid's laid-out width, so call it once the grid has been measured; getWidth is 0
     * before layout.
     */
    public final void configureGrid(GridView grid)
    {
        // Share the grid width between the columns after the spacing around and between them
        int columnWidth = (int)((grid.getWidth() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing * (columns + 1), context.getResources().getDisplayMetrics())) / columns);

        // For a 1000 px grid at density 2, 4 dp times 3 gaps is 24 px, giving (1000 - 24) / 2 =
        // 488 px per column.
        grid.setColumnWidth(columnWidth);
        grid.setNumColumns(columns);
        grid.setHorizontalSpacing ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics()));
        grid.setVerticalSpacing ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics()));
    }

    @Override
    public final View getView(int i, View view, ViewGroup container)
    {
        Unlockable module = unlockables.get(i);
        UnlockableCardHolder unlockableCardHolder;

        // With no recycled view, a card is inflated and its child views are cached in a holder, so
        // later calls skip findViewById.
        if (view == null)
        {
            view = inflater.inflate(R.layout.unlockable_card, null);
            unlockableCardHolder = new UnlockableCardHolder(this);

            unlockableCardHolder.cardImage = (ImageView)view.findViewById(R.id.unlockableCardImage);
            unlockableCardHolder.nameView = (TextView)view.findViewById(R.id.unlockableCardName);
            unlockableCardHolder.badgeView = (ImageView)view.findViewById(R.id.badgeRequired);
            unlockableCardHolder.medalsView = (ImageTextView)view.findViewById(R.id.medalsRequired);
            view.setTag(unlockableCardHolder);
        }
        else
        {
            unlockableCardHolder = (UnlockableCardHolder)view.getTag();
        }

        // Card contents are rebuilt only when the view last showed a different module. The
        // selection background below is set on every call.
        if (unlockableCardHolder.unlockable != module)
        {
            unlockableCardHolder.unlockable = module;

            if (SaveData.isModuleUnlocked(module))
            {
                unlockableCardHolder.cardImage.setBackgroundResource(R.drawable.tech_background);
                unlockableCardHolder.cardImage.setImageResource(module.getImageId());
                unlockableCardHolder.nameView.setText(module.getName());
                unlockableCardHolder.medalsView.setVisibility(View.INVISIBLE);
                unlockableCardHolder.badgeView.setVisibility(View.INVISIBLE);
            }
            else
            {
                // A locked module in a discovered system shows its name and medal cost; in an
                // undiscovered system both are hidden.
                if (SaveData.isSystemDiscovered(module.getSystemNumber()))
                {
                    unlockableCardHolder.cardImage.setImageResource(R.drawable.locked);
                    // Clears the tech background that an unlocked card may have left on this
                    // recycled view.
                    unlockableCardHolder.cardImage.setBackgroundResource(0);
                    unlockableCardHolder.nameView.setText(module.getName());
                    unlockableCardHolder.medalsView.setText(module.getMedalsRequired() + "");
                    unlockableCardHolder.medalsView.refresh();
                    unlockableCardHolder.medalsView.setVisibility(View.VISIBLE);

                    // A badge requirement of 0 means none. Otherwise the required number selects
                    // the badge picture from GameData.
                    if (module.getBadgesRequired() > 0)
                    {
                        Badge badge = GameData.getBadge(module.getBadgesRequired());
                        unlockableCardHolder.badgeView.setImageResource(badge.getImageRes());
                        unlockableCardHolder.badgeView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        unlockableCardHolder.badgeView.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    unlockableCardHolder.cardImage.setImageResource(R.drawable.locked);
                    unlockableCardHolder.cardImage.setBackgroundResource(0);
                    unlockableCardHolder.nameView.setText(R.string.undiscovered);
                    unlockableCardHolder.medalsView.setVisibility(View.INVISIBLE);
                    unlockableCardHolder.badgeView.setVisibility(View.INVISIBLE);
                }
            }
        }

        // A slot of -1 means the module is in no slot; any other value highlights the card.
        if (SaveData.getModuleSlot(module) != -1)
        {
            view.setBackgroundResource(R.drawable.grid_selector_background_selected);
        }
        else
        {
            view.setBackgroundResource(R.drawable.grid_selector_background);
        }

        return view;
    }
}
