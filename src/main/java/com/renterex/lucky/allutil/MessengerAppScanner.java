package com.renterex.lucky.allutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.renterex.lucky.R;

import java.util.LinkedList;

/**
 * Finds the installed messenger apps that can be launched, among the package names of the
 * messenger_packages array. The scan runs on its own thread; the result comes back on the main
 * thread.
 */
public class MessengerAppScanner {

    public void scanAsync(final Context context, final ScanCallbacks.ScanResultListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A new thread for each call, so two calls scan in parallel and both deliver.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LinkedList<NPacBean> result = scan(context);
                // Delivered on the main looper, so the listener may touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanComplete(result);
                    }
                });
            }
        }).start();
    }

    private LinkedList<NPacBean> scan(Context context) {
        PackageManager pm = context.getPackageManager();
        LinkedList<NPacBean> result = new LinkedList<>();
        // The result keeps the order of the array. A package that is not installed has no launch
        // intent either, so the check below skips it.
        for (String packageName : context.getResources().getStringArray(R.array.messenger_packages)) {
            // An app with no launcher activity could not be opened from the list, so it is left out.
            if (pm.getLaunchIntentForPackage(packageName) == null) {
                continue;
            }
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                result.add(new NPacBean(pm.getApplicationLabel(info), pm.getApplicationIcon(info), packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled between the two calls.
            }
        }
        return result;
    }
}
