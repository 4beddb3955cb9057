package com.telvaza.tech.hm.pigeon.imageeditor;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class PickupCodeHandler
  extends Handler
{
  final ImageEditorActivity activity;

  PickupCodeHandler(ImageEditorActivity paramImageEditorActivity)
  {
    this.activity = paramImageEditorActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    try{
      String str1 = "通知";
      String str2 = "通知";
      int what = 1;
      switch (paramMessage.what) {
      case 4:
        this.activity.loadingDialog.dismiss();
        str1 = "iBon 列印";
        str2 = "稍後將收到 iBon 取件號碼";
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
        AlertDialog localAlertDialog = new AlertDialog.Builder(this.activity).setTitle(str1).setMessage(str2).setPositiveButton("確定", new DismissClickListener(this)).show();
      }
    }catch (Exception localException){
      localException.printStackTrace();
      this.activity.runOnUiThread(this.activity.editorRunnable);
      this.activity.recycleAndFinish();
    }
    super.handleMessage(paramMessage);
  }
}
