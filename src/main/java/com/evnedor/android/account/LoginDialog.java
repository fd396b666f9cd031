/*
 * Shows a full-window, untitled login dialog with email and password fields. On submit it checks
 * both fields, and only when both pass does it call AuthManager.authorize with the EASY account
 * type. On success it stores the email, and the part of it before "@" as the name, in
 * "account_info". It then starts SyncManager.fetch, refreshes the sliding menu name and marks the
 * user as logged in. Closing depends on whether a fetch listener was set: if so, the progress and
 * login dialogs close at once; if not, two user API requests run and UserInfoSaveListener closes
 * them when the user-info request succeeds.
 */
package com.evnedor.android.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.FlurryAnalyticsEvents;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.managers.AuthManager;
import com.evnedor.android.network.managers.SyncManager;

public class LoginDialog extends DialogFragment {
    private EditText editTextEmail;
    private EditText editTextPassword;
    /**
     * Handed to UserInfoSaveListener so an open account screen can be refreshed after login; stays
     * null unless setAccountFragment was called.
     */
    public AccountFragment accountFragment;
    /**
     * Set to this in onCreateDialog, so the success callbacks can dismiss this fragment through
     * it.
     */
    public DialogFragment dialogFragment;
    /**
     * Read only when login succeeds. It is passed to SyncManager.fetch, and whether it is null
     * picks which success branch closes the dialog.
     */
    private GenericListener mFetchFinishedListener;

    /**
     * Returns this so setup can be chained, e.g. new
     * LoginDialog().setAccountFragment(f).setFetchFinishedListener(l); both setters must run
     * before the submit button is pressed.
     */
    public LoginDialog setAccountFragment(AccountFragment accountFragment) {
        this.accountFragment = accountFragment;
        return this;
    }

    public LoginDialog setFetchFinishedListener(GenericListener listener) {
        mFetchFinishedListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView; Android throws if the title is
        // removed after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with a null parent, so the XML root's own layout params are not applied; the
        // window size is set explicitly below instead.
        final FrameLayout mRootView = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_login, null, false);

        dialog.setContentView(mRootView);

        LoginDialog.this.dialogFragment = this;


        // A transparent window background leaves only the layout's drawing visible, and the layout
        // call stretches the window to the full screen width and height.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.MATCH_PARENT);

        editTextEmail = (EditText) mRootView.findViewById(R.id.edittext_email);
        editTextPassword = (EditText) mRootView.findViewById(R.id.edittext_password);
        View button = mRootView.findViewById(R.id.button_submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks run even when the email fails, so both fields can show their errors
                // at once.
                boolean shouldGo = true;
                // checking login (email)
                String email = editTextEmail.getText().toString();
                if (!checkEmail(email)) {
                    shouldGo = false;
                    editTextEmail.setError(getString(R.string.login_edittext_login_error));
                } else editTextEmail.setError(null);

                // checking password
                String pass = editTextPassword.getText().toString();
                if (!checkPassword(pass)) {
                    shouldGo = false;
                    editTextPassword.setError(getString(R.string.login_edittext_password_error));
                } else editTextPassword.setError(null);

                if (shouldGo) {
                    final String login = editTextEmail.getText().toString();
                    String password = editTextPassword.getText().toString();

                    // Captured as final because the callbacks run later; by then getActivity() may
                    // return null if the fragment has been detached.
                    final Activity activity = getActivity();
                    // An indeterminate spinner. It is dismissed in onError, right away in the
                    // listener branch, or by UserInfoSaveListener otherwise.
                    final MaterialDialog progress = new MaterialDialog.Builder(getActivity()).content(R.string.loading).progress(true, 0).show();
                    AuthManager.authorize(getActivity(),
                            login,
                            password,
                            null,
                            AuthManager.AccountType.EASY,
                            null,
                            new GenericListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    Analytics.event("Register done", " " + FlurryAnalyticsEvents.getSourceStringForAccountType(AuthManager.AccountType.EASY), activity);

                                    SharedPreferences.Editor editor = activity.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
                                    editor.putString("email", login);
                                    String[] name = login.split("@");
                                    if (name.length > 0) editor.putString("name", name[0]);
                                    // commit writes synchronously, so the name is saved before the
                                    // sliding menu is asked below to update its name text.
                                    editor.commit();

                                    System.out.println("E10P: OnSuccess");
                                    SyncManager.fetch(activity, true, mFetchFinishedListener);
                                    if (activity instanceof EvneDorActivity) {
                                        ((EvneDorActivity) activity).getSlidingMenu().updateNameText();
                                    }
                                    MixPanelAnalytics.eventRegisterDone(activity, null, AuthManager.AccountType.EASY);
                                    // With no fetch listener, subscription info and user info are
                                    // requested, and UserInfoSaveListener dismisses both dialogs
                                    // when the user info succeeds.
                                    if (mFetchFinishedListener == null) {
                                        ApiManager.getUserApi().subscriptionInfo(activity).execute();
                                        ApiManager.getUserApi().getInfo().addListener(new UserInfoSaveListener(activity,progress,editTextPassword,dialogFragment,accountFragment)).execute();
                                    }else { progress.dismiss(); dialogFragment.dismiss(); }
                                    // Sets the flag that UserInfo.getAccountTypeList checks before
                                    // reporting "easy".
                                    UserInfo.setLoggedIn(activity);
                                }

                                @Override
                                public void onError() {
                                    // Only the spinner closes, so the login dialog stays open with
                                    // the typed values for another attempt.
                                    progress.dismiss();
                                    Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_LONG).show();
                                }
                            },
                            false
                    );

                }
            }
        });
        return dialog;
    }

    public static boolean checkEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Length is currently the only password rule.
     */
    public static boolean checkPassword(String password) {
        return LoginDialog.checkPasswordLength(password);
    }

    public static boolean checkPasswordLength(String password) {
        // Counts UTF-16 chars: "12345" fails and "123456" passes. A null password throws
        // NullPointerException.
        return password.length() >= 6;
    }
}
