/*
 * Keeps one SQLite database file that is first copied whole from the app's assets and later
 * brought up to the current schema by SQL scripts in the assets' sql folder. open() checks whether
 * the file is on disk and, if it is missing, initDatabase copies the bundled file into place. On a
 * later connection the framework calls onUpgrade with the stored version, and it runs the scripts
 * from there up to DATABASE_VERSION. The public string constants name the tables and columns for
 * queries built elsewhere. open() has to run before any connection is made, because onCreate does
 * nothing, and a connection made first would leave an empty file that dataBaseExists then reports
 * as present, so the copy would be skipped.
 */
package com.evnedor.android.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.evnedor.android.EasyAppStateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper{
    
	/**
	 * Used both as the asset name to copy from and as the file name under the app's databases
	 * directory, so the two must match.
	 */
	private static final String DATABASE_NAME = "evnedor.sqlite";
	
	/**
	 * When this is raised, the framework passes the stored version to onUpgrade, so the switch
	 * there must run every script up to this number.
	 */
	public static final int DATABASE_VERSION = 5;
	
	/**
	 * Kept for reaching the assets and for resolving the database path after construction.
	 */
	private Context mContext;
	
	public DatabaseHelper(Context context){
	    // A null cursor factory makes the framework use its default cursors.
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    mContext = context;
	}
	
	/**
	 * SQL files directory
	 */
	private static final String SQL_DIR = "sql";
	
	/**
	 * TAG takes its value from DatabaseOperator's simple name, not from this class.
	 */
	public static final String 
	/**
	 * Log tag, taken from DatabaseOperator
	 */
	TAG = DatabaseOperator.class.getSimpleName(), 
	TABLE_LAP = "Lap",
	TABLE_ACHIEVEMENT = "Achievement",
	TABLE_ACHIEVEMENT_PROGRESS = "AchievementProgress",
	TABLE_ISSUED_BADGES = "IssuedBadges",
	TABLE_TERM = "Term", 
	TABLE_TERM_WORDPAIR = "TermWordPair",
	TABLE_COUPONS = "Coupons",
	TABLE_WORDPAIR_STATE = "WordPairState",
	TABLE_DAY_WORDPAIR = "DayWordPair",
	TABLE_WORDPAIR_TEST_STATE = "WordPairTestState",
	TABLE_DAY = "Day", 
	TABLE_DICTIONARY = "Dictionary", 
	TABLE_DICTIONARY_LANGPAIR = "DictionaryLanguagePair", 
	TABLE_EXAMPLE = "Example",
	TABLE_LANGUAGE_PAIRS = "LanguagePairs", 
	TABLE_LANGUAGES = "Languages", 
	TABLE_LIST = "List",
	TABLE_LIST_CATEGORY = "ListCategory", 
	TABLE_LISTS_WORDPAIR = "ListWordPair",
	TABLE_USER = "User",
	TABLE_USER_CONTACT = "UserContact",
	TABLE_WORD = "Word",
	TABLE_WORDPAIR = "WordPair", 
	
	// Remote events table
	TABLE_REMOTE_EVENT_STACK = "RemoteEventStack",
	// Local events table
	TABLE_EVENT_STACK = "EventStack";
	
	/**
	 * Column names are not unique across tables: "id", "type", "parsed" and "languagePairId"
	 * recur, while the Day table's key is "dayId" and ListCategory's is "categoryId".
	 */
	public static final String	
	REMOTE_EVENT_STACK_ID = "id",
	REMOTE_EVENT_STACK_DATA = "data", 
	REMOTE_EVENT_STACK_TYPE = "type", 
	REMOTE_EVENT_STACK_LANGUAGE_PAIR_ID = "languagePairId",
	REMOTE_EVENT_STACK_PARSED = "parsed",
	
	EVENT_STACK_ID = "id", 
	EVENT_STACK_TYPE = "type", 
	EVENT_STACK_DATA = "data",
	EVENT_STACK_LANGUAGE_PAIR_ID = "languagePairId", 
	EVENT_STACK_CREATED = "created",
	
	LAP_ID = "id", 
	LAP_DAY_ID = "dayId", 
	LAP_TEST_NUMBER = "testNumber", 
	LAP_POINTS = "points", 
	LAP_START_DATE = "startDate", 
	LAP_FINISH_DATE = "finishDate",
	
	TERM_ID = "id",
	TERM_WORD = "word",
	TERM_PART_ID = "partId", 
	TERM_PART_OF_SPEECH = "partOfSpeech",
	TERM_WORDPAIR_ID = "wordPairId",
	TERM_WORD_ORDER = "wordOrder",
	
	ACHIEVEMENT_ID = "id",
	ACHIEVEMENT_NAME = "name",
	ACHIEVEMENT_DESCRIPTION = "description",
	ACHIEVEMENT_STAGE = "stage",
	ACHIEVEMENT_ISSUED_PIXELS = "issuedPixelQuantity",
	ACHIEVEMENT_PICTURE_INFO = "pictureInfo",
	ACHIEVEMENT_SHOWN_PIXELS = "shownPixelQuantity",
	
	ACHIEVEMENT_PROGRESS_ID = "id",
	ACHIEVEMENT_PROGRESS_TYPE = "type",
	ACHIEVEMENT_PROGRESS_VALUE = "value",
	
	COUPONS_ACTIVATED = "activated",
	COUPONS_COUPON_FOR_COUPON_CAMPAIGN_ID = "couponForCouponCampaignId",
	COUPONS_EXPIRED_TIMES = "expiredTimes",
	COUPONS_ID = "id",
	COUPONS_PARAMETERS = "parameters",
	COUPONS_POINTS_TO_UNLOCK = "pointsToUnlock",
	COUPONS_PRIORITY = "priority",
	COUPONS_TYPE = "type",
	COUPONS_UNLOCKED_TIME = "unlockedTime",
	COUPONS_VENDOR = "vendor",
	
	ISSUED_BADGE_ID = "id",
	ISSUED_BADGE_DATE = "date",
	ISSUED_BADGE_TYPE = "type",
	
	TERMWORDPAIR_ID = "id",
	TERMWORDPAIR_TERM_ID = "termId",
	TERMWORDPAIR_WORDPAIR_ID = "wordpairId",

	DAY_ID = "dayId",
	DAY_NUMBER = "dayNumber", 
	DAY_LANGUAGE_PAIR_ID = "languagePairId", 
	DAY_DATE = "date", 
	DAY_PROGRESS = "progress",
	DAY_TIME_ZONE_OFFSET = "timeZoneOffset",

	DICTIONARY_ID = "id", 
	DICTIONARY_NAME = "name",

	DICTIONARY_LANGPAIR_ID = "id",
	DICTIONARY_LANGPAIR_LANGUAGEPAIR_ID = "languagePairId",
	DICTIONARY_LANGPAIR_DICTIONARY_ID = "dictionaryId",
	DICTIONARY_LANGPAIR_VERSION = "version",
	
	EXAMPLE_ID = "id",
	EXAMPLE_WORDPAIR_ID = "wordPairId",
	EXAMPLE_ORIGINAL = "original",
	EXAMPLE_TRANSLATION = "translation", EXAMPLE_ORDER = "exampleOrder",

	LANGUAGE_ID = "id",
	LANGUAGE_UNIQUE_CODE = "uniqueCode",

	USER_ID = "id",
	USER_POINTS = "points",
	USER_ACTIVITY = "activity",
	
	USER_CONTACT_ID = "userContactId",
	USER_CONTACT_ORIGINAL_ID = "originalUserId",
	USER_CONTACT_STATUS = "status",
	USER_CONTACT_ACCEPTED = "accepted",

	LANGUAGE_PAIR_ID = "id",
	LANGUAGE_PAIR_ACTIVE = "active",
	LANGUAGE_PAIR_DEFAULT_DICTIONARY_ID = "defaultDictionaryId",
	LANGUAGE_PAIR_DOWNLOADED = "downloaded",
	LANGUAGE_PAIR_PARSED = "parsed",
	LANGUAGE_PAIR_ORIGINAL_ID = "originalLanguageId",
	LANGUAGE_PAIR_TRANSLATION_ID = "translationLanguageId",
	LANGUAGE_PARSED = "parsed",
	LANGUAGE_PURCHASED = "purchased",
	LANGUAGE_EXPIRES_AT = "expiresAt",

	LIST_CATEGORY_ID = "category", 
	LIST_CREATED_AT = "createdAt", 
	LIST_UPDATED_AT = "updatedAt", 
	LIST_ID = "id", 
	LIST_LANGUAGE_PAIR_ID = "languagePairId", 
	LIST_LEVEL = "level", 
	LIST_TITLE = "name", 
	LIST_TYPE = "type", 
	LIST_VERSION = "version", 
	LIST_WORD_AMOUNT = "wordAmount",

	LISTCATEGORY_ID = "categoryId",
	LISTCATEGORY_LANGUAGE_PAIR_ID = "languagePairId",
	LISTCATEGORY_NAME = "name",

	LISTWORDPAIR_ID = "id",
	LISTWORDPAIR_LIST_ID = "listId", 
	LISTWORDPAIR_ORDER = "orderValue",
	LISTWORDPAIR_WORDPAIR_ID = "wordPairId",

	WORDPAIR_COMPLEXITY = "complexity",
	WORDPAIR_DICTIONARY_ID = "dictionaryId",
	WORDPAIR_ID = "id",
	WORDPAIR_LANGUAGE_PAIR_ID = "languagePairId",
	WORDPAIR_ORIGINAL_WORD_FREQUENCY = "originalWordFrequency",
	WORDPAIR_ORIGINAL_WORD_ID = "originalWordId",
	WORDPAIR_ORIGINAL_WORD_LENGTH = "originalWordLength",
	WORDPAIR_ORIGINAL_WORD_TRANSCRIPTION = "originalWordTranscription",
	WORDPAIR_RATING = "rating",
	WORDPAIR_RELEVANCE = "relevance",
	WORDPAIR_SHOW_RATIO = "showRatio",
	WORDPAIR_STATE = "state",
	WORDPAIR_STATE_DATE_CHANGED = "dateChanged",
	WORDPAIR_TRANSLATION_WORD_ID = "translationWordId",
	WORDPAIR_USEFULNESS = "usefullness",
	WORDPAIR_USELESSNESS = "uselessness",
	WORDPAIR_STATE_ID = "id", 
	WORDPAIR_STATE_WORDPAIR_ID = "wordPairId", 

	DAYWORDPAIR_DAY_ID = "dayId",
	DAYWORDPAIR_ID = "id", 
	DAYWORDPAIR_LANGUAGE_PAIR_ID = "languagePairId", 
	DAYWORDPAIR_WORDPAIR_ID = "dayWordPairId",
	DAYWORDPAIR_SOURCE_LIST_ID = "sourceListId", 
	DAYWORDPAIR_STATE = "state",
	DAYWORDPAIR_UPDATE_STUDY_DAY = "stateUpdateStudyDay",
	
	WORDPAIR_TEST_STATE_DATE_CHANGED = "dateChanged",
	WORDPAIR_TEST_STATE_DAYWORDPAIR_ID = "dayWordPairId",
	WORDPAIR_TEST_STATE_ID = "id",
	WORDPAIR_TEST_STATE_LAPID = "lapId",
	WORDPAIR_TEST_STATE_TEST = "test",
	WORDPAIR_TEST_STATE = "state",

	WORD_AUDIO_PATH = "audioPath", 
	WORD_DEFINITIONS = "definitions", 
	WORD_FREQUENCY = "frequency",
	WORD_ID = "id", 
	WORD_LANGUAGE_ID = "languageId", 
	WORD_LENGTH = "length", 
	WORD_PART_ID = "partId",
	WORD_PART_OF_SPEECH = "partOfSpeech",
	WORD_TRANSCRIPTION = "transcription", 
	WORD_USED = "used", 
	WORD_WORD = "word";
	
	/**
	 * Synchronized on this helper, so two threads sharing the instance cannot both find the file
	 * missing and copy it at the same time.
	 */
	public synchronized void open() {
			
	    // Only the file's presence is checked, so an existing file is never replaced here,
	    // whatever its contents.
	    if(!dataBaseExists()) {
	    
	    	try {
				// An IOException here is reported, the partly written file is removed so the next
				// open copies it again, and the error is passed on to the caller.
				initDatabase(mContext);
			} catch (IOException e) {
				EasyAppStateManager.sendCrashlyticsReport(e, mContext);
				mContext.deleteDatabase(DATABASE_NAME);
				throw new RuntimeException(e);
			}
	    }
	}
	
	public boolean dataBaseExists(){
	    
	    // The empty-string concatenation turns the File returned by getDatabasePath into its path
	    // string before a new File is built from it.
	    File dbFile = new File("" + mContext.getDatabasePath(DATABASE_NAME));
		
	    return dbFile.exists();
	}
	
	/**
	 * Copies the bundled database from the assets over the database file.
	 */
	public void initDatabase(Context context) throws IOException {
	
		// Opening the helper first makes the framework create the databases directory and an empty
		// file, so that FileOutputStream below has a directory to write into; it is closed again so
		// no connection stays open on the file being replaced.
		getReadableDatabase();
		close();
		      
	    // The bundled asset must sit at the assets root under the same name as the database file.
	    InputStream myInput = context.getAssets().open(DATABASE_NAME);
	    
	    String outFileName =  context.getDatabasePath(DATABASE_NAME).toString();
	      
	    OutputStream myOutput = new FileOutputStream(outFileName);
	    // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte asset is
	    // written as 1024, 1024 and 452 bytes.
	    byte[] buffer = new byte[1024];
		  
	    int length;
	    while ((length = myInput.read(buffer))>0){
	    	myOutput.write(buffer, 0, length);
	    }

	    // Flushing before close makes sure the last partial chunk reaches the file before the next
	    // connection opens it.
	    myOutput.flush();
	    myOutput.close();
	    myInput.close();
	}
	  
	/**
	 * Left empty because the schema and data come from the copied asset. If the framework reaches
	 * this before a copy, the new database has no tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// DO NOTHING
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        try {
            // Each case writes out the full chain rather than falling through, running every
            // script from oldVersion plus one to 5 in order. For example, a stored version of 2
            // runs v3, then v4, then v5. newVersion is not consulted.
            switch (oldVersion) {       
            
            case 1:
            	
                execSqlFile("upgrade-v2.sql", db);
                execSqlFile("upgrade-v3.sql", db);
                execSqlFile("upgrade-v4.sql", db);
                execSqlFile("upgrade-v5.sql", db);
            	
                break;
                
            case 2:
            	
                execSqlFile("upgrade-v3.sql", db);
                execSqlFile("upgrade-v4.sql", db);
                execSqlFile("upgrade-v5.sql", db);
                
                break;
                
            case 3:
            	
            	execSqlFile("upgrade-v4.sql", db);
            	execSqlFile("upgrade-v5.sql", db);

            	break;

            case 4:
            	
            	execSqlFile("upgrade-v5.sql", db);
            	
            	break;

            // Reached for version 5 itself or any value without a case, and nothing is run.
            default:

            	break;
            }

        } catch (IOException e) {
            // Failures are reported and rethrown, so the upgrade transaction is rolled back and the
            // version is not recorded, and the scripts run again on the next open.
            e.printStackTrace();
            // IOException is wrapped as unchecked because onUpgrade's signature cannot declare it.
            EasyAppStateManager.sendCrashlyticsReport(e);
            throw new RuntimeException(e);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            EasyAppStateManager.sendCrashlyticsReport(ex, false);
            // The original SQLiteException is rethrown unchanged after reporting, so callers see
            // the database error itself.
            throw ex;
        }
                
    }

    /**
     * Parses sql file by given filename applies comments, new lines etc,
     * splits into separate instructions and executes them.
     * @param filename
     * @param db
     * @throws SQLException
     * @throws IOException
     */
    protected void execSqlFile(String filename, SQLiteDatabase db) throws SQLException, IOException {
          // The asset path is built as "sql/" plus the name, for example "sql/upgrade-v4.sql".
          // Statements run one by one in file order. A failing statement ends the loop, so the
          // rest of that file and any later files in the chain are not run.
          for (String sqlInsruction : SqlParser.parseSqlFile(SQL_DIR + "/" + filename, mContext.getAssets())) {
            db.execSQL(sqlInsruction);
          }
    }

}
