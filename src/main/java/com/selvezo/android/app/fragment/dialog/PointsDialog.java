/*
 * Shows a titled alert with the points explanation text and a single OK button that closes it.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selvezo.android.app.R;

public class PointsDialog extends DialogFragment {

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    builder.setTitle(R.string.points_dialog_title)
        .setMessage(getString(R.string.points_dialog_text))
        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            PointsDialog.this.dismiss();
          }
        });
    return builder.create();
  }
}
