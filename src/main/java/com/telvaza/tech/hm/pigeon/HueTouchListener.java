/*
 * Turns touches on the hue strip into a hue, then refreshes the square, the cursor and the
 * new-color swatch.
 */
package com.telvaza.tech.hm.pigeon;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class HueTouchListener
	implements View.OnTouchListener
{
	final ColorPickerDialog picker;

	HueTouchListener(ColorPickerDialog picker)	{
		this.picker = picker;
	}

	public final boolean onTouch(View view, MotionEvent event)	{
		boolean handled = false;
		if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)	{
			float f = event.getY();
			if (f < 0.0F)
				f = 0.0F;
			if (f > (float) picker.hueView.getMeasuredHeight())
				f = (float) picker.hueView.getMeasuredHeight() - 0.001F;
			// y is clamped and inverted so that the bottom is near 0°; y 0 maps to 360, which
			// wraps to 0. On a 360 px strip, y 90 gives 270°.
			f = 360F - (f * (360F / (float) picker.hueView.getMeasuredHeight()));
			if (f == 360F)
				f = 0.0F;
			picker.hsv[0] = f;
			picker.satBriView.setHue(picker.hsv[0]);
			picker.updateHueCursor();
			picker.newColorView.setBackgroundColor(Color.HSVToColor(picker.hsv));
			handled = true;
		}
		return handled;
	}
}
