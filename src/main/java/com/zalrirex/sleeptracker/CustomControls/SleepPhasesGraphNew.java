/*
 * A View that draws a sleep timeline straight onto its own canvas in onDraw. The timeline comes
 * from an array of end-minute and next-state pairs, starting in state 0. updateDataSet stores the
 * array, recomputes the total hours and invalidates. onDraw waits until data exists and the view
 * has a non-zero size, and refreshes cached dimensions through initView whenever the size differs
 * from the cached one. It then draws hour labels in API.fontRegular, shading on odd hour columns,
 * and awake, light and deep segments at full, two-thirds and one-third of the plot height.
 */
package com.zalrirex.sleeptracker.CustomControls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalrirex.sleeptracker.Class.API;

public class SleepPhasesGraphNew extends View {
    private float textSize;
    private float totalTime;
    private float minuteIntervalWidth;
    private float graphArea;
    private float containerWidth;
    private float containerHeight;
    private int[] dataSet;

    private final Paint drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int clrAwake = Color.rgb(108, 244, 211);
    private int clrLightSleep = Color.rgb(15, 200, 214);
    private int clrDeepSleep = Color.rgb(65, 80, 127);
    private int clrBackDark = Color.argb(51,25,25,25);

    public SleepPhasesGraphNew(Context context) {
        super(context);
    }

    public SleepPhasesGraphNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SleepPhasesGraphNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void updateDataSet (int[] newDataSet){
        dataSet = newDataSet;

        // Fewer than three entries give a total of 0, which makes onDraw skip all drawing.
        if(dataSet.length > 2) {
            totalTime = (newDataSet[newDataSet.length - 2] / 60f);
        } else {
            totalTime = 0;
        }

        invalidate();
    }

    /**
     * Needs dataSet to be set already; onDraw only calls this after its null check.
     */
    public void initView() {
        containerWidth = getWidth();
        containerHeight = getHeight();
        if(dataSet.length > 2) {
            totalTime = (dataSet[dataSet.length - 2] / 60f);
        } else {
            totalTime = 0;
        }
        // This is float division, so a zero total gives Infinity rather than an exception, and
        // onDraw draws nothing in that case.
        minuteIntervalWidth = containerWidth / (totalTime * 60f);
        graphArea = containerHeight * 0.78125f;
        textSize = containerHeight * 0.04375f;
    }

    /**
     * The cached sizes start at 0, so the first draw with a valid size always runs initView.
     */
    boolean sizeChanged() {
        if(containerWidth != getWidth() || containerHeight != getHeight() ) {
            return true;
        }
        return false;
    }

    boolean validSize() {
        if(getWidth() > 0 && getHeight() > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Before layout, or before any data arrives, nothing is drawn beyond what super draws.
        if(this.dataSet != null && this.validSize()) {
            if(sizeChanged()) {
                initView();
            }
            if(totalTime > 0) {
                // These locals hide the fields, so they follow the totalTime that updateDataSet
                // just set, even when the size, and so initView, has not changed.
                float hourIntervalWidth = containerWidth / totalTime;
                float minuteIntervalWidth = containerWidth / (totalTime * 60f);
                float graphArea = containerHeight * 0.78125f;

                drawingPaint.setStyle(Paint.Style.FILL);
                drawingPaint.setTypeface(API.fontRegular);
                drawingPaint.setTextSize(textSize * 3);

                //We draw the hour intervals with their corresponding labels
                //according to the data-set that we received, which is previously
                //formatted as per which type of graph we require
                for(int i = 0; i < Math.ceil(totalTime); i++) {
                    drawingPaint.setColor(clrBackDark);
                    // Only whole hours are labelled, in the same translucent colour as the
                    // shading. A total of 2.5 hours gives three columns labelled 01 and 02.
                    if(i < Math.floor(totalTime)) {
                        String hourString;
                        if(i + 1 < 10) {
                            hourString = "0" + (i+1);
                        } else {
                            hourString = (i+1) + "";
                        }
                        float textWidth = drawingPaint.measureText(hourString);
                        canvas.drawText(hourString, (i * hourIntervalWidth) + (hourIntervalWidth/2f) - (textWidth/2f), textSize * 3.5f, drawingPaint);
                    }

                    // Only odd columns are shaded, leaving every other hour transparent.
                    if(i % 2 != 0) {
                        drawingPaint.setColor(clrBackDark);
                        canvas.drawRect(i * hourIntervalWidth, containerHeight - graphArea, (i+1) * hourIntervalWidth, containerHeight, drawingPaint);
                    }
                }

                //We draw each period on the graph according to the data-set format
                drawingPaint.setStyle(Paint.Style.FILL);
                drawingPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                float previousPassedTime = 0f;
                int currentState = 0;
                // Each pair closes the segment in currentState at minute dataSet[i] and sets the
                // next state. {30, 1, 90, 2, 150, 0} draws awake from 0 to 30, light from 30 to 90
                // and deep from 90 to 150. The array must hold whole pairs, since i + 1 is read on
                // every step.
                for(int i = 0; i < dataSet.length; i+=2) {
                    switch(currentState) {
                        case 0: //Awake
                            drawingPaint.setColor(clrAwake);
                            canvas.drawRect(previousPassedTime * minuteIntervalWidth, containerHeight - ((3*graphArea) / 3f), dataSet[i] * minuteIntervalWidth, containerHeight, drawingPaint);
                            break;
                        case 1: //Light Sleep
                            drawingPaint.setColor(clrLightSleep);
                            canvas.drawRect(previousPassedTime * minuteIntervalWidth, containerHeight - ((2*graphArea) / 3f), dataSet[i] * minuteIntervalWidth, containerHeight, drawingPaint);
                            break;
                        case 2: //Deep Sleep
                            drawingPaint.setColor(clrDeepSleep);
                            canvas.drawRect(previousPassedTime * minuteIntervalWidth, containerHeight - ((1*graphArea) / 3f), dataSet[i] * minuteIntervalWidth, containerHeight, drawingPaint);
                            break;
                    }

                    previousPassedTime = dataSet[i];
                    currentState = dataSet[i+1];
                }
            }
        }
    }
}
