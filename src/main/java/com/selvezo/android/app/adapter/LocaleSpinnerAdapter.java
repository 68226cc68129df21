/*
 * Supplies a selection list with one row per country, built once from the available locales and
 * sorted by display name. Rows are plain TextViews created fresh on every call, and the closed
 * view also gets a country icon. findCountryLocale matches a user's two-letter country code to a
 * list entry by ISO3 code. getCountryAt and indexOfLocale convert between positions and locales,
 * so callers can preselect a country and read one back.
 */
package com.selvezo.android.app.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocaleSpinnerAdapter implements SpinnerAdapter {

    private final Context context;
    /**
     * Filled once by loadCountries during construction and never changed afterwards. Each entry
     * has a distinct, non-blank display country.
     */
    private List<Locale> countries;

    public LocaleSpinnerAdapter(Context context) {
        this.context = context;
        loadCountries();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Builds a new view for every request; convertView is never reused.
        return createCountryView(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; they hold steady because the list is never reordered after
        // loading.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = createCountryView(position);
        // 15 pixels separate the country icon on the left from the country name.
        view.setCompoundDrawablePadding(15);
        view.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.user_profile_country), null, null, null);
        return view;
    }

    private TextView createCountryView(int position) {
        TextView view = new TextView(context);
        view.setText(((Locale) getItem(position)).getDisplayCountry());
        view.setTextSize(20);
        view.setPadding(10, 10, 10, 10);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    private void loadCountries() {
        Locale[] locales = Locale.getAvailableLocales();
        this.countries = new ArrayList<Locale>();
        // One entry per display country
        List<String> countryNames = new ArrayList<String>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            // Blank names are skipped, and a later locale with an already-seen name is dropped.
            // For example, two locales for the same country in different languages keep only the
            // first one found. Names come from the device's default locale, so the choice of
            // locale and the labels both depend on it.
            if (country.trim().length() > 0 && !countryNames.contains(country)) {
                countryNames.add(country);
                this.countries.add(locale);
            }
        }
        // Sorting uses String.compareTo, which orders by character code and is case-sensitive, not
        // by locale-aware collation.
        Collections.sort(countries, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareCountries((Locale) o1, (Locale) o2);
            }

            public int compareCountries(Locale c1, Locale c2) {
                return c1.getDisplayCountry().compareTo(c2.getDisplayCountry());
            }
        });
    }

    public Locale findCountryLocale(User user) {
        // A null country code becomes an empty string, so the Locale constructor never receives
        // null.
        String iso2CountryLetter = (user.getCountryCode() == null) ? "" : user.getCountryCode();
        Locale userLocale = new Locale("", iso2CountryLetter);
        Locale resultedlocale = null;
        for (Locale locale : countries) {
                // getISO3Country throws MissingResourceException when a locale has no three-letter
                // code. Catching it inside the loop logs the error and moves on to the next entry.
                // Example: user code FR gives FRA, which matches the list locale for France.
                try {
                    String userIso3 = userLocale.getISO3Country();
                    if (userIso3.equals(locale.getISO3Country())) {
                        resultedlocale = locale;
                        break;
                    }
                } catch (Exception exception) {
                    Analytics.logInfo("No iso3 code for country");
                    Analytics.logException(exception);
                }
        }

        // Stays null when no entry matched.
        return resultedlocale;
    }

    public Locale getCountryAt(int position) {
        return countries.get(position);
    }

    public int indexOfLocale(Locale locale) {
        return countries.indexOf(locale);
    }
}
