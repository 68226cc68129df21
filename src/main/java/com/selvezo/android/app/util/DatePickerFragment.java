/*
 * Shows a date-picker dialog preset to the date given to newInstance and reports the choice to the
 * host activity, which must implement DatePickerDialog.OnDateSetListener. newInstance stores year,
 * month and day in the arguments that onCreateDialog reads back, and the listener is held from
 * onAttach to onDetach.
 */
package com.selvezo.android.app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment {

	private DatePickerDialog.OnDateSetListener dateSetListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement the listener.
		dateSetListener = (DatePickerDialog.OnDateSetListener) activity;
	}

	@Override
	public void onDetach() {
		dateSetListener = null;
		super.onDetach();
	}

	@TargetApi(11)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		final int year = args.getInt("Year");
		final int month = args.getInt("Month");
		final int day = args.getInt("Day");

		// getDialogListener returns null on API 16 and later, so there the date reaches the
		// listener only through the OK button set below.
		final DatePickerDialog dialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, getDialogListener(), year, month,
				day);
		// Below API 16 the dialog calls the listener itself and keeps its default buttons.
		if (isJellyBeanOrLater()) {
			dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, this.getActivity().getString(android.R.string.ok), new Dialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					final DatePicker picker = dialog.getDatePicker();
					// The values are read from the picker at click time, so whatever was picked in
					// the dialog is reported.
					dateSetListener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				}
			});

			dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, this.getActivity().getString(android.R.string.cancel), new Dialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// nothing to do here
				}
			});
		}
		return dialog;

	}

	private static boolean isJellyBeanOrLater() {
		return android.os.Build.VERSION.SDK_INT >= 16;
	}

	private DatePickerDialog.OnDateSetListener getDialogListener() {
		if (isJellyBeanOrLater()) {
			return null;
		} else {
			return dateSetListener;
		}
	}

	/**
	 * A null date leaves the Calendar at the current time; month is Calendar's zero-based value,
	 * which DatePickerDialog also expects.
	 */
	public static DatePickerFragment newInstance(Date date) {
		int year, month, day;
		final Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		final Bundle bundle = new Bundle();
		bundle.putInt("Year", year);
		bundle.putInt("Month", month);
		bundle.putInt("Day", day);

		final DatePickerFragment picker = new DatePickerFragment();
		picker.setArguments(bundle);
		return picker;
	}

}
