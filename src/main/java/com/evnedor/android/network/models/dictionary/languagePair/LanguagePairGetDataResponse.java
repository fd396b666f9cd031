package com.evnedor.android.network.models.dictionary.languagePair;

/**
 * Класс для ответов сервера API, имеющих в data объект с информацией о ссылке на
 * скачивание пары языков и номере версии. Нужен для корректной обработки
 * ответов сервера через Retrofit
 */
public class LanguagePairGetDataResponse {
	/**
	 * dictionaryUrl and dictionaryVersion bind to keys of the same name. Renaming a field leaves
	 * it null or 0.
	 */
	public String dictionaryUrl;	
	public int dictionaryVersion;
}
