package com.evnedor.android.inner;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.database.models.Word;

import java.io.File;
import java.io.IOException;

/**
 * Fetches word audio from the app's server: GET <server>/dictionary/word/audio/?wordId=<id>
 * answers with the mp3 of that word. A word pair's two files are kept as
 * Init.APP_DIR + "app_audio/<wordId>.mp3", and the path goes to Word.audioPath in the database.
 */
public class ServerManager {

    private static final String TAG = ServerManager.class.getSimpleName();

    public interface AudioDownloadFinished {
        void onSuccess(Word word);

        void onError();
    }

    /**
     * Downloads the original's and the translation's audio in the background, trying up to the
     * given number of times, and reports on the UI thread. On success the word carries the new
     * paths.
     */
    public static void getAudioAsync(Context context, final int attempts, final Word word,
                                     final AudioDownloadFinished listener) {
        // Runs on the thread pool rather than AsyncTask's default serial queue, so it does not
        // wait behind other tasks.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // attempts of zero or less downloads nothing and reports onError. A retry fetches
                // only the files still missing.
                for (int i = 0; i < attempts; i++) {
                    if (downloadAudio(word)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    // The word's fields hold both new paths only after a full success.
                    EvneDorApplication.getCacheLayer().updateWordAudioPaths(word.originalWordId,
                            word.translationWordId, word.originalAudioFile, word.translationAudioFile);
                    listener.onSuccess(word);
                } else {
                    listener.onError();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Downloads whichever of the pair's two files is missing, records both paths in the database
     * and in the word. Runs on the calling thread.
     */
    static boolean downloadAudio(Word word) {
        try {
            // The original goes first. If the translation then fails, the original's file and its
            // database path stay, and the word's fields keep their old values.
            String originalPath = downloadWordAudio(word.originalWordId);
            String translationPath = downloadWordAudio(word.translationWordId);
            word.originalAudioFile = originalPath;
            word.translationAudioFile = translationPath;
            return true;
        } catch (IOException e) {
            Log.w(TAG, "Audio not downloaded for word pair " + word.wordPairId, e);
            return false;
        }
    }

    static String getAudioPath(int wordId) {
        // E.g. wordId 42 gives APP_DIR + "app_audio/42.mp3". Files are keyed by word id, so pairs
        // sharing a word share its file.
        return Init.APP_DIR + "app_audio/" + wordId + ".mp3";
    }

    private static String downloadWordAudio(int wordId) throws IOException {
        String path = getAudioPath(wordId);
        File file = new File(path);
        // An existing file is not fetched again, but its path is still written to the database
        // below.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            File partFile = new File(path + ".part");
            try {
                GetPicture.download(Init.getServerUrl("dictionary/word/audio/?wordId=" + wordId), partFile);
                if (!partFile.renameTo(file)) {
                    throw new IOException("cannot move " + partFile + " to " + file);
                }
            } finally {
                // After a successful rename no part file is left; after a failure this removes the
                // partial download.
                partFile.delete();
            }
        }
        EvneDorApplication.getCacheLayer().updateWordAudioPath(wordId, path);
        return path;
    }
}
