/*
 * Receives login results; FacebookHelper calls one of these methods on each registered listener.
 */
package com.telvaza.tech.hm.pigeon.facebook;

public interface LoginCallback {
    void onLoggedIn();
    void onLoginFailed();
}
