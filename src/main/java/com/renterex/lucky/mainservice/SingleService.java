package com.renterex.lucky.mainservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renterex.lucky.allutil.ClickRanker;
import com.renterex.lucky.allutil.MessengerAppScanner;
import com.renterex.lucky.allutil.NPacBean;
import com.renterex.lucky.allutil.ScanCallbacks;

import java.util.LinkedList;
import java.util.List;

/**
 * Bound service that holds the list of messenger apps found by a scan started in onCreate.
 */
public class SingleService extends Service {

    private List<NPacBean> apps = new LinkedList<>();
    private ClickRanker appManager = new ClickRanker();
    private List<NPacBean> cachedApps;

    public List<NPacBean> getApps() {
        return apps;
    }

    /**
     * The first call, and the first after the scan delivers, ranks the current app list and keeps
     * the result. Later calls return that same ranked list and only ask the ranker to refresh.
     */
    public List<NPacBean> getAllApps() {
        if (cachedApps == null) {
            cachedApps = appManager.rank(this, apps);
        } else {
            appManager.refresh(this);
        }
        return cachedApps;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public SingleService getService() {
            return SingleService.this;
        }
    }

    @Override
    public void onCreate() {
        // The scan is asynchronous. Until it completes, apps stays the empty list created with the
        // field.
        new MessengerAppScanner().scanAsync(this, new ScanCallbacks.ScanResultListener() {
            @Override
            public void onScanComplete(LinkedList<NPacBean> result) {
                // The result replaces the list, so a reference returned by an earlier getApps call
                // keeps the old list. The next getAllApps ranks the new list.
                apps = result;
                cachedApps = null;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
