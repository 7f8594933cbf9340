package com.b.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class renders a scene: on each frame its {@link TextureDrawer} adds
 * sprites, lines and text, which are then drawn grouped by texture, in the
 * order the textures were given.
 */
public final class Scene implements GLSurfaceView.Renderer {
  
  /**
   * Scene keeps no locking: prepare and setConfig run before setRenderer, and later texture loads
   * happen on the GL thread during drawing.
   */
  private Context context;
  private int[] textureIds;
  private TextureDrawer drawer;
  /**
   * Keyed by the id that was asked for. A string id and the drawable it names therefore get
   * separate textures.
   */
  private SparseArray<Texture> textures = new SparseArray<Texture>();
  /**
   * Sets the load order in onSurfaceCreated and the draw order in flush.
   */
  private ArrayList<Texture> order = new ArrayList<Texture>();
  private Texture background;
  /**
   * Set by onDrawFrame and null before the first frame. A texture first asked for before then is
   * loaded by onSurfaceCreated instead.
   */
  private GL10 gl;
  private int width, height;
  
  /**
   * Constructs a new scene.
   * 
   * @param context    The context to read resources from.
   * @param textureIds The drawable resources, and string resources naming a
   *                   font asset, to draw with.
   * @param drawer     The drawer called on each frame.
   */
  public Scene(Context context, int[] textureIds, TextureDrawer drawer) {
    this.context = context;
    this.textureIds = textureIds;
    this.drawer = drawer;
  }
  
  /**
   * Builds a texture for each id.
   */
  public final void prepare() {
    for (int id : textureIds) {
      addTexture(id);
    }
  }
  
  /**
   * Applies a configuration to every font.
   * 
   * @param config The configuration to apply.
   */
  public final void setConfig(FontConfig config) {
    for (Texture texture : order) {
      if (texture instanceof FontTexture) {
        ((FontTexture) texture).applyConfig(config);
      }
    }
  }
  
  /**
   * A drawable id gives its bitmap. A string id names either a drawable (a
   * level background) or a font asset.
   */
  private Texture addTexture(int id) {
    Resources resources = context.getResources();
    Texture texture;
    if ("string".equals(resources.getResourceTypeName(id))) {
      String path = resources.getString(id);
      // Example: "fonts/x.ttf" gives "x". A name whose only dot is its first character keeps it,
      // since the dot index must be above 0.
      String name = path.substring(path.lastIndexOf('/') + 1);
      if (name.lastIndexOf('.') > 0) {
        name = name.substring(0, name.lastIndexOf('.'));
      }
      // getIdentifier gives 0 when the id's package has no drawable of that name, and the path is
      // then read as a font asset.
      int drawableId = resources.getIdentifier(name, "drawable", resources.getResourcePackageName(id));
      if (drawableId != 0) {
        texture = new BitmapResourceGlyph(drawableId);
      } else {
        texture = new FontTexture(Typeface.createFromAsset(context.getAssets(), path));
      }
    } else {
      texture = new BitmapResourceGlyph(id);
    }
    textures.put(id, texture);
    order.add(texture);
    return texture;
  }
  
  /**
   * Returns the texture of an id, loading one not given to the constructor.
   */
  private Texture getTexture(int id) {
    Texture texture = textures.get(id);
    if (texture == null) {
      texture = addTexture(id);
      // Without a surface yet, onSurfaceCreated loads it.
      if (gl != null) {
        texture.load(gl, context);
      }
    }
    return texture;
  }
  
  @Override
  public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // This GL state is set once for each new surface. Every texture is loaded again below, since
    // textures from an earlier context no longer exist.
    gl.glClearColor(0f, 0f, 0f, 1f);
    gl.glDisable(GL10.GL_DEPTH_TEST);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    for (Texture texture : order) {
      texture.load(gl, context);
    }
  }
  
  @Override
  public final void onSurfaceChanged(GL10 gl, int width, int height) {
    this.width = width;
    this.height = height;
    gl.glViewport(0, 0, width, height);
    // Screen coordinates: the origin is the top left corner.
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // Near -1 and far 1 keep vertices at z 0.
    gl.glOrthof(0, width, height, 0, -1, 1);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
  }
  
  @Override
  public final void onDrawFrame(GL10 gl) {
    // Kept so that getTexture can load, on this thread, a texture first asked for during drawing.
    this.gl = gl;
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    drawer.draw(gl, this);
    // The drawer only adds geometry. Nothing reaches GL until this flush.
    flush(gl);
  }
  
  /**
   * Draws everything added so far, the background first, so what is added
   * later is drawn on top.
   * 
   * @param gl The GL context.
   */
  public final void flush(GL10 gl) {
    // The background is also in order. This first draw clears its layers, so the loop below draws
    // nothing more for it.
    if (background != null) {
      background.draw(gl);
    }
    for (Texture texture : order) {
      texture.draw(gl);
    }
  }
  
  public final int getWidth() {
    return width;
  }
  
  public final int getHeight() {
    return height;
  }
  
  /**
   * Draws a line repeating a source area along it.
   */
  public final void draw(int tex, Rect src, int x1, int y1, int x2, int y2, int thickness) {
    getTexture(tex).getLayer(Color.WHITE).addLine(src, x1, y1, x2, y2, thickness);
  }
  
  /**
   * Draws a source area into a destination rectangle.
   */
  public final void drawTexture(int tex, Rect src, Rect dst) {
    getTexture(tex).getLayer(Color.WHITE).addQuad(src, dst);
  }
  
  /**
   * Draws a source area at a point, dst being relative to it, rotated by
   * degrees about it and scaled.
   */
  public final void drawSprite(int tex, Rect src, int x, int y, Rect dst, int rotation, float sx, float sy) {
    getTexture(tex).getLayer(Color.WHITE).addRotatedQuad(src, x, y, dst, rotation, sx, sy);
  }
  
  /**
   * Draws text centred on a point in a colour.
   */
  public final void draw(int fontId, String text, int x, int y, int argb) {
    ((FontTexture) getTexture(fontId)).drawText(text, x, y, argb);
  }
  
  /**
   * Draws the background tinted. The texture id is not passed: it is the
   * first texture given (Main gives R.drawable.starmap_background first, and
   * draws it nowhere else).
   */
  public final void draw(Rect src, int x, int y, Rect dst, float sx, float sy, int tint) {
    // The background must be the first id given. An empty textureIds throws here.
    getTexture(textureIds[0]).getLayer(tint).addRotatedQuad(src, x, y, dst, 0, sx, sy);
  }
  
  /**
   * Draws a level background, beneath everything else; bgId is a drawable or
   * a string naming one.
   */
  public final void drawBackground(int bgId, Rect src, Rect dst) {
    // Stays set after this frame. Later frames draw it first even when nothing is added to it.
    background = getTexture(bgId);
    background.getLayer(Color.WHITE).addQuad(src, dst);
  }
}
