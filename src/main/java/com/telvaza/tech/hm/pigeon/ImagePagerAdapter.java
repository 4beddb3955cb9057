package com.telvaza.tech.hm.pigeon;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public final class ImagePagerAdapter extends android.support.v4.view.PagerAdapter
{
	final SendActivity activity;
	public List views;

	public ImagePagerAdapter(SendActivity activity, List views)
	{
		this.activity = activity;
		this.views = views;
	}

	@Override
	public final int getCount()
	{
		return this.views.size();
	}

	@Override
	public final Object instantiateItem(View collection, int position)
	{
		if (position < this.views.size())
		{
			((ViewPager)collection).addView((View)this.views.get(position % this.views.size()), 0);
		}
		return this.views.get(position % this.views.size());
	}

	@Override
	public final boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public final void destroyItem(View collection, int position, Object object)
	{
		((ViewPager)collection).removeView((View)this.views.get(position));
	}
}
