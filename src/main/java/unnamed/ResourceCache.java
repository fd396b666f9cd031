package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps resources fetched by key and URL as files in the app's files folder. A resource that
 * cannot be fetched now is fetched later by a PollingTask, which retries while the fetch fails
 * and makes no attempt while there is no network.
 */
public final class ResourceCache
{

    /** The active network, kept current from connectivity broadcasts; null while offline. */
    volatile NetworkInfo networkInfo;

    /** A holder for an application context. */
    private final Context context;

    /**
     * Instantiates a cache and starts following the connectivity changes.
     *
     * @param context
     *            any context of the app
     */
    public ResourceCache(final Context context)
    {
        // Using the application context means the receiver and the cache never keep an activity
        // alive.
        this.context = context.getApplicationContext();
        final ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = manager.getActiveNetworkInfo();
        this.context.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(final Context context, final Intent intent)
            {
                // This is null while offline. It is written on the main thread and read by get()
                // on any thread, hence volatile.
                networkInfo = manager.getActiveNetworkInfo();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns the cached file of the resource, fetching it when it is not cached yet.
     *
     * @param key
     *            the resource key, used as its file name
     * @param url
     *            the resource URL
     * @return the file, or null when it could not be fetched now; a PollingTask then fetches it
     */
    public File get(final String key, final String url)
    {
        final File file = Fetcher.getFile(context, key);
        // An existing file is complete, because fetch() writes it only by renaming the finished
        // .part file.
        if (file.exists())
        {
            return file;
        }
        // While offline, no fetch is tried and polling starts at once.
        if (networkInfo != null)
        {
            // fetch() does its network I/O on the caller's thread.
            final Pair<File, IOException> result = new Fetcher(context, key, url).fetch();
            if (result.first != null)
            {
                return result.first;
            }
        }
        // Every call that misses starts its own PollingTask, even for a key that is already being
        // polled.
        new Thread(new PollingTask(this, context, key, url)).start();
        return null;
    }

    /**
     * One fetch of a resource into the cache.
     */
    static final class Fetcher
    {

        private final Context context;
        private final String key;
        private final String url;

        Fetcher(final Context context, final String key, final String url)
        {
            this.context = context;
            this.key = key;
            this.url = url;
        }

        static File getFile(final Context context, final String key)
        {
            // key is used directly as a file name under "resource_cache", so it must be a valid
            // file name.
            return new File(new File(context.getFilesDir(), "resource_cache"), key);
        }

        /**
         * Downloads the resource over its cached file.
         *
         * @return the file and no error, or no file and the error
         */
        Pair<File, IOException> fetch()
        {
            final File file = getFile(context, key);
            // Data goes to a .part file first, so get() never takes a partly downloaded file for a
            // cached one.
            final File partFile = new File(file.getPath() + ".part");
            try
            {
                // A failed mkdirs shows up as an IOException when the .part file is opened.
                file.getParentFile().mkdirs();
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try
                {
                    final int code = connection.getResponseCode();
                    // Any non-2xx status is an error, and nothing is written for it.
                    if (code < 200 || code >= 300)
                    {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    final InputStream in = connection.getInputStream();
                    final OutputStream out = new FileOutputStream(partFile);
                    try
                    {
                        final byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1)
                        {
                            out.write(buffer, 0, count);
                        }
                    }
                    finally
                    {
                        out.close();
                        in.close();
                    }
                }
                finally
                {
                    connection.disconnect();
                }
                if (!partFile.renameTo(file))
                {
                    throw new IOException("cannot move " + partFile + " to " + file);
                }
                return new Pair<File, IOException>(file, null);
            }
            catch (final IOException e)
            {
                // Any failure removes the .part file, so retries start from scratch.
                partFile.delete();
                return new Pair<File, IOException>(null, e);
            }
        }
    }
}
