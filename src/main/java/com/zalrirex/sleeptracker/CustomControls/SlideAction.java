/*
 * Draws a horizontal slide-to-confirm control made of a rounded track, a fill that grows with
 * progress, and a round thumb carrying a bitmap, all placed from currentProgress in the range 0 to
 * 1. Layout values, the thumb bitmap and the touch listener are set up lazily in onDraw whenever
 * the view's size differs from the cached width and height. Dragging the thumb sets progress
 * directly. On release the thumb either snaps to the end and fires slideComplete, or an
 * AnimationTimer callback pulls it back to 0 with a small bounce. resetSlider uses the same
 * fall-back animation to return a completed slider to the start.
 */
package com.zalrirex.sleeptracker.CustomControls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrirex.sleeptracker.CustomControls.Graphs.AnimationTimer;
import com.zalrirex.sleeptracker.R;

public class SlideAction extends View {
    /**
     * Track colour behind the fill; an alpha of 100 out of 255 keeps it partly see-through.
     */
    private int unfilledColor = Color.argb(100, 255, 255, 255);
    private int filledColor = Color.argb(255, 108, 244, 211);
    private int circleColor = Color.argb(255, 255, 255, 255);
    private float textSize;
    private float height;
    private float width;
    /**
     * Fraction of the travel covered by the thumb, 0 at the left end and 1 at the right; touch
     * handling, both animations and onDraw all read or write it.
     */
    private float currentProgress;
    private Paint drawingPaint;
    private Bitmap circleImage;
    private Typeface textTypeface;
    /**
     * Holds pixels per move event while dragging; after release it is divided by 800 and then
     * means progress per timer tick, with positive values moving the thumb left.
     */
    private float velocity;
    /**
     * Set on touch-down when the press starts outside the thumb, so later move events leave
     * progress and velocity untouched.
     */
    private boolean ignoreMovement;
    private float lastPosition;
    private float acceleration;
    /**
     * Shared by the release animation and resetSlider; while it runs, new drags are refused and
     * neither animation can be started again.
     */
    private AnimationTimer animationTimer;
    public EventCallbacks eventCallbacks;

    public SlideAction(Context context) {
        super(context);
        drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public SlideAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public SlideAction(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Runs from onDraw on each size change, so a resize also resets progress to 0 and installs a
     * fresh touch listener.
     */
    private void initializeControl() {
        width = this.getWidth();
        height = this.getHeight();
        textSize = height / 3;
        textTypeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Light.ttf");
        drawingPaint.setStyle(Paint.Style.FILL);
        drawingPaint.setTypeface(textTypeface);
        currentProgress = 0f;
        // Added to velocity on every animation tick, which acts like gravity pulling progress
        // toward 0.
        acceleration = 0.01f;

        // The thumb bitmap is scaled to a height-by-height square, the same box the thumb circle
        // is drawn in.
        circleImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.circle), (int) height, (int) height, true);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A drag may only begin from the resting position with no animation
                        // running; returning false otherwise drops the rest of this gesture.
                        if (currentProgress == 0 && (animationTimer == null || !animationTimer.isRunning())) {
                            lastPosition = event.getX();
                            // At rest the thumb covers x from 0 to height, so only a press inside
                            // it drives the slider; returning true in both cases keeps the
                            // following move and up events coming.
                            if (event.getX() < height) {
                                ignoreMovement = false;
                            } else {
                                ignoreMovement = true;
                            }
                            return true;
                        }
                        return false;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (animationTimer != null && animationTimer.isRunning()) {
                            return true;
                        } else {
                            // Velocity is in pixels per event and positive when moving left, the
                            // direction that lowers progress. It is kept for the release
                            // animation, unless the movement is ignored.
                            if (!ignoreMovement) velocity = lastPosition - event.getX();
                            lastPosition = event.getX();
                            if (!ignoreMovement) {
                                if (event.getX() > (height / 2)) {
                                    // Maps the finger to the thumb centre, which travels from
                                    // height/2 to width - height/2, a distance of width - height.
                                    // With width 600 and height 100, x = 350 gives (350 - 50) /
                                    // 500 = 0.6. Positions left of height/2 leave progress at its
                                    // last value, so dragging never makes it negative.
                                    currentProgress = (event.getX() - height / 2) / (width - height);
                                    if (currentProgress > 1)
                                        currentProgress = 1f;
                                    invalidate();
                                }
                            }
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (animationTimer == null || !animationTimer.isRunning()) {
                            // Anything above 0.9 counts as finished, so the user need not drag all
                            // the way to the right edge.
                            if (currentProgress > 0.9) {
                                currentProgress = 1f;
                                invalidate();
                                if (eventCallbacks != null)
                                    eventCallbacks.slideComplete();
                            } else {
                                // Converts the last pixel step into progress per tick. A final
                                // 8-pixel move to the right gives velocity -8, then -0.01, so the
                                // first tick's acceleration brings it to 0 and later ticks pull
                                // the thumb left.
                                velocity = velocity / 800;

                                animationTimer = new AnimationTimer(60);

                                animationTimer.eventCallbacks = new AnimationTimer.EventCallbacks() {
                                    @Override
                                    public void timerProgressUpdated(float progressValue) {
                                        // Each tick adds gravity first and then moves progress;
                                        // the progressValue argument is not used.
                                        velocity = velocity + acceleration;
                                        currentProgress = currentProgress - velocity;

                                        // A fast rightward release can carry the thumb past the
                                        // end, which completes the slide just as a release above
                                        // 0.9 does.
                                        if (currentProgress > 1) {
                                            velocity = 0f;
                                            currentProgress = 1f;
                                            if (eventCallbacks != null)
                                                eventCallbacks.slideComplete();
                                            invalidate();
                                            animationTimer.stop();
                                        }

                                        // Hitting the left end reverses velocity and keeps 30
                                        // percent of it as a bounce, so 0.1 becomes -0.03. The
                                        // bounces shrink until the speed falls below 0.005, and
                                        // then the timer stops.
                                        if (currentProgress < 0) {
                                            velocity = -velocity * 0.3f;
                                            currentProgress = 0f;
                                            if (Math.abs(velocity) < 0.005) {
                                                velocity = 0f;
                                                invalidate();
                                                animationTimer.stop();
                                            }
                                        }
                                        invalidate();
                                    }
                                };

                                animationTimer.start();
                            }
                        }
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Acts only on a fully completed slider that is not animating. It starts from rest, so the
     * thumb accelerates left under the same gravity and bounce as an unfinished release.
     */
    public void resetSlider() {
        if (currentProgress == 1f && (animationTimer == null || !animationTimer.isRunning())) {
            velocity = 0f;

            animationTimer = new AnimationTimer(60);

            animationTimer.eventCallbacks = new AnimationTimer.EventCallbacks() {
                @Override
                public void timerProgressUpdated(float progressValue) {
                    velocity = velocity + acceleration;
                    currentProgress = currentProgress - velocity;

                    if (currentProgress < 0) {
                        velocity = -velocity * 0.3f;
                        currentProgress = 0f;
                        if (Math.abs(velocity) < 0.005) {
                            velocity = 0f;
                            invalidate();
                            animationTimer.stop();
                        }
                    }
                    invalidate();
                }
            };

            animationTimer.start();
        }
    }

    /**
     * The cached width and height start at 0, so the first draw with a real size triggers
     * initialization.
     */
    private boolean sizeChanged() {
        if ((width != this.getWidth()) || (height != this.getHeight())) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sizeChanged()) {
            initializeControl();
        }

        Path baseShape = new Path();
        // The track is a bar from height/3 to 2·height/3, with half-circle caps of radius height/6
        // at both ends.
        baseShape.addArc(new RectF(0, height / 3, height / 3, height * 2 / 3), 90, 180);
        baseShape.lineTo(width - height / 6, height / 3);
        baseShape.addArc(new RectF(width - height / 3, height / 3, width, height * 2 / 3), -90, 180);
        baseShape.lineTo(height / 6, height * 2 / 3);

        drawingPaint.setColor(unfilledColor);

        canvas.drawPath(baseShape, drawingPaint);

        Path fillShape = new Path();
        fillShape.addArc(new RectF(0, height / 3, height / 3, height * 2 / 3), 90, 180);
        // The fill's right edge moves by the same (width - height)·progress as the thumb and stays
        // height/3 left of the thumb centre, which keeps it under the thumb of radius height/2.
        fillShape.lineTo(height / 6 + (width - height) * currentProgress, height / 3);
        fillShape.lineTo(height / 6 + (width - height) * currentProgress, height * 2 / 3);
        fillShape.lineTo(height / 6, height * 2 / 3);

        drawingPaint.setColor(filledColor);

        canvas.drawPath(fillShape, drawingPaint);

        drawingPaint.setColor(circleColor);

        // The white circle and the bitmap share one height-by-height box whose left edge is at
        // (width - height)·progress, so at progress 1 the box touches the right side of the view.
        canvas.drawCircle(height / 2 + (width - height) * currentProgress, height / 2, height / 2, drawingPaint);

        canvas.drawBitmap(circleImage, (width - height) * currentProgress, 0f, drawingPaint);
    }

    public interface EventCallbacks {
        void slideComplete();
    }
}
