package com.evnedor.android.network.models.user.account;

/**
 * Класс для ответов сервера API, имеющих в data объект с информацией об
 * аккаунте. Нужен для корректной обработки ответов сервера через Retrofit
 */
public class AttachResponse {

	public int id;
	public int accountId;
	public String accessToken;
	/**
	 * The expiry arrives as a string and is stored unparsed, in whatever format the server sends.
	 */
	public String accessTokenExpiresAt;
}
