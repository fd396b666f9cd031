/*
 * Catalog of the string names under which settings and app state are stored, plus one array of
 * audio pause lengths, grouped into nested static classes by area: one-time markers, user
 * preferences, support prompts, account data, session state and subscription state. Nothing here
 * has behavior. The Support, Account, Session and Subscription groups each carry a file-name
 * constant alongside the field names kept in that file. The string values, not the Java names, are
 * what get stored, so a changed value stops matching data saved under the old one.
 */
package com.evnedor.android.preferences;

/**
 * Holds no instance state and is used only through its nested classes, as in
 * SettingFields.Preferences.WORDS_PER_DAY.
 */
public class SettingFields {

    // single times data
    public static class SingleTime {

        // data field for application versions, on which user was
        public static final String FIELD_INSTALLED_VERSIONS = "installed_versions";

        // field for indicating one time algorithm ran
        public static final String FIELD_ONE_TIME_17 = "one_time_17";

        // Analytics fields
        public static final String FIELD_ANALYTICS_FIRST_LAUNCH_SENT = "analytics_first_launch_sent";
        /**
         * The constant name and the stored string differ; when tracing saved data, search by the
         * string.
         */
        public static final String FIELD_HAS_ALIASED = "has_mixpanel_aliased";

        // Fields for holding failed purchases
        public static final String FIELD_FAILED_SUBSCRIPTIONS = "one_time_17";
    }

    // user preferences fields
    public static class Preferences {
        /**
         * User-adjustable settings. All keys in this group but one are public, so code in other
         * packages can use them.
         */
        public static final String WORDS_PER_DAY = "words_per_day";

        // pauses in audio player fields
        public static final String PLAYER_PAUSE_LENGTH = "player_pause_length";
        /**
         * Declared without an access modifier, so only classes in com.evnedor.android.preferences
         * can use this key.
         */
        static final String PLAYER_PAUSE_BETWEEN_WORDS_LENGTH = "player_pause_between_words_length";

        // audio download settings
        public static final String AUDIO_DOWNLOAD_3G = "audio_download_3g";
        /**
         * A separate key beside AUDIO_DOWNLOAD_3G, stored under its own name rather than inside
         * that entry.
         */
        public static final String AUDIO_DOWNLOAD_3G_DAYS = "audio_download_3g_dayscount";

        // player options
        public static final String PLAYER_ORIGINAL_FIRST = "player_original_first";

        // top level fields for reminders settings
        public static final String REMINDERS_ENABLED = "reminders_enabled";
        public static final String REMINDERS_SCHEDULE = "reminders_schedule";

        /**
         * Stored keys match case-sensitively, so this mixed-case string must stay exactly as
         * written to keep reading values saved earlier.
         */
        public static final String REMINDERS_FORMAT = "REMINDERS_format";
        public static final String REMINDERS_FORMAT_SINGLE_WORD = "single_word";
        public static final String REMINDERS_FORMAT_ALL_WORDS = "all_words";

        // subfields for reminders settings
        public static final String REMINDERS_PER_DAY = "reminders_per_day";
        /**
         * Start and end of the reminder window are two independent keys; nothing in this class
         * ties them together or orders them.
         */
        public static final String REMINDERS_SHOW_FROM = "reminders_show_from";
        public static final String REMINDERS_SHOW_TO = "reminders_show_to";

        // options for audio pauses
        public static final float[] pauseOptions = new float[] { 0, 0.5f, 1, 1.5f, 2, 2.5f };
    }

    // support and suggestions information
    public static class Support {

        // file reference
        static final String PREFERENCES_SUPPORT_INFO = "support_info";

        // data fields
        static final String FIELD_LAST_SHOWN_ENCOURAGEMENT = "last_shown_encouragement";
        /**
         * Every key in Support lacks an access modifier, so although the class is public, its keys
         * are visible only inside this package.
         */
        static final String FIELD_LAST_SHOWN_DISCOURAGEMENT = "last_shown_discouragement";
        static final String FIELD_SEEN_PURCHASE_OFFER = "seen_purchase_offer";

        static final String FIELD_IS_FIRST_START = "is_first_start";

        // linguistic profile data fields
        static final String FIELD_HAS_LINGUISTIC_PROFILE = "has_linguistic_profile";
        static final String FIELD_LUNGUISTIC_PROFILE_LAST_SHOWN_DAY = "linguistic_profile_last_shown_day";
        static final String FIELD_LUNGUISTIC_PROFILE_COMPLETENESS_LEVEL = "linguistic_profile_completeness_level";
        static final String FIELD_LAST_SEEN_LINGUISTIC_PROFILE_COMPLETION = "last_seen_linguistic_profile_completion";

        // clicking data fields
        static final String FIELD_CLICKED_DONT_OFFER_PURCHASE = "clicked_dont_offer_purchase";
        /**
         * One do-not-offer flag per prompt. The review prompt's flag lives in Session as
         * FIELD_CLICKED_DONT_OFFER_REVIEW instead, where it is public.
         */
        static final String FIELD_CLICKED_DONT_OFFER_PROMOCODE = "clicked_dont_offer_promocode";
        static final String FIELD_CLICKED_DONT_OFFER_INVITES = "clicked_dont_offer_invites";
        static final String FIELD_CLICKED_DONT_OFFER_LIKE = "clicked_dont_offer_like";
        static final String FIELD_CLICKED_DONT_OFFER_SHARING = "clicked_dont_offer_sharing";

        // fields for study speed
        static final String FIELD_HAS_STUDY_TEMPO = "has_study_tempo";

        /**
         * The leaderboard keys drop the FIELD_ prefix but sit in the same group as the other
         * support keys.
         */
        static final String LEADERBOARD_INFO = "leaderboard_info";

        /**
         * One last-seen position per ranking, each its own key: day, week, month and friends.
         */
        static final String LEADERBOARD_LAST_SEEN_POSITION_DAY = "leaderboard_last_seen_position_day";
        static final String LEADERBOARD_LAST_SEEN_POSITION_WEEK = "leaderboard_last_seen_position_week";
        static final String LEADERBOARD_LAST_SEEN_POSITION_MONTH = "leaderboard_last_seen_position_month";
        static final String LEADERBOARD_LAST_SEEN_POSITION_FRIENDS = "leaderboard_last_seen_position_friends";

        static final String LEADERBOARD_LAST_SEEN_CHANGE = "leaderboard_last_seen_change";

        static final String LEADERBOARD_LAST_SEEN_SCORE = "leaderboard_last_seen_score";

    }

    // account data
    public static class Account {

        // files
        public static final String PREFERENCES_ACCOUNT_INFO = "account_info";

        // fields
        public static final String FIELD_IS_LOGGED_IN = "isLoggedIn";
        /**
         * All Account keys are public. Profile keys use plain lowercase strings, while login,
         * network and token keys use camelCase values such as isLoggedIn, and that exact casing is
         * what gets stored.
         */
        public static final String FIELD_NAME = "name";
        public static final String FIELD_USERNAME = "username";
        public static final String FIELD_GENDER = "gender";
        public static final String FIELD_SURNAME = "surname";
        public static final String FIELD_EMAIL = "email";
        public static final String FIELD_PHONE = "phone";
        public static final String FIELD_USERPIC = "userpic";
        public static final String FIELD_CITY = "city";

        /**
         * One id key per network, each stored under a camelCase string ending in NativeId. Only
         * FIELD_OK_TOKEN and FIELD_VK_NATIVE_ACCESS_TOKEN add token keys next to them.
         */
        public static final String FIELD_VK_ID = "vkNativeId";
        public static final String FIELD_FB_ID = "fbNativeId";
        public static final String FIELD_OK_ID = "okNativeId";
        public static final String FIELD_OK_TOKEN = "okNativeToken";
        public static final String FIELD_GPLUS_ID = "gPlusNativeId";
        public static final String FIELD_VK_NATIVE_ACCESS_TOKEN = "vkNativeAccessToken";
        public static final String FIELD_AUTH_NEEDED_NETWORKS = "authNeededNetworks";

        // birth date parts
        public static final String FIELD_BIRTH_DAY = "birth_day";
        /**
         * The birth date is kept both as three parts (day, month, year) and as the single
         * FIELD_BIRTH_DATE key. Nothing in this class keeps them in step.
         */
        public static final String FIELD_BIRTH_MONTH = "birth_month";
        public static final String FIELD_BIRTH_YEAR = "birth_year";

        // birth date field
        public static final String FIELD_BIRTH_DATE = "birth_date";

        public static final String FIELD_TWITTER_EXTRA_AUTH_INFO = "twitterExtraAuthInfo";

        /**
         * The stored strings differ from the constant names: FIELD_APP_KEY is stored as appKey and
         * FIELD_APP_ID as applicationId.
         */
        public static final String FIELD_APP_KEY = "appKey";
        public static final String FIELD_APP_ID = "applicationId";

        /**
         * Stored as accessToken and paired with FIELD_KEY_EXPIRATION_DATE, which is stored as
         * accessTokenExpirationDate.
         */
        public static final String FIELD_AUTHORIZATION_KEY = "accessToken";

        public static final String FIELD_KEY_EXPIRATION_DATE = "accessTokenExpirationDate";
    }

    /**
     * Keys kept in the file named by PREFERENCES_SESSIONS_INFO, which is declared at the end of
     * this class; every member is public.
     */
    public static class Session {

        // field for PREFERENCES_SESSIONS_INFO
        public static final String FIELD_LAST_SENT_VERSION_ID = "last_sent_versionid";
        public static final String FIELD_APP_REGISTERED = "app_registered";

        public static final String FIELD_USER_ID = "user_id";
        public static final String FIELD_USER_PASSWORD = "user_password";
        public static final String FIELD_USER_ACCOUNT_ID = "user_account_id";

        public static final String FIELD_NATIVE_LANGUAGE_ID = "native_language_id";
        public static final String FIELD_CURRENT_LANGUAGE_PAIR_ID = "current_language_pair_id";

        /**
         * Each word bucket gets its own key: tomorrow, today, today's expired, later and
         * brainboost.
         */
        public static final String FIELD_TOMORROW_WORDS = "tomorrow_words";
        public static final String FIELD_TODAY_WORDS = "today_words";

        public static final String FIELD_TODAY_EXPIRED_WORDS = "today_expired_words";
        public static final String FIELD_LATER_WORDS = "later_words";
        public static final String FIELD_BRAINBOOST_WORDS = "brainboost_words";

        /**
         * The first launch is recorded three ways under separate keys: a flag, a date and an
         * integer date.
         */
        public static final String FIELD_FIRST_LAUNCH = "first_launch";
        public static final String FIELD_FIRST_LAUNCH_DATE = "first_launch_date";
        public static final String FIELD_FIRST_LAUNCH_DATE_INT = "first_launch_date_int";

        /**
         * Push constants map to strings containing sync, so FIELD_USER_LAST_PUSH_TIME is stored as
         * user_last_sync_time. The progress and statistics push keys follow the same pattern.
         */
        public static final String FIELD_USER_LAST_PUSH_TIME = "user_last_sync_time";
        public static final String FIELD_USER_LAST_FETCH_TIME = "user_last_fetch_time";

        public static final String FIELD_USER_INFO_SENT = "user_info_sent";

        public static final String FIELD_PERSONAL_DATA_USAGE_APPROVED = "personal_data_usage_approved";

        public static final String FIELD_PROGRESS_LAST_PUSH_TIME = "progress_last_sync_time";
        public static final String FIELD_PROGRESS_LAST_FETCH_TIME = "progress_last_fetch_time";

        public static final String FIELD_STATISTICS_LAST_PUSH_TIME = "statistics_last_sync_time";

        /**
         * Migration markers are separate keys: state_migrate_done here, and migrate_done,
         * multilang_migration_done and recalculate_done below.
         */
        public static final String FIELD_STATE_MIGRATE_DONE = "state_migrate_done";

        public static final String FIELD_FRIENDS_COUNT = "friends_count";

        public static final String FIELD_INVITES_COUNT = "invites_count";

        /**
         * Per-network share counts plus the overall FIELD_SHARED_TIMES, each stored as a separate
         * key.
         */
        public static final String FIELD_SHARED_TIMES_FACEBOOK = "shared_times_facebook";
        public static final String FIELD_SHARED_TIMES_TWITTER = "shared_times_twitter";
        public static final String FIELD_SHARED_TIMES_VK = "shared_times_vk";

        public static final String FIELD_SHARED_TIMES = "shared_times";

        public static final String FIELD_SEEN_REVIEW_OFFER = "seen_review_offer";

        public static final String FIELD_MIGRATE_DONE = "migrate_done";

        public static final String FIELD_MULTILANG_MIGRATION_DONE = "multilang_migration_done";
        public static final String FIELD_RECALCULATE_DONE = "recalculate_done";

        // words picking fields
        public static final String FIELD_SELECTION_PICKED_WORDS_TODAY = "today_selection_picked_words";
        public static final String FIELD_SELECTION_PICKED_WORDS_TOMORROW = "today_selection_picked_tomorrow";

        // fields for info about clicking on “don't offer to review” button
        public static final String FIELD_CLICKED_DONT_OFFER_REVIEW = "clicked_dont_offer_review";

        // field for holding user geolocation
        public static final String FIELD_GEOLOCATION = "geolocation";

        // field for invited times
        public static final String FIELD_INVITED_TIMES = "invited_times";

        // field for showing does user have invited friends earlier
        public static final String FIELD_HAS_INVITED_FRIENDS = "has_invited_friends";

        // field for storing app id
        public static final String FIELD_APP_UNIQUE_KEY = "app_id";

        // field for storing the date user has seen the sale landing
        public static final String FIELD_SALE_LANDING_SEEN_DATE = "sale_landing_seen_date";

        // field for storing last date coupon points were seen
        public static final String FIELD_COUPON_POINTS_LAST_SEEN = "coupon_points_last_seen";

        // field for storing count of coupon points per step
        public static final String FIELD_COUPON_POINTS_PER_STEP = "coupon_points_per_step";

        public static final String MAX_SHOWN_VOCABULARY = "max_shown_vocabulary";

        // file reference
        public static final String PREFERENCES_SESSIONS_INFO = "sessions_info";
    }

    /**
     * Keys kept in the file named by PREFERENCES_SUBSCRIPTION_INFO; every member is public.
     */
    public static class Subscription {

        // file reference
        public static final String PREFERENCES_SUBSCRIPTION_INFO = "subscription_info";

        // subscription data fields
        public static final String FIELD_EXPIRATION_TIME = "expiration_time";
        public static final String FIELD_SUBSCRIPTION_TYPE = "subscription_type";
        public static final String FIELD_BONUS_DAYS = "bonus_days_count";
        public static final String FIELD_TRIAL_DAYS_USED = "trial_days_used";
        public static final String FIELD_TRIAL_PERIOD_USED = "trial_period_used";
        public static final String FIELD_TESTERS_BONUS_USED = "testers_bonus_used";
        /**
         * Stored as unsent_unlocks rather than a string matching the constant name; search by the
         * string when tracing saved data.
         */
        public static final String FIELD_UNSENT_PURCHASES = "unsent_unlocks";
        public static final String FIELD_BRAINBOOST_COUNT = "brainboost_count";

        /**
         * The only camelCase value in this group.
         */
        public static final String FIELD_LAST_SHARE_DATE = "lastShareDate";

        public static final String FIELD_SUBSCRIPTION_ACTIVE = "subscription_active";

        public static final String FIELD_HAS_PURCHASED_SUBSCRIPTION = "has_purchased_subscription";

        // last trial extension date field
        public static final String FIELD_LAST_TRIAL_EXTENSION_SENDING_DATE = "last_trial_extension_sending_date";

        // fields showing if "subscription time added" message was sent
        public static final String FIELD_SUBSCRIPTION_TIME_ADDED_SUBSCRIPTION_SENT = "subscription_time_added_sent";
        /**
         * Three sent flags, for subscription, bonus and first run; only the first two have
         * matching data keys below.
         */
        public static final String FIELD_SUBSCRIPTION_TIME_ADDED_BONUS_SENT = "subscription_time_added_bonus_sent";
        public static final String FIELD_SUBSCRIPTION_TIME_ADDED_FIRST_RUN_SENT = "subscription_time_added_first_run_sent";

        // fields showing details about last "subscription time added" post
        public static final String FIELD_SUBSCRIPTION_TIME_ADDED_SUBSCRIPTION_DATA = "subscription_time_added_data";
        public static final String FIELD_SUBSCRIPTION_TIME_ADDED_BONUS_DATA = "subscription_time_added_bonus_data";

        /**
         * One sent flag per event kind, each its own key.
         */
        public static final String FIELD_SUBSCRIPTION_CANCELLED_EVENT_SENT = "subscription_cancelled_event_sent";
        public static final String FIELD_TRIAL_MONTH_SUBSCRIPTION_EVENT_SENT = "trial_month_subscription_event_sent";
        public static final String FIELD_TRIAL_YEAR_SUBSCRIPTION_EVENT_SENT = "trial_year_subscription_event_sent";

        /**
         * Stored as subscription_discount; the analytics discount key below is a separate entry.
         */
        public static final String FIELD_SUBSCRIPTION_DISCOUNT_AVAILABLE = "subscription_discount";

        // subscription analytics fields
        // user subscription type
        public static final String FIELD_ANALYTICS_SUBSCRIPTION_TYPE = "analytics_subscription_type";
        // user subscription discount
        public static final String FIELD_ANALYTICS_SUBSCRIPTION_DISCOUNT = "analytics_subscription_discount";

        /**
         * Stored as purchase_abtest_variation, which differs from the constant name.
         */
        public static final String FIELD_PURCHASE_AB_TEST_VARIATION = "purchase_abtest_variation";

    }
}
