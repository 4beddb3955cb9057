package com.telvaza.tech.hm.pigeon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour picker's saturation/brightness square for one hue: saturation grows to the right,
 * brightness falls downwards.
 */
public class AmbilWarnaKotak extends View
{
	private final Paint paint = new Paint();
	/**
	 * HSV with saturation and value at 1, so only the hue changes; this pure hue is the right edge
	 * of the top row.
	 */
	private final float[] color = { 1.f, 1.f, 1.f };

	public AmbilWarnaKotak(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Shaders are rebuilt on every draw because they depend on the measured size.
		Shader brightness = new LinearGradient(0.f, 0.f, 0.f, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(0.f, 0.f, getMeasuredWidth(), 0.f, Color.WHITE, Color.HSVToColor(color), Shader.TileMode.CLAMP);
		// Multiplying the two gradients makes the top-right corner the pure hue and the whole
		// bottom row black.
		paint.setShader(new ComposeShader(brightness, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0.f, 0.f, getMeasuredWidth(), getMeasuredHeight(), paint);
	}

	public void setHue(float hue)
	{
		// The hue is in degrees from 0 to 360, as HSVToColor expects.
		color[0] = hue;
		invalidate();
	}
}
