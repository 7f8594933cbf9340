package uk.co.quasatro.quasatro;

import java.util.ArrayList;
import java.util.Collections;

public final class SpriteSet {
	public SpriteSet(String theName) {
		name = theName;
	}
	
	// Sort the frames:
	public final void sortFrames() {
		Collections.sort(frames);
	}
	
	/**
	 * Each frame lasts 25 ms and the animation loops, so at 4 frames an elapsed time of 130 ms
	 * gives frame 5 % 4 = 1. An empty set throws.
	 */
	public TileSprite frameAtTime(int theElapsed) {
		// Calculate frame number (25ms increments):
		if (frames.size() == 1) {
			return frames.get(0);
		} else {
			// The modulo keeps the index in range for non-negative time, so the fallback is only
			// reached for negative time.
			int currentFrame = (theElapsed/25)%frames.size();
			// If there are fewer frames than necessary, use the last one:
			if (currentFrame < frames.size()) {
				return frames.get(currentFrame);
			} else {
				return frames.get(frames.size()-1);
			}
		}
	}

	public int getMaxWidth() {
		return maxWidth;
	}
	
	public int getMaxHeight() {
		return maxHeight;
	}

	public void addFrame(int number, int textureX, int textureY, int width,
			int height, int xOffset, int yOffset, int textureId, int xVisible,
			int yVisible) {
		// The frame's texture id is also recorded once in textureIds.
		frames.add(new TileSprite(number, textureX, textureY, width, height,
				xOffset, yOffset, xVisible, yVisible, textureId));
		// Keep track of maximum size:
		if (maxWidth < width) {
			maxWidth = width;
		}
		if (maxHeight < height) {
			maxHeight = height;
		}
		if (!textureIds.contains(textureId)) {
			textureIds.add(textureId);
		}
	}
	
	public ArrayList<Integer> getTextureIds() {
		return textureIds;
	}
	
	public TileSprite frameAtFraction(float fraction) {
		// A fraction of 1 or more would go past the end, so it is clamped to the last frame.
		int currentFrame = (int) (fraction * frames.size());
		// If there are fewer frames than necessary, use the last one:
		if (currentFrame < frames.size()) {
			return frames.get(currentFrame);
		} else {
			return frames.get(frames.size()-1);
		}
	}
	
	/**
	 * The same 25 ms loop, counting back from the last frame.
	 */
	public TileSprite frameAtReverseTime(int theElapsed) {
		// Calculate frame number (25ms increments):
		if (frames.size() == 1) {
			return frames.get(0);
		} else {
			int currentFrame = (theElapsed/25)%frames.size();
			// If there are fewer frames than necessary, use the first one:
			if (currentFrame < frames.size()) {
				return frames.get(frames.size()-currentFrame-1);
			} else {
				return frames.get(0);
			}
		}
	}
	
	
	@Override
	public final String toString() {
		return name;
	}
	
	// ****************************************************************
	// ATTRIBUTES
	// ****************************************************************

	private int maxWidth = 0;
	private int maxHeight = 0;
	private String name;
	private ArrayList<TileSprite> frames = new ArrayList<>();
	private ArrayList<Integer> textureIds = new ArrayList<>();
}
