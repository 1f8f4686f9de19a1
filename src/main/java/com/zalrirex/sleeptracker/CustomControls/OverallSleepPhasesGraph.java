/*
 * Draws a fixed 24-column stacked bar chart of sleep phases once, at construction, into an
 * offscreen bitmap that is then set on the given ImageView. Each column stacks a full-height awake
 * bar, a light-plus-deep bar and a deep bar. Both arrays are read as fractions of the plot height,
 * so each needs at least 24 entries, with per-slot sums from 0 to 1. Five fixed time labels sit
 * above the bars, and a thin rule runs along the bottom.
 */
package com.zalrirex.sleeptracker.CustomControls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;

public class OverallSleepPhasesGraph {
    private final int clrUnderline = Color.argb(200, 255, 255, 255);
    private final int clrAwake = Color.rgb(65, 80, 127);
    private final int clrLightSleep = Color.rgb(15, 200, 214);
    private final int clrDeepSleep = Color.rgb(108, 244, 211);
    private final int clrTextIndicators = Color.argb(51, 255, 255, 255);

    private ImageView ivContainer;
    private float containerWidth;
    private float containerHeight;
    private float barWidth;
    private float graphLineWidth;
    private float textSize;
    private float[] dataSetLightSleep;
    private float[] dataSetDeepSleep;
    private float totalTime;

    private Bitmap controlBuffer;
    private Canvas controlCanvas;
    private Paint drawingPaint;

    private Typeface mainTypeface;

    public OverallSleepPhasesGraph(ImageView ivContainer, float containerWidth, float containerHeight, float[] dataSetLightSleep, float[] dataSetDeepSleep, Activity parentActivity) {
        this.ivContainer = ivContainer;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
        this.dataSetLightSleep = dataSetLightSleep;
        this.dataSetDeepSleep = dataSetDeepSleep;
        // Columns start every 2.5 bar widths and are one bar wide, so the last right edge is 23 *
        // 2.5 + 1 = 58.5 widths, exactly the container width.
        barWidth = containerWidth / 58.5f;
        // Text is drawn at three times this size, with its baseline at 3.5 times. For a 320 px
        // height that is 42 px text on a 49 px baseline, above a plot starting at 70 px.
        textSize = containerHeight * 0.04375f;
        graphLineWidth = containerWidth / 460f;
        // Keeps the rule visible on containers narrower than 460 px.
        if(graphLineWidth < 1) {
            graphLineWidth = 1;
        }

        controlBuffer = Bitmap.createBitmap((int) containerWidth, (int)containerHeight, Bitmap.Config.ARGB_8888);
        controlCanvas = new Canvas(controlBuffer);
        drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainTypeface = Typeface.createFromAsset(parentActivity.getAssets(), "gillsans.ttf");

        drawGraph();
    }

    private void drawGraph() {
        float graphArea = containerHeight * 0.78125f;

        drawingPaint.setStyle(Paint.Style.FILL);
        drawingPaint.setTypeface(mainTypeface);
        drawingPaint.setTextSize(textSize * 3);

        //We draw the textual labels
        drawingPaint.setColor(clrTextIndicators);
        // The first label is left-aligned at x 0, the last is right-aligned to the edge, and the
        // three between are centred on the quarter points.
        controlCanvas.drawText("17", 0f, textSize * 3.5f, drawingPaint);
        controlCanvas.drawText("22", (containerWidth/4) - (drawingPaint.measureText("22")/2), textSize * 3.5f, drawingPaint);
        controlCanvas.drawText("04", (containerWidth/2) - (drawingPaint.measureText("04")/2), textSize * 3.5f, drawingPaint);
        controlCanvas.drawText("10", (containerWidth*3/4) - (drawingPaint.measureText("10")/2), textSize * 3.5f, drawingPaint);
        controlCanvas.drawText("16", containerWidth - drawingPaint.measureText("16"), textSize * 3.5f, drawingPaint);

        for(int i = 0; i < 24; i++) {
            drawingPaint.setColor(clrAwake);
            controlCanvas.drawRect(i * 2.5f * barWidth, (containerHeight - graphArea),
                    i * 2.5f * barWidth + barWidth, containerHeight, drawingPaint);

            drawingPaint.setColor(clrLightSleep);
            // The light band's top is the summed share: light 0.3 plus deep 0.2 reaches half the
            // plot. The deep bar then covers the lowest 0.2, leaving light showing from 0.2 to
            // 0.5.
            controlCanvas.drawRect(i * 2.5f * barWidth, (containerHeight - ((dataSetLightSleep[i] + dataSetDeepSleep[i]) * graphArea)),
                    i * 2.5f * barWidth + barWidth, containerHeight, drawingPaint);

            // Deep sleep is drawn last, so it sits at the bottom of the stack.
            drawingPaint.setColor(clrDeepSleep);
            controlCanvas.drawRect(i * 2.5f * barWidth, (containerHeight - (dataSetDeepSleep[i] * graphArea)),
                    i * 2.5f * barWidth + barWidth, containerHeight, drawingPaint);
        }

        drawingPaint.setColor(clrUnderline);
        drawingPaint.setStrokeWidth(graphLineWidth);
        // Offsetting by half the stroke keeps the whole line inside the bitmap instead of losing
        // half below the bottom edge.
        controlCanvas.drawLine(0f, containerHeight - (graphLineWidth/2), containerWidth, containerHeight - (graphLineWidth/2), drawingPaint);
        ivContainer.setImageBitmap(controlBuffer);
    }

}
