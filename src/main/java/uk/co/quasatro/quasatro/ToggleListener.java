/*
 * Saves each flip of a badge switch to SaveData under the key given at construction, so the
 * enabled state follows the switch at once.
 */
package uk.co.quasatro.quasatro;

import android.widget.CompoundButton;

final class ToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final BadgeListAdapter parent;
    private final String key;
    
	ToggleListener(BadgeListAdapter parent, String key) {
		super();
		this.parent = parent;
		this.key = key;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SaveData.setBadgeEnabled(key, isChecked);
	}
}
