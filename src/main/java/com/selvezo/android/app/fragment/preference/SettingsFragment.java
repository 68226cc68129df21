/*
 * Shows the top-level settings screen and passes taps on two nested-screen entries to the host
 * activity. Android calls onAttach before onCreate, so the callback field is set before any click
 * can arrive. onCreate inflates the settings XML, makes this fragment the click listener for the
 * two nested entries, and fills the "email" entry's summary with the email read from
 * AppPreferences. onPreferenceClick filters by key and forwards any matching key through the
 * callback.
 */
package com.selvezo.android.app.fragment.preference;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.selvezo.android.app.R;
import com.selvezo.android.app.util.AppPreferences;

public class SettingsFragment
        extends PreferenceFragment
        implements Preference.OnPreferenceClickListener {

    //region Variables

    private NestedCallback callback;

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);

        addPreferencesFromResource(R.xml.settings);

        Preference preference = findPreference(getString(R.string.settings_nested_key_notification));
        preference.setOnPreferenceClickListener(this);

        preference = findPreference(getString(R.string.settings_nested_key_notification_email));
        preference.setOnPreferenceClickListener(this);

        // The summary is formatted only here, so it shows the email stored when the screen was
        // created and does not follow later changes while the screen stays open.
        String email = AppPreferences.getInstance().getEmail();
        preference = findPreference("email");
        preference.setSummary(getString(R.string.current_email_hint, email));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrowing with the activity's name makes a host that lacks the interface fail at
            // attach time with a readable message, not later on the first click.
            callback = (NestedCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NestedCallback interface");
        }
    }

    //endregion

    //region Callbacks

    @Override
    public boolean onPreferenceClick(Preference preference) {

        String key = preference.getKey();

        String emailKey = getString(R.string.settings_nested_key_notification_email);

        // Only the two nested-screen keys are forwarded, and any other key is ignored; the null
        // checks keep a preference without a key from throwing.
        if (
                (key != null && key.equals(getString(R.string.settings_nested_key_notification)))
                        || (emailKey != null && key != null && key.equals(emailKey))
                ) {

            callback.onNestedSelected(preference.getKey());
        }

        // Returning false tells the framework the click was not fully handled, so the preference's
        // own default handling still runs.
        return false;
    }

    //endregion

    //region Inner classes

    public interface NestedCallback {

        /**
         * Receives the key of the tapped nested entry, which is one of the two settings_nested_key
         * strings.
         */
        public void onNestedSelected(String key);
    }

    //endregion
}
