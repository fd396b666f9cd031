/*
 * Base for the four word test kinds shown inside an EasyWordTestCard. Factory methods map a
 * 0-based test number, normally taken from the day's lap, to a subclass. getView inflates the
 * subclass layout and then wires its listeners. Answers are checked case-insensitively against the
 * subclass's correct set and reported to the card. After a result, an encouragement or
 * discouragement label fades in over the card. The label text rotates through string arrays and
 * carries a score from getScoreForWord. Subclasses position the label by setting the values of the
 * shared translation animator.
 */
package com.evnedor.android.flow.cardflow.tests;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.cardflow.DayManager;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.preferences.SettingsManager;

import java.util.HashSet;

public abstract class WordTest {

    /**
     * These are 0-based codes. The lap stores 1-based test numbers, which getTestType shifts down
     * by one.
     */
    public static final int TEST_TYPE_MULTIPLE_CHOICE = 0;
    public static final int TEST_TYPE_WORD_CONSTRUCTOR = 1;
    public static final int TEST_TYPE_AUDING = 2;
    public static final int TEST_TYPE_TRANSLATION = 3;
    /**
     * No factory case matches this code, so asking for it yields null.
     */
    public static final int TEST_NONE = 4;

    /**
     * Lap test number 3 becomes 2 and gives WordTestAuding. Any number outside 1 to 4 returns
     * null, so callers must handle that.
     */
    public static WordTest getTest(EasyWordTestCard card) {
        switch (getTestType(card.getDayManager())) {
            case TEST_TYPE_MULTIPLE_CHOICE:
                return new WordTestMultipleChoice(card);
            case TEST_TYPE_WORD_CONSTRUCTOR:
                return new WordTestConstructor(card);
            case TEST_TYPE_AUDING:
                return new WordTestAuding(card);
            case TEST_TYPE_TRANSLATION:
                return new WordTestTranslation(card);
        }
        return null;
    }

    /**
     * Same mapping as above, but with an explicit 0-based number instead of the lap's.
     */
    public static WordTest getTest(int testNumber, EasyWordTestCard card) {
        switch (testNumber) {
            case TEST_TYPE_MULTIPLE_CHOICE:
                return new WordTestMultipleChoice(card);
            case TEST_TYPE_WORD_CONSTRUCTOR:
                return new WordTestConstructor(card);
            case TEST_TYPE_AUDING:
                return new WordTestAuding(card);
            case TEST_TYPE_TRANSLATION:
                return new WordTestTranslation(card);
        }
        return null;
    }

    public static int getTestType(DayManager dayManager) {
        return dayManager.getLap().getTestNumber() - 1;
    }

    /**
     * inflateTest must run first, because setTest attaches listeners to the views that inflation
     * found.
     */
    public View getView() {
        View view = inflateTest();
        setTest();
        return view;
    }

    /**
     * Tapping whichever of the four test text views exists in the given view counts as a correct
     * answer. Views that are missing are skipped.
     */
    private void setDebugTestCompletion(View view) {
        View debugView = view.findViewById(R.id.textView_word_multiple_choice);
        if (debugView != null) {
            debugView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    testCompleted(true);
                }
            });
        }

        debugView = view.findViewById(R.id.text_test_translation);
        if (debugView != null) {
            debugView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    testCompleted(true);
                }
            });
        }

        debugView = view.findViewById(R.id.textview_word_constructor);
        if (debugView != null) {
            debugView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    testCompleted(true);
                }
            });
        }

        debugView = view.findViewById(R.id.text_test_auding);
        if (debugView != null) {
            debugView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    testCompleted(true);
                }
            });
        }
    }

    public abstract View inflateTest();

    public abstract void setTest();

    private Word word;

    public Word getWord() {
        return word;
    }

    private EasyWordTestCard mCard;

    public EasyWordTestCard getCard() {
        return mCard;
    }

    /**
     * The context and word are captured once here, so changing the card's word later does not
     * affect this test.
     */
    public WordTest(EasyWordTestCard card) {
        mCard = card;
        mContext = card.getContext();
        word = card.getWord();
    }

    protected Context mContext;
    /**
     * These animators are shared with the subclass hook and are replaced on every show call.
     */
    protected AnimatorSet mAnimatorSet;
    protected ObjectAnimator mObjectAnimatorA;
    protected ObjectAnimator mObjectAnimatorB;

    /**
     * Only the input is lowercased; it is not trimmed. For example "Cat" matches a set holding
     * "cat", but "cat " does not.
     */
    protected void check(String input) {
        boolean result = getCorrectAnswers().contains(input.toLowerCase());
        testCompleted(result);
    }

    protected void testCompleted(boolean result) {
        getCard().testCompleted(result);
    }

    protected void testClickedDontKnow() {
        getCard().testClickedDontKnow();
    }

    public abstract HashSet<String> getCorrectAnswers();

    /**
     * The animators must exist before setEncouragementAnimationParams runs, because subclasses
     * overwrite mObjectAnimatorB's values there. Only then is the label added and both animations
     * played together for 700 ms.
     */
    public void showDiscouragement(int testNumber, AnimatorListenerAdapter animatorListenerAdapter) {
        final TextView discouragementText = new TextView(mContext);
        discouragementText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        discouragementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        discouragementText.setTextColor(mContext.getResources().getColor(R.color.easy_red));

        discouragementText.setAlpha(0.0f);
        discouragementText.setText(getDiscouragementText(testNumber));

        mAnimatorSet = new AnimatorSet();
        mObjectAnimatorB =
                ObjectAnimator.ofFloat(discouragementText, View.TRANSLATION_Y, 0).setDuration(700);

        mObjectAnimatorA =
                ObjectAnimator.ofFloat(discouragementText, View.ALPHA, 0.0f, 1.0f, 1.0f, 1.0f).setDuration(700);
        // The caller's listener is notified when the whole set ends, which lets the card continue
        // after the label is shown.
        mAnimatorSet.addListener(animatorListenerAdapter);

        setEncouragementAnimationParams(discouragementText);

        getCard().addView(discouragementText);
        mAnimatorSet.play(mObjectAnimatorA).with(mObjectAnimatorB);
        mAnimatorSet.start();
    }

    /**
     * This is the same sequence as showDiscouragement, with green text and the positive score.
     */
    public void showEncouragement(int testNumber, AnimatorListenerAdapter animatorListenerAdapter) {
        final TextView encouragementText = new TextView(mContext);
        encouragementText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        encouragementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        encouragementText.setTextColor(mContext.getResources().getColor(R.color.easy_green));

        encouragementText.setAlpha(0.0f);
        encouragementText.setText(getEncouragementText(testNumber));

        mAnimatorSet = new AnimatorSet();
        mObjectAnimatorB =
                ObjectAnimator.ofFloat(encouragementText, View.TRANSLATION_Y, 0).setDuration(700);

        mObjectAnimatorA =
                ObjectAnimator.ofFloat(encouragementText, View.ALPHA, 0.0f, 1.0f, 1.0f, 1.0f).setDuration(700);
        mAnimatorSet.addListener(animatorListenerAdapter);

        setEncouragementAnimationParams(encouragementText);

        getCard().addView(encouragementText);
        mAnimatorSet.play(mObjectAnimatorA).with(mObjectAnimatorB);
        mAnimatorSet.start();
    }

    /**
     * This is called with both animators already built and before the label is attached to the
     * card.
     */
    public abstract void setEncouragementAnimationParams(TextView encouragementText);

    /**
     * The index of the last shown label is read from settings, used, and then advanced with
     * wraparound. With three entries and a saved index of 2, entry 2 is shown and 0 is saved. The
     * reward score is appended with a plus sign and a fixed suffix.
     */
    protected String getEncouragementText(int testNumber) {
        int lastShownEncouragement = SettingsManager.getLastShownEncouragement(mContext);
        String[] encouragementsArray = mContext.getResources().getStringArray(R.array.encouragements_list);
        String encouragement = encouragementsArray[lastShownEncouragement];

        SettingsManager.setLastShownEncouragement(mContext, lastShownEncouragement + 1 >= encouragementsArray.length ? 0 : lastShownEncouragement + 1);
        return encouragement + " +" + getScoreForWord(getWord(), testNumber, false) + " очк.";
    }

    /**
     * The rotation works as in getEncouragementText, but the penalty score is already negative, so
     * no sign is added.
     */
    protected String getDiscouragementText(int testNumber) {
        int lastShownDiscouragement = SettingsManager.getLastShownDiscouragement(mContext);
        String[] discouragementsArray = mContext.getResources().getStringArray(R.array.discouragements_list);
        String discouragement = discouragementsArray[lastShownDiscouragement];

        SettingsManager.setLastShownDiscouragement(mContext, lastShownDiscouragement + 1 >= discouragementsArray.length ? 0 : lastShownDiscouragement + 1);
        return discouragement + " " + getScoreForWord(getWord(), testNumber, true) + " очк.";
    }

    /**
     * Let L be the length of the original plus the main translation. A reward is L/2 times 1,
     * 1.25, 1.5, 1.75 or 2 for test orders 1 to 5. When the third argument is true, the
     * multipliers are -0.5, -0.75, -1, -1.25 and -1.5. Casting truncates toward zero: with L = 10,
     * order 2 gives 6 and penalty order 1 gives -2. Orders outside 1 to 5 score 0.
     */
    public static int getScoreForWord(Word word, int testOrder, boolean fucked) {
        if (!fucked) {
            switch (testOrder) {
                case 1:
                    // Integer division drops the half, so L = 11 gives 5.
                    return (word.original.length() + word.mainTranslation.length()) / 2;
                case 2:
                    return (int) (1.25d * (word.original.length() + word.mainTranslation.length()) / 2d);
                case 3:
                    return (int) (1.5d * (word.original.length() + word.mainTranslation.length()) / 2d);
                case 4:
                    return (int) (1.75d * (word.original.length() + word.mainTranslation.length()) / 2d);
                case 5:
                    return (word.original.length() + word.mainTranslation.length()) * 2 / 2;
            }
        } else {
            switch (testOrder) {
                case 1:
                    return (int) (-0.5d * (word.original.length() + word.mainTranslation.length()) / 2d);
                case 2:
                    return (int) (-0.75d * ((double) (word.original.length() + word.mainTranslation.length()) / 2d));
                case 3:
                    return -(word.original.length() + word.mainTranslation.length()) / 2;
                case 4:
                    return (int) (-1.25d * ((double) (word.original.length() + word.mainTranslation.length()) / 2d));
                case 5:
                    return (int) (-1.5d * ((double) (word.original.length() + word.mainTranslation.length()) / 2d));
            }
        }
        return 0;
    }
}
