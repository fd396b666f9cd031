/*
 * Base class for the flow's cards: a FrameLayout whose children are faces, shown one at a time and
 * switched with a 3D rotation. Construction inflates the subclass layout, either alone or nested
 * inside a shared card frame. The static getCard factory maps a CardType to a concrete card and
 * wires in the flow and day managers when they are given. Owners call prepare() before display,
 * which resets to the front face and lets the subclass bind its views. flip, flipToNext and
 * setDisplayedChild then switch faces and track the shown index in mCurrentChild, while the
 * setFlip helpers append extra faces as invisible children.
 */
package com.evnedor.android.flow.cardflow.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evnedor.android.R;
import com.evnedor.android.brainboost.cards.EasyBrainBoostIntroCard;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeCityCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeDiscountCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeExpireTimerCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeExpiredCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeOfferCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomePlanCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomePlayStoreCard;
import com.evnedor.android.flow.cardflow.cards.welcome.EasyWelcomeRegisterCard;
import com.evnedor.android.inner.Assistant;

import java.util.ArrayList;

public abstract class EasyCard extends FrameLayout implements EasyCardInterface{

    private static final float CARD_STUB_SIZE_DP = 30;

    /**
     * Card kinds accepted by getCard; some pairs map to one class (WORD and TEST, PROMOCODE and
     * INVITE, TEMPO_PLOT and LINGUISTIC_PROFILE), and kinds with no case there, such as NONE, make
     * getCard return null.
     */
    public enum CardType{
        SHARE, FREE_OPTIONS,INVITE, TEMPO_PLOT,LINGUISTIC_PROFILE,
        PURCHASE,ACCOUNT_LIKE_OFFER,PROMOCODE,
        HINT,TEST,TEST_FUCKED_UP,WORD,COMPLETED,NURTURING,COUPONDEPR,COUPON,WORD_SELECTION,DAY_FINISHED,PLAY_REVIEW,PREVIOUS_DAY,EXPIRE_TIMER,REGISTER,NEXT_DAY,PIXELS,INTELLECTUAL_SELECT,WELCOME_CITY,WELCOME_OFFER,WELCOME_REGISTER,WELCOME_PLAY,WELCOME_EXPIRE_TIMER,WELCOME_DISCOUNT, WELCOME_EXPIRED, WELCOME_PLAN,EXPIRED_WORD_ADD,NONE,SELECTION_WORD,SELECTION_LEVEL,SELECTION_SEARCH,BRAINBOOST_INTRO,NATIVEAD,SURVEY,BRAINWASH
    }
    
    /**
     * Day this card belongs to, copied from the day manager at construction and compared with the
     * flow's current day in isCardPagerVisible.
     */
    private int mDayNumber;
    private DayManager mDayManager;
    private FlowManager mFlowManager;
    private EasyCard mNextCard;
    private CardType mCardType;
    private LayoutInflater mInflater;
    private RelativeLayout mMainLayout;
    /**
     * Index of the face child last shown; prepare resets it to FRONT_CHILD_INDEX, and flip,
     * flipToNext and setDisplayedChild move it.
     */
    private int mCurrentChild;
    /**
     * Child 0 is the content inflated at construction; child 1 is the first face added by
     * addFlipView or the setFlip helpers.
     */
    protected final static int FRONT_CHILD_INDEX = 0;
    protected final static int FLIPPED_CHILD_INDEX = 1;

    public int getDayNumber() {
        return mDayNumber;
    }

    public DayManager getDayManager() {
        return mDayManager;
    }

    public void setDayManager(DayManager dayManager) {
        this.mDayManager = dayManager;
    }

    public FlowManager getFlowManager() {
        return mFlowManager;
    }

    public EasyCard getNextCard(){
        return mNextCard;
    }

    public void setNextCard(EasyCard nextCard) {
        this.mNextCard = nextCard;
    }

    public CardType getCardType() {
        return mCardType;
    }

    public void setCardType(CardType cardType) {
        this.mCardType = cardType;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public void setInflater(LayoutInflater layoutInflater) {
        this.mInflater = layoutInflater;
    }

    /**
     * Cards built with managers take the day manager's activity as context; cards built from a
     * plain Context need that context to be an Activity, or this cast throws ClassCastException.
     */
    public Activity getActivity(){
        return  (Activity) getContext();
    }

    /**
     * Listener attached to the flip-in rotation of the face being shown; returning null, as
     * EasyCompletedCard does, attaches none.
     */
    protected abstract AnimatorListenerAdapter getCardFlipEndListener();

    /**
     * Builds a card with no managers, so kinds with a Context constructor use it and the remaining
     * kinds receive null managers.
     */
    public static EasyCard getCard(CardType cardType,Context context){
        return EasyCard.getCard(cardType,context,null,null);
    }

    /**
     * Picks the concrete class by kind. For WORD, COUPON, PURCHASE, SHARE, FREE_OPTIONS and
     * INVITE, a null flowManager selects the Context constructor; the linguistic profile checks
     * dayManager instead, and ACCOUNT_LIKE_OFFER and BRAINBOOST_INTRO always use the context.
     * EasyCard's manager constructor takes its context from dayManager.getActivity(), so it needs
     * a non-null dayManager.
     */
    public static EasyCard getCard(CardType cardType,Context context,FlowManager flowManager, DayManager dayManager){
        EasyCard card = null;
        switch (cardType){
            case WORD:
            case TEST:
                card = flowManager==null? new EasyWordTestCard(context):new EasyWordTestCard(flowManager,dayManager);
                break;
            case NURTURING:
                card = new EasyNurturingCard(flowManager,dayManager);
                break;
            case HINT:
                card = new EasyHintCard(flowManager,dayManager);
                break;
            case COMPLETED:
                card = new EasyCompletedCard(flowManager,dayManager);
                break;
            case WORD_SELECTION:
                card = new EasyWordSelectCard(flowManager,dayManager);
                break;
            case COUPON:
                card = flowManager==null? new EasyCouponCard(context):new EasyCouponCard(flowManager,dayManager);
                break;
            case DAY_FINISHED:
                card = new EasyDayFinishedCard(flowManager,dayManager);
                break;
            case WELCOME_CITY:
                card = new EasyWelcomeCityCard(flowManager,dayManager);
                break;
            case WELCOME_OFFER:
                card = new EasyWelcomeOfferCard(flowManager,dayManager);
                break;
            case WELCOME_REGISTER:
                card = new EasyWelcomeRegisterCard(flowManager,dayManager);
                break;
            case WELCOME_DISCOUNT:
                card = new EasyWelcomeDiscountCard(flowManager,dayManager);
                break;
            case WELCOME_PLAY:
                card = new EasyWelcomePlayStoreCard(flowManager,dayManager);
                break;
            case PLAY_REVIEW:
                card = new EasyPlayStoreCard(flowManager,dayManager);
                break;
            case PREVIOUS_DAY:
                card = new EasyPreviousDayCard(flowManager,dayManager);
                break;
            case PURCHASE:
                card = flowManager==null?new EasyPurchaseCard(context):new EasyPurchaseCard(flowManager,dayManager);
                break;
            case WELCOME_EXPIRE_TIMER:
                card = new EasyWelcomeExpireTimerCard(flowManager,dayManager);
                break;
            case EXPIRE_TIMER:
                card = new EasyExpireTimerCard(flowManager,dayManager);
                break;
            case REGISTER:
                card = new EasyRegisterCard(flowManager,dayManager);
                break;
            case NEXT_DAY:
                card = new EasyNextDayCard(flowManager,dayManager);
                break;
            case ACCOUNT_LIKE_OFFER:
                card = new EasyLikeCard(context);
                break;
            case SHARE:
                card = flowManager==null? new EasyShareCard(context):new EasyShareCard(flowManager,dayManager);
                break;
            case FREE_OPTIONS:
                card = flowManager==null? new EasyFreeOptionsCard(context):new EasyFreeOptionsCard(flowManager,dayManager);
                break;
            case PROMOCODE:
            case INVITE:
                card = flowManager==null? new EasyInviteCard(context):new EasyInviteCard(flowManager,dayManager);
                break;
            case TEMPO_PLOT:
            case LINGUISTIC_PROFILE:
                card = dayManager==null? new EasyLinguisticProfileCard(context):new EasyLinguisticProfileCard(flowManager,dayManager);
                break;
            case INTELLECTUAL_SELECT:
                card = new EasyIntellectualSelectCard(flowManager,dayManager);
                break;
            case WELCOME_EXPIRED:
                card = new EasyWelcomeExpiredCard(flowManager,dayManager);
                break;
            case WELCOME_PLAN:
                card = new EasyWelcomePlanCard(flowManager,dayManager);
                break;
            case EXPIRED_WORD_ADD:
                card = new EasyExpiredAddWordsCard(flowManager,dayManager);
                break;
            case NATIVEAD:
                card = new EasyAdCard(flowManager,dayManager);
                break;
            case SURVEY:
                card = new EasySurveyCard(flowManager,dayManager);
                break;
            case BRAINBOOST_INTRO:
                card = new EasyBrainBoostIntroCard(context);
                break;
            case BRAINWASH:
                card= new EasyBrainWashCard(flowManager, dayManager);
                break;
            default:
                break;
        }


        return  card;
    }

    /**
     * Calls initialize from the superclass constructor, so subclass overrides of
     * shouldSetDefaultLayout, getLayout and defaultBackgroundEnabled run before the subclass's own
     * field initializers and must not rely on them.
     */
    public EasyCard(Context context) {
        super(context);
        initialize(null, null);
    }

    /**
     * The day manager supplies both the activity used as context and the day number.
     */
    public EasyCard(FlowManager flowManager, DayManager dayManager) {
        super(dayManager.getActivity());
        initialize(flowManager,dayManager);
    }

    /**
     * True outside a managed flow (either manager null) or when this card's day is the flow's
     * current day; a card for day 3 while the current day is 4 returns false.
     */
    public boolean isCardPagerVisible() {
        return (getFlowManager()==null || getDayManager()==null||FlowManager.getCurrentDay()==getDayNumber());
    }

    public void setDayNumber(int dayNumber) {
        this.mDayNumber = dayNumber;
    }

    public void setFlowManager(FlowManager flowManager) {
        this.mFlowManager = flowManager;
    }

    protected abstract int getLayout();
    protected abstract void prepareLayout();
    public abstract boolean shouldSetDefaultLayout();
    public abstract boolean defaultBackgroundEnabled();

    /**
     * Must run before display: it makes the front face current, then lets the subclass find and
     * bind its views.
     */
    public void prepare(){
        mCurrentChild = FRONT_CHILD_INDEX;
        prepareLayout();
    }

    /**
     * With either manager missing, the card uses the reduced-margin frame; otherwise the
     * background flag picks the frame with or without the card view. initialize looks up
     * card_main_layout in whichever frame is chosen and nests the subclass layout inside it.
     */
    public int getDefaultLayout(){
        if (getDayManager() == null || getFlowManager() == null){
            return R.layout.card_diminished_margins;
        }else{
            if (defaultBackgroundEnabled()) {
                return R.layout.card;
            }else{
                return R.layout.card_no_cardview;
            }
        }
    }

    /**
     * Managers are set only when non-null, so the Context constructor leaves them unset. The day
     * number is read once here and is not refreshed if setDayManager is called later.
     */
    public void initialize(FlowManager flowManager, DayManager dayManager) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        setInflater(layoutInflater);
        if (flowManager != null) setFlowManager(flowManager);
        if (dayManager != null){ setDayManager(dayManager);setDayNumber(getDayManager().getDayNumber());}
        if (shouldSetDefaultLayout()){
            // The frame is attached to this view first, so that card_main_layout exists before the
            // subclass layout is inflated into it.
            layoutInflater.inflate(getDefaultLayout(), this, true);
            mMainLayout = (RelativeLayout) findViewById(R.id.card_main_layout);
            if (defaultBackgroundEnabled()){ mMainLayout.setBackgroundResource(R.drawable.cards_card_background); }
            layoutInflater.inflate(getLayout(), mMainLayout, true);
        }else{
            // Without the frame, the subclass layout becomes this card's front child and
            // mMainLayout stays null.
            layoutInflater.inflate(getLayout(), this, true);
        }

    }

    /**
     * Targets the inner frame rather than this view, so it is usable only when the default layout
     * was set; otherwise mMainLayout is null.
     */
    public void setBackgroundResource(int resId){
        mMainLayout.setBackgroundResource(resId);
    }

    /**
     * Slides the card down by the card_stub_size dimension, either animated or at once;
     * showCardStub animates it back to zero translation.
     */
    public void hideCardStub(boolean animated){
        if (animated){
            animate().translationY(getResources().getDimensionPixelSize(R.dimen.card_stub_size));
        }else{
            setTranslationY(getResources().getDimensionPixelSize(R.dimen.card_stub_size));
        }

    }

    public void showCardStub(){
        animate().translationY(0);
    }

    /**
     * Tells if this card locks the full navigation as opposed to a specific child.<br>
     * @return True if main navigation is locked.
     */
    public abstract boolean locksNavigation();

    /**
     * Called when this card is shown.
     */
    public abstract void cardShown(boolean firstDisplay);

    public int getCurrentChild(){
        return mCurrentChild;
    }

    protected void setDisplayedChild(int child,boolean animated){
        setDisplayedChild(this,child,animated);
    }

    /**
     * Shows the child at the given index and hides the rest. When animated, the target rotates
     * from -180 to 0 degrees while each visible other child rotates from 0 to 180, both over 500
     * ms. A 1 ms alpha animator that holds alpha at 1, delayed 250 ms, only serves as a timer that
     * swaps visibility at the halfway point, when the faces are edge-on. Flipping from 0 to 1
     * makes child 1 visible and child 0 invisible at 250 ms.
     */
    @SuppressLint("NewApi")
    protected void setDisplayedChild(ViewGroup viewGroup,int child,boolean animated){
        if (viewGroup == null){
            viewGroup = this;
        }
        // Raises the group in its parent's z-order; the parent is then re-laid out and redrawn so
        // the new order takes effect.
        viewGroup.bringToFront();

        // Index 2 is shown without being recorded here; flipToNext stores the index itself before
        // calling in.
        if (child!=2){
            mCurrentChild = child;
        }
        if (getParent()!=null){
            getParent().requestLayout();
            ((View)getParent()).invalidate();
        }
        int count = viewGroup.getChildCount();
        ArrayList<Animator> cardAnimation = new ArrayList<Animator>();
        for(int i = 0;i<count;i++){
            try{

                final View child2 = viewGroup.getChildAt(i);
                if(i == child){
                    if (animated){
                        ObjectAnimator flip = ObjectAnimator.ofFloat(child2, View.ROTATION_Y,-180f, 0f);
                        // A large camera distance (20000 dp in pixels) keeps the perspective of
                        // the Y rotation mild, so the face does not appear to stretch toward the
                        // viewer.
                        child2.setCameraDistance(Assistant.getPixelsFromDp(20000,getContext()));
                        if (getCardFlipEndListener()!=null) {
                            flip.addListener(getCardFlipEndListener());
                        }
                        flip.setDuration(500);
                        cardAnimation.add(flip);
                        ObjectAnimator flipBack = ObjectAnimator.ofFloat(child2, View.ALPHA,1,1);
                        flipBack.setDuration(1);
                        flipBack.setStartDelay(250);
                        flipBack.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                child2.setVisibility(VISIBLE);
                            }
                        });
                        cardAnimation.add(flipBack);

                    }else{
                        child2.setRotationY(0);
                        child2.setVisibility(VISIBLE);
                    }


                }else{
                    // Children that are already hidden, and every non-target child when not
                    // animated, are set invisible at once with no rotation.
                    if(animated && child2.getVisibility() == View.VISIBLE){

                        ObjectAnimator flip = ObjectAnimator.ofFloat(child2, View.ROTATION_Y, 0f,180f);
                        child2.setCameraDistance(Assistant.getPixelsFromDp(20000,getContext()));
                        flip.setDuration(500);
                        cardAnimation.add(flip);
                        ObjectAnimator flipBack = ObjectAnimator.ofFloat(child2, View.ALPHA,1,1);
                        flipBack.setDuration(1);
                        flipBack.setStartDelay(250);
                        flipBack.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                child2.setVisibility(INVISIBLE);
                            }
                        });
                        cardAnimation.add(flipBack);
                    }else{
                        child2.setVisibility(INVISIBLE);
                    }

                }

            }catch(NullPointerException e){

            }


        }
        // All rotations and timers start together, so every face flips in sync.
        if (animated){
            AnimatorSet animations = new AnimatorSet();
            animations.playTogether(cardAnimation);
            animations.start();
        }
    }

    public void flip(){
        flip(true);
    }

    /**
     * From the front (0) it goes to 1; from 1, or any later index, it goes back to 0.
     */
    public void flip(boolean animated){
        // Toggles only between the front and the flipped child; any further child is not reached this way.
        int newChild = mCurrentChild==FRONT_CHILD_INDEX?FLIPPED_CHILD_INDEX:FRONT_CHILD_INDEX;
        setDisplayedChild(newChild,animated);
        mCurrentChild = newChild;

        // A face that is itself a card, as added by setFlipCard, is told it is now displayed.
        if (getChildAt(newChild) instanceof EasyCard){
            ((EasyCard) getChildAt(newChild)).cardShown(true);
        }
    }

    /**
     * Plays a 300 ms circular reveal of revealingView, growing from radius 0 to the larger of this
     * card's width and height, so the circle can cover the card from its start point.
     * ViewAnimationUtils.createCircularReveal requires API 21, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    public void reveal(View revealingView,View startFrom, View animateWith,
                       AnimatorListenerAdapter animatorListener) {



        if (mCurrentChild == FRONT_CHILD_INDEX){
        }

        // get the center for the clipping circle
        int cx = (startFrom.getLeft() + ((View) startFrom.getParent()).getLeft()
                + ((View) startFrom.getParent()).getLeft() + startFrom
                .getRight()) / 2;
        int cy = (startFrom.getTop() + ((View) startFrom.getParent()).getTop()
                + ((View) startFrom.getParent()).getTop() + startFrom
                .getBottom())
                / 2;


        Animator anim;
        anim = ViewAnimationUtils
                .createCircularReveal(revealingView, cx, cy, 0,
                        Math.max(getWidth(), getHeight()));

        // Made visible as the reveal starts; the reveal's clip hides it at radius 0 and uncovers
        // it as the circle grows.
        revealingView.setVisibility(VISIBLE);
        anim.setDuration(300);
        anim.addListener(animatorListener);

        anim.start();
    }

    /**
     * Advances to the next child index with an animated flip. The index is stored before
     * setDisplayedChild runs, so reaching child 2 is recorded even though setDisplayedChild skips
     * that index.
     */
    public void flipToNext(){
        mCurrentChild++;
        setDisplayedChild(mCurrentChild,true);
        if (getChildAt(mCurrentChild) instanceof EasyCard){
            ((EasyCard) getChildAt(mCurrentChild)).cardShown(true);
        }
    }



    /**
     * Flip faces start invisible, so only the current face shows until setDisplayedChild switches
     * to them.
     */
    protected void addFlipView(View view){
        view.setVisibility(INVISIBLE);
        addView(view);
    }

    protected void setFlipView(View view){
        // Removes every child after the front one; i is not incremented because each removal
        // shifts the next child down to index 1.
        for (int i = 1;i<getChildCount();){
            removeViewAt(i);
        }
        addFlipView(view);
    }

    /**
     * Wraps the given layout in the standard card frame as a new invisible child and returns the
     * inflated content; unlike the View overload, earlier flip faces are kept. The frame is
     * inflated with this view as parent but not attached, so it gets this view's layout
     * parameters.
     */
    protected View setFlipView(int resLayout){
        ViewGroup cardLayout = (ViewGroup)getInflater().inflate(R.layout.card,this,false);
        View child = getInflater().inflate(resLayout,(ViewGroup)cardLayout.findViewById(R.id.card_main_layout),true);
        cardLayout.setVisibility(INVISIBLE);
        addView(cardLayout);
        return child;
    }

    /**
     * The flip card shares this card's managers, and so takes the same day number.
     */
    protected void setFlipCard(EasyCard.CardType cardType){
        EasyCard card  = EasyCard.getCard(cardType,getContext(),getFlowManager(),getDayManager());
        setFlipCard(card);
    }

    protected void setFlipCard(EasyCard card) {
        // Prepared before it is added, so its views are bound and its front face is current when
        // it is first flipped to.
        card.prepare();
        setFlipView(card);
    }

    /**
     * Decodes the drawable at a quarter of its width and height (an 800 by 400 image becomes 200
     * by 100, one sixteenth of the pixels), rounds its corners by 3 dp and sets it as the
     * background of card_main_layout.
     */
    protected void setRoundedBackgroundResource(int resId){
        BitmapFactory.Options options= new BitmapFactory.Options();
        options.inSampleSize=4;
        Bitmap original = BitmapFactory.decodeResource(getResources(),resId,options);
        original = Assistant.getRoundedCornerBitmap(original, Assistant.getPixelsFromDp(3, getContext()));
        findViewById(R.id.card_main_layout).setBackground(new BitmapDrawable(getResources(),original));

    }

}
