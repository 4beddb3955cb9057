package com.telvaza.tech.hm.pigeon;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

/**
 * The device's media store, as far as the camera intent needs it: Android scans the file that a
 * capture is to write and hands the camera a content URI for it.
 */
public class MediaStoreProvider extends ContentProvider {
	public static void install() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// The same arg always gives the same URI, with an id taken from its hash.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + Math.abs(arg.hashCode())));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The remaining operations store nothing: queries, inserts and types give null, and changes
	 * count 0.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
