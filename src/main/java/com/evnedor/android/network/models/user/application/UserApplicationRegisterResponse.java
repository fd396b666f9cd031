package com.evnedor.android.network.models.user.application;

/**
 * Класс для ответов сервера API, имеющих в data объект с информацией об id вновь созданного приложения. Нужен для корректной обработки ответов сервера
 * через Retrofit
 */
public class UserApplicationRegisterResponse {
	/**
	 * Id of the newly created application. It stays 0 if the key is absent from data.
	 */
	public int id;
}
