/*
 * Button handler for a dialog over the editor: the positive button calls closeEditor, while any
 * other button does nothing here and leaves the editor open.
 */
package com.telvaza.tech.hm.pigeon.messageditor;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final MessageEditorActivity editor;
	
	ExitDialogListener(MessageEditorActivity editor) {
		this.editor = editor;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	    switch(which){
	    case DialogInterface.BUTTON_POSITIVE:
	        editor.closeEditor();
	        break;
	    default:
	        break;
	    }
	}
	
};
