/*
 * Downloads the zip file for one language pair in two stages. startDownload asks the dictionary
 * API for the pair's data, and onSuccess hands the returned URL and version to an AsyncTask that
 * streams the file into the app directory. Progress goes to the optional progress listener as a
 * percentage. After a successful write, the task records the dictionary-pair link and version in
 * the cache layer, marks the pair downloaded and calls the optional download listener. Set the
 * listeners before startDownload, since the task reads them when it reports.
 */
package com.evnedor.android.languages;

import android.os.AsyncTask;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.inner.Init;
import com.evnedor.android.network.api.ApiManager;
import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.models.dictionary.languagePair.LanguagePairGetDataResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class LanguagePairDownloader implements GenericListener {

  private LanguagePair mLanguagePair;
  private int mRequestedDictionaryId;
  private LanguagePairProgressListener mLanguagePairProgressListener;
  private LanguagePairDownloadListener mLanguagePairDownloadListener;
  
  public LanguagePairDownloader(LanguagePair languagePair) {
    mLanguagePair = languagePair;
    // Reads the default dictionary's id now, so defaultDictionary must be non-null. Later changes
    // to it do not affect this download.
    mRequestedDictionaryId = mLanguagePair.defaultDictionary.id;
  }
  
  public LanguagePairDownloader setLanguagePairProgressListener(LanguagePairProgressListener listener) {
    this.mLanguagePairProgressListener = listener;
    return this;
  }

  public LanguagePairDownloader setLanguagePairDownloadListener(LanguagePairDownloadListener listener) {
    this.mLanguagePairDownloadListener = listener;
    return this;
  }

  public void startDownload() {
    // Registers this object as the listener, so the API result arrives in onSuccess or onError.
    ApiManager.getDictionaryApi()
        .getData(mRequestedDictionaryId, mLanguagePair.id)
        .addListener(this)
        .execute();
  }

//////////// listeners methods
  @Override
  public void onSuccess(Object data) {
    LanguagePairGetDataResponse response = (LanguagePairGetDataResponse) data;
    LanguagePairZipDownloader downloader = new LanguagePairZipDownloader().setDictionaryData(response);
    // Runs on the shared thread pool instead of AsyncTask's default serial executor, so it is not
    // queued behind other tasks.
    downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onError() {
  }

  ///////// inner classes
  private class LanguagePairZipDownloader extends AsyncTask<Void, Integer, Void> {

    private String dictionaryUrl;
    private int dictionaryVersion;
    private boolean downloadFailed;

    public LanguagePairZipDownloader setDictionaryData(LanguagePairGetDataResponse response) {
      this.dictionaryUrl = response.dictionaryUrl;
      this.dictionaryVersion = response.dictionaryVersion;
      return this;
    }

    @Override
    protected Void doInBackground(Void... fileUrl) {
      //download zip file
      File defaultRootFile = new File(Init.APP_DIR);
      // mkdir creates only one level, so the parent directory is made before app_langpair. Both
      // calls are harmless if the directory already exists.
      defaultRootFile.mkdir();
      File rootFile = new File(Init.APP_DIR + "/app_langpair");
      rootFile.mkdir();
      try {
        URL url = new URL(dictionaryUrl);
        // This connection is used only to read the content length; the bytes come from a second
        // stream opened by openStream.
        URLConnection connection = url.openConnection();
        connection.connect();

        // this will be useful so that you can show a typical 0-100% progress bar
        int fileLength = connection.getContentLength();

        // download the file
        InputStream is = url.openStream();
        // The file is named after the pair id, e.g. pair 12 writes app_langpair/12.zip, replacing
        // any earlier file of that name.
        File outputFile = new File(rootFile, mLanguagePair.id + ".zip");
        FileOutputStream output = new FileOutputStream(outputFile);

        byte data[] = new byte[1024];
        long total = 0;
        int count;
        while ((count = is.read(data)) != -1) {
          total += count;
          // publishing the progress....
          int progress = (int) (total * 100 / fileLength);
          publishProgress(progress);
          //write the data
          output.write(data, 0, count);
        }
        is.close();
        output.close();
      }catch (Exception e) {
        // Any exception sets the flag that onPostExecute reads after this method returns.
        downloadFailed = true;
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
      if (mLanguagePairProgressListener != null) {
        mLanguagePairProgressListener.onProgressUpdate(progress[0]);
      }
    }

    @Override
    protected void onPostExecute(Void none) {
      super.onPostExecute(none);
      // On failure nothing is recorded and the download listener is not called.
      if (downloadFailed) {
        return;
      }
      // Passes the dictionary id captured at construction and the version from the API response.
      EvneDorApplication.getCacheLayer().createDictionaryLanguagePair(mRequestedDictionaryId, mLanguagePair.id, dictionaryVersion);
      mLanguagePair.setDownloaded();

      if (mLanguagePairDownloadListener != null) {
        mLanguagePairDownloadListener.onDownloadFinished();
      }
    }
  }


  public interface LanguagePairDownloadListener {
    void onDownloadFinished();
  }

  public interface LanguagePairProgressListener {
    void onProgressUpdate(int progress);
  }
}
