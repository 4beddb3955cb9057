/*
 * Turns touches on the saturation/brightness square into hsv[1] and hsv[2], then moves the target
 * and repaints the new-color swatch.
 */
package com.telvaza.tech.hm.pigeon;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class SatBriTouchListener
    implements View.OnTouchListener
{

    final ColorPickerDialog picker;

    SatBriTouchListener(ColorPickerDialog picker)	{
        super();
        this.picker = picker;
    }

    public final boolean onTouch(View view, MotionEvent event)    {
        float x;
        float y;
        boolean handled;
        if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)	{
            x = event.getX();
            y = event.getY();
            // Coordinates are clamped to the square. x maps to saturation and inverted y to value,
            // so the top is brightest: on a 200 px square, x 50 and y 150 give 0.25 and 0.25.
            if(x < 0.0F)
                x = 0.0F;
            if(x > (float)picker.satBriView.getMeasuredWidth())
                x = picker.satBriView.getMeasuredWidth();
            if(y < 0.0F)
                y = 0.0F;
            if(y > (float)picker.satBriView.getMeasuredHeight())
                y = picker.satBriView.getMeasuredHeight();
            picker.hsv[1] = x * (1.0F / (float)picker.satBriView.getMeasuredWidth());
            picker.hsv[2] = 1.0F - y * (1.0F / (float)picker.satBriView.getMeasuredHeight());
            picker.updateSatBriTarget();
            picker.newColorView.setBackgroundColor(Color.HSVToColor(picker.hsv));
            handled = true;
        } else
        {
            // Other actions, such as cancel, return false so that the event is not consumed.
            handled = false;
        }
        return handled;
    }
}
