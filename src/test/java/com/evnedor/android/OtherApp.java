package com.evnedor.android;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Another application of the app's users, talking to the local server through the same calls the
 * app makes (register, token, login, info, progress events), so a test can see what the server
 * keeps and give it other users.
 */
public class OtherApp {
    /**
     * The access token from register or login, sent as the key parameter of every later call.
     */
    public String key;

    /** Registers a new e-mail account (the password is hashed as the app hashes it). */
    public static OtherApp register(String email, String password) throws Exception {
        OtherApp app = new OtherApp();
        // Parameters are name, value pairs in turn.
        app.key = call("POST", "user/account/register/", null, "login", email, "password", hash(password),
                "accountType", "easy", "languageId", "1", "languagePairId", "1", "applicationId", "1", "platformId", "2")
                .getJSONObject("data").getString("accessToken");
        return app;
    }

    /** Signs in to an existing e-mail account as the app does: a token, then the login. */
    public static OtherApp login(String email, String password) throws Exception {
        // The login takes two steps: a token for the e-mail, then the login itself with that token
        // and the hashed password as the secret.
        String token = call("GET", "user/account/token/", null, "login", email, "accountType", "easy", "applicationId", "1")
                .getJSONObject("data").getString("authToken");
        OtherApp app = new OtherApp();
        app.key = call("GET", "user/account/login/", null, "login", email, "accountType", "easy", "authToken", token,
                "secret", hash(password)).getJSONObject("data").getString("accessToken");
        return app;
    }

    /** Name, value pairs sent as data[name]. */
    public void setInfo(String... fields) throws Exception {
        // fields must have an even length, or fields[i + 1] throws. Example: setInfo("a", "b")
        // sends data[a]=b.
        String[] form = new String[fields.length];
        for (int i = 0; i < fields.length; i += 2) {
            form[i] = "data[" + fields[i] + "]";
            form[i + 1] = fields[i + 1];
        }
        call("POST", "user/info/set/", key, form);
    }

    public JSONObject getInfo() throws Exception {
        return call("GET", "user/info/get/", key).getJSONObject("data");
    }

    /** Registers this application and pushes today's finished lap with the points in the language pair. */
    public void finishLap(int languagePairId, int points) throws Exception {
        // The application key is built from the access token, so each OtherApp registers its own
        // application. The returned id is required by the push.
        String appId = call("POST", "user/application/register/", key, "key", "other-" + key).getJSONObject("data").getString("id");
        long now = System.currentTimeMillis();
        // dayDate uses the JVM's default time zone; Locale.US keeps the digits ASCII.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(now));
        JSONObject data = new JSONObject().put("points", points).put("dateFinished", now).put("dayDate", today);
        JSONArray queue = new JSONArray().put(new JSONObject().put("type", "lapFinished").put("createdAt", now).put("data", data));
        call("POST", "event/progress/push/", key, "userApplicationId", appId, "languagePairId", "" + languagePairId,
                "queue", queue.toString());
    }

    /** Invites a contact of the given account type (e.g. an e-mail for "easy"). */
    public void invite(String type, String recipient) throws Exception {
        call("POST", "user/contact/invite/", key, "recipients[]", recipient, "type", type, "applicationId", "1", "languagePairId", "1");
    }

    static JSONObject call(String method, String path, String key, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        // Each name and value is URL-encoded. An odd number of params throws at params[i + 1].
        for (int i = 0; i < params.length; i += 2)
            query.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        // The key goes into the URL unencoded, even for POST. The URL always ends in "?" or "&",
        // so the query can follow directly.
        String url = AppRunner.server.getUrl() + path + "?" + (key == null ? "" : "key=" + key + "&");
        HttpURLConnection connection = (HttpURLConnection) new URL(method.equals("GET") ? url + query : url).openConnection();
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        // For codes 400 and above the error stream is read, so the server's JSON error can still
        // reach the check below.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
            body.write(buffer, 0, n);
        // The body must be a JSON object; anything else throws JSONException.
        JSONObject reply = new JSONObject(body.toString("UTF-8"));
        // An "error" field that is present but null counts as success.
        if (reply.has("error") && !reply.isNull("error"))
            throw new IllegalStateException(path + ": " + reply.get("error"));
        return reply;
    }

    /**
     * The SHA-256 of the password's UTF-8 bytes as 64 lowercase hex digits; b & 0xff keeps each
     * byte at two digits, 00 to ff.
     */
    static String hash(String password) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")))
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
