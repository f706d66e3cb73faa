package com.inter.luckylib.huo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where the charging and Wi-Fi screens go on leaving: opens the app's launch screen with extra
 * "from" = "outapp", so it asks for the interstitial of the other placement, and finishes.
 */
public class PackageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.putExtra("from", "outapp");
        startActivity(intent);
        // Finishes right after starting the launch screen, so this activity does not stay in the
        // back stack.
        finish();
    }
}
