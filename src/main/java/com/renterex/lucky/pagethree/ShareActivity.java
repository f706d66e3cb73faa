/*
 * A page view, inflated from page_about through create. It offers sharing the app's store link
 * through a chooser and opening a privacy policy page. create stores the Context and calls
 * bindClicks, which attaches both listeners, and the clicks start activities from that stored
 * Context. loadAds fills one native ad container with the third placement.
 */
package com.renterex.lucky.pagethree;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.inter.luckylib.mainapp.LuckyApplication;
import com.inter.luckylib.withadsbasic.AdEventKeys;
import com.inter.luckylib.withadsbasic.AdWaterfall;
import com.renterex.lucky.R;

public class ShareActivity extends LinearLayout {

    /**
     * The Context this page was created with; shareApp and the clicks start activities from it.
     */
    private Context context;
    private RelativeLayout shareButton;
    private RelativeLayout policyButton;
    private RelativeLayout adxNativeLayout;

    public static ShareActivity create(Context context) {
        ShareActivity view =
                (ShareActivity)inflate(context, R.layout.page_about, null);
        // Set again after inflation so the field holds the Context passed to create, which the
        // listeners later use.
        view.context = context;
        view.bindClicks();
        return view;
    }

    public ShareActivity(Context context) {
        super(context);
        this.context = context;
    }

    public ShareActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ShareActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "VideoCall");
        // The shared text is a store address built from the stored Context's package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(shareIntent, "Shearing Option"));
    }

    public void bindClicks() {
        shareButton = (RelativeLayout)findViewById(R.id.about_email_us);
        // The policy listener goes on the row with id about_mail_us and the share listener on
        // about_email_us.
        policyButton = (RelativeLayout)findViewById(R.id.about_mail_us);
        // create calls this once after inflation; calling it again only replaces both listeners.
        policyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://privacy-policy.example/");
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
    }

    public void loadAds() {
        // Looked up on each call, so this must run after the page is inflated.
        adxNativeLayout = (RelativeLayout) findViewById(R.id.rl_about_adx_native);
        AdWaterfall.getInstance().
                loadNative(LuckyApplication.appContext,adxNativeLayout,0, AdEventKeys.thirdPlacement);
    }
}
