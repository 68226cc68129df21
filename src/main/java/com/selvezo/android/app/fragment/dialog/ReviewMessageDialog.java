/*
 * Shows an editable review message, prefilled with a default text. When the button is pressed,
 * whatever the user leaves in the field goes to an OnReviewSubmitListener.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.selvezo.android.app.R;

public class ReviewMessageDialog extends DialogFragment {

  private EditText input;
  private OnReviewSubmitListener listener;

  public ReviewMessageDialog() {
  }

  public void setListener(OnReviewSubmitListener listener) {
    this.listener = listener;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_review_message, null);
    input = (EditText) view.findViewById(R.id.editText);

    input.setText(getString(R.string.sms_invite_review_text));
    // With the same string as both text and hint, the hint appears only once the user clears the
    // field.
    input.setHint(getString(R.string.sms_invite_review_text));
    builder.setView(view);
    builder.setTitle(getString(R.string.sms_invite_review_title));
    builder.setNeutralButton(getString(R.string.sms_invite_review_ok_button), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        if (listener != null) {
          // The text is read at tap time and may be empty; a missing listener just skips the
          // callback before the dialog closes.
          listener.onSubmit(input.getText().toString());
        }
        ReviewMessageDialog.this.dismiss();
      }
    });

    builder.setCancelable(true);
    return builder.create();
  }

  public interface OnReviewSubmitListener {
    void onSubmit(String text);
  }
}
