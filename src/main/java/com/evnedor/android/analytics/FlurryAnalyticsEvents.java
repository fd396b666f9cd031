/*
 * Holds the fixed text of analytics event names, grouped by screen or feature into nested static
 * classes, along with the text used to label an account or sharing source. Callers read the
 * constants directly; no state is kept and no instance is needed. The Source enum and the account
 * type both reach the same six source strings through two switch-based lookups, which return an
 * empty string when a value has no label. Some constants are bare prefixes or end in a separator
 * so that callers can append a further part to them.
 */
package com.evnedor.android.analytics;

import com.evnedor.android.network.managers.AuthManager;

/**
 * Every String field here is a compile-time constant, so javac copies its value into each class
 * that reads it; after changing a value, recompile those readers too, or they keep the old text.
 */
public class FlurryAnalyticsEvents {
    /**
     * Unlike the event names around it, this value reads as a storage key (lower case,
     * underscores), and it pairs by name with SHARED_PREFERENCES_ANALYTICS; neither is an event
     * name.
     */
    public static final String PREFERENCES_FIELD_LAST_DAY_NUMBER = "last_day_number";
    public static final String EVENT_SHOWN_TUTORIAL = "Tutorial seen";
    public static final String SHARED_PREFERENCES_ANALYTICS = "analytics";

    /**
     * Only the string values, not the field names, reach whoever logs these, so two fields holding
     * equal text log as one and the same event name.
     */
    public static class Register {
        public static final String EVENT_REGISTER_SEEN = "Register seen";
        public static final String EVENT_REGISTER_TAP = "Register clicked";
        /**
         * Same text as EVENT_REGISTER_TAP, so an event logged through either field cannot be told
         * apart by name; as a prefix it has no trailing separator, so any suffix a caller appends
         * must bring its own space.
         */
        public static final String EVENT_PREFIX_REGISTER_TAP = "Register clicked";
        public static final String EVENT_REGISTERED = "Register done";
        public static final String EVENT_REGISTER_CARD_SEEN = "Card Register seen";
    }

    public static class Purchase {
        public static final String EVENT_PURCHASE_SCREEN_SHOWN = "Purchase seen";
        /**
         * Prefix text with no trailing space; CLICKED_PURCHASE_SUBSCRIPTION below is exactly this
         * prefix plus " subscription", and any other suffix a caller appends must supply its own
         * separator.
         */
        public static final String CLICKED_PURCHASE_SUBSCRIPTION_PREFIX = "Purchase clicked";
        public static final String CLICKED_PURCHASE_SUBSCRIPTION = "Purchase clicked subscription";
        public static final String SUBSCRIPTION_PURCHASED = "Purchase done";

        public static final String EVENT_SHOWN_OPERATOR_BILLING_SUGGESTION = "Purchase seen operator billing suggestion";
        public static final String EVENT_OPERATOR_BILLING_SUGGESTION_LINK_CLICKED = "Purchase clicked operator billing suggestion link";

        /**
         * Labels for subscription kinds rather than events; each sale or discount variant is its
         * plain label plus a suffix, e.g. the month label "Month subscription" plus " (sale)"
         * gives SUBSCRIPTION_TYPE_MONTH_SALE.
         */
        public static final String SUBSCRIPTION_TYPE_MONTH = "Month subscription";
        public static final String SUBSCRIPTION_TYPE_MONTH_SALE = "Month subscription (sale)";
        public static final String SUBSCRIPTION_TYPE_YEAR = "Year subscription";
        public static final String SUBSCRIPTION_TYPE_YEAR_SALE = "Year subscription (sale)";
        public static final String SUBSCRIPTION_TYPE_UNLIMITED = "Unlim subscription";
        public static final String SUBSCRIPTION_TYPE_UNLIMITED_DISCOUNT = "Unlim subscription discount";

        public static final String PURCHASE_SLIDER_INTERACTION = "Purchase slider interaction";

        /**
         * Ends with a space, unlike the other purchase names, so text appended directly comes out
         * separated: appending "X" gives "Purchase done Unlock X".
         */
        public static final String PURCHASE_DONE_UNLOCK = "Purchase done Unlock ";
    }

    public static class Study {
        public static final String EVENT_STUDY_FIRST_TEST_COMPLETED = "First test completed";
        public static final String EVENT_STUDY_FIRST_WORD_CARD_SEEN = "First word card seen";
        public static final String EVENT_STUDY_TRANSLATIONS_VISIBILITY_SWITCHED = "Translation visibility switched";
        public static final String EVENT_STUDY_LAP_END_SEEN = "Card Lap End seen";
        public static final String EVENT_STUDY_LAP_REPEAT_TAP = "Card Lap End clicked repeat";
        public static final String EVENT_STUDY_LAP_FINISH_TAP = "Card Lap End clicked finish";
        public static final String EVENT_STUDY_WORD_REPLACED = "Word replaced";
    }

    public static class IntellectualSelection {
        public static final String EVENT_LINGUISTIC_PROFILE_SEEN_INCOMPLETE = "Linguistic profile seen incomplete";
        public static final String EVENT_ROBOT_OFFER_CARD_SEEN = "Card Robot Offer seen";
        public static final String EVENT_ROBOT_OFFER_SUBSCRIBE_TAP = "Card Robot Offer clicked subscribe";
    }

    /**
     * Names here share the "Card Day End" start, except the first-day name, whose "Day 1" text
     * makes it differ from EVENT_DAY_END_CARD_SEEN rather than extend it.
     */
    public static class Day {
        public static final String EVENT_FIRST_DAY_END_CARD_SEEN = "Card Day 1 End seen";
        public static final String EVENT_DAY_END_CARD_SEEN = "Card Day End seen";
        public static final String EVENT_DAY_END_SELECT_WORDS_TAP = "Card Day End clicked select words";
        public static final String EVENT_DAY_END_KNOW_WHY_TAP = "Card Day End clicked know why";

        public static final String EVENT_GO_TO_OLD_DAY_CARD_TAP = "Card Day End clicked go to old day";
        public static final String EVENT_GO_TO_OLD_DAY_CARD_SEEN = "Card Day End seen go to old day";
    }

    /**
     * One seen-event per card, numbered 1 to 4 in both field name and text; nothing here builds
     * the name from a number, so another card would need its own constant.
     */
    public static class Brainwash {
        public static final String EVENT_BRAINWASH_CARD_1_SEEN = "Brainwash seen card 1";
        public static final String EVENT_BRAINWASH_CARD_2_SEEN = "Brainwash seen card 2";
        public static final String EVENT_BRAINWASH_CARD_3_SEEN = "Brainwash seen card 3";
        public static final String EVENT_BRAINWASH_CARD_4_SEEN = "Brainwash seen card 4";
    }

    public static class FreeWays {
        public static final String EVENT_CARD_FREE_WAYS_SEEN = "Card Free Ways seen";
        public static final String EVENT_CARD_FREE_WAYS_INVITE_TAP = "Card Free Ways clicked invite";
        public static final String EVENT_CARD_FREE_WAYS_SHARE_TAP = "Card Free Ways clicked share";

        public static final String EVENT_CARD_INVITE_SEEN = "Card Invite seen";
        public static final String EVENT_CARD_SHARE_SEEN = "Card Share seen";

        public static final String EVENT_CARD_ADD_WORD_CLICKED = "Card Add Words clicked";
        public static final String EVENT_CARD_ADD_WORD_SEEN = "Card Add Words seen";
    }

    public static class Tomorrow {
        public static final String EVENT_TOMORROW_SEEN = "Tomorrow seen";
        public static final String EVENT_TOMORROW_EDIT_TAP = "Tomorrow clicked edit";
        public static final String EVENT_TOMORROW_SELECTION_TAP = "Tomorrow clicked selection";
        public static final String EVENT_TOMORROW_SET_NO_STUDY = "Tomorrow clicked no study";
    }

    public static class Landings {
        public static final String EVENT_LANDING_PAGE_SALE_SHOWN = "Landing Sale seen";
        public static final String EVENT_LANDING_PAGE_UPDATE_CLICKED = "Landing Update clicked";
        public static final String EVENT_LANDING_PAGE_UPDATE_SHOWN = "Landing Update seen";
    }

    /**
     * EVENT_COUPON_UNLOCKED's text reads as a seen-event ("Coupon seen unlocked"), so it groups
     * with EVENT_COUPON_SHOWN by its start rather than with the activated and issued names.
     */
    public static class Coupons {
        public static final String EVENT_COUPON_SHOWN = "Coupon seen";
        public static final String EVENT_COUPON_PRESSED_ACTIVATE = "Coupon clicked activate";
        public static final String EVENT_COUPON_ACTIVATED = "Coupon activated";
        public static final String EVENT_COUPON_DOWNLOADED = "Coupon downloaded";
        public static final String EVENT_COUPON_ISSUED = "Coupon issued";
        public static final String EVENT_COUPON_UNLOCKED = "Coupon seen unlocked";
    }

    /**
     * EVENT_LINGUISTIC_PROFILE_SEEN_COMPLETE lives here, while its incomplete counterpart sits in
     * IntellectualSelection; the two texts differ only in their last word.
     */
    public static class Postach {
        public static final String EVENT_LINGUISTIC_PROFILE_SEEN_COMPLETE = "Linguistic profile seen complete";

        public static final String EVENT_POSTACH_REGISTER_SEEN = "Card postach Register seen";
        public static final String EVENT_POSTACH_INVITE_SEEN = "Card postach Invite seen";
        public static final String EVENT_POSTACH_TIMER_SEEN = "Card postach Timer seen";
        public static final String EVENT_POSTACH_TIMER_TAP = "Card postach Timer clicked";
        public static final String EVENT_POSTACH_RATE_SEEN = "Card postach Rate seen";
        public static final String EVENT_POSTACH_RATE_TAP = "Card postach Rate clicked";
    }

    public static class Selection {
        public static final String EVENT_SELECTION_DONE = "Selection done";
        public static final String EVENT_SELECTION_LEVEL_SELECTOR_OPENED = "Selection level selector opened";
        public static final String EVENT_SELECTION_LEVEL_CHANGED = "Selection level changed";
        public static final String EVENT_SELECTION_AUTOSELECT_TAP = "Selection clicked autoselect";
        public static final String EVENT_SELECTION_SEEN_CARD = "Card Selection seen";
        public static final String EVENT_SELECTION_SEEN_SUBCARD_SEARCH = "Selection subcard Search seen";
        public static final String EVENT_SELECTION_TAP_SUBCARD_SEARCH = "Selection subcard Search clicked";
        public static final String EVENT_SELECTION_SUBCARD_LEVEL_SEEN = "Selection subcard Level seen";
        public static final String EVENT_SELECTION_SUBCARD_LEVEL_TAP = "Selection subcard Level clicked";
        public static final String EVENT_SELECTION_FIRST_WORD_ADDED = "Selection added first word";
        public static final String EVENT_SELECTION_WORD_ADDED_FROM_SEARCH = "Selection added word from search";
    }

    /**
     * Seen names all start with "Card welcome" followed by the card name; the bottom subscribe tap
     * puts "bottom" where the others put a card name, so it shares no per-card prefix.
     */
    public static class Welcome {
        public static final String EVENT_WELCOME_SEEN = "Card welcome seen";
        public static final String EVENT_WELCOME_SEEN_PLAN = "Card welcome Plan seen";
        public static final String EVENT_WELCOME_SEEN_RATE = "Card welcome Rate seen";
        public static final String EVENT_WELCOME_SEEN_START = "Card welcome Start seen";
        public static final String EVENT_WELCOME_SEEN_REGISTER = "Card welcome Register seen";
        public static final String EVENT_WELCOME_SEEN_SALE = "Card welcome Sale seen";
        public static final String EVENT_WELCOME_SEEN_EXPIRE = "Card welcome Expire seen";
        public static final String EVENT_WELCOME_SEEN_TIMER = "Card welcome Timer seen";
        public static final String EVENT_WELCOME_SEEN_FRY = "Card welcome Fry seen";

        public static final String EVENT_WELCOME_TAP_BOTTOM_SUBSCRIBE = "Card welcome bottom clicked subscribe";
        public static final String EVENT_WELCOME_TAP_SALE = "Card welcome Sale clicked";
        public static final String EVENT_WELCOME_TAP_EXPIRE = "Card welcome Expire clicked subscribe";
        public static final String EVENT_WELCOME_TAP_RATE = "Card welcome Rate clicked";
        public static final String EVENT_WELCOME_TAP_REGISTER = "Card welcome Register clicked";
        public static final String EVENT_WELCOME_TAP_TIMER = "Card welcome Timer clicked";
        public static final String EVENT_WELCOME_TAP_FRY_SUBSCRIBE = "Card welcome Fry clicked subscribe";
    }

    public static class Invite {
        public static final String EVENT_FB_INVITE = "Invite done Facebook";
        public static final String EVENT_FB_INVITE_TAP = "Facebook invite clicked";
    }

    /**
     * Tap and done names per network; the done names for Facebook, Twitter and VK each begin with
     * the text of EVENT_PREFIX_SHARE_DONE followed by a space and a capitalised network name.
     */
    public static class Share {
        public static final String EVENT_SHARE_FB_TAP = "Share clicked Facebook";
        public static final String EVENT_SHARE_SIDE_MENU_FB_TAP = "Share clicked side menu Facebook";
        public static final String EVENT_SHARE_FB_DONE = "Share done Facebook";
        public static final String EVENT_SHARE_TWITTER_TAP = "Share clicked Twitter";
        public static final String EVENT_SHARE_SIDE_MENU_TT_TAP = "Share clicked side menu Twitter";
        public static final String EVENT_SHARE_TWITTER_DONE = "Share done Twitter";
        public static final String EVENT_SHARE_DAYS_TAP = "Share days clicked";
        public static final String EVENT_SHARE_DAYS_SIDE_MENU_TAP = "Share days clicked side menu";

        public static final String EVENT_SHARE_VK_TAP = "Share clicked VK";
        public static final String EVENT_SHARE_SIDE_MENU_VK_TAP = "Share clicked side menu VK";

        public static final String EVENT_SHARE_VK_DONE = "Share done VK";

        /**
         * Bare prefix without a trailing space: "Share done" + " " +
         * getSourceString(Source.SOURCE_FB) gives "Share done facebook", which differs in case
         * from EVENT_SHARE_FB_DONE.
         */
        public static final String EVENT_PREFIX_SHARE_DONE = "Share done";
    }

    public static class Search {
        public static final String EVENT_SEARCH_WORD_CARD_SEEN = "Search card opened";
        public static final String EVENT_SEARCH_OPENED = "Search opened";
        public static final String EVENT_SEARCH_TAP = "Search clicked";

        public static final String EVENT_WORD_ADDED_VIA_SEARCH = "Word added via search";
        public static final String EVENT_WORD_ADDED_VIA_SEARCH_LIST = "Word added via search list";
        public static final String EVENT_WORD_ADDED_VIA_SEARCH_CARD = "Word added via search card";
    }

    public static class Settings {
        public static final String EVENT_AUTOSOUND_ENABLE = "Autosound enable";
        public static final String EVENT_AUTOSOUND_DISABLE = "Autosound disable";
        public static final String EVENT_AUTOSELECTION_ENABLE = "Autoselection enable";
    }

    public static class Player {
        public static final String EVENT_PLAYER_OPENED = "Player opened";
        public static final String EVENT_PLAYER_STARTED = "Player started";
    }

    public static class Navigation {
        public static final String EVEN_OPENED_LEADERBOARD = "Opened Leaderboard";
        public static final String EVENT_ACCOUNT_OPENED = "Opened Account";
        public static final String EVENT_OPENED_ACHIEVEMENTS = "Opened Achievements";
        public static final String EVENT_OPENED_SUBSCRIPTION = "Opened Subscription";
        public static final String EVENT_OPENED_MAIN_SECTION = "Opened Main Section";
        public static final String EVENT_SETTINGS_OPENED = "Opened Settings";
    }

    /**
     * Sources an event can be attributed to; each constant other than SOURCE_NONE has its own
     * label among the SOURCE_ strings below, and SOURCE_NONE has none.
     */
    public enum Source {
        SOURCE_VK,
        SOURCE_GP,
        SOURCE_OK,
        SOURCE_TT,
        SOURCE_FB,
        SOURCE_EASY,
        SOURCE_NONE
    }

    /**
     * Resolves a Source to its label with a switch that names all seven constants, e.g. SOURCE_GP
     * gives "G+" and SOURCE_NONE gives ""; a null argument throws NullPointerException, since
     * switching on a null enum reference does.
     */
    public static String getSourceString(Source source) {
        switch (source) {
            case SOURCE_EASY:
                return FlurryAnalyticsEvents.SOURCE_EASY;
            case SOURCE_FB:
                return FlurryAnalyticsEvents.SOURCE_FB;
            case SOURCE_GP:
                return FlurryAnalyticsEvents.SOURCE_GP;
            case SOURCE_NONE:
                return "";
            case SOURCE_OK:
                return FlurryAnalyticsEvents.SOURCE_OK;
            case SOURCE_TT:
                return FlurryAnalyticsEvents.SOURCE_TT;
            case SOURCE_VK:
                return FlurryAnalyticsEvents.SOURCE_VK;
        }
        // Reached only by a Source constant with no case above, which none of the current seven
        // is; javac still needs this return because it does not treat a switch statement over an
        // enum as covering every value.
        return "";
    }

    /**
     * Maps an account type onto the same labels as getSourceString, so an account and a Source for
     * the same network give equal text, e.g. GOOGLE and SOURCE_GP both give "G+"; a null account
     * type throws NullPointerException from the switch.
     */
    public static String getSourceStringForAccountType(AuthManager.AccountType accountType) {
        switch (accountType) {
            case EASY:
                return FlurryAnalyticsEvents.SOURCE_EASY;
            case FACEBOOK:
                return FlurryAnalyticsEvents.SOURCE_FB;
            case GOOGLE:
                return FlurryAnalyticsEvents.SOURCE_GP;
            case OK:
                return FlurryAnalyticsEvents.SOURCE_OK;
            case TWITTER:
                return FlurryAnalyticsEvents.SOURCE_TT;
            case VK:
                return FlurryAnalyticsEvents.SOURCE_VK;
        }
        // An account type not named in the six cases above returns an empty string, the same value
        // SOURCE_NONE gets, so callers cannot tell an unlisted type from no source by the result
        // alone.
        return "";
    }

    /**
     * Declared after the methods that return them, which is legal because static methods read them
     * only when called, and as compile-time constants they are inlined anyway; most labels are
     * lower case, but the Google one is "G+".
     */
    public static final String SOURCE_VK = "vk";
    public static final String SOURCE_GP = "G+";
    public static final String SOURCE_OK = "odnoklassniki";
    public static final String SOURCE_TT = "twitter";
    public static final String SOURCE_FB = "facebook";
    public static final String SOURCE_EASY = "easy";

    /**
     * Ends with a colon and space so that appending a variation name gives text such as "A/B
     * variation received: B"; the disabled name below has no trailing separator.
     */
    public static final String EVENT_AB_VARIATION_RECEIVED = "A/B variation received: ";
    public static final String EVENT_AB_TEST_DISABLED = "A/B test disabled";
}
