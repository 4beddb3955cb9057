/*
 * Receives logout notices, delivered by FacebookHelper.notifyLogout to each registered listener.
 */
package com.telvaza.tech.hm.pigeon.facebook;

public interface LogoutCallback {
    void onLogout();
}
