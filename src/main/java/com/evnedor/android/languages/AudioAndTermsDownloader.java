/*
 * Downloads the audio-and-terms zip for one language pair in two stages. startDownload asks the
 * dictionary API for the archive's metadata and registers this object as its listener. onSuccess
 * hands the returned URL and version to an AsyncTask that streams the file into the app's
 * app_audio_terms folder, named after the pair id. The outcome goes to the optional
 * AudioAndTermsDownloadListener: onDownloadFinished with the version on success, onDownloadFailed
 * when the API call or the transfer fails.
 */
package com.evnedor.android.languages;

import android.os.AsyncTask;

import com.evnedor.android.inner.Init;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.models.dictionary.languagePair.AudioAndTermsDataResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AudioAndTermsDownloader implements GenericListener {

    private LanguagePair mLanguagePair;
    /**
     * Optional; each callback checks it for null, so without one the download still runs but its
     * outcome is not reported.
     */
    private AudioAndTermsDownloadListener mAudioAndTermsDownloadListener;

    @Override
    public void onError() {

        if (mAudioAndTermsDownloadListener != null) {
            mAudioAndTermsDownloadListener.onDownloadFailed();
        }
    }

    @Override
    public void onSuccess(Object data) {

        // A null response starts no download and reports nothing to the listener.
        if (data != null) {
            // Cast directly, so the request started in startDownload must deliver an
            // AudioAndTermsDataResponse.
            AudioAndTermsDataResponse response = (AudioAndTermsDataResponse) data;
            new AudioAndTermsZipDownloader()
                    .setData(response)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Class responsible for downloading audio and terms zip file with AsyncTask.
     */
    private class AudioAndTermsZipDownloader extends AsyncTask<Void, Integer, Void> {

        private String zipUrl;
        private int version;
        /**
         * Set only in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work has returned.
         */
        private boolean failed;

        public AudioAndTermsZipDownloader() {
        }

        public AudioAndTermsZipDownloader setData(AudioAndTermsDataResponse response) {
            this.zipUrl = response.url;
            this.version = response.version;
            return this;
        }

        /**
         * Downloading file in background thread.
         */
        @Override
        protected Void doInBackground(Void... f_url) {
            File rootDir = new File(Init.APP_DIR);
            // Each level is created parent first because mkdir makes a single directory; existing
            // folders are left untouched.
            rootDir.mkdir();
            File rootFile = new File(Init.APP_DIR + "/app_audio_terms");
            rootFile.mkdir();
            try {
                URL url = new URL(zipUrl);
                URLConnection connection = url.openConnection();
                connection.connect();

                // Used only for the progress value; openStream below opens a separate connection
                // for the data itself.
                int fileLength = connection.getContentLength();

                InputStream input = url.openStream();
                // Named by the constructor's pair id inside app_audio_terms, the place
                // AudioAndTermsParserService reads it from; an existing file is overwritten.
                File output = new File(rootFile, mLanguagePair.id + ".zip");
                FileOutputStream fos = new FileOutputStream(output);

                long total = 0;
                int count;
                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // content length may be unknown (-1)
                    int progress = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
                    // Example: after 256000 of 1024000 bytes the published progress is 25.
                    publishProgress(progress);
                    fos.write(data, 0, count);
                }

                input.close();
                fos.close();
            } catch (Exception e) {
                // Any exception, from a malformed URL to an I/O error, is turned into a failed
                // flag instead of propagating.
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void onPostExecute) {
            System.out.println("E10P: OnPostExecute");
            super.onPostExecute(onPostExecute);
            if (mAudioAndTermsDownloadListener != null) {
                if (failed) {
                    mAudioAndTermsDownloadListener.onDownloadFailed();
                } else {
                    // The version captured in setData is what the listener receives.
                    mAudioAndTermsDownloadListener.onDownloadFinished(version);
                }
            }
        }
    }

    public AudioAndTermsDownloader(LanguagePair languagePair) {
        this.mLanguagePair = languagePair;
    }

    public AudioAndTermsDownloader setAudioAndTermsDownloadListener(
            AudioAndTermsDownloadListener mAudioAndTermsDownloadListener) {
        this.mAudioAndTermsDownloadListener = mAudioAndTermsDownloadListener;
        return this;
    }

    /**
     * The dictionaryLanguagePair decides which metadata is requested, while the saved zip is named
     * after the LanguagePair given to the constructor.
     */
    public void startDownload(final DictionaryLanguagePair dictionaryLanguagePair) {
        System.out.println("E10P: Started audio and terms data download");
        ApiManager.getDictionaryApi()
                .getAudioAndTermsData(dictionaryLanguagePair)
                .addListener(this)
                .execute();
    }

    public interface AudioAndTermsDownloadListener {

        void onDownloadFinished(int version);

        void onDownloadFailed();
    }
}
