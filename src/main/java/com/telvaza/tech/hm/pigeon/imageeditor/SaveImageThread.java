package com.telvaza.tech.hm.pigeon.imageeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telvaza.tech.hm.pigeon.R;
import com.telvaza.tech.hm.pigeon.messageditor.MessageEditorActivity;
import com.dorravio.utility.BitmapUtils;

final class SaveImageThread
  extends Thread
{
  final ImageEditorActivity activity;

  SaveImageThread(ImageEditorActivity paramImageEditorActivity)
  {
    this.activity = paramImageEditorActivity;
  }

  @Override
  public final void run(){
      try {
        String key = BitmapUtils.saveBitmap(this.activity, this.activity.resultBitmap, "postcard.back.image.jpg", Bitmap.CompressFormat.JPEG);

        BitmapUtils.recycleBitmap(this.activity.resultBitmap);

        Intent localIntent = new Intent();
        localIntent.putExtra("postcard.back.image.path", key);
        localIntent.setClass(this.activity, MessageEditorActivity.class);
        // Request code 2 identifies this result in the activity.
        this.activity.startActivityForResult(localIntent, 2);
        BitmapUtils.recycleImageView((ImageView)this.activity.findViewById(R.id.iv_matrix));
      }catch (Exception localException) {
    	  localException.printStackTrace();
      } finally {
    	  this.activity.processingDialog.dismiss();
      }
    }
}
