/*
 * Creates an account after the styles were picked (FollowTagsActivity). First step: email and
 * password (SignUpEmailRequest, which also sends the chosen styles), or Facebook through
 * FacebookLoginFragment with the same styles. The new session is stored right away, then the
 * second step asks for a username and an optional avatar (SignupUpdateRequest) before the home
 * screen opens in a fresh task. The email typed here or on the sign-in screen is remembered on the
 * device, and getAccountEmail gives it back to prefill the forms.
 */
package com.selvezo.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.FacebookLoginFragment;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.LoggedInUser;
import com.selvezo.android.app.model.Signup;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.request.SignUpEmailRequest;
import com.selvezo.android.app.request.SignupUpdateRequest;
import com.selvezo.android.app.response.SignupResponse;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.util.IntentUtils;
import com.selvezo.android.app.util.log.Analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SignUpActivity extends BaseActivity {

    /**
     * Intent key under which start puts the chosen styles; onCreate reads the list back with the
     * same key.
     */
    private static final String EXTRA_SELECTED_TAGS = "EXTRA_SELECTED_TAGS";
    /**
     * The preference file and key are shared with SignUpLoginActivity through the static
     * getAccountEmail and saveAccountEmail helpers.
     */
    private static final String PREFS_NAME = "signup_prefs";
    private static final String KEY_ACCOUNT_EMAIL = "account_email";
    /**
     * Matched in onActivityResult to tell the avatar picker's result apart from any other.
     */
    private static final int REQUEST_AVATAR = 1010;
    /**
     * Checked in signUpWithEmail: "abc12" (5 characters) is rejected, "abc123" (6) passes; the
     * password is not trimmed, so spaces count.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Null when the intent has no such extra; the same list goes to both SignUpEmailRequest and
     * the Facebook fragment.
     */
    private ArrayList<TagInfo2> selectedTags;
    private EditText emailField;
    private EditText passwordField;
    private EditText usernameField;
    private ImageView avatarView;
    private View emailStep;
    private View profileStep;
    /**
     * Application token of the account created in the first step; the second step sends it.
     */
    private String applicationToken;
    /**
     * Local file of the chosen avatar, or null to keep the server's picture.
     */
    private String avatarPath;

    public static void start(Activity activity, ArrayList<TagInfo2> selectedTags) {
        Intent intent = new Intent(activity, SignUpActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SELECTED_TAGS, selectedTags);
        activity.startActivity(intent);
    }

    /**
     * The email last used on this device to sign in or sign up, or "" when there is none.
     */
    public static String getAccountEmail(Context context) {
        // "" is returned when no email was ever saved, so the prefilled field is empty rather than
        // null.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ACCOUNT_EMAIL, "");
    }

    static void saveAccountEmail(Context context, String email) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ACCOUNT_EMAIL, email);
        // apply writes to disk in the background, but the in-memory value is visible to
        // getAccountEmail right away.
        editor.apply();
    }

    /**
     * Opens the home screen as the only screen of a new task, so Back cannot return to sign-in.
     */
    static void openHome(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so both
        // are set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setScreenTitle(getString(R.string.sign_up));

        // Read once here; a later activity recreation reads the same intent again.
        selectedTags = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED_TAGS);

        emailStep = findViewById(R.id.emailStep);
        profileStep = findViewById(R.id.profileStep);
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        usernameField = (EditText) findViewById(R.id.username);
        avatarView = (ImageView) findViewById(R.id.avatar);

        emailField.setText(getAccountEmail(this));

        findViewById(R.id.signUpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpWithEmail();
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen picture comes back through onActivityResult under REQUEST_AVATAR.
                startActivityForResult(IntentUtils.createImagePickerIntent(SignUpActivity.this), REQUEST_AVATAR);
            }
        });
        findViewById(R.id.finishButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProfile();
            }
        });

        // After a recreation the fragment manager restores the existing fragment, so adding it
        // again would put two Facebook buttons in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.facebookContainer, FacebookLoginFragment.newInstance(selectedTags)).commit();
        }
    }

    /**
     * Validates the email step locally, then creates the account; only the first failing check is
     * shown, email before password.
     */
    private void signUpWithEmail() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();

        if (!ResetPasswordActivity.isValidEmail(email)) {
            emailField.setError(ResetPasswordActivity.errorText(getString(R.string.signup_error_email_not_valid)));
            return;
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            passwordField.setError(ResetPasswordActivity.errorText(getString(R.string.signup_error_password_too_short)));
            return;
        }

        // Saved before the request, so the email is remembered even when the sign-up fails.
        saveAccountEmail(this, email);
        showProgress(true);
        getSpiceManager().execute(new SignUpEmailRequest(email, password, selectedTags),
                new ResponseCallback<SignupResponse>() {
                    @Override
                    public void onSuccess(SignupResponse response) {
                        Signup signup = response.getData();
                        // A response without a token counts as a failure, and no session is
                        // stored.
                        if (TextUtils.isEmpty(signup.getApplication_token())) {
                            notifyFailure(R.string.error_request_failed, null);
                            return;
                        }
                        showProgress(false);
                        // Kept so updateProfile can send it and onBackPressed can tell that the
                        // account already exists.
                        applicationToken = signup.getApplication_token();
                        // The session is stored before the profile step, so leaving that step
                        // early still leaves the user signed in.
                        SessionManager.getInstance().login(applicationToken, signup.getUser());
                        trackEvent("account", "signup", "email", 1L);
                        showProfileStep(signup.getUser());
                    }
                });
    }

    /**
     * Swaps the visible step and prefills the username the server gave; the current picture loads
     * as a circle, with the round placeholder shown until it arrives.
     */
    private void showProfileStep(LoggedInUser user) {
        emailStep.setVisibility(View.GONE);
        profileStep.setVisibility(View.VISIBLE);
        usernameField.setText(user.getUsername());
        Ion.with(avatarView)
                .placeholder(R.drawable.round_placeholder)
                .transform(new CircleTransform())
                .load(user.getPicture_url());
    }

    /**
     * Second step: a trimmed username that is not empty is required; the avatar path may be null,
     * and the token comes from the first step.
     */
    private void updateProfile() {
        String username = usernameField.getText().toString().trim();
        if (username.isEmpty()) {
            usernameField.setError(ResetPasswordActivity.errorText(getString(R.string.username_not_valid)));
            return;
        }

        showProgress(true);
        getSpiceManager().execute(new SignupUpdateRequest(username, avatarPath, applicationToken),
                new ResponseCallback<SignupResponse>() {
                    @Override
                    public void onSuccess(SignupResponse response) {
                        showProgress(false);
                        Signup signup = response.getData();
                        // When the response lacks data or a user, the first step's session is
                        // kept, and the home screen still opens below.
                        if (signup != null && signup.getUser() != null) {
                            // The token stays the one of the first step unless the server sends a
                            // new one.
                            String token = TextUtils.isEmpty(signup.getApplication_token())
                                    ? applicationToken : signup.getApplication_token();
                            SessionManager.getInstance().login(token, signup.getUser());
                        }
                        trackEvent("account", "signup", "profile", 1L);
                        openHome(SignUpActivity.this);
                    }

                    @Override
                    public void notifyFailure(int resId, ApiError error) {
                        super.notifyFailure(resId, error);
                        // The server's message goes onto the username field itself; without one
                        // the generic username error is shown there.
                        String message = error != null && error.getMsg() != null
                                ? error.getMsg() : getString(R.string.username_not_valid);
                        usernameField.setError(ResetPasswordActivity.errorText(message));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a URI is used; a cancelled picker keeps the current
        // avatar.
        if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A failed copy sets the path to null, which also drops an avatar picked earlier.
            avatarPath = toLocalFile(data.getData());
            if (avatarPath != null) {
                Ion.with(avatarView)
                        .transform(new CircleTransform())
                        .load("file://" + avatarPath);
            }
        }
    }

    /**
     * The request uploads a file, so a picked content URI is copied to the cache first. Returns
     * the file's path, or null when the picture cannot be read.
     */
    private String toLocalFile(Uri uri) {
        // A file URI already points at a readable path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            // Each pick gets a new uniquely named file in the cache directory, with the .jpg
            // suffix whatever the real format.
            File file = File.createTempFile("avatar_", ".jpg", getCacheDir());
            // A SecurityException from the provider is a RuntimeException and is caught below like
            // an I/O error.
            input = getContentResolver().openInputStream(uri);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Analytics.logError("SIGN_UP_ACTIVITY", "could not copy the avatar", e);
            showMessage(R.string.error_loading_picture);
            return null;
        } finally {
            // Runs on success and on failure alike; streams that were never opened are still null
            // and are skipped.
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Errors from close are logged, not thrown, so they cannot replace the copy's result or
     * exception.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Analytics.logException(e);
            }
        }
    }

    /**
     * Once the account exists, leaving the profile step skips it and opens the home screen.
     */
    @Override
    public void onBackPressed() {
        // Non-null only after the first step succeeded, so Back before that leaves as usual.
        if (applicationToken != null) {
            openHome(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        // Name under which this screen is reported.
        return "home/signup";
    }
}
