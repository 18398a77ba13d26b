/* Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the
 * members this app calls, written from its callers. */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A dialog with a DatePicker (today at first). Confirming reports the chosen day, at midnight,
 * to the OnTimeSelectListener; cancelling reports nothing. c() shows it.
 */
public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows the dialog. */
    public void show() {
        // The day comes from the platform DatePicker in an AlertDialog, with no time fields.
        // Android-PickerView's TimePickerView shows its own wheel views instead.
        final DatePicker picker = new DatePicker(context);
        new AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        if (listener != null) {
                            listener.onTimeSelect(calendar.getTime(), picker);
                        }
                    }
                })
                .show();
    }
}
