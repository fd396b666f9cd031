package com.evnedor.android.inner;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

/**
 * Turns a string with tagged parts into styled text. A part is tagged by enclosing it in
 * {@code <b>} and {@code </b>}, e.g. {@code "Pick words <b>for tomorrow</b>"}: the tags are
 * dropped and the part inside gets the span. String resources carry the tags escaped
 * ({@code &lt;b>}), so that they survive Resources.getString and String.format as plain text.
 */
public class TaggedString {

    private static final String TAG_OPEN = "<b>";
    private static final String TAG_CLOSE = "</b>";

    /**
     * The tagged parts in bold.
     */
    public static SpannableStringBuilder getString(String text) {
        return getString(text, new StyleSpan(Typeface.BOLD));
    }

    /**
     * Tags do not nest. E.g. "a <b>b</b> c" gives "a b c" with the span on index 2 to 3. An "<b>"
     * with no "</b>" after it, and a lone "</b>", stay in the text as they are.
     */
    public static SpannableStringBuilder getString(String text, CharacterStyle span) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean spanUsed = false;
        int position = 0;
        while (true) {
            int open = text.indexOf(TAG_OPEN, position);
            // The close tag is searched for after the open tag, so "<b>x<b>y</b>" makes "x<b>y"
            // one part.
            int close = open == -1 ? -1 : text.indexOf(TAG_CLOSE, open + TAG_OPEN.length());
            if (close == -1) {
                builder.append(text, position, text.length());
                return builder;
            }
            builder.append(text, position, open);
            int start = builder.length();
            builder.append(text, open + TAG_OPEN.length(), close);
            // A span object marks one range only, so every further part gets a copy.
            builder.setSpan(spanUsed ? CharacterStyle.wrap(span) : span, start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanUsed = true;
            position = close + TAG_CLOSE.length();
        }
    }
}
