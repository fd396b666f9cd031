/*
 * Builds the account screen in a RelativeLayout root whose content depends on the isLoggedIn flag
 * in the "account_info" preferences. When logged in it shows the avatar, the toolbar title, a
 * completeness bar and a pager of account cards. Otherwise it shows the sign-in buttons for the
 * social networks and the app's own account, plus a subscription notice. onCreate must run before
 * onCreateView, because prefs is loaded there. Each sign-in button opens a progress dialog that
 * outside callers close through dismissAuthorizationIndication, and reinitialize swaps the layout
 * in place after the login state changes.
 */
package com.evnedor.android.account;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorActivity;
import com.evnedor.android.R;
import com.evnedor.android.account.networks.FbHelper;
import com.evnedor.android.account.networks.TwitterAuth;
import com.evnedor.android.account.networks.VkHelper;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.FlurryAnalyticsEvents;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.views.AccountProgressView;
import com.evnedor.android.flow.views.EasyToolbar;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.LocalizationManager;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.ProlongDialog;
import com.evnedor.android.subscription.SubscriptionManager;
import com.evnedor.android.views.EasyAlphaOnTouchListener;
import com.evnedor.android.views.RoundedAvatarDrawable;
import com.viewpagerindicator.CirclePageIndicator;
import com.vk.sdk.VKSdk;

public class AccountFragment extends Fragment {
	/**
	 * Request code for the image picker; onActivityResult only acts on results that carry this
	 * code.
	 */
	public static final int SELECT_USERPIC = 100;

	private ImageView userPic;
	/**
	 * Read from prefs only in onCreateView; reinitialize uses whatever value the field holds, so
	 * outside code must set it before calling reinitialize after a login or logout.
	 */
	public boolean isLoggedIn;
	private SharedPreferences prefs;
	private EasyToolbar mToolbar;
	/**
	 * Replaced by each showAuthorizationIndication call, so dismissAuthorizationIndication closes
	 * only the most recent dialog.
	 */
	private MaterialDialog progress;
	/**
	 * Set only when the extend button is tapped on the authorization view; it stays null until
	 * then.
	 */
	public ProlongDialog prolongDialog = null;
	private AccountDataSource mAccountDataSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same "account_info" file that onActivityResult writes the userpic path into.
		prefs = getActivity().getSharedPreferences("account_info",
				Context.MODE_MULTI_PROCESS);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A missing key defaults to false, so a fresh install gets the authorization view.
		isLoggedIn = prefs.getBoolean("isLoggedIn", false);

		// Create the root layout
		final RelativeLayout rootView = new RelativeLayout(getActivity());

		// Set size for root layout
		rootView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		if (isLoggedIn) {
			inflateLoggedInView(inflater, rootView);
		} else {
			inflateAuthorizationView(inflater, rootView);
		}

		return rootView;
	}

	public void refreshAccountCompleteness() {
		refreshAccountCompleteness(getView());
	}

	private void refreshAccountCompleteness(View view) {

		// Completeness starts at 0.15 and adds weights: the userpic 0.1; name, birthday, city and
		// email 0.15 each; each of four linked networks 0.05. For example, a name and email alone
		// give 0.15 + 0.15 + 0.15 = 0.45.
		float remaining = 0.15f;

		// Check all fields and run in case of conformance
		String userpic_path = prefs.getString("userpic", "");
		long birthday = UserInfo.getBirthday(getActivity());
		String city = UserInfo.getCity(getActivity());
		String email = UserInfo.getEmail(getActivity());
		String name = UserInfo.getName(getActivity());
		UserInfo.getGender(getActivity());
		UserInfo.getPhone(getActivity());

		// Count completeness
		if (!userpic_path.equals(""))
			remaining = remaining + 0.1f;
		if (!name.equals(""))
			remaining = remaining + 0.15f;
		if (birthday != 0L)
			remaining = remaining + 0.15f;
		if (!city.equals(""))
			remaining = remaining + 0.15f;
		if (!email.equals(""))
			remaining = remaining + 0.15f;

		// A network counts as linked when its stored id is non-zero (the long and int ids) or
		// non-empty (the string ids).
		if (!(prefs.getLong("vkNativeId", 0) == 0))
			remaining = remaining + 0.05f;
		if (!(prefs.getInt("twitterId", 0) == 0))
			remaining = remaining + 0.05f;
		if (!prefs.getString("fbNativeId", "").equals(""))
			remaining = remaining + 0.05f;
		if (!prefs.getString("gPlusNativeId", "").equals(""))
			remaining = remaining + 0.05f;

		// With every item filled the sum reaches 1.05, so it is capped at 1.0, and at that value
		// the bar is hidden instead of updated.
		if (remaining > 1.0)
			remaining = 1.0f;

		// Display progress
		if (remaining < 1.0f)
			((AccountProgressView) view.findViewById(R.id.account_progress_bar))
					.setProgress(remaining);
		else
			view.findViewById(R.id.account_progress_bar).setVisibility(
					View.GONE);

		return;
	}

	/**
	 * Inflates straight into rootView (attachToRoot true), so the findViewById calls below search
	 * the new children.
	 */
	public void inflateLoggedInView(LayoutInflater inflater,
			final ViewGroup rootView) {
		inflater.inflate(R.layout.fragment_account_authorized, rootView, true);

		mToolbar = (EasyToolbar) rootView.findViewById(R.id.toolbar);
		mToolbar.initialize();

		final ExpandableRelativeLayout expandableLayout = (ExpandableRelativeLayout) rootView
				.findViewById(R.id.userinfo_bar);
		// Gives the expandable user-info bar a reference back to this fragment.
		expandableLayout.setFragment(this);

		// setBackground exists only from API 16, so older devices use setBackgroundDrawable for
		// the same pager background.
		if (Build.VERSION.SDK_INT < 16) {
			rootView.setBackgroundDrawable(FlowManager.getPagerBackground());
		} else {
			rootView.setBackground(FlowManager.getPagerBackground());
		}

		// Find ImageView, which will store user pic
		userPic = (ImageView) rootView.findViewById(R.id.userpic_imageview);

		// Load userpic
		String userpic_path = prefs.getString("userpic", "");
		// Decodes the saved file down to a 95dp square; an empty path or a failed decode (null)
		// both fall back to the default userpic resource.
		if (!userpic_path.equals("")) {
			Bitmap userpic_bitmap = RoundedAvatarDrawable
					.decodeSampledBitmapFromFile(
							userpic_path,
							Assistant.getPixelsFromDp(95, getActivity()),
							Assistant.getPixelsFromDp(95, getActivity()),
							getActivity());
			if (userpic_bitmap != null) {
				userPic.setImageDrawable(new RoundedAvatarDrawable(
						userpic_bitmap, getActivity()));
			} else {
				userPic.setImageResource(R.drawable.userpic_huge);
			}
		} else {
			userPic.setImageResource(R.drawable.userpic_huge);
		}

		// Sets the title only when a name exists, so a blank name leaves the toolbar as initialize
		// set it.
		if (!UserInfo.getName(getActivity()).equals(""))
			mToolbar.setTitle(UserInfo.getName(getActivity()) + " "
					+ UserInfo.getSurname(getActivity()));

		// Passes rootView explicitly, because getView() still returns null while onCreateView is
		// running.
		refreshAccountCompleteness(rootView);

		ViewPager pager = (ViewPager) rootView.findViewById(R.id.account_pager);
		pager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.coupon_pager_page_margin));

		// On tablets two pages on each side stay alive, since more cards are visible at once.
		if (EasyAppStateManager.isTablet()) {
			pager.setOffscreenPageLimit(2);
		}

		AccountPagerAdapter accountPagerAdapter = new AccountPagerAdapter(
				getActivity());

		// One data source is shared by the adapter and the page change listener, so both resolve
		// positions to the same card types.
		mAccountDataSource = new AccountDataSource(getActivity(), pager);
		accountPagerAdapter.setDataSource(mAccountDataSource);

		CirclePageIndicator pagerIndicator = (CirclePageIndicator) rootView
				.findViewById(R.id.pager_indicator);

		AccountStatisticsBar statisticsBar = (AccountStatisticsBar) rootView
				.findViewById(R.id.account_statistics_bar);

		AccountPagerPageChangeListener changeListener = new AccountPagerPageChangeListener(
				statisticsBar, mAccountDataSource);
		// The listener is attached to the indicator, which registers itself on the pager in
		// setViewPager and forwards page changes to it.
		pagerIndicator.setOnPageChangeListener(changeListener);

		pager.setAdapter(accountPagerAdapter);
		pagerIndicator.setViewPager(pager);

		// Sets the statistics bar for the card at position 0 up front, because it is shown before
		// any swipe.
		statisticsBar
				.switchType(
						AccountDataSource
								.getStatisticsBarForCardType(mAccountDataSource
										.getViewTypeForPosition(0)), true);

		rootView.findViewById(R.id.button_edit_profile)
				.setOnTouchListener(new EasyAlphaOnTouchListener());

		// The edit button toggles the user-info bar between expanded and collapsed.
		rootView.findViewById(R.id.button_edit_profile).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ExpandableRelativeLayout layout = (ExpandableRelativeLayout) rootView
								.findViewById(R.id.userinfo_bar);

						if (layout.isExpanded()) {
							layout.collapse();
						} else {
							layout.expand();
						}

					}

				});
	}

	/**
	 * Acts only on the authorization view and relies on getView() being non-null.
	 */
	public void hideSubscriptionLayout() {
		if (isLoggedIn == false)
			getView().findViewById(R.id.subscription_layout).setVisibility(
					View.INVISIBLE);
	}

	public void inflateAuthorizationView(LayoutInflater inflater,
			final ViewGroup rootView) {
		// Same root handling as the logged-in view: inflated children are attached directly to
		// rootView.
		inflater.inflate(R.layout.fragment_account_unauthorized, rootView, true);

		if (Build.VERSION.SDK_INT < 16) {
			rootView.setBackgroundDrawable(FlowManager.getPagerBackground());
		} else {
			rootView.setBackground(FlowManager.getPagerBackground());
		}

		mToolbar = (EasyToolbar) rootView.findViewById(R.id.toolbar);
		mToolbar.initialize();

		// The listener removes itself before logging, so "Register seen" is sent once per
		// inflation, on the first draw; returning true lets that draw go ahead.
		rootView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						rootView.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						Analytics.event("Register seen", getActivity());
						return true;
					}
				});

		// An active subscription hides the notice; otherwise it shows the remaining days as a
		// plural string and the extend button opens a ProlongDialog.
		if (SubscriptionManager.isSubscriptionActive(getActivity())) {
			rootView.findViewById(R.id.subscription_layout).setVisibility(
					View.INVISIBLE);
		} else {
			((TextView) rootView.findViewById(R.id.days_left)).setText(getResources().getQuantityString(R.plurals.subscription_left_plural, SubscriptionManager.getRemainingDays(getActivity()), SubscriptionManager.getRemainingDays(getActivity())));
			rootView.findViewById(R.id.extend_button).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FragmentManager fm = getFragmentManager();
							prolongDialog = new ProlongDialog();
							prolongDialog.show(fm, "");
						}
					});
		}

		// Find buttons
		Button buttonGoogle = (Button) rootView.findViewById(R.id.button_google);
		// The Google button is set to GONE here and again after its listeners are attached, so it
		// stays hidden even though it is wired.
		buttonGoogle.setVisibility(View.GONE);
		buttonGoogle
				.setOnTouchListener(new EasyAlphaOnTouchListener(isLoggedIn));

		buttonGoogle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Analytics.event("Register clicked", FlurryAnalyticsEvents.Source.SOURCE_GP,
						getActivity());

				showAuthorizationIndication();
				EvneDorActivity activity = ((EvneDorActivity) getActivity());
				// With no pending connection result the activity's progress dialog is shown;
				// otherwise its resolution runs with REQUEST_CODE_RESOLVE_ERR.
				if (activity.mConnectionResult == null) {
					activity.mConnectionProgressDialog.show();
				} else {
					try {
						activity.mConnectionResult.startResolutionForResult(
								activity, EvneDorActivity.REQUEST_CODE_RESOLVE_ERR);
					} catch (IntentSender.SendIntentException e) {
						// Try connecting again.
						activity.mConnectionResult = null;
						activity.mGoogleApiClient.connect();
					}
				}
			}
		});
		buttonGoogle.setVisibility(View.GONE);

		Button buttonFacebook = (Button) rootView
				.findViewById(R.id.button_facebook);
		// Facebook and VK buttons get listeners only when localization does not hide them.
		if (LocalizationManager.shouldHideFacebook()) {
			buttonFacebook.setVisibility(View.GONE);
		} else {
			buttonFacebook
					.setOnTouchListener(new EasyAlphaOnTouchListener(isLoggedIn));
			buttonFacebook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Analytics.event("Register clicked", FlurryAnalyticsEvents.Source.SOURCE_FB,
							getActivity());

					showAuthorizationIndication();
					FbHelper.authorize(AccountFragment.this.getActivity());
				}
			});
		}

		Button buttonVk = (Button) rootView.findViewById(R.id.button_vk);
		if (LocalizationManager.shouldHideVk()) {
			buttonVk.setVisibility(View.GONE);
		} else {
			buttonVk.setOnTouchListener(new EasyAlphaOnTouchListener(isLoggedIn));
			buttonVk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Analytics.event("Register clicked", FlurryAnalyticsEvents.Source.SOURCE_VK,
							getActivity());

					showAuthorizationIndication();
					String appId = "YOUR_VK_APP_ID";

					// Initializes the VK SDK with a listener bound to the activity and any stored
					// access token, then starts authorization for the notify, wall, photos and
					// email scopes.
					VKSdk.initialize(new VkHelper.VkListener(getActivity()), appId, SettingsManager.getVkAccessToken(getActivity()));
					VKSdk.authorize("notify", "wall", "photos", "email");

					return;
				}
			});
		}

		Button buttonTwitter = (Button) rootView
				.findViewById(R.id.button_twitter);
		buttonTwitter
				.setOnTouchListener(new EasyAlphaOnTouchListener(isLoggedIn));
		buttonTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Analytics.event("Register clicked", FlurryAnalyticsEvents.Source.SOURCE_TT,
						getActivity());

				showAuthorizationIndication();
				// Runs Twitter sign-in on the thread pool executor instead of the default serial
				// one, passing prefs and this fragment for its results.
				new TwitterAuth(getActivity(), prefs, AccountFragment.this)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}

		});

		Button button = (Button) rootView.findViewById(R.id.button_ok);

		Button buttonEvneDor = (Button) rootView.findViewById(R.id.button_ten);
		buttonEvneDor.setOnTouchListener(new EasyAlphaOnTouchListener(
				isLoggedIn));
		buttonEvneDor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Analytics.event("Register clicked", FlurryAnalyticsEvents.Source.SOURCE_EASY,
						getActivity());

				// The app's own login dialog opens only with a network connection, and it gets
				// this fragment so it can report back; without a connection only a toast is shown.
				if (Assistant.isNetworkAvailable(getActivity())) {
					FragmentManager fm = getFragmentManager();
					LoginDialog dialog = new LoginDialog();
					dialog.setAccountFragment(AccountFragment.this);
					dialog.show(fm, "");
				} else {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.toast_require_internet),
							Toast.LENGTH_LONG).show();
				}

				return;
			}
		});
	}

	/**
	 * Indeterminate progress dialog shown at the start of every sign-in attempt.
	 */
	private void showAuthorizationIndication() {
		progress = new MaterialDialog.Builder(getActivity()).content(
				R.string.loading).progress(true, 0).show();
	}

	/**
	 * The null check covers calls made before any sign-in button was pressed.
	 */
	public void dismissAuthorizationIndication() {
		if (progress != null)
			progress.dismiss();
	}

	/**
	 * Recomputes completeness, rebuilds the edit-profile fields and refreshes the title after
	 * profile data changes.
	 */
	public void refreshUserInfo() {
		refreshAccountCompleteness();
		((ExpandableRelativeLayout) getView().findViewById(R.id.userinfo_bar))
				.initializeEditProfileLayout();

		if (!UserInfo.getName(getActivity()).equals(""))
			mToolbar.setTitle(UserInfo.getName(getActivity()) + " "
					+ UserInfo.getSurname(getActivity()));

	}

	/**
	 * Clears the existing root and inflates the layout that matches isLoggedIn into the same view;
	 * a null activity makes this a no-op, for example after the fragment is detached.
	 */
	public void reinitialize(Activity activity) {
		if (activity != null) {
			((ViewGroup) getView()).removeAllViews();
			if (isLoggedIn) {
				inflateLoggedInView(activity.getLayoutInflater(),
						(ViewGroup) getView());
			} else {
				inflateAuthorizationView(activity.getLayoutInflater(),
						(ViewGroup) getView());
			}
		}
	}

	public void reinitialize() {
		reinitialize(getActivity());
	}

	public void onResume() {
		super.onResume();
	}

	/** Image processing **/
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Only SELECT_USERPIC is handled; any other request code falls through without action.
		switch (requestCode) {
		case SELECT_USERPIC:
			if (resultCode == Activity.RESULT_OK) {

				// Try to extract image path with known techniques
				Uri selectedImage = imageReturnedIntent.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				if (cursor == null)
					break;
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = null;
				if (cursor.moveToFirst() && columnIndex != -1)
					filePath = cursor.getString(columnIndex);
				cursor.close();
				if (filePath == null)
					break;

				// Save userpic path
				SharedPreferences prefs = getActivity().getSharedPreferences(
						"account_info", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor e = prefs.edit();
				e.putString("userpic", filePath);
				// commit writes synchronously, so the new path is stored before the avatar is
				// decoded.
				e.commit();

				Bitmap yourSelectedImage = RoundedAvatarDrawable
						.decodeSampledBitmapFromFile(
								filePath,
								Assistant.getPixelsFromDp(95, getActivity()),
								Assistant.getPixelsFromDp(95, getActivity()),
								getActivity());

				// The avatar changes only when decoding succeeds; the stored path is kept either
				// way, and the next inflation falls back to the default image if it still cannot
				// be decoded.
				if (yourSelectedImage != null) {
					RoundedAvatarDrawable rounded = new RoundedAvatarDrawable(
							yourSelectedImage, getActivity());
					userPic.setImageDrawable(rounded);
				}

			}

			break;
		}

	}

	/**
	 * Returns the toolbar of the most recently inflated layout, or null before onCreateView.
	 */
	public EasyToolbar getToolbar() {
		return mToolbar;
	}
}
