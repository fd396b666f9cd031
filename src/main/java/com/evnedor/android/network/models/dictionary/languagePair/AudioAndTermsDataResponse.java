package com.evnedor.android.network.models.dictionary.languagePair;

/**
 * Класс для ответов сервера API, имеющих в data объект с информацией о ссылке на
 * скачивание и номере версии. Нужен для корректной обработки
 * ответов сервера через Retrofit
 */
public class AudioAndTermsDataResponse {
	/**
	 * url and version bind to JSON keys of the same name. Renaming a field stops it being filled.
	 */
	public String url;	
	public int version;
}
