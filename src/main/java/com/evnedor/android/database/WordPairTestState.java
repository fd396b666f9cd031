package com.evnedor.android.database;

import com.evnedor.android.inner.Assistant;

public class WordPairTestState {
	
	public int
	
	id,
	
	/**
	 * Reference to lap
	 */
	lapId,
	
	/**
	 * Word in a day session which is tested
	 */
	dayWordPairId, 
	
	/**
	 * Test identifier
	 */
	test, 
	
	/**
	 * Gained state
	 */
	state; 
	
	/**
	 * Milliseconds timestamp; use getDateChangedInt for the day-level value.
	 */
	public long dateChanged;
	
	/**
	 * Returns the change date as integer, see {@link Assistant#getDateAsInt(long)}
	 * @return
	 */
	public int getDateChangedInt() {
		
		return Assistant.getDateAsInt(dateChanged);
	}
}
