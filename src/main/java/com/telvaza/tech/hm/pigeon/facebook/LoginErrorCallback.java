package com.telvaza.tech.hm.pigeon.facebook;

/**
 * Notified through FacebookHelper.notifyLogout.
 */
public interface LoginErrorCallback {
    void onLogout();
}
