package com.telvaza.tech.hm.pigeon.address;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.telvaza.tech.hm.pigeon.facebook.FacebookHelper;

/**
 * Forwards session events to FacebookHelper's login listeners; every event except onComplete() is
 * reported as a login failure.
 */
final class SessionListener implements Facebook.DialogListener {
    final AddContactActivity activity;

    SessionListener(AddContactActivity activity) {
        this.activity = activity;
    }

    /**
     * Calls onLoggedIn on each registered login listener; AddContactLoginListener, for one, then
     * saves Utility.session and shows a success toast.
     */
    @Override
    public final void onComplete() {
        FacebookHelper.notifyLoggedIn();
    }

    @Override
    public final void onFacebookError(FacebookError error) {
        error.getMessage();
        FacebookHelper.notifyLoginFailed();
    }

    @Override
    public final void onError(DialogError error) {
        error.getMessage();
        FacebookHelper.notifyLoginFailed();
    }

    /**
     * A cancel by the user counts as failure too, so a listener such as AddContactLoginListener
     * dismisses the progress dialog and shows its error toast.
     */
    @Override
    public final void onCancel() {
        FacebookHelper.notifyLoginFailed();
    }
}
