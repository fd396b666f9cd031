/*
 * Runs a multiple-choice test with up to four options for one word. inflateTest builds the card
 * view and keeps the label and four buttons. setTest then shows the word and fills the buttons
 * from getMultipleChoiceOptions, which collects the word's own translation plus up to three
 * translations from study days and shuffles them. A button click locks the card's clicks, records
 * the button's negative tag and parent layout, and passes the chosen text to check. The recorded
 * tag drives setEncouragementAnimationParams, and the recorded layout and last touch event drive
 * showEncouragement and showDiscouragement, so inflateTest must run before setTest and a click
 * must come before those calls.
 */
package com.evnedor.android.flow.cardflow.tests;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.brainboost.BrainBoostWords;
import com.evnedor.android.brainboost.cards.EasyBrainBoostWordTestCard;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;
import com.evnedor.android.flow.views.FlippableFrameLayout;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.languages.LanguagesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

public class WordTestMultipleChoice extends WordTest {
	private TextView textViewWord;
	private Button buttonFirst, buttonSecond, buttonThird, buttonFourth;
	/**
	 * Parent of the last clicked button, set in the click listener; the encouragement and
	 * discouragement views are added to it.
	 */
	private FlippableFrameLayout mClickedLayout;
	/**
	 * Negative tag (-1 to -4) of the last clicked button, used as the switch key in
	 * setEncouragementAnimationParams.
	 */
	private Integer mClickedTag;
	/**
	 * Most recent touch event on any option button, passed to FlippableFrameLayout.show.
	 */
	private MotionEvent lastMotionEvent;

	public WordTestMultipleChoice(EasyWordTestCard card) {
		super(card);
	}

	/**
	 * Inflates the generic card layout without attaching it to the card, nests the multiple-choice
	 * layout in its main area, and keeps references to the word label and the four buttons that
	 * setTest fills in.
	 */
	public View inflateTest() {
		ViewGroup parent = (ViewGroup) getCard().getInflater().inflate(
				R.layout.card, getCard(), false);
		getCard()
				.getInflater()
				.inflate(
						R.layout.card_test_multiple_choice,
						((ViewGroup) parent
								.findViewById(R.id.card_main_layout)), true);
		textViewWord = (TextView) parent
				.findViewById(R.id.textView_word_multiple_choice);
		buttonFirst = (Button) parent.findViewById(R.id.first_button);
		buttonSecond = (Button) parent.findViewById(R.id.second_button);
		buttonThird = (Button) parent.findViewById(R.id.third_button);
		buttonFourth = (Button) parent.findViewById(R.id.fourth_button);

		return parent;
	}

	@Override
	public void setTest() {
		if (((getWord().mainSpeechPart.equals("verb")) && (LanguagesManager
				.getCurrentLanguagePairId() == 1))) // english specific
			textViewWord.setText("to " + getWord().original);
		else
			textViewWord.setText(getWord().original);
		// Up to four entries are shown below, and buttons without an entry are hidden.
		// getMultipleChoiceOptions tries to collect four from the study days.
		ArrayList<String> choices = getMultipleChoiceOptions(mContext);
		// One click listener and one touch listener are shared by all four buttons, which are told
		// apart by their tags.
		TestOptionButtonOnClickListener testOnClickListener = new TestOptionButtonOnClickListener();
		testOnClickListener.test = this;
		testOnClickListener.choices = choices;
		TestOptionButtonOnTouchListener testOnTouchListener = new TestOptionButtonOnTouchListener();

		// choices always starts with the word's own translation, so index 0 exists.
		buttonFirst.setText(choices.get(0));
		// Resetting translation and alpha restores a button that setEncouragementAnimationParams
		// faded out and moved up.
		buttonFirst.setTranslationY(0);
		buttonFirst.setAlpha(1);
		buttonFirst.setOnClickListener(testOnClickListener);
		buttonFirst.setOnTouchListener(testOnTouchListener);
		// Tags -1 to -4 map back to choice indices in the click listener: -(-1)-1 = 0 through
		// -(-4)-1 = 3.
		buttonFirst.setTag(-1);

		buttonSecond.setText(choices.size() > 1 ? choices.get(1) : "");
		buttonSecond.setVisibility(choices.size() > 1 ? View.VISIBLE : View.INVISIBLE);
		buttonSecond.setTranslationY(0);
		buttonSecond.setAlpha(1);
		buttonSecond.setOnClickListener(testOnClickListener);
		buttonSecond.setOnTouchListener(testOnTouchListener);
		buttonSecond.setTag(-2);

		buttonThird.setText(choices.size() > 2 ? choices.get(2) : "");
		buttonThird.setVisibility(choices.size() > 2 ? View.VISIBLE : View.INVISIBLE);
		buttonThird.setTranslationY(0);
		buttonThird.setAlpha(1);
		buttonThird.setOnClickListener(testOnClickListener);
		buttonThird.setOnTouchListener(testOnTouchListener);
		buttonThird.setTag(-3);

		buttonFourth.setText(choices.size() > 3 ? choices.get(3) : "");
		buttonFourth.setVisibility(choices.size() > 3 ? View.VISIBLE : View.INVISIBLE);
		buttonFourth.setTranslationY(0);
		buttonFourth.setAlpha(1);
		buttonFourth.setOnClickListener(testOnClickListener);
		buttonFourth.setOnTouchListener(testOnTouchListener);
		buttonFourth.setTag(-4);

	}

	/**
	 * Places the encouragement text just below the clicked button and fades that button while
	 * moving it up by half the first button's height. Example: a clicked button at y 200 with
	 * height 80 and text height 40 gives y = 320, and mObjectAnimatorB gets 320, 300, 300, 300, a
	 * rise of a quarter button height held over the last three keyframes.
	 */
	@Override
	public void setEncouragementAnimationParams(TextView encouragementText) {
		float y = 0;
		switch (mClickedTag) {
		case -1:
			y = buttonFirst.getY() + buttonFirst.getHeight()
					+ encouragementText.getHeight();
			buttonFirst.animate().alpha(0)
					.translationY(-(buttonFirst.getHeight() / 2));
			break;
		case -2:
			y = buttonSecond.getY() + buttonSecond.getHeight()
					+ encouragementText.getHeight();
			buttonSecond.animate().alpha(0)
					.translationY(-(buttonFirst.getHeight() / 2));
			break;
		case -3:
			y = buttonThird.getY() + buttonThird.getHeight()
					+ encouragementText.getHeight();
			buttonThird.animate().alpha(0)
					.translationY(-(buttonFirst.getHeight() / 2));
			break;
		case -4:
			y = buttonFourth.getY() + buttonFourth.getHeight()
					+ encouragementText.getHeight();
			buttonFourth.animate().alpha(0)
					.translationY(-(buttonFirst.getHeight() / 2));
			break;
		}
		encouragementText.setY(y);
		mObjectAnimatorB.setFloatValues(y, y - (buttonFirst.getHeight() / 4), y
				- (buttonFirst.getHeight() / 4),
				y - (buttonFirst.getHeight() / 4));
	}

	@Override
	public HashSet<String> getCorrectAnswers() {
		// The lower-cased main translation is the single accepted answer.
		HashSet<String> correctAnswers = new HashSet<String>();
		correctAnswers.add(getWord().mainTranslation.toLowerCase());
		return correctAnswers;
	}

	/**
	 * Starts with the correct translation and tops it up to four in two passes over study days.
	 * The first pass takes words with the same part of speech in list order, and the second takes
	 * any other word whose translation is not yet chosen. Fewer than four are returned when the
	 * days run out.
	 */
	public ArrayList<String> getMultipleChoiceOptions(Context context) {
		ArrayList<String> choices = new ArrayList<String>();
		ArrayList<Word> sameDayWords;
		EvneDorApplication.getCacheLayer();
		choices.add(getWord().mainTranslation);

		int daysTried = 0;
		// Days are visited from dayNumber down to 1 as dayNumber - daysTried; a day number of zero
		// or less skips both passes, leaving only the correct translation.
		int dayNumber = Assistant
				.getStudyDayNumberForCurrentLanguage(context);

		while ((choices.size() < 4) && (daysTried < dayNumber)) {
			// Brain-boost cards read the same brain-boost word list on every iteration instead of
			// per-day lists.
			if (getCard() instanceof EasyBrainBoostWordTestCard)
				sameDayWords = BrainBoostWords.getBrainBoostWords();
			else
				sameDayWords = getCard()
						.getFlowManager()
						.getDayManagerForDay(dayNumber - daysTried)
						.getDataSource().getAllWordsForDay();
			int sameDayWordsAmount = sameDayWords.size();
			int currentIntexInSameDayWordsArray = 0;
			while (currentIntexInSameDayWordsArray < sameDayWordsAmount
					&& choices.size() < 4) {
				if (sameDayWords.get(currentIntexInSameDayWordsArray).id == getWord().id) {
					currentIntexInSameDayWordsArray++;
					continue; // can't be correct choice;
				} else {
					String tempWordPartOfSpeech = sameDayWords.get(
							currentIntexInSameDayWordsArray).mainSpeechPart;
					// Only words that share the target's part of speech qualify in this pass, and
					// their translations are added without a duplicate check.
					if (tempWordPartOfSpeech.equals(getWord().mainSpeechPart))
						choices.add(sameDayWords
								.get(currentIntexInSameDayWordsArray).mainTranslation);
					currentIntexInSameDayWordsArray++;
				}
			}
			daysTried++;
		}
		// Second pass: drops the part-of-speech filter and restarts from the latest day, skipping
		// the target word and translations already chosen.
		if (choices.size() < 4) {
			daysTried = 0;
			while ((choices.size() < 4) && (daysTried < dayNumber)) {
				if (getCard() instanceof EasyBrainBoostWordTestCard)
					sameDayWords = BrainBoostWords.getBrainBoostWords();
				else
					sameDayWords = getCard().getFlowManager()
							.getDayManagerForDay(dayNumber - daysTried)
							.getDataSource().getAllWordsForDay();
				int sameDayWordsAmount = sameDayWords.size();
				// Random picks are used only when this day holds enough other new translations
				// to fill the gap. The target word and translations already chosen are excluded.
				if (countNewTranslations(sameDayWords, choices) >= 4 - choices.size()) {
					// The count above ensures the day holds enough eligible translations, so
					// repeated random draws eventually fill choices. daysTried is not advanced
					// here because the outer loop exits once four are held.
					while (choices.size() < 4) {
						long seed = System.nanoTime();
						int randomIndex = new Random(seed)
								.nextInt(sameDayWordsAmount);
						if (sameDayWords.get(randomIndex).id != getWord().id
								&& !choices
										.contains(sameDayWords.get(randomIndex).mainTranslation)) {
							choices.add(sameDayWords.get((randomIndex)).mainTranslation);
						}
					}
				} else {
					// Too few new translations on this day: take all of them in order and move to
					// the previous day. Example: with 2 choices held and 1 new translation here,
					// choices becomes 3 and the search continues.
					int i = 0;
					while (i < sameDayWordsAmount) {
						if (sameDayWords.get(i).id != getWord().id
								&& !choices.contains(sameDayWords.get(i).mainTranslation)) {
							choices.add(sameDayWords.get(i).mainTranslation);
							i++;
						} else
							i++;
					}
					daysTried++;
				}
			}

		}
		// Shuffling moves the correct translation, which was added first, to a random position.
		long seed = System.nanoTime();
		Collections.shuffle(choices, new Random(seed));
		return choices;
	}

	/**
	 * Counts distinct translations of words other than the target that are not in choices yet. The
	 * set makes a translation repeated within a day count once, which matches what the random loop
	 * can actually add.
	 */
	private int countNewTranslations(ArrayList<Word> words, ArrayList<String> choices) {
		HashSet<String> fresh = new HashSet<String>();
		for (Word w : words)
			if (w.id != getWord().id && !choices.contains(w.mainTranslation))
				fresh.add(w.mainTranslation);
		return fresh.size();
	}

	private class TestOptionButtonOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the event to the button, so the click listener still fires;
			// only the event is kept.
			lastMotionEvent = event;
			return false;
		}
	}

	private class TestOptionButtonOnClickListener implements View.OnClickListener {
		public WordTest test;
		public ArrayList<String> choices;

		@Override
		public void onClick(View v) {
			// The tag is recorded before the lock check, so it is updated even when the click is
			// then ignored.
			mClickedTag = (Integer) v.getTag();
			if (!getCard().isOnClicksLocked()) {
				getCard().setOnClicksLocked(true);
				// The cast requires each option button to sit directly inside a
				// FlippableFrameLayout.
				mClickedLayout = (FlippableFrameLayout) v.getParent();
				// Tag -n selects choices index n-1, which is the text shown on that button.
				test.check(choices
						.get((-((Integer) v.getTag()).intValue()) - 1));
			}
		}

	}

	/**
	 * Inflates the correct-answer overlay with the text for testNumber, adds it hidden to the
	 * clicked button's layout, and starts that layout's show animation with the last touch event
	 * and the given listener. mClickedLayout must already be set by a click.
	 */
	public void showEncouragement(int testNumber,
			AnimatorListenerAdapter animatorListenerAdapter) {
		View mEncouragementLayout = LayoutInflater
				.from(mContext)
				.inflate(
						R.layout.card_test_multiple_choice_button_correct,
						null);

		((TextView) mEncouragementLayout
				.findViewById(R.id.encouragement_text))
				.setText(getEncouragementText(testNumber));

		if (mClickedLayout == null) {
		}
		mClickedLayout.addView(mEncouragementLayout);

		mEncouragementLayout.setVisibility(View.INVISIBLE);
		mClickedLayout.show(animatorListenerAdapter, lastMotionEvent);
	}

	/**
	 * Follows the same steps as showEncouragement but uses the wrong-answer layout and
	 * discouragement text.
	 */
	public void showDiscouragement(int testNumber,
			AnimatorListenerAdapter animatorListenerAdapter) {
		View mEncouragementLayout = LayoutInflater
				.from(mContext)
				.inflate(
						R.layout.card_test_multiple_choice_button_wrong,
						null);

		((TextView) mEncouragementLayout
				.findViewById(R.id.encouragement_text))
				.setText(getDiscouragementText(testNumber));
		mClickedLayout.addView(mEncouragementLayout);
		mEncouragementLayout.setVisibility(View.INVISIBLE);
		mClickedLayout.show(animatorListenerAdapter, lastMotionEvent);
	}
}
