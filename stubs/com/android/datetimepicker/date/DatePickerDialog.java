// Stand-in for the AOSP datetimepicker library's DatePickerDialog (no registry serves it): a small
// working replacement built on the platform DatePicker.
package com.android.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Stand-in: a dialog fragment that shows a platform {@link DatePicker} and, when confirmed,
 * reports the chosen date to its {@link OnDateSetListener}. The month is zero-based, as in
 * {@link Calendar}.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener mListener;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mMinYear = 1900;
    private int mMaxYear = 2100;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mListener = listener;
        dialog.mYear = year;
        dialog.mMonth = monthOfYear;
        dialog.mDay = dayOfMonth;
        return dialog;
    }

    /**
     * Accepts any pair without checking it, unlike the library, which throws
     * IllegalArgumentException when endYear is not larger than startYear; here an inverted range
     * simply reaches the platform DatePicker's setMinDate and setMaxDate in onCreateDialog.
     */
    public void setYearRange(int startYear, int endYear) {
        mMinYear = startYear;
        mMaxYear = endYear;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker picker = new DatePicker(getActivity());
        Calendar min = Calendar.getInstance();
        min.clear();
        min.set(mMinYear, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.clear();
        max.set(mMaxYear, Calendar.DECEMBER, 31);
        picker.setMinDate(min.getTimeInMillis());
        picker.setMaxDate(max.getTimeInMillis());
        picker.updateDate(mYear, mMonth, mDay);

        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picker.clearFocus();
                        mYear = picker.getYear();
                        mMonth = picker.getMonth();
                        mDay = picker.getDayOfMonth();
                        if (mListener != null) {
                            mListener.onDateSet(DatePickerDialog.this, mYear, mMonth, mDay);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
