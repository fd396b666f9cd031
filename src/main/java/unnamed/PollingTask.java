package unnamed;

import android.content.Context;

final class PollingTask implements Runnable
{

    /** The owning cache. */
    private ResourceCache owner;

    /** A holder for an application context. */
    private Context context;

    /** The resource key. */
    private String key;

    /** The resource URL. */
    private String url;

    /**
     * Instantiates a new polling task.
     *
     * @param owner
     *            the owning cache
     * @param context
     *            a holder for an application context
     * @param key
     *            the resource key
     * @param url
     *            the resource URL
     */
    PollingTask(final ResourceCache owner, final Context context, final String key, final String url)
    {
        this.owner = owner;
        this.context = context;
        this.key = key;
        this.url = url;
    }

    /**
     * Retries the fetch with a doubling delay, capped at 30 seconds, until it yields a result.
     */
    @Override
    public final void run()
    {
        boolean fetched = false;
        long delay = 100;
        while (!fetched)
        {
            try
            {
                // The sleep comes before each attempt, so even the first fetch waits 100 ms.
                Thread.sleep(delay);
            }
            catch (final InterruptedException e)
            {
                // An interrupt ends the task without another attempt.
                return;
            }
            // With no network info the attempt counts as failed and no fetch is made. Otherwise
            // only a non-null first element counts as success.
            fetched = owner.networkInfo != null && new ResourceCache.Fetcher(context, key, url).fetch().first != null;
            // Delays run 100, 200, 400, 800 ms and so on.
            delay = Math.min(delay * 2, 30000);
        }
    }
}
