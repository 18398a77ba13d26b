/*
 * Builds MaterialDialog instances from a title, body text, button labels and click callbacks. The
 * three convenience factories all end in buildDialog, which swaps any null callback for a no-op
 * before wiring both buttons. The class adds no instance behaviour of its own; its protected
 * constructor passes a null builder to the parent.
 */
package cn.zenrevik.common.dialog;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ObjectUtils;

public class AlertDialog extends MaterialDialog {

    public static MaterialDialog createDefaultDialog(Activity context, String titile, String text, SingleButtonCallback positivecallback, SingleButtonCallback negtivecallback) {
        // Fixed confirm and cancel labels are used as the two button texts.
        return buildDialog(context, titile, text, "确定", "取消", positivecallback, negtivecallback);
    }

    public static MaterialDialog createSimpleDialog(Activity context, String titile, String text, SingleButtonCallback positivecallback) {
        return createDefaultDialog(context, titile, text, positivecallback, null);
    }

    public static MaterialDialog createDialog(Activity context, String titile, String text, String positiveBtnText, String negtiveBtnText, SingleButtonCallback positivecallback) {
        return buildDialog(context, titile, text, positiveBtnText, negtiveBtnText, positivecallback, null);
    }

    public static MaterialDialog buildDialog(Activity context, String titile, String text, String positiveBtnText, String negtiveBtnText, SingleButtonCallback positivecallback, SingleButtonCallback negtivecallback) {
        MaterialDialog.Builder builder;
        // Null callbacks become noOpAction, so both buttons always have a handler attached.
        if (null == positivecallback) {
            positivecallback = AlertDialog::noOpAction;
        }
        if (null == negtivecallback) {
            negtivecallback = AlertDialog::noOpAction;
        }
        builder = new Builder(context)
                .content(text)
                .positiveText(positiveBtnText)
                .negativeText(negtiveBtnText)
                .onPositive(positivecallback)
                .onNegative(negtivecallback);

        // A null or empty title leaves the dialog without a title.
        if (!ObjectUtils.isEmpty(titile)) {
            builder.title(titile);
        }
        return builder.build();
    }

    /**
     * Matches the SingleButtonCallback signature so it can be passed as a method reference.
     */
    static final void noOpAction(MaterialDialog dialog, DialogAction action) {
    }

    protected AlertDialog() {
        super((Builder) null);
    }
}
