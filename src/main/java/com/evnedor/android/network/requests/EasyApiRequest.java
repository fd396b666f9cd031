/*
 * Base for API calls made through RoboSpice with the Retrofit EasyApi interface. The constructor
 * reads the application key, account id, authorization key and application id from stored settings
 * into public fields, turns retries off and logs the request name. When RoboSpice runs the
 * request, loadDataFromNetwork calls the subclass's executeRequest and hands the ApiResponse to
 * checkForErrors. On success checkForErrors returns the response unchanged. When its error is set,
 * getExceptionByCode turns the code into a typed exception, which is reported through
 * sendCrashlyticsReport and thrown, so RoboSpice treats the request as failed.
 */
package com.evnedor.android.network.requests;

import android.content.Context;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.account.UserInfo;
import com.evnedor.android.exceptions.server.analytics.IllegalCascadePeriodException;
import com.evnedor.android.exceptions.server.analytics.WrongPurchaseFilterException;
import com.evnedor.android.exceptions.server.analytics.WrongRegisteredDateException;
import com.evnedor.android.exceptions.server.authorization.UserAuthFailedException;
import com.evnedor.android.exceptions.server.authorization.UserAuthFailedWithLoginException;
import com.evnedor.android.exceptions.server.authorization.UserAuthKeyExpiredException;
import com.evnedor.android.exceptions.server.authorization.UserAuthKeyNotFoundException;
import com.evnedor.android.exceptions.server.authorization.UserEmailNotFoundException;
import com.evnedor.android.exceptions.server.authorization.UserTempAuthKeyNotFoundException;
import com.evnedor.android.exceptions.server.authorization.WrongSocialNetworkTokenException;
import com.evnedor.android.exceptions.server.common.WrongAccountTypeException;
import com.evnedor.android.exceptions.server.common.WrongApplicationException;
import com.evnedor.android.exceptions.server.common.WrongLanguageException;
import com.evnedor.android.exceptions.server.common.WrongPlatformException;
import com.evnedor.android.exceptions.server.coupons.CouponActivatedException;
import com.evnedor.android.exceptions.server.coupons.CouponCampainPairIdInvalidException;
import com.evnedor.android.exceptions.server.coupons.NoCityProvidedException;
import com.evnedor.android.exceptions.server.database.SqlQueryFailedException;
import com.evnedor.android.exceptions.server.database.SqlQueryNoDataException;
import com.evnedor.android.exceptions.server.events.EmptyEventQueueException;
import com.evnedor.android.exceptions.server.events.EventsMigrationFailedException;
import com.evnedor.android.exceptions.server.events.WrongDateException;
import com.evnedor.android.exceptions.server.fileupload.FileSaveFailedException;
import com.evnedor.android.exceptions.server.fileupload.FileUploadFailedException;
import com.evnedor.android.exceptions.server.fileupload.FileUploadToAwsFailedException;
import com.evnedor.android.exceptions.server.fileupload.FileWrongTypeException;
import com.evnedor.android.exceptions.server.promocode.PromoAlreadyActivatedException;
import com.evnedor.android.exceptions.server.promocode.PromoExpiredException;
import com.evnedor.android.exceptions.server.promocode.PromoNotFoundException;
import com.evnedor.android.exceptions.server.promocode.PromoSelfActivationException;
import com.evnedor.android.exceptions.server.promocode.WrongPromoTypeException;
import com.evnedor.android.exceptions.server.purchase.PurchaseLimitOverException;
import com.evnedor.android.exceptions.server.purchase.PurchaseWrongTypeException;
import com.evnedor.android.exceptions.server.purchase.TransactionBelongsToAnotherUserException;
import com.evnedor.android.exceptions.server.purchase.TransactionNotFoundException;
import com.evnedor.android.exceptions.server.purchase.WrongAppleReceiptException;
import com.evnedor.android.exceptions.server.purchase.WrongLangPairException;
import com.evnedor.android.exceptions.server.queue.CannotCreateQueueException;
import com.evnedor.android.exceptions.server.queue.ChannelErrorException;
import com.evnedor.android.exceptions.server.queue.EventQueueNotFoundException;
import com.evnedor.android.exceptions.server.request.MissingRequiredParametersException;
import com.evnedor.android.exceptions.server.request.NoDataProvidedException;
import com.evnedor.android.exceptions.server.request.WrongRequestTypeException;
import com.evnedor.android.exceptions.server.translations.YandexCannotTranslateException;
import com.evnedor.android.exceptions.server.userinformation.DoubleFollowException;
import com.evnedor.android.exceptions.server.userinformation.DoubleUserInviteException;
import com.evnedor.android.exceptions.server.userinformation.FollowFriendException;
import com.evnedor.android.exceptions.server.userinformation.FollowGhostUserException;
import com.evnedor.android.exceptions.server.userinformation.OtherUserAppException;
import com.evnedor.android.exceptions.server.userinformation.SelfFollowException;
import com.evnedor.android.exceptions.server.userinformation.UserAppKeyNotUniqueException;
import com.evnedor.android.exceptions.server.userinformation.UserAppNotFoundException;
import com.evnedor.android.exceptions.server.userinformation.UserAppPlatformNotFoundException;
import com.evnedor.android.exceptions.server.userinformation.UserEmailWrongException;
import com.evnedor.android.exceptions.server.userinformation.UserInfoNotFoundException;
import com.evnedor.android.exceptions.server.userinformation.WrongLeaderboardFilterException;
import com.evnedor.android.network.EasyApi;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.models.ApiResponse;
import com.evnedor.android.preferences.SettingsManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

/**
 * Базовый класс для запросов EasyApi
 */
public abstract class EasyApiRequest<T> extends RetrofitSpiceRequest<ApiResponse<T>, EasyApi> {

	/**
	 * Context given at construction; getEmptyRequestListener and the crash report in
	 * checkForErrors both take it from here.
	 */
	private Context context;
	/**
	 * These four values are filled once in the constructor from stored settings and account info;
	 * a request built before those stored values change keeps what it read then.
	 */
	public String appKey;
	public int authId;
	public String key;
	public int appId;

	public Context getContext() {
		return context;
	}

	/**
	 * Java has no class literal for ApiResponse<T>, so the raw ApiResponse class is cast to fit
	 * the generic super constructor. Everything the request carries is read here, so the Context
	 * must already give access to the stored settings.
	 */
	public EasyApiRequest(Context context) {
		// The result class is ApiResponse (RoboSpice compares pending requests by it), and EasyApi
		// is the Retrofit interface the request calls.
		super((Class) ApiResponse.class, EasyApi.class);
		this.context = context;

		this.appKey = SettingsManager.getApplicationKey(context);
		this.authId = UserInfo.getAccountId(context);
		this.key = SettingsManager.getAuthorizationKey(context);
		this.appId = SettingsManager.getApplicationId(context);

		// RoboSpice's default policy retries failed requests; with NoRetryPolicy a single failure
		// ends the request, including a server error thrown by checkForErrors.
		this.setRetryPolicy(new NoRetryPolicy());

		// Logged when the object is built, not when it runs, so the entry appears even for a
		// request that is never executed.
		EasyAppStateManager.log("Sending request: " + this.getClass().getSimpleName());

	}

	/**
	 * RoboSpice calls this on its worker thread. Every result of executeRequest passes through
	 * checkForErrors, so a server-side error reaches the caller only as a thrown exception, never
	 * as a returned response.
	 */
	@Override
	public ApiResponse<T> loadDataFromNetwork() throws Exception {
		return checkForErrors(executeRequest());
	}

	/**
	 * RetryPolicy без повторных попыток
	 */
	public class NoRetryPolicy implements RetryPolicy {
		/**
		 * A retry count of zero means a failed request is not run again; retry does nothing, so
		 * the count stays at zero and the zero delay is never used.
		 */
		@Override
		public int getRetryCount() {
			return 0;
		}

		@Override
		public long getDelayBeforeRetry() {
			return 0;
		}

		/**
		 * Left empty because with no retries there is no counter to decrement or state to record.
		 */
		@Override
		public void retry(SpiceException e) {
			// do nothing
		}
	}

	/**
	 * Listener that ignores both the result and any failure, bound to this request's context, for
	 * calls whose outcome the caller does not need.
	 */
	public EasyRequestListener<T> getEmptyRequestListener() {
		return new EasyRequestListener<T>(getContext()) {

			@Override
			public void onSuccess(T data) {
				// do nothing
			}

			@Override
			public void onFailure(SpiceException e) {
				// do nothing
			}
		};
	}

	/**
	 * Проверяет полученный ответ на ошибки. Кидает исключение, если ошибка
	 * была, иначе возвращает ответ, как есть
	 */
	public ApiResponse<T> checkForErrors(ApiResponse<T> data) throws Exception {
		// isRequestSuccessful is true exactly when error is null, so inside this branch data.error
		// is set and its fields can be read. executeRequest must return a non-null response,
		// because it is dereferenced here.
		if (!data.isRequestSuccessful()) {
			// The request's simple class name is appended to the text, and getExceptionByCode then
			// puts the code in front. For example, errorCode 101 with errorText "Key expired" from
			// a class named SomeRequest gives a UserAuthKeyExpiredException with the message "101
			// Key expired (SomeRequest)". A null errorText shows up as "null" through string
			// concatenation.
			Exception exception = getExceptionByCode(data.error.errorCode, data.error.errorText + " (" + this.getClass().getSimpleName() + ")");
			// Each server error is reported before it is thrown, whether or not the caller later
			// handles it.
			EasyAppStateManager.sendCrashlyticsReport(exception, getContext());
			throw exception;
		} else {
			// With no error, the same response object goes back to RoboSpice unchanged.
			return data;
		}
	}

	/**
	 * Subclasses make the actual EasyApi call here and return its ApiResponse. The result must not
	 * be null, and its error field alone decides success.
	 */
	public abstract ApiResponse<T> executeRequest();

	/**
	 * Maps a server error code to a new exception of a specific type, which it returns without
	 * throwing. The message is the code, a space, then the given text. Codes come in blocks that
	 * follow the exception packages: 1–3 request, 30–31 database, 50–53 common, 100–106
	 * authorization, 200–203 file upload, 300–302 events, 400–405 purchase, 500–511 user
	 * information, 600–604 promo code, 700–702 coupons, 800–802 analytics, 900–902 queue and 1000
	 * translations.
	 */
	public Exception getExceptionByCode(int code, String message) {
		Exception result;
		switch (code) {
		case 1:
			result = new MissingRequiredParametersException(code + " " + message);
			break;
		case 2:
			result = new WrongRequestTypeException(code + " " + message);
			break;
		case 3:
			result = new NoDataProvidedException(code + " " + message);
			break;

		// Codes between the blocks, such as 4 to 29 or 32 to 49, have no case and fall through to
		// default.
		case 30:
			result = new SqlQueryFailedException(code + " " + message);
			break;
		case 31:
			result = new SqlQueryNoDataException(code + " " + message);
			break;

		case 50:
			result = new WrongLanguageException(code + " " + message);
			break;
		case 51:
			result = new WrongApplicationException(code + " " + message);
			break;
		case 52:
			result = new WrongPlatformException(code + " " + message);
			break;
		case 53:
			result = new WrongAccountTypeException(code + " " + message);
			break;

		case 100:
			result = new UserAuthFailedException(code + " " + message);
			break;
		case 101:
			result = new UserAuthKeyExpiredException(code + " " + message);
			break;
		case 102:
			result = new UserAuthKeyNotFoundException(code + " " + message);
			break;
		case 103:
			result = new UserTempAuthKeyNotFoundException(code + " " + message);
			break;
		case 104:
			result = new UserAuthFailedWithLoginException(code + " " + message);
			break;
		case 105:
			result = new WrongSocialNetworkTokenException(code + " " + message);
			break;
		case 106:
			result = new UserEmailNotFoundException(code + " " + message);
			break;

		case 200:
			result = new FileUploadFailedException(code + " " + message);
			break;
		case 201:
			result = new FileSaveFailedException(code + " " + message);
			break;
		case 202:
			result = new FileWrongTypeException(code + " " + message);
			break;
		case 203:
			result = new FileUploadToAwsFailedException(code + " " + message);
			break;

		case 300:
			result = new EmptyEventQueueException(code + " " + message);
			break;
		case 301:
			result = new WrongDateException(code + " " + message);
			break;
		case 302:
			result = new EventsMigrationFailedException(code + " " + message);
			break;

		case 400:
			result = new PurchaseWrongTypeException(code + " " + message);
			break;
		case 401:
			result = new PurchaseLimitOverException(code + " " + message);
			break;
		case 402:
			result = new WrongLangPairException(code + " " + message);
			break;
		case 403:
			result = new TransactionNotFoundException(code + " " + message);
			break;
		case 404:
			result = new TransactionBelongsToAnotherUserException(code + " " + message);
			break;
		case 405:
			result = new WrongAppleReceiptException(code + " " + message);
			break;

		case 500:
			result = new UserInfoNotFoundException(code + " " + message);
			break;
		case 501:
			result = new UserAppKeyNotUniqueException(code + " " + message);
			break;
		case 502:
			result = new UserAppPlatformNotFoundException(code + " " + message);
			break;
		case 503:
			result = new UserAppNotFoundException(code + " " + message);
			break;
		case 504:
			result = new OtherUserAppException(code + " " + message);
			break;
		case 505:
			result = new SelfFollowException(code + " " + message);
			break;
		case 506:
			result = new FollowGhostUserException(code + " " + message);
			break;
		case 507:
			result = new DoubleFollowException(code + " " + message);
			break;
		case 508:
			result = new FollowFriendException(code + " " + message);
			break;
		case 509:
			result = new DoubleUserInviteException(code + " " + message);
			break;
		case 510:
			result = new UserEmailWrongException(code + " " + message);
			break;
		case 511:
			result = new WrongLeaderboardFilterException(code + " " + message);
			break;

		case 600:
			result = new WrongPromoTypeException(code + " " + message);
			break;
		case 601:
			result = new PromoNotFoundException(code + " " + message);
			break;
		case 602:
			result = new PromoSelfActivationException(code + " " + message);
			break;
		case 603:
			result = new PromoAlreadyActivatedException(code + " " + message);
			break;
		case 604:
			result = new PromoExpiredException(code + " " + message);
			break;

		case 700:
			result = new NoCityProvidedException(code + " " + message);
			break;
		case 701:
			result = new CouponCampainPairIdInvalidException(code + " " + message);
			break;
		case 702:
			result = new CouponActivatedException(code + " " + message);
			break;

		case 800:
			result = new WrongRegisteredDateException(code + " " + message);
			break;
		case 801:
			result = new WrongPurchaseFilterException(code + " " + message);
			break;
		case 802:
			result = new IllegalCascadePeriodException(code + " " + message);
			break;

		case 900:
			result = new ChannelErrorException(code + " " + message);
			break;
		case 901:
			result = new EventQueueNotFoundException(code + " " + message);
			break;
		case 902:
			result = new CannotCreateQueueException(code + " " + message);
			break;
		case 1000:
			result = new YandexCannotTranslateException(code + " " + message);
			break;

		// Any unlisted code, for example 107 or 0, yields a plain Exception, so a catch for a
		// specific server exception type will not match it.
		default:
			result = new Exception(code + " " + message);
		}
		// Every path, default included, assigns result, so the method never returns null.
		return result;
	}
}
