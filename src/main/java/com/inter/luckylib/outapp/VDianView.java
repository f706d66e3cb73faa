package com.inter.luckylib.outapp;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Battery of the charging screen: a grey body with a green fill clipped from the left to the
 * level of clipDrawable (0 to 10000). start() lets the fill run up to full again and again.
 */
public class VDianView extends View {
    public ClipDrawable clipDrawable;
    private boolean running;
    private int startLevel;
    /**
     * Raises the fill by 5% every 100 ms; past full it starts again from the level start() found.
     */
    private Runnable step = new Runnable() {
        @Override
        public void run() {
            // 500 of 10000 is 5%. From 9600 the next step would be 10100, past full, so the fill
            // drops back to startLevel. If start() found 10000, every step resets to 10000 and the
            // fill stays full.
            int level = clipDrawable.getLevel() + 500;
            clipDrawable.setLevel(level > 10000 ? startLevel : level);
            // Reposts itself, so it keeps running until stop() removes it.
            postDelayed(this, 100);
        }
    };

    public VDianView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipDrawable = new ClipDrawable(new ColorDrawable(0xFF4CAF50), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // Later layers draw on top, so the green clip covers the grey body.
        setBackgroundDrawable(new LayerDrawable(new Drawable[]{new ColorDrawable(0xFF616161), clipDrawable}));
    }

    /**
     * Starts the fill animation from the current level; a call while it runs changes nothing.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        // Kept so that each pass restarts where the fill stood at start(), not from empty.
        startLevel = clipDrawable.getLevel();
        postDelayed(step, 100);
    }

    /**
     * Ends the animation; the fill stays where it was.
     */
    public void stop() {
        running = false;
        removeCallbacks(step);
    }
}
