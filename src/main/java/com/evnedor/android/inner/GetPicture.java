package com.evnedor.android.inner;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture to Init.APP_DIR + "app_images/" + fileName. Callers override onPostExecute,
 * which runs whether or not the download succeeded; on failure no file is left at that path.
 */
public class GetPicture extends AsyncTask<Void, Void, Void> {

    private static final String TAG = GetPicture.class.getSimpleName();

    private final String mUrl;
    private final String mFileName;

    public GetPicture(String url, String fileName) {
        mUrl = url;
        mFileName = fileName;
    }

    /**
     * The body goes to a ".part" file first and is renamed only when complete, so the final path
     * never holds a partly written picture.
     */
    @Override
    protected Void doInBackground(Void... params) {
        File folder = new File(Init.APP_DIR + "app_images/");
        // The result is not checked: if the folder cannot be made, FileOutputStream fails, and
        // that is caught below.
        folder.mkdirs();
        File file = new File(folder, mFileName);
        File partFile = new File(folder, mFileName + ".part");
        try {
            download(mUrl, partFile);
            if (!partFile.renameTo(file)) {
                throw new IOException("cannot move " + partFile + " to " + file);
            }
        } catch (IOException e) {
            Log.w(TAG, "Picture not downloaded from " + mUrl, e);
            // Drops whatever part was written, so the next attempt starts clean.
            partFile.delete();
        }
        return null;
    }

    /**
     * Saves the body of a GET request to the file; a status other than 2xx is an IOException.
     */
    static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The status is read before the body, since getInputStream throws on an error status,
            // and the message here names the code.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // Releases the connection on success and on every failure above.
            connection.disconnect();
        }
    }
}
