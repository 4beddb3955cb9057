/*
 * Repeats an edit-button click every 50 ms during a long press by calling onEditClick and posting
 * a fresh copy of itself; while pendingCancel is set it reschedules without clicking, and with
 * neither flag set the chain stops.
 */
package com.telvaza.tech.hm.pigeon.imageeditor;

import android.view.View;

final class RepeatClickRunnable
  implements Runnable
{
  final ImageEditorActivity activity;
  private volatile int resId;

  public RepeatClickRunnable(ImageEditorActivity activity, int resId)
  {
    this.activity = activity;
    this.resId = resId;
  }

  @Override
  public final void run(){
    if (this.activity.longPressActive){
      View view = this.activity.findViewById(this.resId);
      this.activity.onEditClick(view);
      this.activity.handler.postDelayed(new RepeatClickRunnable(this.activity, resId), 50L);
    }else if (this.activity.pendingCancel) {
      this.activity.handler.postDelayed(new RepeatClickRunnable(this.activity, resId), 50L);
    }
  }
}
