package com.evnedor.android;

import android.app.Application;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.evnedor.android.analytics.MixPanelAnalytics;
import com.evnedor.android.database.CacheLayer;
import com.evnedor.android.flow.player.WordsPlayer;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.notifications.NotificationManager;
import com.facebook.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * The application: holds the app-wide objects the code reaches through statics.
 */
public class EvneDorApplication extends Application {

    /**
     * Placeholder: no identity pool is configured. The Kinesis recorder that takes these
     * credentials (EvneDorActivity) keeps its records on the device.
     */
    private static final String COGNITO_IDENTITY_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";

    /**
     * Set in onCreate, which runs before any activity or service, so the statics below can be read
     * from anywhere after that.
     */
    public static Context app;
    public static long appStartTime;
    public static ApiManager apiManager;
    public static MixpanelAPI mixPanel;
    public static AppEventsLogger appEventsLogger;
    public static NotificationManager notificationManager;
    public static CognitoCachingCredentialsProvider cognitoCredentialsProvider;
    /**
     * Created by EvneDorActivity.
     */
    public static KinesisRecorder recorder;
    /**
     * Set when the whole main screen must be refreshed on its next resume.
     */
    public static boolean updateEverythingPending = false;

    private static CacheLayer sCacheLayer;
    private static WordsPlayer sWordsPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because getCacheLayer and getWordsPlayer build their objects from app.
        app = this;
        // Wall-clock milliseconds at process start.
        appStartTime = System.currentTimeMillis();

        apiManager = new ApiManager(this);
        mixPanel = MixpanelAPI.getInstance(this, MixPanelAnalytics.getToken());
        // The application id comes from the manifest's com.facebook.sdk.ApplicationId.
        appEventsLogger = AppEventsLogger.newLogger(this);
        notificationManager = new NotificationManager(this);
        cognitoCredentialsProvider = new CognitoCachingCredentialsProvider(this, COGNITO_IDENTITY_POOL_ID, Regions.EU_WEST_1);
    }

    /**
     * The database with its in-memory caches; EvneDorActivity opens it (copying the bundled
     * database on first use).
     */
    public static synchronized CacheLayer getCacheLayer() {
        // synchronized, so two threads asking at once still get a single instance per process.
        if (sCacheLayer == null) {
            sCacheLayer = new CacheLayer(app);
        }
        return sCacheLayer;
    }

    /**
     * Lazy like getCacheLayer: one player per process, made on first use.
     */
    public static synchronized WordsPlayer getWordsPlayer() {
        if (sWordsPlayer == null) {
            sWordsPlayer = new WordsPlayer(app);
        }
        return sWordsPlayer;
    }
}
