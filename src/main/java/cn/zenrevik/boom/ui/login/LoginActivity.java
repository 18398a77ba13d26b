/*
 * Opens the sign-in screen from any context and loads its first page only when none was restored.
 * Activity results that carry no fragment index are passed on to LoginFragment.
 */
package cn.zenrevik.boom.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zenrevik.boom.R;
import cn.zenrevik.common.base.BaseActivity;

/**
 * The sign-in screen: hosts LoginFragment as its first page; the pages it starts (password login,
 * web pages, profile editing) go into the same container. LoginFragment finishes the activity when
 * the user has signed in or leaves.
 */
public class LoginActivity extends BaseActivity {

    /**
     * A null context is ignored without error. A context that is not an Activity has no task of
     * its own, so FLAG_ACTIVITY_NEW_TASK is added only in that case.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // After a recreate, the fragment manager has already restored LoginFragment, so loading
        // another would stack a second copy in the container.
        if (findFragment(LoginFragment.class) == null) {
            loadRootFragment(R.id.login_container, LoginFragment.newInstance());
        }
    }

    /**
     * Results of the social sign-in apps come back to the activity that the sign-in SDK started
     * them from: they are handed on to the login page, which passes them to the SDK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started by a fragment carry its index in the upper bits and already reached it.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        LoginFragment fragment = findFragment(LoginFragment.class);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
