/*
 * Handles a successful friends request. It dismisses any progress dialog, then opens
 * FriendsListActivity for result code 1, passing the raw response under "fb.friend.list" and the
 * request method under "METHOD".
 */
package com.telvaza.tech.hm.pigeon.address;

import android.content.Intent;

import com.telvaza.tech.hm.pigeon.facebook.FacebookErrorListener;

public final class FriendsListCallback extends FacebookErrorListener {
    final AddContactActivity activity;

    public FriendsListCallback(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(String response) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        Intent i = new Intent(activity, FriendsListActivity.class);
        i.putExtra("fb.friend.list", response);
        i.putExtra("METHOD", activity.requestMethod);
        activity.startActivityForResult(i, 1);
    }
}
