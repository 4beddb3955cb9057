package com.telvaza.tech.hm.pigeon.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes session fields in the private "facebook-session" preferences.
 */
public final class FacebookSessionHelper {
    /**
     * Removes every key in this preferences file, not only the three session fields, and commit
     * writes synchronously.
     */
    public static void clearSession(Context context) {
        SharedPreferences pref = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    public static boolean saveSession(com.facebook.android.Facebook session, Context context) {
        SharedPreferences pref = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Stores the token plus the expiry and last-update times as longs; restoreSession reads
        // these same three keys, so a renamed key here breaks restore.
        editor.putString("access_token", session.getAccessToken());
        editor.putLong("expires_in", session.getAccessExpires());
        editor.putLong("last_update", session.getLastAccessUpdate());

        // Returns the success flag from commit; AddContactLoginListener and LoginButtonListener
        // both ignore it.
        return editor.commit();
    }

    public static boolean restoreSession(com.facebook.android.Facebook session, Context context) {
        SharedPreferences pref = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        // With nothing saved, the token is null and both times are 0, so isSessionValid reports
        // false and the caller has to log in again.
        session.setTokenFromCache(pref.getString("access_token", null), pref.getLong("expires_in", 0), pref.getLong("last_update", 0));

        return session.isSessionValid();
    }
}
