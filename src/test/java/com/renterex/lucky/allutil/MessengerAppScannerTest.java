/*
 * Checks that the messenger scan reports an empty list when the only messenger package has no
 * launcher activity and the launchable package is not a messenger.
 */
package com.renterex.lucky.allutil;

import android.os.Looper;

import com.renterex.lucky.LuckyTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessengerAppScannerTest {

    private LinkedList<NPacBean> result;

    @Test
    public void findsNoMessengerAmongOtherAppsOrMessengersThatCannotBeLaunched() throws Exception {
        LuckyTestSupport.install("com.example.notes", "Notes", true);
        LuckyTestSupport.install("com.viber.voip", "Viber", false);
        new MessengerAppScanner().scanAsync(RuntimeEnvironment.getApplication(), new ScanCallbacks.ScanResultListener() {
            @Override
            public void onScanComplete(LinkedList<NPacBean> found) {
                // The result is delivered on the main looper, not on the thread that scanned.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result = found;
            }
        });
        // Gives the scan real time to finish; pumpUntil stops after about 20 seconds, and if no
        // callback came by then result is still null and the last assertion fails.
        LuckyTestSupport.pumpUntil(new LuckyTestSupport.Check() {
            public boolean done() {
                return result != null;
            }
        });
        assertTrue(result.isEmpty());
    }
}
