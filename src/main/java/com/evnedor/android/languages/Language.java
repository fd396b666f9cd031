/*
 * Describes one language: its database id, an internal unique code, its purchased, parsed and
 * expiry state, and a display price. setPurchased and setExpirationDate update their volatile
 * field and then pass the same value to EvneDorApplication's cache layer, keyed by id. setParsed
 * only calls the cache layer, and setPrice only sets the field. The code-based lookups (picture,
 * title, ISO 639 code, Locale) each compare uniqueCode against the constants in turn and fall back
 * to English when nothing matches. uniqueCode must be non-null, or every lookup throws
 * NullPointerException.
 */
package com.evnedor.android.languages;

import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.subscription.PricingManager;
import com.evnedor.android.subscription.SubscriptionManager;

import java.util.Locale;

public class Language {

    /**
     * Each language has two codes: a two-letter ISO 639 code and the internal code that uniqueCode
     * is compared against. getISO639Code and getLocale translate from the internal code to the ISO
     * form.
     */
    public static final String LANGUAGE_SPANISH_ISO639 = "es";
    public static final String LANGUAGE_SPANISH = "spa-la";
    public static final String LANGUAGE_FRENCH_ISO639 = "fr";
    public static final String LANGUAGE_FRENCH = "fra";
    public static final String LANGUAGE_GERMAN_ISO639 = "de";
    public static final String LANGUAGE_GERMAN = "deu";
    public static final String LANGUAGE_ITALIAN_ISO639 = "it";
    public static final String LANGUAGE_ITALIAN = "ita";
    public static final String LANGUAGE_PORTUGAL_ISO639 = "pt";
    public static final String LANGUAGE_PORTUGAL = "por-br";
    public static final String LANGUAGE_RUSSIAN_ISO639 = "ru";
    public static final String LANGUAGE_RUSSIAN = "rus";
    public static final String LANGUAGE_ENGLISH_ISO639 = "en";
    public static final String LANGUAGE_ENGLISH = "eng-gb";
    public static final String LANGUAGE_CHINESE_ISO639 = "zh";
    public static final String LANGUAGE_CHINESE = "zho";
    public static final String LANGUAGE_JAPANESE_ISO639 = "ja";
    public static final String LANGUAGE_JAPANESE = "jpn";
    public static final String LANGUAGE_TURKISH_ISO639 = "tr";
    public static final String LANGUAGE_TURKISH = "tur";
    public static final String LANGUAGE_KOREAN_ISO639 = "ko";
    public static final String LANGUAGE_KOREAN = "kor";

    public int id;
    /**
     * Must equal one of the internal (non-ISO) constants exactly, case included, for a lookup to
     * return anything other than the English fallback.
     */
    public String uniqueCode;

    /**
     * These flags are volatile, so a write on one thread is visible to readers on other threads.
     * This gives visibility only, not an atomic read-then-write.
     */
    private volatile boolean mIsPurchased;
    private volatile boolean mIsParsed;
    private volatile String mExpiresAt;
    /**
     * Starts at PricingManager's default unlock price until setPrice replaces it. The price is
     * never passed to the cache layer.
     */
    public String price = PricingManager.getDefaultPrice(SubscriptionManager.PurchaseType.UNLOCK, false);

    public Language(int id, String uniqueCode, boolean isPurchased, boolean isParsed, String expiresAt) {
        this.id = id;
        this.uniqueCode = uniqueCode;
        this.mIsPurchased = isPurchased;
        this.mIsParsed = isParsed;
        this.mExpiresAt = expiresAt;
    }

    public boolean isPurchased() {
        return mIsPurchased;
    }

    /**
     * Updates the field first so readers see the new state, then records it in the cache layer
     * under this language's id.
     */
    public void setPurchased(boolean isPurchased) {
        this.mIsPurchased = isPurchased;
        EvneDorApplication.getCacheLayer().setLanguagePurchased(this.id, isPurchased);
    }

    public boolean isParsed() {
        return mIsParsed;
    }

    /**
     * Records the parsed state in the cache layer by id only. It takes no argument and does not
     * change mIsParsed.
     */
    public void setParsed() {
        EvneDorApplication.getCacheLayer().setLanguageParsed(this.id);
    }

    public String getExpirationDate() {
        return mExpiresAt;
    }

    /**
     * Stores the string as given, without parsing. The cache call takes the value before the id,
     * the reverse of the other cache calls here.
     */
    public void setExpirationDate(String expirationDate) {
        this.mExpiresAt = expirationDate;
        EvneDorApplication.getCacheLayer().setLanguageExpiresAt(expirationDate,this.id);
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getPicture() {
        // Starts from the English picture, so codes with no branch below (Chinese, Japanese,
        // Turkish, Korean or an unknown code) return it too.
        int picId = R.drawable.lang_eng_gb;
        if (uniqueCode.equals(Language.LANGUAGE_ENGLISH))
            picId = R.drawable.lang_eng_gb;
        else if (uniqueCode.equals(Language.LANGUAGE_FRENCH))
            picId = R.drawable.lang_fra;
        else if (uniqueCode.equals(Language.LANGUAGE_GERMAN))
            picId = R.drawable.lang_deu;
        else if (uniqueCode.equals(Language.LANGUAGE_ITALIAN))
            picId = R.drawable.lang_ita;
        else if (uniqueCode.equals(Language.LANGUAGE_PORTUGAL))
            picId = R.drawable.lang_por_br;
        else if (uniqueCode.equals(Language.LANGUAGE_RUSSIAN))
            picId = R.drawable.lang_rus;
        else if (uniqueCode.equals(Language.LANGUAGE_SPANISH))
            picId = R.drawable.lang_spa_la;
        return picId;
    }

    public String getUniqueCode() {
        return this.uniqueCode;
    }

    public String getTitle(Context context) {
        // Every language constant has a title branch, and an unknown code yields the English
        // title. The resource id is resolved through the given Context, so the text follows that
        // Context's resources.
        int titleResId = R.string.language_title_enggb;
        if (uniqueCode.equals(Language.LANGUAGE_ENGLISH))
            titleResId = R.string.language_title_enggb;
        else if (uniqueCode.equals(Language.LANGUAGE_FRENCH))
            titleResId = R.string.language_title_fra;
        else if (uniqueCode.equals(Language.LANGUAGE_GERMAN))
            titleResId = R.string.language_title_deu;
        else if (uniqueCode.equals(Language.LANGUAGE_ITALIAN))
            titleResId = R.string.language_title_ita;
        else if (uniqueCode.equals(Language.LANGUAGE_PORTUGAL))
            titleResId = R.string.language_title_porbr;
        else if (uniqueCode.equals(Language.LANGUAGE_RUSSIAN))
            titleResId = R.string.language_title_rus;
        else if (uniqueCode.equals(Language.LANGUAGE_SPANISH))
            titleResId = R.string.language_title_spala;
        else if (uniqueCode.equals(Language.LANGUAGE_CHINESE))
            titleResId = R.string.language_title_zho;
        else if (uniqueCode.equals(Language.LANGUAGE_JAPANESE))
            titleResId = R.string.language_title_jpn;
        else if (uniqueCode.equals(Language.LANGUAGE_TURKISH))
            titleResId = R.string.language_title_tur;
        else if (uniqueCode.equals(Language.LANGUAGE_KOREAN))
            titleResId = R.string.language_title_kor;
        return context.getString(titleResId);
    }

    /**
     * Identity is the database id alone. Two instances with the same id but different codes or
     * purchase state are equal, and hashCode returns the same id to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Language) {
            Language lang = (Language) o;
            return lang.id == id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getISO639Code() {
        // Maps the internal code to its two-letter counterpart, e.g. "por-br" gives "pt" and
        // "spa-la" gives "es"; an unmatched code returns "en".
        return uniqueCode.equals(Language.LANGUAGE_ENGLISH) ? Language.LANGUAGE_ENGLISH_ISO639 :
                uniqueCode.equals(Language.LANGUAGE_FRENCH) ? Language.LANGUAGE_FRENCH_ISO639 :
                        uniqueCode.equals(Language.LANGUAGE_GERMAN) ? Language.LANGUAGE_GERMAN_ISO639 :
                                uniqueCode.equals(Language.LANGUAGE_ITALIAN) ? Language.LANGUAGE_ITALIAN_ISO639 :
                                        uniqueCode.equals(Language.LANGUAGE_PORTUGAL) ? Language.LANGUAGE_PORTUGAL_ISO639 :
                                                uniqueCode.equals(Language.LANGUAGE_RUSSIAN) ? Language.LANGUAGE_RUSSIAN_ISO639 :
                                                        uniqueCode.equals(Language.LANGUAGE_SPANISH) ? Language.LANGUAGE_SPANISH_ISO639 :
                                                                uniqueCode.equals(Language.LANGUAGE_CHINESE) ? Language.LANGUAGE_CHINESE_ISO639 :
                                                                        uniqueCode.equals(Language.LANGUAGE_JAPANESE) ? Language.LANGUAGE_JAPANESE_ISO639 :
                                                                                uniqueCode.equals(Language.LANGUAGE_TURKISH) ? Language.LANGUAGE_TURKISH_ISO639 :
                                                                                        uniqueCode.equals(Language.LANGUAGE_KOREAN) ? Language.LANGUAGE_KOREAN_ISO639 :
                                                                                                Language.LANGUAGE_ENGLISH_ISO639;
    }

    public Locale getLocale() {
        // Portuguese, Russian, Spanish and Turkish get language-plus-country locales built here
        // (pt-BR, ru-RU, es-ES, tr-TR). The rest use language-only Locale constants, and an
        // unmatched code gets Locale.ENGLISH.
        return uniqueCode.equals(Language.LANGUAGE_ENGLISH) ? Locale.ENGLISH :
                uniqueCode.equals(Language.LANGUAGE_FRENCH) ? Locale.FRENCH :
                        uniqueCode.equals(Language.LANGUAGE_GERMAN) ? Locale.GERMAN :
                                uniqueCode.equals(Language.LANGUAGE_ITALIAN) ? Locale.ITALIAN :
                                        uniqueCode.equals(Language.LANGUAGE_PORTUGAL) ? new Locale("pt", "BR") :
                                                uniqueCode.equals(Language.LANGUAGE_RUSSIAN) ? new Locale("ru", "RU") :
                                                        uniqueCode.equals(Language.LANGUAGE_SPANISH) ? new Locale("es", "ES") :
                                                                uniqueCode.equals(Language.LANGUAGE_CHINESE) ? Locale.CHINESE :
                                                                        uniqueCode.equals(Language.LANGUAGE_JAPANESE) ? Locale.JAPANESE :
                                                                                uniqueCode.equals(Language.LANGUAGE_TURKISH) ? new Locale("tr", "TR") :
                                                                                        uniqueCode.equals(Language.LANGUAGE_KOREAN) ? Locale.KOREAN :
                                                                                                Locale.ENGLISH;
    }
}
