/*
 * Dismisses the dialog and sets the updater's cancelled flag, which the download loop checks after
 * each written chunk.
 */
package com.telvaza.tech.hm.pigeon;

import android.content.DialogInterface;

final class DismissClickListener
	implements DialogInterface.OnClickListener
{

    final AppUpdater owner;

    DismissClickListener(AppUpdater updater)
    {
        super();
        owner = updater;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        owner.cancelled = true;
    }
}
