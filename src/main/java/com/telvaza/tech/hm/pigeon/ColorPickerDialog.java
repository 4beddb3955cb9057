/*
 * Shows a color picker in an AlertDialog with a vertical hue strip, a saturation/brightness
 * square, and swatches for the starting color and the chosen color. The chosen color lives in the
 * shared hsv array. The touch listeners write to it and then call updateHueCursor or
 * updateSatBriTarget, which place the markers from measured view sizes.
 */
package com.telvaza.tech.hm.pigeon;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class ColorPickerDialog
{
	
	final View hueView;
	final AmbilWarnaKotak satBriView;
	final ImageView cursor;
	final View oldColorView;
	final View newColorView;
	final ImageView target;
	final ViewGroup container;
	final AlertDialog dialog;
	final ColorListener listener;
	/**
	 * Holds hue in degrees (0–360) at index 0, and saturation and value (0–1) at indices 1 and 2;
	 * the touch listeners change it in place through this reference.
	 */
	final float[] hsv = new float[3];
	
	public ColorPickerDialog(Context context, int color, ColorListener listener)
	{
		this.listener = listener;

		Color.colorToHSV(color,hsv);

		View view = LayoutInflater.from(context).inflate(
				R.layout.ambilwarna_dialog, null);

		hueView = view.findViewById(R.id.ambilwarna_viewHue);
		satBriView = (AmbilWarnaKotak) view
				.findViewById(R.id.ambilwarna_viewSatBri);
		cursor = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
		oldColorView = view.findViewById(R.id.ambilwarna_warnaLama);
		newColorView = view.findViewById(R.id.ambilwarna_warnaBaru);
		target = (ImageView) view.findViewById(R.id.ambilwarna_target);
		container = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);

		satBriView.setHue(hsv[0]);
		oldColorView.setBackgroundColor(color);
		newColorView.setBackgroundColor(color);

		hueView.setOnTouchListener(new HueTouchListener(this));
		satBriView.setOnTouchListener(new SatBriTouchListener(this));

		dialog = ( new AlertDialog.Builder(context) ).setPositiveButton(android.R.string.ok,
				new ColorPickOkListener(this)).
				setNegativeButton(android.R.string.cancel,
					new ColorPickClickListener(this)).
				setOnCancelListener(new ColorPickCancelListener(this)).create();
		dialog.setView(view, 0, 0, 0, 0);

		// The update methods read measured sizes, which stay 0 until the inflated view has been
		// laid out, and this listener fires after layout.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ColorPickLayoutListener(this,view));
	}

	protected final void updateHueCursor()
	{
		float h = hsv[0];
		// Hue 0° sits at the bottom and rises upward: on a 360 px strip, hue 90 gives y 270. Hue 0
		// would give y 360, one past the edge, so it wraps to the top, where 360° lies.
		float y = hueView.getMeasuredHeight() - (h * hueView.getMeasuredHeight() / 360.f);

		if (y == hueView.getMeasuredHeight())
			y = 0.f;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursor
				.getLayoutParams();
		// Margins count from inside the container's padding, and half the marker size is
		// subtracted so that the marker's center sits on the point.
		layoutParams.leftMargin = (int) (hueView.getLeft()
				- Math.floor(cursor.getMeasuredWidth() / 2) - container
				.getPaddingLeft());
		layoutParams.topMargin = (int) (y
				+ hueView.getTop()
				- Math.floor(cursor.getMeasuredHeight() / 2)
				- container.getPaddingTop());
		cursor.setLayoutParams(layoutParams);
	}

	protected final void updateSatBriTarget()
	{
		float sat = hsv[1];
		// Saturation grows left to right and value grows bottom to top: on a 200 px square, sat
		// 0.5 and value 0.25 place the target at x 100, y 150.
		float x = sat * satBriView.getMeasuredWidth();
		float val = 1 - hsv[2];
		float y = val * satBriView.getMeasuredHeight();

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target
				.getLayoutParams();
		layoutParams.leftMargin = (int) (x + satBriView.getLeft()
				- Math.floor(target.getMeasuredWidth() / 2) - container
				.getPaddingLeft());
		layoutParams.topMargin = (int) (y + satBriView.getTop()
				- Math.floor(target.getMeasuredHeight() / 2) - container
				.getPaddingTop());
		target.setLayoutParams(layoutParams);
	}

	public final void show()
	{
		dialog.show();
	}

}
