/*
 * Shows a one-button tutorial alert about search links, with title and message from string
 * resources.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selvezo.android.app.R;

public class SearchLinkTutorialDialog extends DialogFragment {

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    builder.setTitle(getString(R.string.dialog_tutorial_search_link))
        .setMessage(getString(R.string.dialog_tutorial_search_link_msg))
        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Tapping OK closes the dialog; the fragment is cancelable by default, so back also
            // closes it.
            SearchLinkTutorialDialog.this.dismiss();
          }
        });
    return builder.create();
  }
}
