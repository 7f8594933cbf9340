/*
 * Base type for anything placed on a map cell, holding integer cell coordinates and the owning
 * Design. Every other method is an overridable default: drawing and firing do nothing, describe
 * and getLabel return null, getIconId returns 0, and both bar updates hide the given bar. Node and
 * its subclasses override these to give a cell its look and its buttons.
 */
package uk.co.quasatro.quasatro;

import android.view.View;

import com.b.font.Scene;

/**
 * Represents any object that can be placed on a map cell.
 */
public class MapObject {

	protected int x, y;
	protected Design planet;

	/**
	 * Bounds are inclusive on all four sides, so a point lying on an edge counts as inside.
	 */
	public final boolean contains(int left, int right, int top, int bottom) {
		return (x >= left && x <= right && y >= top && y <= bottom);
	}

	public void drawNode(Scene canvas, int unitSize, float iconSize,
			float offsetX, float offsetY, SpriteAnimator spriteAnimator,
			String opacitySuffix, boolean aiming, int aimCode, GameState board) {
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public Design getPlanet() {
		return planet;
	}

	public void fire(GameState board, int index) {

	}
	
	public String describe(GameState board) {
		return null;
	}

	public int getIconId() {
		return 0;
	}
	
	public void updateHealthBar(TextProgressBar pi) {
		pi.setVisibility(View.INVISIBLE);
	}

	public void updateProgressBar(TextProgressBar pi) {
		pi.setVisibility(View.INVISIBLE);
	}
	
	public void populateButtons(ContextButtons controller) {
	}

	public String getLabel() {
		return null;
	}
}
