package uk.co.quasatro.quasatro;

public final class SelectedTarget {
	private int x;
	private int y;
	int tier;
	final AiPlanner planner;
	
	public SelectedTarget(AiPlanner ip) {
		planner = ip;
		// 99 is the starting tier before set is called; set stores the distance as the tier.
		tier = 99;
	}
	
	public final void set(int x, int y, int distance) {
		this.x = x;
		this.y = y;
		this.tier = distance;
	}
	
	public final int getX() {
		return x;
	}
	
	public final int getY() {
		return y;
	}
	
	public final int getTier() {
		return tier;
	}
}
