/*
 * Accumulates geometry for one colour as quads: each add method appends four vertices (x, y, z =
 * 0), six indices forming two triangles and four texture coordinate pairs. addQuad and
 * addRotatedQuad divide texture coordinates by the size set through setTextureSize. Plain quads
 * copy their bounds directly, rotated quads scale and rotate corners about a centre, and lines
 * become a strip of the given thickness between two points. The getters copy the lists into
 * primitive arrays, and clear empties them for refilling.
 */
package com.b.font;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * This class retains information for a 3D model. It provides methods
 * to add quads, textured quads, and lines.
 */
public final class MeshBuilder {
  
  private int color, textureWidth, textureHeight;
  /**
   * Every add method keeps these parallel lists in step: three floats per vertex here, two per
   * vertex in texCoords and six shorts per quad in indices.
   */
  private ArrayList<Float> vertices = new ArrayList<Float>();
  private ArrayList<Short> indices = new ArrayList<Short>();
  private ArrayList<Float> texCoords = new ArrayList<Float>();
  
  /**
   * Constructs a new model builder.
   * 
   * @param color The ARGB colour its quads are drawn in.
   */
  protected MeshBuilder(int color) {
    this.color = color;
  }
  
  /**
   * Call this before any add method, because texture coordinates are divided by these values; with
   * zero the float division yields infinity or NaN rather than an exception.
   */
  protected final void setTextureSize(int width, int height) {
    textureWidth = width;
    textureHeight = height;
  }
  
  protected final int getColor() {
    return color;
  }
  
  /**
   * Maps the source rectangle, in texture pixels, onto the screen rectangle rBounds, with corners
   * in the order top-left, bottom-left, bottom-right, top-right.
   */
  protected final void addQuad(Rect source, Rect rBounds) {
    vertices.add((float) rBounds.left);
    vertices.add((float) rBounds.top);
    vertices.add(0f);

    vertices.add((float) rBounds.left);
    vertices.add((float) rBounds.bottom);
    vertices.add(0f);

    vertices.add((float) rBounds.right);
    vertices.add((float) rBounds.bottom);
    vertices.add(0f);

    vertices.add((float) rBounds.right);
    vertices.add((float) rBounds.top);
    vertices.add(0f);
    
    // The last stored index is always the previous quad's corner 3, the highest it added, so one
    // more is the next free vertex: the first quad gets 0,1,2,0,2,3 and the second 4,5,6,4,6,7.
    // Beyond 32767 the short cast wraps negative.
    int indicesOffset = -1;
    if (!indices.isEmpty()) {
      indicesOffset = indices.get(indices.size() - 1);
    }
    indices.add((short) ((0) + (indicesOffset + 1)));
    indices.add((short) ((1) + (indicesOffset + 1)));
    indices.add((short) ((2) + (indicesOffset + 1)));

    indices.add((short) ((0) + (indicesOffset + 1)));
    indices.add((short) ((2) + (indicesOffset + 1)));
    indices.add((short) ((3) + (indicesOffset + 1)));
    
    // Texture corners follow the vertex order, so a left edge of 32 in a 256-wide texture becomes
    // 0.125.
    float[] textureCoordsX = new float[] {
      source.left, source.left,
      source.right, source.right
    };
    float[] textureCoordsY = new float[] {
      source.top, source.bottom,
      source.bottom, source.top
    };
    for (int i = 0; i < textureCoordsX.length; i++) {
      texCoords.add(textureCoordsX[i] / (float) textureWidth);
      texCoords.add(textureCoordsY[i] / (float) textureHeight);
    }
  }
  
  protected final void addRotatedQuad(
      Rect source,
      int rotateCenterX,
      int rotateCenterY,
      Rect quadBounds,
      int rotation, float scaleX, float scaleY) {
    
    // Converts degrees to radians, so 90 becomes pi/2.
    double rad = (double) rotation / 180 * Math.PI;
    double cosrad = Math.cos(rad);
    double sinrad = Math.sin(rad);

    float[] x = new float[] { quadBounds.left, quadBounds.left, quadBounds.right, quadBounds.right };
    float[] y = new float[] { quadBounds.top, quadBounds.bottom, quadBounds.bottom, quadBounds.top };

    for (int i = 0; i < x.length; i++) {
      // Scale values of -1 mirror the quad about the rotation centre before rotating; quad bounds
      // are relative to that centre.
      float quadX = scaleX * x[i];
      float quadY = scaleY * y[i];
      // Applies a standard 2D rotation, so with rotation 90 the corner (10, 0) becomes about (0,
      // 10) before the centre is added.
      float xNew = (float) (quadX * cosrad - quadY * sinrad);
      float yNew = (float) (quadY * cosrad + quadX * sinrad);
      vertices.add((float) rotateCenterX + xNew);
      vertices.add((float) rotateCenterY + yNew);
      vertices.add(0f);
    }
    
    int indicesOffset = -1;
    if (!indices.isEmpty()) {
      indicesOffset = indices.get(indices.size() - 1);
    }
    indices.add((short) ((0) + (indicesOffset + 1)));
    indices.add((short) ((1) + (indicesOffset + 1)));
    indices.add((short) ((2) + (indicesOffset + 1)));

    indices.add((short) ((0) + (indicesOffset + 1)));
    indices.add((short) ((2) + (indicesOffset + 1)));
    indices.add((short) ((3) + (indicesOffset + 1)));
    
    // Insets the source by half a texel on each edge, so a source spanning 0 to 16 samples from
    // 0.5 to 15.5.
    float border = 0.5f;
    float[] textureCoordsX = new float[] {
      source.left + border, source.left + border,
      source.right - border, source.right - border
    };
    float[] textureCoordsY = new float[] {
      source.top + border, source.bottom - border,
      source.bottom - border, source.top + border
    };
    for (int i = 0; i < textureCoordsX.length; i++) {
      texCoords.add(textureCoordsX[i] / (float) textureWidth);
      texCoords.add(textureCoordsY[i] / (float) textureHeight);
    }
  }
  
  protected final void addLine(
      Rect source, int x1, int y1, int x2, int y2,
      int thickness) {
    // The line's angle yields a perpendicular offset of half the thickness, truncated to int; for
    // (0,0) to (10,0) with thickness 4 the offsets are 0 and 2, giving corners (0,-2), (0,2),
    // (10,2), (10,-2).
    double rotation = Math.atan2((y2 - y1), (x2 - x1));
    double sinr = Math.sin(rotation);
    double cosr = Math.cos(rotation);
    int offsetX = (int) (sinr * thickness / 2.0);
    int offsetY = (int) (cosr * thickness / 2.0);
    
    vertices.add((float) (x1 + offsetX));
    vertices.add((float) (y1 - offsetY));
    vertices.add(0f);

    vertices.add((float) (x1 - offsetX));
    vertices.add((float) (y1 + offsetY));
    vertices.add(0f);

    vertices.add((float) (x2 - offsetX));
    vertices.add((float) (y2 + offsetY));
    vertices.add(0f);

    vertices.add((float) (x2 + offsetX));
    vertices.add((float) (y2 - offsetY));
    vertices.add(0f);
    
    int indicesOffset = -1;
    if (!indices.isEmpty()) {
      indicesOffset = indices.get(indices.size() - 1);
    }
    indices.add((short) ((0) + (indicesOffset + 1)));
    indices.add((short) ((1) + (indicesOffset + 1)));
    indices.add((short) ((2) + (indicesOffset + 1)));

    indices.add((short) ((0) + (indicesOffset + 1)));
    indices.add((short) ((2) + (indicesOffset + 1)));
    indices.add((short) ((3) + (indicesOffset + 1)));

    // The length is truncated to int, so (0,0) to (3,4) gives 5.
    int lineLength = (int) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    // X is not divided by the texture width: it runs from 0 to the integer quotient of length over
    // source width, so a length of 10 over a width of 4 gives 2.
    float[] textureCoordsX = new float[] {
      0, 0,
      lineLength / (source.right - source.left),
      lineLength / (source.right - source.left)
    };
    float[] textureCoordsY = new float[] {
      source.top, source.bottom,
      source.bottom, source.top
    };
    for (int i = 0; i < textureCoordsX.length; i++) {
      texCoords.add(textureCoordsX[i]);
      texCoords.add(textureCoordsY[i] / (float) textureHeight);
    }
  }
  
  /**
   * Clears the model builder.
   */
  protected final void clear() {
    // Keeps colour and texture size so the builder can be refilled.
    vertices.clear();
    indices.clear();
    texCoords.clear();
  }
  
  /**
   * Each getter builds a new primitive array from its list, and an empty builder yields null
   * rather than an empty array.
   */
  protected final float[] getVertices() {
    return toFloatArray(vertices.toArray(new Float[vertices.size()]));
  }
  
  protected final short[] getIndices() {
    return toShortArray(indices.toArray(new Short[indices.size()]));
  }
  
  protected final float[] getTexCoords() {
    return toFloatArray(texCoords.toArray(new Float[texCoords.size()]));
  }
  
  private static float[] toFloatArray(Float[] a) {
    if (a == null || a.length == 0) {
      return null;
    }
    float[] primitives = new float[a.length];
    for (int i = 0; i < a.length; i++) {
      primitives[i] = a[i];
    }
    return primitives;
  }
  
  private static short[] toShortArray(Short[] a) {
    if (a == null || a.length == 0) {
      return null;
    }
    short[] primitives = new short[a.length];
    for (int i = 0; i < a.length; i++) {
      primitives[i] = a[i];
    }
    return primitives;
  }
}
