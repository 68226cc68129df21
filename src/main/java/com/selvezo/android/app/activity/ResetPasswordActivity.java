/*
 * Lets a user request a password reset by email. The field is prefilled with the account email
 * from SignUpActivity. The reset button checks it against Android's email pattern before sending a
 * RetrievePasswordRequest through the spice manager. On success the event is tracked and the
 * activity finishes with RESULT_OK. A blurred home image is drawn behind the form unless tests are
 * running.
 */
package com.selvezo.android.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.application.SelveZoApp;
import com.selvezo.android.app.request.RetrievePasswordRequest;
import com.selvezo.android.app.response.ResetPasswordResponse;
import com.selvezo.android.app.util.BlurConfig;

import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseActivity {

	@Override
	public boolean shouldLockOrientation() {
		return false;
	}
	
	private EditText emailField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        emailField = (EditText) findViewById(R.id.email);
        emailField.setText(SignUpActivity.getAccountEmail(this));

        // The button under this id triggers the reset request through onResetClick.
        Button resetButton = (Button) findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClick();
            }
        });

        // Skipped while tests run, so the layout-listener image load and blur never happen there.
        if (!((SelveZoApp) getApplication()).isTestsRunning()) {
            loadBlurredBackground();
        }
    }

    void loadBlurredBackground() {
        final BlurConfig blurConfig = new BlurConfig();
        final ImageView backgroundImageView = (ImageView) findViewById(R.id.backgroundImageView);
        backgroundImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Layout callbacks can fire before the view is measured; a zero width would give a
                // zero-size resize, so loading waits for a measured view.
                if (backgroundImageView.getWidth() != 0) {
                    // The image is decoded at a quarter of the view size before blurring, so a
                    // 1080 by 1920 view loads a 270 by 480 bitmap and the blur works on far fewer
                    // pixels.
                    Ion.with(backgroundImageView)
                            .resize(backgroundImageView.getWidth() / 4, backgroundImageView.getHeight() / 4)
                            .centerCrop()
                            .transform(new FollowTagsActivity.BlurTransformation(blurConfig, getRenderScript(), ResetPasswordActivity.this))
                            .load("android.resource://" + getPackageName() + "/drawable/home");
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        return true;
    }

    // Screen --------------------------------------------------------------------------------------

    @Override
    public String getScreenName() {
        return "retrievePassword";
    }

    // Server --------------------------------------------------------------------------------------

    @SuppressWarnings("ConstantConditions")
    private void onResetClick() {
        // abort collects validation failures so the request is sent only when none occurred.
        boolean abort = false;
        Editable email = emailField.getText();
        if (email == null || !isValidEmail(email.toString())) {
            // An empty or malformed address puts the error on the field and no request is made.
            emailField.setError(errorText(getString(R.string.signup_error_email_not_valid)));
            abort = true;
        }

        if (!abort) {
            requestReset(email);
        }
    }

    private void requestReset(Editable email) {
        // Progress is shown before the request; on success the activity finishes rather than
        // hiding it.
        showProgress(true);
        RetrievePasswordRequest req = new RetrievePasswordRequest(email.toString());
        getSpiceManager().execute(req, new ResponseCallback<ResetPasswordResponse>() {

            @Override
            public void onSuccess(ResetPasswordResponse response) {
                trackEvent("account", "resetPassword", "", 1L);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // Validate email ------------------------------------------------------------------------------

    public static SpannableStringBuilder errorText(String text) {
        // Opaque dark gray applied across the whole message, so the error text on the field shows
        // in that colour.
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.argb(0xFF, 0x21, 0x21, 0x21));
        SpannableStringBuilder ssbn = new SpannableStringBuilder(text);
        ssbn.setSpan(fgcspan, 0, text.length(), 0);
        return ssbn;
    }

    public static boolean isValidEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // matches() must cover the entire string, so a leading or trailing space makes an
        // otherwise valid address fail.
        return pattern.matcher(email).matches();
    }
}
