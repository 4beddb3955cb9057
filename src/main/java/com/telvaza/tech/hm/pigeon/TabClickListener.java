package com.telvaza.tech.hm.pigeon;

import android.view.View;

public final class TabClickListener implements View.OnClickListener
{
	final SendActivity activity;
	private int position = 0;

	public TabClickListener(SendActivity activity, int index)
	{
		this.activity = activity;
		this.position = index;
	}

	public final void onClick(View v)
	{

		this.activity.pager.selectPage(this.position);

	}
}
