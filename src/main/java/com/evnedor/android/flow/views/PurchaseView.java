/*
 * Shows a subscription picker driven by an embedded PurchaseSeekBar. When the slider moves into
 * another position band, the view refills the name, word count, duration, price and
 * purchase-button listener for that position. Default prices go into a map first, so the layout
 * can be drawn at once. A background task then loads prices through the hosting activity's billing
 * service and redraws the cost if all three arrive. The styled attribute blackLayout selects a
 * white-text, discounted variant and is passed to every price lookup. The hosting context must be
 * a SpiceActivity.
 */
package com.evnedor.android.flow.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.SpiceActivity;
import com.evnedor.android.analytics.MixPanelAnalytics.SourceScreen;
import com.evnedor.android.subscription.PricingManager;
import com.evnedor.android.subscription.SubscriptionHelper;
import com.evnedor.android.subscription.SubscriptionManager.PurchaseType;
import com.evnedor.android.views.EasyAlphaOnTouchListener;

import java.util.HashMap;

public class PurchaseView extends RelativeLayout implements PurchaseSeekBar.PurchaseSeekBarListener {
    /**
     * The three constants also serve as seek bar progress values, so they must stay within the
     * bar's 0–1000 range and match its thresholds.
     */
    public static final int POSITION_MONTH = 0;
    public static final int POSITION_YEAR = 500;
    public static final int POSITION_UNLIMITED = 1000;

    private TextView subscriptionName;
    private TextView costPerDay;
    private TextView cost;
    private TextView lengthText;
    private TextView lengthCount;
    private TextView wordsCountText;
    private TextView wordsText;
    private TextView roublePerDayText;
    private TextView noLimitsText;

    /**
     * Read from XML attributes before any price is fetched; it changes both the colours and the
     * prices requested.
     */
    private boolean blackLayout = false;
    private SourceScreen mSourceScreen;

    /**
     * Static, so every PurchaseView instance shares it; the last position switched to in any
     * instance wins.
     */
    public static int mCurrentPosition;
    
    /**
     * Holds one price for each PurchaseType. Cost methods call get on it without null checks, so
     * all three keys must be present before any layout call.
     */
    private HashMap<PurchaseType, PricingManager.SubscriptionPrice> subscriptionPrices = new HashMap<PurchaseType, PricingManager.SubscriptionPrice>();

    public PurchaseView(Context context) {
        super(context);
        initialize(context, null);
    }

    public PurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public PurchaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }
    
    public void setSourceScreen(SourceScreen screen) {
        mSourceScreen = screen;
    }

    private void initialize(Context context, AttributeSet attrs) {
        Resources resources = getResources();
        int white = resources.getColor(R.color.easy_white);
        LayoutInflater localInflater = LayoutInflater.from(context);
        localInflater.inflate(R.layout.purchase_view_layout, this, true);
        // Views built in code have no attributes, so blackLayout keeps its false default.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.PurchaseView);
            final int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);

                switch (attr) {
                case R.styleable.PurchaseView_blackLayout:
                    blackLayout = a.getBoolean(attr, false);
                    break;
                default:
                    break;
                }
            }
            // The TypedArray must be recycled once its values are read.
            a.recycle();
        }

        PurchaseSeekBar seekbar = (PurchaseSeekBar)findViewById(R.id.seekbar);
        subscriptionName = (TextView)findViewById(R.id.subscription_name);
        wordsCountText = (TextView)findViewById(R.id.words_count);
        costPerDay = (TextView)findViewById(R.id.money_count);
        cost = (TextView)findViewById(R.id.button_cost);
        lengthCount = (TextView)findViewById(R.id.length_count);
        lengthText = (TextView)findViewById(R.id.length_text);
        wordsText = (TextView)findViewById(R.id.words_text);
        roublePerDayText = (TextView)findViewById(R.id.rouble_per_day);
        noLimitsText = (TextView)findViewById(R.id.no_limits);

        seekbar.setListener(this);

        View purchaseButton = findViewById(R.id.purchase_button);
        purchaseButton.setOnTouchListener(new EasyAlphaOnTouchListener());
        
        TextView costHeader = (TextView)findViewById(R.id.cost);
        TextView lengthHeader = (TextView)findViewById(R.id.length);
        TextView courseHeader = (TextView)findViewById(R.id.course);

        // Defaults must be stored before setInitialPosition, which immediately reads this map
        // through setCostLayout.
        subscriptionPrices.put(PurchaseType.MONTH, PricingManager.getDefaultSubscriptionPrice(PurchaseType.MONTH, blackLayout));
        subscriptionPrices.put(PurchaseType.YEAR, PricingManager.getDefaultSubscriptionPrice(PurchaseType.YEAR, blackLayout));
        subscriptionPrices.put(PurchaseType.UNLIMITED, PricingManager.getDefaultSubscriptionPrice(PurchaseType.UNLIMITED, blackLayout));
        
        setInitialPosition();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread. Each lookup needs the hosting activity's billing
                // service, hence the casts.
                PricingManager.SubscriptionPrice month = PricingManager.getSubscriptionPrice(PurchaseType.MONTH, blackLayout, ((SpiceActivity)getContext()).getBillingService());
                PricingManager.SubscriptionPrice year = PricingManager.getSubscriptionPrice(PurchaseType.YEAR, blackLayout, ((SpiceActivity)getContext()).getBillingService());
                PricingManager.SubscriptionPrice unlimited = PricingManager.getSubscriptionPrice(PurchaseType.UNLIMITED, blackLayout, ((SpiceActivity)getContext()).getBillingService());
                // The map is updated only when all three lookups return non-null. The stored
                // values come from a second lookup per type made after this check.
                if (month != null && year != null && unlimited != null) {
                    subscriptionPrices.put(PurchaseType.MONTH, PricingManager.getSubscriptionPrice(PurchaseType.MONTH, blackLayout, ((SpiceActivity)getContext()).getBillingService()));
                    subscriptionPrices.put(PurchaseType.YEAR, PricingManager.getSubscriptionPrice(PurchaseType.YEAR, blackLayout, ((SpiceActivity)getContext()).getBillingService()));
                    subscriptionPrices.put(PurchaseType.UNLIMITED, PricingManager.getSubscriptionPrice(PurchaseType.UNLIMITED, blackLayout, ((SpiceActivity)getContext()).getBillingService()));
                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // Only the cost is redrawn, using the shared current position, because the
                    // other fields do not depend on prices.
                    setCostLayout(mCurrentPosition);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Colours are applied after the initial layout has filled the text fields, and the fonts
        // are applied last.
        if (blackLayout) {
            subscriptionName.setTextColor(white);
            wordsCountText.setTextColor(white);
            costPerDay.setTextColor(Color.parseColor("#FF005E"));
            cost.setTextColor(white);
            lengthText.setTextColor(white);
            lengthCount.setTextColor(white);
            wordsText.setTextColor(white);
            roublePerDayText.setTextColor(white);
            noLimitsText.setTextColor(white);
            
            costHeader.setTextColor(white);
            lengthHeader.setTextColor(white);
            courseHeader.setTextColor(white);
            
            costHeader.setText(getResources().getString(R.string.purchase_view_price_header));
            findViewById(R.id.with_discount).setVisibility(View.VISIBLE);
        }
        setFonts(context);
    }

    private void setInitialPosition() {
        switchPosition(POSITION_YEAR);
    }

    private void setFonts(Context context) {
        // Asset typefaces are skipped in the layout editor's edit mode.
        if (!isInEditMode()) {
            Typeface bold = Typeface.createFromAsset(context.getAssets(),
                    "RobotoCondensed-Bold.ttf");
            Typeface light = Typeface.createFromAsset(context.getAssets(),
                    "RobotoCondensed-Regular.ttf");

            wordsCountText.setTypeface(bold);
            costPerDay.setTypeface(bold);
            lengthCount.setTypeface(bold);
            lengthText.setTypeface(light);
            roublePerDayText.setTypeface(light);
            noLimitsText.setTypeface(bold);
            wordsText.setTypeface(light);
        }
    }

    private void switchPosition(int position) {
        // The position is recorded before the layout is drawn, so background price updates draw
        // the same position.
        mCurrentPosition = position;
        setPositionLayout(position);
    }

    @Override
    public void onProgressChanged(int currentPosition) {
        // Redraws only when the slider crosses into another band. Most drag events repeat the
        // current position and are ignored.
        if (currentPosition != mCurrentPosition)
            switchPosition(currentPosition);
    }

    @Override
    public void onPositionSelected(int position) {
        // Redraws without updating mCurrentPosition; that was already updated by the progress
        // callbacks during the drag.
        setPositionLayout(position);
    }

    private void setPositionLayout(int position) {
        subscriptionName.setText(getSubscriptionName(position));
        int wordsCount = getWordsCount(position);
        // The plural form is chosen from the count, for example 300 for month, then lowercased.
        wordsText.setText(getResources().getQuantityString(R.plurals.words_plural, wordsCount).toLowerCase());
        wordsCountText.setText(wordsCount + "");
        setLengthLayout(position);
        setCostLayout(position);
        setPurchaseListener(position);
    }
    
    private void setPurchaseListener(int position) {
        // Any value other than the three constants leaves this null, and null is passed to
        // SubscriptionHelper.
        PurchaseType purchaseType = null;
        switch (position) {
        case POSITION_MONTH:
            purchaseType = PurchaseType.MONTH;
            break;
        case POSITION_YEAR:
            purchaseType = PurchaseType.YEAR;
            break;
        case POSITION_UNLIMITED:
            purchaseType = PurchaseType.UNLIMITED;
            break;
        }
        // Replaces the button's click listener on every layout change, so a tap always buys the
        // position currently shown.
        OnClickListener onClickListener = SubscriptionHelper.getOnClickListenerForPurchase(mSourceScreen, (SpiceActivity)getContext(), purchaseType, blackLayout);
        findViewById(R.id.purchase_button).setOnClickListener(onClickListener);
    }

    private String getSubscriptionName(int position) {
        // Unknown positions return an empty name.
        String result = "";
        switch (position) {
        case POSITION_MONTH:
            result = getResources().getString(R.string.subscription_name_month);
            break;
        case POSITION_YEAR:
            result = getResources().getString(R.string.subscription_name_year);
            break;
        case POSITION_UNLIMITED:
            result = getResources().getString(R.string.subscription_name_unlimited);
            break;
        }
        return result;
    }
    
    private int getWordsCount(int position) {
        int wordsCount = 0;
        switch (position) {
        case POSITION_MONTH:
            wordsCount = 300;
            break;
        case POSITION_YEAR:
            wordsCount = 3650;
            break;
        case POSITION_UNLIMITED:
            wordsCount = 10000;
            break;
        }
        return wordsCount;
    }

    private String getCostPerDay(int position) {
        String result;
        float cost = 0;
        switch (position) {
        case POSITION_MONTH:
            // The stored amount is parsed as a float and divided by the days in the period and by
            // one million. For example, an amount of 149000000 over 31 days gives 4.806…, which is
            // shown as 4.8.
            cost = (Float.valueOf(subscriptionPrices.get(PurchaseType.MONTH).amount) / 31) / 1000000;
            break;
        case POSITION_YEAR:
            cost = (Float.valueOf(subscriptionPrices.get(PurchaseType.YEAR).amount) / 365) / 1000000;
            break;
        case POSITION_UNLIMITED:
            // The unlimited price is spread over 3650 days.
            cost = (Float.valueOf(subscriptionPrices.get(PurchaseType.UNLIMITED).amount) / 3650) / 1000000;
            break;
        }
        // Rounds to one decimal place: 4.806 * 10 = 48.06, which rounds to 48 and gives 4.8.
        result = String.valueOf((double)Math.round(cost * 10) / 10);
        if (result.equals("0.0")) {
            // Any price that rounds down to zero, including an unknown position with cost 0, is
            // shown as 0.01 rather than 0.0.
            result = "0.01";
        }
        return result;
    }

    private String getCost(int position) {
        // Unknown positions leave this empty.
        String cost = "";
        switch (position) {
        case POSITION_MONTH:
            cost = subscriptionPrices.get(PurchaseType.MONTH).priceString;
            break;
        case POSITION_YEAR:
            cost = subscriptionPrices.get(PurchaseType.YEAR).priceString;
            break;
        case POSITION_UNLIMITED:
            cost = subscriptionPrices.get(PurchaseType.UNLIMITED).priceString;
            break;
        }
        return cost;
    }

    private void setCostLayout(int position) {
        roublePerDayText.setText(
                subscriptionPrices.get(PurchaseType.MONTH).currency + "\n" + getResources().getString(R.string.per_day));
        costPerDay.setText(getCostPerDay(position));
        if (!blackLayout) {
            cost.setText(String.format(getResources().getString(R.string.purchase_view_price), getCost(position)));
        }
        else {
            // In the black layout, part of the formatted price text is struck through. The month
            // span ends one character earlier than the span for the other positions.
            SpannableString spannable = new SpannableString(String.format(getResources().getString(R.string.purchase_view_price), getCost(position)));
            if (position == POSITION_MONTH) {
                spannable.setSpan(new StrikethroughSpan(), 3, 5, 0);
            }
            else {
                spannable.setSpan(new StrikethroughSpan(), 3, 6, 0);
            }
            cost.setText(spannable);
        }
    }

    private void setLengthLayout(int position) {
        switch (position) {
        case POSITION_MONTH:
            lengthText.setText(getResources().getString(R.string.one_month));
            lengthText.setVisibility(View.VISIBLE);
            lengthCount.setText(Integer.toString(1));
            lengthCount.setVisibility(View.VISIBLE);
            noLimitsText.setVisibility(View.INVISIBLE);
            break;
        case POSITION_YEAR:
            lengthText.setText(getResources().getString(R.string.one_year));
            lengthText.setVisibility(View.VISIBLE);
            lengthCount.setText(Integer.toString(1));
            lengthCount.setVisibility(View.VISIBLE);
            noLimitsText.setVisibility(View.INVISIBLE);
            break;
        case POSITION_UNLIMITED:
            // For unlimited, the duration text and count are hidden and the no-limits label takes
            // their place; other positions hide that label.
            lengthCount.setVisibility(View.INVISIBLE);
            noLimitsText.setVisibility(View.VISIBLE);
            lengthText.setVisibility(View.INVISIBLE);
            break;
        }
    }
    
}
