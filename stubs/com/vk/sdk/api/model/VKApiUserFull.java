// Stand-in for the VK SDK's user model; there is no VK service here.
package com.vk.sdk.api.model;

/**
 * Stand-in: the user fields the app reads from a users.get answer.
 */
public class VKApiUserFull {
    public long id;
    public String first_name;
    public String last_name;
    /** 0 - not given, 1 - female, 2 - male. */
    public int sex;
    public String bdate;
    public String photo_100;
    public VKApiCity city;
}
