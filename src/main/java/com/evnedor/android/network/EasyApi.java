/*
 * Declares the app's HTTP routes as a Retrofit 1 interface, from which Retrofit generates an
 * implementation where each method maps to one server path. @Query arguments go into the URL query
 * string, and @Field arguments go into a form-encoded body, which is why every method with @Field
 * also carries @FormUrlEncoded. Most routes send the access key as the key query parameter; only
 * the account register and update routes send no key. Each call returns the parsed response
 * wrapped in ApiResponse, with Void where no payload is parsed.
 */
package com.evnedor.android.network;

import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.network.models.coupon.CouponListResponse;
import com.evnedor.android.network.models.dictionary.language.LanguageListResponse;
import com.evnedor.android.network.models.dictionary.languagePair.AudioAndTermsDataResponse;
import com.evnedor.android.network.models.dictionary.languagePair.LanguagePairGetDataResponse;
import com.evnedor.android.network.models.dictionary.languagePair.LanguagePairListResponse;
import com.evnedor.android.network.models.dictionary.wordPair.WordPairExamplesResponse;
import com.evnedor.android.network.models.event.PushResponse;
import com.evnedor.android.network.models.user.account.AttachResponse;
import com.evnedor.android.network.models.user.account.LoginResponse;
import com.evnedor.android.network.models.user.account.RegisterResponse;
import com.evnedor.android.network.models.user.account.TokenResponse;
import com.evnedor.android.network.models.user.account.UpdateResponse;
import com.evnedor.android.network.models.user.application.UserApplicationRegisterResponse;
import com.evnedor.android.network.models.user.contact.UserContactCountResponse;
import com.evnedor.android.network.models.user.contact.UserContactInviteResponse;
import com.evnedor.android.network.models.user.info.UserInfoGetResponse;
import com.evnedor.android.network.models.user.info.UserInfoInvitesResponse;
import com.evnedor.android.network.models.user.info.UserInfoSubscriptionResponse;
import com.evnedor.android.network.models.user.info.UserInfoUnlocksResponse;
import com.evnedor.android.network.models.user.leaderboard.LeaderboardResponse;
import com.evnedor.android.network.models.user.subscription.UserSubscriptionInfoResponse;
import com.evnedor.android.network.models.user.subscription.UserSubscriptionUpdateResponse;

import java.util.List;

import org.json.JSONObject;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Return types are used directly rather than through a Retrofit Callback, so each call runs
 * synchronously on the calling thread and has to be made off the Android main thread.
 */
public interface EasyApi {

    /**
     * The access key is sent twice under the same name, once in the query string (key) and once in
     * the body (applicationKey), so the two values can differ; any String argument passed as null
     * is left out of the request.
     */
    @FormUrlEncoded
    @POST("/user/application/register/")
    ApiResponse<UserApplicationRegisterResponse> userApplicationRegister(@Query("key") String key, @Field("key") String applicationKey, @Field("pushToken") String pushToken,
                                                                         @Field("applicationPlatformVersionId") String applicationPlatformVersionId, @Field("model") String model,
                                                                         @Field("osVersion") String osVersion);

    /**
     * data is sent as one opaque string field, and the Void type means nothing beyond the
     * ApiResponse wrapper is parsed from the reply.
     */
    @FormUrlEncoded
    @POST("/user/application/update/")
    ApiResponse<Void> userApplicationUpdate(@Query("key") String key, @Field("userApplicationId") int userApplicationId, @Field("data") String data);

    @GET("/user/contact/count/")
    ApiResponse<UserContactCountResponse> userContactCount(@Query("key") String key);

    /**
     * recipients[] is a list field, so Retrofit writes one recipients[]=value pair per element in
     * list order; an empty list writes no pair at all.
     */
    @FormUrlEncoded
    @POST("/user/contact/invite/")
    ApiResponse<UserContactInviteResponse> userContactInvite(@Query("key") String key, @Field("recipients[]") List<String> recipients,
                                                             @Field("type") String type, @Field("applicationId") int applicationId, @Field("languagePairId") int languagePairId);

    /**
     * This is a GET, so login, authToken and secret are all placed in the URL query string rather
     * than in a body.
     */
    @GET("/user/account/login/")
    ApiResponse<LoginResponse> userAccountLogin(@Query("key") String key, @Query("login") String login, @Query("accountType") String accountType,
                                                @Query("authToken") String authToken, @Query("secret") String secret);

    /**
     * Unlike the login route this one also takes applicationId, and as a primitive int it is
     * always sent, even when it is 0.
     */
    @GET("/user/account/token/")
    ApiResponse<TokenResponse> userAccountToken(@Query("key") String key, @Query("login") String login, @Query("accountType") String accountType, @Query("applicationId") int applicationId,
                                                @Query("token") String token, @Query("extraAuthInfo") String extraAuthInfo);

    @FormUrlEncoded
    @POST("/user/account/attach/")
    ApiResponse<AttachResponse> userAccountAttach(@Query("key") String key, @Field("login") String login, @Field("password") String password,
                                                  @Field("accountType") String accountType, @Field("extraAuthInfo") String extraAuthInfo);

    /**
     * No key query parameter is sent here; every value is a form field, and the int ids are always
     * written, so an unknown id goes out as 0 rather than being omitted.
     */
    @FormUrlEncoded
    @POST("/user/account/register/")
    ApiResponse<RegisterResponse> userAccountRegister(@Field("login") String login, @Field("password") String password, @Field("accountType") String accountType,
                                                      @Field("languageId") int languageId, @Field("languagePairId") int languagePairId,
                                                      @Field("applicationId") int applicationId, @Field("platformId") int platformId,
                                                      @Field("purchaseType") String purchaseType, @Field("extraAuthInfo") String extraAuthInfo);

    @FormUrlEncoded
    @POST("/user/account/update/")
    ApiResponse<UpdateResponse> userAccountUpdate(@Field("login") String login, @Field("password") String password,
                                                  @Field("accountType") String accountType, @Field("extraAuthInfo") String extraAuthInfo);

    @GET("/user/info/get/")
    ApiResponse<UserInfoGetResponse> userInfoGet(@Query("key") String key);

    @GET("/user/info/invites/")
    ApiResponse<UserInfoInvitesResponse> userInfoInvites(@Query("key") String key, @Query("applicationId") int applicationId,
                                                         @Query("accountType") String accountType);

    /**
     * The payload is a list, with one UserInfoSubscriptionResponse per entry, rather than a single
     * object.
     */
    @GET("/user/info/subscription/")
    ApiResponse<List<UserInfoSubscriptionResponse>> userInfoSubscription(@Query("key") String key, @Query("applicationId") int applicationId);

    @GET("/user/info/unlocks/")
    ApiResponse<UserInfoUnlocksResponse> userInfoUnlocks(@Query("key") String key, @Query("applicationId") int applicationId);

    /**
     * Each argument fills one key of a nested data[...] form map, and a null argument drops that
     * key from the body.
     */
    @FormUrlEncoded
    @POST("/user/info/set/")
    ApiResponse<Void> userInfoSet(@Query("key") String key, @Field("data[firstname]") String firstname, @Field("data[lastname]") String lastname,
                                  @Field("data[username]") String username, @Field("data[email]") String email, @Field("data[phone]") String phone,
                                  @Field("data[gender]") String gender, @Field("data[birthday]") String birthday, @Field("data[city]") String city,
                                  @Field("data[currency]") String currency, @Field("data[android_id]") String androidId);

    @FormUrlEncoded
    @POST("/user/purchase/")
    ApiResponse<Void> purchase(@Query("key") String key, @Field("type") String type, @Field("restore") int restore, @Field("data") String data);

    /**
     * Same body as purchase plus an isGift int; all int fields are always sent.
     */
    @FormUrlEncoded
    @POST("/user/purchase/unlock/")
    ApiResponse<Void> purchaseUnlock(@Query("key") String key, @Field("type") String type, @Field("isGift") int isGift, @Field("restore") int restore, @Field("data") String data);

    @GET("/user/subscription/info/")
    ApiResponse<UserSubscriptionInfoResponse> subscriptionInfo(@Query("key") String key, @Query("applicationId") int applicationId);

    @FormUrlEncoded
    @POST("/user/subscription/update/")
    ApiResponse<UserSubscriptionUpdateResponse> subscriptionUpdate(@Query("key") String key, @Field("purchase_id") String purchaseId, @Field("data") String data);

    /**
     * All four int values are primitives, so each is always present in the query string.
     */
    @GET("/user/leaderboard/list/")
    ApiResponse<LeaderboardResponse> leaderboardGet(@Query("key") String key, @Query("filter") String filter, @Query("languagePairId") int languagePairId,
                                                    @Query("points") int points, @Query("offset") int offset, @Query("count") int count);

    /**
     * age is the only nullable Integer parameter here, so a null age is dropped from the query
     * while the int parameters always appear; a null gender is dropped the same way.
     */
    @GET("/coupon/list/")
    ApiResponse<CouponListResponse> couponList(@Query("key") String key, @Query("languagePairId") int languagePairId,
                                               @Query("cityId") int cityId, @Query("age") Integer age, @Query("level") int level,
                                               @Query("days") int days, @Query("gender") String gender);

    @FormUrlEncoded
    @POST("/coupon/activate/")
    ApiResponse<Void> couponActivate(@Query("key") String key, @Field("data") String data, @Field("platformId") String platformId,
                                     @Field("eventId") int eventId, @Field("couponForCouponCampaignId") int couponForCouponCampaignId);

    /**
     * queue is a single string field, so a whole batch of events travels as one value.
     */
    @FormUrlEncoded
    @POST("/event/user/push/")
    ApiResponse<PushResponse> userPush(@Query("key") String key, @Field("userApplicationId") int userApplicationId, @Field("queue") String queue);

    /**
     * fetchSyncedAt is sent as a long query value, and entries come back as raw JSONObject items
     * rather than model classes, leaving their parsing to the caller.
     */
    @GET("/event/user/fetch/")
    ApiResponse<List<JSONObject>> userFetch(@Query("key") String key, @Query("userApplicationId") int userApplicationId, @Query("fetchSyncedAt") long fetchSyncedAt);

    /**
     * Same shape as userPush plus languagePairId, so progress events are pushed separately for
     * each language pair.
     */
    @FormUrlEncoded
    @POST("/event/progress/push/")
    ApiResponse<PushResponse> progressPush(@Query("key") String key, @Field("userApplicationId") int userApplicationId, @Field("languagePairId") int languagePairId, @Field("queue") String queue);

    /**
     * Mirrors userFetch but scoped to one language pair.
     */
    @GET("/event/progress/fetch/")
    ApiResponse<List<JSONObject>> progressFetch(@Query("key") String key, @Query("userApplicationId") int userApplicationId, @Query("languagePairId") int languagePairId, @Query("fetchSyncedAt") long fetchSyncedAt);

    @FormUrlEncoded
    @POST("/event/statistics/push/")
    ApiResponse<PushResponse> statisticsPush(@Query("key") String key, @Field("userApplicationId") int userApplicationId, @Field("languagePairId") int languagePairId, @Field("queue") String queue);

    @GET("/dictionary/language/list/")
    ApiResponse<LanguageListResponse> languageList(@Query("key") String key);

    @GET("/dictionary/languagePair/list/")
    ApiResponse<LanguagePairListResponse> languagePairList(@Query("key") String key);

    @GET("/dictionary/languagePair/getData/")
    ApiResponse<LanguagePairGetDataResponse> getLanguagePairData(@Query("key") String key, @Query("dictionaryId") int dictionaryId, @Query("languagePairId") int languagePairId);

    @GET("/dictionary/languagePair/getAudioAndTermsData/")
    ApiResponse<AudioAndTermsDataResponse> getAudioAndTermsData(@Query("key") String key, @Query("dictionaryId") int dictionaryId, @Query("languagePairId") int languagePairId, @Query("version") int version);

    /**
     * wordPairIds[] is repeated once per list element in the query string, and exampleLimit is
     * always sent.
     */
    @GET("/dictionary/wordPair/example/")
    ApiResponse<WordPairExamplesResponse> getExamples(@Query("key") String key, @Query("wordPairIds[]") List<Integer> wordPairIds, @Query("exampleLimit") int exampleLimit);

    /**
     * Unlike getExamples, the ids go in a form body via POST, and the Void type means no payload
     * is parsed.
     */
    @FormUrlEncoded
    @POST("/dictionary/wordPair/info/")
    ApiResponse<Void> getWordPairInfo(@Query("key") String key, @Field("wordPairIds[]") List<Integer> wordPairIds);

    /**
     * type, message and extra are plain string fields; a null one is omitted from the body.
     */
    @FormUrlEncoded
    @POST("/feedback/send/")
    ApiResponse<Void> sendWordFeedback(@Query("key") String key, @Field("type") String type, @Field("message") String message, @Field("extra") String extra);

}
