package com.evnedor.android.network.models.user.account;

/**
 * Класс для ответов сервера API, имеющих в data объект с информацией об
 * аккаунте. Нужен для корректной обработки ответов сервера через Retrofit
 */
public class RegisterResponse {

	public int id;
	public int accountId;
	public String accessToken;
	/**
	 * Same fields as LoginResponse. Absent id values stay 0 and absent strings stay null.
	 */
	public String accessTokenExpiresAt;
}
