package com.evnedor.android.network.models.user.account;

/**
 * Класс для ответов сервера API, имеющих в data объект с информацией об
 * аккаунте. Нужен для корректной обработки ответов сервера через Retrofit
 */
public class TokenResponse {

	/**
	 * These names differ from the accessToken fields of the login models. They must match this
	 * endpoint's own keys.
	 */
	public String authToken;
	public String authTokenExpiresAt;
	public String password;
}
