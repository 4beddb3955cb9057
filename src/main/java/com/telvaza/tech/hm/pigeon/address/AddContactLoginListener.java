/*
 * Handles login and logout results for the add-contact screen. A successful login saves the
 * current Utility.session to preferences and shows a success toast. A failed login dismisses the
 * activity's progress dialog, if one exists, and shows a centered long error toast. Logout wipes
 * the stored session.
 */
package com.telvaza.tech.hm.pigeon.address;

import android.view.Gravity;
import android.widget.Toast;

import com.dorravio.utility.MemoryUtils;
import com.telvaza.tech.hm.pigeon.facebook.FacebookSessionHelper;
import com.telvaza.tech.hm.pigeon.facebook.Utility;

public final class AddContactLoginListener implements com.telvaza.tech.hm.pigeon.facebook.LoginCallback, com.telvaza.tech.hm.pigeon.facebook.LogoutCallback {
    final AddContactActivity activity;

    public AddContactLoginListener(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoggedIn() {
        // Saving the session here lets FacebookSessionHelper.restoreSession rebuild the token
        // later; the success flag from commit is ignored.
        FacebookSessionHelper.saveSession(Utility.session, activity);
        MemoryUtils.showToast(activity, "   登入成功!   ");
    }

    @Override
    public final void onLoginFailed() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        Toast toast = Toast.makeText(activity, "   登入錯誤! 請檢查網路。   ", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public final void onLogout() {
        FacebookSessionHelper.clearSession(activity);
    }
}
