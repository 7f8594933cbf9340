package com.b.font;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * This class provides methods to configure a font.
 */
public final class FontConfig {
  
  private int size;
  private int color;
  /**
   * Starts and ends are paired by index and inclusive; both lists must keep the same length.
   */
  private ArrayList<Integer> rangeStarts;
  private ArrayList<Integer> rangeEnds;
  private int fallbackChar;
  private int padding;
  private int spacing;
  
  /**
   * Constructs a new font configuration with some sensible defaults.
   */
  public FontConfig() {
    size = 24;
    color = Color.WHITE;
    rangeStarts = new ArrayList<Integer>();
    rangeEnds = new ArrayList<Integer>();
    rangeStarts.add(32);
    rangeEnds.add(126);
    // Drawn in place of any character outside every range, so it must lie inside one.
    fallbackChar = 32;
    padding = 2;
    spacing = 2;
  }
  
  /**
   * Resets the font size to its default.
   */
  public final FontConfig resetSize() {
    this.size = 24;
    return this;
  }
  
  /**
   * Sets a wider padding around each glyph.
   */
  public final FontConfig withPadding() {
    // Padding is added on both sides of a glyph, so this widens each cell by 10 pixels.
    this.padding = 5;
    return this;
  }
  
  /**
   * Sets a wider spacing between glyph rows.
   */
  public final FontConfig withSpacing() {
    this.spacing = 6;
    return this;
  }
  
  protected final int getSize() {
    return size;
  }
  
  protected final int getColor() {
    return color;
  }
  
  /**
   * Returns the live list, so a font that applies this config shares it.
   */
  protected final ArrayList<Integer> getRangeStarts() {
    return rangeStarts;
  }

  protected final ArrayList<Integer> getRangeEnds() {
    return rangeEnds;
  }
  
  protected final int getFallbackChar() {
    return fallbackChar;
  }
  
  protected final int getPadding() {
    return padding;
  }
  
  protected final int getSpacing() {
    return spacing;
  }
}
