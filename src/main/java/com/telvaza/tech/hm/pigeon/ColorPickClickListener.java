package com.telvaza.tech.hm.pigeon;

import android.content.DialogInterface;

final class ColorPickClickListener implements DialogInterface.OnClickListener
{
	final ColorPickerDialog dialog;

	ColorPickClickListener(ColorPickerDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		if (this.dialog.listener != null)
		{
		}
	}
}
