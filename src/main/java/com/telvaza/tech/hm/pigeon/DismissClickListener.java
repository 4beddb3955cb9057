package com.telvaza.tech.hm.pigeon;

import android.content.DialogInterface;

final class DismissClickListener
	implements DialogInterface.OnClickListener
{

    final AppUpdater owner;

    DismissClickListener(AppUpdater appupdater)
    {
        super();
        owner = appupdater;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        owner.cancelled = true;
    }
}
