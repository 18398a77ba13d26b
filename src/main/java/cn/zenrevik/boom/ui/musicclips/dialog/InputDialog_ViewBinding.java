/*
 * Finds the required input field in the source view and assigns it to InputDialog.mEtInput. unbind
 * nulls the field and throws IllegalStateException if called a second time.
 */
package cn.zenrevik.boom.ui.musicclips.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.zenrevik.boom.R;

public class InputDialog_ViewBinding implements Unbinder {
  private InputDialog target;

  @UiThread
  public InputDialog_ViewBinding(InputDialog target, View source) {
    this.target = target;

    // Fails at bind time if the id is missing or the view is not an EditText.
    target.mEtInput = Utils.findRequiredViewAsType(source, R.id.btn_input_comment, "field 'mEtInput'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtInput = null;
  }
}
