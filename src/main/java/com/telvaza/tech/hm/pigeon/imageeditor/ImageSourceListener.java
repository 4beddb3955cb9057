package com.telvaza.tech.hm.pigeon.imageeditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The 拍照/圖庫 choice of the image editor: 0 takes a photo into the temp file, 1 picks one from
 * the gallery.
 */
final class ImageSourceListener implements DialogInterface.OnClickListener
{
  final ImageEditorActivity activity;

  ImageSourceListener(ImageEditorActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if (which == 0) {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // The camera writes the full photo into the temp file instead of returning it in the result.
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageEditorActivity.getTempImageFile(this.activity)));
      // Here the camera uses request code 0 and the gallery 1. Any other item does nothing.
      this.activity.startActivityForResult(intent, 0);
    } else if (which == 1) {
      Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
      this.activity.startActivityForResult(intent, 1);
    }
  }
}
