/*
 * Matches the narrow table except that each e-prefixed pair is in the opposite order, and the
 * i-prefixed, d-prefixed and full shapes get -1 instead of 0. It is read through
 * TileUtils.getSparseRotations.
 */
package uk.co.quasatro.quasatro;

import java.util.Hashtable;

final class SparseRotationTable extends Hashtable<String, int[]> {
	SparseRotationTable() {
		put("b", new int[]{0});
		put("l", new int[]{90});
		put("t", new int[]{180});
		put("r", new int[]{270});
		put("ebl", new int[]{90,0});
		put("etl", new int[]{180,90});
		put("etr", new int[]{270,180});
		put("ebr", new int[]{0,270});
		put("ibl", new int[]{-1});
		put("itl", new int[]{-1});
		put("itr", new int[]{-1});
		put("ibr", new int[]{-1});
		put("dbltr", new int[]{-1});
		put("dtlbr", new int[]{-1});
		put("full", new int[]{-1});
	}
}
