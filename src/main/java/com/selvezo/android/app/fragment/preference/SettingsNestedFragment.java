/*
 * Shows one nested settings screen chosen by a key. newInstance stores the key under "NESTED_KEY"
 * in the arguments, and onCreate reads it back to pick which preference XML to inflate.
 */
package com.selvezo.android.app.fragment.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.selvezo.android.app.R;

public class SettingsNestedFragment extends PreferenceFragment {

    /**
     * Keeping the key in the arguments, not in a field, lets it survive when the system recreates
     * the fragment.
     */
    public static SettingsNestedFragment newInstance(String key) {

        SettingsNestedFragment fragment = new SettingsNestedFragment();

        Bundle args = new Bundle();
        args.putString("NESTED_KEY", key);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);

        String key = getArguments().getString("NESTED_KEY");

        // A key that matches neither string inflates nothing and leaves the screen empty.
        if (key.equals(getString(R.string.settings_nested_key_notification))) {
            addPreferencesFromResource(R.xml.settings_notification);
        } else if (key.equals(getString(R.string.settings_nested_key_notification_email))) {
            addPreferencesFromResource(R.xml.settings_notification_email);
        }

    }
}
