/*
 * Performs a send off the UI thread. It exports the front as a PNG, reads that file and the back
 * image fully into memory, looks up the recipient, and issues two photo uploads addressed to the
 * contact's Facebook id, front first and back second. Each upload goes through AsyncFacebookRunner
 * and reports to its own PhotoUploadListener. Any exception sends status 7 to the editor's
 * ResultHandler.
 */
package com.telvaza.tech.hm.pigeon.messageditor;

import android.database.Cursor;
import android.os.Bundle;

import com.telvaza.tech.hm.pigeon.contacts.Contact;
import com.telvaza.tech.hm.pigeon.facebook.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

final class UploadThread extends Thread {
	final MessageEditorActivity editor;
	
	UploadThread(MessageEditorActivity editor) {
		this.editor = editor;
	}
	
	@Override
	public final void run() {
		// An empty path from a failed export makes the FileInputStream below throw, which ends the
		// send with status 7.
		editor.exportedPngPath = editor.exportPostcardPng(editor.app.getContactId(), editor.app.getMessage());
		File file = new File(editor.exportedPngPath);
		Cursor result = null;
		try {
	        FileInputStream fis = new FileInputStream(file);
	        // The buffer is sized from the file length, and the loop reads until the buffer is
	        // full or read returns -1 at end of file.
	        byte[] bytesFront = new byte[(int)file.length()];
	        ByteArrayOutputStream ous = new ByteArrayOutputStream();
	        
	        int offset = 0;
	        int numRead = 0;
	        
	        // read the whole front image into memory
	        while (offset < bytesFront.length && (numRead = fis.read(bytesFront, offset, bytesFront.length - offset)) >= 0) { 
	            offset += numRead; 
	        }
	        ous.write(bytesFront);
	        ous.flush();
			// This reuses the editor's ContactDao, which exportPostcardPng has already closed
			// after its own lookup.
			editor.postcardDb.open();
	        result = editor.postcardDb.queryById(editor.app.getContactId());
	        Contact contact = new Contact();
        	Contact.readFromCursor(result, contact);
	        
			final Bundle params = new Bundle();
			final String caption = "你的朋友寄了明信片給你!\n\n信鴿-明信片(正面)\npostcards.example/page";
			params.putString("method", "photos.upload");
			params.putString("caption", caption);
			params.putByteArray("picture", bytesFront);
			params.putString("target_id", contact.fbId);
			// The request returns at once and its result arrives at the listener later, so the
			// back image is read without waiting for the front upload.
			new com.facebook.android.AsyncFacebookRunner(Utility.session).request(null, params, "POST", new PhotoUploadListener(editor));
			fis.close();
			ous.close();
			
			final String backFileName = editor.backImagePath;
			
			// A null back path makes File's constructor throw a NullPointerException, and by then
			// the front request has already been issued.
			File backFile = new File(backFileName);
			
			FileInputStream fis2 = new FileInputStream(backFile);
			byte[] bytesBack = new byte[(int)backFile.length()];
	        ByteArrayOutputStream ous2 = new ByteArrayOutputStream();
	        
	        offset = 0;
	        numRead = 0;
	        
	        // read the whole back image into memory
	        while (offset < bytesBack.length && (numRead = fis2.read(bytesBack, offset, bytesBack.length - offset)) >= 0) { 
	            offset += numRead; 
	        }

	        ous2.write(bytesBack);
	        ous2.flush();
	        
	        final Bundle params2 = new Bundle();
			final String caption2 = "你的朋友寄了明信片給你!\n\n信鴿-明信片(背面)\npostcards.example/page";
			params2.putString("method", "photos.upload");
			params2.putString("caption", caption2);
			params2.putByteArray("picture", bytesBack);
			params2.putString("target_id", contact.fbId);
			new com.facebook.android.AsyncFacebookRunner(Utility.session).request(null, params2, "POST", new PhotoUploadListener(editor));
			fis2.close();
			ous2.close();
		} catch(Exception e) {
			editor.resultHandler.sendEmptyMessage(7);
			e.printStackTrace();
		} finally {
			// The cursor and the database are closed whether the upload succeeded or not.
			if(result != null) {
				result.close();
				editor.postcardDb.close();
			}
		}
	}
}
