/*
 * Forwards every touch to the view's own onTouchEvent and consumes it, holding off parent
 * interception from finger down until finger up.
 */
package com.telvaza.tech.hm.pigeon.imageeditor;

import android.view.MotionEvent;
import android.view.View;

final class TouchInterceptListener
  implements View.OnTouchListener
{
  final ImageEditorActivity activity;

  TouchInterceptListener(ImageEditorActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    // Keep the parent from stealing the gesture while a finger is down
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      view.getParent().requestDisallowInterceptTouchEvent(true);
      break;
    case MotionEvent.ACTION_UP:
      view.getParent().requestDisallowInterceptTouchEvent(false);
    }

    // Returning true marks the event consumed, whatever onTouchEvent returned.
    view.onTouchEvent(event);
    return true;
  }
}
