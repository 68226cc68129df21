/*
 * Invites friends by SMS: the phone's contacts are listed for multiple choice (ContactsFragment),
 * with a search box above them. Send opens ReviewMessageDialog to edit the invitation text, and
 * the text then goes by SMS to every chosen number. Reading contacts and sending SMS are asked for
 * first; without them the screen closes.
 */
package com.selvezo.android.app.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.ContactsFragment;
import com.selvezo.android.app.fragment.dialog.ReviewMessageDialog;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

public class SmsInviteActivity extends BaseActivity
        implements ContactsFragment.SelectionListener, ReviewMessageDialog.OnReviewSubmitListener {

    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Both are needed: hasPermissions requires each of them, and a partial grant closes the
     * screen.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS};

    /**
     * Null until the contacts are shown, either after the permissions are granted or once restored
     * from a recreation.
     */
    private ContactsFragment contactsFragment;
    private View sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_invite);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setScreenTitle(getString(R.string.sms_invite_title));

        sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewMessage();
            }
        });

        ((EditText) findViewById(R.id.searchEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the permission prompt is still open there is no fragment, so typed text is
                // ignored then.
                if (contactsFragment != null) {
                    contactsFragment.onSearchTextChanged(s);
                }
            }
        });

        if (savedInstanceState != null) {
            // The fragment manager brings the fragment back after a recreation; keeping the
            // reference stops showContacts from adding a second one, and the listener is set to
            // this new activity.
            contactsFragment = (ContactsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (contactsFragment != null) {
                contactsFragment.setSelectionListener(this);
            }
        }

        if (hasPermissions()) {
            showContacts();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
        }
        // Sets Send's first state: disabled while there is no fragment or no number is chosen.
        onSelectionChanged();
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            // Returns false at the first permission not granted.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // Checks the real grant state instead of grantResults; if either permission is denied,
            // the screen finishes.
            if (hasPermissions()) {
                showContacts();
            } else {
                finish();
            }
        }
    }

    private void showContacts() {
        // Adds the fragment only once, whether after the permission grant or in onCreate.
        if (contactsFragment == null) {
            contactsFragment = new ContactsFragment();
            contactsFragment.setSelectionListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, contactsFragment).commit();
        }
    }

    /**
     * The selection changed: Send is offered only while at least one number is chosen.
     */
    @Override
    public void onSelectionChanged() {
        sendButton.setEnabled(contactsFragment != null && !contactsFragment.getSelectedNumbers().isEmpty());
    }

    private void reviewMessage() {
        ReviewMessageDialog dialog = new ReviewMessageDialog();
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "reviewMessageDialog");
    }

    /**
     * Sends the reviewed text to each chosen number, split into as many SMS parts as it needs.
     */
    @Override
    public void onSubmit(String text) {
        // Copies the chosen numbers into a new list before the sending loop.
        List<String> numbers = new ArrayList<String>(contactsFragment.getSelectedNumbers());
        SmsManager smsManager = SmsManager.getDefault();
        // The same parts are reused for every number.
        ArrayList<String> parts = smsManager.divideMessage(text);
        int sent = 0;
        for (String number : numbers) {
            try {
                // With no service-centre address and no sent or delivery intents, the default
                // centre is used and no per-message status is reported.
                smsManager.sendMultipartTextMessage(number, null, parts, null, null);
                sent++;
            } catch (RuntimeException e) {
                Analytics.logError("SMS_INVITE_ACTIVITY", "could not send the invite", e);
            }
        }

        // The event value is the number of successful sends.
        trackEvent("SMS", "send", "", sent);
        // The plural form and the number shown both come from sent, so 0, 1 or many read
        // correctly.
        showToast(getResources().getQuantityString(R.plurals.sms_invite_sent, sent, sent));
        // RESULT_OK is set even when no message went out.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public String getScreenName() {
        return "invite/sms";
    }
}
