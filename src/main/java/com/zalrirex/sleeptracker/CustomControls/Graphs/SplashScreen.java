/*
 * A splash view plays an intro in which a moon image grows from a point, a white arc segment
 * slides onto it, and a white circle shrinks from covering the view to its final size. onDraw
 * reinitialises whenever the view's size differs from the stored size: it measures, scales the
 * moon bitmap and starts an AnimationTimer whose ticks store animationProgress and invalidate.
 * onDraw picks a phase from that progress. The timer's finish callback sets animationFinished so
 * the end frame is held, then notifies EventCallbacks.
 */
package com.zalrirex.sleeptracker.CustomControls.Graphs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalrirex.sleeptracker.R;

public class SplashScreen extends ImageView
{

    public SplashScreen(Context context)
    {
        super(context);
    }

    public SplashScreen(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SplashScreen(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public EventCallbacks eventCallbacks;

    // These are the callbacks.
    public interface EventCallbacks
    {
        public abstract void animationFinished();
    }

    /**
     * Set by the timer's finish callback; from then on onDraw draws only the end frame.
     */
    private boolean animationFinished;

    // Control dimensions.
    private float width;
    private float height;

    private float finalCircleSize;
    private float initialCircleSize;
    private float deltaRadius;

    private float moonSize;
    private float coverCenter;
    private Bitmap moonImage;

    private Paint drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int clrBackground = Color.argb((int)(1.0f * 255), 255, 255, 255);

    private void initializeControl()
    {
        width = this.getWidth();
        height = this.getHeight();
        animationFinished = false;

        // For a 1080-pixel width this is about 321 pixels, making moonSize about 104.7.
        finalCircleSize = width * 2 / 6.7294f;

        // The vertical term is height*3.5/5.5, the distance from the centre line to the bottom edge.
        initialCircleSize = (float)Math.sqrt(Math.pow(height * 3.5f / 5.5f, 2) + Math.pow(width / 2.0f, 2));

        // The start radius reaches the bottom corners, the farthest points from the centre at
        // height*2/5.5, so the circle first covers the whole view; 1080 by 1920 gives about 1336
        // and a deltaRadius near 1015.
        deltaRadius = initialCircleSize - finalCircleSize;

        moonSize = finalCircleSize / 3.0656f;
        // Scaled to a moonSize square, but every draw targets a rect 2*moonSize wide, so it shows
        // at twice that size.
        moonImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.moon), (int)moonSize, (int)moonSize, false);

        drawingPaint.setColor(clrBackground);

        coverCenter = moonSize * 1.0f;

        // Each reinitialisation builds and starts a new timer.
        animationTimer = new AnimationTimer(60, 120);

        animationTimer.eventCallbacks = new AnimationTimer.EventCallbacks()
        {
            @Override
            public void timerProgressUpdated(float progressValue)
            {
                animationProgress = progressValue;
                invalidate();
            }
        };

        animationTimer.stateCallbacks = new AnimationTimer.StateCallbacks()
        {
            @Override
            public void animationFinished()
            {
                animationFinished = true;
                invalidate();
                if(eventCallbacks != null)
                {
                    eventCallbacks.animationFinished();
                }
            }
        };

        animationTimer.setLoopAnimation(false);
        animationTimer.start();
    }

    private float animationProgress;
    private AnimationTimer animationTimer;

    // Returns true if the size of the control has changed.
    // A reinitialization is required in such a case.
    private boolean sizeChanged()
    {
        // width and height start at 0, so the first draw at a real size triggers initializeControl
        // and a zero-size draw does not.
        return (width != this.getWidth() || height != this.getHeight());
    }

    // Override the view's method in order to draw inside the control.
    // The drawing method which is called whenever an 'invalidate()' call is issued.
    @Override
    protected void onDraw(Canvas controlCanvas)
    {
        if(sizeChanged())
        {
            initializeControl();
        }

        if(this.getWidth() == 0 || this.getHeight() == 0)
        {
            // Nothing to draw without a size.
        }
        else
        {
            if(animationFinished)
            {
                // The circle sits at its phase-three end radius, finalCircleSize - 0.2 *
                // deltaRadius, with the moon and arc segment in their final places.
                controlCanvas.drawCircle(width / 2.0f, height * 2 / 5.5f, finalCircleSize + (1 - 1.2f) * deltaRadius, drawingPaint);
                controlCanvas.drawBitmap(moonImage, new Rect(0, 0, (int)moonSize, (int)moonSize), new Rect((int)(width / 2.0f - moonSize), (int)((height * 2 / 5.5f) - moonSize), (int)(width / 2.0f + moonSize),(int)((height * 2 / 5.5f) + moonSize)), drawingPaint);
                controlCanvas.drawArc(new RectF(width / 2.0f + moonSize - coverCenter * 1.4f, (height * 2 / 5.5f) - 3.0f * moonSize + coverCenter * 1.4f, width / 2.0f + 3.0f * moonSize - coverCenter * 1.4f, (height * 2 / 5.5f) - moonSize + coverCenter * 1.4f), 35.0f, 200.0f, false, drawingPaint);
            }
            else if(animationProgress < 0.3)
            {
                // 0 to 1
                float localAnimationProgress = animationProgress/0.3f;
                controlCanvas.drawColor(clrBackground);
                // The moon's target rect grows from a point to a 2*moonSize square around the
                // centre at height*2/5.5.
                controlCanvas.drawBitmap(moonImage, new Rect(0, 0, (int)moonSize, (int)moonSize), new Rect((int)(width / 2.0f - moonSize * localAnimationProgress), (int)((height * 2/ 5.5f) - moonSize * localAnimationProgress), (int)(width / 2.0f + moonSize * localAnimationProgress),(int)((height * 2 / 5.5f) + moonSize * localAnimationProgress)), drawingPaint);
            }
            else if(0.3 <= animationProgress && animationProgress < 0.6)
            {
                // The arc's 2*moonSize box starts centred 2*moonSize right of and above the moon,
                // then slides down-left by 1.4*coverCenter to end 0.6*moonSize off the moon's
                // centre on each axis.
                float localAnimationProgress = (animationProgress - 0.3f)/0.3f;
                controlCanvas.drawColor(clrBackground);
                controlCanvas.drawBitmap(moonImage, new Rect(0, 0, (int)moonSize, (int)moonSize), new Rect((int)(width / 2.0f - moonSize), (int)(height * 2 / 5.5f - moonSize), (int)(width / 2.0f + moonSize),(int)((height * 2 / 5.5f) + moonSize)), drawingPaint);
                controlCanvas.drawArc(new RectF(width / 2.0f + moonSize - coverCenter * 1.4f * localAnimationProgress, (height * 2 / 5.5f) - 3.0f * moonSize + coverCenter * 1.4f * localAnimationProgress, width / 2.0f + 3.0f * moonSize - coverCenter * 1.4f * localAnimationProgress, (height * 2 / 5.5f) - moonSize + coverCenter * 1.4f * localAnimationProgress), 35.0f, 200.0f, false, drawingPaint);
            }
            else
            {
                // No background fill here; the radius eases along a quarter sine from
                // initialCircleSize at 0 to finalCircleSize - 0.2 * deltaRadius at 1, near 118
                // pixels for the sizes above.
                float localAnimationProgress = (animationProgress - 0.6f)/0.4f;
                controlCanvas.drawCircle(width / 2.0f, height * 2 / 5.5f, finalCircleSize + (1 - (float)Math.sin(localAnimationProgress * Math.PI / 2) * 1.2f) * deltaRadius, drawingPaint);
                controlCanvas.drawBitmap(moonImage, new Rect(0, 0, (int)moonSize, (int)moonSize), new Rect((int)(width / 2.0f - moonSize), (int)((height * 2 / 5.5f) - moonSize), (int)(width / 2.0f + moonSize),(int)((height * 2 / 5.5f) + moonSize)), drawingPaint);
                controlCanvas.drawArc(new RectF(width / 2.0f + moonSize - coverCenter * 1.4f, (height * 2 / 5.5f) - 3.0f * moonSize + coverCenter * 1.4f, width / 2.0f + 3.0f * moonSize - coverCenter * 1.4f, (height * 2 / 5.5f) - moonSize + coverCenter * 1.4f), 35.0f, 200.0f, false, drawingPaint);
            }
        }
    }
}
