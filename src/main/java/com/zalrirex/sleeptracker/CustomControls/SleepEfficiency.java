/*
 * Animates a filled bar growing from empty to progressValue of the control width, easing out along
 * a quarter sine over 30 frames. It reports the percentage shown through valueUpdatedCallback on
 * each frame.
 */
package com.zalrirex.sleeptracker.CustomControls;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class SleepEfficiency extends MexiAnimation {
    private int clrUnfilled = Color.argb(255, 207, 167, 205);
    private int clrFilled = Color.argb(255, 108, 244, 211);

    private float controlWidth;
    private float controlHeight;
    private ImageView ivContainer;
    private float progressValue;

    private Paint drawingPaint;

    public SleepEfficiency(float controlWidth, float controlHeight, ImageView ivContainer, float progressValue) {
        super((int) controlWidth, (int) controlHeight, false, 1.0f, ivContainer);
        // With a step of 1 the run draws 31 frames, about half a second at 16 ms per tick, then
        // stops.
        setFrameCount(30f);

        this.controlWidth = controlWidth;
        this.controlHeight = controlHeight;
        this.ivContainer = ivContainer;
        this.progressValue = progressValue;
        drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void drawFrame(Canvas cvGraph) {
        // Goes from 0 to 1 along a quarter sine; frame 15 of 30 gives sin(pi/4), about 0.71.
        float animationProgress = (float)Math.sin((Math.PI * getAnimationFrame()) / (2f * getFrameCount()));

        drawingPaint.setColor(clrUnfilled);
        cvGraph.drawRect(0f, 0f, controlWidth, controlHeight, drawingPaint);

        drawingPaint.setColor(clrFilled);
        cvGraph.drawRect(0f, 0f, controlWidth * progressValue * animationProgress, controlHeight, drawingPaint);

        try {
            // The cast truncates. Any exception, including one from a callback that was never set,
            // is ignored.
            valueUpdatedCallback.valueUpdated((int)(progressValue * animationProgress * 100f));
        } catch(Exception e) { }
    }

    public ValueUpdatedCallback valueUpdatedCallback;

    public interface ValueUpdatedCallback {
        void valueUpdated(int value);
    }
}
