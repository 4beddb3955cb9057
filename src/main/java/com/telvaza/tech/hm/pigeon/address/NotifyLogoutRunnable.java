/*
 * When run on the handler, has FacebookHelper call onLogout on each registered LogoutCallback, in
 * order.
 */
package com.telvaza.tech.hm.pigeon.address;

import com.telvaza.tech.hm.pigeon.facebook.FacebookHelper;

final class NotifyLogoutRunnable implements Runnable {
    final LoginResponseCallback callback;

    NotifyLogoutRunnable(LoginResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        FacebookHelper.notifyLogout();
    }
}
