package com.telvaza.tech.hm.pigeon;

import android.view.View;
import android.view.ViewTreeObserver;

final class ColorPickLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ColorPickerDialog dialog;
	private final View view;

	ColorPickLayoutListener(ColorPickerDialog dialog, View view)
	{
		this.dialog = dialog;
		this.view = view;
	}

	public final void onGlobalLayout()
	{
		// Place the cursors once the layout is known, then stop listening.
		dialog.updateHueCursor();
		dialog.updateSatBriTarget();
		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
