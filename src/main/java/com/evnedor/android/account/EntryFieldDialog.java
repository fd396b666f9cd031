/*
 * Edits one account field in a dialog chosen by the fragment tag: "username", "gender", "email" or
 * "phone". Each branch prefills from the "account_info" shared preferences. On submit it writes
 * the new value back, calls sendInfoToServer and shows the value in the caller-supplied textView;
 * every branch but gender also asks AccountFragment to refresh completeness. The text branches
 * open the soft keyboard shortly after creation and hide it on either button. Callers use the
 * two-argument constructor and set textView before the user can choose.
 */
package com.evnedor.android.account;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.subscription.PricingManager;

public class EntryFieldDialog extends DialogFragment
{

    /**
     * Read only by sendInfoToServer; after a framework rebuild it is null and nothing is sent.
     */
    private SpiceActivity activity;

    /**
     * The account-screen row that shows the saved value. The caller must set it before the user
     * submits, because every handler writes to it.
     */
    public TextView textView;

    /**
     * Receives refreshAccountCompleteness after a name, email or phone submit; when it is null,
     * onCreateDialog dismisses the dialog.
     */
    private AccountFragment mAccountFragment;

    /**
     * Used when the framework rebuilds the fragment; the fields stay null, so the dialog closes.
     */
    public EntryFieldDialog() {
    }

    public EntryFieldDialog(SpiceActivity activity, AccountFragment accountFragment) {
        this.activity = activity;
        mAccountFragment = accountFragment;
    }

    /**
     * Sends the currency from PricingManager.getUserCurrency through the user API's setInfo
     * request and executes it at once.
     */
    private void sendInfoToServer()
    {
        if (activity != null)
            ApiManager.getUserApi()
                .setInfo(PricingManager.getUserCurrency(activity))
                .execute();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A rebuilt instance without fields is dismissed with state loss allowed, so the call does
        // not fail after state was saved; a dialog is still built and returned below.
        if (mAccountFragment == null)
            dismissAllowingStateLoss();
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());

        // show() must be given a non-null tag, because equals is called on it. The four checks are
        // independent ifs matched against fixed keys.
        final String tag = getTag();

        if (tag.equals("username"))
        {
            // Name and surname fields are stacked vertically in one layout passed to setView.
            LinearLayout layout = new LinearLayout(getActivity());
            final EditText editTextName = new EditText(getActivity());
            editTextName.setHint(getText(R.string.account_edittext_name_hint));
            final EditText editTextSurname = new EditText(getActivity());
            editTextSurname.setHint(getText(R.string.account_edittext_surname_hint));

            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(editTextName);
            layout.addView(editTextSurname);

            // The keyboard request is posted 5 ms later, so it runs after onCreateDialog has
            // returned and the dialog is being shown. A null InputMethodManager is skipped.
            editTextName.postDelayed(new Runnable()
            {
                public void run()
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null)
                        imm.showSoftInput(editTextName, 0);
                }
            }, 5);

            // MODE_MULTI_PROCESS makes the preferences reload from disk if another process changed
            // them. Missing keys prefill as empty text.
            SharedPreferences settings = getActivity().getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
            editTextName.setText(settings.getString("name", ""));
            editTextSurname.setText(settings.getString("surname", ""));

            builder.setTitle(getText(R.string.dialog_title_name))
                    .setView(layout)
                    .setPositiveButton(getText(R.string.dialog_submit), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            SharedPreferences settings = getActivity().getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("name", editTextName.getText().toString());
                            editor.putString("surname", editTextSurname.getText().toString());
                            // commit writes synchronously, so the new name and surname are stored
                            // before the menu update, the server call and the completeness refresh
                            // run.
                            editor.commit();

                            ((EvneDorActivity)getActivity()).getSlidingMenu().updateNameText();

                            sendInfoToServer();

                            // Name and surname are joined by one space: "Ann" and an empty surname
                            // give "Ann ".
                            String fullname = editTextName.getText().toString() + " " + editTextSurname.getText().toString();
                            textView.setText(fullname);

                            mAccountFragment.refreshAccountCompleteness();

                            // The keyboard is hidden on both submit and cancel, using the window
                            // token of the name field.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (imm != null)
                                imm.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);
                        }
                    })
                    .setNegativeButton(getText(R.string.dialog_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (imm != null)
                                imm.hideSoftInputFromWindow(editTextName.getWindowToken(), 0);
                        }
                    });
        }

        // List dialog with no buttons: tapping an item saves the choice directly.
        if (tag.equals("gender"))
            builder.setTitle(getText(R.string.dialog_title_gender))
                    .setItems( new CharSequence[]
                                    {getText(R.string.account_gender_male), getText(R.string.account_gender_female)},
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    SharedPreferences settings = getActivity().getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);

                                    SharedPreferences.Editor editor = settings.edit();
                                    // Gender is stored as a boolean, true for the first item
                                    // (male). Tapping the second item (which 1) stores false and
                                    // shows the female text.
                                    editor.putBoolean("gender", which == 0);
                                    editor.commit();

                                    sendInfoToServer();

                                    textView.setText(which == 0 ? getText(R.string.account_gender_male) : getText(R.string.account_gender_female));
                                }
                            });

        if (tag.equals("email"))
        {
            // A single EditText is the whole view, with the default text input type.
            final EditText editText = new EditText(getActivity());

            editText.postDelayed(new Runnable()
            {
                public void run()
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null)
                        imm.showSoftInput(editText, 0);
                }
            }, 5);

            SharedPreferences settings = getActivity().getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
            editText.setText(settings.getString("email", ""));

            builder.setTitle(getText(R.string.dialog_title_email))
                    .setView(editText)
                    .setPositiveButton(getText(R.string.dialog_submit), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            SharedPreferences settings = getActivity().getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);

                            SharedPreferences.Editor editor = settings.edit();
                            // The raw text is stored, and the empty string is accepted.
                            editor.putString("email", editText.getText().toString());
                            editor.commit();

                            sendInfoToServer();

                            // An empty entry shows the hint text in EASY_BLUE instead of the
                            // value; a non-empty one shows the text in EASY_DARK_GRAY.
                            if ((editText.getText().toString()).equals("")) {
                                textView.setText(getResources().getText(R.string.account_authorized_email_hint));
                                textView.setTextColor(ExpandableRelativeLayout.EASY_BLUE);
                            }
                            else {
                                textView.setText(editText.getText().toString());
                                textView.setTextColor(ExpandableRelativeLayout.EASY_DARK_GRAY);
                            }

                            mAccountFragment.refreshAccountCompleteness();

                            // As in the other text branches, the keyboard is hidden last, after
                            // storage and UI updates.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (imm != null)
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                    })
                    .setNegativeButton(getText(R.string.dialog_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (imm != null)
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                    });
        }

        if (tag.equals("phone"))
        {
            final EditText editText = new EditText(getActivity());

            editText.postDelayed(new Runnable()
            {
                public void run()
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null)
                        imm.showSoftInput(editText, 0);
                }
            }, 5);

            // The number input type makes the keyboard offer digits; the value is still stored as
            // a string.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            SharedPreferences settings = getActivity().getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
            editText.setText(settings.getString("phone", ""));

            builder.setTitle(getText(R.string.dialog_title_phone))
                    .setView(editText)
                    .setPositiveButton(getText(R.string.dialog_submit), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            SharedPreferences settings = getActivity().getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);

                            SharedPreferences.Editor editor = settings.edit();
                            // The digits are stored as typed, with no length or format check.
                            editor.putString("phone", editText.getText().toString());
                            editor.commit();

                            sendInfoToServer();

                            // Follows the same empty/non-empty display rule as the email branch,
                            // with the same hint string and colours.
                            if ((editText.getText().toString()).equals("")) {
                                textView.setText(getResources().getText(R.string.account_authorized_email_hint));
                                textView.setTextColor(ExpandableRelativeLayout.EASY_BLUE);
                            }
                            else {
                                textView.setText(editText.getText().toString());
                                textView.setTextColor(ExpandableRelativeLayout.EASY_DARK_GRAY);
                            }

                            // The completeness refresh follows the commit and the row update, as
                            // in the other text branches.
                            mAccountFragment.refreshAccountCompleteness();

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (imm != null)
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                    })
                    .setNegativeButton(getText(R.string.dialog_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (imm != null)
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                    });
        }

        // Creates the dialog from whatever the matching branch put into the builder.
        return builder.create();
    }

}
