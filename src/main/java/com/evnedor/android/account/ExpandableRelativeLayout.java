/*
 * A RelativeLayout that holds the account profile editor and grows from its drawn height to nearly
 * its parent's height by animating an expansion fraction. Heights are measured at the first
 * pre-draw, and the birth date, gender and email rows are filled from UserInfo at that point.
 * expand() and collapse() each run an ObjectAnimator on EXPANSION, which calls setExpansion to
 * resize the layout, fade the panels and attach or detach the userpic and edit-name click
 * handlers. The context must be an EvneDorActivity that is also a SpiceActivity, and setFragment
 * must be called before any row is tapped, since the dialogs and the date listener use the
 * fragment.
 */
package com.evnedor.android.account;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.account.networks.FbHelper;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.subscription.PricingManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

import java.util.Calendar;

public class ExpandableRelativeLayout extends RelativeLayout {
    private float mExpansion;
    private int mCollapsedHeight;
    private int mExpandedHeight;
    private AccountFragment mAccountFragment;
    private boolean mIsLoggedIn;
    private boolean isExpanded;

    /**
     * Static and reassigned by every instance's initialize(), so all instances share the last
     * colors read; the date listener uses them to mark a filled-in row.
     */
    public static int EASY_DARK_GRAY;
    public static int EASY_BLUE;

    public void setFragment(AccountFragment fragment) {
        mAccountFragment = fragment;
    }

    private void initialize() {
        EASY_DARK_GRAY = getResources().getColor(R.color.easy_dark_gray);
        EASY_BLUE = getResources().getColor(R.color.easy_blue);
        // Sizes are not known until after layout, so heights are read just before the first draw.
        // The listener removes itself, so this runs once per instance. The rows are wired at that
        // point, when the inflated children can be found.
        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        mCollapsedHeight = getHeight();
                        // The first expanded height is the parent's full height; expand() measures
                        // again and subtracts the progress bar.
                        mExpandedHeight = ((View) getParent()).getHeight();
                        initializeEditProfileLayout();
                        return true;
                    }
                });
    }

    /**
     * Gives ObjectAnimator a typed property to drive, so the animated value reaches setExpansion.
     * The casts mean it works only on ExpandableRelativeLayout instances.
     */
    public static final Property<View, Float> EXPANSION =
            new Property<View, Float>(Float.class, "expansion") {
                @Override
                public void set(View object, Float value) {
                    ((ExpandableRelativeLayout) object).setExpansion(value);
                }

                @Override
                public Float get(View object) {
                    return ((ExpandableRelativeLayout) object).getExpansion();
                }
            };

    /**
     * With no stored connection result, it only shows the activity's progress dialog. Otherwise it
     * starts the result's resolution under REQUEST_CODE_RESOLVE_ERR. If the intent cannot be sent,
     * it clears the result and reconnects the client, so the next tap takes the first branch until
     * a new result arrives.
     */
    private OnClickListener gPlusClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            EvneDorActivity activity = (EvneDorActivity) getContext();
            if (activity.mConnectionResult == null) {
                activity.mConnectionProgressDialog.show();
            } else {
                try {
                    activity.mConnectionResult.startResolutionForResult(activity, EvneDorActivity.REQUEST_CODE_RESOLVE_ERR);
                } catch (IntentSender.SendIntentException e) {
                    // Try connecting again.
                    activity.mConnectionResult = null;
                    activity.mGoogleApiClient.connect();
                }
            }
        }
    };

    private OnClickListener facebookClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            FbHelper.authorize((Activity) getContext());
        }
    };

    public void initializeEditProfileLayout() {
        initializeEditButtons();
    }

    /**
     * Fills each row only when a value is stored, coloring it dark gray; rows with no value keep
     * their layout text. All three rows then get click handlers that open a picker or an entry
     * dialog.
     */
    private void initializeEditButtons() {
        SharedPreferences preferences =
                getContext().getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
        final String userpic = preferences.getString("userpic", "");
        long bd = UserInfo.getBirthday(getContext());
        String name = UserInfo.getName(getContext());
        boolean isMale = UserInfo.getGender(getContext());
        String email = UserInfo.getEmail(getContext());

        String gender;
        Calendar calendar = Calendar.getInstance();
        // A birthday of 0 means none is stored, so the calendar keeps the current date.
        if (bd!=0)
            calendar.setTimeInMillis(bd);
        // Single-element arrays so the date listener can update the last saved date that the
        // anonymous classes capture; they start from the stored birth_date.
        final int[] defaultYear = {bd != 0 ? calendar.get(Calendar.YEAR) : 0};
        final int[] defaultMonth = {bd != 0 ? calendar.get(Calendar.MONTH) : 0};
        final int[] defaultDay = {bd != 0 ? calendar.get(Calendar.DAY_OF_MONTH) : 0};
        if (isMale)
            gender = (String) getResources().getText(R.string.account_gender_male);
        else
            gender = (String) getResources().getText(R.string.account_gender_female);
        email = UserInfo.getEmail(getContext());

        final RelativeLayout birthDateButton = (RelativeLayout) findViewById(R.id.birth_date_button);
        final TextView birthDateText = (TextView) birthDateButton.findViewById(R.id.text_info);
        if (bd!=0) {
            // Calendar months start at zero, so a stored date of 5 March 1990 holds month 2 and is
            // shown as "5.3.1990".
            int month = defaultMonth[0] + 1;
            birthDateText.setText(defaultDay[0] + "." + month + "." + defaultYear[0]);
            birthDateText.setTextColor(EASY_DARK_GRAY);
        }

        final RelativeLayout genderButton = (RelativeLayout) findViewById(R.id.gender_button);
        final TextView genderText = (TextView) genderButton.findViewById(R.id.text_info);
        if (!gender.equals("")) {
            genderText.setText(gender);
            genderText.setTextColor(EASY_DARK_GRAY);
        }

        final RelativeLayout emailButton = (RelativeLayout) findViewById(R.id.email_button);
        final TextView emailText = (TextView) emailButton.findViewById(R.id.text_info);
        if (!email.equals("")) {
            emailText.setText(email);
            emailText.setTextColor(EASY_DARK_GRAY);
        }



        // The picker opens on the last saved date. When none is stored it opens in year 2014 with
        // month and day left at 0.
        birthDateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // Saves only when the picked date differs from the last saved one, so
                        // picking the same date again does nothing. The date is stored both as
                        // millis and as separate day, year and zero-based month values. It is then
                        // sent to the server along with the user's currency.
                        if (calendar.get(Calendar.YEAR) != defaultYear[0] ||
                                calendar.get(Calendar.MONTH) != defaultMonth[0] ||
                                calendar.get(Calendar.DAY_OF_MONTH) != defaultDay[0]) {
                            SharedPreferences preferences =
                                    getContext().getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putLong("birth_date", calendar.getTimeInMillis());
                            editor.putInt("birth_day", dayOfMonth);
                            editor.putInt("birth_year", year);
                            editor.putInt("birth_month", monthOfYear);
                            editor.commit();

                            ApiManager.getUserApi().setInfo(
                                    PricingManager.getUserCurrency((EvneDorActivity)getContext())).execute();

                            // Updating the shared arrays makes this date the baseline for the next
                            // pick and the next opening of the picker.
                            defaultYear[0] = year;
                            defaultMonth[0] = monthOfYear;
                            defaultDay[0] = dayOfMonth;
                            birthDateText.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                            birthDateText.setTextColor(EASY_DARK_GRAY);
                            // Lets the fragment recompute profile completeness now that the birth
                            // date is set.
                            mAccountFragment.refreshAccountCompleteness();
                        }
                    }
                }, defaultYear[0] == 0 ? 2014 : defaultYear[0], defaultMonth[0], defaultDay[0]);
                // Upper bound is the current year.
                dpd.setYearRange(1920, Calendar.getInstance().get(Calendar.YEAR));
                dpd.show(((Activity)getContext()).getFragmentManager(), "datepicker");
            }
        });

        // Opens an EntryFieldDialog tagged "gender" and hands it this row's text view. The email
        // row below does the same with tag "email".
        genderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((Activity)getContext()).getFragmentManager().beginTransaction();

                EntryFieldDialog dialogFragment = new EntryFieldDialog((SpiceActivity) getContext(), mAccountFragment);
                dialogFragment.textView = genderText;
                dialogFragment.show(ft, "gender");
            }
        });

        emailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((Activity)getContext()).getFragmentManager().beginTransaction();

                EntryFieldDialog dialogFragment = new EntryFieldDialog((SpiceActivity) getContext(), mAccountFragment);
                dialogFragment.textView = emailText;
                dialogFragment.show(ft, "email");
            }
        });
    }

    public ExpandableRelativeLayout(Context context) {
        super(context);
        initialize();
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * bringToFront makes the growing layout draw over its siblings. Both heights are measured
     * again on every call, so a change in the parent's size is picked up. For example, a parent
     * 1200 px tall with a 20 px progress bar gives an expanded height of 1180.
     */
    public void expand() {
        bringToFront();
        mCollapsedHeight = getHeight();
        mExpandedHeight = ((View)getParent()).getHeight() -
                ((View)getParent()).findViewById(R.id.account_progress_bar).getHeight();
        findViewById(R.id.profile_edit_layout).setAlpha(0);
        // The edit panel is set transparent and fades in after 100 ms, once the resize has begun.
        // Meanwhile the statistics bar fades out over 150 ms and the edit-name button fades in
        // after it.
        findViewById(R.id.profile_edit_layout).animate().setStartDelay(100).alpha(1);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, EXPANSION, 0, 1);
        animator.start();
        findViewById(R.id.userpic_imageview).setOnTouchListener(new EasyAlphaOnTouchListener());
        findViewById(R.id.userpic_imageview).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back to the activity under
                // AccountFragment.SELECT_USERPIC.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                ((Activity)getContext()).startActivityForResult(photoPickerIntent, AccountFragment.SELECT_USERPIC);
            }
        });
        findViewById(R.id.account_statistics_bar).animate().setDuration(150).alpha(0);
        findViewById(R.id.button_edit_name).animate().setStartDelay(150).setDuration(150).alpha(1);
        findViewById(R.id.button_edit_name).setOnTouchListener(new EasyAlphaOnTouchListener());
        findViewById(R.id.button_edit_name).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((Activity)getContext()).getFragmentManager().beginTransaction();

                EntryFieldDialog dialogFragment = new EntryFieldDialog((SpiceActivity) getContext(), mAccountFragment);
                // The name dialog is handed the toolbar's title view instead of a profile row.
                dialogFragment.textView = mAccountFragment.getToolbar().getTitle();
                dialogFragment.show(ft, "username");
            }
        });


        ((Button)findViewById(R.id.button_edit_profile)).setText(getResources().getText(R.string.done));
        // Callers read this through isExpanded(), for example to decide which of expand() or
        // collapse() to call next.
        isExpanded = true;
    }

    /**
     * Runs the steps of expand() in reverse, animating from 1 back to 0 between the heights stored
     * by the last measurement. The userpic and edit-name listeners are removed, so those views do
     * nothing while collapsed.
     */
    public void collapse() {
        findViewById(R.id.profile_edit_layout).animate().setStartDelay(100).alpha(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, EXPANSION, 1, 0);
        animator.start();
        findViewById(R.id.userpic_imageview).setOnTouchListener(null);
        findViewById(R.id.userpic_imageview).setOnClickListener(null);
        findViewById(R.id.account_statistics_bar).animate().setStartDelay(150).setDuration(150).alpha(1);
        findViewById(R.id.button_edit_name).animate().setDuration(150).alpha(0);
        findViewById(R.id.button_edit_name).setOnTouchListener(null);
        findViewById(R.id.button_edit_name).setOnClickListener(null);
        ((Button)findViewById(R.id.button_edit_profile)).setText(getResources().getText(R.string.account_editprofile));
        isExpanded = false;
    }

    /**
     * Interpolates the height linearly between the two stored heights. For example, collapsed 400,
     * expanded 1180 and expansion 0.5 give 400 + 780 × 0.5 = 790. The layout params must already
     * exist, so the view has to be attached. requestLayout applies the new height.
     */
    public void setExpansion(Float expansion) {
        mExpansion = expansion;
        getLayoutParams().height =
                (int) (mCollapsedHeight + (mExpandedHeight - mCollapsedHeight) * expansion);
        requestLayout();
    }

    public Float getExpansion() {
        return mExpansion;
    }
}
