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

  FitHandler(ImageViewEx view)
  {
    this.view = view;
  }

  @Override
  public final void handleMessage(Message message){
    switch (message.what){
    case 0:
      Rect rect = view.getDisplayRect();

      float width = rect.right - rect.left;
      float height = rect.bottom - rect.top;

      float scaledWidth;
      float scaledHeight;
      // The shown image is scaled so that its shorter side fills the view, keeping its shape.
      if (width > height) {
        scaledHeight = (float)view.viewHeight / height * height;
        scaledWidth = (float)view.viewHeight / height * width;
      }else{
        scaledHeight = (float)view.viewWidth / width * height;
        scaledWidth = view.viewWidth;
      }

      float maxWidth = Math.max(scaledWidth, view.viewWidth);
      float maxHeight = Math.max(scaledHeight, view.viewHeight);
      // The new matrix maps the whole drawable, as getDisplayRect read its bounds, onto that size.
      RectF srcRect = new RectF(view.drawableBounds);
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
