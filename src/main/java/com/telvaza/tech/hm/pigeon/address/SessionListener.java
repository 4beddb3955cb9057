package com.telvaza.tech.hm.pigeon.address;

import com.telvaza.tech.hm.pigeon.facebook.FacebookHelper;

/**
 * Forwards session events to FacebookHelper's login listeners; every event except a() is reported
 * as a login failure.
 */
final class SessionListener implements com.facebook.a.h {
    final AddContactActivity activity;

    private SessionListener(AddContactActivity activity) {
        this.activity = activity;
    }

    SessionListener(AddContactActivity activity, byte b) {
        this(activity);
    }

    @Override
    public final void a() {
        FacebookHelper.notifyLoggedIn();
    }

    @Override
    public final void a(com.facebook.a.j error) {
        // The message is read but not used; only the failure notification follows.
        error.getMessage();
        FacebookHelper.notifyLoginFailed();
    }

    @Override
    public final void a(com.facebook.a.e error) {
        error.getMessage();
        FacebookHelper.notifyLoginFailed();
    }

    @Override
    public final void b() {
        FacebookHelper.notifyLoginFailed();
    }
}
