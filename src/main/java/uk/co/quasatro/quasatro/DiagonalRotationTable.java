/*
 * Maps each tile shape key to rotation values drawn from 45, 135, 225 and 315, with 0 and 360 for
 * the two d-prefixed shapes and 0 alone for full; it is read through
 * TileUtils.getDiagonalRotations.
 */
package uk.co.quasatro.quasatro;

import java.util.Hashtable;

final class DiagonalRotationTable extends Hashtable<String, int[]> {
	DiagonalRotationTable() {
		put("b", new int[]{315,45});
		put("l", new int[]{45,135});
		put("t", new int[]{135,225});
		put("r", new int[]{225,315});
		put("ebl", new int[]{315,135});
		put("etl", new int[]{45,225});
		put("etr", new int[]{135,315});
		put("ebr", new int[]{225,45});
		put("ibl", new int[]{45});
		put("itl", new int[]{135});
		put("itr", new int[]{225});
		put("ibr", new int[]{315});
		put("dbltr", new int[]{0,360});
		put("dtlbr", new int[]{0,360});
		put("full", new int[]{0});
	}
}
