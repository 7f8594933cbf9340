/*
 * Parses one upgrade line: the stat name becomes a numeric type code, and a comma list becomes int
 * values. toString renders the first value, or a rate from the first two, under a fixed English
 * label. The percent flag decides whether a % sign follows. rof and mining force it on and turn
 * forces it off, overriding the constructor argument.
 */
package uk.co.quasatro.quasatro;

import java.util.StringTokenizer;

public final class UpgradeStat {
	private int type;
	private int percent;
	private int[] values;
	
	public UpgradeStat(String type, String values, int percent) {
		this.percent = percent;
		// A name that matches no branch leaves type at 0, the same code as rof.
		if(type.equals("rof")) {
			this.type = 0;
			this.percent = 1;
		} else if(type.equals("damage")) {
			this.type = 1;
		} else if(type.equals("repair_damaged")) {
			this.type = 2;
		} else if(type.equals("repair_broken")) {
			this.type = 3;
		} else if(type.equals("armour")) {
			this.type = 4;
		} else if(type.equals("range")) {
			this.type = 5;
		} else if(type.equals("cost")) {
			this.type = 6;
		} else if(type.equals("pspeed")) {
			this.type = 7;
		} else if(type.equals("phealth")) {
			this.type = 8;
		} else if(type.equals("capacity")) {
			this.type = 10;
		} else if(type.equals("turn")) {
			this.type = 11;
			this.percent = 0;
		} else if(type.equals("accuracy")) {
			this.type = 12;
		} else if(type.equals("enemy_accuracy")) {
			this.type = 13;
		} else if(type.equals("mining")) {
			this.type = 9;
			this.percent = 1;
		}
		
		if(values != null) {
			StringTokenizer tokens = new StringTokenizer(values, ",");
			// The array is sized from countTokens first; for example, " 5, 10" gives {5, 10} after
			// trimming. A non-integer token makes Integer.valueOf throw NumberFormatException.
			this.values = new int[tokens.countTokens()];
			int i = 0;
			while(tokens.hasMoreTokens()) {
				this.values[i++] = Integer.valueOf(tokens.nextToken().trim()); 
			}
		} else {
			// formatInt and formatRate read values, so toString needs a non-null list for any
			// type.
			this.values = null;
		}
	}
	
	public final int getStatType() {
		return type;
	}
	
	public final int[] getValues() {
		return values;
	}
	
	public final String toString() {
		String ret = "";
		switch(type) {
		case 0:
			ret = formatInt("Attack Speed: ");
			break;
			
		case 1:
			ret = formatInt("Damage: ");
			break;
			
		case 2:
			ret = formatRate("Repair: ");
			break;
			
		case 3:
			ret = formatRate("Rebuild: ");
			break;
			
		case 4:
			ret = formatInt("Armour: ");
			break;
			
		case 5:
			ret = formatInt("Range: ");
			break;
			
		case 6:
			ret = formatInt("Cost: ");
			break;
			
		case 7:
			ret = formatInt("Projectile Speed: ");
			break;
			
		case 8:
			ret = formatInt("Projectile Health: ");
			break;
			
		case 9:
			ret = formatInt("Mine Rate: ");
			break;
			
		case 10:
			ret = formatInt("Shot Capacity: ");
			break;
			
		case 11:
			ret = formatInt("Rocket Turns: ");
			break;

		case 12:
			ret = formatInt("Accuracy: ");
			break;
			
		case 13:
			ret = formatInt("Enemy Accuracy: ");
			break;
		}
		
		return ret;
	}
	
	private String formatInt(String desc) {
		String ret = desc;
		// Only positive values get a plus sign: {5} with percent 1 gives "Damage: +5%", while {-3}
		// gives "Damage: -3".
		if(values[0] > 0) {
			ret = ret + "+" + values[0];
		} else {
			ret = ret + values[0];
		}
		
		if(percent == 1)
			ret = ret + "%";
		
		ret = ret + System.getProperty("line.separator");
		
		return ret;
	}

	private String formatRate(String desc) {
		// Scales values[0]/values[1] by 1000 and rounds to two decimals, so it needs at least two
		// values; {3, 2000} gives 150, which stays 150 after rounding and prints as 1.5/s.
		double val = (double)100000 * values[0] / values[1];
		double rateValue = (double)Math.round(val) / 100;
		String rate = "" + rateValue;
		
		return desc + " " + rate +"/s" + System.getProperty("line.separator");
	}
}
