// Stand-in for the Facebook SDK's session, com.facebook.android.Facebook. There is no Facebook
// here: the session keeps a token, and its sign-in always fails without granting one.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;

public class Facebook {
    /** The sign-in's listener: onComplete signed in, onFacebookError and onError failed, onCancel cancelled. */
    public interface DialogListener {
        void onComplete();
        void onFacebookError(FacebookError error);
        void onError(DialogError error);
        void onCancel();
    }

    private final String appId;
    private String token;
    private long expires;
    private long lastUpdate;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** Takes a token; expires is the time in ms when it lapses, 0 for never. */
    public void setTokenFromCache(String token, long expires, long lastUpdate) {
        this.token = token;
        this.expires = expires;
        this.lastUpdate = lastUpdate;
    }

    /** Whether the session holds a token that has not expired. */
    public boolean isSessionValid() {
        return token != null && (expires == 0 || System.currentTimeMillis() < expires);
    }

    public String getAccessToken() {
        return token;
    }

    public long getAccessExpires() {
        return expires;
    }

    public long getLastAccessUpdate() {
        return lastUpdate;
    }

    /** An authorisation result; the sign-in below starts no activity, so none grants a token. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** The sign-in: with no Facebook to reach it reports failure and grants no token. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        // Calls back at once, before authorize returns; the SDK instead opens a dialog or the
        // Facebook app.
        listener.onError(new DialogError("Facebook sign-in is not available for app " + appId));
    }
}
