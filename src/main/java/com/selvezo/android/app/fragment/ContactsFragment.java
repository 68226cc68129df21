/*
 * Shows the device's phone numbers in a multiple-choice list and keeps the numbers the user has
 * ticked in selectedNumbers. The same list is given to ContactAdapter and returned by
 * getSelectedNumbers, so it is not a copy. onCreateView binds the views, and onActivityCreated
 * then builds the adapter, the list and the select-all toggle in that order. Typing in the search
 * box goes through onSearchTextChanged into the adapter's filter, which calls queryContacts and
 * then ticks the still-selected rows again. Every change to the selection refreshes the count
 * label and notifies the optional SelectionListener.
 */
package com.selvezo.android.app.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.ContactAdapter;
import com.selvezo.android.app.util.DisplayUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactsFragment extends BaseFragment {

	public interface SelectionListener {
		void onSelectionChanged();
	}

	/**
	 * Matches runs of the combining marks that NFD normalization splits off accented letters, so
	 * removing them leaves the base letters.
	 */
	private static final Pattern diacriticsPattern = Pattern
			.compile("[\\p{InCombiningDiacriticalMarks}]+");

	private ContactAdapter adapter;

	/**
	 * A number is added only after any earlier copy is removed, so each number appears at most
	 * once even if it sits on several rows.
	 */
	private final ArrayList<String> selectedNumbers = new ArrayList<String>();

	private ListView listView;
	private TextView selectedCountView;
	private ToggleButton selectAllToggle;

	private SelectionListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_list_contacts, container, false);

		bindViews(root);

		return root;
	}

	@Override
	public void onDestroyView() {
		if (adapter != null) {
			// Gives the adapter a null cursor so it no longer holds the contact rows once the list
			// view is gone.
			adapter.changeCursor(null);
		}
		super.onDestroyView();
	}

	private void bindViews(ViewGroup root) {
		listView = (ListView) root.findViewById(R.id.listView);
		selectedCountView = (TextView) root
				.findViewById(R.id.contacts_selected_count_textView);
		selectAllToggle = (ToggleButton) root.findViewById(R.id.checkBox);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The order matters: setupListView attaches the adapter built here, and
		// updateSelectedCount needs the label bound in onCreateView.
		setupAdapter();
		setupListView();
		setupSelectAllToggle();

		updateSelectedCount();
	}

	private void setupListView() {

	
		addListFooter();
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer row added by addListFooter sits at position adapter.getCount(), for
				// example position 10 with 10 contacts, so a click on it is ignored.
				if (position < adapter.getCount()) {
					String number = getNumberAt(position);

					// In multiple-choice mode the ListView flips the row's checked state before
					// this listener runs, so the new state decides whether to add or remove.
					if (listView.isItemChecked(position)) {
						selectNumber(number);
					} else {
						deselectNumber(number);
					}

					if (listener!=null) listener.onSelectionChanged() ;
				}
				
				}
			});
		listView.setTextFilterEnabled(true);
	}

	/**
	 * Add a dummy footer to the list
	 */
	private void addListFooter() {
		// Blank 50dp row appended after the contacts; it is not counted by the adapter, which is
		// why the click handler and the select loops stop at adapter.getCount().
		View footer = new View(getActivity());
		int footerHeight = (int) DisplayUtils.dpToPx(50.0F,
				getActivity());
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				footerHeight));
		listView.addFooterView(footer);
	}

	private void setupSelectAllToggle() {
		selectAllToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both branches act only on the rows the adapter holds right now, which are the
				// filtered contacts when a search is active.
				if (isChecked) {
					selectAll();
					updateSelectedCount();
				} else {
					deselectAll();
					updateSelectedCount();
				}
				
				if (listener!=null) listener.onSelectionChanged() ;

			}
		});

	}

	private void deselectNumber(String number) {
		selectedNumbers.remove(number);
		updateSelectedCount();
	}

	private void selectNumber(String number) {
		// Removing first keeps only one copy when the same number is ticked again or appears on
		// two rows.
		selectedNumbers.remove(number);
		selectedNumbers.add(number);
		updateSelectedCount();
	}

	private void updateSelectedCount() {
		// The size is passed twice: once to choose the plural form and once to fill the
		// placeholder, so 3 selected picks the plural text and shows 3.
		selectedCountView.setText(getResources().getQuantityString(
				R.plurals.sms_invite_count, selectedNumbers.size(),selectedNumbers.size()));
	}

	private String getNumberAt(int position) {
		return getNumberFromCursor((Cursor) adapter.getItem(position));
	}

	public void onSearchTextChanged(Editable s) {
		// Filtering swaps in a new cursor, so earlier checked positions no longer match their
		// rows; the callback ticks again every row whose number is still selected.
		adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {

			@Override
			public void onFilterComplete(int count) {
				restoreCheckedItems();
			}
		});

	}

	private void restoreCheckedItems() {
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			String number = getNumberFromCursor(c);

			if (selectedNumbers.contains(number)) {
				listView.setItemChecked(i, true);
			}
		}
	}

	private String getNumberFromCursor(Cursor c) {
		int columnIndex = c
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		return c.getString(columnIndex);
	}

	private void setupAdapter() {
		// An empty search text matches every name, so the list starts with all phone numbers.
		Cursor c = queryContacts("");
		adapter = new ContactAdapter(getActivity(), c, selectedNumbers);

		adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {
				// Get the value of the 'name' column for this row.
				return cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			}
		});

		// The adapter's filter runs this provider with the typed text, so each search builds a
		// fresh cursor through queryContacts.
		adapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence input) {
				return queryContacts(input);
			}

		});
	}

	private static String stripAccents(String s) {
		s = Normalizer.normalize(s, Normalizer.Form.NFD);
		s = diacriticsPattern.matcher(s).replaceAll("");
		return s;
	}

	Cursor queryContacts(CharSequence input) {
		// Accents are removed from the search text and from each display name. For example, typing
		// "José" becomes "JOSE" and matches "José Álvarez".
		input = stripAccents(input.toString());

		Uri uri = Phone.CONTENT_URI;
		String[] projection = new String[] { Phone._ID, Phone.DISPLAY_NAME,
				Phone.NUMBER };

		// Both sides are upper-cased after accents are stripped, which makes the match ignore
		// case.
		String filterTxt = input.toString().toUpperCase();

		String order = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		ContentResolver cr = getActivity().getContentResolver();
		// Every phone row is read, sorted by name in locale order, and filtered in Java; a contact
		// with two numbers gives two rows.
		Cursor c = cr.query(uri, projection, null, null, order);
		// Names are matched here with their accents stripped like the search text, so a query of ""
		// matches every contact.
		MatrixCursor matches = new MatrixCursor(projection);
		while (c != null && c.moveToNext()) {
			// Indexes 0, 1 and 2 follow the projection order _ID, DISPLAY_NAME, NUMBER.
			String name = c.getString(1);
			if (name != null && stripAccents(name).toUpperCase().contains(filterTxt)) {
				matches.addRow(new Object[] { c.getLong(0), name, c.getString(2) });
			}
		}
		// The source cursor is closed here; only the MatrixCursor copy is returned and kept by the
		// adapter.
		if (c != null) {
			c.close();
		}
		return matches;
	}

	public List<String> getSelectedNumbers() {
		return selectedNumbers;
	}

	private void selectAll() {
		// Ticks each visible row and adds its number once, leaving numbers selected on rows hidden
		// by the filter untouched.
		for (int i = 0; i < adapter.getCount(); i++) {
			listView.setItemChecked(i, true);
			String number = getNumberAt(i);
			selectedNumbers.remove(number);
			selectedNumbers.add(number);
		}
	}

	private void deselectAll() {
		for (int i = 0; i < adapter.getCount(); i++) {
			listView.setItemChecked(i, false);
			String number = getNumberAt(i);
			selectedNumbers.remove(number);
		}
	}

	public void setSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}

	

}
