/*
 * Dismisses the activity's current popup. popupWindow starts null, so this must run only after a
 * popup has been opened.
 */
package com.telvaza.tech.hm.pigeon.address;

import android.view.View;

final class DismissPopupListener implements View.OnClickListener
{
    final AddContactActivity activity;

    DismissPopupListener(AddContactActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        view.getTag();
        activity.popupWindow.dismiss();
    }
}
