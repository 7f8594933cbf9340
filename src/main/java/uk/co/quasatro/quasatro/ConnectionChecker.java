/*
 * Runs a breadth-first search over node links from a starting node to find whether it reaches a
 * power core node. If none is reached, every node found is marked destroyed and then removed from
 * the board; otherwise the nodes found are unmarked. The nodes list is both the search queue and
 * the result set, with index t as the queue head, and each node's marked flag records whether it
 * has already been queued.
 */
package uk.co.quasatro.quasatro;

import java.util.ArrayList;

/**
 * Determines when parts of the board
 * become disconnected from the main power core.
 * Disconnected segments are destroyed.
 */
public final class ConnectionChecker {
	
	private GameState board;
	/**
	 * Reused by every call as the search queue: entries before index t have been expanded, and
	 * entries from t onwards are still waiting.
	 */
	private ArrayList<Node> nodes;
	private ArrayList<Square> visited;
	
	public ConnectionChecker(GameState board) {
		nodes = new ArrayList<Node>();
		visited = new ArrayList<Square>();
		this.board = board;
	}
	
	/**
	 * Expects every node's marked flag to be false on entry, because a node that is already marked
	 * is never queued, so it is neither searched through nor destroyed.
	 */
	public final void checkConnection(Node n) {
		GameLog.info("ConnectionChecker","Checking if node: "+n.getX()+","+n.getY()+" is connected to core.");
		
		Node current;
		visited.clear();
		nodes.clear();
		nodes.add(n);
		// Marking on enqueue rather than on dequeue keeps a node from being queued twice when two
		// of its neighbours both link to it.
		n.setMarked(true);
		int t = 0;
		boolean destroyed = true;
		while(t < nodes.size()) {
			current = nodes.get(t);
			GameLog.info("ConnectionChecker","Centred on Node: "+current.getX()+","+current.getY()+".");
			
			// Reaching any core ends the search at once, and nodes still queued after index t stay
			// in the list, so they are unmarked below along with the rest.
			if(current.isPowerCore()) {
				GameLog.info("ConnectionChecker","Is power core.");
				current.removeIfNoIntactSquare(board);
				destroyed = false;
				break;
			} else {
				GameLog.info("ConnectionChecker","Not power core.");
				if(current.hasLeftLink()) {
					Node option = current.getLeftNode();
					if(!option.isMarked()) {
						nodes.add(option);
						option.setMarked(true);
					}
				}
				if(current.hasRightLink()) {
					Node option = current.getRightNode();
					if(!option.isMarked()) {
						nodes.add(option);
						option.setMarked(true);
					}
				}
				if(current.hasTopLink()) {
					Node option = current.getTopNode();
					if(!option.isMarked()) {
						nodes.add(option);
						option.setMarked(true);
					}
				}
				if(current.hasBottomLink()) {
					Node option = current.getBottomNode();
					if(!option.isMarked()) {
						nodes.add(option);
						option.setMarked(true);
					}
				}
			}
			t++;
		}
		if(destroyed) {
			GameLog.info("ConnectionChecker","Power core not connected to Node: "+n.getX()+","+n.getY());
			// Every node is marked destroyed before any is removed, so removing sees the whole
			// set.
			for(int i = 0; i < nodes.size(); i++) {
				current = nodes.get(i);
				current.markDestroyed();
				GameLog.info("ConnectionChecker", "Final node list: "+current.getX()+","+current.getY()+".");
			}
			for(int i = 0; i < nodes.size(); i++) {
				nodes.get(i).remove(board);
			}
		} else {
			GameLog.info("ConnectionChecker","Power core is connected to "+n.getX()+","+n.getY());
			// Clearing the marks lets the next check queue these nodes again; otherwise they would
			// be skipped as if already searched.
			for(int i = 0; i < nodes.size(); i++) {
				current = nodes.get(i);
				current.setMarked(false);
				GameLog.info("ConnectionChecker", "Final node list: "+current.getX()+","+current.getY()+".");
			}
		}
	}
}
