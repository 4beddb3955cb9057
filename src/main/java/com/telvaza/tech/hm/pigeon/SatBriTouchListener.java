package com.telvaza.tech.hm.pigeon;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class SatBriTouchListener
    implements View.OnTouchListener
{

    final ColorPickerDialog picker;

    SatBriTouchListener(ColorPickerDialog colorpickerdialog)	{
        super();
        picker = colorpickerdialog;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)    {
        float f;
        float f1;
        boolean flag;
        if(motionevent.getAction() == MotionEvent.ACTION_MOVE || motionevent.getAction() == MotionEvent.ACTION_DOWN || motionevent.getAction() == MotionEvent.ACTION_UP)	{
            f = motionevent.getX();
            f1 = motionevent.getY();
            if(f < 0.0F)
                f = 0.0F;
            if(f > (float)picker.satBriView.getMeasuredWidth())
                f = picker.satBriView.getMeasuredWidth();
            if(f1 < 0.0F)
                f1 = 0.0F;
            if(f1 > (float)picker.satBriView.getMeasuredHeight())
                f1 = picker.satBriView.getMeasuredHeight();
            picker.hsv[1] = f * (1.0F / (float)picker.satBriView.getMeasuredWidth());
            picker.hsv[2] = 1.0F - f1 * (1.0F / (float)picker.satBriView.getMeasuredHeight());
            picker.updateSatBriTarget();
            picker.newColorView.setBackgroundColor(Color.HSVToColor(picker.hsv));
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }
}
