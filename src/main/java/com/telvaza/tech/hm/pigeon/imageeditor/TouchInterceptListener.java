package com.telvaza.tech.hm.pigeon.imageeditor;

import android.view.MotionEvent;
import android.view.View;

final class TouchInterceptListener
  implements View.OnTouchListener
{
  final ImageEditorActivity activity;

  TouchInterceptListener(ImageEditorActivity paramImageEditorActivity)
  {
    this.activity = paramImageEditorActivity;
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Keep the parent from stealing the gesture while a finger is down
    switch (paramMotionEvent.getAction()) {
    case MotionEvent.ACTION_DOWN:
      paramView.getParent().requestDisallowInterceptTouchEvent(true);
      break;
    case MotionEvent.ACTION_UP:
      paramView.getParent().requestDisallowInterceptTouchEvent(false);
    }

    // Hands the event to the view directly and always consumes it.
    paramView.onTouchEvent(paramMotionEvent);
    return true;
  }
}
