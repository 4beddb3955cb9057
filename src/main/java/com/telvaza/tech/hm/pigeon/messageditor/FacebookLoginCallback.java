package com.telvaza.tech.hm.pigeon.messageditor;

import com.telvaza.tech.hm.pigeon.facebook.FacebookHelper;

/**
 * Forwards the sign-in's session events to FacebookHelper's login listeners; every event but a()
 * is a login failure.
 */
final class FacebookLoginCallback implements com.facebook.a.h {
	final MessageEditorActivity editor;
	
	FacebookLoginCallback(MessageEditorActivity editor) {
		this.editor = editor;
	}
	
	@Override
	public final void a() {
		FacebookHelper.notifyLoggedIn();
	}
	
	@Override
	public final void a(com.facebook.a.j error) {
		FacebookHelper.notifyLoginFailed();
	}
	
	@Override
	public final void a(com.facebook.a.e error) {
		FacebookHelper.notifyLoginFailed();
	}
	
	@Override
	public final void b() {
		FacebookHelper.notifyLoginFailed();
	}
}
