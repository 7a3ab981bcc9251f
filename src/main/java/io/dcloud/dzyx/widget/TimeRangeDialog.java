/*
 * Shows an alert dialog holding two 24-hour time pickers, one for the start and one for the end of
 * a range, inflated from a layout. The constructor seeds both pickers and registers the dialog as
 * their change listener; pressing the positive button reads both pickers and passes the four
 * values to OnTimeSetListener, while the negative button only closes. Both picker times are also
 * written to and read back from the saved instance state so a rebuilt dialog keeps them.
 */
package io.dcloud.dzyx.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import io.dcloud.dzyx.R;

public class TimeRangeDialog extends AlertDialog implements
		DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

	/**
	 * Bundle keys for the four picker values saved in onSaveInstanceState and read in
	 * onRestoreInstanceState.
	 */
	private static final String KEY_START_HOUR = "start_hour";
	private static final String KEY_END_HOUR = "end_hour";
	private static final String KEY_START_MINUTE = "start_minute";
	private static final String KEY_END_MINUTE = "end_minute";

	private final TimePicker startPicker;
	private final TimePicker endPicker;

	private final OnTimeSetListener listener;

	/**
	 * Receives both pickers and their hour (0 to 23) and minute when the user confirms.
	 */
	public interface OnTimeSetListener {
		void onTimeSet(TimePicker startView, int startHourOfDay,
				int startMinuteOfHour, TimePicker endView, int endHourOfDay,
				int endMinuteOfHour);
	}

	public TimeRangeDialog(Context context, OnTimeSetListener listener,
			int startHourOfDay, int startMinuteOfHour, int endHourOfDay,
			int endMinuteOfHour) {
		// Theme 0 makes the dialog use its default alert dialog theme from the context.
		this(context, 0, listener, startHourOfDay, startMinuteOfHour,
				endHourOfDay, endMinuteOfHour);
	}

	public TimeRangeDialog(Context context, int theme,
			OnTimeSetListener listener, int startHourOfDay,
			int startMinuteOfHour, int endHourOfDay, int endMinuteOfHour) {
		super(context, theme);
		this.listener = listener;
		// getContext returns the themed context, so the inflated layout picks up the dialog theme.
		final Context themeContext = getContext();

		setButton(BUTTON_POSITIVE, "确 定", this);
		setButton(BUTTON_NEGATIVE, "取 消", this);
		setIcon(0);

		LayoutInflater inflater = (LayoutInflater) themeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_picker_dialog, null);
		setView(view);

		startPicker = (TimePicker) view
				.findViewById(R.id.timePickerStart);
		endPicker = (TimePicker) view.findViewById(R.id.timePickerEnd);
		startPicker.setIs24HourView(true);
		startPicker.setCurrentHour(startHourOfDay);
		startPicker.setCurrentMinute(startMinuteOfHour);
		startPicker.setOnTimeChangedListener(this);
		endPicker.setIs24HourView(true);
		endPicker.setCurrentHour(endHourOfDay);
		endPicker.setCurrentMinute(endMinuteOfHour);
		endPicker.setOnTimeChangedListener(this);
	}

	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button reports; the negative button just lets the dialog dismiss.
		if (which == BUTTON_POSITIVE) {
			notifyTimeSet();
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		// Pickers are told apart by view id; the reported hour and minute are written back to the
		// same picker.
		if (view.getId() == R.id.timePickerStart) {
			startPicker.setIs24HourView(true);
			startPicker.setCurrentHour(hourOfDay);
			startPicker.setCurrentMinute(minute);
			startPicker.setOnTimeChangedListener(this);
		}
		if (view.getId() == R.id.timePickerEnd) {
			endPicker.setIs24HourView(true);
			endPicker.setCurrentHour(hourOfDay);
			endPicker.setCurrentMinute(minute);
			endPicker.setOnTimeChangedListener(this);
		}
	}

	public TimePicker getStartPicker() {
		return startPicker;
	}

	public TimePicker getEndPicker() {
		return endPicker;
	}

	private void notifyTimeSet() {
		if (listener != null) {
			// Clearing focus first makes each picker take in a value still being typed, so the
			// hour and minute read next are the ones shown.
			startPicker.clearFocus();
			endPicker.clearFocus();
			listener.onTimeSet(startPicker,
					startPicker.getCurrentHour(),
					startPicker.getCurrentMinute(), endPicker,
					endPicker.getCurrentHour(),
					endPicker.getCurrentMinute());
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// getCurrentHour and getCurrentMinute return Integer objects that are unboxed into the
		// Bundle.
		state.putInt(KEY_START_HOUR, startPicker.getCurrentHour());
		state.putInt(KEY_START_MINUTE, startPicker.getCurrentMinute());
		state.putInt(KEY_END_HOUR, endPicker.getCurrentHour());
		state.putInt(KEY_END_MINUTE, endPicker.getCurrentMinute());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Missing keys read as 0, so a Bundle without them resets the pickers to 00:00.
		int hour = savedInstanceState.getInt(KEY_START_HOUR);
		int minute = savedInstanceState.getInt(KEY_START_MINUTE);
		startPicker.setIs24HourView(true);
		startPicker.setCurrentHour(hour);
		startPicker.setCurrentMinute(minute);
		startPicker.setOnTimeChangedListener(this);
		int endhour = savedInstanceState.getInt(KEY_END_HOUR);
		int endminute = savedInstanceState.getInt(KEY_END_MINUTE);
		endPicker.setIs24HourView(true);
		endPicker.setCurrentHour(endhour);
		endPicker.setCurrentMinute(endminute);
		endPicker.setOnTimeChangedListener(this);
	}

}
