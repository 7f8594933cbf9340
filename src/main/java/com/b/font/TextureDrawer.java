/*
 * Declares a callback whose draw method receives the OpenGL ES GL10 context and a Scene.
 */
package com.b.font;

import javax.microedition.khronos.opengles.GL10;

public interface TextureDrawer {
  void draw(GL10 gl, Scene scene);
}
