/*
 * Click listener with an empty onClick, so a view it is set on reacts to a click with no action.
 */
package com.telvaza.tech.hm.pigeon.address;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener
{
    final AddContactActivity activity;

    NoOpClickListener(AddContactActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
    }
}
