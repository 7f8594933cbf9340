/*
 * Maps each tile shape key to rotation values for TileUtils.getNarrowRotations: each single-letter
 * shape gets one of 0, 90, 180 or 270, each e-prefixed shape gets two neighbouring values, and
 * every other shape gets 0 alone.
 */
package uk.co.quasatro.quasatro;

import java.util.Hashtable;

final class NarrowRotationTable extends Hashtable<String, int[]> {
	NarrowRotationTable() {
		put("b", new int[]{0});
		put("l", new int[]{90});
		put("t", new int[]{180});
		put("r", new int[]{270});
		put("ebl", new int[]{0,90});
		put("etl", new int[]{90,180});
		put("etr", new int[]{180,270});
		put("ebr", new int[]{270,0});
		put("ibl", new int[]{0});
		put("itl", new int[]{0});
		put("itr", new int[]{0});
		put("ibr", new int[]{0});
		put("dbltr", new int[]{0});
		put("dtlbr", new int[]{0});
		put("full", new int[]{0});
	}
}
