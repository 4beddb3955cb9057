/*
 * Saves the activity's resultBitmap as a JPEG off the UI thread, then starts the message editor
 * with the saved path as an extra, using request code 2.
 */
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

  SaveImageThread(ImageEditorActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run(){
      try {
        String imagePath = BitmapUtils.saveBitmap(this.activity, this.activity.resultBitmap, "postcard.back.image.jpg", Bitmap.CompressFormat.JPEG);

        // The bitmap is recycled as soon as it is saved, so it must not be drawn or reused
        // afterwards.
        BitmapUtils.recycleBitmap(this.activity.resultBitmap);

        Intent intent = new Intent();
        intent.putExtra("postcard.back.image.path", imagePath);
        intent.setClass(this.activity, MessageEditorActivity.class);
        this.activity.startActivityForResult(intent, 2);
        BitmapUtils.recycleImageView((ImageView)this.activity.findViewById(R.id.iv_matrix));
      }catch (Exception exception) {
    	  exception.printStackTrace();
      } finally {
    	  // The processing dialog is dismissed whether the save succeeded or threw.
    	  this.activity.processingDialog.dismiss();
      }
    }
}
