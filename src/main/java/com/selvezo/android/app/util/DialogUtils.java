/*
 * Shows a two-button confirmation dialog.
 */
package com.selvezo.android.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtils {
	/**
	 * title is shown as the message; only OK runs onClickListener, while Cancel just dismisses the
	 * dialog.
	 */
	public static void showConfirmDialog(String title, DialogInterface.OnClickListener onClickListener, Context context) {
		new AlertDialog.Builder(context) //
				.setMessage(title).setPositiveButton("OK", onClickListener) //
				.setNegativeButton("Cancel", null).create().show();
	}
}
