/*
 * Gives a text preference a check on the email address it accepts. After the dialog opens, it
 * replaces the positive button's click handling: a matching address closes the dialog and reports
 * a positive close, and anything else leaves the dialog open with an error on the field. It is
 * visible only inside its package.
 */
package com.selvezo.android.app.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.ResetPasswordActivity;

class EmailEditTextPreference extends EditTextPreference {

    public EmailEditTextPreference(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the platform email pattern with matches(), so the whole string must fit; an address
     * followed by extra text fails.
     */
    private boolean isValidEmail(String email){
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Sets the listener after super.showDialog, because the dialog and its buttons exist only once
     * it is shown. If either is null, the default button handling stays in place.
     */
    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        final AlertDialog dialog = (AlertDialog) getDialog();
        final EditText editText = getEditText();

        if (dialog != null) {
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isValidEmail(editText.getText().toString())) {
                            dialog.dismiss();
                            // Reports a positive close itself, because the replaced listener
                            // bypasses the default click handling.
                            onDialogClosed(true);
                        } else {
                            getEditText().setError(ResetPasswordActivity.errorText(
                                    getContext().getString(
                                            R.string.signup_error_email_not_valid)));
                        }
                    }
                });
            }

        }

    }

}
