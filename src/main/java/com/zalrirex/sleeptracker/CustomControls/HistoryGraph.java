/*
 * Renders a sleep history chart of two index-aligned series, an efficiency fraction shown as a
 * percentage and a duration shown as hours and minutes, into an offscreen bitmap that is then
 * given to an ImageView. The constructor stores three pairs of series and makes the first pair
 * active. redrawControl takes a continuous value: the value picks the pair, and its fractional
 * part drives a grow-in scale. It reruns initStates and switchIndicators only when the pair
 * changes, because initStates fixes the layout sizes, the min/max bounds and the shifted plot
 * arrays that both drawing methods read. Pairs with more than seven entries are drawn as filled
 * line graphs, and shorter ones as paired bars, each with info tags for the index chosen through
 * setIndexOfSelectedItem.
 */
package com.zalrirex.sleeptracker.CustomControls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.widget.ImageView;

/**
 * One instance owns one bitmap and one ImageView. Each draw method starts with drawColor, so every
 * redraw repaints the whole bitmap rather than patching it.
 */
public class HistoryGraph{

    // GRAPH CONSTANTS
    private float graphHeight;
    /**
     * Left and right margin, a ninth of the container width; index i is drawn at x = graphOffset +
     * i * graphPointSpacing.
     */
    private float graphOffset;
    /**
     * Each bar of a pair is centred this far to one side of the shared x. With width 900 this is
     * about 11.19 and a bar is about 16.88 wide, so the two bars leave a gap of about 5.5 px.
     */
    private float graphNeighborSpacing;
    private float graphBarWidth;
    private float graphUnitsFontSize;
    private float graphLineWidth;
    /**
     * Recomputed by each draw method as the plot width over dataSetSize - 1, so the first entry
     * sits on the left margin and the last on the right.
     */
    private float graphPointSpacing;
    /**
     * Pixels per unit of the efficiency range; multiplied by a plot value it gives the height
     * above the lowest plotted level.
     */
    private float spacingEfficiencyUnitY;
    private float spacingDurationUnitY;
    /**
     * A sixth of graphHeight: the gap between the baseline and the level where the minimum value
     * is drawn.
     */
    private float valueOffset;
    private Typeface mainTypeface;

    // COLOR CONSTANTS
    private int clrBackground;
    private int clrForeground;
    private int clrEfficiencyLine;
    private int clrDurationLine;
    private int clrTextColor;

    // GRAPH DATA
    private float currentProgressValue;
    /**
     * Length of the active efficiency series. The duration series is read with the same bounds, so
     * it must be at least as long.
     */
    private int dataSetSize;
    private float minEfficiencyValue;
    private float maxEfficiencyValue;
    private float minDurationValue;
    private float maxDurationValue;
    /**
     * Each entry is the raw value minus the current minimum. Zero entries therefore become
     * negative and are drawn below the minimum level.
     */
    private float[] plotEfficiencyData;
    private float[] plotDurationData;
    private float[] weeklyDataSetEfficiency;
    private float[] weeklyDataSetDuration;
    private float[] monthlyDataSetEfficiency;
    private float[] monthlyDataSetDuration;
    private float[] yearlyDataSetEfficiency;
    private float[] yearlyDataSetDuration;
    private float[] dataSetEfficiency;
    private float[] dataSetDuration;

    private float containerHeight;
    private float containerWidth;
    /**
     * Index whose info tags are drawn. initStates pulls it down when a new pair is shorter.
     */
    private int selectedTagIndex;
    /**
     * Active pair: 0, 1 or 2. redrawControl compares against it so that bounds and labels are
     * rebuilt only on a change.
     */
    private int currentDataSet;

    private ImageView ivContainer;
    /**
     * Axis labels. The bar graph places one at each data x; the line graph spreads them evenly
     * across the plot width.
     */
    private String[] intervalUnits;
    /**
     * Offscreen ARGB bitmap sized to the container; controlCanvas draws into it, and the ImageView
     * is given it after each redraw.
     */
    private Bitmap controlBuffer;
    private Canvas controlCanvas;

    /**
     * Stores the array references as given, without copying, and prepares the first pair. Every
     * array must be non-empty, because initStates reads index 0 of the active pair.
     */
    public HistoryGraph(float efficiencyHistory[],
                        float durationHistory[],
                        float efficiencyWeeklyHistory[],
                        float durationWeeklyHistory[],
                        float efficiencyMonthlyHistory[],
                        float durationMonthlyHistory[],
                        int canvasWidth,
                        int canvasHeight,
                        ImageView historyGraph,
                        Context runningActivity)
    {

        // INITIALIZE COLORS
        clrBackground = Color.argb(255, 185, 131, 182);
        clrForeground = Color.argb(255, 255, 255, 255);
        clrEfficiencyLine = Color.argb(255, 255, 255, 255);
        clrDurationLine = Color.argb(255, 108, 244, 211);
        clrTextColor = Color.argb(255, 63, 75, 136);

        // INITIALIZE DATA SETS
        this.dataSetSize = efficiencyHistory.length;
        // These plot arrays are replaced by initStates at the end of the constructor.
        this.plotEfficiencyData = new float[this.dataSetSize];
        this.plotDurationData = new float[this.dataSetSize];
        this.weeklyDataSetEfficiency = efficiencyHistory;
        this.weeklyDataSetDuration = durationHistory;
        this.monthlyDataSetEfficiency = efficiencyWeeklyHistory;
        this.monthlyDataSetDuration = durationWeeklyHistory;
        this.yearlyDataSetEfficiency = efficiencyMonthlyHistory;
        this.yearlyDataSetDuration = durationMonthlyHistory;
        // The first pair starts active, matching currentDataSet 0.
        this.dataSetEfficiency = this.weeklyDataSetEfficiency;
        this.dataSetDuration = this.weeklyDataSetDuration;

        // INITIALIZE TAG INDEX & CONTAINER PROPERTIES
        this.containerHeight = canvasHeight;
        this.containerWidth = canvasWidth;
        // Starts at index 1, so the first pair needs at least two entries for the initial tag to
        // point at a real entry.
        this.selectedTagIndex = 1;
        this.currentDataSet = 0;
        this.ivContainer = historyGraph;

        // INITIALIZE BITMAP
        controlBuffer = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        // All drawing goes through this canvas into controlBuffer.
        controlCanvas = new Canvas(controlBuffer);

        // INITIALIZE DATE UNITS
        intervalUnits = "S M T W T F S".split(" ");

        // INITIALIZE TYPEFACE
        this.mainTypeface = Typeface.createFromAsset(runningActivity.getAssets(), "gillsans.ttf");

        // INITIALIZE GRAPH STATES
        this.initStates();
    }

    public void redrawControl(float normalizedValue) {
        // drops to 0 at each half-step and returns to 1 at whole steps, animating the switch between data sets
        this.currentProgressValue = 2 * Math.abs((normalizedValue % 1.0f) - 0.5f);

        // Values below 0.5 select pair 0, values in [0.5, 1.5) select pair 1, and anything higher
        // selects pair 2. Each switch happens at a half-step, where the scale above is 0. For
        // example, at 0.5 the chart is flat and the new pair grows in from there, reaching full
        // height at 1.0.
        int newDataSet;
        if(normalizedValue < 0.5)
            newDataSet = 0;
        else if(0.5 <= normalizedValue && normalizedValue < 1.5)
            newDataSet = 1;
        else
            newDataSet = 2;

        // Skipping this block while the pair is unchanged keeps the bounds and labels stable
        // during the animation.
        if(newDataSet != this.currentDataSet)
        {
            this.currentDataSet = newDataSet;

            if (this.currentDataSet == 0) {
                this.dataSetEfficiency = this.weeklyDataSetEfficiency;
                this.dataSetDuration = this.weeklyDataSetDuration;
                this.dataSetSize = this.weeklyDataSetEfficiency.length;
            } else if (this.currentDataSet == 1) {
                this.dataSetEfficiency = this.monthlyDataSetEfficiency;
                this.dataSetDuration = this.monthlyDataSetDuration;
                this.dataSetSize = this.monthlyDataSetEfficiency.length;
            } else {
                this.dataSetEfficiency = this.yearlyDataSetEfficiency;
                this.dataSetDuration = this.yearlyDataSetDuration;
                this.dataSetSize = this.yearlyDataSetEfficiency.length;
            }

            // Rebuilds the bounds and plot arrays for the new series and clamps selectedTagIndex
            // before anything is drawn from them.
            this.initStates();
            this.switchIndicators(newDataSet);
        }

        // Line graph for more than seven entries, bar graph otherwise.
        if(this.dataSetDuration.length > 7)
            this.drawAverageLineGraph();
        else
            this.drawAverageBarGraph();

        // The bitmap is handed over only after it is fully drawn.
        this.ivContainer.setImageBitmap(this.controlBuffer);
    }

    /**
     * Pair 0 gets one letter per entry. The other pairs get six numeric labels: 1, then five
     * multiples of a fifth of the length.
     */
    private void switchIndicators(int selectedDataSet)
    {
        if(selectedDataSet == 0)
            intervalUnits = "S M T W T F S".split(" ");
        else {
            // Integer division: a length of 30 gives 6 and labels "1 6 12 18 24 30"; a length of
            // 12 gives 2 and labels "1 2 4 6 8 10".
            int splitIntervals = this.dataSetEfficiency.length / 5;
            String tmpIndicators = "1 ";
            for (int i = 1; i < 6; i++) {
                tmpIndicators += String.valueOf(i * splitIntervals);
                if (i < 5)
                    tmpIndicators += " ";
            }
            intervalUnits = tmpIndicators.split(" ");
        }
    }

    /**
     * Must run whenever the active series or dataSetSize changes, since both draw methods and the
     * tag code read every value it sets.
     */
    private void initStates() {
        // Layout sizes are fixed fractions of the container. For example, a width of 900 gives a
        // margin of 100, a neighbour spacing of about 11.19 and a bar width of about 16.88; a
        // height of 469.2 gives graphHeight 369.2 and a font size of about 49.2.
        this.graphOffset = containerWidth / 9.0f;
        this.graphNeighborSpacing = containerWidth / 80.43f;
        this.graphHeight = containerHeight - (containerHeight / 4.692f);
        this.graphUnitsFontSize = this.graphHeight / 7.5f;
        this.graphBarWidth = containerWidth / 53.33f;
        this.graphLineWidth = containerWidth / 460.0f;

        // Narrow containers would give hairline strokes; a width of 400 gives about 0.87, raised
        // here to 1.
        if(this.graphLineWidth < 1.0f)
            this.graphLineWidth = 1.0f;

        // Fallback seeds if the loop below finds no non-zero efficiency.
        this.maxEfficiencyValue = dataSetEfficiency[0];
        this.minEfficiencyValue = dataSetEfficiency[0];
        this.minDurationValue = dataSetDuration[0];
        this.maxDurationValue = dataSetDuration[0];
        this.plotEfficiencyData = new float[dataSetSize];
        this.plotDurationData = new float[dataSetSize];

        // Keeps the tag index inside the new series when switching to a shorter one.
        if(this.selectedTagIndex > (this.dataSetSize - 1))
            this.selectedTagIndex = this.dataSetSize - 1;

        int i;
        // Seeds both bounds from the first entry with non-zero efficiency, so leading zero entries
        // do not become the minimum.
        for (i = 0; i < this.dataSetSize; i++) {
            if(dataSetEfficiency[i] != 0) {
                this.maxEfficiencyValue = dataSetEfficiency[i];
                this.minEfficiencyValue = dataSetEfficiency[i];
                // A missed night is zero in both series, so the first night with data seeds both.
                this.maxDurationValue = dataSetDuration[i];
                this.minDurationValue = dataSetDuration[i];
                break;
            }
            else if(dataSetEfficiency[i] != 0) {
                this.maxDurationValue = dataSetDuration[i];
                this.minDurationValue = dataSetDuration[i];
                break;
            }
        }

        // Right after seeding, max and min are equal, so this halving applies every time: the
        // minimum starts at half the seed value. For a non-zero seed this keeps the range, and so
        // the divisor below, above zero.
        if(this.maxEfficiencyValue == this.minEfficiencyValue)
            this.minEfficiencyValue = this.maxEfficiencyValue * 0.5f;
        if(this.maxDurationValue == this.minDurationValue)
            this.minDurationValue = this.maxDurationValue * 0.5f;

        // Widens the bounds while ignoring zero entries. For efficiencies [0, 0.8, 0.6, 0.9], the
        // seed is 0.8 and min becomes 0.4; then max rises to 0.9, while 0.6 is not below 0.4, so
        // the range ends at 0.5.
        for(i=0; i < this.dataSetSize; i++)
        {
            if (dataSetEfficiency[i] < this.minEfficiencyValue && dataSetEfficiency[i] != 0)
                this.minEfficiencyValue = dataSetEfficiency[i];
            if (dataSetEfficiency[i] > this.maxEfficiencyValue && dataSetEfficiency[i] != 0)
                this.maxEfficiencyValue = dataSetEfficiency[i];
            if (dataSetDuration[i] < this.minDurationValue && dataSetDuration[i] != 0)
                this.minDurationValue = dataSetDuration[i];
            if (dataSetDuration[i] > this.maxDurationValue && dataSetDuration[i] != 0)
                this.maxDurationValue = dataSetDuration[i];
        }

        // Shifting by the minimum makes the minimum plot at height 0, on the valueOffset level.
        for(i=0; i < this.dataSetSize; i++)
            this.plotEfficiencyData[i] = dataSetEfficiency[i] - this.minEfficiencyValue;

        for(i=0; i < this.dataSetSize; i++)
            this.plotDurationData[i] = dataSetDuration[i] - this.minDurationValue;

        // With graphHeight 600, valueOffset is 100 and the value band is 600 - 250 = 350 px. The
        // minimum is drawn at y = 500 and the maximum at y = 150, leaving room above for the tags.
        this.valueOffset = this.graphHeight / 6.0f;
        this.spacingEfficiencyUnitY = (this.graphHeight - this.valueOffset * 2.5f) / (this.maxEfficiencyValue - this.minEfficiencyValue);
        this.spacingDurationUnitY = (this.graphHeight - this.valueOffset * 2.5f) / (this.maxDurationValue - this.minDurationValue);
    }

    /**
     * Draws in layers: gradient fills, solid strokes, background-coloured erasures over missed
     * entries, dashed bridges across them, point markers, axis labels and finally the tags. Later
     * layers rely on painting over earlier ones.
     */
    private void drawAverageLineGraph() {
        // INITIALIZE CANVAS
        Paint cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        controlCanvas.drawColor(clrBackground);

        // INITIALIZE STYLE
        cPaint.setStyle(Paint.Style.STROKE);
        cPaint.setTextSize(this.graphUnitsFontSize);
        cPaint.setTypeface(mainTypeface);

        // DRAW GRAPH & GRADIENT
        cPaint.setColor(this.clrDurationLine);

        // Needs at least two entries. With width 900, margin 100 and 30 entries, points are 700 /
        // 29, about 24.1 px apart.
        this.graphPointSpacing = (this.containerWidth - 2 * graphOffset) / (this.dataSetSize - 1);

        Path pathEfficiency = new Path();
        Path pathDuration = new Path();
        // Both paths start and end on the baseline, so they enclose an area that the gradient can
        // fill.
        pathEfficiency.moveTo(graphOffset, this.graphHeight);
        pathDuration.moveTo(graphOffset, this.graphHeight);

        int i;
        for (i = 0; i < this.dataSetSize; i++) {
            // STRAIGHT SEGMENTS BETWEEN DATA POINTS
            pathEfficiency.lineTo(graphOffset + i * graphPointSpacing,
                    this.graphHeight - valueOffset - spacingEfficiencyUnitY * this.plotEfficiencyData[i] * this.currentProgressValue);
            pathDuration.lineTo(graphOffset + i * graphPointSpacing,
                    this.graphHeight - valueOffset - spacingDurationUnitY * this.plotDurationData[i] * this.currentProgressValue);
        }

        pathEfficiency.lineTo(this.graphOffset + (dataSetSize - 1) * this.graphPointSpacing, this.graphHeight);
        pathDuration.lineTo(this.graphOffset + (dataSetSize - 1) * this.graphPointSpacing, this.graphHeight);

        // CREATE GRADIENT REFERENCE
        final int[] colorArray = {
                Color.argb(100,255,255,255),
                Color.argb(0,255,255,255),
        };

        // DRAW GRADIENT
        cPaint.setStyle(Paint.Style.FILL);
        // Each fill fades from alpha 100 at the height of its series maximum to fully transparent
        // at the baseline. The gradient ends move with the animation scale.
        Shader efficiencyShader =
                new LinearGradient(this.containerWidth/2,
                        this.graphHeight - this.valueOffset - (this.spacingEfficiencyUnitY * (this.maxEfficiencyValue - this.minEfficiencyValue) * this.currentProgressValue),
                        this.containerWidth/2,
                        this.graphHeight,
                        colorArray,
                        null, Shader.TileMode.REPEAT);
        cPaint.setShader(efficiencyShader);
        controlCanvas.drawPath(pathEfficiency, cPaint);

        Shader durationShader =
                new LinearGradient(this.containerWidth/2,
                        this.graphHeight - this.valueOffset - (this.spacingDurationUnitY * (this.maxDurationValue - this.minDurationValue) * this.currentProgressValue),
                        this.containerWidth/2,
                        this.graphHeight,
                        colorArray,
                        null, Shader.TileMode.REPEAT);
        cPaint.setShader(durationShader);
        controlCanvas.drawPath(pathDuration, cPaint);

        // DRAW LINES
        cPaint.setShader(null);
        cPaint.setStrokeWidth(this.graphLineWidth * 2);
        cPaint.setStyle(Paint.Style.STROKE);

        cPaint.setColor(this.clrEfficiencyLine);
        controlCanvas.drawPath(pathEfficiency, cPaint);
        cPaint.setColor(this.clrDurationLine);
        controlCanvas.drawPath(pathDuration, cPaint);

        // DRAW BORDERS
        cPaint.setStrokeWidth(this.graphLineWidth * 3);
        cPaint.setColor(this.clrBackground);

        controlCanvas.drawLine(graphOffset,
                this.graphHeight - valueOffset - (this.spacingEfficiencyUnitY * this.maxEfficiencyValue * this.currentProgressValue),
                graphOffset,
                this.graphHeight,
                cPaint);
        controlCanvas.drawLine(graphOffset + (dataSetSize - 1) * this.graphPointSpacing,
                this.graphHeight - valueOffset - spacingEfficiencyUnitY * this.maxEfficiencyValue * this.currentProgressValue,
                graphOffset + (dataSetSize - 1) * this.graphPointSpacing,
                this.graphHeight,
                cPaint);

        // FIND 0-0 INTERVALS
        cPaint.setStyle(Paint.Style.FILL);
        cPaint.setColor(this.clrBackground);

        for (i = 0; i < this.dataSetSize; i++) {
            if(this.dataSetEfficiency[i] == 0 && this.dataSetDuration[i] == 0) {
                controlCanvas.drawRect(
                        graphOffset + i * this.graphPointSpacing - this.graphPointSpacing,
                        0,
                        graphOffset + i * this.graphPointSpacing + this.graphPointSpacing,
                        this.containerHeight,
                        cPaint);
            }
        }

        // DRAW DASHED CONNECTION LINES
        cPaint.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));
        cPaint.setStrokeWidth(this.graphLineWidth * 2);
        cPaint.setStyle(Paint.Style.STROKE);

        int clrDashedDurationLine = Color.argb(128, Color.red(clrDurationLine), Color.green(clrDurationLine), Color.blue(clrDurationLine));
        int clrDashedEfficiencyLine = Color.argb(128, Color.red(clrEfficiencyLine), Color.green(clrEfficiencyLine), Color.blue(clrEfficiencyLine));

        // Trace with zeros only at indices 2 and 3 of 8 entries: i = 1 finds firstIndex 1, jumps i
        // to 3, and finds nextIndex 4, so dashes join points 1 and 4. Later passes find no more
        // gaps.
        for (i = 1; i < dataSetSize; i++) {
            int firstIndex = findNextZeroIndex(i);
            if (firstIndex != -1)
                i = firstIndex + 2;
            int nextIndex = findNextNonZeroIndex(i);

            if (firstIndex != -1 && nextIndex != -1) {
                cPaint.setColor(clrDashedEfficiencyLine);
                controlCanvas.drawLine(graphOffset + firstIndex * this.graphPointSpacing,
                        this.graphHeight - valueOffset - this.spacingEfficiencyUnitY * this.plotEfficiencyData[firstIndex] * this.currentProgressValue,
                        graphOffset + nextIndex * this.graphPointSpacing,
                        this.graphHeight - valueOffset - this.spacingEfficiencyUnitY * this.plotEfficiencyData[nextIndex] * this.currentProgressValue,
                        cPaint);
                cPaint.setColor(clrDashedDurationLine);
                controlCanvas.drawLine(graphOffset + firstIndex * this.graphPointSpacing,
                        this.graphHeight - valueOffset - this.spacingDurationUnitY * this.plotDurationData[firstIndex] * this.currentProgressValue,
                        graphOffset + nextIndex * this.graphPointSpacing,
                        this.graphHeight - valueOffset - this.spacingDurationUnitY * this.plotDurationData[nextIndex] * this.currentProgressValue,
                        cPaint);
            }
        }

        // DRAW CIRCLES
        cPaint.setStyle(Paint.Style.FILL);
        for (i = 0; i < dataSetSize; i++) {
            cPaint.setColor(clrEfficiencyLine);
            if (dataSetEfficiency[i] != 0) {
                controlCanvas.drawCircle(graphOffset + i * this.graphPointSpacing,
                        this.graphHeight - this.valueOffset - this.spacingEfficiencyUnitY * this.plotEfficiencyData[i] * this.currentProgressValue,
                        this.graphLineWidth * 2.5f, cPaint);
            }
            cPaint.setColor(clrBackground);
            if (dataSetEfficiency[i] != 0) {
                controlCanvas.drawCircle(graphOffset + i * this.graphPointSpacing,
                        this.graphHeight - this.valueOffset - this.spacingEfficiencyUnitY * this.plotEfficiencyData[i] * this.currentProgressValue,
                        graphLineWidth, cPaint);
            }
            cPaint.setColor(clrDurationLine);
            if (dataSetDuration[i] != 0) {
                controlCanvas.drawCircle(graphOffset + i * this.graphPointSpacing,
                        this.graphHeight - this.valueOffset - this.spacingDurationUnitY * this.plotDurationData[i] * this.currentProgressValue,
                        this.graphLineWidth * 2.5f, cPaint);
            }
        }

        // DRAW UNITS
        cPaint.setPathEffect(null);
        cPaint.setStrokeWidth(this.graphLineWidth);
        cPaint.setColor(this.clrForeground);
        controlCanvas.drawLine(graphOffset / 2, this.graphHeight, this.containerWidth - graphOffset / 2, this.graphHeight, cPaint);

        cPaint.setColor(this.clrForeground);

        // Labels are spaced by their own count, not by the data. Six labels over 700 px land every
        // 140 px.
        float unitSpacing = (this.containerWidth - 2 * graphOffset) / (intervalUnits.length - 1);
        if(intervalUnits != null) {
            for (i = 0; i < intervalUnits.length; i++)
                controlCanvas.drawText(intervalUnits[i],
                        graphOffset + i * unitSpacing - cPaint.measureText(intervalUnits[i]) / 2,
                        this.graphHeight + this.graphUnitsFontSize * 1.4f,
                        cPaint);
        }

        // The efficiency tag points left at its point, half a bar width to the left of the point,
        // and the duration tag points right at its point, half a bar width to the right.
        if(this.selectedTagIndex != -1)
        {
            PointF firstTagLocation = new PointF(
                    graphOffset + this.selectedTagIndex * this.graphPointSpacing - this.graphBarWidth / 2,
                    this.graphHeight - valueOffset - this.spacingEfficiencyUnitY * this.plotEfficiencyData[this.selectedTagIndex] * this.currentProgressValue);
            PointF secondTagLocation = new PointF(
                    graphOffset + this.selectedTagIndex * this.graphPointSpacing + this.graphBarWidth / 2,
                    this.graphHeight - valueOffset - this.spacingDurationUnitY * this.plotDurationData[this.selectedTagIndex] * this.currentProgressValue);

            // Duration is formatted as minutes: 450 at full scale gives "7h 30m", 225 at half
            // scale gives "3h 45m", and 45 gives "45m".
            int totalMinsSlept = (int)(this.dataSetDuration[this.selectedTagIndex] * this.currentProgressValue) % 60;
            int totalHrsSlept = (int)(this.dataSetDuration[this.selectedTagIndex] * this.currentProgressValue) / 60;
            String sleepDuration = "";

            if(totalHrsSlept > 0)
                sleepDuration = totalHrsSlept + "h " + totalMinsSlept + "m";
            else
                sleepDuration = totalMinsSlept + "m";

            // Each tag is hidden when its value is not positive. The efficiency is printed as a
            // percentage, as in the bar graph.
            this.drawInfoTags(controlCanvas,
                    (this.dataSetEfficiency[this.selectedTagIndex] > 0) ? true : false,
                    firstTagLocation,
                    String.valueOf((int)(this.dataSetEfficiency[this.selectedTagIndex] * this.currentProgressValue * 100)) + "%",
                    (this.dataSetDuration[this.selectedTagIndex] > 0) ? true : false,
                    secondTagLocation,
                    sleepDuration);
        }
    }

    /**
     * Draws two bars per entry, with efficiency on the left and duration on the right, both rising
     * from the baseline. Then come the labels, the tags and the baseline.
     */
    private void drawAverageBarGraph()
    {
        // RESET CANVAS
        Paint cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        controlCanvas.drawColor(clrBackground);

        // INITIALIZE GRAPH VARS
        this.graphPointSpacing = (this.containerWidth - 2 * this.graphOffset) / (this.dataSetSize - 1);

        // INITIALIZE STYLE
        cPaint.setStyle(Paint.Style.FILL);
        cPaint.setTextSize(this.graphUnitsFontSize);
        cPaint.setTypeface(mainTypeface);

        // DRAW GRAPH BARS
        cPaint.setColor(this.clrDurationLine);
        // Only positive values get a bar; zero or negative entries leave an empty slot.
        for (int i = 0; i < dataSetSize; i++) {
            cPaint.setColor(clrEfficiencyLine);

            if (dataSetEfficiency[i] > 0) {
                controlCanvas.drawRect(
                        graphOffset + i * this.graphPointSpacing - this.graphNeighborSpacing - this.graphBarWidth / 2,
                        this.graphHeight - this.valueOffset - this.spacingEfficiencyUnitY * this.plotEfficiencyData[i] * this.currentProgressValue,
                        graphOffset + i * this.graphPointSpacing + this.graphBarWidth / 2 - this.graphNeighborSpacing,
                        this.graphHeight,
                        cPaint);
            }
            cPaint.setColor(clrDurationLine);
            if (dataSetDuration[i] > 0) {
                controlCanvas.drawRect(
                        graphOffset + i * this.graphPointSpacing + this.graphNeighborSpacing - this.graphBarWidth / 2,
                        this.graphHeight - this.valueOffset - this.spacingDurationUnitY * this.plotDurationData[i] * this.currentProgressValue,
                        graphOffset + i * this.graphPointSpacing + this.graphBarWidth / 2 + this.graphNeighborSpacing,
                        this.graphHeight,
                        cPaint);
            }
        }

        // DRAW UNITS
        cPaint.setColor(this.clrForeground);
        if(intervalUnits != null) {
            for (int i = 0; i < intervalUnits.length; i++)
                controlCanvas.drawText(intervalUnits[i],
                            graphOffset + i * this.graphPointSpacing - cPaint.measureText(intervalUnits[i]) / 2,
                            this.graphHeight + this.graphUnitsFontSize * 1.4f,
                            cPaint);
        }

        if(this.selectedTagIndex != -1)
        {
            // The larger y is the lower of the two bar tops on screen, so both tags sit at the
            // shorter bar's height.
            float yTagPosition = Math.max(this.graphHeight - this.valueOffset - this.spacingEfficiencyUnitY * this.plotEfficiencyData[this.selectedTagIndex] * this.currentProgressValue,
                    this.graphHeight - this.valueOffset - this.spacingDurationUnitY * this.plotDurationData[this.selectedTagIndex] * this.currentProgressValue);

            // Tags sit two thirds of a bar width beyond the neighbour offset. With the widths
            // above, the tips land about 2.8 px outside the outer bar edges.
            PointF firstTagLocation = new PointF(
                    graphOffset + this.selectedTagIndex * this.graphPointSpacing - this.graphNeighborSpacing - this.graphBarWidth * 2/3,
                    yTagPosition);
            PointF secondTagLocation = new PointF(
                    graphOffset + this.selectedTagIndex * this.graphPointSpacing + this.graphNeighborSpacing + this.graphBarWidth * 2/3,
                    yTagPosition);

            int totalMinsSlept = (int)(this.dataSetDuration[this.selectedTagIndex] * this.currentProgressValue) % 60;
            int totalHrsSlept = (int)(this.dataSetDuration[this.selectedTagIndex] * this.currentProgressValue) / 60;
            String sleepDuration = "";

            if(totalHrsSlept > 0)
                sleepDuration = totalHrsSlept + "h " + totalMinsSlept + "m";
            else
                sleepDuration = totalMinsSlept + "m";

            this.drawInfoTags(controlCanvas,
                    (this.dataSetEfficiency[this.selectedTagIndex] > 0) ? true : false,
                    firstTagLocation,
                    String.valueOf((int)(this.dataSetEfficiency[this.selectedTagIndex] * this.currentProgressValue * 100)) + "%",
                    (this.dataSetDuration[this.selectedTagIndex] > 0) ? true : false,
                    secondTagLocation,
                    sleepDuration);

            // DRAW BASE LINE
            cPaint.setColor(this.clrForeground);
            controlCanvas.drawLine(graphOffset / 2, this.graphHeight, this.containerWidth - graphOffset / 2, this.graphHeight, cPaint);
        }
    }

    /**
     * Looks for the first index from no on that is zero in both series while its predecessor has
     * data, and returns that predecessor, the last point before the gap. no must be at least 1
     * because index i - 1 is read. The search stops before the last index, so a gap made only of
     * the final entry is not reported.
     */
    private int findNextZeroIndex(int no) {
        for (int i = no; i < dataSetSize - 1; i++) {
            if (dataSetDuration[i] == 0 && dataSetEfficiency[i] == 0 && (dataSetDuration[i - 1] != 0 || dataSetEfficiency[i - 1] != 0)) {
                return i - 1;
            }
        }
        return -1;
    }

    /**
     * Returns the first index from no on with data in either series, the point that closes a gap,
     * or -1 if none remains.
     */
    private int findNextNonZeroIndex(int no) {
        for(int i = no; i < dataSetSize; i++)
            if(dataSetDuration[i] != 0 || dataSetEfficiency[i] != 0)
                return i;
        return -1;
    }

    /**
     * Maps a touch x to an index by slots of plot width / dataSetSize. With width 900, margin 100
     * and seven entries, slots are 100 px: x = 350 gives 2.5, so index 2; x = 50 is clamped to 0;
     * and x = 880 is clamped to 6.
     */
    public void setIndexOfSelectedItem(float xPosition) {
        float rawIndex = (xPosition - this.graphOffset) / ((this.containerWidth - 2 * this.graphOffset) / this.dataSetSize);
        if(rawIndex < 0.0f)
            this.selectedTagIndex = 0;
        else if(rawIndex > (this.dataSetSize - 1))
            this.selectedTagIndex = this.dataSetSize - 1;
        else
            this.selectedTagIndex = (int)rawIndex;

        // Redraws at the current animation scale without changing the pair.
        if(this.dataSetSize > 7)
            this.drawAverageLineGraph();
        else
            this.drawAverageBarGraph();

        this.ivContainer.setImageBitmap(this.controlBuffer);
    }

    /**
     * Draws up to two callout boxes with triangular pointers whose tips sit at the given points:
     * the first box extends left of its point, the second right. A hidden tag still has its path
     * and sizes computed, but nothing is painted.
     */
    private void drawInfoTags(Canvas cvGraph,
                              boolean showFirstTag,
                              PointF firstTagLocation,
                              String firstTagText,
                              boolean showSecondTag,
                              PointF secondTagLocation,
                              String secondTagText)
    {
        //DRAW FIRST TEXT TAG & ARROW
        Paint drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawingPaint.setTypeface(mainTypeface);
        drawingPaint.setTextSize(this.graphUnitsFontSize);

        float firstTextSize = drawingPaint.measureText(firstTagText);

        // Box height is 4/3 of the font size and the box is two thirds of a font size wider than
        // the text. At a font size of 48, the box is 64 high with padding of 16 on each side, and
        // the pointer measure is 64 / 4.22, about 15.2.
        float firstTagWidth = firstTextSize + this.graphUnitsFontSize / 1.5f;
        float firstTagHeight = 2 * this.graphUnitsFontSize / 1.5f;
        float firstArrowMark = firstTagHeight / 4.22f;

        // Triangle with its tip at the location and its base about 1.1 pointer measures to the
        // left, reaching into the box.
        Path firstTagArrow = new Path();
        firstTagArrow.moveTo(firstTagLocation.x, firstTagLocation.y);
        firstTagArrow.lineTo(firstTagLocation.x - 1.1f * firstArrowMark, firstTagLocation.y - 1.1f * firstArrowMark);
        firstTagArrow.lineTo(firstTagLocation.x - 1.1f * firstArrowMark, firstTagLocation.y + 1.0f * firstArrowMark);

        if(showFirstTag) {
            drawingPaint.setColor(this.clrForeground);
            cvGraph.drawRect(firstTagLocation.x - firstTagWidth - firstArrowMark,
                    firstTagLocation.y - firstTagHeight / 2,
                    firstTagLocation.x - firstArrowMark,
                    firstTagHeight / 2 + firstTagLocation.y,
                    drawingPaint);

            cvGraph.drawPath(firstTagArrow, drawingPaint);

            drawingPaint.setColor(this.clrTextColor);
            // Places the text one third of a font size from the box's right edge and puts its
            // baseline one third of a font size above the box bottom. At a font size of 48, the
            // baseline sits 16 below the location's y.
            cvGraph.drawText(firstTagText,
                    firstTagLocation.x - firstTextSize - this.graphUnitsFontSize / 3 - firstArrowMark,
                    firstTagLocation.y + firstTagHeight / 2 - this.graphUnitsFontSize / 3,
                    drawingPaint);
        }

        //DRAW SECOND TEXT TAG & ARROW
        float secondTextSize = drawingPaint.measureText(secondTagText);

        // Same sizing as the first tag, mirrored to the right of its location.
        float secondTagWidth = secondTextSize + this.graphUnitsFontSize / 1.5f;
        float secondTagHeight = 2 * this.graphUnitsFontSize / 1.5f;
        float secondArrowMark = secondTagHeight / 4.22f;

        // Mirror of the first arrow, with its base to the right of the tip.
        Path secondTagArrow = new Path();
        secondTagArrow.moveTo(secondTagLocation.x, secondTagLocation.y);
        secondTagArrow.lineTo(secondTagLocation.x + 1.1f * secondArrowMark, secondTagLocation.y - 1.1f * secondArrowMark);
        secondTagArrow.lineTo(secondTagLocation.x + 1.1f * secondArrowMark, secondTagLocation.y + 1.1f * secondArrowMark);

        if(showSecondTag) {
            drawingPaint.setColor(this.clrForeground);
            cvGraph.drawRect(secondTagLocation.x + secondArrowMark,
                    secondTagLocation.y - secondTagHeight / 2,
                    secondTagLocation.x + secondTagWidth + secondArrowMark,
                    secondTagHeight / 2 + secondTagLocation.y,
                    drawingPaint);

            cvGraph.drawPath(secondTagArrow, drawingPaint);

            drawingPaint.setColor(this.clrTextColor);
            cvGraph.drawText(secondTagText,
                    secondTagLocation.x + secondArrowMark + this.graphUnitsFontSize / 3,
                    secondTagLocation.y + secondTagHeight / 2 - this.graphUnitsFontSize / 3,
                    drawingPaint);
        }
    }
}
