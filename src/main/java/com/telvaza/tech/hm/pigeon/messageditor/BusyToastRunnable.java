/*
 * Runnable that shows a long toast on the editor saying the server is busy; ResultHandler posts it
 * when handling a status message fails.
 */
package com.telvaza.tech.hm.pigeon.messageditor;

import android.widget.Toast;

final class BusyToastRunnable implements Runnable {
	BusyToastRunnable(MessageEditorActivity editor) {
		super();
		this.editor = editor;
	}
	
	final MessageEditorActivity editor;
	
	@Override
	public final void run() {
		Toast.makeText(editor, "伺服器忙錄中，請稍後再試..", Toast.LENGTH_LONG).show();
	}
}
