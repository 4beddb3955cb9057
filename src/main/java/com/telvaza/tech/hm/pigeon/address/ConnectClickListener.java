package com.telvaza.tech.hm.pigeon.address;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.telvaza.tech.hm.pigeon.facebook.FacebookHelper;
import com.telvaza.tech.hm.pigeon.facebook.Utility;

/**
 * Shows a toast when offline; otherwise loads friends if Utility.session.isSessionValid() holds, or
 * starts a login first.
 */
final class ConnectClickListener implements View.OnClickListener {
    final AddContactActivity activity;

    ConnectClickListener(AddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ConnectivityManager connmgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connmgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so it counts as offline.
        boolean isOnline = (netInfo != null && netInfo.isConnectedOrConnecting());

        if (!isOnline) {
            Toast toast = Toast.makeText(activity, "   網路無法連線!   ", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else if (isOnline) {
            if (Utility.session.isSessionValid()) {
                activity.requestFriends();
            }
            else {
                FacebookHelper.scanLogoutListeners();
                AsyncFacebookRunner requestRunner = new AsyncFacebookRunner(Utility.session);
                // The request runner logs out and answers its callback before session.authorize is
                // called with the activity's permissions and callback.
                requestRunner.logout(activity, new LoginResponseCallback(activity));
                Utility.session.authorize(activity, activity.fbPermissions, activity.fbCallback);
            }
        }
    }
}
