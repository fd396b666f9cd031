/*
 * Hosts the app's main screen: a navigation drawer around one fragment container that starts with
 * the learning flow, with getters that lazily create and cache the other screens' fragments. On
 * first launch or a pending migration, onCreate starts another activity and finishes before any of
 * this is built. While visible, it keeps the server in step through SyncManager: a fetch on
 * resume, repeating fetch and push timers that run between onResume and onPause, and a push on
 * pause. It passes broadcasts from the word player, audio downloader, language-pair parser and
 * event sync on to the flow fragment, a progress dialog and the cache layer. It also routes
 * activity results for VK, Facebook, Google sign-in, GPlusHelper and in-app billing, and reacts to
 * subscription changes by rescheduling today's words and rebuilding flow days.
 */
package com.evnedor.android;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;

import com.adjust.sdk.Adjust;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.evnedor.android.account.AccountFragment;
import com.evnedor.android.account.languages.LanguagesFragment;
import com.evnedor.android.account.networks.FbHelper;
import com.evnedor.android.account.networks.GPlusHelper;
import com.evnedor.android.account.networks.VkHelper;
import com.evnedor.android.achievements.AchievementsFragment;
import com.evnedor.android.analytics.Analytics;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.brainboost.BrainBoostFragment;
import com.evnedor.android.eventbus.SubscriptionStatusChangedEvent;
import com.evnedor.android.flow.FlowFragment;
import com.evnedor.android.flow.FlowManager;
import com.evnedor.android.flow.player.PlayerFragment;
import com.evnedor.android.inner.Assistant;
import com.evnedor.android.inner.AudioDownloadService;
import com.evnedor.android.intro.IntroActivity;
import com.evnedor.android.languages.LanguagePairParserService;
import com.evnedor.android.languages.LanguagesManager;
import com.evnedor.android.leaderboard.LeaderboardFragment;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.managers.AuthManager;
import com.evnedor.android.network.managers.SyncManager;
import com.evnedor.android.notifications.WordReminderService;
import com.evnedor.android.preferences.SettingsManager;
import com.evnedor.android.subscription.PricingManager;
import com.evnedor.android.subscription.SubscriptionFragment;
import com.evnedor.android.subscription.SubscriptionManager;
import com.evnedor.android.views.EasySlidingMenu;
import com.facebook.AppEventsLogger;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.quettra.portraitlib.GetPortraitListener;
import com.quettra.portraitlib.Portrait;
import com.quettra.portraitlib.QuettraPortrait;
import com.squareup.otto.Subscribe;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides lifecycle work, it is the callback target for the Google API client, the subscription
 * status listener and the TextToSpeech init listener, so those callbacks arrive here rather than
 * in the fragments.
 */
public class EvneDorActivity extends SpiceActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        SubscriptionManager.SubscriptionStatusListener,
        TextToSpeech.OnInitListener {

    /**
     * Request code for launching a Google connection resolution; onActivityResult clears
     * mIntentInProgress when a result with this code comes back.
     */
    private static final int RC_SIGN_IN = 0;
    public static boolean listChangeDialogPending = false;
    public static boolean reloginDialogPending = false;
    /* Client used to interact with Google APIs. */
    public GoogleApiClient mGoogleApiClient;
    /* A flag indicating that a PendingIntent is in progress and prevents
     * us from starting further intents.
     */
    private boolean mIntentInProgress;
    /* Last connection result that may still need resolving. */
    public ConnectionResult mConnectionResult;
    /**
     * A result with this code and RESULT_OK only clears mConnectionResult; nothing else happens
     * for it.
     */
    public static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    public ProgressDialog mConnectionProgressDialog;
    public UiLifecycleHelper mUiHelper;
    public DrawerLayout mNavigationDrawer;
    /**
     * The four receivers are built in onCreate, registered in onStart and unregistered in onStop,
     * so they only deliver while the activity is started.
     */
    private BroadcastReceiver mPlayerReceiver;
    private BroadcastReceiver mServerInteractionsReceiver;
    private BroadcastReceiver mAudioDownloadReceiver;
    private BroadcastReceiver mLanguagePairParserReceiver;
    /**
     * Created on the thread that builds the activity, so both sync loops in startSync run their
     * SyncManager calls on the main thread; onPause clears every callback on it.
     */
    private Handler msyncHandler = new Handler();
    private ProgressDialog mSyncLoadingDialog;
    /**
     * Lazily created by getFlowFragment(true) or created and added in onStart; it stays null when
     * the container was restored by the framework instead, and callers such as the receivers check
     * for null.
     */
    private FlowFragment mFlowFragment;
    private AccountFragment mAccountFragment;
    private LeaderboardFragment mLeaderboardFragment;
    private BrainBoostFragment mBrainBoostFragment;
    private AchievementsFragment mAchievementsFragment;
    private LanguagesFragment mLanguagesFragment;
    private SubscriptionFragment mSubscriptionFragment;
    private EasySlidingMenu mSlidingMenu;
    /**
     * Created in onCreate before the first-launch branch, so it is non-null by the time onDestroy
     * stops and shuts it down, even when onCreate returns early.
     */
    private TextToSpeech textToSpeech;

    @Override
    protected void onBillingServiceConnected() {
        // Passing this as the listener means subscriptionStatusChanged below runs when the status
        // changes; the false argument is passed through unchanged.
        SubscriptionManager.updateSubscriptionStatus(getBillingService(), this, false, this);

        // The sliding menu is only assigned at the end of onCreate, so it is null if billing
        // connects earlier or if onCreate returned early.
        if (mSlidingMenu != null)
            mSlidingMenu.updateSubscriptionText();

        // Price lookup goes through the billing service and runs on the shared thread pool so it
        // does not block the main thread; its result is not used here.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                PricingManager.getLanguagePrices(getBillingService());
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so the start time includes framework setup of this
        // activity.
        EvneDorApplication.appStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        final String kinesisDirectory = "kinesis-testing";
        // Events are stored under a private app directory before upload, using the shared
        // credentials provider from the application class.
        EvneDorApplication.recorder = new KinesisRecorder(getDir(kinesisDirectory, Context.MODE_PRIVATE),
                Regions.EU_WEST_1,
                EvneDorApplication.cognitoCredentialsProvider);

        EvneDorApplication.getCacheLayer().open();

        final String googleTTSPackage = "com.google.android.tts";
        // Prefers the Google TTS engine when that package is installed and otherwise uses the
        // device default; either way onInit below is called once the engine is ready.
        if (Assistant.isPackageInstalled(this, googleTTSPackage))
            textToSpeech = new TextToSpeech(this, this, googleTTSPackage);
        else
            textToSpeech = new TextToSpeech(this, this);

        // Each new instance starts on day index 0; onRestoreInstanceState may later replace it
        // with the saved day.
        FlowManager.setCurrentDay(0);

        // A missing first_launch key reads as true, so a fresh install or cleared preferences
        // count as a first launch.
        SharedPreferences pref = getSharedPreferences("sessions_info", Context.MODE_MULTI_PROCESS);

        if (pref.getBoolean("first_launch", true)) {
            SettingsManager.setFirstLaunchDate(this);
            SettingsManager.setMultilingualMigrationDone(this);
            MixPanelAnalytics.firstLaunchIfNeeded(this);

            // A pair id of -1 means no language pair is chosen yet; with a pair the intro screen
            // gets its id, and without one the user is sent to PersonalDataActivity first.
            if (LanguagesManager.getCurrentLanguagePairId() != -1) {
                Intent intent = new Intent(this, IntroActivity.class);
                intent.putExtra("selectedLanguagePair", LanguagesManager.getCurrentLanguagePairId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } else {
                Intent intent = new Intent(this, PersonalDataActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

            // Finishing inside onCreate makes the framework go straight to onDestroy without
            // onStart or onResume, which is why onDestroy null-checks mUiHelper: the helpers and
            // views below are never created on this path.
            finish();
            return;
        } else {
            // Users who launched before the multilingual migration was marked done are sent to
            // MigrationActivity and this activity ends the same way as on first launch.
            if (!SettingsManager.isMultilingualMigrationDone(this)) {
                Intent intent = new Intent(this, MigrationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                return;
            }

            // Reached only on a normal launch; a new day record is created in the cache layer
            // before the UI is built.
            EvneDorApplication.getCacheLayer().createNewDay();

            // Check coupons
            ApiManager.getCouponApi().list().execute();
        }

        VKSdk.initialize(new VkHelper.VkListener(this), "YOUR_VK_APP_ID", SettingsManager.getVkAccessToken(this));

        // The Facebook helper must see onCreate, onResume, onPause, onSaveInstanceState,
        // onActivityResult and onDestroy; each of those methods below forwards to it.
        mUiHelper = new UiLifecycleHelper(this, new FbHelper.FbListener(this));
        mUiHelper.onCreate(savedInstanceState);

        // Shown elsewhere during Google sign-in; onConnected dismisses it.
        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setMessage("Signing in...");

        EasyAppStateManager.initializeApp(this);

        Intent intent = new Intent(this, AudioDownloadService.class);
        startService(intent);

        // The four receivers are built once here and reused by every onStart and onStop pair.
        mPlayerReceiver = new PlayerReceiver();
        mServerInteractionsReceiver = new ServerInteractionsReceiver();
        mAudioDownloadReceiver = new AudioDownloadReceiver();
        mLanguagePairParserReceiver = new LanguagePairParserService.LanguagePairParserReceiver();


        // Layout is inflated only after the redirect checks, so the early-return paths never build
        // views.
        setContentView(R.layout.activity_easy_ten);
        // Removing the window background avoids drawing it under the layout.
        getWindow().setBackgroundDrawable(null);
        // With readAgain set to true, defaults from the settings XML are applied again on every
        // launch; keys that already hold a value keep it.
        PreferenceManager.setDefaultValues(this, R.xml.settings, true);
        Analytics.firstLaunch(this);

        // Fetch user's portrait if personal data usage is approved
        if (SettingsManager.getPreference("personal_data_usage_approved", false)) {
            GetPortraitListener portraitListener = new GetPortraitListener() {
                @Override
                public void onSuccess(Portrait response) {
                    // A null response is ignored; otherwise the same nine fields are written
                    // twice, once to the user's people profile and once as super properties so
                    // that they travel with each later event.
                    if (response != null) {
                        EvneDorApplication.mixPanel.getPeople().set("[Quettra]Brands (medium)", response.interests.brands.medium);
                        EvneDorApplication.mixPanel.getPeople().set("[Quettra]Brands (weak)", response.interests.brands.weak);
                        EvneDorApplication.mixPanel.getPeople().set("[Quettra]Brands (strong)", response.interests.brands.strong);
                        EvneDorApplication.mixPanel.getPeople().set("[Quettra]Categories", response.interests.categories);
                        EvneDorApplication.mixPanel.getPeople().set("[Quettra]Interests", response.interests.interests);
                        EvneDorApplication.mixPanel.getPeople().set("[Quettra]Personas", response.personas);
                        EvneDorApplication.mixPanel.getPeople().set("[Quettra]Age", response.basics.age);
                        EvneDorApplication.mixPanel.getPeople().set("[Quettra]Life stages", response.basics.lifeStages);
                        EvneDorApplication.mixPanel.getPeople().set("[Quettra]Gender", response.basics.gender);

                        JSONObject p = new JSONObject();
                        try {
                            p.put("[Quettra]Brands (medium)", response.interests.brands.medium);
                            p.put("[Quettra]Brands (weak)", response.interests.brands.weak);
                            p.put("[Quettra]Brands (strong)", response.interests.brands.strong);
                            p.put("[Quettra]Categories", response.interests.categories);
                            p.put("[Quettra]Interests", response.interests.interests);
                            p.put("[Quettra]Personas", response.personas);
                            p.put("[Quettra]Age", response.basics.age);
                            p.put("[Quettra]Life stages", response.basics.lifeStages);
                            p.put("[Quettra]Gender", response.basics.gender);
                        } catch (JSONException e) {
                            EasyAppStateManager.sendCrashlyticsReport(e);
                        }

                        EvneDorApplication.mixPanel.registerSuperProperties(p);
                        MixPanelAnalytics.event(EvneDorActivity.this, "Quettra attribution");
                    }
                }

                @Override
                public void onFail(int i, String s) {
                    // Failures are only logged with their code and message; nothing is retried.
                    Log.d("Quettra", i + " " + s);
                }
            };

            QuettraPortrait.getPortrait(this, "YOUR_QUETTRA_APP_ID", "YOUR_QUETTRA_SECRET", portraitListener);
        }

        // The drawer's shadow is drawn on its left edge, the same side that onKeyDown and onResume
        // open.
        mNavigationDrawer = (DrawerLayout) findViewById(R.id.nav_drawer);
        mNavigationDrawer.setDrawerShadow(R.drawable.sliding_menu_shadow, Gravity.LEFT);
        mSlidingMenu = (EasySlidingMenu) findViewById(R.id.drawer);
        // The sliding menu is initialised last, once the layout exists; onResume and
        // onBillingServiceConnected later refresh its texts.
        mSlidingMenu.initialize();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.startActivity(this);
        // Reapplies whichever screen the state manager already holds, with no fragment instance,
        // so the menu reflects it after a restart.
        EasyAppStateManager.setCurrentFragment(EasyAppStateManager.getCurrentFragment(), null, mSlidingMenu, true);
        // The flow fragment is added only when neither this instance nor the container already has
        // one, so a container restored by the framework after recreation is not given a duplicate.
        if (mFlowFragment == null && getFragmentManager().findFragmentById(R.id.fragment_main) == null) {
            mFlowFragment = new FlowFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.fragment_main, mFlowFragment);
            ft.commit();
            EasyAppStateManager.setCurrentFragment(EasyAppStateManager.EasyFragmentName.MAIN, mFlowFragment, mSlidingMenu);
        }

        // Word player actions arrive as in-process local broadcasts; the other three receivers use
        // system broadcasts, so each must be unregistered through the same manager in onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evnedor.android.words.WordPlayer.listPlay");
        filter.addAction("com.evnedor.android.words.WordPlayer.listPause");
        filter.addAction("com.evnedor.android.words.WordPlayer.singleStarted");
        filter.addAction("com.evnedor.android.words.WordPlayer.audioDownloadError");
        filter.addAction("com.evnedor.android.words.WordPlayer.audioDownloadFinished");
        filter.addAction("com.evnedor.android.words.WordPlayer.audioDownloadStarted");
        filter.addAction("com.evnedor.android.words.WordPlayer.singleStoped");
        filter.addAction("com.evnedor.android.words.WordPlayer.singlePlay");
        filter.addAction("com.evnedor.android.words.WordPlayer.singlePause");
        filter.addAction("com.evnedor.android.words.WordPlayer.listWord");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mPlayerReceiver, filter);

        IntentFilter languagePairFilter = new IntentFilter();
        languagePairFilter.addAction("action_end_language_pair_parsing");
        registerReceiver(mLanguagePairParserReceiver, languagePairFilter);

        IntentFilter filterServerInteractions = new IntentFilter();
        filterServerInteractions.addAction("action_start_event_parsing");
        filterServerInteractions.addAction("action_end_event_parsing");
        filterServerInteractions.addAction("action_no_new_events");
        filterServerInteractions.addAction("action_needed_refresh");
        registerReceiver(mServerInteractionsReceiver, filterServerInteractions);

        IntentFilter filterAudioDownload = new IntentFilter();
        filterAudioDownload.addAction("audio_downloaded");
        registerReceiver(mAudioDownloadReceiver, filterAudioDownload);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics, Facebook events and auth token refresh are told about the resume before any
        // day or sync work starts.
        Adjust.onResume();
        AppEventsLogger.activateApp(this);
        AuthManager.refreshAuthTokenIfNeeded(this);

        // When an update is required, the day data is rebuilt: subscription status (only if
        // billing is already connected), a new day, the days cache, then the flow's days with
        // today selected. Otherwise only the pending update flag is cleared.
        if (Assistant.updateRequired(this)) {
            if (getBillingService() != null) {
                SubscriptionManager.updateSubscriptionStatus(getBillingService(), this, false, this);
            }

            EvneDorApplication.getCacheLayer().createNewDay();
            EvneDorApplication.getCacheLayer().updateDaysInfoCache();
            if (mFlowFragment != null) {
                mFlowFragment.getFlowManager().reinitializeDays();
                mFlowFragment.getFlowManager().setToday();
            }
        } else if (EvneDorApplication.updateEverythingPending) {
            EvneDorApplication.updateEverythingPending = false;
        }

        // Runs on every resume, whether or not the day data was rebuilt.
        EasyAppStateManager.captureAppState(this);
        SyncManager.fetch(this);
        VKUIHelper.onResume(this);
        mUiHelper.onResume();
        Analytics.eventNewDay(this);
        mSlidingMenu.updateSubscriptionText();
        mSlidingMenu.updateNameText();
        mSlidingMenu.updateAchievementsText(false);

        // The reminder service is started with from_activity set to true, and only while
        // notifications are enabled in settings.
        if (SettingsManager.getNotificationsEnabled(this)) {
            Intent intentService = new Intent(this, WordReminderService.class);
            intentService.putExtra("from_activity", true);
            startService(intentService);
        }

        // Starts the repeating fetch and push loops; onPause removes them, so each resume begins
        // with exactly one of each.
        startSync();

        // The drawer opens automatically on the first start to show the menu.
        if (SettingsManager.isFirstStart(this, true)) {
            mNavigationDrawer.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Local changes are pushed and analytics flushed on every pause, before the sync timers
        // are cancelled.
        MixPanelAnalytics.updateMixpanelData(this);
        SyncManager.push();
        Adjust.onPause();
        mUiHelper.onPause();
        EvneDorApplication.mixPanel.flush();
        // Clears both self-rescheduling sync runnables; without this each later resume would add
        // another pair of loops.
        msyncHandler.removeCallbacksAndMessages(null);
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Analytics.stopActivity(this);
        // The cache layer opened in onCreate is closed here, together with unregistering the
        // receivers added in onStart.
        EvneDorApplication.getCacheLayer().close();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mPlayerReceiver);

        // The three system receivers share one try block: an exception from one is reported and
        // the unregister calls after it in the block are not made.
        try {
            unregisterReceiver(mServerInteractionsReceiver);
            unregisterReceiver(mAudioDownloadReceiver);
            unregisterReceiver(mLanguagePairParserReceiver);
        } catch (Exception e) {
            EasyAppStateManager.sendCrashlyticsReport(e, this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VKUIHelper.onDestroy(this);
        // mUiHelper is null when onCreate finished early on a first launch or migration.
        if (mUiHelper != null) {
            mUiHelper.onDestroy();
        }

        textToSpeech.stop();
        textToSpeech.shutdown();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Dismissing the sign-in dialog comes first; the flow scroll and the failed-auth
        // completion follow.
        mConnectionProgressDialog.dismiss();
        // We've resolved any connection errors.  mGoogleApiClient can be used to
        // access Google APIs on behalf of the user.


        if (!SettingsManager.isGplusAuthorised(this) && EasyAppStateManager.getCurrentFragment() == EasyAppStateManager.EasyFragmentName.MAIN) {

            try {
                FlowManager flowManager = getFlowFragment(false).getFlowManager();
                getFlowFragment(false).getFlowManager();
                flowManager.getDayManagerForDay(FlowManager.getCurrentDay()).getCardFlowPager().scrollToNext(true);
            } catch (Exception e) {
            }
        }

        AuthManager.finishFailedAuth(this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

        // A suspended connection is reconnected at once on the same client.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only one resolution is launched at a time; mIntentInProgress stays set until
        // onActivityResult sees RC_SIGN_IN, and failures without a resolution are ignored.
        if (!mIntentInProgress && connectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                startIntentSenderForResult(connectionResult.getResolution().getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);

            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void subscriptionStatusChanged(boolean oldSubscriptionStatus, boolean newSubscriptionStatus) {
        // Newly subscribed users get back the words that expired today, but only when at least a
        // full day's quota was picked: with 10 words per day, a list of 10 ids is scheduled into
        // today and cleared, while a list of 9 is left untouched.
        if (newSubscriptionStatus) { // now subscribed
            ArrayList<Long> todayPickedWords = SettingsManager.getTodayExpiredWordIds(this);
            if (todayPickedWords != null && todayPickedWords.size() >= SettingsManager.getWordsPerDayAmount(this) &&
                    EvneDorApplication.getCacheLayer().getToday() != null) {
                for (Long wordId : todayPickedWords)
                    EvneDorApplication.getCacheLayer().scheduleWordPair((int)wordId.longValue(), EvneDorApplication.getCacheLayer().getToday().getId(), SettingsManager.getCurrentBaseListId(this), this);
                EvneDorApplication.getCacheLayer().getToday().updateWords();
                // The expired list is emptied after scheduling so the same words are not scheduled
                // again on a later status change.
                SettingsManager.setTodayExpiredWords(this, new ArrayList<Long>());
            }
        }

        // This part runs whatever the new status is: a user who was not subscribed before gets
        // today and tomorrow rebuilt, and one who was subscribed gets only tomorrow rebuilt, and
        // only on study day 3.
        if (mFlowFragment != null && mFlowFragment.getFlowManager() != null) {
            if (!oldSubscriptionStatus) { // was not subscribed before
                mFlowFragment.getFlowManager().reinitializeTodayAndTomorrow();
            } else if (Assistant.getStudyDayNumberForCurrentLanguage(this) == 3) {
                mFlowFragment.getFlowManager().reinitializeTomorrow();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VK and Facebook helpers see every result first, before the request-code branches below.
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
        mUiHelper.onActivityResult(requestCode, resultCode, data);

        // The branches that return stop further handling; a null data intent skips the billing
        // branches and falls through to the later checks.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == RESULT_OK) {
            mConnectionResult = null;
            return;
        } else if (requestCode == GPlusHelper.REQUEST_CODE || requestCode == GPlusHelper.REQUEST_CODE_ACHIEVEMENTS) {
            if (resultCode == RESULT_OK) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String tmp = "";

                // The thanks text is used only for REQUEST_CODE; for REQUEST_CODE_ACHIEVEMENTS the
                // dialog keeps the initial value of tmp. The OK button only closes it.
                if (requestCode == GPlusHelper.REQUEST_CODE)
                    tmp = this.getString(R.string.share_achievement_thanks);

                builder.setMessage(tmp)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                builder.show();
            }

            return;
        } else if (requestCode == 1001 && data != null) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Any result other than RESULT_CANCELED (0), including RESULT_OK (-1), is passed to
            // processRealPurchase with the purchase JSON.
            if (resultCode != 0)
                SubscriptionManager.processRealPurchase(this, resultCode, purchaseData);

            return;
        } else if (requestCode == 1002 && data != null) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Only a RESULT_OK purchase is parsed, reading productId from the purchase JSON; a
            // parse error is printed and the result dropped.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    if (sku.equals("consumable_brainboost")) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (requestCode == 1003 && data != null) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // A successful purchase under this code unlocks the product by its SKU and purchase
            // token; the false argument is passed through unchanged.
            if (resultCode == RESULT_OK) {
                JSONObject jo;
                try {
                    jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String purchaseToken = jo.getString("purchaseToken");

                    SubscriptionManager.processUnlock(this, sku, purchaseToken, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;

        } else if (requestCode == AccountFragment.SELECT_USERPIC && mAccountFragment != null) {
            mAccountFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == RC_SIGN_IN)

        {
            // Returning from a sign-in resolution, with any result, allows onConnectionFailed to
            // launch another.
            mIntentInProgress = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The current day and the screen's enum ordinal are saved; onRestoreInstanceState reads
        // them back.
        outState.putInt("current_day", FlowManager.getCurrentDay());

        if (outState != null && EasyAppStateManager.getCurrentFragment() != null)
            outState.putInt("current_fragment", EasyAppStateManager.getCurrentFragment().ordinal());

        mUiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey("current_day"))
            FlowManager.setCurrentDay(savedInstanceState.getInt("current_day"));

        // The ordinal is mapped back through values(), so reordering EasyFragmentName constants
        // would restore a different screen from state saved before the change.
        if (savedInstanceState.containsKey("current_fragment"))
            EasyAppStateManager.setCurrentFragment(EasyAppStateManager.EasyFragmentName.values()[savedInstanceState.getInt("current_fragment")], null, mSlidingMenu);

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
                // The hardware menu key toggles the left drawer and consumes the event; every
                // other key goes to the default handling.
                if (mNavigationDrawer.isDrawerOpen(Gravity.LEFT))
                    mNavigationDrawer.closeDrawer(Gravity.LEFT);
                else
                    mNavigationDrawer.openDrawer(Gravity.LEFT);

                return true;
        }

        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onBackPressed() {
        // Any screen other than the main one is switched back to the flow fragment before the
        // default back handling runs.
        if (EasyAppStateManager.getCurrentFragment() != EasyAppStateManager.EasyFragmentName.MAIN)
            EasyAppStateManager.setCurrentFragment(EasyAppStateManager.EasyFragmentName.MAIN, mFlowFragment, mSlidingMenu);

        super.onBackPressed();
    }

    /**
     * Creates the flow fragment only when asked to; with false it returns the current instance,
     * which may be null.
     */
    public FlowFragment getFlowFragment(boolean createIfNull) {
        if (mFlowFragment == null && createIfNull)
            mFlowFragment = new FlowFragment();

        return mFlowFragment;
    }

    public AccountFragment getAccountFragment() {
        return getAccountFragment(false);
    }

    /**
     * Like getFlowFragment, creation happens only when createIfNull is true; the one-argument
     * overload above passes false.
     */
    public AccountFragment getAccountFragment(boolean createIfNull) {
        if (mAccountFragment == null && createIfNull)
            mAccountFragment = new AccountFragment();

        return mAccountFragment;
    }

    /**
     * This getter and the four below always create their fragment on first call and return the
     * same instance afterwards.
     */
    public SubscriptionFragment getSubscriptionFragment() {
        if (mSubscriptionFragment == null)
            mSubscriptionFragment = new SubscriptionFragment();

        return mSubscriptionFragment;
    }

    public LeaderboardFragment getLeaderboardFragment() {
        if (mLeaderboardFragment == null)
            mLeaderboardFragment = new LeaderboardFragment();

        return mLeaderboardFragment;
    }

    public BrainBoostFragment getBrainBoostFragment() {
        if (mBrainBoostFragment == null)
            mBrainBoostFragment = new BrainBoostFragment();

        return mBrainBoostFragment;
    }

    public AchievementsFragment getAchievementsFragment() {
        if (mAchievementsFragment == null)
            mAchievementsFragment = new AchievementsFragment();

        return mAchievementsFragment;
    }

    public LanguagesFragment getLanguagesFragment() {
        if (mLanguagesFragment == null)
            mLanguagesFragment = new LanguagesFragment();

        return mLanguagesFragment;
    }

    public EasySlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * Two independent loops: fetch first runs 12 s after the call and repeats every 12 s, push
     * first runs after 7 s and repeats every 7 s, so within a minute push runs about 8 times and
     * fetch 5. Each runnable reposts itself until onPause removes it.
     */
    private void startSync() {
        final SpiceActivity activity = this;
        // 12000  - fetch
        msyncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("E10S: E10Activity: calling sync (fetch)");
                SyncManager.fetch(activity);
                msyncHandler.postDelayed(this, 12000);
            }
        }, 12000);

        // 7000 - push
        msyncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("E10S: E10Activity: calling sync (push)");
                SyncManager.push();
                msyncHandler.postDelayed(this, 7000);
            }
        }, 7000);
    }

    /**
     * Mirrors event parsing with a blocking progress dialog: shown on start, dismissed on end or
     * when there is nothing new, and a refresh request rebuilds the flow days.
     */
    public class ServerInteractionsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("action_start_event_parsing")) {
                System.out.println("E10SIR: START EVENT PARSING");
                // Each start broadcast creates a new dialog and overwrites the field, so a later
                // end broadcast only dismisses the most recent one.
                mSyncLoadingDialog = ProgressDialog.show(EvneDorActivity.this, "", getString(R.string.sync_in_progress), true);
            } else if (action.equals("action_end_event_parsing")) {
                System.out.println("E10SIR: END EVENT PARSING");
                try {
                    // The field is null if no start broadcast has arrived yet, so the dismiss is
                    // guarded.
                    mSyncLoadingDialog.dismiss();
                } catch (Exception e) {
                    // dialog may not have been shown
                }
            } else if (action.equals("action_no_new_events")) {
                System.out.println("E10SIR: NO NEW EVENTS");
                try {
                    mSyncLoadingDialog.dismiss();
                } catch (Exception e) {
                    // dialog may not have been shown
                }
            } else if (action.equals("action_needed_refresh")) {
                System.out.println("E10EH: Needed reinitialize broadcast");
                // Days are rebuilt only when a flow fragment exists; with no fragment the request
                // is ignored.
                if (EvneDorActivity.this.getFlowFragment(false) != null)
                    EvneDorActivity.this.getFlowFragment(false).getFlowManager().reinitializeDays();
            }
        }
    }

    /**
     * Forwards word player events to the player inside the flow fragment, and only while the main
     * screen is current.
     */
    class PlayerReceiver extends BroadcastReceiver {

        private int mActiveWordId = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (EasyAppStateManager.getCurrentFragment() == EasyAppStateManager.EasyFragmentName.MAIN) {
                PlayerFragment fragment;

                try {
                    // The fragment is read from the container instead of mFlowFragment, so a
                    // framework-restored flow fragment is reached too; a wrong type or null lookup
                    // is reported and the event dropped.
                    fragment = ((FlowFragment) getFragmentManager().findFragmentById(R.id.fragment_main)).getPlayerFragment();

                    if (fragment == null)
                        return;
                } catch (Exception e) {
                    EasyAppStateManager.sendCrashlyticsReport(e);
                    return;
                }

                if (action.equals("com.evnedor.android.words.WordPlayer.singleStarted")) {
                    // A missing wordId extra arrives as -1; the same default is used by the three
                    // download branches below.
                    int wordId = intent.getIntExtra("wordId", -1);

                    // Each call to the player fragment is wrapped so an exception from one event
                    // is printed and does not stop later broadcasts.
                    try {
                        fragment.setPlayingWord(wordId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("com.evnedor.android.words.WordPlayer.audioDownloadStarted")) {
                    int wordId = intent.getIntExtra("wordId", -1);

                    try {
                        fragment.audioDownloadStarted(wordId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("com.evnedor.android.words.WordPlayer.audioDownloadFinished")) {
                    int wordId = intent.getIntExtra("wordId", -1);
                    String translationAudioPath = intent.getStringExtra("originalAudioPath");
                    String originalAudioPath =  intent.getStringExtra("translationAudioPath");

                    try {
                        fragment.audioDownloadFinished(wordId, translationAudioPath, originalAudioPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("com.evnedor.android.words.WordPlayer.audioDownloadError")) {
                    int wordId = intent.getIntExtra("wordId", -1);

                    try {
                        fragment.audioDownloadError(wordId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("com.evnedor.android.words.WordPlayer.listPlay")) {
                    try {
                        fragment.actionPlay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("com.evnedor.android.words.WordPlayer.listPause")) {
                    try {
                        fragment.actionPause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores the file paths of downloaded audio for an original and translation word pair in the
     * cache layer.
     */
    class AudioDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("audio_downloaded")) {
                // Missing ids default to 0 and missing paths to null; both are passed to the cache
                // layer unchanged.
                int wordId1 = intent.getIntExtra("original_id", 0);
                int wordId2 = intent.getIntExtra("translation_id", 0);
                String path1 = intent.getStringExtra("original_path");
                String path2 = intent.getStringExtra("translation_path");

                EvneDorApplication.getCacheLayer().updateWordAudioPaths(wordId1, wordId2, path1, path2);
            }
        }
    }

    /**
     * Returns the drawer assigned in onCreate; it is null if onCreate returned early.
     */
    public DrawerLayout getNavigationDrawer () {

        return mNavigationDrawer;
    }

    @Override
    public void onInit(int status) {
        try {
            textToSpeech.setLanguage(LanguagesManager.getCurrentOriginalLanguageStatic().getLocale());
        } catch (Exception e) {
        }
    }

    /**
     * Otto subscriber for the event form of the subscription change; it runs the same handling as
     * the listener callback above.
     */
    @Subscribe
    public void subscriptionStatusChanged(SubscriptionStatusChangedEvent event) {
        subscriptionStatusChanged(event.oldSubscriptionStatus, event.newSubscriptionStatus);
    }

    /**
     * Returns the engine created in onCreate, which cannot speak until onInit has run.
     */
    public TextToSpeech getTextToSpeechInstance() {
        return textToSpeech;
    }
}
