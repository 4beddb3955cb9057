/*
 * Keeps two static listener lists and passes login and logout events to them. notifyLoggedIn and
 * notifyLoginFailed call each LoginCallback in insertion order; notifyLogout calls each
 * LogoutCallback. The lists are shared process-wide and unsynchronized, so they should be used
 * from one thread. A callback added twice runs twice, and adding or clearing during a notify loop
 * makes the iterator throw ConcurrentModificationException.
 */
package com.telvaza.tech.hm.pigeon.facebook;

import java.util.Iterator;
import java.util.LinkedList;

public final class FacebookHelper {
    /**
     * addLoginListener accepts only LoginCallback, which keeps the casts in the notify loops from
     * failing.
     */
    private static LinkedList loginListeners = new LinkedList();
    private static LinkedList logoutListeners = new LinkedList();

    @SuppressWarnings("unchecked")
    public static void clearLoginListeners() {
        // Drops every login listener at once, including any that still reference an activity.
        loginListeners.clear();
    }

    @SuppressWarnings("unchecked")
    public static void addLoginListener(LoginCallback loginCallback) {
        loginListeners.add(loginCallback);
    }

    public static void notifyLoggedIn() {
        LoginCallback cb;

        Iterator it = loginListeners.iterator();
        while (it.hasNext()) {
            cb = (LoginCallback) it.next();
            cb.onLoggedIn();
        }
    }

    public static void notifyLoginFailed() {
        LoginCallback cb;

        Iterator it = loginListeners.iterator();
        while (it.hasNext()) {
            cb = (LoginCallback) it.next();
            cb.onLoginFailed();
        }
    }

    // Walks the logout listeners without notifying them
    public static void scanLogoutListeners() {
        Iterator it = logoutListeners.iterator();
        while (it.hasNext()) {
            it.next();
        }
    }

    public static void notifyLogout() {
        LogoutCallback cb;

        Iterator it = logoutListeners.iterator();
        while (it.hasNext()) {
            // Each element must implement LogoutCallback, or the cast throws
            // ClassCastException.
            cb = (LogoutCallback) it.next();
            cb.onLogout();
        }
    }
}
