/*
 * Tests the sync event model at two levels. The first test builds Event objects from a type name
 * and JSON, checks that each known type parses into its own data class and that an unknown type
 * has no data and belongs to the statistics stack, then serializes the list one stack at a time.
 * The second test feeds a fetched batch of progress events to ProgressFetchListener on a launched
 * app and checks the tables they are applied to, including a word pair that has to be fetched
 * because the local data lacks it. event builds one fetched event in the shape the listener reads.
 */
package com.evnedor.android.sync;

import android.database.Cursor;

import com.evnedor.android.AppRunner;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.listeners.event.progress.ProgressFetchListener;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.sync.events.progress.EventLapFinished;
import com.evnedor.android.sync.events.progress.EventUserDayAdded;
import com.evnedor.android.sync.events.progress.EventUserWordPairAdded;
import com.evnedor.android.sync.events.progress.EventUserWordPairTestStateChanged;
import com.evnedor.android.sync.events.user.EventCouponStateChanged;
import com.evnedor.android.sync.events.user.EventUserPurchaseStarted;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules sync rests on: events parsed per type into their stack, fetched events applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncRulesTest {

    @Test
    public void eventsParsePerTypeAndGoOutWithTheirStack() throws Exception {
        // The constructor takes an id, the type, a number that reappears as the value in the
        // statistics output, and the data JSON, which is already parsed into data when the
        // assertions read it.
        Event day = new Event(1, Event.TYPE_USER_DAY_ADDED, 100, "{\"dayDate\":\"2024-03-05\"}");
        Event test = new Event(2, Event.TYPE_USER_WORDPAIR_TEST_STATE_CHANGED, 101,
                "{\"wordPairId\":7,\"test\":2,\"state\":1,\"dayDate\":\"2024-03-05\"}");
        Event lap = new Event(3, Event.TYPE_LAP_FINISHED, 102, "{\"dayDate\":\"2024-03-05\",\"points\":9,\"dateFinished\":5000}");
        Event coupon = new Event(4, Event.TYPE_COUPON_STATE_CHANGED, 103, "{\"state\":\"activated\",\"couponForCouponCampaignId\":3}");
        Event purchase = new Event(5, Event.TYPE_USER_PURCHASE_STARTED, 104, "{\"purchaseType\":\"android_month_premium\"}");
        Event unknown = new Event(6, "somethingElse", 105, "{\"a\":1}");

        assertEquals("2024-03-05", ((EventUserDayAdded) day.data).dayDate);
        // A JSON state of 1 becomes a true boolean on the parsed object, and it is still a boolean
        // when serialized again below.
        assertTrue("a 0/1 state reads as a boolean", ((EventUserWordPairTestStateChanged) test.data).state);
        assertEquals(9, ((EventLapFinished) lap.data).points);
        assertEquals(3, ((EventCouponStateChanged) coupon.data).couponForCouponCampaignId);
        assertEquals("android_month_premium", ((EventUserPurchaseStarted) purchase.data).purchaseType);
        assertNull(unknown.data);
        // An unknown type leaves data null and is routed to the statistics stack.
        assertEquals(Event.EventStack.STATISTICS, Event.getEventStackForEvent(unknown.type));

        ArrayList<Event> all = new ArrayList<Event>(Arrays.asList(day, test, lap, coupon, purchase, unknown));
        // Each call keeps only the events of one stack: the day, test and lap events go to
        // progress (3), and the coupon and purchase events go to user (2).
        JSONArray progress = new JSONArray(Event.eventListToJsonArray(all, Event.EventStack.PROGRESS));
        JSONArray user = new JSONArray(Event.eventListToJsonArray(all, Event.EventStack.USER));
        assertEquals(3, progress.length());
        // Index 1 of the progress array is the test state event, because list order is kept.
        assertTrue(progress.getJSONObject(1).getJSONObject("data").getBoolean("state"));
        assertEquals(2, user.length());
        assertEquals(Event.TYPE_USER_PURCHASE_STARTED, user.getJSONObject(1).getString("type"));
        assertEquals("android_month_premium", user.getJSONObject(1).getJSONObject("data").getString("purchaseType"));
        // Statistics events serialize as an object keyed by type, with the third constructor
        // argument as the value, here 105.
        assertEquals("[{\"somethingElse\":105}]", Event.statisticsEventListToJsonArray(all));
    }

    @Test
    public void fetchedProgressEventsAreAppliedAndUnknownWordPairsAreFetched() throws Exception {
        EvneDorActivity main = AppRunner.firstLaunch();
        int pair = LanguagesManager.getCurrentLanguagePairId();
        // Today is taken as the app's int date and as the string the events carry, and the lap
        // times below are offsets from now.
        int today = Assistant.getDateAsInt();
        String t = Assistant.getDateFromInt(today);
        long now = System.currentTimeMillis();
        // 3011 is a pair the other install had and this one's data lacks.
        EvneDorApplication.getCacheLayer().getWritableDatabase().execSQL("DELETE FROM WordPair WHERE id = 3011");

        // The batch holds one day event, ten word pair additions, a lap start and finish for test
        // 2, and a test state change and a state change for pair 3001, with syncedAt rising from
        // 11 to 17.
        JSONArray events = new JSONArray().put(event(Event.TYPE_USER_DAY_ADDED, 11, "{\"dayDate\":\"" + t + "\"}"));
        ArrayList<String> expected = new ArrayList<String>();
        for (int id : new int[]{3001, 3002, 3003, 3004, 3005, 3006, 3007, 3008, 3009, 3011}) {
            events.put(event(Event.TYPE_USER_WORDPAIR_ADDED, 12, "{\"wordPairId\":" + id + ",\"dayDate\":\"" + t + "\",\"addedVia\":\"\"}"));
            // Ids are added in ascending order, which is the order dayWordPairs sorts by, so the
            // two lists compare element by element.
            expected.add(today + ":" + id);
        }
        events.put(event(Event.TYPE_LAP_STARTED, 14, "{\"dayDate\":\"" + t + "\",\"testNumber\":2,\"dateStarted\":" + (now + 60000) + "}"))
                .put(event(Event.TYPE_USER_WORDPAIR_TEST_STATE_CHANGED, 15, "{\"wordPairId\":3001,\"test\":2,\"state\":1,\"dayDate\":\"" + t + "\"}"))
                .put(event(Event.TYPE_LAP_FINISHED, 16, "{\"dayDate\":\"" + t + "\",\"points\":7,\"dateFinished\":" + (now + 120000) + "}"))
                .put(event(Event.TYPE_USER_WORDPAIR_STATE_CHANGED, 17, "{\"wordPairId\":3001,\"state\":3}"));
        // Passes the batch as the response body under data; the listener also gets the activity,
        // false and the current pair id.
        new ProgressFetchListener(main, false, pair).onSuccessRawData(new JSONObject().put("data", events));
        // All events count as applied once no RemoteEventStack row is left with parsed = 0.
        AppRunner.await(main, "all fetched events applied", () -> AppRunner.count("RemoteEventStack WHERE parsed = 0") == 0);

        // The last fetch time becomes the highest syncedAt in the batch, 17.
        assertEquals(17, SettingsManager.getProgressLastFetchTime(main));
        assertEquals(expected, SyncTest.dayWordPairs());
        assertEquals("the fetched pair is stored in the current language pair", 1,
                AppRunner.count("WordPair WHERE id = 3011 AND languagePairId = " + pair));
        assertEquals(1, AppRunner.count("Word w JOIN WordPair wp ON w.id = wp.originalWordId WHERE wp.id = 3011"));
        Cursor lap = EvneDorApplication.getCacheLayer().getReadableDatabase().rawQuery(
                "SELECT l.startDate, l.finishDate, l.points FROM Lap l JOIN Day d ON d.dayId = l.dayId"
                        + " WHERE d.date = " + today + " AND l.testNumber = 2", null);
        assertTrue(lap.moveToFirst());
        // Lap times are stored in seconds, so a start at now + 60000 ms is checked as (now +
        // 60000) / 1000.
        assertEquals((now + 60000) / 1000 + " " + (now + 120000) / 1000 + " 7", lap.getInt(0) + " " + lap.getInt(1) + " " + lap.getInt(2));
        lap.close();
        // The test state hangs off the DayWordPair row of pair 3001, not off the pair id directly.
        assertEquals(1, AppRunner.count("WordPairTestState s JOIN DayWordPair dwp ON dwp.id = s.dayWordPairId"
                + " WHERE dwp.dayWordPairId = 3001 AND s.test = 2 AND s.state = 1"));
        assertEquals(1, AppRunner.count("WordPairState WHERE wordPairId = 3001 AND state = 3"));
    }

    /**
     * Builds one fetched event from its type, its data parsed into an object, and its syncedAt.
     */
    static JSONObject event(String type, long syncedAt, String data) throws Exception {
        return new JSONObject().put("type", type).put("data", new JSONObject(data)).put("syncedAt", syncedAt);
    }
}
