/*
 * Renders a timeline of sleep states into an offscreen bitmap shown by an ImageView, and redraws
 * whenever updateDataSet supplies new data. The data is a flat array of pairs: each even entry is
 * the minute where the current segment ends, and the odd entry after it is the state of the next
 * segment, starting from state 0. The final end minute gives the total hours, which set the
 * horizontal scale, the number of shaded hour columns and the labels. Awake, light and deep
 * segments fill the full, two-thirds and one-third height of the plot.
 */
package com.zalrirex.sleeptracker.CustomControls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.widget.ImageView;

public class SleepPhasesGraph {
    private final int clrBackLight = Color.argb(51, 255, 255, 255);
    private final int clrBackDark = Color.argb(25, 255, 255, 255);
    private final int clrAwake = Color.rgb(65, 80, 127);
    private final int clrLightSleep = Color.rgb(15, 200, 214);
    private final int clrDeepSleep = Color.rgb(108, 244, 211);
    private final int clrTextIndicators = Color.argb(51, 255, 255, 255);

    private ImageView ivContainer;
    private float containerWidth;
    private float containerHeight;
    private float totalTime;
    private float textSize;

    private Bitmap controlBuffer;
    private Canvas controlCanvas;
    private Paint drawingPaint;

    private Typeface mainTypeface;

    private int[] dataSet;

    public SleepPhasesGraph(ImageView ivContainer, float containerWidth, float containerHeight, int[] dataSet, Activity parentActivity) {
        this.ivContainer = ivContainer;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
        this.dataSet = dataSet;

        //We try getting the last time entry on the data-set, which is the total amount of time
        //slept and we convert that to hours, so we know how to label the x-axis
        if(dataSet.length > 2) {
            totalTime = (dataSet[dataSet.length - 2] / 60f);
        } else {
            totalTime = 0;
        }

        textSize = containerHeight * 0.04375f;

        controlBuffer = Bitmap.createBitmap((int) containerWidth, (int)containerHeight, Bitmap.Config.ARGB_8888);
        controlCanvas = new Canvas(controlBuffer);
        drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainTypeface = Typeface.createFromAsset(parentActivity.getAssets(), "gillsans.ttf");

        drawGraph();
    }

    public void updateDataSet(int[] newDataSet) {
        dataSet = newDataSet;

        // A zero total skips drawing without clearing, so the graph drawn before stays on screen.
        if(dataSet.length > 2) {
            totalTime = (newDataSet[newDataSet.length - 2] / 60f);
        } else {
            totalTime = 0;
        }

        drawGraph();
    }

    private void drawGraph() {
        // This check also keeps the widths below from dividing by zero.
        if(totalTime > 0) {
            float hourIntervalWidth = containerWidth / totalTime;
            float minuteIntervalWidth = containerWidth / (totalTime * 60f);
            float graphArea = containerHeight * 0.78125f;

            drawingPaint.setStyle(Paint.Style.FILL);
            drawingPaint.setTypeface(mainTypeface);
            drawingPaint.setTextSize(textSize * 3);

            //First we clear the canvas
            controlCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            //We draw the hour intervals with their corresponding labels
            //according to the data-set that we received, which is previously
            //formatted as per which type of graph we require
            for(int i = 0; i < Math.ceil(totalTime); i++) {
                drawingPaint.setColor(clrTextIndicators);
                // Only whole hours get a label, centred in their column. A total of 2.5 hours
                // gives three columns labelled 01 and 02; the third column reaches past the right
                // edge, where the bitmap clips it.
                if(i < Math.floor(totalTime)) {
                    String hourString;
                    if(i + 1 < 10) {
                        hourString = "0" + (i+1);
                    } else {
                        hourString = (i+1) + "";
                    }
                    float textWidth = drawingPaint.measureText(hourString);
                    controlCanvas.drawText(hourString, (i * hourIntervalWidth) + (hourIntervalWidth/2f) - (textWidth/2f), textSize * 3.5f, drawingPaint);
                }

                // Even columns use alpha 25 and odd columns alpha 51, so neighbouring hours
                // alternate.
                if(i % 2 == 0) {
                    drawingPaint.setColor(clrBackDark);
                } else {
                    drawingPaint.setColor(clrBackLight);
                }

                controlCanvas.drawRect(i * hourIntervalWidth, containerHeight - graphArea, (i+1) * hourIntervalWidth, containerHeight, drawingPaint);
            }

            //We draw each period on the graph according to the data-set format
            drawingPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            float previousPassedTime = 0f;
            int currentState = 0;
            // The array must hold whole pairs, since each step also reads i + 1.
            for(int i = 0; i < dataSet.length; i+=2) {
                // A state other than 0 to 2 draws nothing, but the time cursor still advances past
                // it.
                switch(currentState) {
                    case 0: //Awake
                        drawingPaint.setColor(clrAwake);
                        controlCanvas.drawRect(previousPassedTime * minuteIntervalWidth, containerHeight - ((3*graphArea) / 3f), dataSet[i] * minuteIntervalWidth, containerHeight, drawingPaint);
                        break;
                    case 1: //Light Sleep
                        drawingPaint.setColor(clrLightSleep);
                        controlCanvas.drawRect(previousPassedTime * minuteIntervalWidth, containerHeight - ((2*graphArea) / 3f), dataSet[i] * minuteIntervalWidth, containerHeight, drawingPaint);
                        break;
                    case 2: //Deep Sleep
                        drawingPaint.setColor(clrDeepSleep);
                        controlCanvas.drawRect(previousPassedTime * minuteIntervalWidth, containerHeight - ((1*graphArea) / 3f), dataSet[i] * minuteIntervalWidth, containerHeight, drawingPaint);
                        break;
                }

                // For {30, 1, 90, 2, 150, 0} this draws awake from 0 to 30, light from 30 to 90
                // and deep from 90 to 150. The trailing state is read but never drawn.
                previousPassedTime = dataSet[i];
                currentState = dataSet[i+1];
            }

            ivContainer.setImageBitmap(controlBuffer);
        }
    }
}
