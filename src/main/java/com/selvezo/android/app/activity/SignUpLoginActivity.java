/*
 * The signed-out screen. An existing account signs in with email and password (SignInRequest) or
 * with Facebook (FacebookLoginFragment); the session is stored and the home screen replaces the
 * task. New users go to the style picker (FollowTagsActivity), which leads on to SignUpActivity.
 * A forgotten password opens ResetPasswordActivity with the typed email.
 */
package com.selvezo.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.FacebookLoginFragment;
import com.selvezo.android.app.model.Signup;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.request.SignInRequest;
import com.selvezo.android.app.response.SignupResponse;

import java.util.ArrayList;

public class SignUpLoginActivity extends BaseActivity {

    /**
     * Request code passed to the style picker; onActivityResult handles only the reset-password
     * code.
     */
    private static final int REQUEST_FOLLOW_TAGS = 1;
    private static final int REQUEST_RESET_PASSWORD = 2;

    private EditText emailField;
    private EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_login);

        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        // Prefills the email last saved by either screen.
        emailField.setText(SignUpActivity.getAccountEmail(this));

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key on the password runs the same sign-in as the button;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signIn();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.signUpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts with no preselected styles; the chosen styles are carried on to
                // SignUpActivity from there.
                FollowTagsActivity.start(SignUpLoginActivity.this, REQUEST_FOLLOW_TAGS, new ArrayList<TagInfo2>());
            }
        });
        findViewById(R.id.forgotPasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString().trim();
                // Only a non-empty email is saved, so an empty field does not erase the stored
                // one; the intent carries no extra, so the typed email reaches the reset screen
                // only through this saved value.
                if (!email.isEmpty()) {
                    SignUpActivity.saveAccountEmail(SignUpLoginActivity.this, email);
                }
                startActivityForResult(new Intent(SignUpLoginActivity.this, ResetPasswordActivity.class),
                        REQUEST_RESET_PASSWORD);
            }
        });

        if (savedInstanceState == null) {
            // Added only on first creation, since the fragment manager restores it after a
            // recreation; null tags, because signing in sends no styles.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.facebookContainer, FacebookLoginFragment.newInstance(null)).commit();
        }
    }

    /**
     * Unlike sign-up, the password only has to be non-empty and is not trimmed.
     */
    private void signIn() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();

        if (!ResetPasswordActivity.isValidEmail(email)) {
            emailField.setError(ResetPasswordActivity.errorText(getString(R.string.signup_error_email_not_valid)));
            return;
        }
        if (password.isEmpty()) {
            passwordField.setError(ResetPasswordActivity.errorText(getString(R.string.signin_error_password_empty)));
            return;
        }

        // Remembered before the request, so the email is kept even when sign-in fails.
        SignUpActivity.saveAccountEmail(this, email);
        showProgress(true);
        getSpiceManager().execute(new SignInRequest(email, password), new ResponseCallback<SignupResponse>() {
            @Override
            public void onSuccess(SignupResponse response) {
                Signup signup = response.getData();
                // A response without a token counts as a failure, and no session is stored.
                if (TextUtils.isEmpty(signup.getApplication_token())) {
                    notifyFailure(R.string.error_request_failed, null);
                    return;
                }
                showProgress(false);
                trackEvent("account", "login", "email", 1L);
                // The session is stored before openHome replaces the task.
                SessionManager.getInstance().login(signup.getApplication_token(), signup.getUser());
                SignUpActivity.openHome(SignUpLoginActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the reset screen means the reset mail went out; a cancel shows nothing.
        if (requestCode == REQUEST_RESET_PASSWORD && resultCode == RESULT_OK) {
            showToast(getString(R.string.reset_password_sent));
        }
    }

    @Override
    public String getScreenName() {
        return "home/login";
    }
}
