package com.evnedor.android.inner;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.database.models.Word;
import com.evnedor.android.preferences.SettingFields;

import java.util.ArrayList;

/**
 * Downloads in the background the audio of the scheduled words that have none, and broadcasts
 * "audio_downloaded" for each word pair done. On Wi-Fi (any network but a mobile one) it takes
 * every such word; on a mobile network only if the setting audio_download_3g allows it, and then
 * only the words of the last audio_download_3g_dayscount study days of the current language pair.
 */
public class AudioDownloadService extends IntentService {

    private static final String ACTION_AUDIO_DOWNLOADED = "audio_downloaded";

    public AudioDownloadService() {
        super(AudioDownloadService.class.getSimpleName());
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the blocking downloads
     * below stay off the UI thread. With no connected network nothing is fetched and nothing is
     * broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return;
        }

        ArrayList<Word> words;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // MODE_MULTI_PROCESS makes the file be read again here, so a setting changed in
            // another process is seen.
            SharedPreferences preferences = getSharedPreferences("com.evnedor.android_preferences",
                    Context.MODE_MULTI_PROCESS);
            if (!preferences.getBoolean(SettingFields.Preferences.AUDIO_DOWNLOAD_3G, false)) {
                return;
            }
            // A list preference, so the count is stored as a string.
            int daysCount = Integer.parseInt(preferences.getString(SettingFields.Preferences.AUDIO_DOWNLOAD_3G_DAYS, "1"));
            words = getWordsOfLastDays(daysCount);
        } else {
            words = EvneDorApplication.getCacheLayer().getWordsWithNoAudio();
        }

        // A pair whose download fails gets no broadcast and no retry here; it stays without audio
        // until a later run.
        for (Word word : words) {
            if (ServerManager.downloadAudio(word)) {
                Intent result = new Intent(ACTION_AUDIO_DOWNLOADED);
                // Only receivers in this app's own package get the broadcast.
                result.setPackage(getPackageName());
                result.putExtra("original_id", word.originalWordId);
                result.putExtra("translation_id", word.translationWordId);
                result.putExtra("original_path", word.originalAudioFile);
                result.putExtra("translation_path", word.translationAudioFile);
                sendBroadcast(result);
            }
        }
    }

    /**
     * The words without audio of the current study day and the days before it, daysCount days in
     * all.
     */
    private ArrayList<Word> getWordsOfLastDays(int daysCount) {
        ArrayList<Word> words = new ArrayList<Word>();
        int today = Assistant.getStudyDayNumberForCurrentLanguage(this);
        // Study days start at 1, so fewer days are taken near the start. E.g. today 5 and
        // daysCount 3 gives days 5, 4 and 3; today 2 gives days 2 and 1.
        for (int day = today; day > today - daysCount && day > 0; day--) {
            for (Word word : EvneDorApplication.getCacheLayer().getWordsForStudyDay(day)) {
                // A pair with only one of its two files is taken too; downloadAudio fetches just
                // the missing one.
                if (word.originalAudioFile == null || word.translationAudioFile == null) {
                    words.add(word);
                }
            }
        }
        return words;
    }
}
