/*
 * Receives status codes on the editor's thread and closes the matching progress dialog. Codes 4
 * and 5 dismiss loadingDialog, 6 dismisses sendingDialog with a success toast, and 7 dismisses it
 * with a failure toast; other codes are ignored. If dismissing throws, for example because a
 * dialog field is still null, the handler shows the busy toast and closes the editor.
 */
package com.telvaza.tech.hm.pigeon.messageditor;

import android.os.Handler;
import android.os.Message;

import com.dorravio.utility.MemoryUtils;

final class ResultHandler extends Handler {
	final MessageEditorActivity editor;
	
	ResultHandler(MessageEditorActivity editor) {
		this.editor = editor;
	}
	
	@Override
	public final void handleMessage(Message message) {
    	try {
        	switch(message.what) {
        	case 4:
        		editor.loadingDialog.dismiss();
        		break;
        		
        	case 5:
        		editor.loadingDialog.dismiss();
        		break;
        		
        	case 6:
        		editor.sendingDialog.dismiss();
        		MemoryUtils.showToast(editor, "   太好了， 寄送完成!  ");
        		break;
        		
        	// sent by the upload thread when sending fails
        	case 7:
        		editor.sendingDialog.dismiss();
        		
        		MemoryUtils.showToast(editor, "   明信片未送達!  ");
        		
        		break;
        	}
    	} catch(Exception e) {
    		e.printStackTrace();
        	editor.runOnUiThread(editor.busyToast);
        	editor.closeEditor();
    	}
    	
    	super.handleMessage(message);
    }
};
