/*
 * Hands out raw asset files through a content URI. Only openAssetFile does any work: it opens an
 * AssetManager descriptor for the requested name. The query, type, insert, update and delete
 * methods return null or 0, and onCreate returns false.
 */
package com.selvezo.android.app.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

// serves files from the assets, looked up by the last path segment of the uri
public class PhotoContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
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
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException {
		AssetManager assets = getContext().getAssets();
    	
    	// A URI with no path segments gives null here, which is reported as FileNotFoundException;
    	// a path ending in /a.jpg opens the asset a.jpg.
    	String lastSegment = uri.getLastPathSegment();
    	if (lastSegment==null) {
    		throw new FileNotFoundException();
    	}
		
    	AssetFileDescriptor fd = null;
		// If the asset can't be opened, the stack trace is printed and FileNotFoundException is
		// thrown.
		try {
			fd = assets.openFd(lastSegment);
		} catch (IOException e) {
			e.printStackTrace();
			throw new FileNotFoundException(e.getMessage());
		}

		return fd;
	}
}
