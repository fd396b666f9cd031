/*
 * Maps one integer score, named therm, to four displayed measures: an IELTS band, a TOEFL score, a
 * "linguistic age" and a rating count. Each measure has a label method that returns the displayed
 * value and a matching method that divides it by a fixed maximum to give a fraction. The label
 * methods use piecewise formulas on therm / 1000, or on therm itself, with non-overlapping ranges,
 * so exactly one branch sets the result. The two completion checks read the last seen profile
 * completion that SettingsManager stores for the current language pair.
 */
package com.evnedor.android.account;

import android.content.Context;

import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.preferences.SettingsManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LinguisticProfileLogic {

    final private static float WORLD_POPULATION = 6500000000f; // 6.5 billions
    final private static float MAX_LINGUISTIC_AGE = 21f;
    final private static float MAX_IELTS = 9f;
    final private static float MAX_TOEFL = 120f;

    /**
     * Fires at 90%, one step before isCompleted, which needs the full 1.0.
     */
    public static boolean isGoingToBeFinishedOnNextShow(Context context) {
        return (SettingsManager.getLastSeenLinguisticProfileCompletion(context,
                String.valueOf(LanguagesManager.getCurrentLanguagePairId())) >= 0.9);
    }

    public static boolean isCompleted(Context context) {
        return (SettingsManager.getLastSeenLinguisticProfileCompletion(context,
                String.valueOf(LanguagesManager.getCurrentLanguagePairId())) >= 1.0f);
    }

    public static float getIelts(int therm) {
        return (getIeltsLabel(therm) / MAX_IELTS);
    }

    /**
     * The first segment is linear, 0.8588 × x, and reaches 4.5 at therm 5240. Each later segment
     * starts on a half band at its lower bound; for example, therm 6063 gives x = 6.063 and t =
     * 5.5. From 26789 up the band is capped at 9.0. A negative therm gives a negative band. The
     * result is rounded to one decimal.
     */
    public static float getIeltsLabel(int therm) {
        float t = 0f;
        float x = therm / 1000f;
        if (therm < 5240) {
            t = 0.85877866f * x;
        }
        if ((therm >= 5240) && (therm < 5483)) {
            t = (float) (4.5f + 2.229f * (x - 5.240f) + 0.167f * (Math.pow((x - 5.240f), 2.0d)) -
                    3.596f * (Math.pow((x - 5.240f), 3.0d)));
        }
        if ((therm >= 5483) && (therm < 6063)) {
            t = (float) (5.0f + 1.674f * (x - 5.483f) - 2.454f * (Math.pow((x - 5.483f), 2.0d)) +
                    1.819f * (Math.pow((x - 5.483f), 3.0d)));
        }
        if ((therm >= 6063) && (therm < 6641)) {
            t = (float) (5.5 + 0.662 * (x - 6.063) + 0.711 * (Math.pow((x - 6.063), 2.0d)) -
                    0.624 * (Math.pow((x - 6.063), 3.0d)));
        }
        if ((therm >= 6641) && (therm < 7393)) {
            t = (float) (6.0 + 0.859 * (x - 6.641) - 0.370 * (Math.pow((x - 6.641), 2.0d)) -
                    0.149 * (Math.pow((x - 6.641), 3.0d)));
        }
        if ((therm >= 7393) && (therm < 8404)) {
            t = (float) (6.5 + 0.555 * (x - 7.393) - 0.035 * (Math.pow((x - 7.393), 2.0d)) -
                    0.024 * (Math.pow((x - 7.393), 3.0d)));
        }
        if ((therm >= 8404) && (therm < 10243)) {
            t = (float) (7.0 + 0.410 * (x - 8.404) - 0.108 * (Math.pow((x - 8.404), 2.0d)) +
                    0.018 * (Math.pow((x - 8.404), 3.0d)));
        }
        if ((therm >= 10243) && (therm < 13274)) {
            t = (float) (7.5 + 0.194 * (x - 10.243) - 0.009 * (Math.pow((x - 10.243), 2.0d)));
        }
        if ((therm >= 13274) && (therm < 18169)) {
            t = (float) (8.0 + 0.135 * (x - 13.274) - 0.010 * (Math.pow((x - 13.274), 2.0d)) +
                    0.001 * (Math.pow((x - 13.274), 3.0d)));
        }
        if ((therm >= 18169) && (therm < 26789)) {
            t = (float) (8.5 + 0.084 * (x - 18.169) - 0.001 * (Math.pow((x - 18.169), 2.0d)));
        }
        if (therm >= 26789) {
            t = 9.0f;
        }
        return round(t);
    }

    /**
     * Rounds to one decimal; US symbols give the digits and point that Float.valueOf reads in any
     * locale.
     */
    private static float round(float d) {
        DecimalFormat twoDForm = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        return Float.valueOf(twoDForm.format(d));
    }

    public static float getToefl(int therm) {
        return (getToeflLabel(therm) / MAX_TOEFL);
    }

    /**
     * Below 266 the score is 0. The linear segment gives about 0 at 266 and 50 at 5006. The cubic
     * segments start at 90, 100 and 110, and from 23348 up the score is capped at 120. Fractions
     * are rounded up, so 87.2 is shown as 88.
     */
    public static float getToeflLabel(int therm) {
        float t = 0;
        float x = therm / 1000f;
        if (therm < 266) {
            t = 0f;
        }
        if ((therm >= 266) && (therm < 8800)) {
            t = (float) (50.0 + 10.54574215660427 * (x - 5.006));
        }
        if ((therm >= 8800) && (therm < 10602)) {
            t = (float) (90.0f + 7.484 * (x - 8.789) -
                    1.387 * (Math.pow((x - 8.789), 2.0d)) + 0.173 * (Math.pow((x - 8.789), 3.0d)));
        }
        if ((therm >= 10602) && (therm < 13666)) {
            t = (float) (100.0f + 4.172 * (x - 10.602) -
                    0.450 * (Math.pow((x - 10.602), 2.0d)) + 0.050 * (Math.pow((x - 10.602), 3.0d)));
        }
        if ((therm >= 13666) && (therm < 23348)) {
            t = (float) (110.0f + 2.826 * (x - 13.666) +
                    1.046 * (Math.pow((x - 13.666), 2.0d)) - 0.021 * (Math.pow((x - 13.666), 3.0d)));
        }
        if (therm >= 23348) {
            t = 120f;
        }
        return (float)Math.ceil(t);
    }

    public static float getLinguisticAge(int therm) {
        return (getLinguisticAgeLabel(therm) / MAX_LINGUISTIC_AGE);
    }

    /**
     * Scores below 10 give -1, scores from 10 to 124 give 1, and scores from 125 to 130 give 2.
     * Above 130 the formula applies, which also gives 2 at 131, since (131 + 2600) / 3333 rounds
     * to 1.
     */
    public static int getLinguisticAgeLabel(int therm) {
        int t = -1;
        if (therm >= 10) {
            t = 1;
        }
        if (therm >= 125 && therm <= 130) {
            t = 2;
        }
        if (therm > 130) {
            // The rounded quotient plus one, e.g. therm 4000 gives 1.98, label 3.
            t = Math.round((therm + 2600) / 3333f) + 1;
        }
        return t;
    }

    public static float getRating(int therm) {
        return (getRatingLabel(therm) / WORLD_POPULATION);
    }

    /**
     * Result is a long, as every branch exceeds Integer.MAX_VALUE.
     */
    public static long getRatingLabel(int therm) {
        float t = 0f;

        // Below 1000 the count grows linearly from 4e10, and from 1000 it grows linearly from
        // 4.5e10. From 2500 to 13141 it is 4.6905e9 plus the area under ratingDensity from 2500 to
        // therm. From 13142 it grows by 29200 per point from 5.979287e9. The float is truncated
        // toward zero when cast to long.
        if (therm < 1000) {
            t = (float) (4 * Math.pow(10, 10) + 4500000 * therm);
        }
        if (therm >= 1000 && therm < 2500) {
            t = (float) (4.5f * Math.pow(10, 10) + 12700 * (therm));
        }
        if (therm >= 2500 && therm < 13142) {
            t = (float) (4.690500096E9 + integrate(2500, therm, 100));
        }
        if (therm >= 13142) {
            t = 5.979287E9f + 29200 * (therm - 13142);
        }
        return (long) t;
    }

    /**
     * Trapezoidal rule: the two endpoints are weighted by one half and the interior points by one,
     * and the sum is multiplied by the step. From 2500 to 3500 with 100 intervals the step is 10.
     * If from equals to, the step is 0 and the result is 0.
     */
    private static double integrate(double from, double to, int numberOfIntervals) {
        double intervalSize = (to - from) / numberOfIntervals;
        double value = (ratingDensity(from) + ratingDensity(to)) * 0.5d;
        // add values at the ends of intervals
        for (int i = 1; i < numberOfIntervals; i++) {
            double x = from + intervalSize * (double)i;
            value += ratingDensity(x);
        }
        value *= intervalSize;
        return value;
    }

    private static double ratingDensity(double therm) {
        // A bell curve in log10(therm) that peaks at 183820 where log10(therm) is 3.665. It needs
        // a positive therm; integrate only calls it from 2500 upward.
        return 183820d * Math.exp(-6.845d * Math.pow((Math.log10(therm) - 3.665d), 2.0d));
    }
}
