/*
 * Shows a full-screen sign-in chooser with three buttons and hands the outcome of sign-in to a
 * shared listener. Each button first makes sure an account exists through checkForTempAccount, and
 * only then starts its provider's authorization or opens LoginDialog. userFetchFinishedListener is
 * built in onCreateDialog and passed to LoginDialog; it closes the progress and the dialog and,
 * while LANGUAGE_PAIR_PARSING_STARTED is false, picks a language pair. The static AUTH_DIALOG
 * points at the live instance and is cleared on dismiss, on detach and after a pair is chosen.
 */
package com.evnedor.android.account;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.account.networks.FbHelper;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.FlurryAnalyticsEvents;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.languages.Language;
import com.evnedor.android.languages.LanguagePair;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.managers.AuthManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.vk.sdk.VKSdk;

import java.util.ArrayList;

public class AuthDialog extends DialogFragment {

    /**
     * Static handle to the instance whose dialog was last created; null once it is dismissed or
     * detached.
     */
    public static AuthDialog AUTH_DIALOG;

    /**
     * Assigned in onCreateDialog, so it stays null until the dialog is built.
     */
    public GenericListener userFetchFinishedListener = null;

    /**
     * Guards the pair selection in userFetchFinishedListener: once it is true, later successes
     * only close the progress and the dialog.
     */
    public static boolean LANGUAGE_PAIR_PARSING_STARTED = false;

    /**
     * Latest progress dialog opened by showAuthorizationIndication; dismissAuthorizationIndication
     * closes it.
     */
    MaterialDialog progress;

    private void checkForTempAccount(final GenericListener doAfterCheck) {
        // Id 0 counts as no account: a spinner is shown and doAfterCheck becomes the callback of
        // temporary account creation. Otherwise doAfterCheck runs at once with null data.
        if (UserInfo.getId(getActivity()) == 0) {
            showAuthorizationIndication();

            AuthManager.createTempAccount(getActivity(),
                    doAfterCheck);

        } else {
            doAfterCheck.onSuccess(null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AUTH_DIALOG = this;

        userFetchFinishedListener = new GenericListener() {
            @Override
            public void onSuccess(Object data) {
                // Progress and dialog are closed before any pair work, on success and on error
                // alike.
                dismissAuthorizationIndication(true);

                if (!LANGUAGE_PAIR_PARSING_STARTED) {

                    System.out.println("E10P: Listener called");

                    int lpairId = -1;

                    // Pair choice order: the first active pair in the cached list; else the first
                    // pair of the first purchased language found in the language map; else id 1.
                    // For example, with no active pair and a purchased language with id 3, the
                    // result is getLanguagePairsForTranslationLanguage(3).get(0).id.
                    ArrayList<LanguagePair> languagePairList = EvneDorApplication.getCacheLayer().getLanguagePairList();
                    for (LanguagePair lp : languagePairList) {
                        if (lp.isActive()) {
                            lpairId = lp.id;
                            break;
                        }
                    }

                    if (lpairId == -1) {
                        // No active pair: fall back to the first pair of a purchased language
                        int purchasedLanguageId = -1;
                        for (Language language : EvneDorApplication.getCacheLayer().getLanguages().values()) {
                            if (language.isPurchased()) {
                                purchasedLanguageId = language.id;
                                break;
                            }
                        }

                        if (purchasedLanguageId == -1) {
                            lpairId = 1;
                        }
                        else {
                            // The purchased language must have at least one pair in the cache,
                            // since get(0) reads the first.
                            lpairId = EvneDorApplication.getCacheLayer().getLanguagePairsForTranslationLanguage(purchasedLanguageId).get(0).id;
                        }

                    }

                    // Marks selection as done and drops the static handle.
                    if (lpairId != -1) {
                        LANGUAGE_PAIR_PARSING_STARTED = true;

                        AUTH_DIALOG = null;
                    }
                }
            }

            @Override
            public void onError() {
                dismissAuthorizationIndication(true);
            }
        };

        Dialog authDialog = new Dialog(getActivity());
        authDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout authDialogFrameLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_auth, null, false);

        authDialog.setContentView(authDialogFrameLayout);
        // A transparent background and match-parent size let the inflated layout fill the screen
        // without the default dialog frame.
        authDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        authDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        Button buttonFacebook = (Button) authDialogFrameLayout.findViewById(R.id.button_facebook);
        buttonFacebook.setOnTouchListener(new EasyAlphaOnTouchListener(false));
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForTempAccount(new GenericListener() {
                    @Override
                    public void onSuccess(Object data) {
                        Analytics.event("Register clicked", FlurryAnalyticsEvents.Source.SOURCE_FB, getActivity());

                        showAuthorizationIndication();
                        // The Facebook path starts FbHelper.authorize with the activity and leaves
                        // the spinner open; nothing here waits on its result.
                        FbHelper.authorize(getActivity());
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });

        Button buttonVK = (Button) authDialogFrameLayout.findViewById(R.id.button_vk);
        buttonVK.setOnTouchListener(new EasyAlphaOnTouchListener(false));
        buttonVK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForTempAccount(new GenericListener() {
                    @Override
                    public void onSuccess(Object data) {
                        Analytics.event("Register clicked", FlurryAnalyticsEvents.Source.SOURCE_VK, getActivity());

                        showAuthorizationIndication();
                        // Requests the VK scopes notify, wall, photos and email, with the spinner
                        // left open.
                        VKSdk.authorize("notify", "wall", "photos", "email");
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });

        Button buttonEvneDor = (Button) authDialogFrameLayout.findViewById(R.id.button_ten);
        buttonEvneDor.setOnTouchListener(new EasyAlphaOnTouchListener(false));
        buttonEvneDor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForTempAccount(new GenericListener() {
                    @Override
                    public void onSuccess(Object data) {
                        Analytics.event("Register clicked", FlurryAnalyticsEvents.Source.SOURCE_EASY, getActivity());

                        // Offline, only a toast is shown and this dialog stays open. Online,
                        // LoginDialog takes over with the shared listener and this dialog closes.
                        if (Assistant.isNetworkAvailable(getActivity())) {
                            (new LoginDialog())
                                    .setFetchFinishedListener(userFetchFinishedListener)
                                    .show(getActivity().getFragmentManager(), "");
                            dismiss();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_require_internet), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });

        return (authDialog);
    }

    private void showAuthorizationIndication() {
        progress = new MaterialDialog.Builder(getActivity())
                .content(R.string.loading)
                .progress(true, 0)
                .show();
    }

    /**
     * Passing true also closes this fragment. Any exception from dismiss() is caught and ignored,
     * so a late call does not propagate an error.
     */
    public void dismissAuthorizationIndication(boolean dismiss) {
        if (progress != null) {
            progress.dismiss();
        }

        if (dismiss) {
            try {
                dismiss();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Clearing here and in onDetach keeps AUTH_DIALOG from pointing at a closed or detached
        // fragment.
        AUTH_DIALOG = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        AUTH_DIALOG = null;
    }

}
