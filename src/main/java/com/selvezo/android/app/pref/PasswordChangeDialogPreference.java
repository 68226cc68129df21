/*
 * Runs a password change dialog in three steps. The view is inflated first, the positive button is
 * then checked locally, and valid input goes to an outside listener that sends the request. The
 * listener gets the response callback when the view is created, and that callback closes the
 * dialog on success or shows server errors on the fields. The listener therefore has to be set
 * before the dialog view is created, or the callback is never attached and valid input does
 * nothing. The dialog and field references are shared between the click handler and the callback.
 */
package com.selvezo.android.app.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.ResetPasswordActivity;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.response.ChangePasswordResponse;

public class PasswordChangeDialogPreference extends DialogPreference {

    /**
     * Sends the request and receives the callback; may be null, and every use checks that.
     */
    private PasswordChangeListener passwordChangeListener;
    /**
     * Assigned in showDialog and used by the success callback to dismiss, so it is null until the
     * dialog has been shown.
     */
    private AlertDialog dialog;

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText newPasswordConfField;

    public PasswordChangeDialogPreference(Context context,
                                          AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores whether the dialog closed with a positive result as this preference's value.
     */
    @Override
    protected void onDialogClosed(boolean state) {
        super.onDialogClosed(state);
        persistBoolean(state);
    }

    /**
     * Looks up the three fields each time the view is built; these references are what the click
     * handler and callback later use.
     */
    @Override
    protected View onCreateDialogView() {
        ViewGroup rootView = (ViewGroup) super.onCreateDialogView();

        oldPasswordField =
                (EditText) rootView.findViewById(R.id.oldPassword);
        newPasswordField =
                (EditText) rootView.findViewById(R.id.newPassword);
        newPasswordConfField =
                (EditText) rootView.findViewById(R.id.newPasswordConf);

        // Hides the old-password field when the account has no password set; the submit still
        // reads its text.
        if (!SessionManager.getInstance().getAccount().isPasswordSet()) {
            oldPasswordField.setVisibility(View.GONE);
        }

        // Hands over the callback here, so it exists before any submit can occur.
        if (passwordChangeListener != null) {
            passwordChangeListener.attachCallback(passwordChangeCallback);
        }

        return rootView;
    }

    /**
     * Replaces the positive button's listener so the dialog stays open until the checks pass and
     * the server accepts the change.
     */
    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        dialog = (AlertDialog) getDialog();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String error;

                // Checks in order: length first, then a match. For example, "abc12" (5 characters)
                // stops at the length error, while "abcdef" with confirmation "abcdeg" stops at
                // the mismatch error.
                if (newPasswordField.getText().length() < 6) {
                    error = getContext().getResources()
                            .getString(R.string.signup_error_short_password);
                    newPasswordField.setError(ResetPasswordActivity.errorText(error));
                } else if (!newPasswordField.getText().toString()
                        .equals(newPasswordConfField.getText().toString())) {
                    error = getContext().getResources()
                            .getString(R.string.password_not_the_same);
                    newPasswordConfField.setError(ResetPasswordActivity.errorText(error));
                } else if (passwordChangeListener != null) {
                    passwordChangeListener.submitPasswordChange(
                            oldPasswordField.getText().toString(),
                            newPasswordField.getText().toString());
                }
            }
        });

    }

    /**
     * Turns the request result into dialog state: success closes the dialog and records a positive
     * close.
     */
    private final BaseRequestListener<ChangePasswordResponse>
            passwordChangeCallback =
            new BaseRequestListener<ChangePasswordResponse>() {
                @Override
                public void onSuccess(ChangePasswordResponse response) {
                    // Depends on showDialog having run first, since that is where the dialog is
                    // assigned.
                    dialog.dismiss();
                    onDialogClosed(true);
                }

                @Override
                public void notifyFailure(int statusCode, ApiError error) {
                    if (error != null) {
                        // Code -1 marks the old-password field, code -2 marks the new-password
                        // field, and any other code goes to the base handler.
                        switch (error.getCode()) {
                            case -1:
                                oldPasswordField.setError(ResetPasswordActivity.errorText(
                                        getContext().getString(
                                                R.string.password_not_valid)));
                                break;
                            case -2:
                                newPasswordField.setError(ResetPasswordActivity.errorText(
                                        getContext().getString(
                                                R.string.password_not_valid)));
                                break;
                            default:
                                super.notifyFailure(statusCode, error);
                        }
                    } else {
                        // Failures without an error body go straight to the base handler.
                        super.notifyFailure(statusCode, error);
                    }
                }

                @Override
                public void beforeProcessing() {
                    super.beforeProcessing();
                    // Lets the listener hide its progress indicator before the response is
                    // handled.
                    if (passwordChangeListener != null) {
                        passwordChangeListener.hideProgress();
                    }
                }
            };


    /**
     * Must be called before the dialog view is created, or the callback is not attached.
     */
    public void setPasswordChangeListener(PasswordChangeListener listener) {
        passwordChangeListener = listener;
    }

    /**
     * Implemented by the host, which sends the request, hides its progress indicator and routes
     * the response to the attached callback.
     */
    public static interface PasswordChangeListener {

        void hideProgress();

        void submitPasswordChange(String oldPass, String newPass);

        void attachCallback(BaseRequestListener<ChangePasswordResponse> listener);

    }

}
