package com.evnedor.android.database;

import com.evnedor.android.inner.Assistant;

/**
 * Sometimes wordpair next state is defined by its previous state or/and progress
 */
public class StateInfo{
	
	/**
	 * Used to derive the next state from the previous state and progress.
	 */
	public int
	/**
	 * Previous state
	 */
	state,
	
	/**
	 * Previous progress
	 */
	progress;
	
	/**
	 * Provides a state integer depending on current fields
	 * @return
	 */
	public int toStateInteger(){
		
		return Assistant.getWordPairStateInteger(state, progress);
	}
	
	@Override
	public String toString() {
		
		// For example state 2, progress 3 gives "S: 2, P: 3".
		return "S: " + state + ", P: " + progress;
	}
}
