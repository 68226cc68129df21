/*
 * Builds a feedback dialog with two choices: open the app's store page, or compose an email whose
 * body lists device and account details. The details string is put together once, when the dialog
 * is created, and the email button's click handler captures it.
 */
package com.selvezo.android.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.util.IntentUtils;
import com.selvezo.android.app.util.log.Analytics;

public class FeedbackDialog extends DialogFragment {

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    builder.setTitle(getString(R.string.feedback_title));

    final ViewGroup content = (ViewGroup) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_dialog_feedback, null);

    content.findViewById(R.id.button_rate).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Opens a market: details URI for this app's own package name, then closes the dialog.
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
            "market://details?id=" + getActivity().getPackageName())));
        FeedbackDialog.this.dismiss();
      }
    });

    // Stays empty if the package lookup fails; otherwise it reads like "2.1(40)" for versionName
    // 2.1 and versionCode 40.
    String version = "";
    try {
      PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
      version = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
    } catch (PackageManager.NameNotFoundException e) {
      // The failure is only logged, so the feedback text is still built, with an empty version.
      Analytics.logException(e);
    }
    // The feedback_info format receives, in order, the SDK level, the version string, the device
    // model and the signed-in user's name.
    final String feedbackInfo = getResources().getString(R.string.feedback_info,
        android.os.Build.VERSION.SDK_INT,
        version,
        android.os.Build.MODEL,
        SessionManager.getInstance().getUser().getName());

    content.findViewById(R.id.button_email).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // IntentUtils builds the email intent from the mailto URI, the subject string and the
        // details string as body.
        Intent intent = IntentUtils.createEmailIntent(getActivity(),
            Uri.parse("mailto:hello@app.example"),
            getString(R.string.feedback_subject),
            feedbackInfo);
        startActivity(intent);
        FeedbackDialog.this.dismiss();
      }
    });

    builder.setView(content);
    builder.setCancelable(true);
    return builder.create();
  }
}
