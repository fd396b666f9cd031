package com.evnedor.android.network.models.user.contact;

/**
 * Класс для ответов сервера API, имеющих в data объект с информацией о друзьях пользователя, добавивших аккаунт по телефонным номерам. Нужен для корректной
 * обработки ответов сервера через Retrofit
 */
public class UserContactCountResponse {
	/**
	 * Number of the user's contacts found on the service. It is 0 when the key is missing.
	 */
	public int amount;
}
