/*
 * Gives all fifteen tile shape keys the same four rotation values, 45, 135, 225 and 315, read
 * through TileUtils.getFullRotations. Each key gets its own array, so changing one entry's array
 * leaves the others unchanged.
 */
package uk.co.quasatro.quasatro;

import java.util.Hashtable;

final class FullRotationTable extends Hashtable<String, int[]> {
	FullRotationTable() {
		put("b", new int[]{45,135,225,315});
		put("l", new int[]{45,135,225,315});
		put("t", new int[]{45,135,225,315});
		put("r", new int[]{45,135,225,315});
		put("ebl", new int[]{45,135,225,315});
		put("etl", new int[]{45,135,225,315});
		put("etr", new int[]{45,135,225,315});
		put("ebr", new int[]{45,135,225,315});
		put("ibl", new int[]{45,135,225,315});
		put("itl", new int[]{45,135,225,315});
		put("itr", new int[]{45,135,225,315});
		put("ibr", new int[]{45,135,225,315});
		put("dbltr", new int[]{45,135,225,315});
		put("dtlbr", new int[]{45,135,225,315});
		put("full", new int[]{45,135,225,315});
	}
}
