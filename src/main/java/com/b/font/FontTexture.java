package com.b.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

/**
 * This class provides an implementation of {@link Texture} for
 * rendering text.
 */
public class FontTexture extends Texture {
  
  private int size;
  private int color;
  private ArrayList<Integer> rangeStarts;
  private ArrayList<Integer> rangeEnds;
  private int fallbackChar;
  private int padding;
  private int spacing;
  private int lineHeight;
  private int ascent;
  private int descent;
  private SparseIntArray glyphWidths;
  private SparseArray<Rect> glyphRects;
  private int cellWidth;
  private int cellHeight;
  private Typeface typeface;
  
  /**
   * Constructs a new font with a specified typeface.
   * 
   * @param typeface The typeface to use.
   */
  public FontTexture(Typeface typeface) {
    size = 24;
    color = Color.WHITE;
    rangeStarts = new ArrayList<Integer>();
    rangeEnds = new ArrayList<Integer>();
    rangeStarts.add(32);
    rangeEnds.add(126);
    fallbackChar = 32;
    padding = 2;
    // Differs from the FontConfig default of 2, so applying a config changes row spacing.
    spacing = 4;
    this.typeface = typeface;
  }
  
  /**
   * Applies the configuration to this font.
   * @param config The configuration to apply.
   */
  protected final void applyConfig(FontConfig config) {
    size = config.getSize();
    color = config.getColor();
    // The range lists are shared with the config rather than copied.
    rangeStarts = config.getRangeStarts();
    rangeEnds = config.getRangeEnds();
    fallbackChar = config.getFallbackChar();
    padding = config.getPadding();
    spacing = config.getSpacing();
  }
  
  /**
   * Draws text to be rendered.
   * 
   * @param text   The text to draw.
   * @param x      The x coordinate of the center of the text.
   * @param y      The y coordinate of the center of the text.
   * @param argb   The ARGB colour to draw in.
   */
  protected final void drawText(String text, int x, int y, int argb) {
    int textWidth = 0;
    for (int i = 0; i < text.length(); i++) {
      // Characters missing from the table count the fallback width, as they advance below.
      textWidth += glyphWidths.get(text.charAt(i), glyphWidths.get(fallbackChar));
    }
    // Centres the run on x; for example, a 60 pixel run at x 100 with padding 2 starts at 68.
    int gridX = x - (padding + textWidth / 2);
    int gridY = y - cellHeight / 2;
    Rect rBounds = new Rect();
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      // Glyph tables exist only after createBitmap has run; calling earlier fails on null tables.
      Rect glyphRect = glyphRects.get(ch);
      int glyphAdvance = glyphWidths.get(ch);
      if (glyphRect == null) {
        glyphRect = glyphRects.get(fallbackChar);
        glyphAdvance = glyphWidths.get(fallbackChar);
      }
      rBounds.set(gridX, gridY, gridX + cellWidth, gridY + cellHeight);
      getLayer(argb).addQuad(glyphRect, rBounds);
      gridX += glyphAdvance;
    }
  }
  
  @Override
  protected final Bitmap createBitmap(Context context) {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setTypeface(typeface);
    paint.setTextSize(size);
    paint.setColor(color);
    paint.setTextAlign(Paint.Align.LEFT);
    Paint.FontMetrics metrics = paint.getFontMetrics();
    // Uses top and bottom rather than ascent and descent so tall accents fit within a row.
    lineHeight = (int) Math.ceil(Math.abs(metrics.bottom) + Math.abs(metrics.top));
    ascent = (int) Math.ceil(Math.abs(metrics.ascent));
    descent = (int) Math.ceil(Math.abs(metrics.descent));
    glyphWidths = new SparseIntArray();
    int maxGlyphWidth = 0;
    char[] str = new char[2];
    float[] widths = new float[2];
    for (int i = 0; i < rangeStarts.size(); i++) {
      // Values are narrowed to char, so ranges above 0xFFFF wrap.
      char rangeStart = (char) (int) rangeStarts.get(i);
      char rangeEnd = (char) (int) rangeEnds.get(i);
      for (char c = rangeStart; c <= rangeEnd; c++){
        str[0] = c;
        paint.getTextWidths(str, 0, 1, widths);
        int charWidth = (int) Math.ceil(widths[0]);
        glyphWidths.put(c, charWidth);
        if (charWidth > maxGlyphWidth){
          maxGlyphWidth = charWidth;
        }
      }
    }
    // With a widest glyph of 14 and padding 2 a cell is 18 wide; the larger of width and height
    // picks the texture size.
    cellWidth = maxGlyphWidth + 2 * padding;
    cellHeight = lineHeight + spacing;
    int neededCellSize = cellWidth > cellHeight ? cellWidth : cellHeight;
    int textureSize;
    // Square power-of-two sizes keep older GL versions able to sample the texture.
    if (neededCellSize <= 24) {
      textureSize = 256;
    } else if (neededCellSize <= 40) {
      textureSize = 512;
    } else if (neededCellSize <= 80) {
      textureSize = 1024;
    } else if (neededCellSize <= 160) {
      textureSize = 2048;
    } else {
      textureSize = 4096;
    }
    // ALPHA_8 keeps only coverage, so the paint color does not reach the bitmap.
    Bitmap bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ALPHA_8);
    Canvas canvas = new Canvas(bitmap);
    bitmap.eraseColor(0);
    glyphRects = new SparseArray<Rect>();
    int x = 0;
    int y = 0;
    for (int i = 0; i < rangeStarts.size(); i++){
      char rangeStart = (char) (int) rangeStarts.get(i);
      char rangeEnd = (char) (int) rangeEnds.get(i);
      for (char c = rangeStart; c <= rangeEnd; c++) {
        str[0] = c;
        // Baseline sits the descent above the line's bottom, so descenders stay in the cell and
        // the spacing pixels below each row stay clear.
        canvas.drawText(str, 0, 1, x + padding, y + cellHeight - spacing - descent, paint);
        glyphRects.put(c, new Rect(x, y, x + cellWidth, y + cellHeight));
        x += cellWidth;
        // Wraps before a cell would cross the right edge; there is no check against the bottom
        // edge.
        if (x + cellWidth > textureSize) {
          x = 0;
          y += cellHeight;
        }
      }
    }
    return bitmap;
  }
  
}
