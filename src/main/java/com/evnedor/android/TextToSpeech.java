package com.evnedor.android;

import android.content.Context;

import com.evnedor.android.database.models.Word;
import com.evnedor.android.languages.Language;
import com.evnedor.android.languages.LanguagesManager;

/**
 * Speaks a word with the system speech engine that EvneDorActivity holds, for when no recorded
 * audio can be had.
 */
public class TextToSpeech {

    /**
     * Speaks the word, or its main translation when translation is true, in that language's
     * locale. Does nothing outside EvneDorActivity, which owns the engine.
     */
    public static void speak(Context context, Word word, boolean translation) {
        // Also returns when context is null.
        if (!(context instanceof EvneDorActivity)) {
            return;
        }
        android.speech.tts.TextToSpeech engine = ((EvneDorActivity) context).getTextToSpeechInstance();

        Language language = translation
                ? LanguagesManager.getCurrentTranslationLanguageStatic()
                : LanguagesManager.getCurrentOriginalLanguageStatic();
        String text = translation ? word.mainTranslation : word.original;

        // Set on every call, because the original and translation languages alternate on the same
        // engine.
        engine.setLanguage(language.getLocale());
        // QUEUE_FLUSH drops whatever is still being spoken, so a new word cuts off the previous
        // one.
        engine.speak(text, android.speech.tts.TextToSpeech.QUEUE_FLUSH, null);
    }
}
