package com.telvaza.tech.hm.pigeon;

import android.content.DialogInterface;

final class UpdateDismissListener implements DialogInterface.OnClickListener
{
	final AppUpdater updater;

	UpdateDismissListener(AppUpdater updater)
	{
		this.updater = updater;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// 消除对话框即可
		dialog.dismiss();
	}
}
