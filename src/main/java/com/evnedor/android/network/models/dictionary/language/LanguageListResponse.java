package com.evnedor.android.network.models.dictionary.language;

import com.evnedor.android.languages.Language;

import java.util.List;

/**
 * Класс для ответов сервера API, имеющих в data множество объектов Language.
 * Нужен для корректной обработки ответов сервера через Retrofit
 */
public class LanguageListResponse {
	/**
	 * totalResults is stored as sent. Nothing here ties it to languages.size(), so the two can
	 * differ.
	 */
	public int totalResults;
	public List<Language> languages;
}
