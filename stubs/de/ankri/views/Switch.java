/*
 * Stand-in for the Switch of the ankri "views" library (a backport of the platform's on/off
 * switch to old Android versions). On the platforms this build runs on the platform's own Switch
 * is that widget, so this is the platform Switch under the library's name. The game inflates it
 * from XML and uses setChecked, setVisibility and setOnCheckedChangeListener.
 */
package de.ankri.views;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
