/*
 * Returns the tapped contact to the caller: its contactId goes into a RESULT_OK Intent under
 * "contact.id", then the DAO is closed and the activity finishes.
 */
package com.telvaza.tech.hm.pigeon.address;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telvaza.tech.hm.pigeon.ContactViewHolder;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final AddContactActivity activity;

    ContactItemClickListener(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        try {
            // A null tag or a tag of another type throws here; the catch only prints the trace, so
            // no result is set and the screen stays open.
            ContactViewHolder viewHolder = (ContactViewHolder) view.getTag();

            Intent i = new Intent();
            i.putExtra("contact.id", viewHolder.contactId);

            activity.setResult(Activity.RESULT_OK, i);

            activity.contactDao.close();

            activity.closeAndFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
