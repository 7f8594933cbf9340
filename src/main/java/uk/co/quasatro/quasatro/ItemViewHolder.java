/*
 * Holds the views of one badge list row so BadgeListAdapter can fill them again without repeated
 * lookups. Each view starts null and must be assigned before the row is bound.
 */
package uk.co.quasatro.quasatro;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.ankri.views.Switch;

final class ItemViewHolder {
    TextView titleView, subtitleView; // Badge name and description
    ImageView iconView, badgeView; // Graphics
    Button actionButton; // Purchase button
    TextView priceView;
    Switch toggle; // Enable/disable badge
    
    final BadgeListAdapter parent;
    
    ItemViewHolder(BadgeListAdapter parent) {
		super();
		this.parent = parent;
		this.titleView = null;
		this.subtitleView = null;
		this.iconView = null;
		this.badgeView = null;
		this.actionButton = null;
		this.priceView = null;
		this.toggle = null;
	}

}
