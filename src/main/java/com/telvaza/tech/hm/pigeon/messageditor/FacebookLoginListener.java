/*
 * Reacts to Facebook sign-in events for the editor; the send button clears FacebookHelper's login
 * listeners and then registers one new instance. A successful sign-in saves the session for later
 * sends, while failure and logout both clear the saved session.
 */
package com.telvaza.tech.hm.pigeon.messageditor;

import android.view.Gravity;
import android.widget.Toast;

import com.dorravio.utility.MemoryUtils;
import com.telvaza.tech.hm.pigeon.facebook.FacebookSessionHelper;
import com.telvaza.tech.hm.pigeon.facebook.LoginCallback;
import com.telvaza.tech.hm.pigeon.facebook.LogoutCallback;
import com.telvaza.tech.hm.pigeon.facebook.Utility;

public final class FacebookLoginListener implements LoginCallback, LogoutCallback {
		final MessageEditorActivity activity;
		
		public FacebookLoginListener(MessageEditorActivity activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public final void onLoggedIn() {
			FacebookSessionHelper.saveSession(Utility.session, activity);
			
			MemoryUtils.showToast(activity, "   登入成功!  ");
			
			System.gc();
		}

		@Override
		public final void onLoginFailed() {
			// On failure, the editor's loginDialog is dismissed only when one exists, and a long
			// toast is shown centered on screen.
			if (activity.loginDialog != null) {
				activity.loginDialog.dismiss();
			}
			final Toast toast = Toast.makeText(activity, "   登入錯誤! 請檢查網路。   ", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			FacebookSessionHelper.clearSession(activity);
		}

		@Override
		public final void onLogout() {
			FacebookSessionHelper.clearSession(activity);
		}
	}
