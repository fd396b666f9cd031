/*
 * Error payload of an API reply: a numeric errorCode and its errorText.
 */
package com.evnedor.android.network.models;

public class ApiError {
	public int errorCode;
	public String errorText;
}
