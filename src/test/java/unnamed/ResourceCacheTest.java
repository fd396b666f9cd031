/*
 * Checks ResourceCache against the server AppRunner starts: get returns a file cached under a key,
 * and while the network is down it returns null and leaves the fetch to a polling task that runs
 * once connectivity returns.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evnedor.android.AppRunner;
import com.evnedor.android.network.inner.EasySpiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resources fetched by key and URL into the cache; offline, a polling task fetches them later. */
@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

    @Test
    public void aResourceIsFetchedAtOnceOrPolledForUntilTheNetworkIsBack() throws Exception {
        AppRunner.startServer();
        Application app = RuntimeEnvironment.getApplication();
        String server = System.getProperty(EasySpiceService.PROPERTY_SERVER_URL);
        ResourceCache cache = new ResourceCache(app);

        File picture = cache.get("picture-en", server + "share/picture/?language=en");
        assertTrue(picture.length() > 0);
        // A second get with the same key returns the cached file even though the new URL points
        // nowhere, so the key alone decides the hit.
        assertEquals(picture, cache.get("picture-en", server + "no/such/path/"));

        // Offline: nothing now, the polling task fetches it once the network is back.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored; a null active network together
        // with the connectivity broadcast takes the app offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertNull(cache.get("picture-de", server + "share/picture/?language=de"));
        File later = new File(new File(app.getFilesDir(), "resource_cache"), "picture-de");
        Thread.sleep(1000);
        // A second after the offline request, nothing has been written under resource_cache.
        assertFalse(later.exists());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Polls up to 50 times at 100 ms, about five seconds, for the file to appear.
        for (int i = 0; i < 50 && !later.exists(); i++)
            Thread.sleep(100);
        assertTrue(later.length() > 0);
    }
}
