/*
 * Runs a listening test: an AudioButton plays the word, the user types what they heard, and the
 * answer is compared with the lowercased original. inflateTest builds the view and keeps
 * references that setTest and the animation hook rely on, so it must run first. Both buttons use
 * the card's click lock so that only the first tap reports a result. Each tap also hides the
 * keyboard. When the result label appears, the text field fades upward and the label rises into
 * the freed space.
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
import com.evnedor.android.flow.views.AudioButton;

import java.util.HashSet;

public class WordTestAuding extends WordTest {

    public WordTestAuding(EasyWordTestCard card) {
        super(card);
        getCorrectAnswers().add(getWord().original.toLowerCase());
    }

    EditText editTextAuding;
    Button buttonSubmitAuding;
    Button buttonFailAuding;
    AudioButton buttonListenAuding;

    /**
     * The generic card frame is inflated without being attached, and the listening layout is
     * inflated into its card_main_layout. Views are looked up from the returned root.
     */
    @Override
    public View inflateTest() {
        ViewGroup cardRoot = (ViewGroup) getCard().getInflater().inflate(R.layout.card, getCard(), false);
        getCard().getInflater().inflate(R.layout.card_test_auding, (ViewGroup) cardRoot.findViewById(R.id.card_main_layout), true);

        editTextAuding = (EditText) cardRoot.findViewById(R.id.edittext_test_auding);

        buttonSubmitAuding = (Button) cardRoot.findViewById(R.id.button_submit_auding);
        buttonFailAuding = (Button) cardRoot.findViewById(R.id.button_fail_auding);

        buttonListenAuding = (AudioButton) cardRoot.findViewById(R.id.button_listen_auding);
        buttonListenAuding.setWord(getWord());
        buttonListenAuding.setLayoutType(AudioButton.LayoutType.AUDING);
        return cardRoot;
    }

    /**
     * Checking and setting the card's lock before any work means a second tap on either button
     * does nothing. This stops a single answer from being reported twice.
     */
    @Override
    public void setTest() {
        buttonSubmitAuding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!getCard().isOnClicksLocked()) {
                    getCard().setOnClicksLocked(true);
                    String answer = editTextAuding.getText().toString();
                    check(answer);
                    showKeyboard(false);
                }
            }
        });

        buttonFailAuding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!getCard().isOnClicksLocked()) {
                    getCard().setOnClicksLocked(true);
                    testClickedDontKnow();
                    showKeyboard(false);
                }
            }
        });
    }

    /**
     * The field fades out while moving up by half its height, using integer division: a height of
     * 80 moves it by 40. The label starts just below the field and rises by a quarter of the field
     * height, 20 in this example, then holds.
     */
    @Override
    public void setEncouragementAnimationParams(TextView encouragementText) {
        editTextAuding.animate().alpha(0.0f).translationY(-editTextAuding.getHeight() / 2);

        float y = editTextAuding.getY() + editTextAuding.getHeight() + encouragementText.getHeight();
        mObjectAnimatorB.setFloatValues(y, y - editTextAuding.getHeight() / 4, y - editTextAuding.getHeight() / 4, y - editTextAuding.getHeight() / 4);

        encouragementText.setY(y);
    }

    /**
     * The set is built fresh on each call and holds one entry: the original word in lowercase.
     */
    @Override
    public HashSet<String> getCorrectAnswers() {
        HashSet<String> correctAnswers = new HashSet<>();
        correctAnswers.add(getWord().original.toLowerCase());
        return correctAnswers;
    }

    /**
     * Focus is requested at once, but the keyboard is shown or hidden in a runnable posted 5 ms
     * later on the field. The null check covers a missing input method service.
     */
    public void showKeyboard(final boolean show) {
        editTextAuding.requestFocus();
        editTextAuding.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getCard().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) {
                    if (show) {
                        keyboard.showSoftInput(editTextAuding, 0);
                    } else {
                        keyboard.hideSoftInputFromWindow(editTextAuding.getWindowToken(), 0);
                    }
                }
            }
        }, 5);
    }
}
