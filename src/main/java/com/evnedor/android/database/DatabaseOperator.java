/*
 * Data-access layer for a vocabulary-study app, built on a SQLite database opened through
 * DatabaseHelper. It stores and reads languages, language pairs, dictionaries, words, word pairs,
 * terms, study lists, study days, scheduled day word pairs, laps, coupons, badges and local and
 * remote event queues. Many queries are scoped to LanguagesManager.getCurrentLanguagePairId(), so
 * results change when the current pair changes. Rows are turned into model objects by the
 * protected *FromCursor helpers near the end, and wordListFromCursor folds several joined rows
 * into one Word. Some writers also emit EventManager events and keep the "date_info"
 * SharedPreferences in step. Most error paths log the SQLException, report it through
 * EasyAppStateManager and rethrow it.
 */
package com.evnedor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.coupons.BaseCouponParameters;
import com.evnedor.android.coupons.Coupon;
import com.evnedor.android.database.models.DayInfo;
import com.evnedor.android.database.models.Example;
import com.evnedor.android.database.models.Lap;
import com.evnedor.android.database.models.List;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.languages.Dictionary;
import com.evnedor.android.languages.DictionaryLanguagePair;
import com.evnedor.android.languages.Language;
import com.evnedor.android.languages.LanguagePair;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.sync.Event;
import com.evnedor.android.sync.EventManager;
import com.evnedor.android.sync.events.EventData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;

public class DatabaseOperator extends DatabaseHelper {

	/**
	 * Log tag for the Log.e calls in the error paths below.
	 */
	public final static String TAG = DatabaseOperator.class.getSimpleName();

    public DatabaseOperator(Context context) {
		super(context);
	}

    /**
     * Issued on each database fetch by both getters, but only when no transaction is open, so it
     * is never sent in the middle of one.
     */
    private void setDatabaseParams(SQLiteDatabase db) {
        // With synchronous OFF, SQLite hands writes to the operating system without waiting for
        // them to reach storage, which speeds up inserts at the cost of durability if the device
        // loses power.
        db.execSQL("PRAGMA synchronous=OFF");
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The inTransaction check matters because several methods fetch the database again while
        // scheduleWordPairs or recalculateDayNumbers holds a transaction open.
        SQLiteDatabase db = super.getWritableDatabase();
        if (!db.inTransaction()) {
            setDatabaseParams(db);
        }
        return db;
    }

    /**
     * Same rule as getWritableDatabase; many update and insert methods in this class fetch their
     * database through this getter.
     */
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        if (!db.inTransaction()) {
            setDatabaseParams(db);
        }
        return db;
    }

	/**
	 * Must be paired with closeTransaction on the returned database. If beginTransaction throws,
	 * the exception is reported and the database is still returned, so the caller's writes then
	 * run outside a transaction.
	 */
	public SQLiteDatabase openTransaction() {
        SQLiteDatabase localDb = getWritableDatabase();
        try {
            localDb.beginTransaction();
        } catch (Exception e) {
            EasyAppStateManager.sendCrashlyticsReport(e, null);
        }
		return localDb;
	}

	/**
	 * Always marks the transaction successful before ending it, so everything written since
	 * openTransaction is committed; there is no rollback path. Any exception from either call is
	 * reported and not rethrown.
	 */
	public void closeTransaction(SQLiteDatabase localDb) {
        try {
            localDb.setTransactionSuccessful();
            localDb.endTransaction();
        } catch (Exception e) {
            EasyAppStateManager.sendCrashlyticsReport(e, null);
        }
	}

	/**
	 * Rows with id 0 are skipped. New languages start with purchased = 0; setLanguagePurchased
	 * flips it later. SQLiteDatabase.insert returns -1 instead of throwing on a constraint error,
	 * so a repeated id leaves the existing row unchanged.
	 */
	public synchronized void createLanguage(Language language) {
		if (language.id != 0) {
			SQLiteDatabase localDb = getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("id", language.id);
			initialValues.put("uniqueCode", language.uniqueCode);
            initialValues.put("purchased", 0);
			localDb.insert("Languages", null,
					initialValues);
		}
	}

	/**
	 * Reads languagePair.defaultDictionary.id, so the pair must carry a non-null default
	 * dictionary. Pairs are inserted inactive (active = 0); setLanguagePairActivated sets it to 1,
	 * and getActiveLanguagePairs returns only those.
	 */
	public synchronized void createLanguagePair(LanguagePair languagePair) {
		if (languagePair.id != 0) {
			SQLiteDatabase localDb = getWritableDatabase();
			ContentValues initialValues = new ContentValues();
			initialValues.put("id", languagePair.id);
			initialValues.put("originalLanguageId",
					languagePair.originalLanguageId);
			initialValues.put("translationLanguageId",
					languagePair.translationLanguageId);
            initialValues.put("defaultDictionaryId",
                    languagePair.defaultDictionary.id);
            initialValues.put("active", 0);
			localDb.insert("LanguagePairs", null,
					initialValues);
		}
	}

    /**
     * Skips id 0 like createLanguage; only id and name are stored.
     */
    public synchronized void createDictionary(Dictionary dictionary) {
        if (dictionary.id != 0) {
            SQLiteDatabase localDb = getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("id", dictionary.id);
            initialValues.put("name", dictionary.name);
            localDb.insert("Dictionary", null,
                    initialValues);
        }
    }

    /**
     * Links a dictionary to a language pair with a version number. Unlike the methods above, there
     * is no id-0 guard. getCurrentDictionaryLanguagePair reads these rows back.
     */
    public synchronized void createDictionaryLanguagePair(int id, int languagePairId, int version) {
        SQLiteDatabase localDb = getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("dictionaryId", id);
        initialValues.put("version", version);
        initialValues.put("languagePairId", languagePairId);
        localDb.insert("DictionaryLanguagePair", null,
                initialValues);
    }

    /**
     * insertOrThrow plus the empty catch means a constraint clash, such as an id that is already
     * present, is ignored and the existing row is kept as is. Other SQLExceptions still propagate.
     */
    public synchronized void createWord(int id, String original, String transcription, int partId, int languageId) {
        SQLiteDatabase localDb = getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", id);
        initialValues.put("word", original);
        initialValues.put("transcription", transcription);
        initialValues.put("partId", partId);
        initialValues.put("languageId", languageId);
        try{
            localDb.insertOrThrow("Word", null, initialValues);
        } catch (SQLiteConstraintException e) {}
    }

    /**
     * The example id is stored as a String. getExamplesForWordPair returns examples sorted by
     * exampleOrder.
     */
    public synchronized void createExample(String id, int wordPairId, String original, String translation, int order) {
        SQLiteDatabase localDb = getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", id);
        initialValues.put("wordPairId", wordPairId);
        initialValues.put("exampleOrder" ,order);
        initialValues.put("original", original);
        initialValues.put("translation", translation);
        try{
            localDb.insertOrThrow("Example", null, initialValues);
        }catch (SQLiteConstraintException e) {}
    }

    /**
     * The term's own wordPairId column is set to 0; the real link to a word pair lives in
     * TermWordPair through createTermWordPair. removeUnusedTerms and createTermWordPairLinks both
     * read this wordPairId column.
     */
    public synchronized void createTerm(int termId, int partOfSpeech, String translation, int order) {
        SQLiteDatabase localDb = getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", termId);
        initialValues.put("partId", partOfSpeech);
        initialValues.put("word", translation);
        initialValues.put("wordOrder", order);
        initialValues.put("wordPairId", 0);
        try{
            localDb.insertOrThrow("Term", null, initialValues);
        } catch (SQLiteConstraintException e) {}
    }

    /**
     * Plain insert with no duplicate check; a constraint failure only makes insert return -1. The
     * word queries join TermWordPair on wordpairId to attach term translations to a word pair.
     */
    public synchronized void createTermWordPair(int termId, int wordPairId) {
        SQLiteDatabase localDb = getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("wordpairId", wordPairId);
        initialValues.put("termId", termId);
        localDb.insert("TermWordPair", null, initialValues);
    }

    /**
     * Duplicate word pair ids are ignored through the same empty catch as createWord.
     * originalWordId and translationWordId must match Word ids for the inner joins in the word
     * queries to return the pair.
     */
    public synchronized void createWordPair(int wordPairId, int originalWordId, int translationWordId, int languagePairId, int dictionaryId) {
        SQLiteDatabase localDb = getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", wordPairId);
        initialValues.put("languagePairId", languagePairId);
        initialValues.put("originalWordId", originalWordId);
        initialValues.put("translationWordId", translationWordId);
        initialValues.put("dictionaryId", dictionaryId);
        try{
            localDb.insertOrThrow("WordPair", null, initialValues);
        }catch (SQLiteConstraintException e) {

        }
    }

	/**
	 * The type string drives listFromCursor: "base" reads back as ListType.BASE and any other
	 * value as TEST. A duplicate id is ignored through the empty catch.
	 */
	public synchronized void createList(int id, String name, int wordAmount,
			int level, String type, int category, String createdAt,String updatedAt, int languagePairId, int version) {
		SQLiteDatabase localDb = getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", id);
		initialValues.put("name", name);
		initialValues.put("wordAmount", wordAmount);
		initialValues.put("level", level);
		initialValues.put("type", type);
		initialValues.put("category", category);
		initialValues.put("createdAt", createdAt);
		initialValues.put("updatedAt", updatedAt);
		initialValues.put("languagePairId", languagePairId);
        initialValues.put("version", version);
        try{
		localDb.insertOrThrow("List", null,
				initialValues);}
        catch (SQLiteConstraintException e) {}
	}

	/**
	 * orderValue is a double and is the sort key used by getRandomWordPairIds. Duplicate (listId,
	 * wordPairId) inserts that break a constraint are ignored.
	 */
	public synchronized void createListWordPair(int listId, int wordPairId, double order) {
		SQLiteDatabase localDb = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("listId", listId);
		cv.put("wordPairId", wordPairId);
		cv.put("orderValue",order);

        try{
        localDb.insertOrThrow("ListWordPair", null, cv);}
        catch (SQLiteConstraintException ex) {}
	}

	/**
	 * Picks the row with the lowest dictionaryId for the current language pair. moveToNext places
	 * the cursor on that row. With no row, dictionaryLanguagePairFromCursor returns a new,
	 * unfilled DictionaryLanguagePair.
	 */
	public synchronized DictionaryLanguagePair getCurrentDictionaryLanguagePair() {
		// Select items from database
		String sql = "SELECT * FROM DictionaryLanguagePair"
				+ " WHERE languagePairId = "
				+ LanguagesManager.getCurrentLanguagePairId() + "  ORDER BY dictionaryId ASC LIMIT 1";

        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        cursor.moveToNext();
        try {
            return dictionaryLanguagePairFromCursor(cursor);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
	}

	/**
	 * Returns every language pair, active or not. languagePairFromCursor runs getDictionary for
	 * each row, so this costs one extra query per pair.
	 */
	public synchronized ArrayList<LanguagePair> getLanguagePairList() {
		String sql = "SELECT * FROM LanguagePairs";
		SQLiteDatabase localDb = getReadableDatabase();
		Cursor cursor = localDb.rawQuery(sql, new String[0]);
		try {
			return languagePairsFromCursor(cursor);
		} finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Keyed by language id; languagesFromCursor puts each row under its id, so a repeated id keeps
	 * only the last row read.
	 */
	public synchronized HashMap<Integer, Language> getLanguages() {
		String sql = "SELECT * FROM Languages";
		SQLiteDatabase localDb = getReadableDatabase();
		Cursor cursor = localDb.rawQuery(sql, new String[0]);
		try {
			return languagesFromCursor(cursor);
		} finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

    /**
     * Examples come back in ascending exampleOrder. An unknown wordPairId gives an empty list.
     */
    public synchronized ArrayList<Example> getExamplesForWordPair(int wordPairId) {
        String sql = "SELECT * FROM Example WHERE wordPairId = "+wordPairId + " ORDER BY exampleOrder ASC";
        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        try {
            return examplesFromCursor(cursor);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

	/**
	 * Only active pairs. The CASE sorts pairs whose translation language equals translationId
	 * first, then all others, and each group by id. Example: translationId 2 with active pairs (id
	 * 1, translation 3), (id 4, translation 2), (id 5, translation 2) comes back as 4, 5, 1.
	 */
	public synchronized ArrayList<LanguagePair> getActiveLanguagePairs(int translationId) {
        String sql = "SELECT * FROM LanguagePairs" +
                " WHERE active = 1 ORDER BY " +
                "CASE translationLanguageId WHEN " + translationId+" THEN 1 ELSE 2 END, id";

		SQLiteDatabase localDb = getReadableDatabase();
		Cursor cursor = localDb.rawQuery(sql, new String[0]);
		try {
			return languagePairsFromCursor(cursor);
		} finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

    /**
     * Active pairs for one translation language, in whatever order SQLite returns them.
     */
    public synchronized ArrayList<LanguagePair> getActiveLanguagePairsForTranslationLanguage(int id) {
        String sql = "SELECT * FROM LanguagePairs WHERE active = 1 AND translationLanguageId = "+id;

        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        try {
            return languagePairsFromCursor(cursor);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

	/**
	 * moveToNext places the cursor on the matching row. With no row for the id, the column getters
	 * in languagePairFromCursor have no row to read and throw.
	 */
	public synchronized LanguagePair getLanguagePair(int id) {
		String sql = "SELECT * FROM LanguagePairs WHERE id = "+id;

		SQLiteDatabase localDb = getReadableDatabase();
		Cursor cursor = localDb.rawQuery(sql, new String[0]);
        cursor.moveToNext();
		try {
			return languagePairFromCursor(cursor);
		} finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

    /**
     * All pairs for a translation language, active or not, sorted by original language id.
     */
    public synchronized ArrayList<LanguagePair> getLanguagePairsForTranslationLanguage(int translationLanguage) {
        String sql = "SELECT * FROM LanguagePairs WHERE translationLanguageId = "+translationLanguage+" ORDER BY originalLanguageId ASC";

        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        try {
            return languagePairsFromCursor(cursor);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

	/**
	 * dictionaryFromCursor moves to the first row itself. An unknown id leaves no row to read and
	 * makes the getters throw.
	 */
	public synchronized Dictionary getDictionary(int id) {
		// Select dictionary by id
		String sql = "SELECT * FROM Dictionary WHERE id = " + id;


        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        try {
            return dictionaryFromCursor(cursor);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
	}

	/**
	 * Updates only the row picked by getCurrentDictionaryLanguagePair, that is, the
	 * lowest-dictionaryId link of the current pair. If the current pair has no such row, the
	 * UPDATE uses the id of the unfilled object.
	 */
	public synchronized void setDictionaryLanguagePairVersion(int version) {

		DictionaryLanguagePair lp =  getCurrentDictionaryLanguagePair();
		String sql = "UPDATE DictionaryLanguagePair" +
				" SET version = " + version + " WHERE id = " + lp.id;

		SQLiteDatabase localDb = getReadableDatabase();
        // The same pattern recurs below: a failing statement is written to the log, reported
        // through EasyAppStateManager, and then rethrown so the caller still sees the failure.
        try {
            localDb.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
	}

	/**
	 * The boolean is stored as 1 or 0, matching languageFromCursor, which treats only 1 as
	 * purchased.
	 */
	public synchronized void setLanguagePurchased(int languageID, boolean is_purchased) {
		int db_pur_status = 0;
		if (is_purchased) {
			db_pur_status = 1;
		}
		String sql = "UPDATE Languages SET purchased = " + db_pur_status
				+ " WHERE id = " + languageID;

        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
	}

    /**
     * Sets the parsed flag to 1; nothing here sets it back to 0.
     */
    public synchronized void setLanguageParsed(int id) {
        String sql = "UPDATE Languages SET parsed = 1"
                + " WHERE id = " + id;

        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * The expiry text is bound as a parameter. String.valueOf turns a null argument into the
     * four-character text "null", so a null expiry is stored as that string, not as SQL NULL.
     */
    public synchronized void setLanguageExpiresAt(String e, int languageId) {
        String sql = "UPDATE Languages SET expiresAt = ?"
                + " WHERE id = " + languageId;

        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql, new Object[]{String.valueOf(e)});
        } catch (SQLException exc) {
            Log.e(TAG, "SQL error", exc);
            EasyAppStateManager.sendCrashlyticsReport(exc);
            throw exc;
        }
    }

    /**
     * Marks the pair active, so it starts appearing in getActiveLanguagePairs and
     * getActiveLanguagePairsForTranslationLanguage.
     */
    public synchronized void setLanguagePairActivated(int id) {
        String sql = "UPDATE LanguagePairs SET active = 1"
                + " WHERE id = " + id;

        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Sets the downloaded flag that languagePairFromCursor maps to a boolean.
     */
    public synchronized void setLanguagePairDownloaded(int id) {
        String sql = "UPDATE LanguagePairs SET downloaded = 1"
                + " WHERE id = " + id;

        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Sets the parsed flag that languagePairFromCursor maps to a boolean.
     */
    public synchronized void setLanguagePairParsed(int id) {
        String sql = "UPDATE LanguagePairs SET parsed = 1"
                + " WHERE id = " + id;

        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /* BEGIN GAMIFICATION */

    public synchronized long createLap(long dayId, int testNumber) {
        // Start time is in seconds from Assistant. dayStudyNumber receives getDayDate's result,
        // which is the day's date value, or -1 if no Day row has that id. The lapStarted event is
        // sent before the lap row is written.
        int sd = Assistant.getCurrentTimestampSeconds();
        long lapId = 0;

        int dayStudyNumber = getDayDate(dayId);
        EventManager.lapStarted(dayStudyNumber, sd, testNumber);

        lapId = createLap(dayId, testNumber, sd);
        return lapId;
    }


	/**
	 * A dayId of 0 returns 0 without inserting anything. Otherwise a lap is stored with finishDate
	 * 0 and points 0, and the new row id is returned, or -1 if the insert fails. finishDate 0
	 * marks an unfinished lap; getCirclesTotalScore and getCompletedLapsCount count only laps
	 * where it is non-zero.
	 */
	public synchronized long createLap(long dayId, int testNumber,
			int startDate) {
		long lapId = 0;
		if (dayId == 0) {
			return 0;
		}
		System.out.println("E10L: Create lap: " + dayId + " test "
				+ testNumber + " sd " + startDate);
        SQLiteDatabase localDb = getReadableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("dayId", dayId);
		initialValues.put("finishDate", 0);
		initialValues.put("points", 0);
		initialValues.put("startDate", startDate);
		initialValues.put("testNumber", testNumber);
		lapId = localDb.insert("Lap",
				null, initialValues);
		return lapId;
	}

	/**
	 * Overwrites all five columns of the lap whose id matches, so the Lap object must carry every
	 * current value, not just the changed ones.
	 */
	public synchronized void updateLap(Lap lap) {

		SQLiteDatabase localDb = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("dayId", lap.getDayId());
		values.put("finishDate", lap.getFinishDate());
		values.put("points", lap.getPoints());
		values.put("startDate", lap.getStartDate());
		values.put("testNumber", lap.getTestNumber());

		localDb.update("Lap",
				values, "id=" + lap.getId(), null);
	}

	/**
	 * Returns the lap with the newest startDate for the day, or null when the day has none.
	 * lapFromCursor moves to the first row itself.
	 */
	public synchronized Lap getLatestLapForDay(long dayId) {
		String sql = "SELECT * FROM Lap"
				+ " WHERE dayId = " + dayId + " ORDER BY startDate DESC LIMIT 1";

		SQLiteDatabase localDb = getReadableDatabase();
		Cursor cursor = localDb.rawQuery(sql, new String[0]);
        Lap lap = null;
		if (cursor.getCount() == 0) {
            lap = null;
        } else {
            try {
                lap = lapFromCursor(cursor);
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

		return lap;
	}

	/**
	 * Null when no lap has this id.
	 */
	public synchronized Lap getLapById(long lapId) {
		String sql = "SELECT * FROM Lap"
				+ " WHERE id = " + lapId;

		SQLiteDatabase localDb = getReadableDatabase();
		Cursor cursor = localDb.rawQuery(sql, new String[0]);
		Lap lap = null;
		if (cursor.getCount() == 0) {
            lap = null;
        } else {
            try {
                lap = lapFromCursor(cursor);
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
		}


		return lap;

	}

    /* COUPONS */

    public synchronized void createCoupon(Coupon coupon, Context context) {
        // The coupon row is written as inactive with no unlock time and zero expirations;
        // setCouponActivated* and setCouponUnlockedTime fill these in later.
        SQLiteDatabase localDb = getReadableDatabase();

        int pointsPerStep = SettingsManager.getCouponPointsPerStep(context);
        // Unlock threshold = points from finished laps so far + one step + three steps per
        // priority level above 1. Example: total 120, step 50, priority 3 gives 120 + 50 + 150 × 2
        // = 470; priority 1 gives 170.
        int pointsUnlock =  getCirclesTotalScore() + pointsPerStep + (pointsPerStep*3)*(coupon.priority-1);

        ContentValues initialValues = new ContentValues();
        initialValues.put("pointsToUnlock", pointsUnlock);
        initialValues.put("activated", 0);
        initialValues.put("vendor", coupon.vendor);
        initialValues.put("couponForCouponCampaignId", coupon.couponForCouponCampaignId);
        initialValues.put("expiredTimes",0);
        initialValues.put("priority", coupon.priority);
        initialValues.put("unlockedTime", 0);
        initialValues.put("type",coupon.type);
        // Parameters are stored as Gson JSON and read back in couponFromCursor as
        // BaseCouponParameters.
        initialValues.put("parameters",  new Gson().toJson(coupon.parameters));

        localDb.insert("Coupons",
                null, initialValues);
    }

    /**
     * Matches on the campaign id column; setCouponActivated does the same but by the internal row
     * id.
     */
    public synchronized void setCouponActivatedWithServerId(int serverId) {
        String sql = "UPDATE Coupons SET activated = 1 WHERE couponForCouponCampaignId = '" + serverId + "'";

        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Returns the coupon's 1-based rank among all coupons ordered by priority. Example: campaign
     * ids in priority order 7, 3, 9 give rank 2 for coupon 3. A coupon not in the table gets the
     * total row count (3 here), and an empty table gives 0. Coupons with equal priority come back
     * in whatever order SQLite picks.
     */
    public synchronized int getCouponClientPriority(Coupon coupon) {
        String sql = "SELECT couponForCouponCampaignId FROM Coupons ORDER BY priority ASC";
        int prior = 0;
        SQLiteDatabase localDb = getReadableDatabase();
        try {
            Cursor c = localDb.rawQuery(sql, new String[0]);
            while (c.moveToNext()) {
                prior++;
                if (c.getInt(0) == coupon.couponForCouponCampaignId) {
                    return prior;
                }
            }
            return prior;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * The JSON text is bound as a parameter; as in setLanguageExpiresAt, a null value is stored as
     * the text "null".
     */
    public synchronized void setCouponParameters(int couponForCouponCampaignId, String p) {
        String sql = "UPDATE Coupons" +
                " SET parameters = ? WHERE couponForCouponCampaignId = '" + couponForCouponCampaignId + "'";

        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql, new Object[]{String.valueOf(p)});
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Writes the unlock time as given; couponFromCursor reads it back as a long.
     */
    public synchronized void setCouponUnlockedTime(int couponForCouponCampaignId, long time) {
        String sql = "UPDATE Coupons" +
                " SET unlockedTime = " + time + " WHERE couponForCouponCampaignId = '" + couponForCouponCampaignId + "'";

        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Stores the given count directly; no incrementing happens here.
     */
    public synchronized void setCouponExpiredTimes(int couponForCouponCampaignId, int times) {
        String sql = "UPDATE Coupons" +
                " SET expiredTimes = " + times + " WHERE couponForCouponCampaignId = '" + couponForCouponCampaignId + "'";

        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Activates by internal row id (Coupon.internalId), not by campaign id.
     */
    public synchronized void setCouponActivated(int internalId) {
        String sql = "UPDATE Coupons SET activated = 1 WHERE id = '" + internalId + "'";
        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Only coupons of type 'base', and couponsFromCursor also drops any coupon whose isExpired()
     * is true.
     */
    public synchronized ArrayList<Coupon> getCoupons() {
        String sql = "SELECT * FROM Coupons WHERE type = 'base'";

        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        try {
            return couponsFromCursor(cursor);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

	/**
	 * Every list of every language pair, unfiltered.
	 */
	public synchronized ArrayList<List> getListsInfo() {
		String sql = "SELECT * FROM List";

		SQLiteDatabase localDb = getReadableDatabase();
		Cursor cursor = localDb.rawQuery(sql, new String[0]);
		try {
            return listsFromCursor(cursor);
		} finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

    /**
     * Highest list id for the current pair, or -1 when the pair has no lists.
     */
    public synchronized int getMaximumListIdForCurrentLanguagePair() {
        String sql = "SELECT * FROM List WHERE languagePairId = "+ LanguagesManager.getCurrentLanguagePairId()+" ORDER BY id DESC LIMIT 1";

        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        if (cursor.getCount() == 0) {
            return -1;
        } else {
            try {
                cursor.moveToFirst();
                int id = listFromCursor(cursor).id;
                return id;
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Lowest list id for the current pair, or -1 when the pair has no lists.
     */
    public synchronized int getMinimumListIdForCurrentLanguagePair() {
        String sql = "SELECT * FROM List WHERE languagePairId = "+ LanguagesManager.getCurrentLanguagePairId()+" ORDER BY id ASC LIMIT 1";

        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        if (cursor.getCount() == 0) {
            return -1;
        } else {
            try {
                cursor.moveToFirst();
                int id = listFromCursor(cursor).id;
                return id;
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * TEST maps to 'test' and every other value, including null, maps to 'base'. Returns the
     * lowest matching list id, or -1 if none exists.
     */
    public synchronized int getDefaultListIdForCurrentLanguagePair(List.ListType listType) {
        String sql = "SELECT * FROM List"
                + " WHERE languagePairId = " + LanguagesManager.getCurrentLanguagePairId();

        String type = "base";
        if (listType == List.ListType.TEST) type = "test";
        sql += " AND type = '" + type + "'";

        sql += " ORDER BY id ASC LIMIT 1";

        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        if (cursor.getCount() == 0) {
            return -1;
        } else {
            try {
                cursor.moveToFirst();
                int id = listFromCursor(cursor).id;
                return id;
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same type mapping as getDefaultListIdForCurrentLanguagePair, with no ordering.
     * listsFromCursor moves to the first row again itself.
     */
    public synchronized ArrayList<List> getListsInfoForCurrentLanguagePair(List.ListType listType) {
        String sql = "SELECT * FROM List"
                + " WHERE languagePairId = " + LanguagesManager.getCurrentLanguagePairId();

        String type = "base";
        if (listType == List.ListType.TEST) type = "test";
        sql += " AND type = '" + type + "'";


        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        try {
            cursor.moveToFirst();
            return listsFromCursor(cursor);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

	/**
	 * An unknown listId leaves no row, so listFromCursor's getters throw.
	 */
	public synchronized List getListInfo(int listId) {
		// Select list by id
		String sql = "SELECT * FROM List"
				+ " WHERE id = " + listId;
        SQLiteDatabase localDb = getReadableDatabase();

        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        try {
            cursor.moveToFirst();
            return listFromCursor(cursor);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
	}

	/**
	 * Builds one DayInfo per Day of the current pair, reading Day columns by position: 0 as date,
	 * 1 as day number and 4 as dayId. Those positions depend on the Day table's column order. The
	 * result is sorted by DayInfo's own ordering.
	 */
	public synchronized ArrayList<DayInfo> getDaysInfo() {
		ArrayList<DayInfo> daysInfo;
		// Select items from database
		String sql = "SELECT * FROM Day WHERE languagePairId = " + LanguagesManager.getCurrentLanguagePairId();
        SQLiteDatabase localDb = getReadableDatabase();

        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        try {
            daysInfo = new ArrayList<DayInfo>();

            while (cursor.moveToNext()) {
                int date = cursor.getInt(0);
                int studyDayNumber = cursor.getInt(1);

                // For each day, a second query collects that day's DayWordPair rows whose state
                // differs from the deleted state with progress 0, which is the value
                // removeDayWordPair writes.
                long dayId = cursor.getLong(4);
                ArrayList<Integer> dayWordPairsIds = new ArrayList<Integer>();

                // Select all word pairs for current day that are not removed yet
                String dayWordPairSql = "SELECT * FROM DayWordPair"
                        + " WHERE dayId = " + dayId + " AND state != " +
                        Assistant.getWordPairStateInteger(Word.WordState.DELETED.ordinal(), 0);

                Cursor dayWordPairscursor = localDb
                        .rawQuery(dayWordPairSql, new String[0]);

                while (dayWordPairscursor.moveToNext()) {
                    // These are DayWordPair row ids, the same kind of id that getWords and getWord
                    // take.
                    int dayWordPairId = dayWordPairscursor.getInt(dayWordPairscursor.getColumnIndex("id"));
                    dayWordPairsIds.add(dayWordPairId);
                }

                // Initialize new InfoDay object and add it to result array
                DayInfo currDay = new DayInfo(studyDayNumber, dayWordPairsIds, dayId, date);
                daysInfo.add(currDay);
            }
            Collections.sort(daysInfo);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

		return daysInfo;
	}

	/**
	 * The id is a DayWordPair row id, since getWords filters on dwp.id, and is cast to int.
	 * Returns null when the row or its joined words are missing.
	 */
	public synchronized Word getWord(long id) {
        ArrayList<Integer> wordId = new ArrayList<Integer>();
        wordId.add(Integer.valueOf((int) id));
        ArrayList<Word> words = getWords(wordId);

        return words.size() != 0 ? words.get(0) : null;
	}

    /**
     * The id is a WordPair id. Returns null when no pair matches.
     */
    public synchronized Word getWordPair(long id) {
        ArrayList<Integer> wordId = new ArrayList<Integer>();
        wordId.add((int) id);
        ArrayList<Word> words = getWordsByWordPairIds(wordId);
        return words.size() != 0 ? words.get(0) : null;
    }

    /**
     * Returns one Word per word pair behind the given DayWordPair row ids. An empty list yields
     * "IN ()", which SQLite accepts as matching nothing, so the result is empty.
     */
    public synchronized ArrayList<Word> getWords(ArrayList<Integer> wordIds) {
        System.out.println("E10W - WORDS START");
        StringBuilder ids = new StringBuilder();
        for (int wordId : wordIds) {
            if (ids.length() != 0) {
                ids.append(", ");
            }
            ids.append(wordId);
        }

        // Column order is fixed: 0 dwp.id, 1 state, 2 stateUpdateStudyDay, 3 original word, 4
        // translation, 5 original partId, 6 term partId, 7 term word, 8 original id, 9 pair id, 10
        // translation id, 11 and 12 audio paths, 13 transcription. wordFromCursor and
        // wordListFromCursor read by these positions. A pair with several terms yields one row per
        // term.
        String sql = "SELECT dwp.id, dwp.state, dwp.stateUpdateStudyDay, " +
                "w1.word, w2.word, w1.partId, " +
                "t.partId, t.word, w1.id, wp.id, w2.id, w1.audioPath," +
                " w2.audioPath, w1.transcription " +
                "FROM DayWordPair dwp " +
                "JOIN WordPair wp ON wp.id = dwp.dayWordPairId " +
                "JOIN Word w1 ON w1.id = wp.originalWordId " +
                "JOIN Word w2 ON w2.id = wp.translationWordId " +
                "LEFT JOIN TermWordPair twp ON twp.wordpairId = wp.id " +
                "LEFT JOIN Term t ON t.id = twp.termId " +
                "WHERE dwp.id IN (" + ids.toString() + ")";

        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        try {
            return wordListFromCursor(cursor);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns early on an empty input so the IN list is never empty. Because DayWordPair is
     * left-joined, pairs that were never scheduled are returned too, with NULL day columns;
     * wordFromCursor then keeps state NOTHING and progress 0.
     */
    public synchronized ArrayList<Word> getWordsByWordPairIds(Iterable<Integer> wordPairIds) {
        if (!wordPairIds.iterator().hasNext()) {
            return new ArrayList<Word>();
        }

        StringBuilder ids = new StringBuilder();
        for (int wordId : wordPairIds) {
            if (ids.length() != 0) {
                ids.append(", ");
            }
            ids.append(wordId);
        }

        String sql = "SELECT dwp.id, dwp.state, dwp.stateUpdateStudyDay, " +
                "w1.word, w2.word, w1.partId, " +
                "t.partId, t.word, w1.id, wp.id, w2.id, w1.audioPath," +
                " w2.audioPath, w1.transcription " +
                "FROM WordPair wp " +
                "LEFT JOIN DayWordPair dwp ON dwp.dayWordPairId = wp.id " +
                "JOIN Word w1 ON w1.id = wp.originalWordId " +
                "JOIN Word w2 ON w2.id = wp.translationWordId " +
                "LEFT JOIN TermWordPair twp ON twp.wordpairId = wp.id " +
                "LEFT JOIN Term t ON t.id = twp.termId " +
                "WHERE wp.id IN (" + ids.toString() + ")";

        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        try {
            return wordListFromCursor(cursor);
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Each returned Word carries only originalWordId and translationWordId, and there is one entry
     * per scheduled DayWordPair row whose original or translation word has no audio path. The
     * newest rows come first.
     */
    public synchronized ArrayList<Word> getWordsWithNoAudio() {
        String sql = "SELECT w1.id, w2.id " +
                "FROM DayWordPair dwp " +
                "JOIN WordPair wp ON wp.id = dwp.dayWordPairId " +
                "JOIN Word w1 ON w1.id = wp.originalWordId " +
                "JOIN Word w2 ON w2.id = wp.translationWordId " +
                "WHERE (w1.audioPath IS NULL) OR (w2.audioPath IS NULL) " +
                "ORDER BY dwp.id DESC";

        SQLiteDatabase localDb = getReadableDatabase();
        Cursor cursor = localDb.rawQuery(sql, new String[0]);
        try {
            ArrayList<Word> ret = new ArrayList<Word>();
            while (cursor.moveToNext()) {
                Word w = new Word();
                w.originalWordId = cursor.getInt(0);
                w.translationWordId = cursor.getInt(1);
                ret.add(w);
            }
            return ret;
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Convenience overload that opens the "date_info" preferences in multi-process mode and
     * commits through its editor.
     */
    public long createNewDay(int date, int dayStudyDayNumber, Context ctx) {
        SharedPreferences _application_pref = ctx.getSharedPreferences("date_info", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor _editor = _application_pref.edit();

        return createNewDay(date, dayStudyDayNumber, _editor);
    }

    /**
     * Not synchronized, unlike most writers here. If the newest Day of the current pair has no
     * DayWordPair rows, it is deleted and the passed day number is reduced by one, so the new day
     * takes its number. Example: day 5 is empty and 6 is passed, so day 5 is removed and the new
     * day is stored as 5.
     */
    public long createNewDay(int date, int dayStudyDayNumber, SharedPreferences.Editor _editor) {
        ContentValues initialValues = new ContentValues();

        // Remove last day if it was empty
        String sql = "SELECT d.dayId, COUNT(dwp.id) FROM Day d "
                + "LEFT JOIN DayWordPair dwp "
                + "ON dwp.dayId = d.dayId "
                + "WHERE d.languagePairId = " + LanguagesManager.getCurrentLanguagePairId() + " "
                + "GROUP BY 1 ORDER BY d.dayId DESC LIMIT 1";

        SQLiteDatabase localDb = getWritableDatabase();
        try {
            Cursor cursor = localDb.rawQuery(sql, new String[0]);
            if (cursor.moveToFirst()) {

                // With no Day rows the cursor is empty and moveToFirst fails, so nothing is
                // deleted. The isNull check guards against a row without a dayId.
                if (cursor.getInt(1) == 0 && !cursor.isNull(0)) {
                    localDb.delete("Day"
                            , "dayId=" + cursor.getInt(0), null);
                    dayStudyDayNumber--;
                }
            }
            // getRawOffset is the zone's standard offset in milliseconds and does not include
            // daylight-saving time.
            initialValues.put("timeZoneOffset", TimeZone.getDefault().getRawOffset());
            initialValues.put("progress", 0);
            initialValues.put("date", date);
            initialValues.put("dayNumber", dayStudyDayNumber);
            initialValues.put("languagePairId", LanguagesManager.getCurrentLanguagePairId());
            long dayId = localDb.insert("Day",
                    null, initialValues);

            // The global and per-pair day numbers and the last date are written and committed
            // synchronously, so the preferences match the new Day row as soon as this returns.
            _editor.putInt("lastWordStudyDay", dayStudyDayNumber);
            _editor.putInt("lastWordUpdateDate", date);
            _editor.putInt("lastWordStudyDay_" + LanguagesManager.getCurrentLanguagePairId(), dayStudyDayNumber);
            System.out.println("E10SN: Updating study day number from createNewDay: " + dayStudyDayNumber);
            _editor.commit();

            cursor.close();
            return dayId;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Highest day number for the current pair, or 0 when it has no days.
     */
    public synchronized int getMaxStudyDayNumber() {
        String sql = "SELECT dayNumber FROM Day"
                + " WHERE languagePairId = " + LanguagesManager.getCurrentLanguagePairId() + " ORDER BY dayNumber DESC LIMIT 1";
        SQLiteDatabase localDb = getReadableDatabase();
        int dayNumber = 0;
        try {
            Cursor cursor = localDb.rawQuery(sql, new String[0]);
            if (cursor.moveToFirst()) {
                dayNumber = cursor.getInt(0);
                cursor.close();
                return dayNumber;
            } else {
                cursor.close();
                return 0;
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e, false);
            throw e;
        }
    }

    /**
     * True when the current pair already has a Day with this date value.
     */
    public synchronized boolean dayExists(int date) {
        String sql = "SELECT COUNT(*) FROM Day"
                + " WHERE date = " + date + " AND languagePairId = " + LanguagesManager.getCurrentLanguagePairId();
        SQLiteDatabase localDb = getReadableDatabase();
        try {
            Cursor cursor = localDb.rawQuery(sql, new String[0]);
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e, false);
            throw e;
        }
    }

    /**
     * DayWordPair.dayWordPairId holds a WordPair id (the joins use dwp.dayWordPairId = wp.id), so
     * this reports whether a word pair has been scheduled on any day.
     */
    public synchronized boolean dayWordPairExists(int dayWordPairId) {
        String sql = "SELECT COUNT(*) FROM DayWordPair"
                + " WHERE dayWordPairId = " + dayWordPairId;
        SQLiteDatabase localDb = getReadableDatabase();
        try {
            Cursor cursor = localDb.rawQuery(sql, new String[0]);
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Counts WordPair rows with this id; there is no language-pair filter.
     */
    public synchronized boolean wordPairExists(int wordPairId) {
        String sql = "SELECT COUNT(*) FROM WordPair"
                + " WHERE id = " + wordPairId;
        SQLiteDatabase localDb = getReadableDatabase();
        try {
            Cursor cursor = localDb.rawQuery(sql, new String[0]);
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Takes a WordPair id and returns the date of a day it was scheduled on, or -1 if it was never
     * scheduled. If it was scheduled on several days, the first row SQLite returns is used.
     */
    public int getWordPairDayDate(int dayWordPairId) {
        String sql = "SELECT date FROM Day d "
                + "JOIN DayWordPair dwp ON dwp.dayId = d.dayId "
                + "WHERE dwp.dayWordPairId = " + dayWordPairId;
        SQLiteDatabase localDb = getReadableDatabase();
        try {
            Cursor cursor = localDb.rawQuery(sql, new String[0]);
            if (cursor.moveToFirst()) {
                int ret = cursor.getInt(0);
                cursor.close();
                return ret;
            } else {
                cursor.close();
                return -1;
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Also takes a WordPair id despite the parameter name, and returns the dayId or -1.
     */
    public int getDayWordPairDayId(int dayWordPairId) {
        String sql = "SELECT d.dayId FROM Day d "
                + "JOIN DayWordPair dwp ON dwp.dayId = d.dayId "
                + "WHERE dwp.dayWordPairId = " + dayWordPairId;
        SQLiteDatabase localDb = getReadableDatabase();
        try {
            Cursor cursor = localDb.rawQuery(sql, new String[0]);
            if (cursor.moveToFirst()) {
                int ret = cursor.getInt(0);
                cursor.close();
                return ret;
            } else {
                cursor.close();
                return -1;
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Maps a WordPair id to its DayWordPair row id, or -1 when the pair is not scheduled.
     * setDayWordPairTestState uses it when no row id is given.
     */
    public long getWordPairDayWordPairId(long wordPairId) {
        String sql = "SELECT id FROM DayWordPair"
                + " WHERE dayWordPairId = " + wordPairId;
        SQLiteDatabase localDb = getReadableDatabase();
        try {
            Cursor cursor = localDb.rawQuery(sql, new String[0]);
            if (cursor.moveToFirst()) {
                int ret = cursor.getInt(0);
                cursor.close();
                return ret;
            } else {
                cursor.close();
                return -1;
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Scans days of all language pairs, newest dayId first. The first moveToNext skips that newest
     * row, so it is kept even if empty. Example: days 1 to 4, with 2 and 4 empty, deletes only day
     * 2 and returns 1. The kept day is the newest overall, not one per language pair.
     */
    public int removeEmptyDays() {
        // Remove empty days, keeping the most recent day
        String sql = "SELECT d.dayId, COUNT(dwp.id) FROM Day d "
                + "LEFT JOIN DayWordPair dwp "
                + "ON dwp.dayId = d.dayId "
                + "GROUP BY 1 ORDER BY d.dayId DESC";

        int removedDays = 0;
        SQLiteDatabase localDb = getWritableDatabase();
        try {
            Cursor cursor = localDb.rawQuery(sql, new String[0]);
            cursor.moveToNext();
            while (cursor.moveToNext()) {
                if (cursor.getInt(1) == 0 && !cursor.isNull(0)) {
                    localDb.delete("Day"
                            , "dayId=" + cursor.getInt(0), null);

                    removedDays++;

                }
            }
            cursor.close();
            return removedDays;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * For each language pair, renumbers its days 1, 2, 3… in ascending date order and updates only
     * rows whose stored number differs. Example: dates 100, 101, 103 stored as 1, 3, 4 become 1,
     * 2, 3, so two rows are updated.
     */
    public void recalculateDayNumbers(Context context) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT DISTINCT languagePairId FROM Day";
        Cursor c = db.rawQuery(sql, new String[0]);
        int maxNumber = 0;
        while (c.moveToNext()) {
            int languagePairId = c.getInt(0);
            sql = "SELECT dayId, date, dayNumber FROM Day"
                    + " WHERE languagePairId = " + languagePairId
                    + " ORDER BY date ASC";
            int dayNumber = 0;
            try {
                Cursor cursor = db.rawQuery(sql, new String[0]);
                int lastDate = 0;
                // The returned database is not kept; the updates below go through db, and
                // closeTransaction(db) commits them after the preference writes.
                openTransaction();
                while (cursor.moveToNext()) {
                    dayNumber++;
                    int currentDayId = cursor.getInt(cursor.getColumnIndex("dayId"));
                    lastDate = cursor.getInt(cursor.getColumnIndex("date"));
                    if (cursor.getInt(cursor.getColumnIndex("dayNumber")) != dayNumber) {
                        ContentValues cv = new ContentValues();
                        cv.put("dayNumber", dayNumber);
                        db.update("Day", cv, "dayId=" + currentDayId, null);
                    }
                }

                SharedPreferences _application_pref = context.getSharedPreferences("date_info", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = _application_pref.edit();
                if (dayNumber > maxNumber) {
                    maxNumber = dayNumber;
                }
                System.out.println("E10SN: Updating study day number from createNewDay: " + dayNumber);
                // The per-pair key gets that pair's day count. lastWordUpdateDate is overwritten
                // for each pair that has a date, so its final value comes from the last pair in
                // the DISTINCT scan.
                editor.putInt("lastWordStudyDay_" + languagePairId, dayNumber);
                if (lastDate != 0) {
                    editor.putInt("lastWordUpdateDate", lastDate);
                }
                editor.commit();
                closeTransaction(db);

                cursor.close();
            } catch (SQLException e) {
                Log.e(TAG, "SQL error", e);
                EasyAppStateManager.sendCrashlyticsReport(e, context);
                throw e;
            }
        }
        c.close();
        SharedPreferences _application_pref = context.getSharedPreferences("date_info", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = _application_pref.edit();
        // The global key gets the largest day count over all pairs, or 0 when there are no days.
        editor.putInt("lastWordStudyDay", maxNumber);
        editor.commit();
    }

    /**
     * Every state other than REFUSED is stored as 3, and REFUSED as 0; getWordPairState reads 3
     * back as SELECTED. The state-change event is sent before the row is written.
     */
    public synchronized long setWordPairState(int wordPairId, Word.WordPairState state) {
        int stateInt = 0;
        if (state != Word.WordPairState.REFUSED) {
            stateInt = 3;
        }
        EventManager.userWordPairStateChanged(wordPairId, stateInt);
        long result = setWordPairState(wordPairId, stateInt);
        return result;
    }

    /**
     * Uses the current timestamp from Assistant as the change time.
     */
    public synchronized long setWordPairState(int wordPairId, int stateInt) {
        return setWordPairState(wordPairId, stateInt, Assistant.getCurrentTimestamp());
    }


    /**
     * Upsert keyed by wordPairId: it first tries an update, and only when no row matched it
     * inserts and returns the new row id. A successful update returns -1, and so does a failed
     * insert, so -1 does not by itself mean failure.
     */
    public synchronized long setWordPairState(int wordPairId, int stateInt, long dateChanged) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("dateChanged", dateChanged);
        initialValues.put("state", stateInt);
        initialValues.put("wordPairId", wordPairId);

        SQLiteDatabase localDb = getWritableDatabase();

        int result = localDb.update(
                "WordPairState",
                initialValues, "wordPairId = " + wordPairId, new String[0]);

        if (result == 0) {
            return localDb.insert(
                    "WordPairState", null,
                    initialValues);
        } else {
            return -1L;
        }
    }

    /**
     * true is stored as 1 and false as 0; getCompletedTestsCount counts state 1. The time is
     * System.currentTimeMillis, in milliseconds.
     */
    public synchronized long setDayWordPairTestState(int test, boolean state, long dayWordPairId, long wordPairId, long lapId) {
        int stringState = 0;
        if (state) {
            stringState = 1;
        }
        return setDayWordPairTestState(test, stringState, dayWordPairId, wordPairId, System.currentTimeMillis(), lapId);
    }

    /**
     * A dayWordPairId of -1 is resolved from wordPairId; if the pair is not scheduled, nothing is
     * written and -1 is returned. Each call adds a new history row, and
     * getLatestDayWordPairTestState picks the newest by dateChanged.
     */
    public synchronized long setDayWordPairTestState(int test, int state, long dayWordPairId, long wordPairId, long time, long lapId) {
        long iId = -1L;

        if (dayWordPairId == -1L) {
            dayWordPairId = getWordPairDayWordPairId(wordPairId);
            if (dayWordPairId == -1L) {
                return iId;
            }
        }

        ContentValues cv = new ContentValues();
        cv.put("state", state);
        cv.put("dateChanged", time);
        cv.put("test", test);
        cv.put("dayWordPairId", dayWordPairId);
        cv.put("lapId", lapId);

        iId = getWritableDatabase().insert("WordPairTestState", null, cv);
        return iId;
    }

    /**
     * wordPairTestStateFromCursor closes the cursor itself, so only the empty branch closes it
     * here. Returns null when the row has no test state yet.
     */
    public WordPairTestState getLatestDayWordPairTestState(int dayWordPairId) {

        System.out.println("E10W: GetLatestDayWordPairTestState called: " + dayWordPairId);
        String sql = "SELECT * FROM WordPairTestState"
                + " WHERE dayWordPairId = " + dayWordPairId + " ORDER BY dateChanged DESC LIMIT 1";

        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor c = db.rawQuery(sql, new String[0]);
            if (c.moveToFirst()) {
                return wordPairTestStateFromCursor(c);
            } else {
                c.close();
                return null;
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Null when the pair has no WordPairState row. Stored 3 becomes SELECTED and any other value
     * REFUSED, mirroring setWordPairState.
     */
    public Word.WordPairState getWordPairState(int wordPairId) {
        String sql = "SELECT state FROM WordPairState"
                + " WHERE wordPairId = " + wordPairId + " ORDER BY dateChanged DESC LIMIT 1";
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor c = db.rawQuery(sql, new String[0]);
            if (c.moveToFirst()) {
                if (c.getInt(c.getColumnIndex("state")) == 3) {
                    c.close();
                    return Word.WordPairState.SELECTED;
                } else {
                    c.close();
                    return Word.WordPairState.REFUSED;
                }
            } else {
                c.close();
                return null;
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Word pairs of the list that are not scheduled on any day, highest rating first, at most
     * count of them. Nothing filters by language pair.
     */
    public synchronized ArrayList<Integer> getUnscheduledWordPairs(int listId, int count) {
        String sql = "SELECT id FROM WordPair"
                + " WHERE id IN (SELECT wordPairId FROM ListWordPair"
                + " WHERE listId = " + listId + ") AND id NOT IN (SELECT dayWordPairId FROM DayWordPair"
                + ") ORDER BY rating DESC LIMIT " + count;
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(sql, new String[0]);
            ArrayList<Integer> ret = new ArrayList<Integer>();
            while (cursor.moveToNext()) {
                ret.add(cursor.getInt(0));
            }
            cursor.close();
            return ret;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }

    }

    /**
     * Finds the Day of the current study day number for the current pair. If that Day does not
     * exist, reading the first row throws, and that exception is not an SQLException, so the catch
     * does not handle it.
     */
    public synchronized long scheduleWordPairForToday(int wordPairId, int listId, Context context) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            String sql = "SELECT dayId FROM Day"
                    + " WHERE dayNumber = " + Assistant.getStudyDayNumberForCurrentLanguage(context)
                    + " AND languagePairId = " + LanguagesManager.getCurrentLanguagePairId();
            Cursor c = db.rawQuery(sql, new String[0]);
            c.moveToFirst();
            int dayId = c.getInt(0);
            c.close();
            return scheduleWordPair(wordPairId, dayId, listId, context);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e, context);
            throw e;
        }
    }

    /**
     * Schedules a single pair with logging on, so it also emits wordPairAdded and sets the pair to
     * SELECTED.
     */
    public synchronized long scheduleWordPair(int wordPairId, long dayId, int listId, Context context) {
        ArrayList<Integer> wordPairIds = new ArrayList<Integer>();
        wordPairIds.add(wordPairId);
        return scheduleWordPairs(wordPairIds, dayId, listId, context, true);
    }

    /**
     * Same as the overload above, but the caller decides whether the event and the state change
     * happen.
     */
    public synchronized long scheduleWordPair(int wordPairId, long dayId, int listId, Context context, boolean log) {
        ArrayList<Integer> wordPairIds = new ArrayList<Integer>();
        wordPairIds.add(wordPairId);
        return scheduleWordPairs(wordPairIds, dayId, listId, context, log);
    }

    /**
     * All inserts share one ContentValues, and only dayWordPairId changes per pair. New rows start
     * with state 10 and the current study day number. Returns the row id of the last insert: 0 for
     * an empty list, or -1 if that last insert failed.
     */
    public synchronized long scheduleWordPairs(ArrayList<Integer> wordPairIds, long dayId, int listId, Context context, boolean log) {
        long result = 0;
        ContentValues cv = new ContentValues();
        cv.put("dayId", dayId);
        cv.put("sourceListId", listId);
        cv.put("state", 10);
        cv.put("stateUpdateStudyDay", Assistant.getStudyDayNumberForCurrentLanguage(context));
        cv.put("languagePairId", LanguagesManager.getCurrentLanguagePairId());

        SQLiteDatabase localDb = openTransaction();
        int date = getDayDate(dayId);
        for (int i = 0; i < wordPairIds.size(); i++) {

            cv.put("dayWordPairId", wordPairIds.get(i));
            result = localDb.insert("DayWordPair", null, cv);

            if (log) {
                EventManager.wordPairAdded(wordPairIds.get(i), date);
                setWordPairState(wordPairIds.get(i), Word.WordPairState.SELECTED);
            }
        }

        // Counts every requested id, including any whose insert failed.
        MixPanelAnalytics.incrementWordsAdded(wordPairIds.size());
        closeTransaction(localDb);

        return result;

    }

    /**
     * Returns the number of Achievement rows updated, which is 0 for an unknown id.
     */
    public synchronized int updateAchievementState(int achievementId, int issuedCount, int shownCount, int stage) {
        SQLiteDatabase localDb = getReadableDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("issuedPixelQuantity", issuedCount);
            cv.put("shownPixelQuantity", shownCount);
            cv.put("stage", stage);
            return localDb.update("Achievement", cv, "id = " + achievementId, new String[0]);

        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * The type is bound as a parameter. Returns true when the statement runs, even if no row
     * matched; failures are rethrown, never returned as false.
     */
    public synchronized boolean resetCounterValue(String type) {
        String sql = "UPDATE AchievementProgress"
                + " SET value = 0 WHERE type = ?";

        SQLiteDatabase localDb = getReadableDatabase();
        try {
            localDb.execSQL(sql, new Object[]{String.valueOf(type)});
            return true;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Delegates with a delta of 1.
     */
    public synchronized int increaseCounterValue(String type,  int maxStage) {
        return increaseCounterValue(type, 1, maxStage);
    }

    /**
     * Returns 0 for any input and does not read or write AchievementProgress.
     */
    public synchronized int increaseCounterValue(String type, int delta, int maxStage) {
        return 0;

    }

    /**
     * Unlike the neighbouring lookups, this one takes a DayWordPair row id (dwp.id). A missing row
     * leaves nothing to read and the getter throws.
     */
    public int getDayWordPairDayNumber(int dayWordPairId) {
        String sql = "SELECT d.dayNumber FROM Day d "
                + "JOIN DayWordPair dwp ON dwp.dayId = d.dayId "
                + "WHERE dwp.id = " + dayWordPairId;
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.rawQuery(sql, new String[0]);
            c.moveToFirst();
            int ret = c.getInt(0);
            c.close();
            return ret;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Returns the day's date value, or -1 when no Day has this id. createLap and scheduleWordPairs
     * depend on it.
     */
    public int getDayDate(long dayId) {
        String sql = "SELECT date FROM Day"
                + " WHERE dayId = " + dayId;
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.rawQuery(sql, new String[0]);
            c.moveToFirst();
            int ret;
            if (c.getCount() > 0) {
                ret = c.getInt(0);
            } else {
                ret = -1;
            }
            c.close();
            return ret;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Date of the current pair's day with this number, or -1 if there is none.
     */
    public int getDayDateByNumber(int dayNumber) {
        String sql = "SELECT date FROM Day"
                + " WHERE dayNumber = " + dayNumber + " AND languagePairId = " +
                LanguagesManager.getCurrentLanguagePairId();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.rawQuery(sql, new String[0]);
            c.moveToFirst();
            int ret;
            if (c.getCount() > 0) {
                ret = c.getInt(0);
            } else {
                ret = -1;
            }
            c.close();
            return ret;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Number of Day rows for the current pair.
     */
    public int getDayCount() {
        String sql = "SELECT COUNT(*) FROM Day"
                + " WHERE languagePairId = " + LanguagesManager.getCurrentLanguagePairId();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.rawQuery(sql, new String[0]);
            c.moveToFirst();
            int ret = c.getInt(0);
            c.close();
            return ret;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * A date with no Day for the current pair leaves nothing to read, and getInt throws.
     */
    public int getDayIdByDate(int date) {
        String sql = "SELECT dayId FROM Day"
                + " WHERE date = " + date + " AND languagePairId = " + LanguagesManager.getCurrentLanguagePairId();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.rawQuery(sql, new String[0]);
            c.moveToFirst();
            int ret = c.getInt(0);
            c.close();
            return ret;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * The badge type is bound as a parameter; the date is matched exactly.
     */
    public synchronized boolean isBadgeIssuedForDay(int date, String type) {
        String sql = "SELECT COUNT(*) FROM IssuedBadges"
                + " WHERE date = " + date + " AND type = ?";
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(type)});
            if (c.moveToFirst() && c.getInt(0) > 0) {
                c.close();
                return true;
            } else {
                c.close();
                return false;
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }


    /**
     * Inserts without checking for an existing badge; isBadgeIssuedForDay is the matching read.
     */
    public synchronized long issueBadge(int date, String type) {
        long eventId = 0;
        ContentValues event = new ContentValues();
        event.put("date", date);
        event.put("type", type);
        eventId = getWritableDatabase().insert("IssuedBadges", null, event);
        return eventId;
    }

    /**
     * Serializes the payload and stamps it with the current time in milliseconds, which
     * getNotPushedEvents later compares against its after value.
     */
    public synchronized long addEvent(String type, EventData data) {
        return addEvent(type, data.serialize(), System.currentTimeMillis());
    }

    /**
     * Each event is tagged with the current language pair. The PROGRESS and STATISTICS queries
     * filter on that column.
     */
    public synchronized long addEvent(String type, String data, long created) {
        long eventId = 0;
        ContentValues event = new ContentValues();
        event.put("type", type);
        event.put("created", created);
        event.put("data", data);
        event.put("languagePairId", LanguagesManager.getCurrentLanguagePairId());
        SQLiteDatabase localDb = getWritableDatabase();
        eventId = localDb.insert("EventStack", null, event);
        return eventId;
    }

    /**
     * Remote events start unparsed (parsed = 0), so getNotParsedEvents returns them until
     * setRemoteEventParsed runs.
     */
    public synchronized long addRemoteEvent(String type, String data, int languagePairId) {
        long eventId = 0;
        ContentValues event = new ContentValues();
        event.put("data", data);
        event.put("parsed", 0);
        event.put("type", type);
        event.put("languagePairId", languagePairId);
        SQLiteDatabase localDb = getWritableDatabase();
        eventId = localDb.insert("RemoteEventStack", null, event);
        return eventId;
    }

    /**
     * Marks one remote event as parsed so getNotParsedEvents stops returning it.
     */
    public synchronized void setRemoteEventParsed(long id) {
        ContentValues event = new ContentValues();
        event.put("parsed", 1);
        SQLiteDatabase localDb = getWritableDatabase();
        localDb.update("RemoteEventStack", event, "id=" + id, new String[0]);
    }

    /**
     * Picks DayWordPair rows with state from 30 up to 39 and calls updateDayWordPairState for each
     * with NOTHING and the progress Assistant derives from the old state. The row id goes in as
     * the first argument and the stored WordPair id as the last.
     */
    public synchronized void resetPassedStates() {
        // Get info for all passed states
        String sql = "SELECT id, state, dayWordPairId FROM DayWordPair" +
                " WHERE state >= 30 AND state < 40";

        SQLiteDatabase db = getWritableDatabase();
        try {
            Cursor c = db.rawQuery(sql, new String[0]);
            while (c.moveToNext()) {
                int id = c.getInt(0);
                int state = c.getInt(1);
                int dayWordPairId = c.getInt(2);
                updateDayWordPairState(id, Word.WordState.NOTHING, Assistant.getWordPairProgress(state), dayWordPairId);
            }
            c.close();
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /* Achievements START */

    public synchronized int getCirclesTotalScore() {
        // Sum of points over finished laps only (finishDate != 0). createCoupon adds this to the
        // unlock threshold.
        String sql = "SELECT SUM(points) FROM Lap WHERE finishDate != 0";
        SQLiteDatabase db = getWritableDatabase();
        try {
            Cursor c = db.rawQuery(sql, new String[0]);
            c.moveToFirst();
            int total = c.getInt(0);
            c.close();
            return total;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    public synchronized void updateDayWordPairState(int wordPairId, Word.WordState result, int passedValue, int dayWordPairId) {}

    @Deprecated()
    public synchronized void updateWordPairState(int wordPairId, int state) {}

    /**
     * Moves one DayWordPair row, found by its row id, to another day.
     */
    public synchronized  void updateWordPairDayId(int wordPairUid, int dayId) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("dayId", dayId);

            db.update("DayWordPair", cv, "id=" + wordPairUid, new String[0]);


        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Not synchronized itself; each removeDayWordPair call takes the lock on its own.
     */
    public void removeDayWordPairs(ArrayList<Integer> dayWordPairIds) {
        for (int wordPairId : dayWordPairIds) {
            removeDayWordPair(wordPairId);
        }
    }

    /**
     * Takes a DayWordPair row id. The row is kept but its state becomes the deleted value, which
     * getDaysInfo filters out, and the underlying word pair is set to REFUSED. The row must exist,
     * because getWord returns null for an unknown id and w is used right after.
     */
    public synchronized int removeDayWordPair(int wordPairId) {
        SQLiteDatabase db = getReadableDatabase();

        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("state", Assistant.getWordPairStateInteger(Word.WordState.DELETED.ordinal(), 0));
            Word w = getWord(wordPairId);
            setWordPairState(w.wordPairId, Word.WordPairState.REFUSED);
            return db.update("DayWordPair",
                    initialValues, "`" + "id" + "`" + " = " + "'" + wordPairId
                            + "'", new String[0]);

        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Returns the number of Word rows changed. A non-null path removes the word from
     * getWordsWithNoAudio results.
     */
    public synchronized int updateWordAudioPath(int wordId, String path) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("audioPath", path);
            return db.update("Word",
                    initialValues, "`" + "id" + "`" + " = " + "'" + wordId
                            + "'", new String[0]);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

	/**
	 * Returns null when origDayWordPairId does not exist. The replacement is scheduled for today
	 * first, then the original is marked deleted, and the replacement event is sent with reason
	 * "less". The Word returned is built from the new DayWordPair row id.
	 */
	public synchronized Word replaceWord(Context context,
		int listId, int origDayWordPairId, int replaceWithWordPairId) {
        SQLiteDatabase db = getReadableDatabase();
        String q = "SELECT wp.complexity, wp.rating, wp.id " +
                "FROM WordPair wp " +
                "JOIN DayWordPair dwp ON dwp.dayWordPairId = wp.id " +
                "WHERE dwp.id = " + origDayWordPairId;
        try {
            Cursor c = db.rawQuery(q, new String[0]);
            if (!c.moveToFirst()) return null;
            int removedWordPairId = c.getInt(2);

            long dayWordPairId = scheduleWordPairForToday(replaceWithWordPairId, listId, context);
            removeDayWordPair(origDayWordPairId);
            EventManager.dayWordPairReplaced(removedWordPairId, replaceWithWordPairId, "less");
            c.close();
            return getWord(dayWordPairId);

        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e, context);
            throw e;
        }
    }

    /**
     * Returns DayWordPair row ids for a day number of the current pair. There is no state filter,
     * so rows marked deleted are included.
     */
    public synchronized ArrayList<Integer> getWordIdsForStudyDay(int studyDay) {
        SQLiteDatabase db =  getReadableDatabase();
        String sql = "SELECT dwp.id FROM DayWordPair dwp JOIN Day d ON dwp.dayId = d.dayId " +
                "WHERE d.dayNumber = " + studyDay + " AND d.languagePairId = " + LanguagesManager.getCurrentLanguagePairId();

        Cursor c = db.rawQuery(sql, new String[0]);
        try {
            return wordIdListFromCursor(c);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        } finally {
            c.close();
        }
    }

    /**
     * Same selection as getWordIdsForStudyDay, turned into Word objects through getWords.
     */
    public synchronized ArrayList<Word> getWordsForStudyDay(int studyDay) {
        SQLiteDatabase db =  getReadableDatabase();
        String sql = "SELECT dwp.id FROM DayWordPair dwp JOIN Day d ON dwp.dayId = d.dayId " +
                "WHERE d.dayNumber = " + studyDay + " AND d.languagePairId = " + LanguagesManager.getCurrentLanguagePairId();

        Cursor c = db.rawQuery(sql, new String[0]);
        try {
            ArrayList<Integer> ids = wordIdListFromCursor(c);
            return getWords(ids);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        } finally {
            c.close();
        }
    }

    /**
     * Returns events created strictly after the given time, oldest first. PROGRESS takes the
     * listed progress types for the current pair. USER takes the listed account types for any
     * pair. STATISTICS takes every other type, but only rows with languagePairId 1. Any other
     * stack value gives an empty list.
     */
    public synchronized ArrayList<Event> getNotPushedEvents(long after, Event.EventStack stack) throws JSONException {
        SQLiteDatabase db = getReadableDatabase();

        String sql = "";
        if (stack == Event.EventStack.PROGRESS) {
            sql = "SELECT * FROM EventStack WHERE " +
                    "languagePairId = " + LanguagesManager.getCurrentLanguagePairId() + " " +
                    "AND created > " + after + " AND (type = 'dayWordPairReplaced' OR type = 'userDayAdded' " +
                    "OR type = 'userWordPairAdded' OR type = 'userWordPairStateChanged' OR type = 'userWordPairTestStateChanged' " +
                    "OR type = 'lapFinished' OR type = 'lapStarted' OR type = 'userApplicationStateChanged' OR type = 'userBasicListChanged') " +
                    "ORDER BY created ASC";
        } else if (stack == Event.EventStack.USER) {
            sql = "SELECT * FROM EventStack " +
                    "WHERE created > " + after + " AND (type = 'couponStateChanged' OR type = 'userContactStatusChanged' " +
                    "OR type = 'userInfoChanged' OR type = 'userSubscriptionChanged' OR type = 'purchaseStarted' OR type = 'languagePairAdded' ) " +
                    "ORDER BY created ASC";
        } else if (stack == Event.EventStack.STATISTICS) {
            sql = "SELECT * FROM EventStack " +
                    "WHERE languagePairId = 1 AND created > " + after
                    + " AND (type != 'dayWordPairReplaced' AND type != 'userDayAdded' " +
                    "AND type != 'userWordPairAdded' AND type != 'userWordPairStateChanged' AND type != 'userWordPairTestStateChanged' " +
                    "AND type != 'lapFinished' AND type != 'lapStarted' AND type != 'userApplicationStateChanged' " +
                    "AND type != 'userBasicListChanged') " +
                    "AND (type != 'couponStateChanged' AND type != 'userContactStatusChanged' " +
                    "AND type != 'userInfoChanged' AND type != 'userSubscriptionChanged' AND type != 'purchaseStarted' " +
                    "AND type != 'languagePairAdded' ) " +
                    "ORDER BY created ASC";
        } else {
            return new ArrayList<Event>();
        }

        Cursor c = db.rawQuery(sql, new String[0]);
        try {
            return eventListFromCursor(c);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        } finally {
            c.close();
        }
    }

    /**
     * All remote events still marked unparsed, in the order SQLite returns them.
     */
    public synchronized ArrayList<Event> getNotParsedEvents() throws JSONException {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT * FROM RemoteEventStack " +
                "WHERE parsed = 0";
        Cursor c = db.rawQuery(sql, new String[0]);
        try {
            return remoteEventListFromCursor(c);

        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        } finally {
            c.close();
        }
    }

	/**
	 * The where clause "1" matches every row, so all Day and DayWordPair rows of every pair are
	 * deleted. Achievement counters and progress values are zeroed, while stage, laps, states and
	 * events remain.
	 */
	public synchronized void cleanUp() {
		// TODO clean up all tables
		SQLiteDatabase db = getWritableDatabase();
		db.delete("Day", "1", null);
		db.delete("DayWordPair", "1", null);
        ContentValues cv = new ContentValues();
        cv.put("value", 0);
        db.update("AchievementProgress", cv, null, null);
        cv.clear();
        cv.put("issuedPixelQuantity", 0);
        cv.put("shownPixelQuantity", 0);
        db.update("Achievement", cv, null, null);

	}

    /**
     * Searches only scheduled pairs of the current pair. A non-empty query is matched as a prefix
     * of either word through LIKE with a bound "query%", so % and _ in the query act as wildcards.
     * LIMIT 50 counts joined rows, so pairs with several terms can make fewer than 50 words. An
     * empty query returns all scheduled pairs.
     */
    public synchronized ArrayList<Word> getBrainBoostWordSearchQuery(Context ctx, String query) throws JSONException {
        ArrayList<Word> result = new ArrayList<Word>();
        SQLiteDatabase db = getReadableDatabase();

        try {

            String qr = "SELECT dwp.id, dwp.state, dwp.stateUpdateStudyDay, " +
                    "w1.word, w2.word, w1.partId, " +
                    "t.partId, t.word, w1.id, wp.id, w2.id, w1.audioPath, w2.audioPath, w1.transcription " +
                    "FROM DayWordPair dwp " +
                    "JOIN WordPair wp ON dwp.dayWordPairId = wp.id " +
                    "JOIN Word w1 ON w1.id = wp.originalWordId " +
                    "JOIN Word w2 ON w2.id = wp.translationWordId " +
                    "LEFT JOIN TermWordPair twp ON twp.wordpairId = wp.id " +
                    "LEFT JOIN Term t ON t.id = twp.termId " +
                    "WHERE wp.languagePairId = " + LanguagesManager.getCurrentLanguagePairId();
            Cursor cursorWords;
            if (query.length() != 0) {
                qr += " AND (w1.word LIKE ? OR w2.word LIKE ?) LIMIT 50";
                cursorWords = db.rawQuery(qr, new String[]{query + "%", query + "%"});
            } else {
                cursorWords = db.rawQuery(qr, new String[0]);
            }

            try {
                result = wordListFromCursor(cursorWords);
            } finally {
                cursorWords.close();
            }
        } catch (SQLException e) {
            EasyAppStateManager.log("SQL error", e.getMessage(), ctx, false);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }

        return result;
    }


    /**
     * Like getBrainBoostWordSearchQuery, but unscheduled pairs are included through the left join,
     * an empty query returns an empty list, and the row limit is 500.
     */
    public synchronized ArrayList<Word> getWordSearchQuery(Context ctx, String query) throws JSONException {
        ArrayList<Word> result = new ArrayList<Word>();

        if (query.length() > 0) {
            SQLiteDatabase db = getReadableDatabase();

            try {
                String qr = "SELECT dwp.id, dwp.state, dwp.stateUpdateStudyDay, " +
                        "w1.word, w2.word, w1.partId, " +
                        "t.partId, t.word, w1.id, wp.id, w2.id, w1.audioPath, w2.audioPath, w1.transcription " +
                        "FROM WordPair wp " +
                        "LEFT JOIN DayWordPair dwp ON dwp.dayWordPairId = wp.id " +
                        "JOIN Word w1 ON w1.id = wp.originalWordId " +
                        "JOIN Word w2 ON w2.id = wp.translationWordId " +
                        "LEFT JOIN TermWordPair twp ON twp.wordpairId = wp.id " +
                        "LEFT JOIN Term t ON t.id = twp.termId " +
                        "WHERE wp.languagePairId = " + LanguagesManager.getCurrentLanguagePairId();
                qr += " AND (w1.word LIKE ? OR w2.word LIKE ?) LIMIT 500";
                Cursor cursorWords = db.rawQuery(qr, new String[]{query + "%", query + "%"});
                try {
                    result = wordListFromCursor(cursorWords);
                } finally {
                    cursorWords.close();
                }
            } catch (SQLException e) {
                EasyAppStateManager.log("SQL error", e.getMessage(), ctx, false);
                EasyAppStateManager.sendCrashlyticsReport(e);
                throw e;
            }
        }

        return result;
    }

    /**
     * Closes the database object returned by getReadableDatabase.
     */
    @Override
    public synchronized void close() {
        getReadableDatabase().close();
    }

    public synchronized boolean onCreate() {
        return true;
    }

	/**
	 * Reads column 0 of every row, driven by the row count from the first row; an empty cursor
	 * gives an empty list.
	 */
	protected final ArrayList<Integer> wordIdListFromCursor(Cursor c) {
		int wordIdCount = c.getCount();
		ArrayList<Integer> wordIds = new ArrayList<Integer>(wordIdCount);

		c.moveToFirst();
		while (wordIdCount-- != 0) {
			wordIds.add(c.getInt(0));
			c.moveToNext();
		}
		return wordIds;
	}

	/**
	 * Called by wordListFromCursor after the cursor has moved past the last row of the pair being
	 * built, either onto the next pair's first row or past the end. moveToPrevious steps back to
	 * that pair's last row, and moveToNext at the end puts the cursor back so the caller's loop
	 * continues correctly.
	 */
	protected final Word wordFromCursor(Cursor c,
		HashMap<Integer, String[]> translation) {
		int id = 0;
		int originalWordId = 0;
		int translationWordId = 0;
		int wordPairId = 0;
		String original = "";
		String mainTranslation = "";
		int partId = 0;
        String audionPathOriginal = null;
        String audionPathTranslation = null;
        String transcription = null;
		int studyDayNumber = 0;
		WordPairTestState testState = null;
        Word.WordPairState wordPairState = null;
		c.moveToPrevious();
		id = c.getInt(0);
		// studyDayNumber comes from stateUpdateStudyDay (column 2), not from the Day table.
		studyDayNumber = c.getInt(2);
		originalWordId = c.getInt(8);
		translationWordId = c.getInt(10);
		wordPairId = c.getInt(9);
		original = c.getString(3);
		partId = c.getInt(5);
        mainTranslation = c.getString(4);
        if (!c.isNull(11)) {
            audionPathOriginal = c.getString(11);
        }
        if (!c.isNull(12)) {
            audionPathTranslation = c.getString(12);
        }
        transcription = c.getString(13);

		Word.WordState state = Word.WordState.NOTHING;
		int wordPairProgress = 0;
		// A NULL state, as in unscheduled pairs from the left joins, leaves NOTHING with progress
		// 0. Otherwise Assistant splits the stored integer into a WordState ordinal and a progress
		// value.
		if (!c.isNull(1)) {
			StateInfo stateInfo = Assistant
					.getWordPairStateInfo(c.getInt(1));
			state = Word.WordState.values()[stateInfo.state];
			wordPairProgress = stateInfo.progress;
		}
        // Two more queries run for every word built, one for the latest test state and one for the
        // WordPairState.
        testState = getLatestDayWordPairTestState(id);
        wordPairState = getWordPairState(wordPairId);
		c.moveToNext();
		return new Word(id, studyDayNumber, originalWordId, translationWordId, wordPairId, original, translation,
                partId, mainTranslation, state, wordPairProgress, testState, wordPairState,
                audionPathOriginal, audionPathTranslation, transcription);
	}

	/**
	 * Groups consecutive rows by pair id (column 9) and, inside a pair, consecutive rows by term
	 * partId (column 6), into a map from part id to translations. Example: rows (7, part 1, "a"),
	 * (7, 1, "b"), (7, 2, "c"), (9, 1, "d") give pair 7 with {1: [a, b], 2: [c]} and pair 9 with
	 * {1: [d]}.
	 */
	protected final ArrayList<Word> wordListFromCursor(Cursor cursor) {
		ArrayList<Word> words = new ArrayList<Word>();
		int wId = -1;
		HashMap<Integer, String[]> translation = new HashMap<Integer, String[]>();
		ArrayList<String> transl = new ArrayList<String>();
		int prevPart = -1;
		// An empty cursor returns early; otherwise the final wordFromCursor call after the loop
		// would build a word from no rows.
		if (cursor.getCount() == 0) {
			return words;
		}
		while (cursor.moveToNext()) {
			int currId = cursor.getInt(9);
			// Only a change of pair id ends a word, so rows of one pair must arrive next to each
			// other; a pair whose rows are split up yields two Words.
			if (currId != wId && wId != -1) {
				translation.put(prevPart,
						transl.toArray(new String[transl.size()]));
				transl.clear();
				words.add(wordFromCursor(cursor, translation));
				prevPart = -1;
				translation = new HashMap<Integer, String[]>();
			}

			int partId = cursor.getInt(6);
			// A part id that comes back later within the same pair replaces the earlier array
			// stored for that part.
			if (partId != prevPart && prevPart != -1) {
				translation.put(prevPart,
						transl.toArray(new String[transl.size()]));
				transl.clear();
			}
			prevPart = partId;
			transl.add(cursor.getString(7));
			wId = currId;
		}
		// The last pair is built after the loop, with the cursor past the end; wordFromCursor
		// steps back onto the final row.
		translation.put(prevPart, transl.toArray(new String[transl.size()]));
		words.add(wordFromCursor(cursor, translation));
		return words;
	}

    /**
     * Counts finished laps, those with a non-zero finishDate.
     */
    public int getCompletedLapsCount() {
        String sql = "SELECT COUNT(*) FROM Lap WHERE finishDate != 0";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[0]);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts test-state history rows with state 1; repeated passes of one word each count.
     */
    public int getCompletedTestsCount() {
        String sql = "SELECT COUNT(*) FROM WordPairTestState WHERE state = 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[0]);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same count as getCompletedTestsCount, limited to one test number.
     */
    public int getCompletedTestsCountByTest(int test) {
        String sql = "SELECT COUNT(*) FROM WordPairTestState WHERE state = 1 AND test = " + test;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[0]);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts every activated coupon, whether or not it is expired.
     */
    public int getActivatedCouponsCount() {
        String sql = "SELECT COUNT(*) FROM Coupons WHERE activated = 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[0]);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts DayWordPair rows on days whose date is strictly greater than minDate, over all
     * language pairs, including rows marked deleted.
     */
    public int getLearnedWordsCount(int minDate) {
        String sql = "SELECT COUNT(*) FROM DayWordPair dwp " +
                "JOIN Day d ON d.dayId = dwp.dayId "+
                "WHERE d.date > " + minDate ;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[0]);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        } finally {
            cursor.close();
        }
    }

    /**
     * Passes 0, so every day with a positive date value is counted.
     */
    public int getLearnedWordsCount() {
        return getLearnedWordsCount(0);
    }

    /* EVENT Functions START */

    protected final Event eventFromCursor(Cursor cursor) throws JSONException {
        // Columns are read by name, so the order of EventStack columns does not matter.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        long created = cursor.getLong(cursor.getColumnIndex("created"));
        String data = cursor.getString(cursor.getColumnIndex("data"));
        return new Event(id, type, created, data);
    }

    /**
     * Count-driven loop from the first row; an empty cursor produces an empty list.
     */
    protected final ArrayList<Event> eventListFromCursor(Cursor cursor) throws JSONException {
        int eventCount = cursor.getCount();
        ArrayList<Event> events = new ArrayList<Event>(eventCount);
        cursor.moveToFirst();
        while (eventCount-- != 0) {
            events.add(eventFromCursor(cursor));
            cursor.moveToNext();
        }
        return events;
    }

    protected final Event remoteEventFromCursor(Cursor cursor) throws JSONException {
        // Remote rows have no created time; the language pair is set on the Event after it is
        // built.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String data = cursor.getString(cursor.getColumnIndex("data"));
        int languagePairId = cursor.getInt(cursor.getColumnIndex("languagePairId"));
        Event ev = new Event(id, type, data);
        ev.languagePairId = languagePairId;
        return ev;
    }

    /**
     * Same count-driven walk as eventListFromCursor.
     */
    protected final ArrayList<Event> remoteEventListFromCursor(Cursor cursor) throws JSONException {
        int eventCount = cursor.getCount();
        ArrayList<Event> events = new ArrayList<Event>(eventCount);
        cursor.moveToFirst();
        while (eventCount-- != 0) {
            events.add(remoteEventFromCursor(cursor));
            cursor.moveToNext();
        }
        return events;
    }

    /* EVENT Functions FINISH */

    /* STATIC GETTERS */

    protected final List listFromCursor(Cursor cursor) {
        // Reads the current row by column name and does not move the cursor; callers position it
        // first.
        List list = new List();
        list.id = cursor.getInt(cursor.getColumnIndex("id"));
        list.category = cursor.getInt(cursor.getColumnIndex("category"));
        list.languagePairId = cursor.getInt(cursor.getColumnIndex("languagePairId"));
        list.level = cursor.getInt(cursor.getColumnIndex("level"));
        list.wordAmount = cursor.getInt(cursor.getColumnIndex("wordAmount"));
        list.createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
        list.updatedAt = cursor.getString(cursor.getColumnIndex("updatedAt"));
        list.name = cursor.getString(cursor.getColumnIndex("name"));

        // Any type other than "base" becomes TEST; a NULL type column makes equals throw.
        list.type = cursor.getString(cursor.getColumnIndex("type")).equals("base") ? List.ListType.BASE : List.ListType.TEST;
        return list;
    }

    protected final ArrayList<List> listsFromCursor(Cursor cursor) {
        int listCount = cursor.getCount();
        ArrayList<List> lists = new ArrayList<List>(listCount);
        cursor.moveToFirst();
        while (listCount-- != 0) {
            lists.add(listFromCursor(cursor));
            cursor.moveToNext();
        }
        return lists;
    }

    /**
     * purchased and parsed are true only when stored as exactly 1.
     */
    protected final Language languageFromCursor(Cursor cursor) {
        Language language = new Language(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("uniqueCode")),
                cursor.getInt(cursor.getColumnIndex("purchased")) == 1,
                cursor.getInt(cursor.getColumnIndex("parsed")) == 1,
                cursor.getString(cursor.getColumnIndex("expiresAt")));
        return language;
    }

    /**
     * Later rows with the same id replace earlier ones in the map.
     */
    protected final HashMap<Integer, Language> languagesFromCursor(Cursor cursor) {
        int listCount = cursor.getCount();
        HashMap<Integer, Language> languages = new HashMap<Integer, Language>(listCount);
        cursor.moveToFirst();
        while (listCount-- != 0) {
            Language language = languageFromCursor(cursor);
            languages.put(language.id, language);
            cursor.moveToNext();
        }
        return languages;
    }

    protected final LanguagePair languagePairFromCursor(Cursor cursor) {
        // The default dictionary is loaded with a nested getDictionary query. An id with no
        // Dictionary row makes that query throw.
        final int dictionaryId = cursor.getInt(cursor.getColumnIndex("defaultDictionaryId"));
        LanguagePair languagePair = new LanguagePair(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getInt(cursor.getColumnIndex("originalLanguageId")),
                cursor.getInt(cursor.getColumnIndex("translationLanguageId")),
                getDictionary(dictionaryId),
                cursor.getInt(cursor.getColumnIndex("active")) == 1,
                cursor.getInt(cursor.getColumnIndex("downloaded")) == 1,
                cursor.getInt(cursor.getColumnIndex("parsed")) == 1);
        return languagePair;
    }


    /**
     * Count-driven walk, keeping the query's exampleOrder sort.
     */
    protected final ArrayList<Example> examplesFromCursor(Cursor cursor) {
        int listCount = cursor.getCount();
        ArrayList<Example> examples = new ArrayList<Example>(listCount);
        cursor.moveToFirst();
        while (listCount-- != 0) {
            Example example = exampleFromCursor(cursor);
            examples.add(example);
            cursor.moveToNext();
        }
        return examples;
    }

    /**
     * Reads the current row by column name without moving the cursor.
     */
    protected final Example exampleFromCursor(Cursor cursor) {
        Example example = new Example();
        example.id = cursor.getString(cursor.getColumnIndex("id"));
        example.original = cursor.getString(cursor.getColumnIndex("original"));
        example.translation = cursor.getString(cursor.getColumnIndex("translation"));
        example.order = cursor.getInt(cursor.getColumnIndex("exampleOrder"));
        example.wordPairId = cursor.getInt(cursor.getColumnIndex("wordPairId"));
        return example;
    }

    /**
     * The caller must already have moved the cursor onto a row. A zero count returns the unfilled
     * object instead of reading.
     */
    protected final DictionaryLanguagePair dictionaryLanguagePairFromCursor(Cursor cursor) {
        DictionaryLanguagePair dictionaryLanguagePair = new DictionaryLanguagePair();
        if (cursor.getCount() == 0) {
            return dictionaryLanguagePair;
        }
        dictionaryLanguagePair.dictionaryId = cursor.getInt(cursor.getColumnIndex("dictionaryId"));
        dictionaryLanguagePair.id = cursor.getInt(cursor.getColumnIndex("id"));
        dictionaryLanguagePair.languagePairId = cursor.getInt(cursor.getColumnIndex("languagePairId"));
        dictionaryLanguagePair.version = cursor.getInt(cursor.getColumnIndex("version"));
        return dictionaryLanguagePair;

    }

    /**
     * Moves to the first row itself, so it ignores where the caller left the cursor; with no rows,
     * the getters throw.
     */
    protected final Dictionary dictionaryFromCursor(Cursor cursor) {
        cursor.moveToFirst();
        Dictionary dictionary = new Dictionary();
        dictionary.id = cursor.getInt(cursor.getColumnIndex("id"));
        dictionary.name = cursor.getString(cursor.getColumnIndex("name"));
        return dictionary;
    }

    /**
     * Each row triggers the nested dictionary query in languagePairFromCursor.
     */
    protected final ArrayList<LanguagePair> languagePairsFromCursor(Cursor cursor) {
        int listCount = cursor.getCount();
        ArrayList<LanguagePair> languagePairs = new ArrayList<LanguagePair>(listCount);
        cursor.moveToFirst();
        while (listCount-- != 0) {
            LanguagePair languagePair = languagePairFromCursor(cursor);
            languagePairs.add(languagePair);
            cursor.moveToNext();
        }
        return languagePairs;

    }

    /**
     * Reads the row by column name; parameters are decoded from JSON with Gson into
     * BaseCouponParameters.
     */
    protected final Coupon couponFromCursor(Cursor cursor) {
        Coupon coupon = new Coupon();
        coupon.pointsToUnlock = cursor.getInt(cursor.getColumnIndex("pointsToUnlock"));
        coupon.internalId = cursor.getInt(cursor.getColumnIndex("id"));

        coupon.activated = cursor.getInt(cursor.getColumnIndex("activated"));
        coupon.couponForCouponCampaignId = cursor.getInt(cursor.getColumnIndex("couponForCouponCampaignId"));
        coupon.expiredTimes = cursor.getInt(cursor.getColumnIndex("expiredTimes"));
        coupon.priority = cursor.getInt(cursor.getColumnIndex("priority"));

        coupon.unlockedTime = cursor.getLong(cursor.getColumnIndex("unlockedTime"));

        coupon.type = cursor.getString(cursor.getColumnIndex("type"));
        coupon.vendor = cursor.getString(cursor.getColumnIndex("vendor"));
        coupon.parameters = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("parameters")),BaseCouponParameters.class);

        return  coupon;
    }

    /**
     * Expired coupons are skipped, so the list can be shorter than the row count.
     */
    protected final ArrayList<Coupon> couponsFromCursor(Cursor cursor) {
        int listCount = cursor.getCount();
        ArrayList<Coupon> coupons = new ArrayList<Coupon>(listCount);
        cursor.moveToFirst();
        while (listCount-- != 0) {
            Coupon coupon = couponFromCursor(cursor);
            if (!coupon.isExpired()) {
                coupons.add(coupon);
            }
            cursor.moveToNext();
        }
        return coupons;
    }

    /* END STATIC */

    public int getTotalWordPairCount() {
        // Counts all word pairs of the current pair, scheduled or not. getRandomWordPairIds also
        // logs it when building its exclusion list fails.
        String s = "SELECT COUNT(*) FROM WordPair"
                + " wp WHERE wp.languagePairId = " + LanguagesManager.getCurrentLanguagePairId();

        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor c = db.rawQuery(s, new String[0]);
            c.moveToFirst();
            int result = c.getInt(0);
            c.close();
            return result;
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Returns up to count word pair ids from the list that belong to the current pair, are not
     * scheduled on any day and are not in usedIds, ordered by their ListWordPair orderValue. The
     * array always has length count; unfilled slots stay null. Example: count 5 with 3 matches
     * gives [a, b, c, null, null].
     */
    public Integer[] getRandomWordPairIds(int listId, ArrayList<Integer> usedIds, int count) {
        StringBuilder ids = new StringBuilder();
        int nullCounter = 0;
        if (usedIds != null) {
            try {
                // Unboxing a null element throws here; nullCounter then holds that element's
                // 1-based position, which is logged with the other diagnostics before the
                // exception is rethrown.
                for (int wordPairId : usedIds) {
                    nullCounter++;
                    if (ids.length() != 0) {
                        ids.append(", ");
                    }
                    ids.append(wordPairId);
                }
            } catch (Exception ex) {
                Crashlytics.log("LP: " + LanguagesManager.getCurrentLanguagePairId());
                Crashlytics.log("usedIds size: " + usedIds.size());
                Crashlytics.log("Null index: " + nullCounter);
                Crashlytics.log("listId: " + listId);
                Crashlytics.log("Requested count: " + count);
                int wordsTotal = getTotalWordPairCount();
                Crashlytics.log("Total words for wordpair: " + wordsTotal);
                EasyAppStateManager.sendCrashlyticsReport(ex);
                throw ex;
            }
        }

        Integer[] returnArray = new Integer[count];

        // A null or empty usedIds leaves the NOT IN list blank, which excludes nothing. The
        // orderValue subquery takes one row, so a pair in several lists sorts by just one of its
        // values.
        String s = "SELECT id FROM WordPair wp"
                + " WHERE wp.id IN (SELECT wordPairId FROM ListWordPair"
                + " WHERE listId = " + listId + ") AND wp.id NOT IN (SELECT dayWordPairId FROM DayWordPair"
                + ") AND wp.id NOT IN ( " + ids + " )"
                + " AND wp.languagePairId = " + LanguagesManager.getCurrentLanguagePairId()
                + " ORDER BY (SELECT lwp.orderValue FROM ListWordPair lwp"
                + " WHERE lwp.wordPairId = wp.id) ASC LIMIT " + count;
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor c = db.rawQuery(s, new String[0]);

            int index = 0;
            while (c.moveToNext()) {
                returnArray[index] = c.getInt(0);
                index++;
            }
            c.close();
            return returnArray;

        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Closes the cursor it reads, so a caller must not touch the cursor afterwards.
     * getLatestDayWordPairTestState relies on this to close its cursor.
     */
    protected final WordPairTestState wordPairTestStateFromCursor(Cursor cursor) {
        System.out.println("E10WPTS: "
                + cursor.getInt(cursor.getColumnIndex("id")) + " "
                + cursor.getInt(cursor.getColumnIndex("state")));
        WordPairTestState wordPairTestState = new WordPairTestState();
        wordPairTestState.id = cursor.getInt(cursor.getColumnIndex("id"));
        wordPairTestState.dateChanged = cursor.getLong(cursor.getColumnIndex("dateChanged"));
        wordPairTestState.dayWordPairId = cursor.getInt(cursor.getColumnIndex("dayWordPairId"));
        wordPairTestState.state = cursor.getInt(cursor.getColumnIndex("state"));
        wordPairTestState.test = cursor.getInt(cursor.getColumnIndex("test"));
        wordPairTestState.lapId = cursor.getInt(cursor.getColumnIndex("lapId"));
        cursor.close();
        return wordPairTestState;
    }

	/**
	 * Moves to the first row itself and reads by column name. getLatestLapForDay and getLapById
	 * call it only when the cursor has rows.
	 */
	protected final Lap lapFromCursor(Cursor cursor) {
		cursor.moveToFirst();
		Lap lap = new Lap(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getInt(cursor.getColumnIndex("testNumber")),
                cursor.getInt(cursor.getColumnIndex("startDate")),
                cursor.getInt(cursor.getColumnIndex("finishDate")),
                cursor.getInt(cursor.getColumnIndex("points")),
                cursor.getInt(cursor.getColumnIndex("dayId")));

		return lap;
	}


    public synchronized void migrateWordPairStates() {}

    /* Lookup */

    public int getDayWordPairIdMedian(Context ctx) {
        // Takes the middle dayWordPairId value by sorting and skipping COUNT/2 rows. Example: 10,
        // 20, 30, 40, 50 skips 2 and gives 30; with four rows it gives the third value.
        String s = "SELECT dayWordPairId FROM DayWordPair" +
                " ORDER BY dayWordPairId LIMIT 1 OFFSET (SELECT COUNT(*) FROM DayWordPair) / 2";
        SQLiteDatabase db = getReadableDatabase();

        int returnValue = 0;

        Cursor c = db.rawQuery(s, new String[0]);
        if (c.moveToFirst()) {
            returnValue = c.getInt(0);
            int maxShownVocabulary = SettingsManager.getMaxShownVocabulary(ctx);
            c.close();
            // A larger median is saved as the new maximum and returned; otherwise the saved
            // maximum is returned, so the result never drops across calls. An empty table returns
            // 0 and leaves the setting unchanged.
            if (returnValue > maxShownVocabulary) {
                SettingsManager.setMaxShownVocabulary(ctx, returnValue);
            } else {
                returnValue = maxShownVocabulary;
            }
        } else {
            c.close();
        }
        return returnValue;

    }

    /**
     * Deletes every word pair that no DayWordPair row refers to, including pairs that are still in
     * lists.
     */
    public synchronized void removeUnusedWordPairs() {
        String sql = "DELETE FROM WordPair" +
                " WHERE id NOT IN (SELECT wp.id FROM WordPair wp JOIN " +
                "DayWordPair dwp ON dwp.dayWordPairId = wp.id)";

        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Deletes words that neither column of WordPair refers to. Running it after
     * removeUnusedWordPairs also removes words that only the deleted pairs used.
     */
    public synchronized void removeUnusedWords() {
        String sql = "DELETE FROM Word" +
                " WHERE id NOT IN (SELECT originalWordId FROM WordPair) AND " +
                "id NOT IN (SELECT translationWordId FROM WordPair)";

        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Rewrites partId for every Word row from its partOfSpeech text; any value not listed,
     * including NULL, becomes 0.
     */
    public synchronized void updateWordPartIds() {
        /*
0 = none
1 = noun
2 = verb
3 = adjective
4 = interjection
5 = adverb
6 = abbreviation
7 = convention
8 = pronoun
9 = preposition
10 = prefix
11 = numeral
12 = conjunction
13 = determiner
14 = number
15 = particle
         */
        String sql = "UPDATE Word SET partId = "+
                "CASE " +
                "WHEN partOfSpeech = 'noun' THEN 1 "+
                "WHEN partOfSpeech = 'verb' THEN 2 "+
                "WHEN partOfSpeech = 'adjective' THEN 3 "+
                "WHEN partOfSpeech = 'interjection' THEN 4 "+
                "WHEN partOfSpeech = 'adverb' THEN 5 "+
                "WHEN partOfSpeech = 'abbreviation' THEN 6 "+
                "WHEN partOfSpeech = 'convention' THEN 7 "+
                "WHEN partOfSpeech = 'pronoun' THEN 8 "+
                "WHEN partOfSpeech = 'preposition' THEN 9 "+
                "WHEN partOfSpeech = 'prefix' THEN 10 "+
                "WHEN partOfSpeech = 'numeral' THEN 11 "+
                "WHEN partOfSpeech = 'conjunction' THEN 12 "+
                "WHEN partOfSpeech = 'determiner' THEN 13 "+
                "WHEN partOfSpeech = 'number' THEN 14 "+
                "WHEN partOfSpeech = 'particle' THEN 15 "+
                "ELSE 0 "+
                "END;";

        // The statement touches the whole table, so it rewrites even rows whose partId was already
        // correct.
        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Deletes terms whose own wordPairId is not an existing pair and that are not linked through
     * TermWordPair to an existing pair. Terms from createTerm hold wordPairId 0, so they survive
     * only through such a link.
     */
    public synchronized void removeUnusedTerms() {
        String sql = "DELETE FROM Term" +
                " WHERE wordPairId NOT IN " +
                "(SELECT id FROM WordPair)" +
                " AND id NOT IN (SELECT twp.termId FROM TermWordPair twp" +
                " JOIN WordPair wp ON wp.id = twp.wordpairId)";

        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Same partOfSpeech-to-partId mapping as updateWordPartIds, applied to every Term row.
     */
    public synchronized void updateTermPartIds() {
        /*
0 = none
1 = noun
2 = verb
3 = adjective
4 = interjection
5 = adverb
6 = abbreviation
7 = convention
8 = pronoun
9 = preposition
10 = prefix
11 = numeral
12 = conjunction
13 = determiner
14 = number
15 = particle
         */
        String sql = "UPDATE Term SET partId = "+
                "CASE " +
                "WHEN partOfSpeech = 'noun' THEN 1 "+
                "WHEN partOfSpeech = 'verb' THEN 2 "+
                "WHEN partOfSpeech = 'adjective' THEN 3 "+
                "WHEN partOfSpeech = 'interjection' THEN 4 "+
                "WHEN partOfSpeech = 'adverb' THEN 5 "+
                "WHEN partOfSpeech = 'abbreviation' THEN 6 "+
                "WHEN partOfSpeech = 'convention' THEN 7 "+
                "WHEN partOfSpeech = 'pronoun' THEN 8 "+
                "WHEN partOfSpeech = 'preposition' THEN 9 "+
                "WHEN partOfSpeech = 'prefix' THEN 10 "+
                "WHEN partOfSpeech = 'numeral' THEN 11 "+
                "WHEN partOfSpeech = 'conjunction' THEN 12 "+
                "WHEN partOfSpeech = 'determiner' THEN 13 "+
                "WHEN partOfSpeech = 'number' THEN 14 "+
                "WHEN partOfSpeech = 'particle' THEN 15 "+
                "ELSE 0 "+
                "END;";

        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.e(TAG, "SQL error", e);
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw e;
        }
    }

    /**
     * Copies every Term's own wordPairId into TermWordPair links in one statement. Any
     * SQLException, such as a constraint failure, is ignored and not reported.
     */
    public synchronized void createTermWordPairLinks() {
        String sql = "INSERT INTO TermWordPair" +
                " (termId, wordPairId) SELECT id, wordPairId FROM Term";

        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
        }
    }

}
