/*
 * Static getters and setters over two SharedPreferences files. "sessions_info" holds session
 * values: password, account id, user id, and invite and friend counts. "account_info" holds
 * profile values: name, email, social network ids, birthday, gender and the logged-in flag. Each
 * call reopens its file with MODE_PRIVATE | MODE_MULTI_PROCESS, and setters call commit, so values
 * are written to disk before they return. Absent keys read as "" for strings, 0 for numbers and
 * false for booleans, and getAccountTypeList treats those defaults as "not set".
 */
package com.evnedor.android.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnedor.android.inner.Assistant;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {

    /**
     * Checks run in a fixed order: facebook, twitter, g+, vk, then easy, then temp. For example, a
     * stored Facebook id with account id 5 gives ["facebook", "temp"]. A user logged in by email
     * with account id 0 gives ["easy"], and empty preferences give an empty list.
     */
    public static List<String> getAccountTypeList(Context context) {
        List<String> listAccountsTypes = new ArrayList<String>();
        boolean isNetwork = false;
        if (!UserInfo.getFbId(context).equals("")) {
            listAccountsTypes.add("facebook");
            isNetwork = true;
        }
        if (UserInfo.getTwitterId(context) != 0) {
            listAccountsTypes.add("twitter");
            isNetwork = true;
        }
        if (!UserInfo.getGplusId(context).equals("")) {
            listAccountsTypes.add("g+");
            isNetwork = true;
        }
        // The vk id is stored as a long and returned as text, so an absent id reads as "0", not
        // "".
        if (!UserInfo.getVkId(context).equals("0")) {
            listAccountsTypes.add("vk");
            isNetwork = true;
        }
        // "easy" is added only when no network id is set, even if the logged-in flag is true.
        if (!isNetwork) {
            if (UserInfo.isLoggedIn(context)) {
                listAccountsTypes.add("easy");
            }
        }

        // "temp" is added independently of the entries above.
        if (UserInfo.getAccountId(context) != 0) {
            listAccountsTypes.add("temp");
        }
        return listAccountsTypes;
    }

    /**
     * Reads "user_password" from the session file and returns "" if it was never set.
     */
    public static String getPassword(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sessions_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return preferences.getString("user_password", "");
    }

    /**
     * Returns 0 when absent; getAccountTypeList treats 0 as having no temp account.
     */
    public static int getAccountId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("sessions_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return preferences.getInt("user_account_id", 0);
    }

    /**
     * A separate "user_id" key, independent of the account id above.
     */
    public static int getId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sessions_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getInt("user_id", 0);
    }

    public static String getFbId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("fbNativeId", "");
    }

    /**
     * Long.toString turns the default 0 into "0". The key must have been written as a long;
     * reading a value stored as another type makes getLong throw ClassCastException.
     */
    public static String getVkId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return Long.toString(sharedPreferences.getLong("vkNativeId", 0));
    }

    public static String getGplusId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("gPlusNativeId", "");
    }

    /**
     * Read with getInt, so the key must hold an int; 0 means not set.
     */
    public static int getTwitterId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getInt("twitterId", 0);
    }

    public static String getUserPic(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("userpic", "");
    }

    /**
     * Same as the two-argument form with "" as the fallback.
     */
    public static String getName(Context context) {
        return UserInfo.getName(context, "");
    }

    /**
     * The login dialog stores the email's local part under "name", and this reads it back unless
     * setName has overwritten it.
     */
    public static String getName(Context context, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("name", defaultValue);
    }

    public static String getSurname(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("surname", "");
    }

    public static String getUsername(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("username", "");
    }

    public static String getEmail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("email", "");
    }

    public static String getCity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("city", "");
    }

    /**
     * 0 means no birthday is stored; getAge relies on that.
     */
    public static long getBirthday(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getLong("birth_date", 0);
    }

    /**
     * A stored 0 gives age 0 instead of a span from 0 to now. Any other value goes to
     * Assistant.getDifferenceInYears with the current System.currentTimeMillis().
     */
    public static int getAge(Context context) {
        long birthDate = getBirthday(context);
        int age = 0;
        if (birthDate == 0) {
            age = 0;
        } else {
            long currDate = System.currentTimeMillis();
            age = Assistant.getDifferenceInYears(birthDate, currDate);
        }
        return age;
    }

    /**
     * Returns false both for a stored false and for a missing key; isGenderDefined tells the two
     * apart.
     */
    public static boolean getGender(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean("gender", false);
    }

    /**
     * contains tests only whether the key exists, not its value, so after any setGender call this
     * returns true.
     */
    public static boolean isGenderDefined(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.contains("gender");
    }

    public static String getPhone(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("phone", "");
    }


    /**
     * Stored in "sessions_info" next to the ids. The boolean result of commit is ignored.
     */
    public static void setPassword(Context context, String password) {
        SharedPreferences preferences = context.getSharedPreferences("sessions_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        preferences.edit().putString("user_password", password).commit();
    }

    /**
     * Setting 0 removes "temp" from getAccountTypeList's result.
     */
    public static void setAccountId(Context context, int accountId) {
        SharedPreferences preferences = context.getSharedPreferences("sessions_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        preferences.edit().putInt("user_account_id", accountId).commit();
    }

    public static void setId(Context context, int id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sessions_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putInt("user_id", id).commit();
    }

    /**
     * Overwrites the name derived from the email at login.
     */
    public static void setName(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("name", name).commit();
    }

    public static void setSurname(Context context, String surname) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("surname", surname).commit();
    }

    public static void setUsername(Context context, String username) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("username", username).commit();
    }

    public static void setEmail(Context context, String email) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("email", email).commit();
    }

    public static void setCity(Context context, String city) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("city", city).commit();
    }

    /**
     * Writes the value read by getBirthday and getAge; passing 0 makes getAge return 0.
     */
    public static void setBirthday(Context context, long birthDate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putLong("birth_date", birthDate).commit();
    }

    /**
     * After any call, isGenderDefined returns true; nothing in this class removes the key.
     */
    public static void setGender(Context context, boolean gender) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putBoolean("gender", gender).commit();
    }

    public static void setPhone(Context context, String phone) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("phone", phone).commit();
    }

    public static void setUserPic(Context context, String userpic) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("userpic", userpic).commit();
    }

    /**
     * The only social network id this class writes; an empty string counts as "no Facebook" in
     * getAccountTypeList.
     */
    public static void setFbId(Context context, String fbNativeId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("fbNativeId", fbNativeId).commit();
    }

    public static int getPromocodesCount() {
        return -1;
    }

    public static int getActivationsCount() {
        return -1;
    }

    /**
     * The invite and friend counts live in "sessions_info" and default to 0.
     */
    public static int getInvitesCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sessions_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getInt("invites_count", 0);
    }

    public static void setInvitesCount(Context context, int invitesCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sessions_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("invites_count", invitesCount);
        editor.commit();
    }

    public static int getFriendsCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sessions_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getInt("friends_count", 0);
    }

    public static void setFriendsCount(Context context, int friendsCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sessions_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("friends_count", friendsCount);
        editor.commit();
    }

    /**
     * Only ever writes true; this class has no call that clears the flag.
     */
    public static void setLoggedIn(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean("isLoggedIn", true);
        editor.commit();
    }

    public static boolean isLoggedIn(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("account_info", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean("isLoggedIn", false);
    }
}
