package com.evnedor.android.network.models.user.subscription;

/**
 * Класс для ответов сервера API на обновление подписки. Нужен для корректной
 * обработки ответов сервера через Retrofit
 */
public class UserSubscriptionUpdateResponse {
	/**
	 * Package-private fields. They are filled from JSON but cannot be read outside this package.
	 */
	String status;
	int language;
}
