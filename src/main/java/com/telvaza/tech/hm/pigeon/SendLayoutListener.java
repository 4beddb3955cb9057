package com.telvaza.tech.hm.pigeon;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.view.Window;

final class SendLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final SendActivity activity;

	SendLayoutListener(SendActivity activity)
	{
		this.activity = activity;
	}

	public final void onGlobalLayout()
	{
		if(this.activity.statusBarHeight == 0)
        {
        	Rect r = new Rect();
        	Window w = this.activity.getWindow();
        	w.getDecorView().getWindowVisibleDisplayFrame(r);
        	this.activity.statusBarHeight = r.top;
        	this.activity.mainImageView.getMeasuredHeight();
        	this.activity.mainImageView.getMeasuredWidth();
        	Rect frame = new Rect();
            Point offset = new Point();
            this.activity.mainImageView.getGlobalVisibleRect(frame, offset);
            this.activity.mainImageView.doNothingAlt();
            this.activity.mainImageView.doNothing();
        }
	}
}
