package com.telvaza.tech.hm.pigeon;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class HueTouchListener
	implements View.OnTouchListener
{
	final ColorPickerDialog picker;

	HueTouchListener(ColorPickerDialog colorpickerdialog)	{
		this.picker = colorpickerdialog;
	}

	public final boolean onTouch(View view, MotionEvent motionevent)	{
		boolean flag = false;
		if (motionevent.getAction() == MotionEvent.ACTION_MOVE || motionevent.getAction() == MotionEvent.ACTION_DOWN || motionevent.getAction() == MotionEvent.ACTION_UP)	{
			float f = motionevent.getY();
			if (f < 0.0F)
				f = 0.0F;
			if (f > (float) picker.hueView.getMeasuredHeight())
				f = (float) picker.hueView.getMeasuredHeight() - 0.001F;
			f = 360F - (f * (360F / (float) picker.hueView.getMeasuredHeight()));
			if (f != 360F)
				f = f;
			else
				f = 0.0F;
			picker.hsv[0] = f;
			picker.satBriView.setHue(picker.hsv[0]);
			picker.updateHueCursor();
			picker.newColorView.setBackgroundColor(Color.HSVToColor(picker.hsv));
			flag = true;
		}
		return flag;
	}
}
