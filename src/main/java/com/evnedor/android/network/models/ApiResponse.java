package com.evnedor.android.network.models;

import org.json.JSONObject;

/**
 * Базовый класс для ответов на запросы, в data кладем информацию, которая
 * нужна пользователю.
 */
public class ApiResponse<T> {

	public String status;
	public T data;

	/**
	 * В transient переменных передаем информацию о запросе (из кода), к
	 * примеру, исходный ответ или его ошибка.
	 */
	public transient JSONObject rawData = null;
	public transient ApiError error = null;

	/**
	 * Success depends only on error being null. The status field is never checked, so a response
	 * whose error is null counts as successful whatever status says.
	 */
	public boolean isRequestSuccessful() {
		return error == null;
	}
}
