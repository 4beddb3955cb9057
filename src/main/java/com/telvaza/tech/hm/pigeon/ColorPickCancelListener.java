package com.telvaza.tech.hm.pigeon;

import android.content.DialogInterface;

final class ColorPickCancelListener implements DialogInterface.OnCancelListener
{
	final ColorPickerDialog dialog;

	ColorPickCancelListener(ColorPickerDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (this.dialog.listener != null)
		{
		}
	}
}
