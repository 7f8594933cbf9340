/*
 * Maps each of the fifteen tile shape keys to the rectangles a tile of that shape covers, each
 * built as Rect(left, top, right, bottom). Most shapes have one rectangle; the i-prefixed and
 * d-prefixed shapes have two.
 */
package uk.co.quasatro.quasatro;

import android.graphics.Rect;

import java.util.Hashtable;

/**
 * All co-ordinates as percentage width/height of tile
 */
final class TileBoundsTable extends Hashtable<String, Rect[]> {
	TileBoundsTable() {
		
		put("b", new Rect[]{new Rect(0,47,100,100)});
		put("l", new Rect[]{new Rect(0,0,53,100)});
		put("t", new Rect[]{new Rect(0,0,100,53)});
		put("r", new Rect[]{new Rect(47,0,100,100)});
		put("ebl", new Rect[]{new Rect(0,32,68,100)});
		put("etl", new Rect[]{new Rect(0,0,68,68)});
		put("etr", new Rect[]{new Rect(32,0,100,68)});
		put("ebr", new Rect[]{new Rect(32,32,100,100)});
		// The two rectangles of a shape may overlap: for ibl, the first spans x 0 to 53 and the
		// second x 46 to 100, so both cover 46 to 53 where their y ranges meet.
		put("ibl", new Rect[]{new Rect(0,0,53,100),new Rect(46,53,100,100)});
		put("itl", new Rect[]{new Rect(0,0,53,100),new Rect(53,0,100,53)});
		put("itr", new Rect[]{new Rect(0,0,46,53),new Rect(46,0,100,100)});
		put("ibr", new Rect[]{new Rect(0,47,46,100),new Rect(46,0,100,100)});
		put("dbltr", new Rect[]{new Rect(0,32,68,100),new Rect(32,0,100,68)});
		put("dtlbr", new Rect[]{new Rect(0,0,68,68),new Rect(32,32,100,100)});
		put("full", new Rect[]{new Rect(0,0,100,100)});
	}
}
