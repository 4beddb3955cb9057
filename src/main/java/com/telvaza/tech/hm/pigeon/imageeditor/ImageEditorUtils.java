package com.telvaza.tech.hm.pigeon.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorravio.utility.BitmapUtils;

public final class ImageEditorUtils
{
  /**
   * The back image that SaveImageThread saved, scaled to the given width; null when none is saved.
   */
  public static Bitmap createPreviewBitmap(Context context, int width)
  {
    // decodeFile gives null for a missing or unreadable file, which covers the case of none saved.
    Bitmap back = BitmapFactory.decodeFile(context.getFileStreamPath("postcard.back.image.jpg").getAbsolutePath());
    if (back == null) {
      return null;
    }
    // One factor for both axes keeps the aspect ratio: 1200 wide to 300 gives 0.25.
    float scale = width / (float) back.getWidth();
    Bitmap preview = BitmapUtils.scaleBitmap(back, scale, scale);
    // scaleBitmap returns a new bitmap, so the full-size one can be freed at once.
    BitmapUtils.recycleBitmap(back);
    return preview;
  }
}
