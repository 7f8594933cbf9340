/*
 * Shows a design's modules as images in up to eight slot buttons. applySlotCount must run first:
 * it collects the first count buttons into slotButtons, hides unused slots and moves layout weight
 * from this panel to its parent. showUpgrades then fills those buttons in order with live images,
 * then grey ones, then transparent ones. It skips the work when the design's arrays equal the ones
 * last shown.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class UpgradePanel extends LinearLayout {
	
	private ArrayList<ImageButton> slotButtons = new ArrayList<ImageButton>();
	int [] slotIds = {R.id.upgrade_slot1,R.id.upgrade_slot2,R.id.upgrade_slot3,R.id.upgrade_slot4,R.id.upgrade_slot5,R.id.upgrade_slot6,R.id.upgrade_slot7,R.id.upgrade_slot8 };
	int [] slotLayoutIds = { R.id.upgrade_slot_layout1,R.id.upgrade_slot_layout2,R.id.upgrade_slot_layout3,R.id.upgrade_slot_layout4 };
	private int [] cachedLevels;
	private int [] cachedCounts;
	
	public UpgradePanel(Context context) {
		super(context);
	}

	public UpgradePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void applySlotCount(final int count, final View parent) {		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 4);
		LinearLayout.LayoutParams oldParams = new LinearLayout.LayoutParams(parent.getLayoutParams());
		int i;
		for(i=0; i<count; ++i) {
			ImageButton current = (ImageButton) findViewById(slotIds[i]);
			slotButtons.add(current);
		}
		// Each of the four slot layouts past count is hidden, and each moves one unit of weight
		// from this panel (which starts at 4) to the parent. For example, count 2 hides layouts 2
		// and 3, leaving weight 2 here and adding 2 to the parent. When count is 4 or more this
		// loop does nothing.
		for(; i<4; ++i) {
			findViewById(slotLayoutIds[i]).setVisibility(GONE);
			lparams.weight -= 1;
			oldParams.weight += 1;
		}
		for(; i<8; ++i) {
			findViewById(slotIds[i]).setVisibility(GONE);
		}
		// Weight reaches 0 only when count is 0, and then the panel is hidden rather than laid
		// out.
		if(lparams.weight==0)
			setVisibility(GONE);
		else
			setLayoutParams(lparams);
		parent.setLayoutParams(oldParams);
	}

	public final void showUpgrades(final Design design) {		
		final Specialist[] specialists = design.getWeapons();
		final int[] levels = design.getWeaponCounts();
		final int[] counts = design.getUsage();

		if(cachedLevels==null || cachedCounts==null 
				|| !(Arrays.equals(cachedLevels,levels) && Arrays.equals(cachedCounts,counts)))
		{
			int s = 0;
			// Index 0 is skipped by both loops. The slots filled must not exceed
			// slotButtons.size(), or get throws. For example, levels {0,2,1} and counts {0,3,1}
			// give two live type-1 images, one live type-2, one grey type-1, and then transparent
			// slots.
			for (int i = 1; i < levels.length; ++i) {
				// add present modules
				for (int j = 0; j < levels[i]; ++j) {
					slotButtons.get(s).setImageResource(specialists[i].getImageId());
					++s;
				}
		    }
			for (int i = 1; i < counts.length; ++i) {
			    // add dead modules
				for (int j = 0; j < counts[i]-levels[i]; ++j) {
					slotButtons.get(s).setImageResource(specialists[i].getGreyImageResource());
					++s;
				}
			}
			for (; s < slotButtons.size(); ++s) {
				// add empty modules
				slotButtons.get(s).setImageResource(android.R.color.transparent);
			}
			// Copies are cached, so later in-place changes to the design's arrays still compare as
			// different.
			cachedLevels = levels.clone();
			cachedCounts = counts.clone();
		}	
	}

}
