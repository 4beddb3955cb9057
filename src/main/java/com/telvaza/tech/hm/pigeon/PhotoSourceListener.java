package com.telvaza.tech.hm.pigeon;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The 拍照/圖庫 choice of MainActivity: 0 takes a photo into the temp file, 1 picks one from the
 * gallery.
 */
final class PhotoSourceListener implements DialogInterface.OnClickListener
{
	final PhotoPickClickListener listener;

	PhotoSourceListener(PhotoPickClickListener listener)
	{
		this.listener = listener;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		MainActivity activity = this.listener.activity;
		if (which == 0)
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full photo into the temp file instead of returning it in the
			// result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MainActivity.getTempImageFile(activity)));
			// Request code 2 is the camera and 1 the gallery. Any other item does nothing.
			activity.startActivityForResult(intent, 2);
		}
		else if (which == 1)
		{
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, 1);
		}
	}
}
