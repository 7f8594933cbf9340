/*
 * Pairs a WeaponImageView with a label and an order number so the pairs can be sorted ascending by
 * order.
 */
package uk.co.quasatro.quasatro;

final class ViewOrder implements Comparable {
	final WeaponImageView view;
	String label;
	int order;
	
	public final int compareTo(Object obj) {
	    // Any object that is not a ViewOrder throws ClassCastException here.
	    ViewOrder other = (ViewOrder) obj;
	      return this.order < other.order ? -1 : this.order > other.order ? 1 : 0;
	}
	
	public ViewOrder(WeaponImageView view, String label, int order) {
		super();
		this.view = view;
		this.label = label;
		this.order = order;
		
	}
}
