/*
 * Applies progress sync events to the local cache layer, with one handler method per event kind.
 * Each handler casts the event's data to its own payload class and returns whether the event was
 * applied. Days, laps, scores, word pair states and list choices are written as each event
 * arrives, while word additions also collect state for the end of the batch. finish must come
 * after all handlers of a batch: it recalculates day numbers and then lets the event handler call
 * its finish listeners, possibly after fetching info for word pairs not yet stored locally.
 */
package com.evnedor.android.sync.parsers;

import android.content.Context;
import android.content.Intent;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.database.DatabaseOperator;
import com.evnedor.android.database.models.Lap;
import com.evnedor.android.database.models.List;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.flow.cardflow.tests.WordTest;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.sync.Event;
import com.evnedor.android.sync.EventHandler;
import com.evnedor.android.sync.EventHandlingService;
import com.evnedor.android.sync.events.progress.EventLapFinished;
import com.evnedor.android.sync.events.progress.EventLapStarted;
import com.evnedor.android.sync.events.progress.EventUserBasicListChanged;
import com.evnedor.android.sync.events.progress.EventUserDayAdded;
import com.evnedor.android.sync.events.progress.EventUserDayWordPairReplaced;
import com.evnedor.android.sync.events.progress.EventUserWordPairAdded;
import com.evnedor.android.sync.events.progress.EventUserWordPairStateChanged;
import com.evnedor.android.sync.events.progress.EventUserWordPairTestStateChanged;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * unknownWordPairIds is never cleared, so each finish call fetches every id collected since this
 * instance was constructed.
 */
public class ProgressEventsParser {

    private Context context;
    private EventHandler eventHandler;

    /**
     * Word pair ids moved or scheduled by wordAdded, grouped under the day id they went to; filled
     * through addWordPair.
     */
    private HashMap<Integer, ArrayList<Integer>> addedWordPairIds = new HashMap<Integer, ArrayList<Integer>>();
    /**
     * Ids whose word pair data is missing locally; finish sends all of them in one word info
     * request.
     */
    private ArrayList<Integer> unknownWordPairIds = new ArrayList<Integer>();

    public ProgressEventsParser(Context ctx, EventHandler eh) {
        context = ctx;
        eventHandler = eh;
    }

    public void finish() {

        // Day numbers are recalculated first, on every path, before any finish listener runs.
        EvneDorApplication.getCacheLayer().recalculateDayNumbers(context);

        // With unknown pairs, finish listeners run only after the word info request completes.
        if (unknownWordPairIds.size() != 0) {
            ApiManager.getDictionaryApi().getWordsInfo(unknownWordPairIds).addListener(new GenericListener() {
                @Override
                public void onSuccess(Object data) {
                    eventHandler.callFinishListeners();
                    // Once the missing pair info has arrived, the event handling service is
                    // started again with the extra initial set to true.
                    Intent intent = new Intent(context, EventHandlingService.class);
                    intent.putExtra("initial", true);
                    context.startService(intent);
                }

                @Override
                public void onError() {
                    // A failed request still releases the finish listeners, but the service is not
                    // restarted.
                    eventHandler.callFinishListeners();
                }
            }).execute();
        } else {
            eventHandler.callFinishListeners();
        }
    }

    /**
     * Creates a lap for the event's day. Test numbers above 4 are skipped yet still reported as
     * handled. A ParseException is printed and any other exception is swallowed; both give false.
     */
    public boolean lapStarted(Event event) {
        boolean result = true;
        EventLapStarted eventData = (EventLapStarted) event.data;
        System.out.println("E10LE: Started: Event date: " + eventData.dayDate + " test: " + eventData.testNumber);
        try {
            if (eventData.testNumber > 4) return true;
            long dayId = EvneDorApplication.getCacheLayer().getDayIdByDate(Assistant.getIntFromDate(eventData.dayDate));
            // The long start time is divided by 1000 and then cast to int, e.g. 1700000000123
            // becomes 1700000000.
            EvneDorApplication.getCacheLayer().createLap(dayId, eventData.testNumber, (int) (eventData.dateStarted / 1000));
        } catch (ParseException pe) {
            pe.printStackTrace();
            result = false;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Updates the latest lap of the event's day with the finish time and points, then saves it.
     * Only a ParseException is caught, giving false; other exceptions reach the caller.
     */
    public boolean lapFinished(Event event) {
        boolean result = false;
        EventLapFinished eventData = (EventLapFinished) event.data;
        System.out.println("E10LE: Finished: Event date: " + eventData.dayDate + " dateFinished: " + eventData.dateFinished);
        try {
            long dayId = EvneDorApplication.getCacheLayer().getDayIdByDate(Assistant.getIntFromDate(eventData.dayDate));
            Lap lap = EvneDorApplication.getCacheLayer().getLatestLapForDay(dayId);
            // The parsed day date is passed alongside the finish time, which is divided by 1000
            // the same way as in lapStarted.
            lap.setFinishDate(Assistant.getIntFromDate(eventData.dayDate), (int) (eventData.dateFinished / 1000), false);
            lap.setPoints(eventData.points);
            EvneDorApplication.getCacheLayer().updateLap(lap);
            result = true;
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return result;
    }

    /**
     * Adjusts the points of the day's latest lap by the word's score, then records the test state
     * for that lap. When the event has no day date, the day stored for the word pair is used
     * instead.
     */
    public boolean wordPairTestStateChanged(Event event) {
        EventUserWordPairTestStateChanged eventData = (EventUserWordPairTestStateChanged) event.data;

        try {
            int dayDate = 0;
            if (eventData.dayDate == null) {
                dayDate = EvneDorApplication.getCacheLayer().getWordPairDayDate(eventData.wordPairId);
            } else {
                dayDate = Assistant.getIntFromDate(eventData.dayDate);
            }
            Word word = EvneDorApplication.getCacheLayer().getWordPair(eventData.wordPairId);
            Lap lap = EvneDorApplication.getCacheLayer().getLatestLapForDay(EvneDorApplication.getCacheLayer().getDayIdByDate(dayDate));

            // The negated event state goes to getScoreForWord along with the lap's test number;
            // the result is added to the lap points through changePoints.
            int scoreChange = WordTest.getScoreForWord(word, lap.getTestNumber(), !eventData.state);
            lap.changePoints(scoreChange);
            EvneDorApplication.getCacheLayer().updateLap(lap);
            // The test state is written after the lap update and is tied to the lap's id, the
            // word's own id and the pair id.
            EvneDorApplication.getCacheLayer().setDayWordPairTestState(eventData.test, eventData.state, word.id, eventData.wordPairId, lap.getId());
            return true;
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return false;
    }

    /**
     * Copies the event's integer state onto the local word pair and always returns true.
     */
    public boolean wordPairStateChanged(Event event) {
        EventUserWordPairStateChanged eventData = (EventUserWordPairStateChanged) event.data;
        EvneDorApplication.getCacheLayer().setWordPairState(eventData.wordPairId, eventData.state);
        return true;
    }

    /**
     * Creates the day only when none exists for the parsed date, so repeated events for one day
     * add nothing. Parse and JSON errors propagate to the caller.
     */
    public boolean dayAdded(Event event) throws JSONException, ParseException {
        EventUserDayAdded eventData = (EventUserDayAdded) event.data;
        int dayDate = Assistant.getIntFromDate(eventData.dayDate);
        if (!EvneDorApplication.getCacheLayer().dayExists(dayDate)) {
            EvneDorApplication.getCacheLayer().createNewDay(dayDate, 0, context);
        }
        return true;
    }

    /**
     * Schedules a new pair on the event's day, or moves an existing non-refused pair to that day
     * when the event's day is earlier than the stored one. Always returns true; parse and JSON
     * errors propagate.
     */
    public boolean wordAdded(Event event) throws JSONException, ParseException {
        EventUserWordPairAdded eventData = (EventUserWordPairAdded) event.data;
        int wordPairId = eventData.wordPairId;

        DatabaseOperator dbHelper = EvneDorApplication.getCacheLayer();
        int day = Assistant.getIntFromDate(eventData.dayDate);
        int dayId = dbHelper.getDayIdByDate(day);

        if(dbHelper.dayWordPairExists(wordPairId)) {
            Word localWordPair = dbHelper.getWordPair(wordPairId);
            if(localWordPair.wordPairState != Word.WordPairState.REFUSED) {
                int localWordPairDate = dbHelper.getWordPairDayDate(wordPairId);
                // A stored date of -1 is never replaced. For example, stored day 20 and event day
                // 15 moves the pair, while event day 25 leaves it in place.
                if (localWordPairDate != -1 && localWordPairDate > day) {
                    //new day is below old day, change
                    dbHelper.updateWordPairDayId(localWordPair.id, dayId);
                    addWordPair(wordPairId,dayId);
                }
            }
        } else {
            //pair not existing in local database, create
            dbHelper.scheduleWordPair(wordPairId, dayId, 0, context, false);
            addWordPair(wordPairId,dayId);
        }
        // This check runs for every event, whether or not the pair was scheduled here, so a day
        // pair can exist while the word pair data itself is still missing.
        if (!dbHelper.wordPairExists(wordPairId)) {
            unknownWordPairIds.add(wordPairId);
            eventHandler.setUnknownWordPairsFound(true);
        }

        return true;
    }

    /**
     * Appends the id to the list under the given key, creating the list on first use. The key is a
     * day id from wordAdded despite the parameter name, and duplicate ids are kept.
     */
    private boolean addWordPair(int wordPairId, int dayDate) {
        if (addedWordPairIds.containsKey(dayDate)) {
            ArrayList<Integer> toPut = addedWordPairIds.get(dayDate);
            toPut.add(wordPairId);
        } else {
            ArrayList<Integer> toPut = new ArrayList<Integer>();
            toPut.add(wordPairId);
            addedWordPairIds.put(dayDate, toPut);
        }
        return true;
    }

    /**
     * Swaps one scheduled pair for another on the same day. The day id is read while the removed
     * pair is still scheduled, the old day pair is removed by the word's own id, and the new pair
     * is scheduled on that day.
     */
    public boolean dayWordPairReplaced(Event event) throws JSONException {
        EventUserDayWordPairReplaced eventData = (EventUserDayWordPairReplaced) event.data;
        int removedId = eventData.removedWordPairId;
        int addedId = eventData.addedWordPairId;
        String complexity = eventData.complexity;

        int dayId = EvneDorApplication.getCacheLayer().getDayWordPairDayId(removedId);
        Word removed = EvneDorApplication.getCacheLayer().getWordPair(removedId);

        EvneDorApplication.getCacheLayer().removeDayWordPair(removed.id);

        EvneDorApplication.getCacheLayer().scheduleWordPair(addedId, dayId, 0, context, false);

        return true;
    }

    /**
     * Stores the list as the current course when its type is TEST, and otherwise as the current
     * base list.
     */
    public boolean basicListChanged(Event event) {
        EventUserBasicListChanged eventData = (EventUserBasicListChanged) event.data;
        int list = eventData.listId;
        List listData = EvneDorApplication.getCacheLayer().getListInfo(list);
        if (listData.type == List.ListType.TEST) {
            SettingsManager.setCurrentCourseId(context, list, false);
        } else {
            SettingsManager.setCurrentBaseListId(context, list, false);
        }
        return true;
    }

    /**
     * Accepts the event without making any local change.
     */
    public boolean userApplicationStateChanged(Event event) {
        return true;
    }
}
