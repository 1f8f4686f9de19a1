/*
 * Draws twinkling star bitmaps around the view's centre. Stars are random polar points, with the
 * radius in PointF.x and the angle in PointF.y, lying between minRadius and half the view
 * diagonal. They are built on the first draw with a nonzero size and rebuilt when the size changes
 * or setMinRadius is called. A 60-per-second AnimationTimer raises a shared transparency phase and
 * invalidates, onDraw turns each star's phase into an alpha, and addAngle turns the whole field by
 * adding to every star's angle.
 */
package com.zalrirex.sleeptracker.CustomControls.Graphs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.zalrirex.sleeptracker.R;

import java.util.Random;

public class Background extends View
{
    private float minRadius = 0;
    private float maxRadius;
    private int numberOfStarsPerSet = 3;
    private Bitmap backStarImage, largeStarImage, smallStarImage;
    private Paint drawingPaint;
    private float screenWidth, screenHeight;
    private float currentAngle = 0;
    private PointF[] frontLargeStars, frontSmallStars, backStars;
    private float[] transparencyFactor, movementFactor;
    private float currentTransparencyProgress, currentMovementProgress;
    private AnimationTimer animationTimer;

    public Background(Context context)
    {
        super(context);

    }

    public Background(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public Background(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

    }

    public void addAngle(float angle)
    {
        currentAngle += angle;
        invalidate();
    }

    public void setMinRadius(float minRadius)
    {
        this.minRadius = minRadius;
        initializeControl();
    }

    private void initializeControl()
    {
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Half the diagonal, so stars can reach the corners; for 1080 x 1920 it is sqrt(540² +
        // 960²) ≈ 1101.5.
        maxRadius = (float) Math.sqrt(Math.pow(screenHeight / 2, 2) + Math.pow(screenWidth / 2, 2));
        drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frontLargeStars = new PointF[numberOfStarsPerSet];
        frontSmallStars = new PointF[numberOfStarsPerSet];
        backStars = new PointF[numberOfStarsPerSet];
        for (int i = 0; i < numberOfStarsPerSet; i++)
        {
            frontLargeStars[i] = getRandomPoint();
            frontSmallStars[i] = getRandomPoint();
            backStars[i] = getRandomPoint();
        }
        largeStarImage = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.large_star);
        smallStarImage = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.small_star);
        backStarImage = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.back_star);
        transparencyFactor = new float[numberOfStarsPerSet];
        movementFactor = new float[numberOfStarsPerSet];
        Random rndInitialTransparency = new Random();
        for (int i = 0; i < numberOfStarsPerSet; i++)
        {
            // Transparency offsets in [0, 10) spread the stars across one full period of
            // sineRampWave so they do not pulse together.
            transparencyFactor[i] = rndInitialTransparency.nextFloat() * 10;
            movementFactor[i] = rndInitialTransparency.nextFloat() * 10;
        }
        currentTransparencyProgress = 0;
        currentMovementProgress = 0;
        // Stop the timer of a previous initialization so timers don't pile up
        if (animationTimer != null)
            animationTimer.stop();
        animationTimer = new AnimationTimer(60);
        animationTimer.eventCallbacks = new AnimationTimer.EventCallbacks()
        {
            @Override
            public void timerProgressUpdated(float progressValue)
            {
                // The timer's progress value is ignored; each tick adds 0.03, so with 16 ms ticks
                // the phase covers one period of 10 in about 333 ticks, roughly 5.3 seconds.
                currentTransparencyProgress += 0.03;
                invalidate();
            }
        };
        animationTimer.start();
    }

    // The star timer stops while the view is off the window and goes on when it is back.
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (animationTimer != null)
            animationTimer.pause();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (animationTimer != null)
            animationTimer.resume();
    }

    private boolean sizeChanged()
    {
        return screenWidth != getWidth() || screenHeight != getHeight();
    }

    @Override
    protected void onDraw(Canvas controlCanvas)
    {
        // Before layout the size is zero, so nothing is drawn and initialization waits; the first
        // real size differs from the stored 0 and triggers it.
        if (getWidth() != 0 && getHeight() != 0)
        {
            if (sizeChanged())
                initializeControl();
            for (int i = 0; i < numberOfStarsPerSet; i++)
            {
                // The wave lies in [0, 1], so alpha ranges from 127 to 255 and a star never fully
                // fades.
                drawingPaint.setAlpha((int) (127 + 128 * sineRampWave(transparencyFactor[i] + currentTransparencyProgress)));
                // Converts the star's polar point plus currentAngle to coordinates around the
                // centre, then shifts by half the bitmap so the image is centred on that point.
                controlCanvas.drawBitmap(
                        largeStarImage,
                        screenWidth / 2 + frontLargeStars[i].x * (float) Math.cos(frontLargeStars[i].y + currentAngle) - largeStarImage.getWidth() / 2,
                        screenHeight / 2 + frontLargeStars[i].x * (float) Math.sin(frontLargeStars[i].y + currentAngle) - largeStarImage.getHeight() / 2,
                        drawingPaint
                );
            }
        }
    }

    private PointF getRandomPoint()
    {
        Random randomFloat = new Random();
        float rndAngle = (float) (2 * Math.PI * randomFloat.nextFloat());
        float rndRadius = minRadius + (maxRadius - minRadius) * randomFloat.nextFloat();
        return new PointF(rndRadius, rndAngle);
    }

    private float sineRampWave(float x)
    {
        // Period 10 in x: x = 2.5 gives sin(π/2), so 1; x = 7.5 gives sin(3π/2), so 0; abs makes
        // negative inputs mirror positive ones.
        return (float) ((1 + Math.sin(Math.abs(x) % 10 * Math.PI / 5)) / 2);
    }
}
