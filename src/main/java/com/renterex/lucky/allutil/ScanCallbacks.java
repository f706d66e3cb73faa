package com.renterex.lucky.allutil;

import java.util.LinkedList;

/**
 * Callbacks of MessengerAppScanner.
 */
public class ScanCallbacks {

    /**
     * A nested interface, so callers name it ScanCallbacks.ScanResultListener.
     */
    public interface ScanResultListener {
        /**
         * Called on the main thread with the messenger apps found, in the order of the package list.
         */
        void onScanComplete(LinkedList<NPacBean> result);
    }
}
