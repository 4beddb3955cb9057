/*
 * Turns status codes into dialogs: 4 closes the loading dialog and announces that a print pickup
 * number will arrive later, 5 only closes it, and any other code shows an alert whose title and
 * text are both the generic notice string.
 */
package com.telvaza.tech.hm.pigeon.imageeditor;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class PickupCodeHandler
  extends Handler
{
  final ImageEditorActivity activity;

  PickupCodeHandler(ImageEditorActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message message)
  {
    try{
      String title = "通知";
      String text = "通知";
      int what = 1;
      switch (message.what) {
      case 4:
        this.activity.loadingDialog.dismiss();
        title = "iBon 列印";
        text = "稍後將收到 iBon 取件號碼";
        break;
      case 5:
        this.activity.loadingDialog.dismiss();
        what = 0;
      case 0:
      case 1:
      case 2:
      case 3:
      }
      if (what != 0){
        new AlertDialog.Builder(this.activity).setTitle(title).setMessage(text).setPositiveButton("確定", new DismissClickListener(this)).show();
      }
    }catch (Exception exception){
      // On any failure the busy toast is posted and the activity is recycled and finished.
      exception.printStackTrace();
      this.activity.runOnUiThread(this.activity.busyToast);
      this.activity.recycleAndFinish();
    }
    super.handleMessage(message);
  }
}
