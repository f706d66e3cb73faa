/*
 * Draws a ring chart with one arc per value given to setParts, each sized by its share of the
 * total and followed by a one-degree white gap. setParts computes the angles and invalidates.
 * onSizeChanged builds the paints, with a stroke one eighth of the view's smaller side. onDraw
 * walks the angles clockwise from the top, and drawPart and drawTrack advance a shared startAngle.
 * Every arc uses the same blue with falling opacity, so earlier parts look stronger.
 */
package com.renterex.lucky.mainservice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HuaView extends View {

    private Paint arcPaint;
    private Paint trackPaint;
    private RectF arcBounds;

    private int viewWidth;
    private int viewHeight;
    private float startAngle = -90f;
    private long[] parts;
    private float gapAngle = 1f;
    private float[] angles;
    private int strokeWidth;
    private int diameter;

    private int partColor = 0xff36a5f4;

    public HuaView(Context context) {
        this(context,null);
    }

    public HuaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HuaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the colour's alpha byte with alpha scaled to 0..255; for alpha 0.5 that gives 127,
     * so the default colour becomes 0x7f36a5f4.
     */
    private int withAlpha(int originalColor, float alpha) {
        int alphaColor = (int) (255 * alpha);
        return alphaColor << 24 | 0x00ffffff & originalColor;
    }

    private void setup() {
        initPaints();
    }

    // Draws the small gap segment that follows each part
    private void drawTrack(Canvas canvas) {
        canvas.drawArc(arcBounds, startAngle, gapAngle, false, trackPaint);
        startAngle += gapAngle;
    }

    private void drawPart(Canvas canvas, float angle, int color) {
        arcPaint.setColor(color);

        // Insetting by the full stroke width keeps the stroke, which is centred on the arc line,
        // inside the view with half a stroke to spare.
        arcBounds.set(strokeWidth, strokeWidth,
                viewWidth-strokeWidth, viewHeight-strokeWidth);
        canvas.drawArc(arcBounds, startAngle, angle, false, arcPaint);

        startAngle += angle;
    }

    private void initPaints() {
        arcBounds = new RectF();
        // For a 400x300 view the diameter is 300, so the stroke is 37 px after truncating 37.5.
        strokeWidth = (int)(diameter * 1f / 8f);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.WHITE);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
    }

    private void computeAngles() {
        angles = new float[parts.length];

        long sum = 0;
        for (long part : parts) {
            sum += part;
        }

        // Each part is followed by one gap, so n parts leave 360 minus n degrees for the arcs
        // themselves.
        float totalAngles = 360f - parts.length * gapAngle;
        for (int i = 0; i < angles.length; i++) {
            // Each part gets its fraction of the remaining angle. For parts {1,3}, 358 degrees
            // splits into 89.5 and 268.5. Parts that are all zero share it equally.
            angles[i] = sum == 0 ? totalAngles / parts.length : parts[i]*1f/sum * totalAngles;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setParts has supplied values.
        if(parts == null){
            return;
        }

        // startAngle is advanced while drawing, so it is reset to the top on every pass.
        startAngle = -90;
        float alpha = 1;
        // With three parts the alphas are 1, 0.75 and 0.5. The step divides by one more than the
        // count, so the last part never becomes fully transparent.
        float alphaDecrement = 1f / (angles.length + 1);

        for (float angle : angles) {
            drawPart(canvas, angle, withAlpha(partColor, alpha));
            drawTrack(canvas);
            alpha -= alphaDecrement;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        diameter = Math.min(viewWidth, viewHeight);
        // Paints and arcBounds depend on the size, so they are rebuilt on every size change before
        // onDraw uses them.
        setup();
    }

    public void setParts(long[] parts) {
        // An empty array becomes four equal parts, which draw as four 89-degree arcs.
        this.parts = parts.length == 0 ? new long[]{1, 1, 1, 1} : parts;
        computeAngles();
        invalidate();
    }
}
