package com.telvaza.tech.hm.pigeon.messageditor;

import com.telvaza.tech.hm.pigeon.facebook.FacebookErrorListener;

/**
 * Tells the editor that one photo upload finished (message 6).
 */
final class PhotoUploadListener extends FacebookErrorListener {
	final MessageEditorActivity editor;
	
	PhotoUploadListener(MessageEditorActivity editor) {
		this.editor = editor;
	}
	
	@Override
	public final void onComplete(String response) {
		// The response text is ignored; the editor's handler receives only message 6.
		editor.resultHandler.sendEmptyMessage(6);
	}
}
