package com.evnedor.android.network.models.user.account;

/**
 * Класс для ответов сервера API, имеющих в data объект с информацией об
 * аккаунте. Нужен для корректной обработки ответов сервера через Retrofit
 */
public class LoginResponse {

	public int id;
	public int accountId;
	public String accessToken;
	/**
	 * Same fields as AttachResponse and RegisterResponse. The expiry is kept as an unparsed
	 * string.
	 */
	public String accessTokenExpiresAt;
}
