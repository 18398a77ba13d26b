/*
 * Every show call returns the dialog it shows, so a caller can keep it. As a BaseView, the screen
 * also binds requests to its lifecycle.
 */
package cn.zenrevik.common.base;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A screen that can block itself with a loading dialog while a presenter works, and be told of a
 * failed request. {@link BaseFragment} implements it.
 */
public interface LoadingCapable extends BaseView {

    /** Shows the loading dialog with the default text and returns it. */
    MaterialDialog showLoadingDialog();

    /** Shows the loading dialog with this text (or changes the text of the one shown). */
    MaterialDialog showLoadingDialog(String text);

    /** Same as {@link #showLoadingDialog(String)}. */
    MaterialDialog showProgressDialog(String text);

    /**
     * This is the one way to close the dialog, so a caller must reach it on every path, failure
     * included, or the screen stays blocked.
     */
    void dismissLoadingDialog();

    /** A request failed with this code (1002 and 1003: no network) and message. */
    void onRequestError(int code, String message);
}
