package com.evnedor.android.network.models.user.contact;

/**
 * Класс для ответов сервера API, оповещающий, добавлено дополнительное время 
 * или количество приглашений друзей достигло лимита.
 */
public class UserContactInviteResponse {
	/**
	 * bonusDayAdded is an int amount, not a flag. isLimitReached is reported separately.
	 */
	public int bonusDayAdded;
	public boolean isLimitReached;
}
