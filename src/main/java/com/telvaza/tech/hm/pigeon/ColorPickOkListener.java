package com.telvaza.tech.hm.pigeon;

import android.content.DialogInterface;
import android.graphics.Color;

final class ColorPickOkListener implements DialogInterface.OnClickListener
{
	final ColorPickerDialog dialog;

	ColorPickOkListener(ColorPickerDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		if (this.dialog.listener != null)
			this.dialog.listener.onColorSelected(Color.HSVToColor(this.dialog.hsv));
	}
}
