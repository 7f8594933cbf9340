package com.b.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class holds a bitmap loaded into GL and the layers of quads
 * drawn with it. Each layer is drawn in its own colour.
 */
public abstract class Texture {
  
  /**
   * The id of the resource the bitmap is made from.
   */
  protected int resourceId;
  private int textureName;
  private int width, height;
  /**
   * One mesh for each ARGB colour, because the colour is set once per draw call and not per
   * vertex.
   */
  private SparseArray<MeshBuilder> layers = new SparseArray<MeshBuilder>();
  
  /**
   * Creates the bitmap to load into GL.
   * 
   * @param context The context to read resources from.
   * @return The bitmap.
   */
  protected abstract Bitmap createBitmap(Context context);
  
  /**
   * Returns a layer of this texture, creating it on first use.
   * 
   * @param color The layer's ARGB colour.
   * @return The layer.
   */
  protected final MeshBuilder getLayer(int color) {
    MeshBuilder layer = layers.get(color);
    if (layer == null) {
      layer = new MeshBuilder(color);
      // width and height are 0 until load runs. load then updates layers made before it.
      layer.setTextureSize(width, height);
      layers.put(color, layer);
    }
    return layer;
  }
  
  /**
   * Creates the bitmap and loads it into GL.
   * 
   * @param gl      The GL context.
   * @param context The context to read resources from.
   */
  protected final void load(GL10 gl, Context context) {
    Bitmap bitmap = createBitmap(context);
    width = bitmap.getWidth();
    height = bitmap.getHeight();
    int[] names = new int[1];
    gl.glGenTextures(1, names, 0);
    textureName = names[0];
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    // Lines repeat their source along their length.
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    // The pixels are already in GL, so the Java bitmap is no longer needed.
    bitmap.recycle();
    for (int i = 0; i < layers.size(); i++) {
      layers.valueAt(i).setTextureSize(width, height);
    }
  }
  
  /**
   * Draws every layer in its colour, then clears it.
   * 
   * @param gl The GL context.
   */
  protected final void draw(GL10 gl) {
    for (int i = 0; i < layers.size(); i++) {
      MeshBuilder layer = layers.valueAt(i);
      float[] vertices = layer.getVertices();
      // A layer whose getVertices gives null is skipped and not cleared.
      if (vertices == null) {
        continue;
      }
      short[] indices = layer.getIndices();
      int argb = layer.getColor();
      // Bound for every layer, since other textures may have been bound between calls.
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);
      // Example: 0x80FF0000 gives red 1, green 0, blue 0 and alpha 128/255. The mask undoes the
      // sign extension of the shift.
      gl.glColor4f(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f,
          ((argb >> 24) & 0xff) / 255f);
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, toBuffer(vertices));
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toBuffer(layer.getTexCoords()));
      // GL reads direct buffers in native order. Shorts take 2 bytes each, and floats 4 bytes in
      // toBuffer.
      ShortBuffer indexBuffer = ByteBuffer.allocateDirect(indices.length * 2)
          .order(ByteOrder.nativeOrder()).asShortBuffer();
      indexBuffer.put(indices).position(0);
      // Unsigned short indices limit a layer to 65536 vertices.
      gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
      // Cleared after drawing, so each frame must add its geometry again.
      layer.clear();
    }
  }
  
  private static FloatBuffer toBuffer(float[] a) {
    FloatBuffer buffer = ByteBuffer.allocateDirect(a.length * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer();
    buffer.put(a).position(0);
    return buffer;
  }
}
