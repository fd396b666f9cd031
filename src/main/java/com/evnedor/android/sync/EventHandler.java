/*
 * Applies a batch of cached events to local state by sending each one, by type, to a
 * ProgressEventsParser or a UserEventsParser; both parsers are given this handler. handleEvents
 * filters the batch by the chosen stack and runs the parsers in one cache-layer transaction. It
 * marks each successfully handled event as parsed by its stackId and counts the handled progress
 * events. callFinishListeners is a separate call, made after handleEvents, that reports that count
 * to the listener.
 */
package com.evnedor.android.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.sync.parsers.ProgressEventsParser;
import com.evnedor.android.sync.parsers.UserEventsParser;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class EventHandler {

	ArrayList<Event> events;
	Event.EventStack eventStack;
	ProgressEventsParser progressEventsParser;
	UserEventsParser userEventsParser;
	private Context context;
	/**
	 * Reset to 0 only on a non-empty run; an empty batch leaves the previous value, which
	 * callFinishListeners then reports.
	 */
	int parsedProgressEvents;
	/**
	 * While true, a PROGRESS run skips every event except word pair additions. It is read for each
	 * event, so a setUnknownWordPairsFound call during the loop affects the events that follow.
	 */
	boolean unknownWordPairsFound = false;

	GenericListener listener;

	public EventHandler(Context context, ArrayList<Event> events, Event.EventStack eventStack) {
		this.context = context;

		this.progressEventsParser = new ProgressEventsParser(context, this);
		this.userEventsParser = new UserEventsParser(context, this);

		this.events = events;
		this.eventStack = eventStack;
	}

	public void setUnknownWordPairsFound(boolean unknownWordPairsFound) {
		this.unknownWordPairsFound = unknownWordPairsFound;
	}

	/**
	 * Returns this so it can be chained before handleEvents.
	 */
	public EventHandler setListener(GenericListener handledProgressEventsListener) {
		this.listener = handledProgressEventsListener;
		return this;
	}

	/**
	 * Runs inside one transaction, and the parsers' finish calls happen before the transaction is
	 * closed. The cache layer's lock is taken before the transaction, in the order its synchronized
	 * methods take the lock and then the database, so another thread never waits on this one for
	 * the lock while holding the database this one waits for.
	 */
	public void handleEvents() {
		synchronized (EvneDorApplication.getCacheLayer()) {
			handleEventsInTransaction();
		}
	}

	/**
	 * An empty batch returns before any transaction is opened.
	 */
	private void handleEventsInTransaction() {
		if (this.events.size() == 0) {
			return;
		}

		this.parsedProgressEvents = 0;

		SQLiteDatabase db = EvneDorApplication.getCacheLayer().openTransaction();

		for (Event element : this.events) {
			Event.EventStack tempEventStack = Event.getEventStackForEvent(element.type);

			// BOTH accepts every stack; the two skip rules below apply only when the stack is
			// exactly PROGRESS, not BOTH.
			if (this.eventStack == Event.EventStack.BOTH || this.eventStack == tempEventStack) {

				//Only word pair additions are handled while there are unknown word pairs
				if (this.eventStack == Event.EventStack.PROGRESS && this.unknownWordPairsFound && !element.type.equals(Event.TYPE_USER_WORDPAIR_ADDED)) {
					continue;

				//Don't handle wrong language pair progress events
				} else if (this.eventStack == Event.EventStack.PROGRESS && element.languagePairId != LanguagesManager.getCurrentLanguagePairId()) {
					continue;
				}

				// An event whose handler returns false or throws is not marked parsed, so it stays
				// among the unparsed rows. The exception is dropped and the loop moves on.
				try {
					boolean successfullyParsed = this.handleEvent(element);

					if (successfullyParsed) {

						if (tempEventStack == Event.EventStack.PROGRESS) {
							this.parsedProgressEvents++;
						}

						EvneDorApplication.getCacheLayer().setRemoteEventParsed(element.stackId);
					}

                } catch (Exception e) {
                    continue;
                }
			}
		}

		this.progressEventsParser.finish();
		this.userEventsParser.finish();
		EvneDorApplication.getCacheLayer().closeTransaction(db);

		System.out.println("E10EH: Parsed progress events: " + this.parsedProgressEvents);
	}

	/**
	 * Passes Boolean true when at least one progress event was handled in the last run, and false
	 * otherwise; with no listener it does nothing.
	 */
	public void callFinishListeners() {
		if (this.listener != null) {
			this.listener.onSuccess(this.parsedProgressEvents != 0);
		}
	}

	/**
	 * Returns each parser method's result as is. Types with no branch here, such as
	 * purchaseStarted and every STATISTICS type, return false and so are never marked parsed.
	 */
	private boolean handleEvent(Event element) throws JSONException, ParseException {
		return
			element.type.equals(Event.TYPE_USER_DAY_ADDED) ?
				this.progressEventsParser.dayAdded(element) :
			element.type.equals(Event.TYPE_DAY_WORDPAIR_REPLACED) ?
				this.progressEventsParser.dayWordPairReplaced(element) :
			element.type.equals(Event.TYPE_USER_WORDPAIR_ADDED) ?
				this.progressEventsParser.wordAdded(element) :
			element.type.equals(Event.TYPE_USER_BASIC_LIST_CHANGED) ?
				this.progressEventsParser.basicListChanged(element) :
			element.type.equals(Event.TYPE_USER_SUBSCRIPTION_CHANGED) ?
				this.userEventsParser.subscriptionChanged(element) :
			element.type.equals(Event.TYPE_USER_INFO_CHANGED) ?
				this.userEventsParser.userInfoChanged(element) :
			element.type.equals(Event.TYPE_USER_WORDPAIR_STATE_CHANGED) ?
				this.progressEventsParser.wordPairStateChanged(element) :
			element.type.equals(Event.TYPE_USER_WORDPAIR_TEST_STATE_CHANGED) ?
				this.progressEventsParser.wordPairTestStateChanged(element) :
			element.type.equals(Event.TYPE_LAP_FINISHED) ?
				this.progressEventsParser.lapFinished(element) :
			element.type.equals(Event.TYPE_LAP_STARTED) ?
				this.progressEventsParser.lapStarted(element) :
			element.type.equals(Event.TYPE_COUPON_STATE_CHANGED) ?
				this.userEventsParser.couponStateChanged(element) :
			element.type.equals(Event.TYPE_USER_CONTACT_STATUS_CHANGED) ?
				this.userEventsParser.userContactStatusChanged(element) :
			element.type.equals(Event.TYPE_USER_APPLICATION_STATE_CHANGED) ?
				this.progressEventsParser.userApplicationStateChanged(element) :
			element.type.equals(Event.TYPE_USER_LANGUAGE_PAIR_ADDED) ?
				this.userEventsParser.languagePairAdded(element) :
				false;
	}

}
