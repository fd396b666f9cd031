/*
 * Runs a typed-translation test: the card shows the word's main translation and the user types the
 * original, which getCorrectAnswers lower-cases as the single accepted answer. inflateTest must
 * run before setTest, because setTest attaches the submit and don't-know handlers to the views
 * that inflateTest keeps. Each handler first locks the card's clicks so that only one answer is
 * handled, then hides the soft keyboard.
 */
package com.evnedor.android.flow.cardflow.tests;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnedor.android.R;
import com.evnedor.android.flow.cardflow.cards.EasyWordTestCard;

import java.util.HashSet;

public class WordTestTranslation extends WordTest {
	EditText editTextTranslation;
	TextView textViewTranslationWord;
	Button buttonSubmitTranslation, buttonFailTranslation;

	public WordTestTranslation(EasyWordTestCard card) {
		super(card);
	}

	@Override
	public View inflateTest() {
		ViewGroup parent = (ViewGroup) getCard().getInflater().inflate(
				R.layout.card, getCard(), false);
		getCard()
				.getInflater()
				.inflate(
						R.layout.card_test_translation,
						((ViewGroup) parent
								.findViewById(R.id.card_main_layout)), true);
		textViewTranslationWord = (TextView) parent
				.findViewById(R.id.text_test_translation);
		buttonSubmitTranslation = (Button) parent
				.findViewById(R.id.button_submit_translation);
		buttonFailTranslation = (Button) parent
				.findViewById(R.id.button_fail_translation);
		editTextTranslation = (EditText) parent
				.findViewById(R.id.edittext_test_translation);
		return parent;
	}

	@Override
	public void setTest() {
		String word = getWord().mainTranslation;
		textViewTranslationWord.setText(word);
		buttonSubmitTranslation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!getCard().isOnClicksLocked()) {
					getCard().setOnClicksLocked(true);
					// The typed text goes to check exactly as entered.
					String answer = editTextTranslation.getText().toString();
					check(answer);
					showKeyboard(false);
				}
			}
		});
		buttonFailTranslation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!getCard().isOnClicksLocked()) {
					getCard().setOnClicksLocked(true);
					testClickedDontKnow();
					showKeyboard(false);
				}
			}
		});
	}

	/**
	 * Fades the input field out while moving it up by half its height, and sets the encouragement
	 * text just below it. Example: field y 100, height 60 and text height 30 give y = 190, and the
	 * animator gets 190, 175, 175, 175.
	 */
	@Override
	public void setEncouragementAnimationParams(TextView encouragementText) {
		editTextTranslation.animate().alpha(0)
				.translationY(-(editTextTranslation.getHeight() / 2));
		float y = (editTextTranslation.getY()
				+ editTextTranslation.getHeight() + encouragementText
				.getHeight());
		mObjectAnimatorB.setFloatValues(y, y
				- (editTextTranslation.getHeight() / 4), y
				- (editTextTranslation.getHeight() / 4), y
				- (editTextTranslation.getHeight() / 4));

		encouragementText.setY(y);
	}

	@Override
	public HashSet<String> getCorrectAnswers() {
		HashSet<String> correctAnswers = new HashSet<String>();
		correctAnswers.add(getWord().original.toLowerCase());
		return correctAnswers;
	}

	/**
	 * Focuses the field, then shows or hides the soft keyboard after a 5 ms post on the field's
	 * queue. Hiding uses the field's window token, and nothing happens if the input method service
	 * is unavailable.
	 */
	public void showKeyboard(final boolean show) {
		editTextTranslation.requestFocus();
		editTextTranslation.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (keyboard != null) {
					if (show)
						keyboard.showSoftInput(editTextTranslation, 0);
					else
						keyboard.hideSoftInputFromWindow(
								editTextTranslation.getWindowToken(), 0);
				}
			}
		}, 5);
	}
}
