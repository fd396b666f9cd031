package com.evnedor.android.subscription;

/**
 * Plain data holder; expiresAt stays an unparsed string.
 */
public class Unlock {

	/**
	 * {@link com.evnedor.android.languages.Language} id that is unlocked
	 */
	public int languageId;
	
	/**
     * When this unlock expires
     */
	public String expiresAt;
	
	/**
	 * Whether this unlock was sent as a gift or a normal purchase
	 */
	public boolean isGift;
	
}
