package com.inter.luckylib.support;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

/**
 * Measures the download speed once a second from the growth of TrafficStats.getTotalRxBytes()
 * and sends it to the handler as Message what 100, obj the text such as "12 KB/s".
 */
public class NetSpeedMonitor {
    private Handler handler;
    private long lastRxBytes;

    public NetSpeedMonitor(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * The first speed is sent one second after this call; it then repeats every second.
     */
    public void start() {
        // The baseline for the first tick, so that tick counts only the second after start().
        lastRxBytes = TrafficStats.getTotalRxBytes();
        handler.postDelayed(tick, 1000);
    }

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            long rxBytes = TrafficStats.getTotalRxBytes();
            // Bytes received since the last tick, in whole KB; 30720 bytes gives 30, and 1023
            // bytes gives 0.
            long speed = (rxBytes - lastRxBytes) / 1024;
            lastRxBytes = rxBytes;
            Message msg = handler.obtainMessage(100, speed + " KB/s");
            handler.sendMessage(msg);
            // Reposts itself every second; the class has no call that stops it.
            handler.postDelayed(tick, 1000);
        }
    };
}
