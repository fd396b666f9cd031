/*
 * Tracks one test lap of a study day: its current test, start and finish marks, and points.
 * Changing the finish date or the points writes the whole lap back through the cache layer at
 * once, and finishing can also emit a sync event.
 */
package com.evnedor.android.database.models;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.sync.EventManager;

public class Lap {
	private int id;
	private int testNumber; // 1, 2, 3, 4
	private int startDate;
	private int finishDate;
	private int points;
	private int dayId;

	/**
	 * A finishDate of 0 marks a lap as unfinished, which DayInfo's progress calculation relies on.
	 */
	public Lap() {
		id = 0;
		testNumber = 0;
		startDate = 0;
		finishDate = 0;
		points = 0;
		dayId = 0;
	}

	public Lap(int id, int testNumber, int startDate, int finishDate, int points, int dayId) {
		this.id = id;
		this.testNumber = testNumber;
		this.startDate = startDate;
		this.finishDate = finishDate;
		this.points = points;
		this.dayId = dayId;
	}

	public int getId() {
		return id;
	}

	public int getTestNumber() {
		return testNumber;
	}

	public int getStartDate() {
		return startDate;
	}

	public int getFinishDate() {
		return finishDate;
	}

	public int getPoints() {
		return points;
	}

	public int getDayId() {
		return dayId;
	}

	public void setFinishDate(int dayDate, int finishDate) {
		setFinishDate(dayDate, finishDate, true);
	}

	/**
	 * The finish date is saved first, and the optional sync event carries the lap's current
	 * points.
	 */
	public void setFinishDate(int dayDate, int finishDate, boolean sendEvent) {
		this.finishDate = finishDate;
		EvneDorApplication.getCacheLayer().updateLap(this);
		if (sendEvent) {
			EventManager.lapFinished(dayDate, finishDate, points);
		}
	}

	public void setPoints(int points) {
		// Negative totals are clamped to 0: changePoints(-5) with 3 points stores 0. Each change
		// writes the lap through the cache layer.
		this.points = points < 0 ? 0 : points;
		EvneDorApplication.getCacheLayer().updateLap(this);
	}

	public void changePoints(int change) {
		setPoints(getPoints() + change);
	}

	public void resetPoints() {
		setPoints(0);
	}
}
