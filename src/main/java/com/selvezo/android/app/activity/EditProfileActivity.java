/*
 * Edits the session's user profile and account through a form, sending the changes to the server
 * only on save. populateForm clones the session user and keeps the account, then fills the fields;
 * from then on the spinner, radio buttons, date picker and avatar picker write straight into those
 * objects, while the text fields are copied in only by readFormIntoUser. The avatar comes from an
 * image-picker result with request code 1010, turned into a file URL or copied into the album
 * directory. onSave validates the username and sends the request; success stores the returned user
 * and account in SessionManager and finishes with RESULT_OK. Back opens a confirmation dialog
 * whose save and ignore choices return through onSave and onIgnore.
 */
package com.selvezo.android.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.LocaleSpinnerAdapter;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.fragment.dialog.ConfirmationDialog;
import com.selvezo.android.app.model.Account;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.EditProfileResult;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.request.EditProfileRequest;
import com.selvezo.android.app.response.EditProfileResponse;
import com.selvezo.android.app.util.DateTimeUtils;
import com.selvezo.android.app.util.DatePickerFragment;
import com.selvezo.android.app.util.DisplayUtils;
import com.selvezo.android.app.util.IntentUtils;
import com.selvezo.android.app.util.log.Analytics;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class EditProfileActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, ConfirmationDialog.ConfirmationListener {
    /**
     * Three to thirty letters, digits, dots, underscores or hyphens: "ana.b" matches, while "ab"
     * is too short and "a b" contains spaces.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[A-Za-z0-9._-]{3,30}$");
    EditText usernameField;
    private ImageView avatarView;
    private EditText birthdayField;
    private Spinner countrySpinner;
    private EditText cityField;
    private EditText aboutField;
    private EditText websiteField;
    private RadioButton femaleButton;
    private RadioButton maleButton;
    private RadioButton unicornButton;
    /**
     * Working copy cloned from the session user in populateForm, so edits reach SessionManager
     * only after a successful save.
     */
    User user;
    /**
     * Assigned as given in populateForm, not cloned; the birthday is written into it directly.
     */
    Account account;
    private LocaleSpinnerAdapter countryAdapter;
    /**
     * Current birthday, null until updateBirthdayText first derives it from the account.
     */
    private Date birthday = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features must be, so the indeterminate
        // progress indicator can be shown while saving.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setContentView(R.layout.activity_edit_profile);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setScreenTitle(this.getString(R.string.edit_profile_title));
        this.usernameField = (EditText)this.findViewById(R.id.editTextUsername);
        this.avatarView = (ImageView)this.findViewById(R.id.avatar);
        this.birthdayField = (EditText)this.findViewById(R.id.editTextBirthday);
        this.countrySpinner = (Spinner)this.findViewById(R.id.spinnerCountry);
        this.cityField = (EditText)this.findViewById(R.id.editTextCity);
        this.aboutField = (EditText)this.findViewById(R.id.editTextAboutMe);
        this.websiteField = (EditText)this.findViewById(R.id.editTextWebsite);
        this.femaleButton = (RadioButton)this.findViewById(R.id.radioButtonFemale);
        this.maleButton = (RadioButton)this.findViewById(R.id.radioButtonMale);
        this.unicornButton = (RadioButton)this.findViewById(R.id.radioButtonUnicorn);
        // Listeners are attached before populateForm sets the spinner selection, so the listener
        // writes the selected country back into user.
        this.setupListeners();
        this.countryAdapter = new LocaleSpinnerAdapter(this);
        this.countrySpinner.setAdapter(this.countryAdapter);
        this.populateForm(SessionManager.getInstance().getUser(), SessionManager.getInstance().getAccount());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1010 is the request code used when the avatar is clicked; a result without a data Uri is
        // ignored.
        if(requestCode == 1010 && data != null && data.getData() != null) {
            this.handlePickedImage(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        this.readFormIntoUser();
        SessionManager.getInstance().getUser();
        this.showDiscardDialog();
    }

    /**
     * Any CloneNotSupportedException is only logged, leaving the form unfilled.
     */
    private void populateForm(User user, Account account) {
        try {
            this.account = account;
            this.user = user.clone();
            // The user's country is resolved to a locale first so the spinner can be set to its
            // index.
            Locale locale = this.countryAdapter.findCountryLocale(this.user);
            this.usernameField.setText(this.user.getName());
            this.cityField.setText(this.user.getCity());
            this.aboutField.setText(this.user.getDescription());
            this.websiteField.setText(this.user.getWebsite());
            this.countrySpinner.setSelection(this.countryAdapter.indexOfLocale(locale));
            this.checkSexButton();
            this.loadAvatar();
            this.updateBirthdayText();
        } catch (CloneNotSupportedException e) {
            Analytics.logError("EDIT_PROFILE_ACTIVITY", "I dont know what could make this happen", e);
        }

    }

    private void checkSexButton() {
        // Maps the stored sex code to a radio button; any code other than "F", "M" or "U" leaves
        // all three unchecked.
        String sex = this.user.getSex().toString();
        if(sex != null) {

            switch(sex) {

                case "F":
                    this.checkRadio(this.femaleButton);
                    break;
                case "M":
                    this.checkRadio(this.maleButton);
                    break;
                case "U":
                    this.checkRadio(this.unicornButton);
            }
        }

    }

    private void setupListeners() {
        // Focusing the birthday field opens the picker; setBirthday and onDateSet clear focus so
        // the next focus opens it again.
        this.birthdayField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    EditProfileActivity.this.showDatePicker();
                }

            }
        });
        this.countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores both the country's display name, in the device's language, and its ISO
                // code taken from the same locale.
                EditProfileActivity.this.user.setCountry(EditProfileActivity.this.countryAdapter.getCountryAt(i).getDisplayCountry());
                EditProfileActivity.this.user.setCountryCode(EditProfileActivity.this.countryAdapter.getCountryAt(i).getCountry());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditProfileActivity.this.startActivityForResult(IntentUtils.createImagePickerIntent(EditProfileActivity.this), 1010);
            }
        });
        View.OnClickListener onRadioGroupClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {

                    case R.id.radioButtonFemale:
                        EditProfileActivity.this.user.setSex("F");
                        break;
                    case R.id.radioButtonMale:
                        EditProfileActivity.this.user.setSex("M");
                        break;
                    // The unicorn choice sets no sex here; its animation sets "F" when it ends.
                    case R.id.radioButtonUnicorn:
                       EditProfileActivity.this.playUnicornAnimation();
                }

            }
        };
        this.femaleButton.setOnClickListener(onRadioGroupClick);
        this.maleButton.setOnClickListener(onRadioGroupClick);
        this.unicornButton.setOnClickListener(onRadioGroupClick);
    }

    private void loadAvatar() {
        // The avatar is loaded at 80dp square, fitted inside and cut to a circle, with a
        // placeholder while loading or when the URL fails.
        int dimensionPixelSize = (int)DisplayUtils.dpToPx(80.0F, this);

        Ion.with(this.avatarView).resize(dimensionPixelSize, dimensionPixelSize).centerInside().transform(new CircleTransform()).placeholder(R.drawable.placeholder_bkp).load(this.user.getImageUrl());
    }

    private void updateBirthdayText() {
        // The date is always re-read from the account's string, so the account holds the value and
        // this field is only its display.
        this.birthday = DateTimeUtils.parseIsoDateOrNow(this.account.getBirthdate());
        this.birthdayField.setText(DateTimeUtils.formatDateSlashes(this.birthday));
    }

    private void showDatePicker() {
        // The picker opens on the current birthday.
        DatePickerFragment.newInstance(this.birthday).show(this.getSupportFragmentManager(), "calendar");
    }

    /**
     * A null date only clears focus; otherwise the account is updated first and the text is then
     * re-derived from it.
     */
    private void setBirthday(Date birthday) {
        this.birthdayField.clearFocus();
        if(birthday != null) {
            this.birthday = birthday;
            this.account.setBirthdate(DateTimeUtils.formatIsoDate(birthday));
            this.updateBirthdayText();
        }

    }

    private void handlePickedImage(Intent data) {
        String uri = null;
        Uri pickedUri = data.getData();
        if(pickedUri != null && pickedUri.getScheme() != null && pickedUri.getScheme().equals("file")) {
            this.user.setImageUrl(pickedUri.toString());
            this.loadAvatar();

            try {
                uri = URLDecoder.decode(pickedUri.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            this.user.setImageUrl(uri);
        } else if(pickedUri != null) {
            Cursor cursor = this.getContentResolver().query(pickedUri, new String[]{"_data", "picasa_id"}, null, null, null);
            if(cursor != null) {
                this.handlePickedContent(data, cursor);
            } else {
                Crouton.makeText(this, R.string.error_loading_picture, Style.ALERT).show();
            }

        }
    }

    /**
     * Column 0 is the first requested column, "_data", the local file path when the provider has
     * one. With a path the avatar becomes that path as a file URL; without one the content URI is
     * shown at once and the bytes are copied into a local file.
     */
    private void handlePickedContent(Intent data, Cursor cursor) {
        cursor.moveToFirst();
        String imagePath = cursor.getString(0);
        if(imagePath != null) {
            imagePath = "file://" + cursor.getString(0);
            // The cursor is closed on the path branch here and on the copy branch below.
            cursor.close();
            this.user.setImageUrl(imagePath);
            this.loadAvatar();
        } else if(data != null && data.getData() != null) {
            cursor.close();
            this.user.setImageUrl(data.getData().toString());
            this.loadAvatar();
            this.copyImageToFile(data);
        }

    }

    /**
     * Names the file with a yyyyMMdd_HHmmss timestamp plus an underscore, to which createTempFile
     * adds random digits and ".jpg", inside the album directory used for looks. The image URL
     * switches to the copy's file URL only when the whole copy succeeds; otherwise it keeps the
     * content URI set before the call.
     */
    private void copyImageToFile(Intent data) {
        this.showProgress();
        String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
        String imageFileName = timeStamp + "_";
        File storageDir = CreateLookActivity.getAlbumDirectory();
        File image = null;

        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            Analytics.logError("EDIT_PROFILE_ACTIVITY", "could not createFile", e);
        }

        InputStream input = null;
        BufferedOutputStream output = null;

        try {
            input = this.getContentResolver().openInputStream(data.getData());
            output = new BufferedOutputStream(new FileOutputStream(image.getAbsolutePath()));

            int chunk;
            byte[] buf;
            // Copies 1024 bytes at a time, writing only the count each read returned, until read
            // reports end of stream with -1.
            for(buf = new byte[1024]; (chunk = input.read(buf)) != -1; output.write(buf, 0, chunk)) {
                ;
            }

            this.user.setImageUrl("file://" + image.getCanonicalPath());
        } catch (Exception e) {
            Analytics.logError("EDIT_PROFILE_ACTIVITY", "could not download new avatar", e);
        } finally {
            // Each stream is closed in its own try so a failing close on one still lets the other
            // close and the progress indicator turn off.
            if(input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Analytics.logError("EDIT_PROFILE_ACTIVITY", "could not close inputStream", e);
                }
            }

            if(output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Analytics.logError("EDIT_PROFILE_ACTIVITY", "could not close outputStream", e);
                }
            }

            this.hideProgress();
        }

    }

    private void checkRadio(View button) {
        ((RadioButton)button).setChecked(true);
    }

    @Override
    public String getScreenName() {
        return "me/profile/edit";
    }

    /**
     * Slides the unicorn image 400 pixels left with a bounce over 400ms, then hides it and checks
     * the female button with sex set to "F"; this button never sets "U" itself.
     */
    private void playUnicornAnimation() {
        final View unicornView = this.findViewById(R.id.unicorn);
        unicornView.setVisibility(View.VISIBLE);
        final AnimationSet animationSet = new AnimationSet(this, null);
        Animation translate = new TranslateAnimation(0.0F, -400.0F, 0.0F, 0.0F);
        translate.setInterpolator(new BounceInterpolator());
        translate.setDuration(400L);
        animationSet.addAnimation(translate);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                unicornView.setVisibility(View.GONE);
                EditProfileActivity.this.femaleButton.setChecked(true);
                EditProfileActivity.this.user.setSex("F");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        unicornView.startAnimation(animationSet);
    }

    @Override
    public void onSave() {
        if(!USERNAME_PATTERN.matcher(this.usernameField.getText().toString()).matches()) {
            this.usernameField.setError(this.getString(R.string.edit_profile_error_username));
        } else {
            this.readFormIntoUser();
            this.saveProfile();
        }

    }

    @Override
    public void onIgnore() {
        this.finish();
    }

    /**
     * Copies only the text fields; country and sex are written by their listeners and the birthday
     * goes into the account.
     */
    private void readFormIntoUser() {
        this.user.setName(this.usernameField.getText().toString());
        this.user.setWebsite(this.websiteField.getText().toString());
        this.user.setDescription(this.aboutField.getText().toString());
        this.user.setCity(this.cityField.getText().toString());
    }

    private void saveProfile() {
        // The request is built from the current user and account, so readFormIntoUser must have
        // run first.
        EditProfileRequest request = EditProfileRequest.buildRequest(this.user, this.account);
        // The progress indicator is turned on here and turned off only on failure, since
        // success finishes the activity.
        setSupportProgressBarIndeterminateVisibility(true);
        this.getSpiceManager().execute(request, new ResponseCallback<EditProfileResponse>() {
            @Override
            public void notifyFailure(int resId, ApiError error) {
                EditProfileActivity.this.hideProgress();
                EditProfileActivity.this.usernameField.setError(ResetPasswordActivity.errorText(EditProfileActivity.this.getString(R.string.username_not_valid)));
            }

            @Override
            public void onSuccess(EditProfileResponse response) {
                this.handleResult(response.getData());
            }

            private void handleResult(EditProfileResult result) {
                User updatedUser = result.getUser();
                Account updatedAccount = result.getAccount();
                // The server's user and account replace the local ones only when both are present;
                // otherwise the local edits are stored as they are.
                if(updatedUser != null && updatedAccount != null) {
                    EditProfileActivity.this.user = updatedUser;
                    EditProfileActivity.this.account = updatedAccount;
                }

                SessionManager.getInstance().setUser(EditProfileActivity.this.user);
                SessionManager.getInstance().setAccount(EditProfileActivity.this.account);
                // RESULT_OK tells the caller the profile changed.
                EditProfileActivity.this.setResult(RESULT_OK);
                EditProfileActivity.this.finish();
            }
        });
    }

    private void showDiscardDialog() {
        // This activity is the listener, so the dialog's choices come back to onSave or onIgnore.
        ConfirmationDialog fragment = ConfirmationDialog.newInstance(R.string.changes_not_saved);
        fragment.setListener(this);
        fragment.show(this.getSupportFragmentManager(), "saveDialog");
    }

    /**
     * Rebuilds the options menu each time the progress indicator changes.
     */
    private void hideProgress() {
        setSupportProgressBarIndeterminateVisibility(false);
        this.invalidateOptionsMenu();
    }

    private void showProgress() {
        setSupportProgressBarIndeterminateVisibility(true);
        this.invalidateOptionsMenu();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        this.setBirthday(calendar.getTime());
        this.birthdayField.clearFocus();
    }
}
