package uk.co.quasatro.quasatro;

public final class SelectedTarget {
	private int x;
	private int y;
	int range;
	final AiPlanner planner;
	
	public SelectedTarget(AiPlanner planner) {
		this.planner = planner;
		// 99 is the starting range before set is called; set stores the distance as the range.
		range = 99;
	}
	
	public final void set(int x, int y, int distance) {
		this.x = x;
		this.y = y;
		this.range = distance;
	}
	
	public final int getX() {
		return x;
	}
	
	public final int getY() {
		return y;
	}
	
	public final int getRange() {
		return range;
	}
}
