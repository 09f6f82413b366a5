/*
 * Shows a dialog with two wrapping NumberPickers for month and day and no year. Picker values are
 * zero-based indexes, so month index 0 and day index 0 stand for the first month and the first
 * day. Changing the month clamps the day to that month's limit. Wrapping the day picker past
 * either end moves the month forward or back. The positive button reports the month and day as
 * 1-based numbers to OnDateChangedListener, and both buttons dismiss the dialog.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.miui.miuibbs.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerWithoutYear extends android.app.AlertDialog implements NumberPicker.Formatter{
	/**
	 * Added to the zero-based picker values to give 1-based month and day numbers.
	 */
	private static final int CALENDER_MONTH_AND_DAY_SHIFT = 1;
	/**
	 * Holds, per month index, the highest zero-based day index the day picker allows; an entry of
	 * 30 allows values 0 to 30, which show as days 01 to 31.
	 */
	private static final int DAYS[] = {30, 28, 30, 29, 30, 29, 30, 30, 29, 30, 29, 30};
	/**
	 * Labels for the pickers: index i shows the (i+1)th string, so index 0 shows "01".
	 */
	private static final String DAYS_OF_MONTH_31[] = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
		"12" ,"13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};

	private NumberPicker mMonthSpinner;
	private NumberPicker mDaySpinner;

	private Date mDate;

	private OnDateChangedListener mDateSetListener;

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// For example, month index 2 and day index 14 are reported as month 3 and day 15.
				int tMonth = (mMonthSpinner.getValue() + CALENDER_MONTH_AND_DAY_SHIFT);
				int tDay = mDaySpinner.getValue() + CALENDER_MONTH_AND_DAY_SHIFT;
				if (null != mDateSetListener) {
					mDateSetListener.onDateChanged(DatePickerWithoutYear.this, tMonth, tDay);
				}
			}
			dismiss();
		}
	};

	public DatePickerWithoutYear(Context context) {
		super(context);
		initView();
	}

	public DatePickerWithoutYear(Context context, int themeResId) {
		super(context, themeResId);
		initView();
	}

	protected DatePickerWithoutYear(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView();
	}

	public DatePickerWithoutYear(Context context, int themeResId, Date date, OnDateChangedListener listener) {
		super(context, themeResId);
		this.mDateSetListener = listener;
		// Both fields are set before initView because initView reads mDate to pick the starting
		// values.
		this.mDate = date;
		initView();
	}

	private void initView() {
		Context tThemeContext = getContext();
		View tView = LayoutInflater.from(tThemeContext).inflate(R.layout.date_picker_custom, null);
		setView(tView);

		setButton(BUTTON_POSITIVE, tThemeContext.getString(android.R.string.ok), mClickListener);
		setButton(BUTTON_NEGATIVE, tThemeContext.getString(android.R.string.cancel), mClickListener);

		mMonthSpinner = (NumberPicker) tView.findViewById(R.id.month);
		mDaySpinner = (NumberPicker) tView.findViewById(R.id.day);

		if (null == mDate) {
			// When no date is given, the dialog starts at the current date.
			mDate = Calendar.getInstance().getTime();
		}
		int tCurrentMonth = mDate.getMonth();
		// Turns the 1-based day of the month into the zero-based picker index.
		int tCurrentDay = mDate.getDate() - 1;
		//init month
		mMonthSpinner.setMinValue(0);
		mMonthSpinner.setMaxValue(11);
		// The month picker uses only the first 12 labels, "01" to "12", for its range 0 to 11.
		mMonthSpinner.setDisplayedValues(DAYS_OF_MONTH_31);
		mMonthSpinner.setValue(tCurrentMonth);
		mMonthSpinner.setOnLongPressUpdateInterval(200);
		mMonthSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setMonthAndDayOnMonthChange(newVal);
			}
		});
		//init day
		mDaySpinner.setMinValue(0);
		mDaySpinner.setMaxValue(DAYS[tCurrentMonth]);
		mDaySpinner.setDisplayedValues(DAYS_OF_MONTH_31);
		mDaySpinner.setValue(tCurrentDay);
		mDaySpinner.setOnLongPressUpdateInterval(100);
		mDaySpinner.setFormatter(this);
		mDaySpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// A move to 0 that did not come from 1 means the picker wrapped forward past the
				// last day, so the month advances; a move away from 0 to anything other than 1
				// means it wrapped back to the last day, so the month goes back.
				if (newVal == 0 && oldVal != 1) {
					setMonthAndDayOnDayChange(1);
				} else if (oldVal == 0 && newVal != 1) {
					setMonthAndDayOnDayChange(-1);
				}
			}
		});
	}

	/**
	 * update day.
	 *
	 * @param newValue index of month in the array of months
	 */
	private void setMonthAndDayOnMonthChange(int newValue) {
		int tDay = mDaySpinner.getValue();
		// Clamps the day to the new month's limit, e.g. day index 30 moving to month index 1
		// becomes 28.
		if (DAYS[newValue] < tDay) {
			tDay = DAYS[newValue];
		}
		mDaySpinner.setMaxValue(DAYS[newValue]);
		mDaySpinner.setValue(tDay);
	}

	/**
	 * update month and day.
	 *
	 * @param add direction of changing : positive->next month   otherwise->previous month
	 */
	private void setMonthAndDayOnDayChange(int add) {
		int tMonth = mMonthSpinner.getValue();
		if (add > 0) {
			if (tMonth != 11) {
				tMonth += add;
			} else {
				// Going forward from the last month index, 11, wraps to 0; the day picker keeps
				// its value 0, the first day.
				tMonth = 0;
			}
			//set the next month
			mMonthSpinner.setValue(tMonth);
			//set the maximum of day of the month
			mDaySpinner.setMaxValue(DAYS[tMonth]);
		} else {
			if (tMonth != 0) {
				tMonth += add;
			} else {
				// Going back from month index 0 wraps to 11, and the day is set to that month's
				// last index, since the picker wrapped to its end.
				tMonth = 11;
			}
			mMonthSpinner.setValue(tMonth);
			mDaySpinner.setMaxValue(DAYS[tMonth]);
			int tDay = DAYS[tMonth];
			mDaySpinner.setValue(tDay);
		}
	}

	@Override
	public String format(int value) {
		// Pads single digits with a leading zero, so 7 becomes "07" and 12 stays "12".
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}

	/**
	 * The call back received when the user clicked set button in the dialog.
	 */
	public interface OnDateChangedListener {
		/**
		 * Called upon a date change.
		 *
		 * @param month The selected month.
		 * @param day The selected day.
		 */
		void onDateChanged(DatePickerWithoutYear dialog, int month, int day);
	}
}
