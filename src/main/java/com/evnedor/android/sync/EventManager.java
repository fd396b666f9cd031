/*
 * Records locally produced user actions as pending events. Each static method fills the payload
 * class for one type from its arguments and passes it, with the matching Event type constant, to
 * the cache layer's addEvent. Integer day values become payload dates through
 * Assistant.getDateFromInt. Only lapStarted checks an argument: it records nothing for a day of 0
 * or less.
 */
package com.evnedor.android.sync;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.sync.events.progress.EventLapFinished;
import com.evnedor.android.sync.events.progress.EventLapStarted;
import com.evnedor.android.sync.events.progress.EventUserApplicationStateChanged;
import com.evnedor.android.sync.events.progress.EventUserBasicListChanged;
import com.evnedor.android.sync.events.progress.EventUserDayAdded;
import com.evnedor.android.sync.events.progress.EventUserDayWordPairReplaced;
import com.evnedor.android.sync.events.progress.EventUserWordPairAdded;
import com.evnedor.android.sync.events.progress.EventUserWordPairStateChanged;
import com.evnedor.android.sync.events.progress.EventUserWordPairTestStateChanged;
import com.evnedor.android.sync.events.user.EventCouponStateChanged;
import com.evnedor.android.sync.events.user.EventUserLanguagePairAdded;
import com.evnedor.android.sync.events.user.EventUserPurchaseStarted;

public class EventManager {

    public static final String COMPLEXITY_LESS = "less";
    public static final String COMPLEXITY_MORE = "more";

    /**
     * applicationStateChanged maps OPENED to "opened" and anything else, null included, to
     * "closed".
     */
    public static enum ApplicationState {
        OPENED,
        CLOSED
    }

    public static void dayAdded(int date) {
        EventUserDayAdded data = new EventUserDayAdded();
        data.dayDate = Assistant.getDateFromInt(date);

        EvneDorApplication.getCacheLayer().addEvent(
                Event.TYPE_USER_DAY_ADDED,
                data);
    }

    public static void wordPairAdded(int wordPairId, int day) {
        EventUserWordPairAdded data = new EventUserWordPairAdded();
        data.dayDate = Assistant.getDateFromInt(day);
        data.wordPairId = wordPairId;
        data.addedVia = "";

        EvneDorApplication.getCacheLayer().addEvent(
                Event.TYPE_USER_WORDPAIR_ADDED,
                data);
    }

    /**
     * The removed id comes first in the arguments and the added id second; swapping them at a call
     * site records the replacement backwards. complexity is stored as given, with no check against
     * COMPLEXITY_LESS or COMPLEXITY_MORE.
     */
    public static void dayWordPairReplaced(int wordPairRemovedId, int wordPairAddedId, String complexity) {
        EventUserDayWordPairReplaced data = new EventUserDayWordPairReplaced();
        data.addedWordPairId = wordPairAddedId;
        data.removedWordPairId = wordPairRemovedId;
        data.complexity = complexity;

        EvneDorApplication.getCacheLayer().addEvent(
                Event.TYPE_DAY_WORDPAIR_REPLACED,
                data);
    }

    /**
     * Always records the fixed state "displayed" along with both ids.
     */
    public static void couponDisplayed(int couponForCouponCampaignId, int eventId) {

        EventCouponStateChanged data = new EventCouponStateChanged();
        data.couponForCouponCampaignId = couponForCouponCampaignId;
        data.eventId = eventId;
        data.state = "displayed";

        EvneDorApplication.getCacheLayer().addEvent(
                Event.TYPE_COUPON_STATE_CHANGED,
                data);
    }

    public static void userWordPairStateChanged(int wordPairId, int state) {
        EventUserWordPairStateChanged data = new EventUserWordPairStateChanged();
        data.wordPairId = wordPairId;
        data.state = state;

        EvneDorApplication.getCacheLayer().addEvent(
                Event.TYPE_USER_WORDPAIR_STATE_CHANGED,
                data);
    }

    /**
     * wordPairId is narrowed from long to int by a cast, so only values inside the int range keep
     * their value.
     */
    public static void userWordPairTestStateChanged(long wordPairId, int test, boolean state, int date) {
        EventUserWordPairTestStateChanged data = new EventUserWordPairTestStateChanged();
        data.wordPairId = (int)wordPairId;
        data.test = test;
        data.state = state;
        data.dayDate = Assistant.getDateFromInt(date);

        EvneDorApplication.getCacheLayer().addEvent(
                Event.TYPE_USER_WORDPAIR_TEST_STATE_CHANGED,
                data);
    }

    /**
     * Multiplying by 1000L does the product in long. 2,147,484 times 1000 would pass
     * Integer.MAX_VALUE (2,147,483,647) in int arithmetic, but stays exact here.
     */
    public static void lapStarted(int dayDate, int lapStarted, int testNumber) {
        if (dayDate > 0) {
            EventLapStarted data = new EventLapStarted();
            data.dateStarted = lapStarted * 1000L;
            data.dayDate = Assistant.getDateFromInt(dayDate);
            data.testNumber = testNumber;

            EvneDorApplication.getCacheLayer().addEvent(
                    Event.TYPE_LAP_STARTED,
                    data);
        }
    }

    /**
     * There is no dayDate guard, unlike lapStarted, so an event is recorded for any value;
     * lapFinished gets the same long scaling by 1000.
     */
    public static void lapFinished(int dayDate, int lapFinished, int points) {
        EventLapFinished data = new EventLapFinished();
        data.dateFinished = lapFinished * 1000L;
        data.dayDate = Assistant.getDateFromInt(dayDate);
        data.points = points;

        EvneDorApplication.getCacheLayer().addEvent(
                Event.TYPE_LAP_FINISHED,
                data);
    }

    public static void applicationStateChanged(ApplicationState appState) {
        String state;

        if (appState == ApplicationState.OPENED) {
            state = "opened";
        } else {
            state = "closed";
        }

        EventUserApplicationStateChanged data = new EventUserApplicationStateChanged();
        data.state = state;

        EvneDorApplication.getCacheLayer().addEvent(
                Event.TYPE_USER_APPLICATION_STATE_CHANGED,
                data);
    }

    public static void basicListChanged(int basicListId) {
        EventUserBasicListChanged data = new EventUserBasicListChanged();
        data.listId = basicListId;

        EvneDorApplication.getCacheLayer().addEvent(
                Event.TYPE_USER_BASIC_LIST_CHANGED,
                data);
    }

    /**
     * The argument is stored as purchaseType, and the type falls under the USER stack in
     * Event.getEventStackForEvent.
     */
    public static void purchaseStarted(String subcription) {
        EventUserPurchaseStarted data = new EventUserPurchaseStarted();
        data.purchaseType = subcription;

        EvneDorApplication.getCacheLayer().addEvent(
                Event.TYPE_USER_PURCHASE_STARTED,
                data);
    }

    public static void analyticsEvent(String event) {}

    /**
     * Falls under the USER stack. The pair id is stored in the payload, not in
     * Event.languagePairId.
     */
    public static void languagePairAdded(int languagePairId) {
        EventUserLanguagePairAdded data = new EventUserLanguagePairAdded();
        data.languagePairId = languagePairId;

        EvneDorApplication.getCacheLayer().addEvent(
                Event.TYPE_USER_LANGUAGE_PAIR_ADDED,
                data);
    }

}
