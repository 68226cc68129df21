package com.selvezo.android.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selvezo.android.app.R;

/**
 * short methods of frequently use intents
 * 
 * 
 */
public class IntentUtils {

	/**
	 * creates an intent to browse image files
	 */
	public static Intent createImagePickerIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return Intent.createChooser(intent, context.getString(R.string.select_picture));
	}

	/**
	 * creates an email intent
	 * 
	 * @param subject
	 *            null or ""
	 * @param body
	 *            null or ""
	 */
	public static Intent createEmailIntent(Context context, Uri uri, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		if (!TextUtils.isEmpty(subject))
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (!TextUtils.isEmpty(body))
			intent.putExtra(Intent.EXTRA_TEXT, body);
		return Intent.createChooser(intent, context.getString(R.string.send_email_chooiser));
	}

}
