package com.telvaza.tech.hm.pigeon;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.telvaza.tech.hm.pigeon.preview.Rotate3dAnimation;

final class FlipRunnable implements Runnable
{
	final SendActivity activity;
	private final int position;

	public FlipRunnable(SendActivity activity, int position)
	{
		this.activity = activity;
		this.position = position;
	}

	public final void run()
	{
		// Find the center of the container
		final float centerX = activity.previewContainer.getWidth() / 2.0f;
		final float centerY = activity.previewContainer.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		final Rotate3dAnimation rotation;
		if (position >= 0)
		{
			activity.listView.setVisibility(View.GONE);
			activity.pictureView.setVisibility(View.VISIBLE);
			activity.pictureView.requestFocus();

			rotation = new Rotate3dAnimation(90, 180, centerX, centerY, false);
		}
		else
		{
			activity.pictureView.setVisibility(View.GONE);
			activity.listView.setVisibility(View.VISIBLE);
			activity.listView.requestFocus();

			rotation = new Rotate3dAnimation(90, 0, centerX, centerY, false);
		}

		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		activity.previewContainer.startAnimation(rotation);
	}
}
