package com.telvaza.tech.hm.pigeon.preview;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dorravio.utility.BitmapUtils;
import com.telvaza.tech.hm.pigeon.R;

/**
 * Shows the postcard's front and back from the paths that the message editor hands on.
 */
public class ActivityPreview extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preview);

		Bundle extras = getIntent().getExtras();
		// Without extras both views keep what the layout gives them.
		if (extras != null)
		{
			showImage(R.id.imageViewFront, extras.getString("postcard.front.image.path"));
			showImage(R.id.imageViewBack, extras.getString("postcard.back.image.path"));
		}
	}

	private void showImage(int viewId, String path)
	{
		// A missing path leaves the view alone; an unreadable file gives a null bitmap, which
		// empties the view.
		if (path != null)
		{
			((ImageView) findViewById(viewId)).setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}

	public void onClick(View v)
	{
		// Only the return button is handled; other ids are ignored.
		if (v.getId() == R.id.btn_return)
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The decoded bitmaps belong to this screen only, so they are taken off the views and
		// freed before the activity goes.
		BitmapUtils.clearImageView((ImageView) findViewById(R.id.imageViewFront));
		BitmapUtils.clearImageView((ImageView) findViewById(R.id.imageViewBack));
		super.onDestroy();
	}
}
