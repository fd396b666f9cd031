/*
 * Finishes the login flow once the user-info request succeeds. It hides the soft keyboard, closes
 * the progress and login dialogs, then marks the linked AccountFragment as logged in and
 * re-initializes it. The references it needs are passed in by LoginDialog's success callback.
 */
package com.evnedor.android.account;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnedor.android.network.inner.GenericListener;

public class UserInfoSaveListener implements GenericListener {
    private Activity activity;
    private MaterialDialog progress;
    private EditText editTextPassword;
    private DialogFragment dialogFragment;
    private AccountFragment accountFragment;

    /**
     * Every reference except accountFragment must be non-null, because onSuccess uses them without
     * checks.
     */
    public UserInfoSaveListener(Activity activity, MaterialDialog progressDialog, EditText editTextPassword, DialogFragment dialogFragment, AccountFragment accountFragment) {
        this.activity = activity;
        this.progress = progressDialog;
        this.editTextPassword = editTextPassword;
        this.dialogFragment = dialogFragment;
        this.accountFragment = accountFragment;
    }

    @Override
    public void onSuccess(Object object) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs before the dialogs close, while the password field's window still exists to supply
        // its token.
        imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
        progress.dismiss();
        dialogFragment.dismiss();

        // An exception from reinitialize is printed and swallowed, so the callback still returns
        // normally after the dialogs close.
        try {
            // Null when the LoginDialog was shown without setAccountFragment.
            if (accountFragment != null){
                accountFragment.isLoggedIn = true;
                accountFragment.reinitialize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError() {

    }
}
