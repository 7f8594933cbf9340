package uk.co.quasatro.quasatro;

import android.text.SpannableString;
import android.text.style.BulletSpan;

public final class MathUtil {
	public static int floor(float input) {
		int ret;
		
		// Truncation rounds toward zero, so negatives that are not whole step down one.
		if(input >= (int)input)
			ret = (int)input;
		else
			ret = (int)(input - 1);
		
		return ret;
	}

	public static int ceil(float input) {
		int ret;
		
		// Truncation rounds toward zero, so positives that are not whole step up one.
		if(input > (int)input)
			ret = (int)(input + 1);
		else
			ret = (int)input;
		
		return ret;
	}

	public static double sinDegrees(int deg) {
		double sv = ((deg/(double)180)*Math.PI);
		return Math.sin(sv);
	}
	
	public static double cosDegrees(int deg) {
		double sv = ((deg/(double)180)*Math.PI);
		return Math.cos(sv);
	}
	
	// Return the length given by two axis lengths
	static public int magnitude(int a, int b) {
		// The result is truncated, e.g. (1, 1) gives 1. Large inputs can overflow int before the
		// square root.
		return (int)Math.sqrt(a*a + b*b);
	}
	
	// angle of the vector (x, y) in degrees, clockwise from the up direction (y up), in the range 0-359
	static public int angleDegrees(double x, double y) {
		// atan2 gives -180 to 180; adding 360 and taking the remainder maps it into 0-359, e.g.
		// -90 becomes 270.
		return ((int)(Math.atan2(x, y) * 180 / Math.PI) + 360) % 360;
	}
	
	// smallest difference between two angles in degrees
	static public int angleDifference(int a, int b) {
		// Example: 350 and 10 differ by 340, giving 20.
		int difference = Math.abs(a - b) % 360;
		if(difference > 180) {
			difference = 360 - difference;
		}
		return difference;
	}
	
	static public CharSequence bulletText(CharSequence in) {
		SpannableString ret = new SpannableString(in);
		ret.setSpan(new BulletSpan(15), 0, in.length(), 0);
		return ret;
	}
	
	// Given a range of angles, restrict some target angle to be within those values, and if it isn't return whichever
	// of the two endpoints is closer
	static public int clampAngle(int tAngle, int min, int max) {
		GameLog.debug("TWMath", "Min = " + min + ", max = " + max + ", angle = " + tAngle);
		// When max is not above min the allowed arc wraps through 0, e.g. min 300, max 60, and
		// only angles strictly between 60 and 300 are clamped.
		if(max > min) {
			if(tAngle < min || tAngle > max) {
				if(MathUtil.angleDifference(min, tAngle) < MathUtil.angleDifference(max, tAngle)) {
					tAngle = min;
				} else {
					tAngle = max;
				}
			}
		} else {
			if(tAngle < min && tAngle > max) {
				if(MathUtil.angleDifference(min, tAngle) < MathUtil.angleDifference(max, tAngle)) {
					tAngle = min;
				} else {
					tAngle = max;
				}
			}
		}
		return tAngle;
	}
	
	static public String formatTime(int minutes, int seconds) {
		// Adding 100 then dropping the first digit zero pads to two digits, e.g. 7 gives "07".
		// Only correct for 0 to 899.
		String paddedMinutes = ((Integer)(minutes + 100)).toString().substring(1);
		String paddedSeconds = ((Integer)(seconds + 100)).toString().substring(1);
		return paddedMinutes + ":" + paddedSeconds;
	}
}
