package com.evnedor.android.inner;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.network.inner.EasySpiceService;

/**
 * Where the app keeps its downloaded files, and the addresses it fetches shared files from.
 */
public class Init {

    /**
     * The app's files folder, ending with "/". Callers make their sub-folders (app_audio/,
     * app_images/, app_langpair/, app_audio_terms/) in it with mkdir. Read from
     * EvneDorApplication.app on first use of this class, so the application must have set it.
     */
    public static String APP_DIR = EvneDorApplication.app.getFilesDir().getAbsolutePath() + "/";

    /**
     * The picture posted with the share texts, in the device language where the server has one.
     */
    public static String getLocalizedSharingPictureUrl() {
        // The language is the device's, e.g. "ru", not the one the app's resources use.
        return getServerUrl("share/picture/?language=" + LocalizationManager.getDeviceLocaleLanguage());
    }

    /**
     * The address of a path on the app's server (the server address has no trailing slash).
     */
    static String getServerUrl(String path) {
        // E.g. path "dictionary/word/audio/?wordId=42" gives the server address, then "/", then
        // that path.
        return EasySpiceService.getServerUrl(EvneDorApplication.app) + "/" + path;
    }
}
