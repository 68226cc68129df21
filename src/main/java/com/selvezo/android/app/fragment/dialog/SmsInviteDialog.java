/*
 * Offers to send an SMS invite with send and remind-later buttons and, when enabled, a
 * never-remind button, passing each choice to an optional SmsInviteListener. The listener, cancel
 * listener and never-remind flag live in fields set through setters, not in arguments, so they
 * must be set before the dialog is created and shown.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selvezo.android.app.R;

public class SmsInviteDialog extends DialogFragment {

  private SmsInviteListener listener;
  private DialogInterface.OnCancelListener cancelListener;
  private boolean showNeverRemind;

  public SmsInviteDialog() {
  }

  public void setListener(SmsInviteListener listener) {
    this.listener = listener;
  }

  public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
    // If the dialog already exists, the listener is put on it directly; it is also stored so
    // onCancel can forward to it.
    if (getDialog() != null) {
      getDialog().setOnCancelListener(cancelListener);
    }
    this.cancelListener = cancelListener;
  }

  public void setShowNeverRemind(boolean showNeverRemind) {
    // Read only in onCreateDialog, so changing it after the dialog is built has no effect.
    this.showNeverRemind = showNeverRemind;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        .setTitle(R.string.alert_dialog_sms_title)
        .setMessage(R.string.alert_dialog_sms_message)
        .setCancelable(true)
        .setOnCancelListener(cancelListener)
        .setPositiveButton(R.string.alert_send_sms, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            if (listener != null) {
              listener.onSend();
            }
          }
        })
        .setNeutralButton(R.string.alert_dialog_remind_later, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            if (listener != null) {
              listener.onRemindLater();
            }
          }
        });
    // Without the flag the dialog has no negative button, so onNeverRemind can't be triggered.
    if (showNeverRemind) {
      builder.setNegativeButton(R.string.never_remind, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          if (listener != null) {
            listener.onNeverRemind();
          }
        }
      });
    }
    return builder.create();
  }

  /**
   * DialogFragment makes itself the dialog's cancel listener, so a cancel is handed on from here.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // With a null cancel listener, a cancel goes no further than the fragment's own handling.
    if (cancelListener != null) {
      cancelListener.onCancel(dialog);
    }
  }



  public interface SmsInviteListener {
    void onSend();

    void onRemindLater();

    void onNeverRemind();
  }

}
