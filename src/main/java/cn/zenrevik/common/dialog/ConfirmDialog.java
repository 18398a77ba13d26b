/*
 * Builds yes/no confirmation dialogs on top of MaterialDialog. Every shorter overload fills in
 * defaults and passes on to the seven-argument version. That version returns a built dialog
 * without showing it.
 */
package cn.zenrevik.common.dialog;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ObjectUtils;

public class ConfirmDialog extends MaterialDialog {

    public static MaterialDialog showConfirm(Activity context, String title, String msg,
                                             MaterialDialog.SingleButtonCallback onYes,
                                             MaterialDialog.SingleButtonCallback onNo) {
        // Uses the default confirm and cancel labels, so only the message, title and callbacks
        // vary.
        return showConfirm(context, title, msg, "确定", "取消", onYes, onNo);
    }

    public static MaterialDialog showConfirm(Activity context, String title, String msg,
                                             MaterialDialog.SingleButtonCallback onYes) {
        return showConfirm(context, title, msg, onYes, null);
    }

    public static MaterialDialog showConfirm(Activity context,
                                             String title, String msg, String ok, String cancel,
                                             MaterialDialog.SingleButtonCallback onYes) {
        return showConfirm(context, title, msg, ok, cancel, onYes, null);
    }

    public static MaterialDialog showConfirm(Activity context,
                                             String title, String msg, String ok, String cancel,
                                             MaterialDialog.SingleButtonCallback onYes,
                                             MaterialDialog.SingleButtonCallback onNo) {
        // A null callback is replaced by a no-op lambda, so tapping either button never reaches a
        // null handler. With onNo omitted, cancel only closes the dialog.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(msg)
                .positiveText(ok)
                .negativeText(cancel)
                .onPositive(onYes == null ? (dialog, which) -> {
                } : onYes)
                .onNegative(onNo == null ? (dialog, which) -> {
                } : onNo);
        // A null or empty title adds no title bar, leaving just the message and buttons.
        if (!ObjectUtils.isEmpty(title)) {
            builder.title(title);
        }
        // The caller must call show() on the result for it to appear.
        return builder.build();
    }

    protected ConfirmDialog() {
        super(null);
    }

}
