package com.evnedor.android.network.models.dictionary.wordPair;

/**
 * Нужно указать, чтоб корректно обработался json
 */
public class WordPairExamplesResponse {
	/**
	 * Only this package-private count is bound. Any other keys inside data are skipped.
	 */
	int totalResults;
}
