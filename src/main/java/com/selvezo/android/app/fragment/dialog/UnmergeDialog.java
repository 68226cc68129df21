/*
 * Asks the user to confirm an unmerge. OK runs the supplied click listener and marks the unmerge,
 * and the dismiss that follows logs an analytics event.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.selvezo.android.app.R;
import com.selvezo.android.app.util.log.Analytics;

public class UnmergeDialog extends DialogFragment {

  private View.OnClickListener unmergeListener;
  /**
   * Starts false and is set to true only in the OK handler; nothing resets it.
   */
  private boolean unmerged;

  public void setUnmergeListener(View.OnClickListener unmergeListener) {
    this.unmergeListener = unmergeListener;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        .setTitle(R.string.dialog_unmerge_title)
        .setMessage(R.string.dialog_unmerge_message)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // The listener gets a null view, and the flag is set only after it returns; the alert
            // then closes itself, which reaches onDismiss.
            unmergeListener.onClick(null);
            unmerged = true;
          }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dismiss();
          }
        }).create();
  }

  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Logged only when the dismiss follows an actual unmerge, not after "no", a back press or a
    // rotation.
    if (unmerged) {
      Analytics.trackEvent(getActivity(), "look", "unmerged", "", -1L);
    }
  }
}
