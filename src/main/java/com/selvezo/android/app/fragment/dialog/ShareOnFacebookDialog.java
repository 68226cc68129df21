/*
 * Asks whether to share on Facebook. Choosing share starts a Facebook login that requests publish
 * permissions for the host activity, and ignore just closes the dialog.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.selvezo.android.app.R;
import com.selvezo.android.app.util.FacebookPermissions;

public class ShareOnFacebookDialog extends DialogFragment {

  public static ShareOnFacebookDialog newInstance() {
    ShareOnFacebookDialog dialog = new ShareOnFacebookDialog();
    // The arguments bundle is empty; the factory only fixes how the dialog is created.
    Bundle bundle = new Bundle();
    dialog.setArguments(bundle);
    return dialog;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        .setTitle(R.string.facebook)
        .setMessage(R.string.share_on_facebook)
        .setPositiveButton(R.string.alert_dialog_share, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Passing the host activity to the login manager means the login result comes back
            // through the activity's result path (BaseActivity hands it to the SDK), so dismissing
            // the dialog right away is safe.
            requestPublishPermissions();
            dismiss();
          }
        })
        .setNegativeButton(R.string.alert_dialog_ignore, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dismiss();
          }
        })
        .create();
  }

  private void requestPublishPermissions() {
    // The SDK is initialised with the application context before LoginManager is used, so the
    // request works even if nothing else has initialised the SDK yet.
    FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
    // The permission list comes from FacebookPermissions.publishPermissions, and the login is tied
    // to the current activity.
    LoginManager.getInstance().logInWithPublishPermissions(getActivity(), FacebookPermissions.publishPermissions);
  }
}
