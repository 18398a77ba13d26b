/*
 * Options flow from newInstance into the arguments, from the arguments into items in onCreate, and
 * into rows once the activity is created, when fillOptions builds the whole list in code on the
 * LinearLayout made by onCreateView. The listener is read at tap time, so it may be set before or
 * after show. Option rows and the cancel row both close with dismissAllowingStateLoss, so a tap
 * after the state is saved still closes the dialog.
 */
package cn.zenrevik.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A bottom list of options and a cancel row. The options come from newInstance (the arguments) or
 * from a subclass, which sets {@link #items} or {@link #optionItems} in onCreate. A tap on an
 * enabled option calls the listener with the option's view and index, then closes the dialog.
 */
public class BaseOptionDialog extends BaseBottomDialog {

    private static final String KEY_OPTIONS = "options";

    /** For callers written against a Kotlin companion: BaseOptionDialog.Companion.newInstance(...). */
    public static final Companion Companion = new Companion();

    /** The options (a subclass may set this one or optionItems; optionItems wins). */
    protected List<OptionItem> items;
    protected List<OptionItem> optionItems;

    private Function2<View, Integer, Unit> onItemClickListener;

    public static BaseOptionDialog newInstance(List<OptionItem> items) {
        Bundle args = new Bundle();
        // The items are copied into a new ArrayList, so later changes to the caller's list do not
        // reach the dialog. A null list gives an empty list, which leaves only the cancel row.
        args.putParcelableArrayList(KEY_OPTIONS, items == null ? new ArrayList<OptionItem>() : new ArrayList<>(items));
        BaseOptionDialog dialog = new BaseOptionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * This class only lets Kotlin-style calls compile; its newInstance is the static one.
     */
    public static final class Companion {

        private Companion() {
        }

        public BaseOptionDialog newInstance(List<OptionItem> items) {
            return BaseOptionDialog.newInstance(items);
        }
    }

    /**
     * Called with the tapped option's view and its index in the list (the four setters set the
     * same listener).
     */
    public void setOnItemClickListener(Function2<View, Integer, Unit> listener) {
        onItemClickListener = listener;
    }

    public void setOnOptionClickListener(Function2<View, Integer, Unit> listener) {
        onItemClickListener = listener;
    }

    public void setOnMenuClickListener(Function2<View, Integer, Unit> listener) {
        onItemClickListener = listener;
    }

    public void setOnActionListener(Function2<View, Integer, Unit> listener) {
        onItemClickListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A subclass that sets items after super.onCreate replaces these, and optionItems, if set,
        // is used instead of both.
        if (args != null && args.containsKey(KEY_OPTIONS)) {
            items = args.getParcelableArrayList(KEY_OPTIONS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.parseColor("#222222"));
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // Only the LinearLayout from onCreateView gets rows; a subclass that returns another root
        // view gets none.
        if (view instanceof LinearLayout) {
            fillOptions((LinearLayout) view);
        }
    }

    private void fillOptions(LinearLayout list) {
        // The list is cleared first, so filling it again, as after the activity is recreated, does
        // not double the rows.
        list.removeAllViews();
        List<OptionItem> options = optionItems != null ? optionItems : items;
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                final OptionItem option = options.get(i);
                // This is a final copy of i for the click listener. With three options, the list
                // is row, line, row, line, row, an 8 dp gap, then cancel.
                final int index = i;
                if (i > 0) {
                    list.addView(divider(list.getContext(), 1));
                }
                TextView row = row(list.getContext(), option.getTitle());
                // Disabled options are drawn dimmed and get no click listener, so tapping one
                // neither calls the listener nor closes the dialog.
                row.setEnabled(option.isEnabled());
                row.setTextColor(option.isEnabled() ? Color.WHITE : Color.parseColor("#66FFFFFF"));
                if (option.isEnabled()) {
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.invoke(v, index);
                            }
                            // The dialog is dismissed after the listener, so the listener runs
                            // while the dialog is still attached.
                            dismissAllowingStateLoss();
                        }
                    });
                }
                list.addView(row);
            }
        }
        list.addView(divider(list.getContext(), 8));
        TextView cancel = row(list.getContext(), "取消");
        cancel.setTextColor(Color.WHITE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        list.addView(cancel);
    }

    private static TextView row(Context context, CharSequence text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 50)));
        return row;
    }

    private static View divider(Context context, int heightDp) {
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#111111"));
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                heightDp == 1 ? 1 : dp(context, heightDp)));
        return divider;
    }

    private static int dp(Context context, float value) {
        // The value is rounded to the nearest pixel: the 50 dp row at density 3 is 150 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
