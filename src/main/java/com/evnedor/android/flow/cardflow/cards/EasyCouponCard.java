/*
 * Renders a coupon as a card in the card flow and moves it between three front states: locked
 * behind a blurred progress circle, unlocked with a live countdown, and activated. prepareLayout
 * refreshes the coupon, then picks the state from its fields. cardShown plays the
 * locked-to-unlocked animation once, when the card first appears after an unlock. The front can
 * flip to a terms view or to a form whose visible rows come from the coupon's parameters. Sending
 * the form validates those rows, calls the coupon API, and on success switches to the activated
 * state, while a Handler drives the countdown and is paused and restarted with window attachment.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.coupons.Coupon;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.params.EasyCardParams;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.evnedor.android.views.ProgressCircleView;
import com.evnedor.android.views.blurview.BlurRelativeLayout;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class EasyCouponCard extends EasyCard {

    /**
     * Must be set through setCoupon before prepareLayout runs; nearly every method reads its
     * parameters, state fields or points.
     */
    private Coupon coupon;
    /**
     * Passed to the activation analytics event in sendData; stays null if setSourceScreen is never
     * called.
     */
    private MixPanelAnalytics.SourceScreen mSourceScreen;

    /**
     * True when updateCouponState reports a fresh unlock; the card then starts locked so cardShown
     * can animate to unlocked, and cardShown clears it so the animation plays only once.
     */
    private boolean shouldAnimateUnlock = false;

    /**
     * Assigned only in showLockedLayout, so animateUnlock relies on the locked layout having been
     * shown first.
     */
    private ProgressCircleView progressCircleView;
    private TextView activateButton;
    private TextView termsButtonFront;

    private EditText etName;
    private EditText etSurname;
    private EditText etEmail;
    private EditText etPhone;

    /**
     * Overlays the front content; its blur radius and alpha together show or hide the locked and
     * activated overlays.
     */
    private BlurRelativeLayout blurredLayout;

    /**
     * Seconds left on the unlock countdown, decremented once per tick by the countdown runnable.
     */
    private int timeLeft;

    /**
     * Created lazily by the first countdown, so non-null means a countdown was started, which
     * onAttachedToWindow uses to decide whether to restart it.
     */
    private Handler countdownHandler;

    /**
     * Carries a card type together with the coupon and the analytics source screen; the setters
     * let both be replaced after construction.
     */
    public static class EasyCouponCardParams extends EasyCardParams {

        private Coupon coupon;
        private MixPanelAnalytics.SourceScreen sourceScreen;

        public EasyCouponCardParams(EasyCard.CardType type, Coupon coupon, MixPanelAnalytics.SourceScreen sourceScreen) {
            super(type);
            this.coupon = coupon;
            this.sourceScreen = sourceScreen;
        }

        public Coupon getCoupon() {
            return coupon;
        }

        public void setCoupon(Coupon coupon) {
            this.coupon = coupon;
        }

        public MixPanelAnalytics.SourceScreen getSourceScreen() {
            return sourceScreen;
        }

        public void setSourceScreen(MixPanelAnalytics.SourceScreen sourceScreen) {
            this.sourceScreen = sourceScreen;
        }
    }

    public void setSourceScreen(MixPanelAnalytics.SourceScreen sourceScreen) {
        mSourceScreen = sourceScreen;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public EasyCouponCard(FlowManager flowManager, DayManager dayManager) {
        super(flowManager, dayManager);
    }

    public EasyCouponCard(Context context) {
        super(context);
    }

    @Override
    public boolean locksNavigation() {
        return false;
    }

    @Override
    public boolean shouldSetDefaultLayout() {
        return true;
    }

    @Override
    public boolean defaultBackgroundEnabled() {
        return false;
    }

    /**
     * Each call inflates a fresh terms view from the coupon's terms text and installs it as the
     * flip side, replacing the form or an earlier terms view; its back button flips again to
     * return.
     */
    private void loadTermsLayout() {
        View termsView = getInflater().inflate(R.layout.card_coupon_terms, this, false);
        ((TextView) termsView.findViewById(R.id.coupon_terms)).setText(coupon.parameters.terms);

        TextView termsBack = (TextView) termsView.findViewById(R.id.terms_back_button);
        termsBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                flip();
            }
        });

        setFlipView(termsView);
        flip();
    }

    /**
     * Binds the four inputs, styles the send button from the coupon and shows only the rows listed
     * in fieldsToDisplay; rows not listed keep the visibility the layout gives them.
     */
    private void loadBackLayout() {

        View backView = getInflater().inflate(R.layout.card_coupon_back, this, false);

        etName = (EditText) backView.findViewById(R.id.person_name);
        etSurname = (EditText) backView.findViewById(R.id.person_surname);
        etEmail = (EditText) backView.findViewById(R.id.person_email);
        etPhone = (EditText) backView.findViewById(R.id.person_phone);

        coupon.loadBackImage((ImageView) backView.findViewById(R.id.coupon_image_back));

        TextView termsButtonBack = (TextView) backView.findViewById(R.id.coupon_back_terms_button);
        termsButtonBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTermsLayout();
                flip();
            }
        });

        TextView sendButton = (TextView) backView.findViewById(R.id.coupon_send_button);
        sendButton.setOnTouchListener(new EasyAlphaOnTouchListener());

        // Text and background colors come from the coupon and must be strings Color.parseColor
        // accepts, or it throws; mutate() gives this button its own drawable state so recoloring
        // does not change other views sharing the same background resource.
        sendButton.setText(coupon.parameters.backButtonText);
        sendButton.setTextColor(Color.parseColor(coupon.parameters.backButtonTextColor));
        ((GradientDrawable) sendButton.getBackground().mutate())
                .setColor(Color.parseColor(coupon.parameters.backButtonColor));

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });

        // Keys other than the four recognized ones are ignored.
        for (String fieldToDisplay : coupon.parameters.fieldsToDisplay) {

            if (fieldToDisplay.equals("userEmail")) {
                backView.findViewById(R.id.ll_email).setVisibility(View.VISIBLE);
            } else if (fieldToDisplay.equals("userFirstName")) {
                backView.findViewById(R.id.ll_name).setVisibility(View.VISIBLE);
            } else if (fieldToDisplay.equals("userLastName")) {
                backView.findViewById(R.id.ll_surname).setVisibility(View.VISIBLE);
            } else if (fieldToDisplay.equals("userPhoneNumber")) {
                backView.findViewById(R.id.ll_phone).setVisibility(View.VISIBLE);
            }
        }

        setFlipView(backView);
        flip();

    }

    /**
     * Fills texts, header, buttons and countdown, then chooses the front state: activated when
     * activated is nonzero, otherwise locked when the coupon was never unlocked or was just
     * unlocked, otherwise unlocked.
     */
    @Override
    public void prepareLayout() {

        // The result decides whether the unlock animation is still owed to cardShown.
        shouldAnimateUnlock = coupon.updateCouponState(getContext());

        blurredLayout = (BlurRelativeLayout) findViewById(R.id.blurred_content);

        coupon.loadFrontImage((ImageView) findViewById(R.id.coupon_front_image));
        coupon.loadIconImage((ImageView) findViewById(R.id.coupon_icon_image));

        ((TextView) findViewById(R.id.coupon_need_to)).setText(String.format(
                getResources().getString(R.string.coupon_locked_need_to), coupon.parameters.title));

        updatePointsTexts();

        ((TextView) findViewById(R.id.coupon_activated_text)).setText(String.format(
                getResources().getString(R.string.coupon_activated_prize_activated), coupon.vendor, coupon.parameters.title));

        // A missing activation text hides the view with INVISIBLE, so it keeps its space in the
        // layout.
        if (coupon.parameters.activationText != null) {
            ((TextView) findViewById(R.id.coupon_activation_text)).setText(coupon.parameters.activationText);
        } else {
            findViewById(R.id.coupon_activation_text).setVisibility(View.INVISIBLE);
        }

        setupHeader();
        setupButtons();
        setupValidUntilText();

        if (coupon.activated == 0) {
            // A fresh unlock is shown as locked first so the animation in cardShown has a starting
            // state.
            if (coupon.unlockedTime == 0 || shouldAnimateUnlock) {
                showLockedLayout();
            } else {
                showUnlockedLayout();
            }
        } else {
            showActivatedLayout();
        }
    }

    /**
     * Shows the blurred overlay with the activated message and a full progress circle; the front
     * buttons stop responding in this state.
     */
    private void showActivatedLayout() {
        blurredLayout.setBlurRadius(Assistant.getPixelsFromDp(15, getContext()));
        blurredLayout.setAlpha(1);

        findViewById(R.id.blurred_activated_content).setVisibility(View.VISIBLE);
        findViewById(R.id.blurred_locked_content).setVisibility(View.GONE);

        ((ProgressCircleView) findViewById(R.id.progress_circle_view_activated)).setProgress(100);

        setupButtonsClickListeners(false);
    }

    private void showLockedLayout() {
        blurredLayout.setBlurRadius(Assistant.getPixelsFromDp(15, getContext()));
        blurredLayout.setAlpha(1);

        // Locked and activated content share the blurred layout, so exactly one of the two groups
        // is made visible.
        findViewById(R.id.blurred_activated_content).setVisibility(View.GONE);
        findViewById(R.id.blurred_locked_content).setVisibility(View.VISIBLE);

        int progress;

        // When animating, progress starts from the points last seen so the circle can grow from
        // there to 100. Example: 30 of 120 needed gives 30 * 1f / 120 * 100 = 25; the float math
        // keeps the result from collapsing to 0 as integer division would, and the cast truncates,
        // so 119 of 120 shows 99.
        if (shouldAnimateUnlock) {
            progress = (int) (SettingsManager.getCouponPointsLastSeen(getContext()) * 1f /
                    coupon.getNeededPoints(getContext()) * 100f);
        } else {
            progress = (int) (coupon.getScoredPoints() * 1f /
                    coupon.getNeededPoints(getContext()) * 100f);
        }

        progressCircleView = (ProgressCircleView) findViewById(R.id.progress_circle_view);
        progressCircleView.setProgress(progress);

        setupButtonsClickListeners(false);
    }

    /**
     * Removes the blur and hides the overlay entirely; this is the only state in which the
     * activate and terms buttons respond.
     */
    private void showUnlockedLayout() {
        blurredLayout.setBlurRadius(0);
        blurredLayout.setAlpha(0);

        setupButtonsClickListeners(true);
    }

    /**
     * The plural form is chosen by the same needed count, so 1 selects the singular wording.
     */
    private void updatePointsTexts() {
        ((TextView) findViewById(R.id.coupon_needed_points)).setText(
                coupon.getNeededPoints(getContext()) + " " +
                        getResources().getQuantityString(R.plurals.score_plural, coupon.getNeededPoints(getContext())));

        ((TextView) findViewById(R.id.coupon_scored_points))
                .setText(String.format(getResources().getString(R.string.coupon_locked_scored_points),
                        coupon.getScoredPoints()));
    }

    /**
     * Fills the circle to 100, then removes the blur and fades the locked content out over 300 ms
     * before switching to the unlocked state.
     */
    private void animateUnlock() {
        progressCircleView.animate(100, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                blurredLayout.animateBlur(0);
                findViewById(R.id.blurred_locked_content).animate()
                        .alpha(0)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                showUnlockedLayout();
                            }
                        })
                        .start();
            }
        });
    }

    /**
     * Runs when the countdown expires: refreshes the point texts, restores the blur and fades the
     * locked content back in, since animateUnlock left it at alpha 0; showLockedLayout then
     * recomputes progress and disables the buttons.
     */
    private void animateLock() {
        updatePointsTexts();
        blurredLayout.animateBlur(15);
        findViewById(R.id.blurred_locked_content).animate()
                .alpha(1)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showLockedLayout();
                    }
                })
                .start();
    }


    private void setupHeader() {
        TextView headerTextView = (TextView) findViewById(R.id.coupon_header_text);
        headerTextView.setTextColor(Color.parseColor(coupon.parameters.textColor));

        // Header type "text" shows only the value at 17 dp; any other type appends the symbol and
        // uses 30 dp.
        if (coupon.parameters.headerType.equals("text")) {
            headerTextView.setText(coupon.parameters.headerValue);
            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        } else {
            headerTextView.setText(coupon.parameters.headerValue + " " + coupon.parameters.headerSymbol);
            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        }
    }

    /**
     * Colors the validity label and value and, for an unlocked coupon that is not yet activated,
     * starts a one-second countdown; pending ticks on the same Handler are cancelled before
     * posting, so repeated calls leave at most one countdown running.
     */
    private void setupValidUntilText() {
        TextView validUntilText = (TextView) findViewById(R.id.coupon_valid_until_text);
        validUntilText.setTextColor(Color.parseColor(coupon.parameters.textColor));

        final TextView validUntil = (TextView) findViewById(R.id.coupon_valid_until);
        validUntil.setTextColor(Color.parseColor(coupon.parameters.textColor));

        if (coupon.activated == 0 && coupon.unlockedTime != 0) {
            // Integer division drops any partial second.
            timeLeft = (int) (coupon.getRemainingTime() / 1000);//sec

            // The handler pauses while the card is detached and stops once the coupon is activated.
            // When time runs out it locks the coupon and animates back to the locked layout.
            if (countdownHandler == null) {
                countdownHandler = new Handler();
            } else {
                countdownHandler.removeCallbacksAndMessages(null);
            }
            final Handler h = countdownHandler;
            h.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Once the coupon is activated, the next tick returns without reposting, which
                    // ends the countdown.
                    if (coupon.activated != 0) {
                        return;
                    }

                    // At zero or below the coupon is locked and animated back instead of showing a
                    // negative time.
                    if (timeLeft <= 0) {
                        coupon.lock();
                        animateLock();
                    } else {

                        // Example: 3725 seconds gives 1 hour, 62 - 60 = 2 minutes and 3725 - 62 *
                        // 60 = 5 seconds, shown as "1:02:05"; hours are never padded and may
                        // exceed 23.
                        long hrs = TimeUnit.SECONDS.toHours(timeLeft);
                        long min = TimeUnit.SECONDS.toMinutes(timeLeft) - (TimeUnit.SECONDS.toHours(timeLeft) * 60);
                        long sec = TimeUnit.SECONDS.toSeconds(timeLeft) - (TimeUnit.SECONDS.toMinutes(timeLeft) * 60);

                        String secString = Long.toString(sec);
                        if (sec < 10)
                            secString = "0" + secString;

                        String minString = Long.toString(min);
                        if (min < 10)
                            minString = "0" + minString;

                        validUntil.setText(Long.toString(hrs) + ":" + minString + ":" + secString);
                        // Decrements after displaying and reposts itself, so each tick shows the
                        // value and then waits one second.
                        timeLeft--;
                        h.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
    }

    private void setupButtons() {
        activateButton = (TextView) findViewById(R.id.coupon_activate_button);
        activateButton.setText(coupon.parameters.frontButtonText);
        activateButton.setTextColor(Color.parseColor(coupon.parameters.frontButtonTextColor));
        ((GradientDrawable) activateButton.getBackground().mutate())
                .setColor(Color.parseColor(coupon.parameters.frontButtonColor));

        termsButtonFront = (TextView) findViewById(R.id.coupon_terms_button_front);
        termsButtonFront.setTextColor(Color.parseColor(coupon.parameters.textColor));
    }

    /**
     * Listeners are attached only when active, so the activate and terms buttons respond in the
     * unlocked state alone; false also removes the alpha touch feedback.
     */
    private void setupButtonsClickListeners(boolean active) {
        if (active) {
            activateButton.setOnTouchListener(new EasyAlphaOnTouchListener());
            activateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadBackLayout();
                    Analytics.event("Coupon clicked activate", getActivity());
                }
            });
            termsButtonFront.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadTermsLayout();
                }
            });
        } else {
            activateButton.setOnTouchListener(null);
            activateButton.setOnClickListener(null);
            termsButtonFront.setOnClickListener(null);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.card_coupon;
    }

    /**
     * Restarts the countdown only if one had been started; setupValidUntilText recomputes timeLeft
     * from the coupon's remaining time, so time spent detached is counted.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (countdownHandler != null) {
            setupValidUntilText();
        }
    }

    /**
     * Drops pending ticks so the runnable stops updating views while the card is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected AnimatorListenerAdapter getCardFlipEndListener() {
        return null;
    }

    /**
     * Logs views only while the card pager is visible; the unlock animation is skipped when the
     * card appears through a flip, and the flag is cleared before animating so it plays once.
     */
    @Override
    public void cardShown(boolean fromFlip) {
        if (isCardPagerVisible()) {
            Analytics.event("Coupon seen", getContext());
            if (coupon.activated == 0 && coupon.unlockedTime != 0) {
                Analytics.event("Coupon seen unlocked", getContext());
            }

            if (!fromFlip && shouldAnimateUnlock) {
                shouldAnimateUnlock = false;
                animateUnlock();
            }
        }
    }

    /**
     * Checks every displayed field, setting an error on each failing input and clearing it on
     * passing ones, so all problems show at once; the activation request is sent only when all
     * pass and a network is available.
     */
    private void sendData() {

        boolean canProceed = true;

        for (String fieldToDisplay : coupon.parameters.fieldsToDisplay) {
            if (fieldToDisplay.equals("userEmail")) {
                if (!checkEmail(etEmail.getText().toString())) {
                    canProceed = false;
                    etEmail.setError(getResources().getString(R.string.login_edittext_login_error));
                } else {
                    etEmail.setError(null);
                }
            } else if (fieldToDisplay.equals("userFirstName")) {
                if (etName.length() == 0) {
                    canProceed = false;
                    etName.setError(getResources().getString(R.string.coupon_edittext_error));
                } else {
                    etName.setError(null);
                }
            } else if (fieldToDisplay.equals("userLastName")) {
                if (etSurname.length() == 0) {
                    canProceed = false;
                    etSurname.setError(getResources().getString(R.string.coupon_edittext_error));
                } else {
                    etSurname.setError(null);
                }
            } else if (fieldToDisplay.equals("userPhoneNumber")) {
                if (etPhone.length() == 0) {
                    canProceed = false;
                    etPhone.setError(getResources().getString(R.string.coupon_edittext_error));
                } else {
                    etPhone.setError(null);
                }
            }
        }

        if (canProceed) {

            if (Assistant.isNetworkAvailable(getActivity())) {

                // All four values are read even for hidden rows and sent to the API as whatever
                // those inputs hold.
                final String name = etName.getText().toString();
                final String surname = etSurname.getText().toString();
                final String email = etEmail.getText().toString();
                // Only digits are kept, e.g. "+1 (555) 010-20" becomes "155501020".
                final String phone = etPhone.getText().toString().replaceAll("[^\\d]", "");

                // The indeterminate dialog stays up until one of the two callbacks dismisses it.
                final MaterialDialog progress = new MaterialDialog.Builder(getActivity())
                        .content(R.string.loading)
                        .progress(true, 0).show();

                ApiManager.getCouponApi().activate(coupon, email, name, surname, phone).addListener(new GenericListener() {
                    @Override
                    public void onError() {
                        // The toast is shown only when getActivity returns non-null.
                        progress.dismiss();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.coupon_not_activated), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // Marks the coupon activated in the cache and in memory; activated = 1
                        // also makes a pending countdown tick return without reposting.
                        EvneDorApplication.getCacheLayer().setCouponActivated(coupon.internalId);
                        coupon.activated = 1;
                        Toast.makeText(getActivity(), getActivity().getString(R.string.coupon_activated), Toast.LENGTH_LONG).show();
                        Analytics.event("Coupon activated", getActivity());
                        if (getActivity() instanceof EvneDorActivity) {
                            EvneDorApplication.appEventsLogger.logEvent("Coupon Activated");
                        }

                        // Reports which of name, phone and email were non-empty; the surname is
                        // not reported.
                        ArrayList<String> fields = new ArrayList<String>();

                        if (!name.isEmpty()) fields.add("name");
                        if (!phone.isEmpty()) fields.add("phone");
                        if (!email.isEmpty()) fields.add("email");

                        MixPanelAnalytics.eventCouponActivated(getActivity(), mSourceScreen, coupon.vendor,
                                coupon.couponForCouponCampaignId, fields,
                                EvneDorApplication.getCacheLayer().getCouponClientPriority(coupon));

                        progress.dismiss();
                        // Switches the front to the activated state, then flips from the form back
                        // to it.
                        showActivatedLayout();
                        flip();
                    }
                }).execute();

            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.toast_require_internet), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns false for null or empty input, otherwise whether the whole text matches Android's
     * email address pattern.
     */
    public static boolean checkEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

}
