/*
 * Static accessors that read and write the app's persisted state through Android
 * SharedPreferences, spread over several named files: user settings in
 * "com.evnedor.android_preferences", login and token data in "account_info", purchase and trial
 * state in "subscription_info", sync times and one-off flags in "sessions_info", and leaderboard
 * markers in "leaderboard_info". Most methods open their file with MODE_MULTI_PROCESS, and writes
 * go through commit(), so a value is on disk when the setter returns. Many keys end in "_" plus
 * the current language pair id from LanguagesManager, which keeps one value per pair; a getter
 * sees a setter's value only while the same pair is current. Some setters chain into others:
 * setting the base list or course id also updates the used list type and can raise an EventManager
 * event.
 */
package com.evnedor.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.analytics.FlurryAnalyticsEvents;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.database.models.List;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.managers.AuthManager;
import com.evnedor.android.subscription.SubscriptionManager;
import com.evnedor.android.sync.EventManager;
import com.vk.sdk.VKAccessToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {
	
	/* Fields */
	public static final String FIELD_REG_ID = "registration_id";
    /**
     * Key in the GCM file that holds the app version code; setGcmInfo stores it together with the
     * registration id.
     */
    public static final String FIELD_APP_VERSION = "appVersion";
    public static final String FIELD_SUBSCRIPTION_LAST_FREEZE_DAY_ADD_DATE = "lastFreezeDayAddDate";
	/**
	 * Key prefix for the used list type; the stored key adds "_" plus the current language pair
	 * id, and the value is either "base" or "test".
	 */
	private static final String CURR_USED_LIST_TYPE = "usedListType";

		
	/* Preferences */
	public static final String PREFERENCES_GCM_INFO = "gcm_info";
    /**
     * Name of the preference file for A/B test values, which getAbTestPreference and
     * setAbTestPreference address by prefName.
     */
    public static final String PREFERENCES_ABTEST_INFO = "abtest_info";

    /* Identificators */
    public static final String CURR_COURSE_ID = "current_course_id";
    /**
     * Key prefix for the chosen base list id. setCurrentBaseListId appends "_" plus the pair id,
     * while getCurrentBaseListId builds the same key from the literal "current_base_list_id_", so
     * the two must stay in step if this text changes.
     */
    public static final String CURR_BASE_LIST_ID = "current_base_list_id";
    /**
     * Used in two ways: with the language pair suffix for the per-pair title, and bare for the
     * shared fallback title that setCurrentBaseListName writes.
     */
    private static final String CURR_BASE_LIST_TITLE = "current_base_list_title";
    
    public static final int CURR_WORD_ID_LIST = 2;
    public static final int LAST_WORD_ID_LIST = 1;
    public static final int CURR_LIST_ID = 3;
    public static final int USER_LAST_LIST_ID = 5;
    
    
    /* Preference manipulators */
    public static int getPreference(String key, int defValue){
        // The getPreference and setPreference overloads reach the settings file through the static
        // EvneDorApplication.app rather than a caller's Context, so they work without one but need
        // that field to be set first.
        SharedPreferences preferences = EvneDorApplication.app.getSharedPreferences
                ("com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
        return preferences.getInt(key, defValue);
    }

    public static String getPreference(String key, String defValue){
        SharedPreferences preferences = EvneDorApplication.app.getSharedPreferences
                ("com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);;
        return preferences.getString(key, defValue);
    }

    public static boolean getPreference(String key, boolean defValue){
        SharedPreferences preferences = EvneDorApplication.app.getSharedPreferences
                ("com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);;
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Writes one boolean and commits at once; among these overloads only booleans have a setter.
     */
    public static void setPreference(String key, boolean value){
        SharedPreferences preferences = EvneDorApplication.app.getSharedPreferences
                ("com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean(key, value).commit();
    }


    /* Items per day */
    public static int getWordsPerDayAmount(Context context){
		// Daily word target, 10 when never set; getNotificationsDelay also uses it to space
		// reminders.
		SharedPreferences preferences = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
		return preferences.getInt("words_per_day", 10);
	}

    /* Current list id */
    public static int getCurrentBaseListId(Context context){

        // The default is the cache layer's default BASE list for the current language pair. Java
        // evaluates that argument before getInt runs, so the lookup happens on every call, even
        // when a stored value exists.
        SharedPreferences preferences = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
        return preferences.getInt("current_base_list_id_" + LanguagesManager.getCurrentLanguagePairId(),
                EvneDorApplication.getCacheLayer().getDefaultListIdForCurrentLanguagePair(List.ListType.BASE));
    }


    /**
     * The title falls back in two steps: first the title stored for the current language pair,
     * then the pair-less title written by setCurrentBaseListName, and last a fixed default string.
     */
    public static String getCurrentBaseListTitle(Context context){
    	SharedPreferences preferences = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
    	return preferences.getString(CURR_BASE_LIST_TITLE + "_" + LanguagesManager.getCurrentLanguagePairId(),
    			preferences.getString(CURR_BASE_LIST_TITLE, "Начальный уровень"));
    }
        
    /**
     * Convenience form that always raises the list-changed event.
     */
    public static void setCurrentBaseListId(Context context, int listId){
        setCurrentBaseListId(context, listId, true);
    }

    /**
     * Stores the list id for the current language pair, plus the list's name when the cache layer
     * knows the list. Both go out in one commit, so the id is already saved when
     * EventManager.basicListChanged runs. The used list type is then set to BASE in a second
     * commit.
     */
    public static void setCurrentBaseListId(Context context, int listId, boolean generateEvent){
        SharedPreferences p = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor pEditor = p.edit();
        List listInfo = EvneDorApplication.getCacheLayer().getListInfo(listId);
        // A null from the cache leaves the stored title as it was, so an unknown id keeps the
        // previous list's title.
        if (listInfo != null) {
            pEditor.putString(CURR_BASE_LIST_TITLE + "_" + LanguagesManager.getCurrentLanguagePairId(), listInfo.name);
        }
        pEditor.putInt(CURR_BASE_LIST_ID + "_" + LanguagesManager.getCurrentLanguagePairId(), listId);
        pEditor.commit();
        if (generateEvent) EventManager.basicListChanged(listId);
        SettingsManager.setUsedListType(context, List.ListType.BASE);
    }
    
    /**
     * Writes only the pair-less title, which getCurrentBaseListTitle falls back to when the
     * current pair has no title of its own; per-pair titles are not touched.
     */
    public static void setCurrentBaseListName(Context context, String title){
        SharedPreferences p = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor pEditor = p.edit();
        pEditor.putString(CURR_BASE_LIST_TITLE, title);
        pEditor.commit();
    }

    /**
     * Only the exact string "base" maps to BASE; any other stored value, including "test", maps to
     * TEST. With nothing stored for the current pair, the default "base" gives BASE.
     */
    public static List.ListType getUsedListType(Context context){
	    SharedPreferences preferences = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
        String result = preferences.getString(CURR_USED_LIST_TYPE + "_" + LanguagesManager.getCurrentLanguagePairId(), "base");
        return (result.equals("base") ? List.ListType.BASE : List.ListType.TEST);
    }

	/**
	 * Stores "test" for TEST and "base" for every other value, matching the string that
	 * getUsedListType compares against.
	 */
	public static void setUsedListType(Context context, List.ListType listType) {
		SharedPreferences p = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pEditor = p.edit();
        String type = "base";
        if (listType == List.ListType.TEST) {
            type = "test";
        }
		pEditor.putString(CURR_USED_LIST_TYPE + "_" + LanguagesManager.getCurrentLanguagePairId(), type);
		pEditor.commit();
	}

    /**
     * -1 means no course. It is the default here and the value that setCurrentCourseId treats as
     * no course.
     */
    public static int getCurrentCourseId(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
		return preferences.getInt(CURR_COURSE_ID + "_" + LanguagesManager.getCurrentLanguagePairId(), -1);
	}
        
    public static void setCurrentCourseId(Context context, int listId){
        setCurrentCourseId(context, listId, true);
    }
	
    /**
     * Stores the course id for the current language pair and, if asked, raises the same
     * EventManager.basicListChanged event the base list setter uses, passing the course id. Any id
     * other than -1 switches the used list type to TEST. For example, setCurrentCourseId(ctx, 42)
     * stores 42, fires the event and writes "test".
     */
    public static void setCurrentCourseId(Context context, int listId, boolean generateEvent){
        SharedPreferences p = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor pEditor = p.edit();
        pEditor.putInt(CURR_COURSE_ID + "_" + LanguagesManager.getCurrentLanguagePairId(), listId);
        pEditor.commit();

        if (generateEvent) EventManager.basicListChanged(listId);
        if (listId != -1) {
            SettingsManager.setUsedListType(context, List.ListType.TEST);
        }
        else {
        	// no course chosen: fall back to the base list
        	SettingsManager.setUsedListType(context, List.ListType.BASE);
        }
    }

    /**
     * The stored value is an index into SettingFields.Preferences.pauseOptions, not a length. The
     * default index is 2, and a stored index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static float getPlayerPauseLength(Context context) {
        return SettingFields.Preferences.pauseOptions[context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS).getInt("player_pause_length", 2)];
    }

    /**
     * Uses the same index scheme as getPlayerPauseLength, with default index 1.
     */
    public static float getPlayerPauseBetweenWordsLength(Context context) {
        return SettingFields.Preferences.pauseOptions[context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS).getInt("player_pause_between_words_length", 1)];
    }

    public static boolean isPlayerOriginalFirst(Context context) {
        return context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS).getBoolean("player_original_first", false);
    }
	
	
    /* Reminders per day */
    public static boolean getNotificationsEnabled(Context context) {
        // Reminders are on by default; the Boolean is unboxed on return.
        Boolean enabled = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS).getBoolean("reminders_enabled", true);
        return enabled;
    }
	
    /**
     * Two reminders per day when never set; getNotificationsDelay divides by this value.
     */
    public static int getNotificationsPerDayAmount(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
		return preferences.getInt("reminders_per_day", 2);
	}

    /* Type of notification */
    public static String getNotificationsFormat(Context context){
		// Unlike its neighbours, this reads the Context's default SharedPreferences from
		// PreferenceManager instead of opening the named file with MODE_MULTI_PROCESS. The key has
		// upper-case letters, so whatever stores it must match exactly.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString("REMINDERS_format", "single_word");
	}
	
	
	/* Show_(day of week) */
	public static boolean canShowNotificationsToday(Context context, String day){
		SharedPreferences preferences = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
		// The day is one of the lowercase English names the settings screen stores in its set.
		// A set never stored counts as every day allowed.
		Set<String> days = preferences.getStringSet(SettingFields.Preferences.REMINDERS_SCHEDULE, null);
		return days == null || days.contains(day);
	}
	
	/* Time delay before next notification */
	public static long getNotificationsDelay(Context context){
	    // Returns the milliseconds to wait between reminders, or -1 when the allowed window is
	    // empty or reversed. The window from reminders_show_from to reminders_show_to, both
	    // "HH:MM", is turned into milliseconds, divided by words per day plus one, and then
	    // divided by reminders per day.
	    long delay;
		SharedPreferences preferences = context.getSharedPreferences(
		        "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
	    String from = preferences.getString("reminders_show_from", "10:00");
        String to = preferences.getString("reminders_show_to", "20:00");

        // Each value must be "HH:MM". Without a colon the array has one element and the [1] index
        // throws ArrayIndexOutOfBoundsException; non-digit parts throw NumberFormatException.
        String[] timeSplitedFrom = from.split(":");      
        String[] timeSplitedTo = to.split(":");
        
        // Minutes since midnight; for example, "10:30" gives 10 * 60 + 30 = 630.
        int absoluteMinutesFrom = Integer.parseInt(timeSplitedFrom[0]) * 60 + Integer.parseInt(timeSplitedFrom[1]);
        int absoluteMinutesTo = Integer.parseInt(timeSplitedTo[0]) * 60 + Integer.parseInt(timeSplitedTo[1]);
        
        int intervalTimeMinutes = absoluteMinutesTo - absoluteMinutesFrom; 
        // A window that ends at or before it starts, such as 22:00 to 06:00, counts as no window
        // at all, so overnight ranges give -1.
        if(intervalTimeMinutes <= 0)
            delay = -1;
		else {
            // Worked example with the defaults: 10:00 to 20:00 is 600 minutes, and 600 * 60 * 1000
            // = 36,000,000 ms.
            float delayFloat = intervalTimeMinutes*60.0f*1000.0f;

            int wordsCount = getWordsPerDayAmount(context);
            // A stored target of 0 is treated as the default 10, which gives a divisor of 11
            // instead of 1.
            if(wordsCount == 0)
                wordsCount = 10;

            // Continuing the example: 36,000,000 / (10 + 1) is about 3,272,727 ms, and dividing by
            // the default 2 reminders gives about 1,636,363 ms, roughly 27 minutes.
            delayFloat = delayFloat/(wordsCount+1);
            // This is float division, so a stored reminders_per_day of 0 yields infinity rather
            // than an exception, and the cast below turns that into Long.MAX_VALUE.
            delayFloat = delayFloat/getNotificationsPerDayAmount(context);

            // The cast truncates toward zero and drops any fractional millisecond.
            delay = (long)delayFloat;
        }
		
		return delay;
	}
	

	
	/* Check time interval */
	public static String getNotificationsTimeFrom(Context context){
	    // Returns the raw "HH:MM" start text, with the same "10:00" default that
	    // getNotificationsDelay and canShowNotificationsNow use.
	    SharedPreferences preferences = context.getSharedPreferences(
	            "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
	    return preferences.getString("reminders_show_from", "10:00");
	}
	
	/**
	 * Builds the window's start and end as Time values on the same calendar day as the given time,
	 * then checks that the time lies strictly between them.
	 */
	public static boolean canShowNotificationsNow(Context context, Time time){
		SharedPreferences preferences = context.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
		
		String from = preferences.getString("reminders_show_from", "10:00");
		String to = preferences.getString("reminders_show_to", "20:00");
		
		String[] timeFrom = from.split(":");
		String[] timeTo = to.split(":");
		
		Time tFrom = new Time();
        Time tTo = new Time();
		
        // The format yields day, month, year, hour, minute and second, separated by colons; only
        // the first three parts are used, to copy the date.
        String[] cTime = time.format("%d:%m:%Y:%H:%M:%S").split(":");

		// Time.set takes second, minute, hour, monthDay, month, year, with months counted from 0,
		// while %m gives 1 to 12, hence the -1. Seconds are set to 0, so with the default start a
		// time of exactly 10:00:00 is not after tFrom and gives false, while 10:00:01 gives true.
		tFrom.set(0, Integer.parseInt(timeFrom[1]), Integer.parseInt(timeFrom[0]), Integer.parseInt(cTime[0]), Integer.parseInt(cTime[1])-1, Integer.parseInt(cTime[2]));
		tTo.set(0, Integer.parseInt(timeTo[1]), Integer.parseInt(timeTo[0]), Integer.parseInt(cTime[0]), Integer.parseInt(cTime[1])-1, Integer.parseInt(cTime[2]));

		// Both comparisons are strict. A window that crosses midnight puts tTo before tFrom, so no
		// time passes both tests.
		if(time.after(tFrom) && time.before(tTo))
			return true;
		else
			return false;
	}
	
	
	

	/**
	 * Writes to a separate file named "words" in private mode, keyed by the decimal text of
	 * setting; for example, setting 3 with value 7 stores 7 under the key "3".
	 */
	public static void setSetting(Context context, int setting, int value){
		SharedPreferences p = context.getSharedPreferences("words", 0);
		SharedPreferences.Editor pEditor = p.edit();
		pEditor.putInt(""+setting, value);
		pEditor.commit();
	}

    /**
     * Delegates to the VK SDK, which reads its token from shared preferences under the given key.
     */
    public static VKAccessToken getVkAccessToken(Context ctx){
	    return VKAccessToken.tokenFromSharedPreferences(ctx, "vkNativeAccessToken");
    }
	/**
	 * False until true is stored under isLoggedIn in account_info.
	 */
	public static boolean isLoggedIn(Context c) {
		return c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS).getBoolean("isLoggedIn", false);
	}
	/**
	 * Counts as authorised when a non-empty native id is stored; a missing key reads as the empty
	 * string and so gives false.
	 */
	public static boolean isGplusAuthorised(Context c) {
		SharedPreferences p = c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
		return !(p.getString("gPlusNativeId", "").equals(""));
	}
	/**
	 * Same rule as isGplusAuthorised, for the fbNativeId key.
	 */
	public static boolean isFacebookAuthorised(Context c) {
		SharedPreferences p = c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
		return !(p.getString("fbNativeId", "").equals(""));
	}
	/**
	 * An empty string means no key is stored; the secret below follows the same rule.
	 */
	public static String getTwitterUserKey(Context c) {
		SharedPreferences p = c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
		return p.getString("twitterUserKey", "");
	}
	public static String getTwitterUserSecret(Context c) {
		SharedPreferences p = c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
		return p.getString("twitterUserSecret", "");
	}
	
	/**
	 * An int date in whatever form the caller passes; 0 when never stored.
	 */
	public static int getLastShareDate(Context c) {
		return c.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).getInt("lastShareDate", 0);
	}
	
	public static void setLastShareDate(Context c, int dateAsInt) {
		SharedPreferences.Editor pe = c.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putInt("lastShareDate", dateAsInt);
		pe.commit();
	}


    /**
     * Sync push and fetch times are longs in sessions_info, each 0 when never saved. Push keys end
     * in _sync_time and fetch keys end in _fetch_time.
     */
    public static long getProgressLastPushTime(Context c) {
        return c.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getLong("progress_last_sync_time", 0);
    }

    public static long getStatisticsLastPushtime(Context c) {
        return c.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getLong("statistics_last_sync_time", 0);
    }

    public static long getUserLastPushTime(Context c) {
        return c.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getLong("user_last_sync_time", 0);
    }

    public static long getProgressLastFetchTime(Context c) {
        return c.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getLong("progress_last_fetch_time", 0);
    }

    public static long getUserLastFetchTime(Context c) {
        return c.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getLong("user_last_fetch_time", 0);
    }

	/**
	 * Stored as a long; 0 when no id was saved.
	 */
	public static long getVkUserId(Context c) {
		return c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS).getLong("vkNativeId", 0);
	}
	
	/**
	 * Counter in subscription_info, 0 when unset; setBrainBoostCount overwrites it with the given
	 * value rather than adding to it.
	 */
	public static int getBrainBoostCount(Context c) {
		return c.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).getInt("brainboost_count", 0);
	}
	
	public static void setBrainBoostCount(Context c, int count) {
		SharedPreferences.Editor pe = c.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putInt("brainboost_count", count);
		pe.commit();
	}


    /**
     * Push-time savers store any value, including 0; the fetch-time savers below skip 0.
     */
    public static void saveProgressLastPushTime(Context ctx, long lastSyncTime) {
        SharedPreferences p = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor pe = p.edit();
        pe.putLong("progress_last_sync_time", lastSyncTime);
        pe.commit();
    }

    public static void saveStatisticsLastPushTime(Context ctx, long lastSyncTime) {
        SharedPreferences p = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor pe = p.edit();
        pe.putLong("statistics_last_sync_time", lastSyncTime);
        pe.commit();
    }

	public static void saveUserLastPushTime(Context ctx, long lastSyncTime) {
		SharedPreferences p = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putLong("user_last_sync_time", lastSyncTime);
		pe.commit();
	}

    /**
     * A 0 argument is ignored, so an earlier fetch time is kept rather than reset.
     */
    public static void saveProgressLastFetchTime(Context ctx, long lastSyncTime) {
        if (lastSyncTime != 0) {
            SharedPreferences p = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor pe = p.edit();
            pe.putLong("progress_last_fetch_time", lastSyncTime);
            pe.commit();
        }
    }

    public static void saveUserLastFetchTime(Context ctx, long lastSyncTime) {
        if (lastSyncTime != 0) {
            SharedPreferences p = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor pe = p.edit();
            pe.putLong("user_last_fetch_time", lastSyncTime);
            pe.commit();
        }
    }

    /**
     * False when the flag has never been stored in sessions_info.
     */
    public static boolean isAppRegistered(Context ctx) {
        return ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("app_registered", false);
    }

	/**
	 * Returns true while is_first_start is true or absent. Only a call with closeFirstSession true
	 * stores false, so callers can ask repeatedly during the first session and get true each time.
	 * Trace: on a fresh install, isFirstStart(c, false) gives true; isFirstStart(c, true) gives
	 * true and stores false; every later call gives false.
	 */
	public static boolean isFirstStart(Context context, boolean closeFirstSession) {
		boolean result = true;
		SharedPreferences p = context.getSharedPreferences("support_info", Context.MODE_MULTI_PROCESS);
		if (p.getBoolean("is_first_start", true) == true) {
			if (closeFirstSession) {
				p.edit().putBoolean("is_first_start", false).commit();
			}
		}
		else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns a fixed value without reading any preference; the context is not used.
	 */
	public static int getPurchaseAbTestVariation(Context context) {
		return 2;
	}

	/**
	 * Empty string when no picture path is stored.
	 */
	public static String getUserPicPath(Context context) {
		return context.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS).getString("userpic", "");
	}

	public static void setAbTestPreference(Context context, String prefName, int value) {
		SharedPreferences.Editor pe = context.getSharedPreferences(PREFERENCES_ABTEST_INFO, Context.MODE_MULTI_PROCESS).edit();
		pe.putInt(prefName, value);
		pe.commit();
	}

	/**
	 * 0 when the named value was never set.
	 */
	public static int getAbTestPreference(Context context, String prefName) {
		return context.getSharedPreferences(PREFERENCES_ABTEST_INFO, Context.MODE_MULTI_PROCESS).getInt(prefName, 0);
	}

	public static String getGcmRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES_GCM_INFO, Context.MODE_MULTI_PROCESS).getString(FIELD_REG_ID, "");
	}

	/**
	 * With Integer.MIN_VALUE as the default, no real version code matches until setGcmInfo has
	 * stored one.
	 */
	public static int getGcmAppVersion(Context context) {
		return context.getSharedPreferences(PREFERENCES_GCM_INFO, Context.MODE_MULTI_PROCESS).getInt(FIELD_APP_VERSION, Integer.MIN_VALUE);
	}

	/**
	 * Registration id and app version go out in a single commit.
	 */
	public static void setGcmInfo(Context context, String regId, int appVersion) {
		SharedPreferences.Editor pe = context.getSharedPreferences(PREFERENCES_GCM_INFO, Context.MODE_MULTI_PROCESS).edit();
		pe.putString(FIELD_REG_ID, regId);
		pe.putInt(FIELD_APP_VERSION, appVersion);
		pe.commit();
	}

	public static void setLastSentVersionId(Context context, String versionId) {
		SharedPreferences.Editor pe = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putString("last_sent_versionid", versionId);
		pe.commit();
	}

	public static String getLastSentVersionId(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getString("last_sent_versionid", "");
	}

	public static void setSubscriptionTimeAddedSent(Context context, boolean value) {
		SharedPreferences.Editor pe = context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putBoolean("subscription_time_added_sent", value);
		pe.commit();
	}

	/**
	 * Unlike most flags here, this one defaults to true, so an install that never wrote it reads
	 * as already sent.
	 */
	public static boolean getSubscriptionTimeAddedSent(Context context) {
		return context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).getBoolean("subscription_time_added_sent", true);
	}

	public static void setSubscriptionTimeAddedBonusSent(Context context, boolean value) {
		SharedPreferences.Editor pe = context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putBoolean("subscription_time_added_bonus_sent", value);
		pe.commit();
	}

	/**
	 * Also defaults to true when never written.
	 */
	public static boolean getSubscriptionTimeAddedBonusSent(Context context) {
		return context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).getBoolean("subscription_time_added_bonus_sent", true);
	}

	/**
	 * Free-form string stored as given; its getter returns an empty string when unset, as does the
	 * bonus data pair below.
	 */
	public static void setFieldSubscriptionTimeAddedSubscriptionData(Context context, String data) {
		SharedPreferences.Editor pe = context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putString("subscription_time_added_data", data);
		pe.commit();
	}

	public static String getFieldSubscriptionTimeAddedSubscriptionData(Context context) {
		return context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).getString("subscription_time_added_data", "");
	}

	public static void setFieldSubscriptionTimeAddedBonusData(Context context, String data) {
		SharedPreferences.Editor pe = context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putString("subscription_time_added_bonus_data", data);
		pe.commit();
	}

	public static String getFieldSubscriptionTimeAddedBonusData(Context context) {
		return context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).getString("subscription_time_added_bonus_data", "");
	}

	/**
	 * This first-run flag defaults to false, unlike the two sent flags above.
	 */
	public static boolean getSubscriptionTimeAddedFirstRunSent(Context context) {
		return context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).getBoolean("subscription_time_added_first_run_sent", false);
	}

	public static void setSubscriptionTimeAddedFirstRunSent(Context context, boolean value) {
		SharedPreferences.Editor pe = context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putBoolean("subscription_time_added_first_run_sent", value);
		pe.commit();
	}

	/**
	 * Ids are stored as decimal strings in a set kept per language pair, so duplicates collapse
	 * and list order is lost; an empty list stores an empty set.
	 */
	public static void setTodayExpiredWords(Context ctx, ArrayList<Long> pickedWords) {
		Set<String> selectedWordsSet = new HashSet<String>();
		for (Long word : pickedWords) {
			selectedWordsSet.add(String.valueOf(word));
		}
		SharedPreferences p = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putStringSet("today_expired_words_" + LanguagesManager.getCurrentLanguagePairId(), selectedWordsSet);
		pe.commit();
	}

	/**
	 * Parses the stored strings back into Longs; with nothing stored for the current pair, the
	 * result is an empty list. The order follows the set's iteration, not the order given to
	 * setTodayExpiredWords.
	 */
	public static ArrayList<Long> getTodayExpiredWordIds(Context ctx) {
		SharedPreferences p = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		Set<String> pickedWords = p.getStringSet("today_expired_words_" + LanguagesManager.getCurrentLanguagePairId(), new HashSet<String>());
		ArrayList<Long> words = new ArrayList<Long>();
		for (String word : pickedWords) {
			words.add(Long.valueOf(word));
		}
		return words;
	}

	/**
	 * Each clickedDontOffer method writes only true; the matching hasClickedDontOffer getters
	 * default to false.
	 */
	public static void clickedDontOfferReview(Context ctx) {
		SharedPreferences.Editor pe = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putBoolean("clicked_dont_offer_review", true);
		pe.commit();
	}

	public static boolean hasSeenReviewOffer(Context ctx) {
		return ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("seen_review_offer", false);
	}

	/**
	 * Marks the review offer as seen; hasSeenReviewOffer then returns true.
	 */
	public static void seenReviewOffer(Context ctx) {
		SharedPreferences.Editor pe = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putBoolean("seen_review_offer", true);
		pe.commit();
	}

	public static void clickedDontOfferLike(Context ctx) {
		SharedPreferences.Editor pe = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putBoolean("clicked_dont_offer_like", true);
		pe.commit();
	}

	public static void clickedDontOfferSharing(Context ctx) {
		SharedPreferences.Editor pe = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putBoolean("clicked_dont_offer_sharing", true);
		pe.commit();
	}

	public static void clickedDontOfferInvites(Context ctx) {
		SharedPreferences.Editor pe = ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putBoolean("clicked_dont_offer_invites", true);
		pe.commit();
	}

	/**
	 * This flag lives in subscription_info, unlike the offer flags in sessions_info;
	 * hasPurchasedSubscription reads it back.
	 */
	public static void purchasedSubscription(Context ctx) {
		SharedPreferences.Editor pe = ctx.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).edit();
		pe.putBoolean("has_purchased_subscription", true);
		pe.commit();
	}

	public static boolean hasClickedDontOfferLike(Context ctx) {
		return ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("clicked_dont_offer_like", false);
	}

	/**
	 * Written by setHasSeenPurchaseOffer, which, unlike the other offer setters, takes the value
	 * as an argument and can reset it to false.
	 */
	public static boolean hasSeenPurchaseOffer(Context ctx) {
		return ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("seen_purchase_offer", false);
	}

	public static boolean hasClickedDontOfferPurchase(Context ctx) {
		return ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("clicked_dont_offer_purchase", false);
	}

	public static boolean hasClickedDontOfferInvites(Context ctx) {
		return ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("clicked_dont_offer_invites", false);
	}

	public static boolean hasPurchasedSubscription(Context ctx) {
		return ctx.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).getBoolean("has_purchased_subscription", false);
	}

	public static boolean hasClickedDontOfferPromocode(Context ctx) {
		return ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("clicked_dont_offer_promocode", false);
	}

	public static boolean hasClickedDontOfferReview(Context ctx) {
		return ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("clicked_dont_offer_review", false);
	}

	public static boolean hasClickedDontOfferSharing(Context ctx) {
		return ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("clicked_dont_offer_sharing", false);
	}

	public static boolean hasSetStudytempo(Context ctx) {
		return ctx.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("has_study_tempo", false);
	}

	/**
	 * The key takes the pair id passed in, not the current one, so these profile methods can
	 * address any pair; migrateLinguisticProfile uses them with the id "1".
	 */
	public static int getLinguisticProfileCompletenessLevel(Context context, String languagePairId) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("linguistic_profile_completeness_level_" + languagePairId, 0);
	}

	public static void setLinguisticProfileCompletenessLevel(Context context, String languagePairId, int level) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("linguistic_profile_completeness_level_" + languagePairId, level);
		pe.commit();
	}

	public static int getLinguisticProfileLastShownDay(Context context, String languagePairId) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("linguistic_profile_last_shown_day_" + languagePairId, 0);
	}

	public static void setLinguisticProfileLastShownDay(Context context, String languagePairId, int level) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("linguistic_profile_last_shown_day_" + languagePairId, level);
		pe.commit();
	}

	/**
	 * Completion is stored as a float, 0 when unset.
	 */
	public static float getLastSeenLinguisticProfileCompletion(Context context, String languagePairId) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getFloat("last_seen_linguistic_profile_completion_" + languagePairId, 0f);
	}

	public static void setLastSeenLinguisticProfileCompletion(Context context, String languagePairId, float profileCompletionTo) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putFloat("last_seen_linguistic_profile_completion_" + languagePairId, profileCompletionTo);
		pe.commit();
	}

	public static int getLastShownEncouragement(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("last_shown_encouragement", 0);
	}

	public static void setLastShownEncouragement(Context context, int lastShownEncouragement) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("last_shown_encouragement", lastShownEncouragement);
		pe.commit();
	}

	public static int getLastShownDiscouragement(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("last_shown_discouragement", 0);
	}

	/**
	 * Stores its argument under last_shown_discouragement.
	 */
	public static void setLastShownDiscouragement(Context context, int lastShownEncouragement) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("last_shown_discouragement", lastShownEncouragement);
		pe.commit();
	}

	/**
	 * Account credentials are plain strings in account_info, each empty when unset.
	 */
	public static String getApplicationKey(Context c) {
		return c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS).getString("appKey", "");
	}

	public static void setApplicationKey(Context c, String value) {
		SharedPreferences p = c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
		p.edit().putString("appKey", value).commit();
	}

	/**
	 * The access token is kept under accessToken and its expiry text under
	 * accessTokenExpirationDate, both stored exactly as given.
	 */
	public static String getAuthorizationKey(Context c) {
		return c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS).getString("accessToken", "");
	}

	public static void setAuthorizationKey(Context c, String value) {
		SharedPreferences p = c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
		p.edit().putString("accessToken", value).commit();
	}

	public static String getKeyExpirationDate(Context c) {
		return c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS).getString("accessTokenExpirationDate", "");
	}

	public static void setKeyExpirationDate(Context c, String value) {
		SharedPreferences p = c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
		p.edit().putString("accessTokenExpirationDate", value).commit();
	}
	
	/**
	 * 0 when no application id is stored.
	 */
	public static int getApplicationId(Context c) {
		return c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS).getInt("applicationId", 0);
	}

	public static void setApplicationId(Context c, int value) {
		SharedPreferences p = c.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
		p.edit().putInt("applicationId", value).commit();
	}

	public static int getLandingSaleLastSeenDate(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("sale_landing_seen_date", 0);
	}

	public static void setLandingSaleLastSeenDate(Context context, int date) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("sale_landing_seen_date", date);
		pe.commit();
	}

	public static boolean hasInvitedFriends(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("has_invited_friends", false);
	}

	/**
	 * Takes no value and only ever sets the flag to true.
	 */
	public static void setHasInvitedFriends(Context context) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putBoolean("has_invited_friends", true);
		pe.commit();
	}

	public static boolean isUserInfoSent(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("user_info_sent", false);
	}

	public static void setUserInfoSent(Context context, boolean value) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putBoolean("user_info_sent", value);
		pe.commit();
	}

	/**
	 * Reads first_launch_date as a long. If the stored value is an int, getLong throws
	 * ClassCastException, and the catch reads it as an int and widens it to long. A missing value
	 * gives 0 on either path.
	 */
	public static long getFirstLaunchDate(Context context) {
		try{
			return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getLong("first_launch_date", 0);
		} catch (Exception e) {
			return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("first_launch_date", 0);
		}
	}

	/**
	 * Stores the current time in milliseconds and then, in a second commit through
	 * setFirstLaunchDateInt, the day as an int, so both forms are set together.
	 */
	public static void setFirstLaunchDate(Context context) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putLong("first_launch_date", System.currentTimeMillis());
		pe.commit();
		setFirstLaunchDateInt(context);
	}

	public static int getFirstLaunchDateInt(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("first_launch_date_int", 0);
	}

	/**
	 * The int form comes from Assistant.getDateAsInt and has its own key, separate from the
	 * millisecond value.
	 */
	public static void setFirstLaunchDateInt(Context context) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("first_launch_date_int", Assistant.getDateAsInt());
		pe.commit();
	}

	public static int getLastTrialExtensionSendingDate(Context context) {
		return context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).getInt("last_trial_extension_sending_date", 0);
	}

	/**
	 * Records today's date from Assistant.getDateAsInt; the caller passes no date.
	 */
	public static void setLastTrialExtensionSendingDate(Context context) {
		SharedPreferences p = context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("last_trial_extension_sending_date", Assistant.getDateAsInt());
		pe.commit();
	}

	/**
	 * A set of JSON strings; those written through addUnsentPurchaseData hold purchaseId and
	 * purchaseToken. Empty when nothing is stored.
	 */
	public static Set<String> getUnsentPurchases(Context context) {
		return context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS).getStringSet("unsent_unlocks", new HashSet<String>());
	}

	/**
	 * Adds to a fresh copy of the stored set and writes the copy back, for the same reason as
	 * addLaunchedVersion; adding an identical string again still leaves one entry.
	 */
	public static void addUnsentPurchase(Context context, String data) {
		SharedPreferences p = context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		HashSet<String> newSet = new HashSet<String>(getUnsentPurchases(context));
		newSet.add(data);
		pe.putStringSet("unsent_unlocks", newSet);
		pe.commit();
	}

	/**
	 * Scans the stored entries for the first whose purchaseId equals the argument and drops it.
	 * Entries that fail to parse or lack purchaseId are logged and kept. The set is written back
	 * even when nothing matched.
	 */
	public static void removeUnsentPurchase(Context context, String purchaseId) {
		SharedPreferences p = context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		HashSet<String> newSet = new HashSet<String>(getUnsentPurchases(context));
		JSONObject purchaseData;
		for (String data : newSet) {
			try {
				purchaseData = new JSONObject(data);
				// Stopping right after remove keeps the loop from asking the iterator for more
				// elements of a set it has just changed.
				if (purchaseData.getString("purchaseId").equals(purchaseId)) {
					newSet.remove(data);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		pe.putStringSet("unsent_unlocks", newSet);
		pe.commit();
	}

	/**
	 * Network names are stored as strings; an empty set when none are pending.
	 */
	public static Set<String> getAuthNeededNetworksSet(Context context) {
		return context.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS).getStringSet("authNeededNetworks", new HashSet<String>());
	}

	/**
	 * Maps each stored string through AuthManager.AccountType.getAccountTypeFromString; the order
	 * follows the set.
	 */
	public static ArrayList<AuthManager.AccountType> getAuthNeededNetworksList(Context context) {
		Set<String> networksSet = getAuthNeededNetworksSet(context);
		ArrayList<AuthManager.AccountType> accountTypes = new ArrayList<AuthManager.AccountType>();
		for (String network : networksSet) {
			accountTypes.add(AuthManager.AccountType.getAccountTypeFromString(network));
		}
		return accountTypes;
	}

	/**
	 * Copies the stored set, adds the type's string form and writes the copy; a type already
	 * present changes nothing.
	 */
	public static void addAuthNeededNetwork(Context context, AuthManager.AccountType type) {
		SharedPreferences p = context.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		HashSet<String> newSet = new HashSet<String>(getAuthNeededNetworksSet(context));
		newSet.add(type.getAccountTypeString());
		pe.putStringSet("authNeededNetworks", newSet);
		pe.commit();
	}

	/**
	 * Removing a type that is not in the set leaves it unchanged but still commits.
	 */
	public static void removeAuthNeededNetwork(Context context, AuthManager.AccountType type) {
		SharedPreferences p = context.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		HashSet<String> newSet = new HashSet<String>(getAuthNeededNetworksSet(context));
		newSet.remove(type.getAccountTypeString());
		pe.putStringSet("authNeededNetworks", newSet);
		pe.commit();
	}

	public static String getTwitterExtraAuthInfo(Context context) {
		return context.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS).getString("twitterExtraAuthInfo", "");
	}

	public static void saveTwitterExtraAuthInfo(Context context, String extraAuthInfo) {
		SharedPreferences p = context.getSharedPreferences("account_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putString("twitterExtraAuthInfo", extraAuthInfo);
		pe.commit();
	}

	/**
	 * Takes the flag first and the context second, the reverse of most setters here.
	 */
	public static void setHasSeenPurchaseOffer(boolean hasSeen, Context context) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putBoolean("seen_purchase_offer", hasSeen);
		pe.commit();
	}

	/**
	 * Maps leaderboard types 0 to 3 to the friends, day, week and month keys in leaderboard_info;
	 * setLeaderboardLastSeenPosition repeats this mapping, and the two must agree. A position
	 * never stored reads as 999999.
	 */
	public static int getLeaderboardLastSeenPosition(int type, Context context) {
		String positionType = null;
		switch (type) {
			case 0: positionType = "leaderboard_last_seen_position_friends"; break;
			case 1: positionType = "leaderboard_last_seen_position_day"; break;
			case 2: positionType = "leaderboard_last_seen_position_week"; break;
			case 3: positionType = "leaderboard_last_seen_position_month"; break;
		}
		return context.getSharedPreferences("leaderboard_info", Context.MODE_MULTI_PROCESS).getInt(positionType, 999999);
	}

	public static int getMaxShownVocabulary(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("max_shown_vocabulary", 0);
	}

	public static void setMaxShownVocabulary(Context context, int score) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("max_shown_vocabulary", score);
		pe.commit();
	}

	public static int getLeaderboardLastSeenScore(Context context) {
		return context.getSharedPreferences("leaderboard_info", Context.MODE_MULTI_PROCESS).getInt("leaderboard_last_seen_score", 0);
	}

	public static void setLeaderboardLastSeenScore(Context context, int score) {
		SharedPreferences p = context.getSharedPreferences("leaderboard_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("leaderboard_last_seen_score", score);
		pe.commit();
	}

	/**
	 * Must use the same type-to-key mapping as getLeaderboardLastSeenPosition; only types 0 to 3
	 * select a key.
	 */
	public static void setLeaderboardLastSeenPosition(Context context, int type, int position) {
		String positionType = null;
		switch (type) {
			case 0: positionType = "leaderboard_last_seen_position_friends"; break;
			case 1: positionType = "leaderboard_last_seen_position_day"; break;
			case 2: positionType = "leaderboard_last_seen_position_week"; break;
			case 3: positionType = "leaderboard_last_seen_position_month"; break;
		}
		SharedPreferences p = context.getSharedPreferences("leaderboard_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt(positionType, position);
		pe.commit();
	}

	/**
	 * An unknown type returns 1 without reading any character. For example, stored "1021" with
	 * type 2 gives '2' - '0' = 2.
	 */
	public static int getLeaderboardLastSeenChange(int type, Context context) {
		int result = 1;
		// All four change markers live in one four-character string, one digit per leaderboard
		// type in the same 0 to 3 order. The default is "1111".
		String lastSeenChange = context.getSharedPreferences("leaderboard_info", Context.MODE_MULTI_PROCESS).getString("leaderboard_last_seen_change", "1111");
		switch (type) {
			case 0: result = lastSeenChange.charAt(0) - '0'; break;
			case 1: result = lastSeenChange.charAt(1) - '0'; break;
			case 2: result = lastSeenChange.charAt(2) - '0'; break;
			case 3: result = lastSeenChange.charAt(3) - '0'; break;
		}
		return result;
	}

	/**
	 * Rewrites only the character for the given type. changeType is stored as its digit, and an
	 * unknown type writes the string back unchanged.
	 */
	public static void setLeaderboardLastSeenChange(Context context, int type, int changeType) {
		// Example: stored "1111", type 1 and changeType 0 set index 1 to '0', giving "1011". Only
		// a changeType from 0 to 9 becomes a digit that getLeaderboardLastSeenChange reads back as
		// the same number.
		String lastSeenChange = context.getSharedPreferences("leaderboard_info", Context.MODE_MULTI_PROCESS).getString("leaderboard_last_seen_change", "1111");
		StringBuilder builder = new StringBuilder(lastSeenChange);
		switch (type) {
			case 0: builder.setCharAt(0, (char)('0' + changeType)); lastSeenChange = builder.toString(); break;
			case 1: builder.setCharAt(1, (char)('0' + changeType)); lastSeenChange = builder.toString(); break;
			case 2: builder.setCharAt(2, (char)('0' + changeType)); lastSeenChange = builder.toString(); break;
			case 3: builder.setCharAt(3, (char)('0' + changeType)); lastSeenChange = builder.toString(); break;
		}
		SharedPreferences p = context.getSharedPreferences("leaderboard_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putString("leaderboard_last_seen_change", lastSeenChange);
		pe.commit();
	}

	/**
	 * Coupon point values live in sessions_info and default to 0.
	 */
	public static int getCouponPointsPerStep(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("coupon_points_per_step", 0);
	}

	public static void setCouponPointsPerStep(Context context, int score) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("coupon_points_per_step", score);
		pe.commit();
	}

	public static int getCouponPointsLastSeen(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("coupon_points_last_seen", 0);
	}

	public static void setCouponPointsLastSeen(Context context, int score) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("coupon_points_last_seen", score);
		pe.commit();
	}

	/**
	 * Both language setters write through EvneDorApplication.app rather than a Context, into the
	 * same settings file as the other user settings.
	 */
	public static void setCurrentTranslationLanguageId(int languageId) {
		SharedPreferences p = EvneDorApplication.app.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("native_language_id", languageId);
		pe.commit();
	}

	public static void setCurrentLanguagePairId(int languageId) {
		SharedPreferences p = EvneDorApplication.app.getSharedPreferences(
                "com.evnedor.android_preferences", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("current_language_pair_id", languageId);
		pe.commit();
	}

	/**
	 * Migration flag; setMultilingualMigrationDone only ever sets it to true.
	 */
	public static boolean isMultilingualMigrationDone(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getBoolean("multilang_migration_done", false);
	}

	public static void setMultilingualMigrationDone(Context context) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putBoolean("multilang_migration_done", true);
		pe.commit();
	}

	/**
	 * Copies the three pair-less linguistic profile values into keys for language pair "1", each
	 * through its own setter and commit. The old keys stay in place and a missing old value is
	 * copied as 0, so running it again overwrites the pair "1" values with the old ones.
	 */
	public static void migrateLinguisticProfile(Context context) {
		SettingsManager.setLinguisticProfileCompletenessLevel(context, "1",
				context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("linguistic_profile_completeness_level", 0));
		SettingsManager.setLinguisticProfileLastShownDay(context, "1",
				context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("linguistic_profile_last_shown_day", 0));
		SettingsManager.setLastSeenLinguisticProfileCompletion(context, "1",
				context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getFloat("last_seen_linguistic_profile_completion", 0f));
	}

	/**
	 * Stored as the string from MixPanelAnalytics.getPurchaseTypeString. When unset, the default
	 * is that same string for TRIAL, so readers always get the string form.
	 */
	public static String getAnalyticsSubscriptionType(Context context) {
		return context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS)
				.getString("analytics_subscription_type", MixPanelAnalytics.getPurchaseTypeString(SubscriptionManager.PurchaseType.TRIAL));
	}

	public static void setAnalyticsSubscriptionType(Context context, SubscriptionManager.PurchaseType type) {
		SharedPreferences p = context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putString("analytics_subscription_type", MixPanelAnalytics.getPurchaseTypeString(type));
		pe.commit();
	}

	public static boolean getAnalyticsSubscriptionDiscount(Context context) {
		return context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS)
				.getBoolean("analytics_subscription_discount", false);
	}

	public static void setAnalyticsSubscriptionDiscount(Context context, boolean discount) {
		SharedPreferences p = context.getSharedPreferences("subscription_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putBoolean("analytics_subscription_discount", discount);
		pe.commit();
	}

	/**
	 * Total shares across all sources, kept alongside the per-source counts that
	 * incrementSharedTimes also raises.
	 */
	public static int getSharedTimes(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("shared_times", 0);
	}

	public static int getInvitedTimes(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("invited_times", 0);
	}

	/**
	 * Reads the current count and writes it plus one; on a fresh install the result is 1.
	 */
	public static void incrementInvitedTimes(Context context) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("invited_times", getInvitedTimes(context)+1);
		pe.commit();
	}

	/**
	 * Only SOURCE_VK, SOURCE_FB and SOURCE_TT have their own counters; any other source returns 0.
	 */
	public static int getSharedTimes(Context context, FlurryAnalyticsEvents.Source source) {
		int result = 0;
		switch (source) {
			case SOURCE_VK: result = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("shared_times_vk", 0); break;
			case SOURCE_FB: result = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("shared_times_facebook", 0); break;
			case SOURCE_TT: result = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS).getInt("shared_times_twitter", 0); break;
		}
		return result;
	}

	/**
	 * Adds one to the total and, for the three known sources, to that source's counter, all in one
	 * commit. Both reads happen before the commit, so they see the old values. Example: with total
	 * 4 and VK 1, a VK share writes total 5 and VK 2.
	 */
	public static void incrementSharedTimes(Context context, FlurryAnalyticsEvents.Source source) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putInt("shared_times", getSharedTimes(context)+1);
		switch (source) {
			case SOURCE_VK: pe.putInt("shared_times_vk", getSharedTimes(context, source)+1); break;
			case SOURCE_FB: pe.putInt("shared_times_facebook", getSharedTimes(context, source)+1); break;
			case SOURCE_TT: pe.putInt("shared_times_twitter", getSharedTimes(context, source)+1); break;
		}
		pe.commit();
	}

	public static void setHasSentCreateAlias(Context context, boolean has) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putBoolean("has_mixpanel_aliased", has);
		pe.commit();
	}

	public static boolean hasSentCreateAlias(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS)
				.getBoolean("has_mixpanel_aliased", false);
	}

	public static void setGeolocation(Context context, String location) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putString("geolocation", location);
		pe.commit();
	}

	/**
	 * Empty string when no location is stored.
	 */
	public static String getGeolocation(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS)
				.getString("geolocation", "");
	}

	/**
	 * Reads the same one_time_17 key as hasPerformedOneTimeTasksForBuild17, so a write through
	 * either setter is seen by both getters.
	 */
	public static boolean hasSentFailedSubscriptions(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS)
				.getBoolean("one_time_17", false);
	}

	/**
	 * Writes true under one_time_17, the key it shares with setHasPerformedOneTimeTasksForBuild17.
	 */
	public static void setHasSentFailedSubscriptions(Context context) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putBoolean("one_time_17", true);
		pe.commit();
	}

	public static boolean hasPerformedOneTimeTasksForBuild17(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS)
				.getBoolean("one_time_17", false);
	}

	/**
	 * Unlike setHasSentFailedSubscriptions, this can also store false, and both getters of
	 * one_time_17 then see it.
	 */
	public static void setHasPerformedOneTimeTasksForBuild17(Context context, boolean b) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putBoolean("one_time_17", b);
		pe.commit();
	}

	/**
	 * Version codes stored as decimal strings; an empty set when none are recorded.
	 */
	public static Set<String> getLaunchedVersions(Context context) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		return p.getStringSet("installed_versions", new HashSet<String>());
	}

	/**
	 * Adding a version code that is already there leaves one entry, though the set is still
	 * rewritten and committed.
	 */
	public static void addLaunchedVersion(Context context, int versionCode) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		// copy: the set returned by getStringSet must not be modified in place
		HashSet<String> s = new HashSet<String>(p.getStringSet("installed_versions", new HashSet<String>()));
		s.add("" + versionCode);
		SharedPreferences.Editor pe = p.edit();
		pe.putStringSet("installed_versions", s);
		pe.commit();
	}

	public static void setAnalyticsFirstLaunchSent(Context context) {
		SharedPreferences p = context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor pe = p.edit();
		pe.putBoolean("analytics_first_launch_sent", true);
		pe.commit();
	}

	public static boolean analyticsFirstLaunchSent(Context context) {
		return context.getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS)
				.getBoolean("analytics_first_launch_sent", false);
	}

	/**
	 * Keeps at most one pending entry per purchase id by removing any entry with that id before
	 * adding new JSON with purchaseToken and purchaseId. The removal commits first, so if building
	 * the JSON throws, the error is logged and the old entry stays removed with nothing added.
	 */
	public static void addUnsentPurchaseData(Context context, String purchaseId, String purchaseToken) {
		removeUnsentPurchase(context, purchaseId);
		JSONObject purchaseData = new JSONObject();
		try {
			purchaseData.put("purchaseToken", purchaseToken);
			purchaseData.put("purchaseId", purchaseId);
			SettingsManager.addUnsentPurchase(context, purchaseData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
