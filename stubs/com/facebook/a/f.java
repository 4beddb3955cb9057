// Stand-in for the Facebook SDK's session (shortened name com.facebook.a.f). There is no
// Facebook here: the session keeps a token, and its sign-in always fails without granting one.
package com.facebook.a;

import android.app.Activity;
import android.content.Intent;

public class f {
    private final String appId;
    private String token;
    private long expires;
    private long lastUpdate;

    public f(String appId) {
        this.appId = appId;
    }

    /** Takes a token; expires is the time in ms when it lapses, 0 for never. */
    public void a(String token, long expires, long lastUpdate) {
        this.token = token;
        this.expires = expires;
        this.lastUpdate = lastUpdate;
    }

    /** Whether the session holds a token that has not expired. */
    public boolean b() {
        return token != null && (expires == 0 || System.currentTimeMillis() < expires);
    }

    public String c() {
        return token;
    }

    public long d() {
        return expires;
    }

    public long e() {
        return lastUpdate;
    }

    /** An authorisation result; the sign-in below starts no activity, so none grants a token. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** The sign-in: with no Facebook to reach it reports failure and grants no token. */
    public void a(Activity activity, String[] permissions, h listener) {
        listener.a(new e("Facebook sign-in is not available for app " + appId));
    }
}
