/*
 * Builds a cancelable confirmation alert whose message comes from a string resource id passed to
 * newInstance. The two button taps go to an optional ConfirmationListener.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selvezo.android.app.R;

public class ConfirmationDialog extends DialogFragment {
  private ConfirmationListener listener;

  public static ConfirmationDialog newInstance(int messageResId) {
    ConfirmationDialog dialog = new ConfirmationDialog();

    Bundle bundle = new Bundle();
    // The id is kept in the arguments so the message survives the fragment being recreated;
    // onCreateDialog reads it back under the same key.
    bundle.putInt("messageResId", messageResId);
    dialog.setArguments(bundle);
    dialog.setCancelable(true);
    return dialog;
  }



  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        .setTitle(R.string.confirmation)
        .setMessage(getArguments().getInt("messageResId"))
        .setPositiveButton(R.string.alert_dialog_ignore, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            if (listener != null) {
              listener.onIgnore();
            }
          }
        })
        .setNegativeButton(R.string.alert_dialog_save, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            if (listener != null) {
              listener.onSave();
            }
          }
        })
        .create();
  }



  public void setListener(ConfirmationListener listener) {
    this.listener = listener;
  }

  public interface ConfirmationListener {

    void onSave();

    void onIgnore();
  }
}
