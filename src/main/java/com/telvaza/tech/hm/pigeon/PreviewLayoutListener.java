package com.telvaza.tech.hm.pigeon;

import android.view.ViewTreeObserver;
import android.view.Window;

final class PreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final SendActivity activity;

	PreviewLayoutListener(SendActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onGlobalLayout()
	{
		if(this.activity.statusBarHeight == 0)
		{
			android.graphics.Rect r = new android.graphics.Rect();
        	Window w = this.activity.getWindow();
        	w.getDecorView().getWindowVisibleDisplayFrame(r);
        	this.activity.statusBarHeight = r.top;
			this.activity.secondImageView.doNothingAlt();
			this.activity.secondImageView.doNothing();
		}
	}
}
