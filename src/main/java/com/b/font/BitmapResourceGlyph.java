package com.b.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * This class implements the {@link Texture} class to use the contents
 * of a drawable resource.
 */
public final class BitmapResourceGlyph extends Texture {
  
  /**
   * Constructs a new bitmap resource texture.
   * 
   * @param resourceId The id of the drawable resource.
   * @see Texture#resourceId
   */
  public BitmapResourceGlyph(int resourceId) {
    this.resourceId = resourceId;
  }
  
  @Override
  protected final Bitmap createBitmap(Context context) {
    // Decoding happens on each call, so callers own the returned bitmap; the id must name a bitmap
    // drawable.
    return BitmapFactory.decodeResource(context.getResources(), resourceId);
  }
}
