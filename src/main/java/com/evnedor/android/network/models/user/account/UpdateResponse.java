package com.evnedor.android.network.models.user.account;

/**
 * Класс для ответов сервера API на обновление аккаунта. Нужен для корректной
 * обработки ответов сервера через Retrofit
 */
public class UpdateResponse {
}
