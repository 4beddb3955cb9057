package com.telvaza.tech.hm.pigeon.messageditor;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.telvaza.tech.hm.pigeon.facebook.FacebookHelper;

/**
 * Forwards the sign-in's session events to FacebookHelper's login listeners; every event but
 * onComplete() is a login failure.
 */
final class FacebookLoginCallback implements Facebook.DialogListener {
	final MessageEditorActivity editor;
	
	FacebookLoginCallback(MessageEditorActivity editor) {
		this.editor = editor;
	}
	
	@Override
	public final void onComplete() {
		// Only this event reports a login.
		FacebookHelper.notifyLoggedIn();
	}
	
	@Override
	public final void onFacebookError(FacebookError error) {
		// Errors and a cancel all send the same failure, so listeners cannot tell them apart.
		FacebookHelper.notifyLoginFailed();
	}
	
	@Override
	public final void onError(DialogError error) {
		FacebookHelper.notifyLoginFailed();
	}
	
	@Override
	public final void onCancel() {
		FacebookHelper.notifyLoginFailed();
	}
}
