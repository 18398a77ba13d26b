/*
 * Bottom dialog holding one text field for a comment or reply. Sending from the keyboard checks
 * the text, passes it to the caller's callback and closes the dialog. A user who is not logged in
 * is sent to the login screen and the dialog stays open. It listens on the default EventBus for a
 * login event and then retries the submit with the text still in the field. It registers when its
 * view is created and unregisters when the view is destroyed.
 */
package cn.zenrevik.boom.ui.musicclips.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.zenrevik.boom.R;
import cn.zenrevik.boom.ui.login.LoginActivity;
import cn.zenrevik.boom.user.UserManager;
import cn.zenrevik.common.dialog.BaseBottomDialog;
import cn.zenrevik.common.event.LoginEvent;

import com.blankj.utilcode.util.ToastUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InputDialog extends BaseBottomDialog {

   @BindView(R.id.btn_input_comment) EditText mEtInput;

   private String hint;
   /**
    * Set by the caller after newInstance. If it is never set, a valid submit only closes the
    * dialog.
    */
   private TextSubmitListener callback;

   public static InputDialog newInstance(String hint) {
      Bundle args = new Bundle();
      args.putString("hint", hint);

      InputDialog dialog = new InputDialog();
      dialog.setArguments(args);
      return dialog;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setStyle(STYLE_NORMAL, R.style.InputBottomDialog);
   }

   /**
    * Runs on the main thread, so submitInput can read the field; it resubmits whatever text is
    * still entered.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onLoginSuccess(LoginEvent event) {
      submitInput();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      unbinder = ButterKnife.bind(this, getDialog());
      hint = getArguments().getString("hint");

      // An empty hint keeps the hint from the layout.
      if (!TextUtils.isEmpty(hint)) {
         mEtInput.setHint(hint);
      }

      mEtInput.setOnEditorActionListener((v, actionId, event) -> {
         // Only the send action submits and consumes the event; any other action falls through to
         // default handling.
         if (actionId == EditorInfo.IME_ACTION_SEND) {
            submitInput();
            return true;
         }
         return false;
      });
   }

   /**
    * Checks run in order: empty text shows a toast, then the login is checked, and only then is
    * the callback run and the dialog dismissed. In the first two cases the dialog stays open.
    */
   private void submitInput() {
      String content = mEtInput.getText().toString();
      if (TextUtils.isEmpty(content)) {
         ToastUtils.showShort("请输入内容");
         return;
      }
      if (!UserManager.getInstance().isLoggedIn()) {
         startActivity(new Intent(getActivity(), LoginActivity.class));
         return;
      }
      if (callback != null) {
         callback.accept(content);
      }
      dismiss();
   }

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
         @Nullable Bundle savedInstanceState) {
      // Paired with the unregister in onDestroyView, so each created view has exactly one
      // registration.
      EventBus.getDefault().register(this);
      return inflater.inflate(R.layout.dialog_input, container, false);
   }

   @Override public void onDestroyView() {
      super.onDestroyView();
      EventBus.getDefault().unregister(this);
   }

   public void setCallback(TextSubmitListener callback) {
      this.callback = callback;
   }

   public interface TextSubmitListener {
      void accept(CharSequence text);
   }
}
