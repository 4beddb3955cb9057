/*
 * Performs one fit-animation step on the UI thread, scaling imageMatrix by the task's factor about
 * the last pinch point.
 */
package com.telvaza.tech.hm.pigeon.imageeditor;

final class ScaleRunnable
  implements Runnable
{
  final ZoomAnimTask task;

  ScaleRunnable(ZoomAnimTask task)
  {
    this.task = task;
  }

  @Override
  public final void run()
  {
	  this.task.view.imageMatrix.postScale(this.task.scaleFactor, this.task.scaleFactor, this.task.view.pivotX, this.task.view.pivotY);
	  this.task.view.imageTarget.setImageMatrix(this.task.view.imageMatrix);
  }
}
