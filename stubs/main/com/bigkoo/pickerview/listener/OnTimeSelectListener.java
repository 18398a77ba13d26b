/* Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the
 * members this app calls, written from its callers. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Told the date the user confirmed in a TimePickerView, and the picker's view. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
