/*
 * Login and logout callbacks for LoginButton. Only a successful login does anything, saving the
 * button's session with its context; failure and logout are ignored.
 */
package com.telvaza.tech.hm.pigeon.facebook;

final class LoginButtonListener implements LoginCallback, LogoutCallback {
    final LoginButton button;

    LoginButtonListener(LoginButton btn) {
        button = btn;
    }

    @Override
    public final void onLoggedIn() {
        FacebookSessionHelper.saveSession(button.session, button.getContext());
    }

    @Override
    public final void onLoginFailed() {
    }

    @Override
    public final void onLogout() {
    }
}
