package com.zalrirex.sleeptracker.CustomControls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * View subclass which can be used to display a bar chart.
 * The Following code creates a BarGraph which is 'sparse' and plots
 * the sample data.
 * <pre>
 * <code>
 *     BarGraph graph = (BarGraph) findViewById(R.id.barGraph);
 *     float[][] sparseGraphSample = { { 2, 4, -2 }, { 3, 5, -3 }, { 5, 4, -3 }, { 4, 4, -2 }, { 6, 8, -5 }, { 5, 5, -2 }, { 4, 4, -2 }  };
 *     graph.loadDataSet(sparseGraphSample, new String[]{"A", "B", "C", "D", "E", "F", "G"}, BarGraph.GraphType.SPARSE);
 * </code>
 * </pre>
 * (note that this code must be placed once the
 * View containing the graph has been created).
 */
public class BarGraph extends View {

    /**
     * Types of bar graph supported by this class.
     * 'SPARSE' style graphs draw three bars side by side
     * for each data row.
     * 'DENSE' style graphs draw a single stacked bar
     * for each data row.
     */
    public enum GraphType {
        SPARSE, DENSE
    }

    //colors to use for drawing the bars
    private int clrAwake = Color.rgb(108, 244, 211);
    private int clrLightSleep = Color.rgb(15, 200, 214);
    private int clrDeepSleep = Color.rgb(65, 80, 127);
    //colors for the text label beneath the graph
    private int clrLabelBackground = Color.rgb(65, 80, 127);
    private int clrText = Color.WHITE;

    private GraphType graphType;                //Sparse / Dense - see 'GraphType'
    /**
     * Each row is read as deep sleep, light sleep and awake at indices 0, 1 and 2, so rows need at
     * least three entries.
     */
    private float[][] dataSet;                  //2-D array containing all data to draw: the 2-D array must be rectangular: that is, must
    //have an equal number of entries for each 1-D array within it.
    private Paint drawingPaint;                 //paint used for all drawing operations
    private String[] labels;                    //labels to be printed underneath each group of bars, one per row of 'dataSet'

    private float containerWidth;               //saved width of the view containing the graph - used to indicate screen re-size.
    private float containerHeight;              //saved height of the view containing the graph
    private float barWidth;                     //width of each drawn bar of the graph.

    private float maxVal;                       //maximum value in the dataset (dense: the tallest stacked row) - used to calculate ratios.
    private float bottomOffset;                 //offset applied to the bottom of the view to leave space for labels

    /**
     * Initializes a BarGraph using the context passed in. This is useful if the graph is being initialized
     * through code calls instead of from inflated xml.
     *
     * @param context the current state of the context
     */
    public BarGraph(Context context) {
        super(context);
        this.drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Initializes a BarGraph using the context and set attributes passed in.
     *
     * @param context the current state of the context
     * @param attrs   a set of custom attributes to be applied to the graph
     */
    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Initializes a BarGraph using the context, attributes and default style attribute passed in.
     *
     * @param context         the current state of the context
     * @param attrs           a set of custom attributes to be applied to the graph
     * @param defStyleAttr    the style applied to the view.
     */
    public BarGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Once this method has been called the graph will be ready to be drawn, if called
     * after this view has been inflated then it will force the graph to redraw itself.
     *
     * @param dataSet 2-D array containing the graphs data: the 2-D array must be rectangular: that is, must
     *                have an equal number of entries for each 1-D array within it.
     * @param labels String labels to be printed underneath each data row
     * @param type    either sparse or dense. Refer to 'GraphType' doc for more info.
     */
    public void loadDataSet(float[][] dataSet, String[] labels, GraphType type) {
        this.dataSet = dataSet;
        this.labels = labels;
        this.graphType = type;

        //calculate the maximum value for scaling the bar heights
        this.maxVal = dataSet[0][0];
        // Before layout the width is 0, so a placeholder of 1 keeps the label strip enabled until
        // initView computes the real size.
        if (getWidth() > 0)
            this.bottomOffset = getWidth() / 13.5f;
        else
            this.bottomOffset = 1f;
        for (int i = 0; i < dataSet.length; i++) {
            float rowSum = 0;
            // Only the first row's length is checked, which is why the data set must be
            // rectangular; an empty data set fails at dataSet[0][0].
            for (int j = 0; j < dataSet[0].length; j++) {
                if (dataSet[i][j] > maxVal) maxVal = dataSet[i][j];
                rowSum += dataSet[i][j];
            }
            // A dense bar stacks its row, so it scales to the tallest stack.
            if (type == GraphType.DENSE && rowSum > maxVal) maxVal = rowSum;
        }

        invalidate();
    }

    /**
     * Once this method has been called the graph will be ready to be drawn, if called
     * after this view has been inflated then it will force the graph to redraw itself.
     *
     * @param dataSet 2-D array containing the graphs data: the 2-D array must be rectangular: that is, must
     *                have an equal number of entries for each 1-D array within it.
     * @param type    either sparse or dense. Refer to 'GraphType' doc for more info.
     */
    public void loadDataSet(float[][] dataSet, GraphType type) {
        this.dataSet = dataSet;
        this.graphType = type;

        //calculate the maximum value for scaling the bar heights
        this.maxVal = dataSet[0][0];
        // A zero offset disables the label strip for good, since initView recomputes it only when
        // it is already positive.
        this.bottomOffset = 0f;
        for (int i = 0; i < dataSet.length; i++) {
            float rowSum = 0;
            for (int j = 0; j < dataSet[0].length; j++) {
                if (dataSet[i][j] > maxVal) maxVal = dataSet[i][j];
                rowSum += dataSet[i][j];
            }
            if (type == GraphType.DENSE && rowSum > maxVal) maxVal = rowSum;
        }

        invalidate();
    }

    /**
     * Completes initialization of the graph view
     */
    public void initView() {
        this.containerWidth = getWidth();
        this.containerHeight = getHeight();

        if (bottomOffset > 0f)
            this.bottomOffset = containerWidth / 13.5f;
        // For example, a 540px wide view gives bars about 10px wide and a label strip of 40px.
        this.barWidth = containerWidth / 54.222f;
    }

    /**
     * @return indicates whether the size of the View changed since it was last drawn.
     * If the size has changed then it will indicate that the graph should be re-calculated.
     */
    boolean sizeChanged() {
        // Both values start at 0, so the first draw with a valid size always runs initView.
        return containerWidth != getWidth() || containerHeight != getHeight();
    }

    /**
     * @return whether this View may be drawn - i.e. whether it's height and width are greater than 0
     */
    boolean validSize() {
        return getWidth() > 0 && getHeight() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //If not a valid size for this view, or there is no data to draw, then just return.
        if (dataSet == null) return;
        if (!validSize()) return;

        //If we don't have the correct member values yet, then figure them out before we draw the bars.
        if (sizeChanged()) {
            initView();
        }

        //Draw the bars based on the graph type.
        if (graphType == GraphType.DENSE)
            drawDenseBars(canvas);
        else
            drawSparseBars(canvas);
    }

    /**
     * Draws three bars side by side (deep sleep, light sleep, awake) for each data row
     * in the dataSet.
     *
     * @param canvas the canvas used to draw the bars onto
     */
    private void drawSparseBars(Canvas canvas) {

        float heightOfBars = containerHeight - bottomOffset;
        // The width is split into length+1 slots so that row centres sit at xOffset, 2·xOffset and
        // so on, with no bar on the edges.
        float xOffset = containerWidth / (dataSet.length + 1);
        // Bars scale so the largest value fills heightOfBars; if maxVal is 0 the ratio is
        // infinite.
        float heightRatio = heightOfBars / maxVal;

        drawingPaint.setStyle(Paint.Style.FILL);

        //draw the bars
        for (int i = 0; i < dataSet.length; i++) {
            //deep sleep bar
            drawingPaint.setColor(clrDeepSleep);
            // The three bars sit side by side around the slot centre, each shifted by 1.5 bar
            // widths, leaving half a bar of gap between them.
            canvas.drawRect(i * xOffset + xOffset - barWidth / 2 - 1.5f * barWidth, heightOfBars - dataSet[i][0] * heightRatio,
                    i * xOffset + xOffset - barWidth / 2 - 1.5f * barWidth + barWidth, heightOfBars - dataSet[i][0] * heightRatio + (dataSet[i][0] * heightRatio), drawingPaint);

            drawingPaint.setColor(clrLightSleep);
            canvas.drawRect(i * xOffset + xOffset - barWidth / 2, heightOfBars - dataSet[i][1] * heightRatio,
                    i * xOffset + xOffset - barWidth / 2 + barWidth, heightOfBars - dataSet[i][1] * heightRatio + (dataSet[i][1] * heightRatio), drawingPaint);

            drawingPaint.setColor(clrAwake);
            canvas.drawRect(i * xOffset + xOffset - barWidth / 2 + 1.5f * barWidth, heightOfBars - dataSet[i][2] * heightRatio,
                    i * xOffset + xOffset - barWidth / 2 + 1.5f * barWidth + barWidth, heightOfBars - dataSet[i][2] * heightRatio + (dataSet[i][2] * heightRatio), drawingPaint);

        }

        drawingPaint.setColor(clrDeepSleep);

        //If the bottom offset is non zero
        if (bottomOffset > 0f) {
            //Now draw area for the text of the drawFont and the bottom offset region
            drawingPaint.setColor(clrLabelBackground);
            canvas.drawRect(0, heightOfBars, containerWidth, containerHeight, drawingPaint);

            drawingPaint.setColor(clrText);
            drawingPaint.setTextSize(bottomOffset / 2);
            // Labels are drawn by their own count, so there must be no more labels than slots.
            for (int i = 0; i < labels.length; i++) {
                float labelWidth = drawingPaint.measureText(labels[i]);
                //the RHS adjust shifts the text up towards the center of the reserved label space
                float RHSAdjust = drawingPaint.getTextSize() * 1.4f;
                canvas.drawText(labels[i], (i * xOffset + xOffset) - (labelWidth / 2), containerHeight - (bottomOffset - RHSAdjust), drawingPaint);
            }

            drawingPaint.setColor(clrText);
        }
        // The baseline is drawn in the label colour when labels exist, and in the deep sleep
        // colour otherwise.
        canvas.drawLine(0, containerHeight - bottomOffset - 1, containerWidth, containerHeight - bottomOffset - 1, drawingPaint);
    }

    /**
     * Draws a single stacked bar (deep sleep, light sleep, awake) for each data row
     * in the dataSet.
     *
     * @param canvas the canvas used to draw the bars onto
     */
    private void drawDenseBars(Canvas canvas) {

        float heightOfBars = containerHeight - bottomOffset;
        float xOffset = containerWidth / (dataSet.length + 1);
        float heightRatio = heightOfBars / maxVal;

        drawingPaint.setStyle(Paint.Style.FILL);

        //draw the bars
        for (int i = 0; i < dataSet.length; i++) {
            //deep sleep fills the whole bar height
            drawingPaint.setColor(clrDeepSleep);
            // The deep sleep layer covers the row's whole stack; the light sleep and awake layers
            // are painted over it from the bottom.
            canvas.drawRect(i * xOffset + xOffset - barWidth / 2, heightOfBars - (dataSet[i][0] + dataSet[i][1] + dataSet[i][2]) * heightRatio,
                    i * xOffset + xOffset - barWidth / 2 + barWidth, heightOfBars, drawingPaint);

            drawingPaint.setColor(clrLightSleep);
            // Light sleep stacks as light plus awake, and awake is drawn last, so it shows at the
            // bottom.
            canvas.drawRect(i * xOffset + xOffset - barWidth / 2, heightOfBars - (dataSet[i][1] + dataSet[i][2]) * heightRatio,
                    i * xOffset + xOffset - barWidth / 2 + barWidth, heightOfBars, drawingPaint);

            drawingPaint.setColor(clrAwake);
            canvas.drawRect(i * xOffset + xOffset - barWidth / 2, heightOfBars - dataSet[i][2] * heightRatio,
                    i * xOffset + xOffset - barWidth / 2 + barWidth, heightOfBars, drawingPaint);

        }

        drawingPaint.setColor(clrDeepSleep);

        //If the bottom offset is non zero
        if (bottomOffset > 0f) {
            //Now draw area for the text of the drawFont and the bottom offset region
            drawingPaint.setColor(clrLabelBackground);
            canvas.drawRect(0, heightOfBars, containerWidth, containerHeight, drawingPaint);

            drawingPaint.setColor(clrText);
            drawingPaint.setTextSize(bottomOffset / 2);
            for (int i = 0; i < labels.length; i++) {
                float labelWidth = drawingPaint.measureText(labels[i]);
                //the RHS adjust shifts the text up towards the center of the reserved label space
                float RHSAdjust = drawingPaint.getTextSize() * 1.4f;
                canvas.drawText(labels[i], (i * xOffset + xOffset) - (labelWidth / 2), containerHeight - (bottomOffset - RHSAdjust), drawingPaint);
            }

            drawingPaint.setColor(clrText);
        }
        canvas.drawLine(0, containerHeight - bottomOffset - 1, containerWidth, containerHeight - bottomOffset - 1, drawingPaint);
    }
}
