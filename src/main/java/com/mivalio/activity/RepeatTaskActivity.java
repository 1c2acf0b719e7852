/*
 * Reads a start time, falling back to now when it is absent or 0, and builds the weekday boxes. It
 * then restores either the defaults (daily, with the start's weekday ticked) or a previous
 * RepeatTaskModel. The radio groups, weekday row, end-date text and occurrence field are shared
 * fields that are read only when Done is pressed. saveRepeatTask checks the choices, builds a
 * readable summary from string resources and returns the model with RESULT_OK. Picking an end date
 * or typing a count also switches the end choice, so the end group follows the last thing edited.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.repeatTask.RepeatTaskModel;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Sets how a booking repeats: daily, weekly on chosen days or monthly, ending on a date or after
 * a number of occurrences. It starts from "repeat_task_start_date" (and the "repeat_task_model"
 * set before, if any) and returns the new RepeatTaskModel as "repeat_task_detail".
 */
public class RepeatTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Epoch milliseconds. It sets the default weekday, is the picker's starting point and lower
     * bound, and is stored in the result.
     */
    private long startDate;
    private RadioGroup rgRepeatMode, rgRepeatEnds;
    private LinearLayout llWeekDays;
    private TextView tvEndsOnDate;
    private EditText etOccurrences;
    /**
     * Null until a date is picked or restored; saving with "ends on" chosen while this is null is
     * refused.
     */
    private Date endsOnDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_task);
        startDate = getIntent().getLongExtra("repeat_task_start_date", 0);
        if (startDate == 0) {
            startDate = System.currentTimeMillis();
        }
        // May be null, meaning there is no earlier setting to show.
        RepeatTaskModel repeatTaskModel = getIntent().getParcelableExtra("repeat_task_model");

        ((TextView) findViewById(R.id.tvHeading)).setText(R.string.repeat_task_heading);
        rgRepeatMode = findViewById(R.id.rgRepeatMode);
        rgRepeatEnds = findViewById(R.id.rgRepeatEnds);
        llWeekDays = findViewById(R.id.llWeekDays);
        tvEndsOnDate = findViewById(R.id.tvEndsOnDate);
        etOccurrences = findViewById(R.id.etOccurrences);
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), tvEndsOnDate, findViewById(R.id.btnDone));

        // One box per weekday, tagged with its Calendar.DAY_OF_WEEK value.
        String[] dayNames = new DateFormatSymbols(Locale.ENGLISH).getShortWeekdays();
        // getShortWeekdays is indexed by these same Calendar values, so dayNames[day] labels the
        // box tagged day; tag 2, Calendar.MONDAY, gets the Monday name.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            CheckBox cbDay = new CheckBox(this);
            cbDay.setText(dayNames[day]);
            cbDay.setTag(day);
            llWeekDays.addView(cbDay);
        }
        // The weekday row shows only for weekly. Switching away hides it but keeps the ticks,
        // which saving ignores unless weekly is checked.
        rgRepeatMode.setOnCheckedChangeListener((group, checkedId) ->
                llWeekDays.setVisibility(checkedId == R.id.rbWeekly ? View.VISIBLE : View.GONE));
        etOccurrences.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing anything selects "ends after", but clearing the field does not switch
                // back.
                if (s.length() > 0) {
                    rgRepeatEnds.check(R.id.rbEndsAfter);
                }
            }
        });

        // Default setup: daily, with the start date's weekday pre-ticked; a start on a Wednesday
        // ticks the box tagged 4.
        if (repeatTaskModel == null) {
            rgRepeatMode.check(R.id.rbDaily);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startDate);
            ((CheckBox) llWeekDays.findViewWithTag(calendar.get(Calendar.DAY_OF_WEEK))).setChecked(true);
        } else {
            showRepeatTask(repeatTaskModel);
        }
    }

    private void showRepeatTask(RepeatTaskModel repeatTaskModel) {
        String mode = repeatTaskModel.getRepeatTaskMode();
        // Modes are compared against the same string resources that saveRepeatTask writes, so any
        // other value, null included, shows as daily.
        if (getString(R.string.repeat_weekly).equals(mode)) {
            rgRepeatMode.check(R.id.rbWeekly);
        } else if (getString(R.string.repeat_monthly).equals(mode)) {
            rgRepeatMode.check(R.id.rbMonthly);
        } else {
            rgRepeatMode.check(R.id.rbDaily);
        }
        if (repeatTaskModel.getRepeatTaskWeekDays() != null) {
            // Each day is looked up by its Integer tag, which matches the tags set in onCreate.
            for (Integer day : repeatTaskModel.getRepeatTaskWeekDays()) {
                ((CheckBox) llWeekDays.findViewWithTag(day)).setChecked(true);
            }
        }
        // isEndsOn wins if both flags are set. setEndsOnDate checks the "ends on" button itself,
        // while setting the occurrence text checks "ends after" through the text watcher.
        if (repeatTaskModel.isEndsOn()) {
            setEndsOnDate(repeatTaskModel.getEndsOnDate());
        } else if (repeatTaskModel.isEndsAfter()) {
            etOccurrences.setText(String.valueOf(repeatTaskModel.getEndsAfterOccurances()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;

            case R.id.tvEndsOnDate:
                openEndDatePicker();
                break;

            case R.id.btnDone:
                saveRepeatTask();
                break;
        }
    }

    /**
     * The repeat can end on the day after the start at the earliest.
     */
    private void openEndDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        // Opens on the end date already chosen, otherwise on the start date.
        calendar.setTimeInMillis(endsOnDate != null ? endsOnDate.getTime() : startDate);
        DatePickerDialog datePicker = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            // calendar.set changes only year, month and day, so the hour still comes from the
            // starting time; passing the date through its yyyy-MM-dd text leaves only the day for
            // DateUtils.getDate.
            setEndsOnDate(DateUtils.getInstance().getDate(DateUtils.getInstance().getFormattedDate(calendar.getTime(), "yyyy-MM-dd")));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar minDate = Calendar.getInstance();
        minDate.setTimeInMillis(startDate);
        // Example: a start on day 10 gives a minimum of day 11 at the same time, so the start day
        // itself cannot be chosen.
        minDate.add(Calendar.DAY_OF_MONTH, 1);
        datePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());
        datePicker.show();
    }

    /**
     * Keeps the day (at its start) and chooses "ends on".
     */
    private void setEndsOnDate(Date date) {
        endsOnDate = date;
        tvEndsOnDate.setText(DateUtils.getInstance().getFormattedDate(date, "dd MMM, yyyy"));
        rgRepeatEnds.check(R.id.rbEndsOn);
    }

    private void saveRepeatTask() {
        String mode;
        // Any id other than weekly or monthly, including -1 when nothing is checked, saves as
        // daily.
        switch (rgRepeatMode.getCheckedRadioButtonId()) {
            case R.id.rbWeekly:
                mode = getString(R.string.repeat_weekly);
                break;
            case R.id.rbMonthly:
                mode = getString(R.string.repeat_monthly);
                break;
            default:
                mode = getString(R.string.repeat_daily);
                break;
        }
        ArrayList<Integer> weekDays = new ArrayList<>();
        StringBuilder dayNames = new StringBuilder();
        // Days are collected only in weekly mode and in box order, Sunday first; ticking Mon and
        // Thu gives tags 2 and 5 and the names "Mon, Thu".
        if (rgRepeatMode.getCheckedRadioButtonId() == R.id.rbWeekly) {
            for (int i = 0; i < llWeekDays.getChildCount(); i++) {
                CheckBox cbDay = (CheckBox) llWeekDays.getChildAt(i);
                if (cbDay.isChecked()) {
                    weekDays.add((Integer) cbDay.getTag());
                    dayNames.append(dayNames.length() > 0 ? ", " : "").append(cbDay.getText());
                }
            }
            if (weekDays.isEmpty()) {
                Utils.snackBar(this, getString(R.string.repeat_select_week_day));
                return;
            }
        }
        // Both flags come from the one group, so at most one of them is true.
        boolean isEndsOn = rgRepeatEnds.getCheckedRadioButtonId() == R.id.rbEndsOn;
        boolean isEndsAfter = rgRepeatEnds.getCheckedRadioButtonId() == R.id.rbEndsAfter;
        int occurrences = 0;
        // The checks run in this order: ends-on without a date, ends-after without a count of at
        // least 1, then no end chosen at all. Each shows its own message and keeps the screen
        // open.
        if (isEndsOn && endsOnDate == null) {
            Utils.snackBar(this, getString(R.string.repeat_select_end_date));
            return;
        } else if (isEndsAfter) {
            // Empty text counts as 0 and is then refused as below 1.
            occurrences = Utils.isEmpty(Utils.get(etOccurrences)) ? 0 : Integer.parseInt(Utils.get(etOccurrences));
            if (occurrences < 1) {
                Utils.snackBar(this, getString(R.string.repeat_enter_occurrences));
                return;
            }
        } else if (!isEndsOn) {
            Utils.snackBar(this, getString(R.string.repeat_choose_end));
            return;
        }

        // A day list is added only for weekly. For example, weekly on Mon, Thu ending after 3
        // wraps "Mon, Thu" in the days resource and then in the plural times resource with 3.
        String summary = weekDays.isEmpty() ? mode : getString(R.string.repeat_summary_days, mode, dayNames);
        if (isEndsOn) {
            summary = getString(R.string.repeat_summary_until, summary, Utils.get(tvEndsOnDate));
        } else {
            // The quantity picks the plural form, and occurrences is passed again as a format
            // argument.
            summary = getResources().getQuantityString(R.plurals.repeat_summary_times, occurrences, summary, occurrences);
        }
        // When the task ends on a date, both date arguments are set and occurrences stays 0; when
        // it ends after a count, both date arguments are null.
        RepeatTaskModel repeatTaskModel = new RepeatTaskModel(startDate, mode, weekDays, isEndsOn, isEndsAfter,
                isEndsOn ? DateUtils.getInstance().getFormattedDate(endsOnDate, "yyyy-MM-dd") : null,
                isEndsOn ? endsOnDate : null, occurrences, summary);
        Intent intent = new Intent();
        intent.putExtra("repeat_task_detail", repeatTaskModel);
        setResult(Activity.RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        // An explicit RESULT_CANCELED with no data, for leaving without pressing Done.
        setResult(Activity.RESULT_CANCELED);
        Transition.exit(this);
    }
}
