// Stand-in for the app's own server, which is not to be had: what it keeps while it runs (in
// memory) and the calls that read and change it.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import localserver.LocalServer.ApiException;
import localserver.LocalServer.Binary;
import localserver.LocalServer.Request;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Users with their logins (one per account type and login), session keys, short-lived auth
 * tokens, profiles, applications, event logs, subscriptions and unlocks, invites, leaderboard
 * points, coupon activations and feedback. Every call is synchronized on this object.
 *
 * Sign-in: token (login + account type -> auth token, and for a social network the login's
 * password) then login (auth token + secret -> session key); register creates a user with a login;
 * attach adds a login to the user of the session key.
 */
final class ServerState {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final long SESSION_MILLIS = 30 * DAY_MILLIS;
    private static final long AUTH_TOKEN_MILLIS = 5 * 60 * 1000;
    /**
     * The trial days the server grants one by one (SubscriptionManager.getTrialDaysCount()).
     */
    private static final int TRIAL_DAYS = 3;
    private static final int SHARING_BONUS_LIMIT = 7;
    private static final int INVITE_BONUS_LIMIT = 10;
    private static final int POINTS_PER_STEP = 100;
    /**
     * Events taken from one push; the rest of the queue is left for the next push.
     */
    static final int PUSH_BATCH = 20;

    private static final List<String> ACCOUNT_TYPES = Arrays.asList("temp", "easy", "facebook", "vk", "twitter", "google", "ok");
    private static final List<String> SOCIAL_TYPES = Arrays.asList("facebook", "vk", "twitter", "google", "ok");

    private static final List<String> MONTH_SKUS = Arrays.asList("android_en_ru_subscription_month",
            "android_en_ru_subscription_month_discount", "android_en_ru_subscription_month_2",
            "android_en_ru_subscription_month_discount_2", "android_month_premium");
    private static final List<String> YEAR_SKUS = Arrays.asList("android_en_ru_subscription_year",
            "android_en_ru_subscription_year_discount", "android_subscription_year_2", "android_subscription_year_discount");
    private static final List<String> UNLIMITED_SKUS = Arrays.asList("android_subscription_unlimited",
            "android_subscription_unlimited_discount");
    private static final Map<String, Integer> UNLOCK_SKUS = new HashMap<String, Integer>();

    static {
        UNLOCK_SKUS.put("unlock_language_rus", 1);
        UNLOCK_SKUS.put("unlock_language_eng_gb", 2);
        UNLOCK_SKUS.put("unlock_language_deu", 3);
        UNLOCK_SKUS.put("unlock_language_spa_la", 4);
        UNLOCK_SKUS.put("unlock_language_fra", 5);
        UNLOCK_SKUS.put("unlock_language_ita", 6);
        UNLOCK_SKUS.put("unlock_language_por_br", 9);
    }

    /**
     * The coupon campaigns: id, type ("base", the kind the app lists), vendor, priority, the least
     * study day, colour, header (type, value, symbol), title, the fields the user must fill in,
     * hours valid, gender ("1" male, "2" female, null any), least age (0 any).
     */
    private static final Campaign[] CAMPAIGNS = {
            new Campaign(1, "base", "Corner Bookshop", 1, 1, 0x2e7d32, "discount", "15", "%",
                    "15% off any dictionary", new String[]{"userEmail", "userFirstName"}, 48, null, 0),
            new Campaign(2, "base", "Riverside Cinema", 2, 3, 0x1565c0, "text", "2 for 1", null,
                    "Two tickets for the price of one", new String[]{"userEmail", "userPhoneNumber"}, 72, null, 16),
            new Campaign(3, "base", "Language Cafe", 3, 7, 0x6d4c41, "text", "Free coffee", null,
                    "A free coffee at the conversation evening", new String[]{"userFirstName", "userLastName", "userEmail"}, 24, null, 0),
    };

    /**
     * Colours for pictures made from an id.
     */
    private static final int[] PALETTE = {0xc62828, 0xad1457, 0x6a1b9a, 0x283593, 0x0277bd, 0x00695c, 0x558b2f, 0xef6c00};

    private final LanguageData mData;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<Integer, User> mUsers = new TreeMap<Integer, User>();
    private final Map<String, Login> mLogins = new HashMap<String, Login>();
    private final Map<String, Session> mSessions = new HashMap<String, Session>();
    private final Map<String, AuthToken> mAuthTokens = new HashMap<String, AuthToken>();
    private final Map<Integer, App> mApps = new HashMap<Integer, App>();
    private final Map<String, Integer> mPurchaseOwners = new HashMap<String, Integer>();
    private final List<JsonObject> mFeedback = new ArrayList<JsonObject>();
    private int mNextUserId = 1;
    private int mNextLoginId = 1;
    private int mNextAppId = 1;
    private long mLastSyncedAt;

    ServerState(LanguageData data) {
        mData = data;
    }

    // ---- accounts

    synchronized JsonObject register(Request r) throws ApiException {
        String type = accountType(r);
        String login = r.required("login");
        String secret = secret(r, type, "password");
        if (r.requiredInt("applicationId") != 1) {
            throw new ApiException(51, "unknown application " + r.param("applicationId"));
        }
        int platform = r.requiredInt("platformId");
        if (platform != 1 && platform != 2) {
            throw new ApiException(52, "unknown platform " + platform);
        }
        int languageId = r.requiredInt("languageId");
        if (!mData.hasLanguage(languageId)) {
            throw new ApiException(50, "unknown language " + languageId);
        }
        if (type.equals("easy")) {
            checkEmail(login);
        }
        if (mLogins.containsKey(type + ":" + login)) {
            throw new ApiException(104, "login " + login + " (" + type + ") is already registered");
        }
        User user = new User(mNextUserId++, now());
        user.languageId = languageId;
        user.languagePairId = (int) r.optLong("languagePairId", 0);
        // unpaid: a daily subscription that has already run out
        user.expiresAt = user.createdAt;
        mUsers.put(user.id, user);
        return session(user, addLogin(user, type, login, secret, r.param("extraAuthInfo")));
    }

    /**
     * An auth token for the login, good for one login call. For a social network the token the
     * app got from it must be sent (it can't be checked here), and the reply carries the login's
     * password for the login call.
     */
    synchronized JsonObject token(Request r) throws ApiException {
        String type = accountType(r);
        Login login = findLogin(type, r.required("login"));
        boolean social = SOCIAL_TYPES.contains(type);
        if (social) {
            secret(r, type, "token");
        }
        if (r.param("extraAuthInfo") != null) {
            login.extraAuthInfo = r.param("extraAuthInfo");
        }
        AuthToken token = new AuthToken(randomKey(), login, now() + AUTH_TOKEN_MILLIS);
        mAuthTokens.put(token.token, token);
        JsonObject data = new JsonObject();
        data.addProperty("authToken", token.token);
        data.addProperty("authTokenExpiresAt", dateTime(token.expiresAt));
        if (social) {
            data.addProperty("password", login.secret);
        }
        return data;
    }

    synchronized JsonObject login(Request r) throws ApiException {
        String type = accountType(r);
        Login login = findLogin(type, r.required("login"));
        AuthToken token = mAuthTokens.remove(r.required("authToken"));
        if (token == null || token.login != login || token.expiresAt < now()) {
            throw new ApiException(103, "auth token not found or expired");
        }
        if (!login.secret.equals(r.required("secret"))) {
            throw new ApiException(100, "wrong password for " + login.login);
        }
        return session(mUsers.get(login.userId), login);
    }

    /**
     * Adds a login to the user of the session key; the user gets a new session key.
     */
    synchronized JsonObject attach(Request r) throws ApiException {
        User user = user(r);
        String type = accountType(r);
        String name = r.required("login");
        String secret = secret(r, type, "password");
        if (type.equals("easy")) {
            checkEmail(name);
        }
        Login login = mLogins.get(type + ":" + name);
        if (login != null && login.userId != user.id) {
            throw new ApiException(104, "login " + name + " (" + type + ") belongs to another account");
        }
        if (login == null) {
            login = addLogin(user, type, name, secret, r.param("extraAuthInfo"));
        } else if (!SOCIAL_TYPES.contains(type) && !login.secret.equals(secret)) {
            throw new ApiException(100, "wrong password for " + name);
        }
        return session(user, login);
    }

    /**
     * Changes a login's extra information; the login is named by login, password and type.
     */
    synchronized JsonObject update(Request r) throws ApiException {
        String type = accountType(r);
        Login login = findLogin(type, r.required("login"));
        if (!login.secret.equals(r.required("password"))) {
            throw new ApiException(100, "wrong password for " + login.login);
        }
        login.extraAuthInfo = r.param("extraAuthInfo");
        return new JsonObject();
    }

    /**
     * The user of the session key (query "key").
     */
    synchronized User user(Request r) throws ApiException {
        String key = r.query("key");
        Session session = key == null ? null : mSessions.get(key);
        if (session == null) {
            throw new ApiException(102, "session key not found");
        }
        if (session.expiresAt < now()) {
            throw new ApiException(101, "session key expired");
        }
        return mUsers.get(session.userId);
    }

    // ---- applications

    synchronized JsonObject applicationRegister(Request r) throws ApiException {
        User user = user(r);
        List<String> keys = r.form.get("key");
        if (keys == null || keys.get(0).isEmpty()) {
            throw new ApiException(1, "missing parameter key (application key)");
        }
        App app = null;
        for (App existing : mApps.values()) {
            if (existing.appKey.equals(keys.get(0))) {
                app = existing;
            }
        }
        if (app == null) {
            app = new App(mNextAppId++, keys.get(0));
            mApps.put(app.id, app);
        }
        // a device that signs in to another account takes its application along
        app.userId = user.id;
        app.pushToken = r.param("pushToken");
        app.platformVersionId = r.param("applicationPlatformVersionId");
        app.model = r.param("model");
        app.osVersion = r.param("osVersion");
        JsonObject data = new JsonObject();
        data.addProperty("id", app.id);
        return data;
    }

    synchronized JsonObject applicationUpdate(Request r) throws ApiException {
        User user = user(r);
        App app = app(r, user);
        JsonObject data = parseObject(r.param("data"));
        app.pushToken = string(data, "pushToken", app.pushToken);
        app.platformVersionId = string(data, "applicationPlatformVersionId", app.platformVersionId);
        app.model = string(data, "model", app.model);
        app.osVersion = string(data, "osVersion", app.osVersion);
        return null;
    }

    // ---- profile

    synchronized JsonObject infoGet(Request r) throws ApiException {
        User user = user(r);
        JsonObject data = new JsonObject();
        data.addProperty("id", user.id);
        for (String field : new String[]{"username", "email", "phone", "city", "gender", "birthday", "firstname", "lastname"}) {
            if (user.info.containsKey(field)) {
                data.addProperty(field, user.info.get(field));
            }
        }
        if (!data.has("email") && loginOf(user, "easy") != null) {
            data.addProperty("email", loginOf(user, "easy").login);
        }
        data.addProperty("createdAt", dateTime(user.createdAt));
        return data;
    }

    /**
     * Fields data[firstname] ... data[android_id]; an absent field is left as it was.
     */
    synchronized JsonObject infoSet(Request r) throws ApiException {
        User user = user(r);
        String email = r.param("data[email]");
        if (email != null && !email.isEmpty()) {
            checkEmail(email);
        }
        String birthday = r.param("data[birthday]");
        if (birthday != null && !birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new ApiException(1, "birthday is not yyyy-MM-dd: " + birthday);
        }
        for (String field : new String[]{"firstname", "lastname", "username", "email", "phone", "gender", "birthday", "city", "currency", "android_id"}) {
            String value = r.param("data[" + field + "]");
            if (value != null) {
                user.info.put(field, value);
            }
        }
        serverEvent(user, "userInfoChanged", new JsonObject());
        return null;
    }

    // ---- subscriptions

    synchronized JsonObject subscriptionInfo(Request r) throws ApiException {
        User user = user(r);
        JsonObject subscription = new JsonObject();
        subscription.addProperty("type", user.subscriptionType);
        subscription.addProperty("expiresAt", dateTime(user.expiresAt));
        JsonObject data = new JsonObject();
        data.addProperty("applicationId", 1);
        data.add("subscription", subscription);
        data.add("unlocks", unlocks(user));
        return data;
    }

    /**
     * purchase_id is the sku; data is {"purchaseToken","productId"} as billing gave them, or "".
     */
    synchronized JsonObject subscriptionUpdate(Request r) throws ApiException {
        User user = user(r);
        String sku = r.required("purchase_id");
        String data = r.param("data");
        String token = data == null || data.trim().isEmpty() ? null : string(parseObject(data), "purchaseToken", null);
        applyPurchase(user, sku, token, false);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", user.subscriptionType);
        reply.addProperty("language", UNLOCK_SKUS.containsKey(sku) ? UNLOCK_SKUS.get(sku) : 0);
        return reply;
    }

    /**
     * /user/purchase/ and /user/purchase/unlock/: data is {"subscriptionId","purchaseToken"}.
     */
    synchronized JsonObject purchase(Request r, boolean unlock) throws ApiException {
        User user = user(r);
        JsonObject data = parseObject(r.param("data"));
        String sku = string(data, "subscriptionId", r.required("type"));
        if (unlock != UNLOCK_SKUS.containsKey(sku)) {
            throw new ApiException(400, sku + (unlock ? " is not an unlock" : " is an unlock"));
        }
        applyPurchase(user, sku, string(data, "purchaseToken", null), unlock && r.optLong("isGift", 0) == 1);
        return null;
    }

    synchronized JsonArray infoSubscription(Request r) throws ApiException {
        User user = user(r);
        JsonObject entry = new JsonObject();
        entry.addProperty("applicationId", 1);
        entry.addProperty("languagePairId", user.languagePairId);
        entry.addProperty("expiresAt", dateTime(user.expiresAt));
        entry.addProperty("isUnlimited", user.subscriptionType.equals("unlim"));
        entry.addProperty("isRecurrent", user.subscriptionType.equals("recurrent"));
        JsonArray data = new JsonArray();
        data.add(entry);
        return data;
    }

    synchronized JsonObject infoUnlocks(Request r) throws ApiException {
        User user = user(r);
        JsonObject subscription = new JsonObject();
        subscription.addProperty("expiresAt", dateTime(user.expiresAt));
        subscription.addProperty("isPremium", user.premium && user.expiresAt > now());
        subscription.addProperty("isRecurrent", user.subscriptionType.equals("recurrent"));
        subscription.addProperty("isUnlimited", user.subscriptionType.equals("unlim"));
        JsonObject data = new JsonObject();
        data.addProperty("applicationId", 1);
        data.add("subscription", subscription);
        data.add("unlocks", unlocks(user));
        return data;
    }

    /**
     * Records what the app reports from billing. A paid subscription or unlock needs the purchase
     * token billing gave; a token serves one user only. Without a token: the one language the
     * intro gives for free (the user's first unlock), a sharing bonus day (one a day, at most
     * SHARING_BONUS_LIMIT) and a trial day (one a day, at most TRIAL_DAYS).
     */
    private void applyPurchase(User user, String sku, String token, boolean gift) throws ApiException {
        long now = now();
        String today = date(now);
        Integer languageId = UNLOCK_SKUS.get(sku);
        if (sku.equals("sharing_en")) {
            if (today.equals(user.lastSharingDay) || user.sharingBonusDays >= SHARING_BONUS_LIMIT) {
                throw new ApiException(401, "no more sharing bonus days");
            }
            user.lastSharingDay = today;
            user.sharingBonusDays++;
            addDays(user, 1);
        } else if (sku.equals("trial_1_en")) {
            if (today.equals(user.lastTrialDay) || user.trialDays >= TRIAL_DAYS) {
                throw new ApiException(401, "no more trial days");
            }
            user.lastTrialDay = today;
            user.trialDays++;
            addDays(user, 1);
        } else if (!MONTH_SKUS.contains(sku) && !YEAR_SKUS.contains(sku) && !UNLIMITED_SKUS.contains(sku) && languageId == null) {
            throw new ApiException(400, "unknown purchase " + sku);
        } else if (token == null || token.isEmpty()) {
            if (languageId == null || user.freeUnlockUsed || !user.unlocks.isEmpty()) {
                throw new ApiException(403, "no purchase token for " + sku);
            }
            user.freeUnlockUsed = true;
            user.unlocks.put(languageId, false);
        } else {
            Integer owner = mPurchaseOwners.get(token);
            if (owner != null && owner != user.id) {
                throw new ApiException(404, "the purchase belongs to another user");
            }
            mPurchaseOwners.put(token, user.id);
            if (languageId != null) {
                user.unlocks.put(languageId, gift);
            } else if (UNLIMITED_SKUS.contains(sku)) {
                user.subscriptionType = "unlim";
                user.expiresAt = add(now, Calendar.YEAR, 100);
            } else if (owner == null || user.expiresAt < now || !user.subscriptionType.equals("recurrent")) {
                // a new purchase, or billing still reports one that had run out here: renewed
                user.subscriptionType = "recurrent";
                user.premium = sku.equals("android_month_premium");
                user.expiresAt = add(now, MONTH_SKUS.contains(sku) ? Calendar.MONTH : Calendar.YEAR, 1);
            }
        }
        serverEvent(user, "userSubscriptionChanged", new JsonObject());
    }

    /**
     * Bonus days lengthen a daily subscription from now or from its end, whichever is later.
     */
    private void addDays(User user, int days) {
        if (user.subscriptionType.equals("daily")) {
            user.expiresAt = Math.max(user.expiresAt, now()) + days * DAY_MILLIS;
        }
    }

    private static JsonArray unlocks(User user) {
        JsonArray unlocks = new JsonArray();
        for (Map.Entry<Integer, Boolean> entry : user.unlocks.entrySet()) {
            JsonObject unlock = new JsonObject();
            unlock.addProperty("languageId", entry.getKey());
            unlock.addProperty("isGift", entry.getValue());
            unlocks.add(unlock);
        }
        return unlocks;
    }

    // ---- contacts and invites

    /**
     * One bonus day per newly invited contact, INVITE_BONUS_LIMIT days in all.
     */
    synchronized JsonObject contactInvite(Request r) throws ApiException {
        User user = user(r);
        List<String> recipients = r.params("recipients[]");
        String type = r.required("type");
        if (recipients.isEmpty()) {
            throw new ApiException(3, "no recipients");
        }
        int added = 0;
        for (String recipient : recipients) {
            if (!recipient.isEmpty() && user.invited.add(type + ":" + recipient)) {
                added++;
            }
        }
        int bonus = Math.max(0, Math.min(added, INVITE_BONUS_LIMIT - user.inviteBonusDays));
        if (bonus > 0) {
            user.inviteBonusDays += bonus;
            addDays(user, bonus);
            serverEvent(user, "userSubscriptionChanged", new JsonObject());
        }
        JsonObject data = new JsonObject();
        data.addProperty("bonusDayAdded", bonus);
        data.addProperty("isLimitReached", user.inviteBonusDays >= INVITE_BONUS_LIMIT);
        return data;
    }

    synchronized JsonObject contactCount(Request r) throws ApiException {
        JsonObject data = new JsonObject();
        data.addProperty("amount", friends(user(r)).size());
        return data;
    }

    synchronized JsonObject infoInvites(Request r) throws ApiException {
        User user = user(r);
        String type = r.param("accountType");
        int amount = 0;
        for (String invite : user.invited) {
            if (type == null || invite.startsWith(type + ":")) {
                amount++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("amount", amount);
        return data;
    }

    /**
     * The users this user invited who have the invited login, and those who invited one of this
     * user's logins.
     */
    private Set<Integer> friends(User user) {
        Set<Integer> friends = new LinkedHashSet<Integer>();
        for (String invite : user.invited) {
            Login login = mLogins.get(invite);
            if (login != null && login.userId != user.id) {
                friends.add(login.userId);
            }
        }
        for (User other : mUsers.values()) {
            for (Login login : mLogins.values()) {
                if (login.userId == user.id && other.id != user.id && other.invited.contains(login.type + ":" + login.login)) {
                    friends.add(other.id);
                }
            }
        }
        return friends;
    }

    // ---- leaderboard

    /**
     * Ranks by points in the language pair: "friends" over all time among the user and friends,
     * "day"/"week"/"month" over the current period among everyone with points in it. Points
     * come from the pushed lapFinished events; over all time the total the app sends counts when
     * it is higher (events not pushed yet).
     */
    synchronized JsonObject leaderboard(Request r) throws ApiException {
        User user = user(r);
        String filter = r.required("filter");
        int pairId = r.requiredInt("languagePairId");
        user.reportedPoints.put(pairId, (int) r.optLong("points", 0));
        int offset = (int) r.optLong("offset", 0);
        int count = (int) r.optLong("count", 10);

        long start = 0;
        long end = Long.MAX_VALUE;
        Set<Integer> candidates = new LinkedHashSet<Integer>();
        candidates.add(user.id);
        if (filter.equals("friends")) {
            candidates.addAll(friends(user));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            int field;
            if (filter.equals("day")) {
                field = Calendar.DAY_OF_MONTH;
            } else if (filter.equals("week")) {
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                field = Calendar.WEEK_OF_YEAR;
            } else if (filter.equals("month")) {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                field = Calendar.MONTH;
            } else {
                throw new ApiException(511, "unknown leaderboard filter " + filter);
            }
            start = calendar.getTimeInMillis();
            calendar.add(field, 1);
            end = calendar.getTimeInMillis();
            for (User other : mUsers.values()) {
                if (other.progressEvents.containsKey(pairId)) {
                    candidates.add(other.id);
                }
            }
        }

        final Map<Integer, Integer> points = new HashMap<Integer, Integer>();
        List<Integer> ranked = new ArrayList<Integer>();
        for (int id : candidates) {
            User other = mUsers.get(id);
            int sum = pointsOf(other, pairId, start, end);
            if (filter.equals("friends") && other.reportedPoints.containsKey(pairId)) {
                sum = Math.max(sum, other.reportedPoints.get(pairId));
            }
            // the periods rank those who scored in them, and the asking user
            if (filter.equals("friends") || sum > 0 || id == user.id) {
                points.put(id, sum);
                ranked.add(id);
            }
        }
        Collections.sort(ranked, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int byPoints = points.get(b).compareTo(points.get(a));
                return byPoints != 0 ? byPoints : a.compareTo(b);
            }
        });

        JsonArray users = new JsonArray();
        JsonObject current = null;
        for (int i = 0; i < ranked.size(); i++) {
            int id = ranked.get(i);
            JsonObject entry = leaderboardEntry(r, mUsers.get(id), i + 1, points.get(id), id == user.id);
            if (i >= offset && i < offset + count) {
                users.add(entry);
            }
            if (id == user.id) {
                current = entry;
            }
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        if (!filter.equals("friends")) {
            data.addProperty("startDate", date(start));
            data.addProperty("endDate", date(end - 1));
        }
        data.addProperty("totalResults", ranked.size());
        data.add("currentUser", current);
        return data;
    }

    private static int pointsOf(User user, int pairId, long start, long end) {
        int sum = 0;
        List<Event> events = user.progressEvents.get(pairId);
        if (events != null) {
            for (Event event : events) {
                if (event.type.equals("lapFinished") && event.data.isJsonObject()) {
                    JsonObject data = event.data.getAsJsonObject();
                    long finished = data.has("dateFinished") ? data.get("dateFinished").getAsLong() : event.createdAt;
                    if (finished >= start && finished < end && data.has("points")) {
                        sum += data.get("points").getAsInt();
                    }
                }
            }
        }
        return sum;
    }

    private JsonObject leaderboardEntry(Request r, User user, int rating, int points, boolean current) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", user.id);
        entry.addProperty("avatarThumb", r.baseUrl + "user/avatar/?userId=" + user.id);
        entry.addProperty("startedAt", dateTime(user.createdAt));
        entry.addProperty("rating", rating);
        entry.addProperty("currentUser", current);
        entry.addProperty("username", displayName(user));
        entry.addProperty("points", points);
        entry.addProperty("fakeUser", false);
        return entry;
    }

    private String displayName(User user) {
        for (String field : new String[]{"username", "firstname"}) {
            String value = user.info.get(field);
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        Login easy = loginOf(user, "easy");
        return easy != null ? easy.login.split("@")[0] : "User " + user.id;
    }

    /**
     * A picture of one colour for the user (no avatars are uploaded to this server).
     */
    synchronized Binary avatar(Request r) throws ApiException {
        int id = r.requiredInt("userId");
        if (!mUsers.containsKey(id)) {
            throw new ApiException(500, "no user " + id);
        }
        return new Binary("image/png", Media.png(64, 64, PALETTE[id % PALETTE.length]));
    }

    /**
     * The picture posted with the share texts: a colour per language code.
     */
    Binary sharePicture(Request r) {
        String language = r.param("language");
        int index = language == null ? 0 : Math.abs(language.hashCode() % PALETTE.length);
        return new Binary("image/png", Media.png(600, 315, PALETTE[index]));
    }

    // ---- events

    /**
     * queue: [{"type","createdAt","data"}]. Each event gets a syncedAt from a clock that only goes
     * forward; one sent again (same application, type, time and data) is kept once. At most
     * PUSH_BATCH events are taken (and those created at the same time as the last one taken):
     * pushSyncedAt is the latest createdAt taken, and completed tells whether the whole queue was.
     */
    synchronized JsonObject push(Request r, boolean progress) throws ApiException {
        User user = user(r);
        App app = app(r, user);
        List<Event> log = progress ? user.progressLog(r.requiredInt("languagePairId")) : user.userEvents;
        JsonArray queue = parseArray(r.param("queue"));
        if (queue.size() == 0) {
            throw new ApiException(300, "empty event queue");
        }
        List<Event> accepted = new ArrayList<Event>();
        long pushSyncedAt = 0;
        boolean completed = true;
        for (JsonElement element : queue) {
            if (!element.isJsonObject() || !element.getAsJsonObject().has("type") || !element.getAsJsonObject().has("createdAt")) {
                throw new ApiException(1, "an event needs type and createdAt: " + element);
            }
            JsonObject object = element.getAsJsonObject();
            long createdAt;
            try {
                createdAt = object.get("createdAt").getAsLong();
            } catch (RuntimeException e) {
                throw new ApiException(301, "wrong createdAt: " + object.get("createdAt"));
            }
            if (createdAt <= 0) {
                throw new ApiException(301, "wrong createdAt: " + createdAt);
            }
            JsonElement data = object.has("data") ? object.get("data") : new JsonObject();
            if (accepted.size() >= PUSH_BATCH && createdAt > pushSyncedAt) {
                completed = false;
                break;
            }
            accepted.add(new Event(object.get("type").getAsString(), data, createdAt, app.id));
            pushSyncedAt = Math.max(pushSyncedAt, createdAt);
        }
        for (Event event : accepted) {
            if (user.eventKeys.add(event.appId + "|" + event.type + "|" + event.createdAt + "|" + event.data)) {
                event.syncedAt = nextSyncedAt();
                log.add(event);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("pushSyncedAt", pushSyncedAt);
        data.addProperty("completed", completed);
        return data;
    }

    /**
     * The events with a syncedAt after fetchSyncedAt that other applications (or this server)
     * added, oldest first: [{"type","data","createdAt","syncedAt"}].
     */
    synchronized JsonArray fetch(Request r, boolean progress) throws ApiException {
        User user = user(r);
        App app = app(r, user);
        List<Event> log = progress ? user.progressLog(r.requiredInt("languagePairId")) : user.userEvents;
        long since = r.optLong("fetchSyncedAt", 0);
        JsonArray data = new JsonArray();
        for (Event event : log) {
            if (event.syncedAt > since && event.appId != app.id) {
                JsonObject object = new JsonObject();
                object.addProperty("type", event.type);
                object.add("data", event.data);
                object.addProperty("createdAt", event.createdAt);
                object.addProperty("syncedAt", event.syncedAt);
                data.add(object);
            }
        }
        return data;
    }

    /**
     * queue: [{"eventType": createdAt}], kept as sent.
     */
    synchronized JsonObject statisticsPush(Request r) throws ApiException {
        User user = user(r);
        app(r, user);
        JsonArray queue = parseArray(r.param("queue"));
        if (queue.size() == 0) {
            throw new ApiException(300, "empty event queue");
        }
        long pushSyncedAt = 0;
        for (JsonElement element : queue) {
            if (!element.isJsonObject()) {
                throw new ApiException(1, "a statistics event is {type: createdAt}: " + element);
            }
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                try {
                    pushSyncedAt = Math.max(pushSyncedAt, entry.getValue().getAsLong());
                } catch (RuntimeException e) {
                    throw new ApiException(301, "wrong time for " + entry.getKey());
                }
            }
            user.statistics.add(element.getAsJsonObject());
        }
        JsonObject data = new JsonObject();
        data.addProperty("pushSyncedAt", pushSyncedAt);
        data.addProperty("completed", true);
        return data;
    }

    /**
     * An event of the server's own (application 0), which every application of the user fetches.
     */
    private void serverEvent(User user, String type, JsonObject data) {
        Event event = new Event(type, data, now(), 0);
        event.syncedAt = nextSyncedAt();
        user.userEvents.add(event);
    }

    private long nextSyncedAt() {
        mLastSyncedAt = Math.max(mLastSyncedAt + 1, now());
        return mLastSyncedAt;
    }

    // ---- coupons

    /**
     * The campaigns whose conditions the user meets and that the user has not activated.
     */
    synchronized JsonObject couponList(Request r) throws ApiException {
        User user = user(r);
        int pairId = r.requiredInt("languagePairId");
        if (!mData.hasPair(pairId)) {
            throw new ApiException(701, "no language pair " + pairId);
        }
        int days = (int) r.optLong("days", 0);
        long age = r.optLong("age", -1);
        String gender = r.param("gender");
        JsonArray coupons = new JsonArray();
        for (Campaign campaign : CAMPAIGNS) {
            if (user.activatedCoupons.contains(campaign.id) || days < campaign.minDays
                    || (campaign.gender != null && !campaign.gender.equals(gender))
                    || (campaign.minAge > 0 && age < campaign.minAge)) {
                continue;
            }
            coupons.add(campaign.toJson(r.baseUrl));
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalResults", coupons.size());
        data.add("coupons", coupons);
        data.addProperty("pointsPerStep", POINTS_PER_STEP);
        return data;
    }

    /**
     * data: {"userEmail","userFirstName","userLastName","userPhoneNumber"}; the fields the
     * campaign shows must be filled in.
     */
    synchronized JsonObject couponActivate(Request r) throws ApiException {
        User user = user(r);
        Campaign campaign = campaign(r.requiredInt("couponForCouponCampaignId"));
        if (user.activatedCoupons.contains(campaign.id)) {
            throw new ApiException(702, "coupon already activated");
        }
        JsonObject data = parseObject(r.param("data"));
        for (String field : campaign.fields) {
            String value = string(data, field, "");
            if (value.trim().isEmpty()) {
                throw new ApiException(1, "missing " + field);
            }
            if (field.equals("userEmail")) {
                checkEmail(value);
            }
        }
        user.activatedCoupons.add(campaign.id);
        user.couponActivations.add(data);
        JsonObject event = new JsonObject();
        event.addProperty("couponForCouponCampaignId", campaign.id);
        event.addProperty("eventId", (int) r.optLong("eventId", 0));
        event.addProperty("state", "activated");
        serverEvent(user, "couponStateChanged", event);
        return null;
    }

    /**
     * side: front, back or icon.
     */
    Binary couponImage(Request r) throws ApiException {
        Campaign campaign = campaign(r.requiredInt("couponForCouponCampaignId"));
        String side = r.required("side");
        if (side.equals("icon")) {
            return new Binary("image/png", Media.png(96, 96, campaign.colour));
        }
        int colour = side.equals("back") ? (campaign.colour >> 1) & 0x7f7f7f : campaign.colour;
        return new Binary("image/png", Media.png(480, 270, colour));
    }

    private static Campaign campaign(int id) throws ApiException {
        for (Campaign campaign : CAMPAIGNS) {
            if (campaign.id == id) {
                return campaign;
            }
        }
        throw new ApiException(701, "no coupon campaign " + id);
    }

    // ---- feedback

    synchronized JsonObject feedback(Request r) throws ApiException {
        User user = user(r);
        JsonObject entry = new JsonObject();
        entry.addProperty("userId", user.id);
        entry.addProperty("type", r.required("type"));
        entry.addProperty("message", r.param("message"));
        entry.addProperty("extra", r.param("extra"));
        entry.addProperty("createdAt", dateTime(now()));
        mFeedback.add(entry);
        return null;
    }

    // ---- helpers

    private String accountType(Request r) throws ApiException {
        String type = r.required("accountType");
        if (!ACCOUNT_TYPES.contains(type)) {
            throw new ApiException(53, "unknown account type " + type);
        }
        return type;
    }

    /**
     * The password or social network token of a request; a social login without one is refused.
     */
    private static String secret(Request r, String type, String name) throws ApiException {
        String secret = r.param(name);
        if (secret == null || secret.isEmpty()) {
            if (SOCIAL_TYPES.contains(type)) {
                throw new ApiException(105, "no " + type + " token");
            }
            throw new ApiException(1, "missing parameter " + name);
        }
        return secret;
    }

    private Login findLogin(String type, String name) throws ApiException {
        Login login = mLogins.get(type + ":" + name);
        if (login == null) {
            throw new ApiException(type.equals("easy") ? 106 : 104, "no " + type + " login " + name);
        }
        return login;
    }

    /**
     * For a social network the login's password is made here (the app's token is the network's,
     * not a password); the app gets it back from the token call.
     */
    private Login addLogin(User user, String type, String name, String secret, String extraAuthInfo) {
        Login login = new Login(mNextLoginId++, user.id, type, name,
                SOCIAL_TYPES.contains(type) ? randomKey() : secret);
        login.extraAuthInfo = extraAuthInfo;
        mLogins.put(type + ":" + name, login);
        return login;
    }

    private Login loginOf(User user, String type) {
        for (Login login : mLogins.values()) {
            if (login.userId == user.id && login.type.equals(type)) {
                return login;
            }
        }
        return null;
    }

    private JsonObject session(User user, Login login) {
        Session session = new Session(randomKey(), user.id, now() + SESSION_MILLIS);
        mSessions.put(session.key, session);
        JsonObject data = new JsonObject();
        data.addProperty("id", user.id);
        data.addProperty("accountId", login.id);
        data.addProperty("accessToken", session.key);
        data.addProperty("accessTokenExpiresAt", dateTime(session.expiresAt));
        return data;
    }

    /**
     * The application of userApplicationId; one signed in to another account moves to this one.
     */
    private App app(Request r, User user) throws ApiException {
        int id = r.requiredInt("userApplicationId");
        App app = mApps.get(id);
        if (app == null) {
            throw new ApiException(503, "no application " + id);
        }
        app.userId = user.id;
        return app;
    }

    private static void checkEmail(String email) throws ApiException {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiException(510, "not an e-mail address: " + email);
        }
    }

    private static JsonObject parseObject(String text) throws ApiException {
        JsonElement element = parse(text);
        if (!element.isJsonObject()) {
            throw new ApiException(3, "data is not a JSON object");
        }
        return element.getAsJsonObject();
    }

    private static JsonArray parseArray(String text) throws ApiException {
        JsonElement element = parse(text);
        if (!element.isJsonArray()) {
            throw new ApiException(3, "queue is not a JSON array");
        }
        return element.getAsJsonArray();
    }

    private static JsonElement parse(String text) throws ApiException {
        if (text == null || text.trim().isEmpty()) {
            throw new ApiException(3, "no data");
        }
        try {
            return new JsonParser().parse(text);
        } catch (JsonParseException e) {
            throw new ApiException(3, "data is not JSON: " + e.getMessage());
        }
    }

    private static String string(JsonObject object, String name, String defaultValue) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? defaultValue : value.getAsString();
    }

    private String randomKey() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static long add(long time, int field, int amount) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in UTC, the form Assistant.getIntFromDateTime reads.
     */
    private static String dateTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /**
     * "yyyy-MM-dd" in this machine's time zone.
     */
    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    // ---- records

    static final class User {
        final int id;
        final long createdAt;
        final Map<String, String> info = new HashMap<String, String>();
        int languageId;
        int languagePairId;
        String subscriptionType = "daily";
        long expiresAt;
        boolean premium;
        /**
         * Unlocked language id -> whether it was a gift.
         */
        final Map<Integer, Boolean> unlocks = new TreeMap<Integer, Boolean>();
        boolean freeUnlockUsed;
        final Set<String> invited = new HashSet<String>();
        int inviteBonusDays;
        int sharingBonusDays;
        String lastSharingDay;
        int trialDays;
        String lastTrialDay;
        final List<Event> userEvents = new ArrayList<Event>();
        final Map<Integer, List<Event>> progressEvents = new HashMap<Integer, List<Event>>();
        final Set<String> eventKeys = new HashSet<String>();
        final List<JsonObject> statistics = new ArrayList<JsonObject>();
        final Map<Integer, Integer> reportedPoints = new HashMap<Integer, Integer>();
        final Set<Integer> activatedCoupons = new HashSet<Integer>();
        final List<JsonObject> couponActivations = new ArrayList<JsonObject>();

        User(int id, long createdAt) {
            this.id = id;
            this.createdAt = createdAt;
        }

        List<Event> progressLog(int languagePairId) {
            List<Event> log = progressEvents.get(languagePairId);
            if (log == null) {
                log = new ArrayList<Event>();
                progressEvents.put(languagePairId, log);
            }
            return log;
        }
    }

    private static final class Login {
        final int id;
        final int userId;
        final String type;
        final String login;
        final String secret;
        String extraAuthInfo;

        Login(int id, int userId, String type, String login, String secret) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.login = login;
            this.secret = secret;
        }
    }

    private static final class Session {
        final String key;
        final int userId;
        final long expiresAt;

        Session(String key, int userId, long expiresAt) {
            this.key = key;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private static final class AuthToken {
        final String token;
        final Login login;
        final long expiresAt;

        AuthToken(String token, Login login, long expiresAt) {
            this.token = token;
            this.login = login;
            this.expiresAt = expiresAt;
        }
    }

    private static final class App {
        final int id;
        final String appKey;
        int userId;
        String pushToken;
        String platformVersionId;
        String model;
        String osVersion;

        App(int id, String appKey) {
            this.id = id;
            this.appKey = appKey;
        }
    }

    private static final class Event {
        final String type;
        final JsonElement data;
        final long createdAt;
        final int appId;
        long syncedAt;

        Event(String type, JsonElement data, long createdAt, int appId) {
            this.type = type;
            this.data = data;
            this.createdAt = createdAt;
            this.appId = appId;
        }
    }

    private static final class Campaign {
        final int id;
        final String type;
        final String vendor;
        final int priority;
        final int minDays;
        final int colour;
        final String headerType;
        final String headerValue;
        final String headerSymbol;
        final String title;
        final String[] fields;
        final int validHours;
        final String gender;
        final int minAge;

        Campaign(int id, String type, String vendor, int priority, int minDays, int colour, String headerType,
                 String headerValue, String headerSymbol, String title, String[] fields, int validHours,
                 String gender, int minAge) {
            this.id = id;
            this.type = type;
            this.vendor = vendor;
            this.priority = priority;
            this.minDays = minDays;
            this.colour = colour;
            this.headerType = headerType;
            this.headerValue = headerValue;
            this.headerSymbol = headerSymbol;
            this.title = title;
            this.fields = fields;
            this.validHours = validHours;
            this.gender = gender;
            this.minAge = minAge;
        }

        /**
         * A Coupon as the app reads it, with its BaseCouponParameters.
         */
        JsonObject toJson(String baseUrl) {
            String image = baseUrl + "coupon/image/?couponForCouponCampaignId=" + id + "&side=";
            JsonObject parameters = new JsonObject();
            parameters.addProperty("headerType", headerType);
            parameters.addProperty("headerValue", headerValue);
            parameters.addProperty("headerSymbol", headerSymbol == null ? "" : headerSymbol);
            JsonArray fieldsToDisplay = new JsonArray();
            for (String field : fields) {
                fieldsToDisplay.add(new JsonPrimitive(field));
            }
            parameters.add("fieldsToDisplay", fieldsToDisplay);
            parameters.addProperty("icon", image + "icon");
            parameters.addProperty("frontImage", image + "front");
            parameters.addProperty("backImage", image + "back");
            parameters.addProperty("validTime", validHours);
            parameters.addProperty("title", title);
            parameters.addProperty("textColor", "#ffffff");
            parameters.addProperty("frontButtonColor", "#ffffff");
            parameters.addProperty("frontButtonTextColor", color(colour));
            parameters.addProperty("backButtonColor", color(colour));
            parameters.addProperty("backButtonTextColor", "#ffffff");
            parameters.addProperty("terms", "One coupon per person. Show the code at " + vendor + " within "
                    + validHours + " hours of unlocking it.");
            parameters.addProperty("activationText", "We will send your " + title.toLowerCase(Locale.ROOT)
                    + " from " + vendor + " to the details you give.");
            parameters.addProperty("frontButtonText", "Get it");
            parameters.addProperty("backButtonText", "Send");
            JsonObject coupon = new JsonObject();
            coupon.addProperty("type", type);
            coupon.addProperty("vendor", vendor);
            coupon.addProperty("priority", priority);
            coupon.addProperty("couponForCouponCampaignId", id);
            coupon.add("parameters", parameters);
            return coupon;
        }

        private static String color(int rgb) {
            return String.format("#%06x", rgb);
        }
    }
}
