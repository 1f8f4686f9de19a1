/*
 * Draws a moon bitmap on a white disc and sweeps a disc-coloured circle diagonally across it,
 * covering and uncovering the moon in a loop. All drawing goes into an off-screen ARGB buffer
 * sized to the view, which is cleared, repainted and copied to the screen each frame. Setup waits
 * for the first draw with a nonzero width and reruns when the width changes. Each setup creates a
 * looping 60-per-second, 120-frame AnimationTimer whose progress sets the cover's position.
 */
package com.zalrirex.sleeptracker.CustomControls.Graphs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalrirex.sleeptracker.R;

/*
Animated moon loading indicator.
*/
public class Loader extends ImageView
{
    private int clrBackground = Color.WHITE;
    private AnimationTimer animationTimer;
    private Bitmap moonImage;
    private Paint drawingPant = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint containerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas containerCanvas; //internal canvas on the memory...
    private Bitmap containerBuffer; //internal raw bitmap on the memory...
    private float diameter, moonSize;
    private float coverCenter;

    public Loader(Context context)
    {
        super(context);

    }

    public Loader(Context context, AttributeSet attrs)
    {
        super(context, attrs);

    }

    public Loader(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

    }

    private void initializeControl() throws NoClassDefFoundError
    {
        diameter = getWidth();
        moonSize = diameter / 1.5328f;
        moonImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.moon), (int) moonSize, (int) moonSize, false);
        containerBuffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        containerCanvas = new Canvas(containerBuffer);
        // Stop the timer of a previous initialization so timers don't pile up
        if (animationTimer != null)
            animationTimer.stop();
        animationTimer = new AnimationTimer(60, 120);
        animationTimer.eventCallbacks = new AnimationTimer.EventCallbacks()
        {
            @Override
            public void timerProgressUpdated(float progressValue)
            {
                // Progress runs from 1/120 to 1.0 and then wraps, so coverCenter goes from near 0
                // to 2 × moonSize. At progress 0.5 it equals moonSize, and the cover, which shares
                // the moon's radius, sits exactly on it.
                coverCenter = 2 * progressValue * moonSize;
                invalidate();
            }
        };
        animationTimer.setLoopAnimation(true);
        animationTimer.start();
    }

    // The moon timer stops while the view is off the window and goes on when it is back.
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
        return diameter != getWidth();
    }

    @Override
    public void onDraw(Canvas controlCanvas)
    {
        if (getWidth() != 0 && getHeight() != 0)
        {
            if (sizeChanged())
                initializeControl();
            drawingPant.setStyle(Paint.Style.FILL);
            drawingPant.setColor(clrBackground);
            // The buffer is wiped each frame so earlier cover positions do not linger.
            containerCanvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            containerCanvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, drawingPant);
            containerCanvas.drawBitmap(moonImage, diameter / 2 - moonSize / 2, diameter / 2 - moonSize / 2, drawingPant);
            // The cover's centre starts moonSize right of and above the view centre and slides to
            // moonSize left of and below it.
            containerCanvas.drawCircle(diameter / 2 + moonSize - coverCenter, diameter / 2 - moonSize + coverCenter, moonSize / 2, drawingPant);

            //Eraser...
            drawingPant.setStyle(Paint.Style.STROKE);
            drawingPant.setColor(Color.TRANSPARENT);
            drawingPant.setStrokeWidth(diameter * 0.42f);
            drawingPant.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // A radius of 0.71 × diameter with a stroke of 0.42 × diameter clears the ring from
            // 0.50 to 0.92 × diameter from the centre, erasing whatever lies outside the white
            // disc.
            containerCanvas.drawCircle(diameter / 2, diameter / 2, (1.42f * diameter) / 2, drawingPant);
            drawingPant.setColor(clrBackground);
            controlCanvas.drawBitmap(containerBuffer, 0, 0, containerPaint);
            // The paint is shared across frames, so the CLEAR mode must be removed or the next
            // frame's fills would erase instead of paint.
            drawingPant.setXfermode(null);
        }
    }
}
