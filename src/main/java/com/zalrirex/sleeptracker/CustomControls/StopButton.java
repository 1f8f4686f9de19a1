/*
 * Draws a press-and-hold stop button: a filled circle with a square outline at its centre.
 * Touch-down sets isOnHold, and from then on each draw grows both shapes by one pixel and calls
 * invalidate, so the growth runs frame by frame. Once the circle reaches half the view width,
 * stopComplete is called. Releasing clears isOnHold, and later draws shrink the shapes by two
 * pixels per frame.
 */
package com.zalrirex.sleeptracker.CustomControls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StopButton extends View {

    int radius;
    int radius_rect;
    /**
     * This is the release target before any touch; each touch-down replaces it with a quarter of
     * the width.
     */
    int minRadius = 45;

    int maxRadius;

    boolean isOnHold = false;

    int circle_color;
    int rect_color;

    public EventCallbacks eventCallbacks;


    public StopButton(Context context) {
        super(context);
        initView();
    }

    public StopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StopButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {

        circle_color = Color.parseColor("#00e9a8");
        rect_color = Color.parseColor("#303875");

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The limits come from the current width on every press; with width 200,
                        // maxRadius is 100 and minRadius is 50.
                        maxRadius = getWidth() /2;
                        minRadius = getWidth() /4;
                        radius = minRadius;
                        System.out.println("is ON HOLD : " + isOnHold);
                        isOnHold = true;
                        invalidate();
                        return true;

                    // Nothing is invalidated here, so shrinking starts at the next draw; returning
                    // false lets the view's own touch handling process the event.
                    case MotionEvent.ACTION_UP:
                        isOnHold = false;
                        return false;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // These floors apply on every draw, width/3 for the circle and width/5 for the square, so
        // with width 200 a press that sets radius to 50 is drawn at 66.
        if(radius <  getWidth()/3) {
            radius = getWidth()/3;
        }

        if(radius_rect <  getWidth()/5) {
            radius_rect = getWidth()/5;
        }

        Paint paint_circle = new Paint();
        paint_circle.setStyle(Paint.Style.FILL);
        paint_circle.setColor(circle_color);
        paint_circle.setAntiAlias(true);

        Paint paint_rectangle = new Paint();
        paint_rectangle.setStyle(Paint.Style.STROKE);
        paint_rectangle.setStrokeWidth(5);
        paint_rectangle.setColor(rect_color);
        paint_rectangle.setAntiAlias(true);


       canvas.drawCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, radius, paint_circle);
       // The square outline has side radius_rect, a 5-pixel stroke and the same centre as the
       // circle.
       canvas.drawRect(canvas.getWidth() / 2 - radius_rect / 2.0f, canvas.getHeight() / 2 - radius_rect / 2.0f, canvas.getWidth() / 2 + radius_rect / 2.0f, canvas.getHeight()/ 2 + radius_rect / 2.0f, paint_rectangle);

        // Grow while held, shrink back when released
        if( isOnHold == true && radius < maxRadius) {
            // While held, each frame adds one pixel to both sizes until radius reaches maxRadius.
            radius++;
            radius_rect++;
            invalidate();
        } else if(isOnHold == false && radius >  minRadius) {
            radius=radius-2;
            radius_rect = radius_rect-2;
            invalidate();
        } else if(isOnHold == true && radius >= maxRadius) {

            // Both sizes snap to maxRadius and no invalidate follows, so stopComplete fires on
            // this draw and again on any later draw while the press is still held.
            radius= maxRadius;
            radius_rect = maxRadius;

            if (eventCallbacks != null)
                eventCallbacks.stopComplete();
        } else if(isOnHold == false && radius <= minRadius) {
            radius = minRadius;
            radius_rect = minRadius;
        }
    }

    public interface EventCallbacks {
        void stopComplete();
    }

}
