/*
 * Shows a title-less dialog with a resend button and a dismiss button. Each button reports the tap
 * to a ConfirmEmailListener and then closes the dialog. The listener is held only in a field set
 * through setListener, not in the fragment arguments, so it has to be set on every instance that
 * gets shown.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.selvezo.android.app.R;
import com.selvezo.android.app.view.cell.ConfirmEmailViewHolder.ConfirmEmailListener;

public class ConfirmEmailDialog extends DialogFragment {

  private ConfirmEmailListener listener;

  /**
   * Fragments are recreated through a public no-argument constructor, which leaves the listener
   * null until setListener runs again.
   */
  public ConfirmEmailDialog() {
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_confirm_email, container, false);
    Button resendButton = (Button) view.findViewById(R.id.resendButton);
    // The resend button calls onResendClicked and the dismiss button calls onDismissClicked.
    // Neither call checks the listener for null, so setListener must run before the user can tap.
    resendButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onResendClicked();
        dismiss();
      }
    });
    Button dismissButton = (Button) view.findViewById(R.id.dismissButton);
    dismissButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onDismissClicked();
        dismiss();
      }
    });
    return view;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // A window feature has to be requested before the dialog gets its content, and onCreateView
    // only runs after this method.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  public void setListener(ConfirmEmailListener listener) {
    this.listener = listener;
  }
}
