package com.evnedor.android.inner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.evnedor.android.R;
import com.evnedor.android.database.StateInfo;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.preferences.SettingsManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers shared across the app.
 *
 * Dates are kept as ints of the form YYMMDD: (year - 2000) * 10000 + month * 100 + day, with the
 * month counted from 1, e.g. 5 March 2014 is 140305. A month is the same int with day 0 (140300),
 * which is how the calendar (flow/calendar) keys its months and adds 2000 back to the year.
 * Dates travel to the server as "yyyy-MM-dd"; date-times come from it as "yyyy-MM-dd HH:mm:ss" in
 * UTC.
 */
public class Assistant {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final Random sRandom = new Random();

    /* UI */

    public static int getPixelsFromDp(float dp, Context context) {
        // The result rounds to the nearest pixel. For example, 1.5 dp at density 2 is 3 px, and
        // 0.3 dp at density 1.5 is 0 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static double randomInRange(double min, double max) {
        // The result lies in [min, max), since nextDouble never returns 1. With max below min, the
        // range runs downwards.
        return min + sRandom.nextDouble() * (max - min);
    }

    /**
     * Returns a copy of the bitmap with its corners rounded by the given radius in pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // ARGB_8888 gives an alpha channel, so the cut-off corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rect is drawn first as a mask. SRC_IN then keeps the bitmap only where the
        // mask is, leaving the corners clear.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * The event's screen position relative to the view's top left corner.
     */
    public static Point getRelativePosition(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Raw coordinates are on the screen, so the view's screen location is subtracted.
        // Fractions are truncated toward zero.
        return new Point((int) event.getRawX() - location[0], (int) event.getRawY() - location[1]);
    }

    /* Network */

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active.
        return info != null && info.isConnected();
    }

    /**
     * Like isNetworkAvailable, but tells the user when there is no connection.
     */
    public static boolean networkCheck(Activity activity) {
        boolean available = isNetworkAvailable(activity);
        if (!available) {
            Toast.makeText(activity, activity.getString(R.string.toast_require_internet), Toast.LENGTH_LONG).show();
        }
        return available;
    }

    /**
     * Body of a GET request as a UTF-8 string; a status other than 2xx is an IOException.
     */
    public static String executeGetHttpRequest(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 fails, with the code and the URL in the message.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs both on return and on a thrown exception.
            connection.disconnect();
        }
    }

    /* Application */

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes a new random key for this installation and stores it as the application key, which
     * the temporary account and the application registration send to the server.
     */
    public static String generateAppUniqueKey(Context context) {
        // Each call makes a new key and replaces the stored one.
        String key = UUID.randomUUID().toString();
        SettingsManager.setApplicationKey(context, key);
        return key;
    }

    /**
     * Where GetPicture saves an image of the given file name.
     */
    public static String getFullImagePath(String fileName) {
        // The path is joined as is, so APP_DIR must end with a separator.
        return Init.APP_DIR + "app_images/" + fileName;
    }

    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // Values are matched null-safely. The first match in the map's iteration order wins. A
            // null result means either no match or a null key.
            if (value == null ? entry.getValue() == null : value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /* Word pair states: stored as state * 10 + progress, e.g. PASSED (3) with progress 2 is 32 */

    public static int getWordPairStateInteger(int state, int progress) {
        // Progress must stay within 0 to 9, or it spills into the state digit. For example, state
        // 3 with progress 12 gives 42, which reads back as state 4, progress 2.
        return state * 10 + progress;
    }

    public static StateInfo getWordPairStateInfo(int stateInteger) {
        StateInfo info = new StateInfo();
        // Integer division drops the progress digit: 32 / 10 is 3.
        info.state = stateInteger / 10;
        info.progress = getWordPairProgress(stateInteger);
        return info;
    }

    public static int getWordPairProgress(int stateInteger) {
        return stateInteger % 10;
    }

    /* Share texts */

    public static String getAppShareForBonusDaysText(Context context) {
        return context.getString(R.string.share_bonus_days_text);
    }

    public static String getAppShareForBonusDaysTextWithLink(Activity activity) {
        return activity.getString(R.string.share_bonus_days_text) + " " + activity.getString(R.string.share_bonus_days_link);
    }

    public static String getAppShareForBonusDaysTwitterText(Activity activity) {
        return activity.getString(R.string.share_bonus_days_twitter_text) + " " + activity.getString(R.string.share_bonus_days_link);
    }

    /* Study days: DatabaseOperator.createNewDay and recalculateDayNumbers keep them in "date_info" */

    /**
     * The highest study day number over all language pairs.
     */
    public static int getStudyDayNumber(Context context) {
        // MODE_MULTI_PROCESS makes writes from another process get read again. The value is 0
        // while no day has been made.
        return context.getSharedPreferences("date_info", Context.MODE_MULTI_PROCESS).getInt("lastWordStudyDay", 0);
    }

    public static int getStudyDayNumberForCurrentLanguage(Context context) {
        // Each language pair has its own key, ending in that pair's id.
        return context.getSharedPreferences("date_info", Context.MODE_MULTI_PROCESS)
                .getInt("lastWordStudyDay_" + LanguagesManager.getCurrentLanguagePairId(), 0);
    }

    /**
     * True when the last study day was made on another date than today, so a new day is due.
     */
    public static boolean updateRequired(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("date_info", Context.MODE_MULTI_PROCESS);
        // The default 0 never equals a real date int (2000-01-01 is already 101), so nothing
        // stored means an update is due.
        return preferences.getInt("lastWordUpdateDate", 0) != getDateAsInt();
    }

    /* Dates */

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    public static int getCurrentTimestampSeconds() {
        // Seconds fit an int only until 2038; after that the cast overflows.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static int getDateAsInt() {
        // The date is taken in the device's time zone.
        return encodeDateToInt(Calendar.getInstance());
    }

    /**
     * The date of a timestamp in seconds (lap start and finish times).
     */
    public static int getDateAsInt(int timestampSeconds) {
        // Widened to long before multiplying, since seconds * 1000 overflows an int for any
        // current timestamp.
        return getDateAsInt(timestampSeconds * 1000L);
    }

    /**
     * The date of a timestamp in milliseconds.
     */
    public static int getDateAsInt(long timestampMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestampMillis);
        return encodeDateToInt(calendar);
    }

    /**
     * The date int that lies the given amount of a Calendar field away from a date int.
     */
    public static int getDateAsInt(int date, int calendarField, int amount) {
        Calendar calendar = decodeDateFromInt(date);
        // Calendar.add rolls over months and years. For example, 140131 plus 1 DAY_OF_MONTH gives
        // 140201.
        calendar.add(calendarField, amount);
        return encodeDateToInt(calendar);
    }

    public static int encodeDateToInt(Calendar date) {
        // Calendar months count from 0, hence the + 1. Years before 2000 give negative ints. For
        // example, 5 March 2014 is 14 * 10000 + 3 * 100 + 5 = 140305.
        return (date.get(Calendar.YEAR) - 2000) * 10000 + (date.get(Calendar.MONTH) + 1) * 100
                + date.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Local midnight of the date.
     */
    public static Calendar decodeDateFromInt(int date) {
        // 140305 gives year 14 + 2000, month 1403 % 100 - 1 = 2 (March), day 5. GregorianCalendar
        // is lenient, so a month key like 140300 (day 0) decodes to 28 February 2014.
        return new GregorianCalendar(date / 10000 + 2000, (date / 100) % 100 - 1, date % 100);
    }

    public static int encodeYearMonthToInt(int year, int month) {
        // The year goes in as given, so 2014 and 3 give 20140300. Passing 14 gives the YYMMDD form
        // 140300.
        return year * 10000 + month * 100;
    }

    /**
     * The month of a date int, as the calendar keys it (the date with day 0).
     */
    public static int encodeYearMonthToInt(int date) {
        // 140305 - 5 = 140300.
        return date - date % 100;
    }

    public static int getMonthFromDate(int date) {
        // 140305 / 100 = 1403, and 1403 % 100 = 3.
        return (date / 100) % 100;
    }

    public static int getCurrentMonth() {
        return encodeYearMonthToInt(getDateAsInt());
    }

    public static long getTimestampFromInt(int date) {
        // Local midnight of the date, in milliseconds.
        return decodeDateFromInt(date).getTimeInMillis();
    }

    /**
     * Last second (23:59:59) of the day that holds the given timestamp in seconds.
     */
    public static int getDateEndTimestamp(int timestampSeconds) {
        Calendar calendar = decodeDateFromInt(getDateAsInt(timestampSeconds));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // This is the next day's midnight minus one second. Adding a calendar day follows days of
        // 23 or 25 hours across daylight saving changes.
        return (int) (calendar.getTimeInMillis() / 1000L) - 1;
    }

    /**
     * The date as "yyyy-MM-dd", the form the progress events carry.
     */
    public static String getDateFromInt(int date) {
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(decodeDateFromInt(date).getTime());
    }

    /**
     * Reads a "yyyy-MM-dd" date; anything after the date (a time) is not read.
     */
    public static int getIntFromDate(String date) throws ParseException {
        // Parsed in the local zone, so "2014-03-05" reads back as 140305 on the device.
        return getDateAsInt(parse(DATE_PATTERN, date, TimeZone.getDefault()));
    }

    /**
     * The local date of a server date-time.
     */
    public static int getIntFromDateTime(String dateTime) throws ParseException {
        // Parsed as UTC, with the date then taken locally, so a late UTC time can land on the next
        // local date. For example, "2014-03-05 23:30:00" in UTC+2 gives 140306.
        return getDateAsInt(parse(DATE_TIME_PATTERN, dateTime, TimeZone.getTimeZone("UTC")));
    }

    public static int getTimestampSecondsFromDateTime(String dateTime) throws ParseException {
        return (int) (parse(DATE_TIME_PATTERN, dateTime, TimeZone.getTimeZone("UTC")) / 1000L);
    }

    public static long getDashedStringAsMilliseconds(String date) throws ParseException {
        return parse(DATE_PATTERN, date, TimeZone.getDefault());
    }

    public static String getDateAsDashedString(long timestampMillis) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date(timestampMillis));
    }

    /**
     * An ISO 8601 UTC date-time, the form Mixpanel reads as a date.
     */
    public static String getDateTimeFromTimestamp(long timestampMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timestampMillis));
    }

    /**
     * Whole years from the first timestamp to the second, e.g. an age from a birth date.
     */
    public static int getDifferenceInYears(long from, long to) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(from);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(to);
        int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        // The year count drops by one when the end's month and day come before the start's. For
        // example, 2000-05-10 to 2014-05-09 gives 13.
        if (end.get(Calendar.MONTH) < start.get(Calendar.MONTH)
                || (end.get(Calendar.MONTH) == start.get(Calendar.MONTH)
                && end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    private static long parse(String pattern, String text, TimeZone timeZone) throws ParseException {
        if (text == null) {
            // A null text becomes a ParseException, so callers have only one failure to handle.
            throw new ParseException("no date", 0);
        }
        // A new format is made on each call, because SimpleDateFormat is not thread-safe and one
        // shared instance could not serve parallel callers.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        // Parsing is lenient by default, so "2014-02-30" is read as 2 March 2014.
        return format.parse(text).getTime();
    }
}
