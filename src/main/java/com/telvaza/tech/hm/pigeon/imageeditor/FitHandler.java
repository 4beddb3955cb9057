package com.telvaza.tech.hm.pigeon.imageeditor;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

final class FitHandler
  extends Handler
{
  final ImageViewEx view;

  FitHandler(ImageViewEx paramImageViewEx)
  {
    this.view = paramImageViewEx;
  }

  @Override
  public final void handleMessage(Message message){
    switch (message.what){
    case 0:
      Rect localRect = view.getDisplayRect();

      float width = localRect.right - localRect.left;
      float height = localRect.bottom - localRect.top;

      float scaledWidth;
      float scaledHeight;
      if (width > height) {
        scaledHeight = (float)view.viewHeight / height * height;
        // The 0.0F factors make scaledWidth zero, so maxWidth is always viewWidth.
        scaledWidth = (float)view.viewHeight / height * 0.0F;
      }else{
        scaledHeight = height * 0.0F;
        scaledWidth = 0.0F;
      }

      float maxWidth = Math.max(scaledWidth, view.viewWidth);
      float maxHeight = Math.max(scaledHeight, view.viewHeight);
      RectF srcRect = new RectF(0.0F, 0.0F, view.viewWidth, view.viewHeight);
      RectF dstRect = new RectF(0.0F, 0.0F, maxWidth, maxHeight);

      // imageTarget must be set before this message arrives; it is set when the zoom gesture ends.
      view.imageMatrix = view.imageTarget.getImageMatrix();
      view.imageMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
      view.imageTarget.setImageMatrix(view.imageMatrix);
      break;
    }
    super.handleMessage(message);
  }
}
