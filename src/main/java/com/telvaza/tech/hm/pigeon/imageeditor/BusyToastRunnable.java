/*
 * Shows a long toast asking the user to try again later; it must run on the UI thread, as Toast
 * requires.
 */
package com.telvaza.tech.hm.pigeon.imageeditor;

import android.widget.Toast;

final class BusyToastRunnable
  implements Runnable
{
  final ImageEditorActivity activity;

  BusyToastRunnable(ImageEditorActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    Toast.makeText(this.activity, "伺服器忙錄中，請稍後再試..", Toast.LENGTH_LONG).show();
  }
}
