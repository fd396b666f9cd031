package com.evnedor.android.network.models.user.info;

import java.util.Map;

/**
 * Класс для ответов сервера API, имеющих в data объект с информацией об
 * аккаунте. Нужен для корректной обработки ответов сервера через Retrofit
 */
public class UserInfoGetResponse {

	public int id;
	public String birthday;
	public String firstname;
	public String city;
	public String lastname;
	public String createdAt;
	public String gender;
	public String username;
	public String phone;
	/**
	 * avatar is a string-to-string map, so every value in that JSON object must be a string. Any
	 * other field missing from the reply stays null.
	 */
	public Map<String, String> avatar;
	public String email;
}
