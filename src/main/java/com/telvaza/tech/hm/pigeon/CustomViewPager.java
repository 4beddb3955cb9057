package com.telvaza.tech.hm.pigeon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The send screen's pager: its tabs choose the page, and once swiping is disabled a finger no
 * longer moves the pages, while the pages still get their own touches.
 */
public class CustomViewPager extends ViewPager
{
	private boolean swipeEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final void selectPage(int position)
	{
		// Still works after disableSwipe, which is how the tabs change the page.
		setCurrentItem(position);
	}

	public final void disableSwipe()
	{
		swipeEnabled = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// While disabled the pager never intercepts, so child views still get every touch.
		return swipeEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false here leaves drags unhandled, so pages do not move by swiping.
		return swipeEnabled && super.onTouchEvent(event);
	}
}
