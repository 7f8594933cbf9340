/*
 * Undirected link between two node ids: equals treats A-B and B-A as the same, and hashCode orders
 * the ids first so both hash alike; for example, 3-5 and 5-3 both give 34*17*36 = 20808.
 */
package uk.co.quasatro.quasatro;

public final class Connection {
	int nodeA;
	int nodeB;
	
	public Connection(int nodeA, int nodeB) {
		this.nodeA = nodeA;
		this.nodeB = nodeB;
	}
	
	public final String toString() {
		return "connection: " + nodeA + "-" + nodeB;
	}
	
	public final boolean equals(Object obj) {
		boolean ret = false;
		if(obj instanceof Connection) {
			Connection oc = (Connection)obj;
			if((nodeA == oc.nodeA && nodeB == oc.nodeB) ||
					(nodeA == oc.nodeB && nodeB == oc.nodeA)) {
				ret = true;
			}
		}

		return ret;
	}

	public final int hashCode() {
		int a = Math.min(nodeA, nodeB);
		int b = Math.max(nodeA, nodeB);

		return ((a + 31) * 17) * (b + 31);
	}
}
