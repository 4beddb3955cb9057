package com.telvaza.tech.hm.pigeon;

import android.view.animation.Animation;

final class FlipAnimationListener implements Animation.AnimationListener
{
	final SendActivity activity;
	private final int index;

	FlipAnimationListener(SendActivity activity, int index)
	{
		this.activity = activity;
		this.index = index;
	}

	public final void onAnimationEnd(Animation animation)
	{
		this.activity.previewContainer.post(new FlipRunnable(this.activity, this.index));
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}

	public final void onAnimationStart(Animation animation)
	{
	}
}
