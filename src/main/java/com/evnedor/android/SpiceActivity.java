package com.evnedor.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.evnedor.android.network.inner.EasySpiceService;
import com.octo.android.robospice.SpiceManager;

/**
 * Base activity for the screens that talk to the server and to the billing service. It runs the
 * RoboSpice requests sent through ApiManager while it is started, and keeps the in-app billing
 * service bound from creation to destruction.
 */
public abstract class SpiceActivity extends Activity implements SpiceInterface {

    /**
     * One SpiceManager per activity, made with the object and started and stopped with the
     * activity.
     */
    private SpiceManager mSpiceManager = new SpiceManager(EasySpiceService.class);
    private IInAppBillingService mBillingService;
    /**
     * Only true when bindService succeeded; onDestroy unbinds only then, because unbinding a
     * connection that was never bound throws.
     */
    private boolean mBillingServiceBound;

    private ServiceConnection mBillingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBillingService = IInAppBillingService.Stub.asInterface(service);
            onBillingServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays; the system may reconnect later and call onServiceConnected again.
            mBillingService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests sent before onStart wait in the SpiceManager's queue until it starts.
        EvneDorApplication.apiManager.setActivity(this);

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Newer Android releases refuse bindService with an implicit intent, so the package is
        // named explicitly.
        serviceIntent.setPackage("com.android.vending");
        // false when the billing service is not on the device; no callback comes then and
        // getBillingService() stays null.
        mBillingServiceBound = bindService(serviceIntent, mBillingServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSpiceManager.start(this);
        // Coming back from another SpiceActivity makes this one the sender again.
        EvneDorApplication.apiManager.setActivity(this);
    }

    @Override
    protected void onStop() {
        // Called before super.onStop so results stop being delivered to a stopped activity.
        mSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBillingServiceBound) {
            unbindService(mBillingServiceConnection);
            mBillingServiceBound = false;
        }
        mBillingService = null;
    }

    /**
     * Called on the main thread once the billing service is bound; getBillingService() is set by
     * then.
     */
    protected void onBillingServiceConnected() {
    }

    /**
     * Null until the billing service is connected, and after it disconnects.
     */
    public IInAppBillingService getBillingService() {
        return mBillingService;
    }

    @Override
    public SpiceManager getApiManager() {
        return mSpiceManager;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
