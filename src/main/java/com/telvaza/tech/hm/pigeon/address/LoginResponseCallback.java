/*
 * Runs when the asynchronous logout request completes and posts NotifyLogoutRunnable to the
 * activity's handler, so listeners hear of it there.
 */
package com.telvaza.tech.hm.pigeon.address;

import com.telvaza.tech.hm.pigeon.facebook.FacebookErrorListener;

final class LoginResponseCallback extends FacebookErrorListener {
    final AddContactActivity activity;

    LoginResponseCallback(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(String response) {
        activity.handler.post(new NotifyLogoutRunnable(this));
    }
}
