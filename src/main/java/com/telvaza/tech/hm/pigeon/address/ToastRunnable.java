/*
 * Holds a message so that a long toast can be shown on the activity later from run(), for example
 * when it is posted to a handler on the main thread.
 */
package com.telvaza.tech.hm.pigeon.address;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final FriendsListActivity activity;
    private final String message;

    ToastRunnable(FriendsListActivity activity, String str) {
        this.activity = activity;
        message = str;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
