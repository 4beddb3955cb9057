package com.telvaza.tech.hm.pigeon;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class QuickScroller extends Scroller
{
	private int duration = 1500;

	public QuickScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	public final void useFastDuration()
	{
		this.duration = 450;
	}

	public final void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	public final void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
}
