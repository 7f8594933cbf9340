/*
 * Holds game-wide flags as mutable statics and builds one shared instance of each rotation table,
 * plus the bounds table, when the class loads. Each rotation getter looks up a tile shape key in
 * its table and returns the array stored there, so a caller that changes it changes the table; a
 * missing key gives null, and a null key makes Hashtable throw NullPointerException. Three helpers
 * turn settings levels into scale factors.
 */
package uk.co.quasatro.quasatro;

import android.graphics.Rect;

import java.util.Hashtable;

public final class TileUtils {
	
	public static boolean friendlyFire;
	public static boolean muted;
	public static boolean gameOver;

	public static final char HEX_LETTERS[] = new char[]{'A','B','C','D','E','F'};
	
	static final Hashtable<String,int[]> wideRotations = new WideRotationTable();
	static final Hashtable<String,int[]> sparseRotations = new SparseRotationTable();
	static final Hashtable<String,int[]> fullRotations = new FullRotationTable();
	static final Hashtable<String,int[]> diagonalRotations = new DiagonalRotationTable();
	static final Hashtable<String,int[]> narrowRotations = new NarrowRotationTable();
	
	static final Hashtable<String,Rect[]> tileBounds = new TileBoundsTable();
		
	public static int[] getWideRotations(String t) {
		return wideRotations.get(t);
	}
	
	public static int[] getSparseRotations(String t) {
		return sparseRotations.get(t);
	}
	
	public static int[] getFullRotations(String t) {
		return fullRotations.get(t);
	}
	
	public static int[] getDiagonalRotations(String t) {
		return diagonalRotations.get(t);
	}
	
	public static int[] getNarrowRotations(String t) {
		return narrowRotations.get(t);
	}
	
	public static float getGameSpeedScale(int level) {
		
		// any other level keeps the normal scale
		float value = 1f;
		switch(level) {
			case 2: value = 1.5f; break;
			case 0: value = 0.7f; break;
		}
		return value;
	}
	
	public static float getSfxVolumeScale(int units) {
		// Each unit is worth 0.2, so 5 units give 1.0. The float literal keeps the division from
		// truncating; in integer arithmetic, 3*2/10 would be 0.
		return units*2f/10;
	}
	
	public static float getMusicVolumeScale(int tenths) {
		// For example, 5 tenths give 0.5.
		return (float)(tenths)/10;
	}

}
