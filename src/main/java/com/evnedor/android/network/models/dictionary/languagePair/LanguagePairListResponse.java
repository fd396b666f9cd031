package com.evnedor.android.network.models.dictionary.languagePair;

import com.evnedor.android.languages.LanguagePair;

import java.util.List;

/**
 * Класс для ответов сервера API, имеющих в data множество объектов
 * LanguagePair. Нужен для корректной обработки ответов сервера через Retrofit
 */
public class LanguagePairListResponse {
	/**
	 * totalResults is kept apart from the list. It is not checked against languagePairs.size(), so
	 * the two can differ.
	 */
	public int totalResults;
	public List<LanguagePair> languagePairs;
}
