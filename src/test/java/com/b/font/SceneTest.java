/*
 * Checks Scene and FontTexture under Robolectric. drawFrame builds a Scene with the same four
 * textures and font configuration the game uses. It then runs surface creation, an 800 by 480
 * surface change and one frame against a proxied GL10 that records into the test's fields each
 * call name and every vertex array it receives. The assertions read those records: how many glDraw
 * calls were made and which vertices each carried. A separate test renders the font bitmap
 * natively and inspects its pixels.
 */
package com.b.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import uk.co.quasatro.quasatro.R;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

  /**
   * JUnit makes a new instance for each test, so these records start empty every time.
   */
  private final List<String> calls = new ArrayList<>();
  private final List<float[]> vertices = new ArrayList<>();
  private int frames;

  /** A GL10 stand-in that records the calls it gets and the vertices it is given. */
  private GL10 gl() {
    return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
        (proxy, method, args) -> {
          calls.add(method.getName());
          // Writing calls.size() into the requested slot gives each loaded texture a distinct
          // nonzero name.
          if (method.getName().equals("glGenTextures")) {
            ((int[]) args[1])[(int) args[2]] = calls.size();
          } else if (method.getName().equals("glVertexPointer")) {
            // Reading a duplicate leaves the position of the buffer handed to GL untouched.
            FloatBuffer buffer = ((FloatBuffer) args[3]).duplicate();
            float[] v = new float[buffer.remaining()];
            buffer.get(v);
            vertices.add(v);
          }
          return null;
        });
  }

  /** Sets the scene up as Main does and draws one frame. */
  private void drawFrame(TextureDrawer drawer) {
    Scene scene = new Scene(RuntimeEnvironment.getApplication(), new int[] {
        R.drawable.starmap_background, R.drawable.grid, R.drawable.lines, R.string.AudiowideFont},
        (gl, s) -> {
          frames++;
          drawer.draw(gl, s);
        });
    scene.prepare();
    scene.setConfig(new FontConfig().resetSize().withSpacing().withPadding());
    GL10 gl = gl();
    scene.onSurfaceCreated(gl, null);
    scene.onSurfaceChanged(gl, 800, 480);
    scene.onDrawFrame(gl);
  }

  @Test
  public void frameDrawsWhatWasDrawn() {
    drawFrame((gl, s) -> {
      assertEquals(800, s.getWidth());
      s.drawSprite(R.drawable.grid, new Rect(0, 0, 16, 16), 100, 50, new Rect(-8, -8, 8, 8), 0, 1f, 1f);
      s.draw(R.drawable.lines, new Rect(0, 0, 32, 8), 10, 20, 110, 20, 12);
      s.draw(R.string.AudiowideFont, "Hi", 200, 100, Color.WHITE);
    });
    assertEquals(1, frames);
    // Each texture whose layer holds quads issues one glDrawElements; the grid, the lines and the
    // font each received content this frame, giving three.
    assertEquals(3, calls.stream().filter(c -> c.startsWith("glDraw")).count());
    // Textures are flushed in the order given to the constructor, so index 0 holds the grid
    // sprite, 1 the line and 2 the text; two glyphs of four corners with three coordinates each
    // give 24 floats.
    assertEquals(3, vertices.size());
    // The sprite's rectangle around its point, then the line's ends widened by half its thickness.
    assertArrayEquals(new float[] {92, 42, 0, 92, 58, 0, 108, 58, 0, 108, 42, 0}, vertices.get(0), 0f);
    assertArrayEquals(new float[] {10, 14, 0, 10, 26, 0, 110, 26, 0, 110, 14, 0}, vertices.get(1), 0f);
    // One quad per glyph.
    assertEquals(2 * 4 * 3, vertices.get(2).length);
  }

  /** The glyph texture keeps a descender inside its cell, clear of the spacing below the row. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void descenderStaysAboveTheRowSpacing() {
    Context context = RuntimeEnvironment.getApplication();
    FontTexture font = new FontTexture(
        Typeface.createFromAsset(context.getAssets(), context.getString(R.string.AudiowideFont)));
    font.applyConfig(new FontConfig().resetSize().withSpacing().withPadding());
    Bitmap bitmap = font.createBitmap(context);
    SparseArray<Rect> cells = ReflectionHelpers.getField(font, "glyphRects");
    Rect g = cells.get('g');
    int inked = 0;
    // Every pixel of the 'g' cell is scanned, and any non-transparent one must lie above the
    // cell's last six rows.
    for (int y = g.top; y < g.bottom; y++) {
      for (int x = g.left; x < g.right; x++) {
        if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
          assertTrue("ink at row " + (y - g.top), y < g.bottom - 6);
          inked++;
        }
      }
    }
    // Without ink the loop would pass vacuously, so at least one pixel must have been drawn.
    assertTrue(inked > 0);
  }

  @Test
  public void emptyFrameDrawsNothing() {
    drawFrame((gl, s) -> { });
    assertEquals(1, frames);
    // Nothing was added during the frame, so flush issues no glDraw call and GL is given no
    // vertices.
    assertEquals(0, calls.stream().filter(c -> c.startsWith("glDraw")).count());
    assertEquals(0, vertices.size());
  }
}
