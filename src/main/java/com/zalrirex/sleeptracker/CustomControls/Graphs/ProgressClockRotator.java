/*
 * Draws a sleep clock on a square view and lets the user cancel an alarm by circling a finger
 * around it. Times are held as fractions of a 12-hour dial, and onDraw lays out hour marks, a
 * seconds ring driven by the wall clock, and three arcs for time wasted, slept and left that end
 * at the alarm position. It then draws a cancellation arc and the hour and minute text. On its
 * first draw it starts a repeating AnimationTimer that calls updateTime, which starts the stripe
 * and colon animations whenever the second changes. Touches go through processTouchEvent, which
 * turns drags along the ring into cancellation progress and reports through EventCallbacks, while
 * startDemo and stopDemo run a repeating hint nudge.
 */
package com.zalrirex.sleeptracker.CustomControls.Graphs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalrirex.sleeptracker.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * Geometry assumes a square canvas: every size is a fraction of the canvas width, and the centre
 * is taken at (width/2, width/2).
 */
public class ProgressClockRotator extends ImageView
{
    /**
     * Listener the owner assigns to eventCallbacks; every call site checks it for null, so leaving
     * it unset is allowed.
     */
    public interface EventCallbacks
    {
        /**
         * Sent on ACTION_DOWN, only while the alarm has not been canceled.
         */
        public void touchBegun();

        /**
         * Sent on ACTION_UP and ACTION_CANCEL, including after cancellation.
         */
        public void touchEnded();

        /**
         * Sent once, on the move that carries the accumulated rotation past one full turn.
         */
        public void alarmCanceled();
    }

    public EventCallbacks eventCallbacks;

    /**
     * Alarm position as a fraction of the 12-hour dial, measured clockwise from 12 o'clock; set by
     * changeWakeUpTimeToHours.
     */
    private float _alarmTime;
    /**
     * Planned sleep length as a fraction of 12 hours; onDraw stretches a local copy when wasted
     * plus slept time exceeds it.
     */
    private float _timeToSleep;
    /**
     * Fraction of 720 minutes set by changeTimeSlept; 90 minutes gives 0.125, an eighth of the
     * ring.
     */
    private float _timeSlept;

    /**
     * Recomputed on every draw as planned sleep minus wasted and slept time; the stretching in
     * onDraw keeps it from going below zero.
     */
    private float _timeLeft;
    /**
     * Fraction of 720 minutes, set by changeTimeWasted.
     */
    private float _timeWasted;

    /**
     * Wall-clock fields refreshed by updateTime; _timeSeconds also holds the last seen second so a
     * new tick can be detected.
     */
    private int _timeHours, _timeMinutes, _timeSeconds;

    /**
     * Float copies of π and π/2 so the angle arithmetic stays in float.
     */
    private final float M_PI = 3.1415926535897932384626433832795f;
    private final float M_PI_2 = 1.5707963267948966192313216916398f;

    /**
     * Canvas width, set during each draw and reused by getAngle to find the centre and the ring
     * for touches.
     */
    private float _diameter;

    /**
     * Bounds of the progress arcs, built only once, on the first draw, from that draw's width.
     */
    private RectF arcContainer;

    /**
     * Progress of the current second's stripe, eased through sin or cos in onDraw.
     */
    private float _stripeLengthProgress;
    /**
     * Drives the colon's alpha through sineRamp.
     */
    private float _colonColorMutationProgress;
    private Typeface textTypeface;

    private Paint drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint moonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Set after the first draw has built arcContainer and loaded the typeface.
     */
    private boolean _firstCallSaul = false;
    /**
     * Animates the current second's stripe; a new one replaces it only when it is idle.
     */
    private AnimationTimer _stripeAnimationTimer;
    private AnimationTimer _colonAnimationTimer;
    /**
     * Repeating timer created on the first draw; each update calls updateTime.
     */
    private AnimationTimer _timeUpdater;

    /**
     * Spring-back animation that returns _cancellationProgress to zero; while it runs, moves are
     * ignored.
     */
    private AnimationTimer _animationTimer;

    /**
     * Value of _cancellationProgress at release, the start point the spring-back scales down from.
     */
    private float _initialCancellationProgress;
    /**
     * Accumulated rotation in turns, positive clockwise; the cancellation arc sweeps this fraction
     * of a circle, and a magnitude above 1 cancels the alarm.
     */
    private float _cancellationProgress;

    /**
     * Last ring position in turns, or -1 when the finger was outside the ring.
     */
    private float _lastAngle;

    /**
     * Demo nudge animation, created on the first demo tick and restarted on each later one.
     */
    private AnimationTimer _rotateDemoAnimationTimer;
    /**
     * Receives the demo Timer's messages on the thread that called startDemo, so the animation is
     * started there rather than on the Timer's own thread.
     */
    private Handler _rotateDemoRepeatHandler;
    private Timer _rotateDemoRepeatTimer;

    /**
     * Once true, ACTION_DOWN no longer claims the gesture and a release no longer springs the arc
     * back.
     */
    private boolean _alarmCanceled;

    private int clrFinishedProgress = Color.argb(255, 108, 244, 211);    // 6cf4d3
    private int clrTimeLeft = Color.argb(77, 255, 255, 255);             // ffffff - a=0.3 = 4D
    private int clrTimeWasted = Color.argb(51, 255, 255, 255);           // ffffff - a=0.2 = 33
    private int clrStripes = Color.argb(255, 255, 255, 255);             // ffffff - a=1 = FF
    private int clrTimeSlept = Color.argb(255, 255, 255, 255);           // ffffff - a=1 = FF
    private int clrText = Color.argb(255, 255, 255, 255);                // ffffff - a=1 = FF

    /**
     * Drawn each frame above the centre, horizontally centred.
     */
    private Bitmap moonImage;

    private boolean _userRotated = false;

    /**
     * Each constructor decodes the moon bitmap and sends every touch to processTouchEvent, whose
     * return value decides whether later events of the gesture arrive.
     */
    public ProgressClockRotator(Context context)
    {
        super(context);

        moonImage = BitmapFactory.decodeResource(getResources(), R.mipmap.sleeping_night);

        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return processTouchEvent(event);
            }
        });
    }

    /**
     * Constructor used when the view is inflated from layout XML; same setup as above.
     */
    public ProgressClockRotator(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        moonImage = BitmapFactory.decodeResource(getResources(), R.mipmap.sleeping_night);

        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return processTouchEvent(event);
            }
        });
    }

    public ProgressClockRotator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs,  defStyle);

        moonImage = BitmapFactory.decodeResource(getResources(), R.mipmap.sleeping_night);

        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return processTouchEvent(event);
            }
        });
    }

    /**
     * Redraws the whole clock from the current fields; every animation callback calls invalidate
     * to get back here.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        // Starts the clock ticker lazily on the first draw, calling updateTime once beforehand so
        // the time fields are set before anything is drawn.
        if(_timeUpdater == null)
        {
            updateTime();

            _timeUpdater = new AnimationTimer(2);

            _timeUpdater.eventCallbacks = new AnimationTimer.EventCallbacks()
            {
                @Override
                public void timerProgressUpdated(float progressValue)
                {
                    updateTime();
                }
            };

            _timeUpdater.start();
        }

        // Moon centred horizontally, with its centre 1.3/4 of the width from the top, above the
        // time text.
        canvas.drawBitmap(moonImage, _diameter/2 - moonImage.getWidth()/2, (1.3f *_diameter)/4 - moonImage.getHeight()/2, moonPaint);

        ///////////////////////////////////////////////////////////////////////////////////////////
        // *** TIME AS PROGRESS SECTION ***

        // Hour stripes every 30 degrees, then a seconds ring that fills on even minutes
        // and empties on odd minutes, with the current second's stripe animated.

        _diameter = canvas.getWidth();

        // Every dimension is a fixed fraction of the width: on a 1000-pixel view the stripes run
        // from radius about 435 to 499 and the arcs sit at radius about 376.
        float stripeWidth = (_diameter * 0.004831f)/2;
        float stripeLength = _diameter * 0.06401f;
        float stripeDistance = _diameter * 0.43539f;
        float unfilledProgressWidth = _diameter * 0.00910f;
        float unfilledProgressDistance = _diameter * 0.37621f;
        float filledProgressWidth = _diameter * 0.00910f * 1.6666f;
        float fontSize = _diameter * 0.07730f;

        // When wasted plus slept time outgrow the plan, the plan is stretched to their sum and the
        // alarm is drawn later by the overflow. Example: plan 0.5 (6 h), wasted 0.1 and slept 0.45
        // sum to 0.55, so the alarm moves 0.05 of the dial (36 minutes) later and time left
        // becomes 0.
        float localTimeToSleep = _timeToSleep;
        float localAlarmTime = _alarmTime;
        if(_timeToSleep < _timeWasted + _timeSlept)
        {
            localTimeToSleep  = _timeWasted + _timeSlept;
            localAlarmTime = _alarmTime + ((_timeWasted + _timeSlept) - _timeToSleep);
        }

        _timeLeft = localTimeToSleep - (_timeWasted + _timeSlept);

        // Keeps hairline stripes at least one pixel wide on small views.
        if(stripeWidth < 1)
            stripeWidth = 1;


        // Runs once: arc bounds and the font asset load.
        if(!_firstCallSaul)
        {
            arcContainer = new RectF(_diameter/2 - unfilledProgressDistance, _diameter/2 - unfilledProgressDistance, _diameter/2 + unfilledProgressDistance, _diameter/2 + unfilledProgressDistance);

            textTypeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Light.ttf");

            _firstCallSaul = true;
        }

        drawingPaint.setColor(clrStripes);
        // Twelve hour marks, one every 30 degrees; the four at multiples of 90 are twice as wide.
        // No quarter-turn offset is needed because the set is symmetric.
        for(int i=0;i<360;i+= 30)
        {
            if(i % 90 == 0)
                drawingPaint.setStrokeWidth(2 * stripeWidth);
            else
                drawingPaint.setStrokeWidth(stripeWidth);
            canvas.drawLine(_diameter/2 + stripeDistance * (float)cos(i * (M_PI / 180)), _diameter/2 + stripeDistance * (float)sin(i * (M_PI / 180)), _diameter/2 + (stripeDistance + stripeLength) * (float)cos(i * (M_PI / 180)), _diameter/2 + (stripeDistance + stripeLength) * (float)sin(i * (M_PI / 180)), drawingPaint);
        }

        drawingPaint.setColor(clrFinishedProgress);

        // Even minutes fill the seconds ring clockwise from the top and odd minutes empty it, so
        // the ring alternates each minute without jumping back.
        if(_timeMinutes%2 == 0)
        {
            // Stripes for seconds already passed: at 12 seconds, i runs 0, 6, …, 66. Subtracting
            // π/2 puts 0 degrees at 12 o'clock. Every fifth stripe (a multiple of 30 degrees) is
            // full length, the others half.
            for(int i=0;i<_timeSeconds*6;i+= 6)
            {
                float localStripeLength = (i % 30 == 0)?(stripeLength):(stripeLength/2);
                if(i % 90 == 0)
                    drawingPaint.setStrokeWidth(2 * stripeWidth);
                else
                    drawingPaint.setStrokeWidth(stripeWidth);
                canvas.drawLine(_diameter/2 + stripeDistance * (float)cos(i * (M_PI / 180) -  M_PI_2), _diameter/2 + stripeDistance * (float)sin(i * (M_PI / 180) -  M_PI_2),
                        _diameter/2 + (stripeDistance + localStripeLength) * (float)cos(i * (M_PI / 180) -  (M_PI_2)), _diameter/2 + (stripeDistance + localStripeLength) * (float)sin(i * (M_PI / 180) -  (M_PI_2)), drawingPaint);
            }

            // The current second's stripe grows with sin(π/2·p), so it is absent at p = 0 and full
            // length at p = 1.
            float localStripeLength = ((_timeSeconds*6)%30 == 0)?(stripeLength):(stripeLength/2);
            if((_timeSeconds*6)%90 == 0)
                drawingPaint.setStrokeWidth(2 * stripeWidth);
            else
                drawingPaint.setStrokeWidth(stripeWidth);
            canvas.drawLine(_diameter/2 + stripeDistance * (float)cos(_timeSeconds*6 * (M_PI / 180) -  M_PI_2), _diameter/2 + stripeDistance * (float)sin(_timeSeconds*6 * (M_PI / 180) -  M_PI_2),
                    _diameter/2 + (stripeDistance + localStripeLength * ((float)sin(_stripeLengthProgress * M_PI_2)))* (float)cos(_timeSeconds*6 * (M_PI / 180) -  (M_PI_2)),
                    _diameter/2 + (stripeDistance + localStripeLength * ((float)sin(_stripeLengthProgress * M_PI_2))) * (float)sin(_timeSeconds*6 * (M_PI / 180) -  (M_PI_2)), drawingPaint);
        }
        else
        {
            // Odd minutes draw the seconds not yet passed, from the next one through 360 degrees;
            // at 12 seconds that is 78 to 360, and 360 lands on the top mark.
            for(int i=_timeSeconds*6 + 6;i<=360;i+= 6)
            {
                float localStripeLength = (i % 30 == 0)?(stripeLength):(stripeLength/2);
                if(i % 90 == 0)
                    drawingPaint.setStrokeWidth(2 * stripeWidth);
                else
                    drawingPaint.setStrokeWidth(stripeWidth);
                canvas.drawLine(_diameter/2 + stripeDistance * (float)cos(i * (M_PI / 180) -  M_PI_2), _diameter/2 + stripeDistance * (float)sin(i * (M_PI / 180) -  M_PI_2),
                        _diameter/2 + (stripeDistance + localStripeLength) * (float)cos(i * (M_PI / 180) -  (M_PI_2)), _diameter/2 + (stripeDistance + localStripeLength) * (float)sin(i * (M_PI / 180) -  (M_PI_2)), drawingPaint);
            }

            // Here the current stripe shrinks with cos(π/2·p), so it vanishes as the ring empties.
            float localStripeLength = ((_timeSeconds*6)%30 == 0)?(stripeLength):(stripeLength/2);
            if((_timeSeconds*6)%90 == 0)
                drawingPaint.setStrokeWidth(2 * stripeWidth);
            else
                drawingPaint.setStrokeWidth(stripeWidth);
            canvas.drawLine(_diameter/2 + stripeDistance * (float)cos(_timeSeconds*6 * (M_PI / 180) -  M_PI_2), _diameter/2 + stripeDistance * (float)sin(_timeSeconds*6 * (M_PI / 180) -  M_PI_2),
                    _diameter/2 + (stripeDistance + localStripeLength* ((float)cos(_stripeLengthProgress * M_PI_2)))* (float)cos(_timeSeconds*6 * (M_PI / 180) -  (M_PI_2)),
                    _diameter/2 + (stripeDistance + localStripeLength* ((float)cos(_stripeLengthProgress * M_PI_2)))* (float)sin(_timeSeconds*6 * (M_PI / 180) -  (M_PI_2)), drawingPaint);
        }

        //////////////////////////////////////////////////////////////////////////////////////////
        // *** TIME LEFT ***

        drawingPaint.setColor(clrTimeLeft);
        drawingPaint.setStrokeWidth(unfilledProgressWidth);

        drawingPaint.setStyle(Paint.Style.STROKE);
        // Canvas angles start at 3 o'clock and run clockwise, so -π/2 moves the origin to 12, and
        // the time-left arc ends at the alarm. Example: an alarm at 7:30 gives 0.625, and with
        // 0.25 left the arc starts at -0.5π + 1.25π - 0.5π = 45 degrees and sweeps 90 degrees.
        canvas.drawArc(arcContainer,
                (-M_PI_2 + 2 * M_PI * localAlarmTime - 2 * M_PI * _timeLeft) * (180 / M_PI),
                2 * M_PI * _timeLeft * (180 / M_PI),
                false,
                drawingPaint);


        //////////////////////////////////////////////////////////////////////////////////////
        // *** TIME SLEPT ***
        // inserted in between time left and time wasted...

        drawingPaint.setColor(clrTimeSlept);
        drawingPaint.setStrokeWidth(filledProgressWidth);
        // The slept arc sits directly before time left, so going clockwise the arcs run wasted,
        // slept, left, then the alarm.
        canvas.drawArc(arcContainer,
                (-M_PI_2 + 2 * M_PI * localAlarmTime - 2 * M_PI * _timeLeft - 2 * M_PI * _timeSlept) * (180 / M_PI),
                2 * M_PI * _timeSlept * (180 / M_PI),
                false,
                drawingPaint);

        //////////////////////////////////////////////////////////////////////////////////////
        // *** TIME WASTED ***

        drawingPaint.setColor(clrTimeWasted);
        drawingPaint.setStrokeWidth(unfilledProgressWidth);
        // The wasted arc starts earliest; its start is also where the cancellation arc begins.
        canvas.drawArc(arcContainer,
                (-M_PI_2 + 2 * M_PI * localAlarmTime - 2 * M_PI * _timeLeft - 2 * M_PI * _timeSlept - 2 * M_PI * _timeWasted) * (180 / M_PI),
                2 * M_PI * _timeWasted * (180 / M_PI),
                false,
                drawingPaint);

        //////////////////////////////////////////////////////////////////////////////////////////
        // *** FILLED TIME ***

        drawingPaint.setColor(clrFinishedProgress);
        // The cancellation arc reuses the filled colour and width and starts at the beginning of
        // the wasted arc; its sweep is _cancellationProgress turns, so 0.25 draws 90 degrees.
        drawingPaint.setStrokeWidth(filledProgressWidth);

        //////////////////////////////////////////////////////////////////////////////////////////
        // *** CANCELLATION ***

        canvas.drawArc(arcContainer,
                (-M_PI_2 + 2 * M_PI * localAlarmTime - 2 * M_PI * _timeLeft - 2 * M_PI * _timeSlept - 2 * M_PI * _timeWasted) * (180 / M_PI),
                2 * M_PI * _cancellationProgress * (180 / M_PI),
                false,
                drawingPaint);


        // *** TIME TEXT ***
        drawingPaint.setTextSize(1.5f*fontSize);
        drawingPaint.setTypeface(textTypeface);
        drawingPaint.setColor(clrText);
        drawingPaint.setStyle(Paint.Style.FILL);

        // Text size is 1.5 times fontSize, but vertical centring uses fontSize alone as the
        // height.
        float textHeight = fontSize;
        // Hours and minutes are separated by three spaces; the colon is drawn on its own over that
        // gap so it can fade independently.
        float textWidth = drawingPaint.measureText(addPadding(_timeHours) + "   " + addPadding(_timeMinutes));

        canvas.drawText(addPadding(_timeHours) + "   " + addPadding(_timeMinutes), _diameter/2 - textWidth/2, _diameter/2 + textHeight/2, drawingPaint);
        // Colon alpha follows sineRamp: about 31 at progress 0 and 1 and 255 at 0.5, so it flashes
        // once per tick.
        drawingPaint.setColor(Color.argb((int) (255 * sineRamp(_colonColorMutationProgress)), 255, 255, 255));
        // Set a tenth of fontSize higher than the digits' baseline.
        canvas.drawText(":", _diameter/2 - drawingPaint.measureText(":")/2 , _diameter/2 + fontSize/2 - fontSize/10, drawingPaint);
    }

    /**
     * Copies the wall clock into the time fields and, when the second has changed since the last
     * call, starts the stripe and colon animations.
     */
    private void updateTime()
    {
        Calendar calendar = Calendar.getInstance();
        _timeHours = calendar.get(Calendar.HOUR_OF_DAY);
        _timeMinutes = calendar.get(Calendar.MINUTE);

        int timeSeconds = calendar.get(Calendar.SECOND);
        if(_timeSeconds != timeSeconds)
        {
            // A new stripe animation starts only when none is running, so a tick that arrives
            // mid-animation lets the current one finish.
            if (_stripeAnimationTimer == null || !_stripeAnimationTimer.isRunning())
            {
                _stripeLengthProgress = 0;
                _stripeAnimationTimer = new AnimationTimer(50, 20);
                _stripeAnimationTimer.eventCallbacks = new AnimationTimer.EventCallbacks()
                {
                    @Override
                    public void timerProgressUpdated(float progressValue)
                    {
                        _stripeLengthProgress = progressValue;

                        invalidate();
                    }
                };

                _stripeAnimationTimer.start();
            }

            // Same rule for the colon pulse; its finish callback pins the progress at 1, where
            // sineRamp gives the dim alpha.
            if(_colonAnimationTimer == null || !_colonAnimationTimer.isRunning())
            {
                _colonColorMutationProgress = 0;
                _colonAnimationTimer = new AnimationTimer(50, 20);
                _colonAnimationTimer.eventCallbacks = new AnimationTimer.EventCallbacks()
                {
                    @Override
                    public void timerProgressUpdated(float progressValue)
                    {
                        _colonColorMutationProgress = progressValue;

                        invalidate();
                    }
                };
                _colonAnimationTimer.stateCallbacks = new AnimationTimer.StateCallbacks()
                {
                    @Override
                    public void animationFinished()
                    {
                        _colonColorMutationProgress = 1;

                        invalidate();
                    }
                };

                _colonAnimationTimer.start();
            }
        }
        // Stored after the comparison so the next call can detect the next tick.
        _timeSeconds = timeSeconds;
    }

    /**
     * Two-digit text: 7 becomes "07", 12 stays "12".
     */
    private String addPadding(int inputValue)
    {
        return (inputValue < 10) ?  ("0" + inputValue) : ("" + inputValue);
    }

    /**
     * Turns a touch point into a fraction of a turn, clockwise from 3 o'clock because screen y
     * grows downward, or -1 when the point is not between a fifth and a half of the width from the
     * centre. Example: a point straight below the centre gives atan2 = π/2, so 0.25.
     */
    private float getAngle(float x, float y)
    {
        float angle = -1.0f;
        float distance = (float)Math.sqrt((x- _diameter/2) * (x- _diameter/2) + (y- _diameter/2) * (y- _diameter/2));
        if(distance > _diameter/5 && distance < _diameter/2)
        {
            double atan = atan2(y - _diameter/2, x - _diameter/2);
            // Maps atan2's range of -π to π onto 0 to 2π, so the result falls between 0 and 1.
            if(atan < 0) atan = 2 * M_PI + atan;

            angle = (float)(atan / (2*M_PI));
        }

        return angle;
    }

    /**
     * Difference between two turn fractions, adjusted across the 0/1 seam: going from 0.95 to 0.05
     * gives -0.9, which becomes 0.1. A positive jump above 0.5 becomes d - 1, so 0.05 to 0.95
     * gives -0.1. A reading outside the ring (-1) gives no movement.
     */
    private float getAmountOfMovement(float currentAngle, float lastAngle)
    {
        if(currentAngle == -1 || lastAngle == -1)
        {
            return 0;
        }

        float currentMovement = currentAngle - lastAngle;

        if(Math.abs(currentMovement) > 0.5)
        {
            if(currentMovement < 0)
            {
                currentMovement += 1;
            }
            else
            {
                currentMovement -= 1;
            }
        }

        return currentMovement;
    }

    /**
     * Returns true for ACTION_DOWN before cancellation and for handled moves; as the listener's
     * result, it decides whether the view keeps receiving the gesture.
     */
    private boolean processTouchEvent(MotionEvent event)
    {
        boolean returnValue = false;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Any touch stops the demo, so demo ticks stop driving the progress while the user
                // rotates.
                stopDemo();

                if(!_alarmCanceled)
                {
                    // Starting angle for the first move; -1 if the finger lands outside the ring,
                    // which makes the first move count as zero.
                    _lastAngle = getAngle(event.getX(), event.getY());

                    if(eventCallbacks != null)
                    {
                        eventCallbacks.touchBegun();
                    }

                    returnValue = true;
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            {
                if(!_alarmCanceled)
                {
                    // A release springs the arc back as start·cos(π/2·p): from 0.4 it passes about
                    // 0.28 at p = 0.5 and reaches 0 at p = 1.
                    _initialCancellationProgress = _cancellationProgress;
                    // A spring-back that is already running is left to finish.
                    if (_animationTimer == null || !_animationTimer.isRunning())
                    {
                        _animationTimer = new AnimationTimer(60, 30);

                        _animationTimer.eventCallbacks = new AnimationTimer.EventCallbacks()
                        {
                            @Override
                            public void timerProgressUpdated(float progressValue)
                            {
                                _cancellationProgress = _initialCancellationProgress * (float) Math.cos(M_PI_2 * progressValue);

                                invalidate();
                            }
                        };

                        _animationTimer.stateCallbacks = new AnimationTimer.StateCallbacks()
                        {
                            @Override
                            public void animationFinished()
                            {
                                _cancellationProgress = 0;

                                invalidate();
                            }
                        };

                        _animationTimer.start();
                    }
                }

                // touchEnded is sent even after the alarm was canceled.
                if(eventCallbacks != null)
                {
                    eventCallbacks.touchEnded();
                }

                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // While a spring-back runs, moves are ignored and _lastAngle keeps its old value.
                if (_animationTimer == null || !_animationTimer.isRunning())
                {
                    float currentAngle = getAngle(event.getX(), event.getY());

                    float currentMovement = getAmountOfMovement(currentAngle, _lastAngle);
                    // Drops large jumps, such as a fast fling, so they don't add to the
                    // cancellation progress.
                    if(Math.abs(currentMovement) < 0.1f)
                    {
                        // Clockwise drags add and counter-clockwise drags subtract, so reversing
                        // direction undoes progress.
                        _cancellationProgress += currentMovement;

                        if(!_userRotated && Math.abs(currentMovement) > 0.2f)
                            _userRotated = true;

                        // More than a full turn either way cancels; the callback fires only on the
                        // first crossing, and the progress is pinned at 1 so the arc shows a full
                        // circle.
                        if(Math.abs(_cancellationProgress) > 1)
                        {
                            if(eventCallbacks != null && !_alarmCanceled)
                            {
                                eventCallbacks.alarmCanceled();
                            }

                            _alarmCanceled = true;
                            _cancellationProgress = 1;

                            invalidate();

                            break;
                        }
                    }


                    // Updated even when a jump was dropped, so the next move is measured from this
                    // point rather than the older one.
                    _lastAngle = currentAngle;

                    invalidate();
                }


                returnValue = true;
                break;
            }
            // An interrupted gesture springs back the same way a release does.
            case MotionEvent.ACTION_CANCEL:
            {
                if(!_alarmCanceled)
                {
                    _initialCancellationProgress = _cancellationProgress;
                    if (_animationTimer == null || !_animationTimer.isRunning())
                    {
                        _animationTimer = new AnimationTimer(50, 30);

                        _animationTimer.eventCallbacks = new AnimationTimer.EventCallbacks()
                        {
                            @Override
                            public void timerProgressUpdated(float progressValue)
                            {
                                _cancellationProgress = _initialCancellationProgress * (float) Math.cos(M_PI_2 * progressValue);

                                invalidate();
                            }
                        };

                        _animationTimer.stateCallbacks = new AnimationTimer.StateCallbacks()
                        {
                            @Override
                            public void animationFinished()
                            {
                                _cancellationProgress = 0;

                                invalidate();
                            }
                        };

                        _animationTimer.start();
                    }
                }

                if(eventCallbacks != null)
                {
                    eventCallbacks.touchEnded();
                }

                break;
            }
        }

        return returnValue;
    }

    /**
     * Maps progress along a sine hump from 1/8 up to 1 and back: 0 gives 0.125, 0.5 gives 1, 1
     * gives 0.125.
     */
    private float sineRamp(float progress)
    {
        return (1 + ((float)Math.sin(progress * M_PI) * 7)) / 8;
    }

    /**
     * Minutes become a fraction of 720, the minutes on a 12-hour dial: 90 becomes 0.125.
     */
    public void changeTimeWasted(int timeWastedMinutes)
    {
        _timeWasted = ((float)timeWastedMinutes)/720;

        invalidate();
    }

    /**
     * Same scale as changeTimeWasted.
     */
    public void changeTimeSlept(int timeSleptMinutes)
    {
        _timeSlept = ((float)timeSleptMinutes)/720;

        invalidate();
    }

    /**
     * The hour is folded into 12 hours: 19:30 gives (7 + 0.5)/12 = 0.625, the 7:30 position.
     */
    public void changeWakeUpTimeToHours(int wakeupTimeHour, int wakeupTimeMinute)
    {
        _alarmTime = (((float)(wakeupTimeHour%12) + ((float)wakeupTimeMinute)/60)) / 12;

        invalidate();
    }

    /**
     * The duration goes through the same %12 fold, so 8 h 15 m gives 0.6875 while 12 h 0 m gives
     * 0.
     */
    public void changeTimeToSleepToHours(int timeToSleepHour, int timeToSleepMinute)
    {
        _timeToSleep = (((float)(timeToSleepHour%12) + ((float)timeToSleepMinute)/60)) / 12;

        invalidate();
    }

    /**
     * After a 2-second delay and then every 2 seconds, a Timer thread posts an empty message; the
     * handler starts a nudge that eases the progress up to 0.1 turn (36 degrees) with sin, and
     * when it finishes springs it back with cos as a release would.
     */
    public void startDemo()
    {
        _rotateDemoRepeatHandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // The demo animation object is built once and restarted on each later tick.
                if(_rotateDemoAnimationTimer == null)
                {
                    _rotateDemoAnimationTimer = new AnimationTimer(60, 30);

                    _rotateDemoAnimationTimer.eventCallbacks = new AnimationTimer.EventCallbacks()
                    {
                        @Override
                        public void timerProgressUpdated(float progressValue)
                        {
                            _cancellationProgress = 0.1f * (float) Math.sin(M_PI_2 * progressValue);

                            invalidate();
                        }
                    };

                    _rotateDemoAnimationTimer.stateCallbacks = new AnimationTimer.StateCallbacks()
                    {
                        @Override
                        public void animationFinished()
                        {
                            _initialCancellationProgress = _cancellationProgress;
                            if (_animationTimer == null || !_animationTimer.isRunning())
                            {
                                _animationTimer = new AnimationTimer(60, 30);

                                _animationTimer.eventCallbacks = new AnimationTimer.EventCallbacks()
                                {
                                    @Override
                                    public void timerProgressUpdated(float progressValue)
                                    {
                                        _cancellationProgress = _initialCancellationProgress * (float) Math.cos(M_PI_2 * progressValue);

                                        invalidate();
                                    }
                                };

                                _animationTimer.stateCallbacks = new AnimationTimer.StateCallbacks()
                                {
                                    @Override
                                    public void animationFinished()
                                    {
                                        _cancellationProgress = 0;

                                        invalidate();
                                    }
                                };

                                _animationTimer.start();
                            }
                        }
                    };
                }

                _rotateDemoAnimationTimer.start();

                return false;
            }
        });

        // The Timer runs on its own thread, so it only posts to the handler and never touches the
        // view.
        _rotateDemoRepeatTimer = new Timer();
        _rotateDemoRepeatTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                _rotateDemoRepeatHandler.sendEmptyMessage(0);
            }
        }, 2000, 2000);
    }

    /**
     * Cancels the repeating Timer and stops the nudge; a spring-back that has already started
     * keeps running.
     */
    public void stopDemo()
    {
        if(_rotateDemoRepeatTimer != null)
        {
            _rotateDemoRepeatTimer.cancel();
            _rotateDemoRepeatTimer = null;
        }

        if(_rotateDemoAnimationTimer != null)
        {
            _rotateDemoAnimationTimer.stop();
        }
    }

    /**
     * Timers are created lazily, so each is null-checked; the fields stay set so resumeAnimations
     * can reach the same objects.
     */
    public void pauseAnimations()
    {
        if(_timeUpdater  != null)
        {
            _timeUpdater.pause();
        }
        if(_stripeAnimationTimer  != null)
        {
            _stripeAnimationTimer.pause();
        }
        if(_colonAnimationTimer  != null)
        {
            _colonAnimationTimer.pause();
        }
        if(_animationTimer  != null)
        {
            _animationTimer.pause();
        }
        if(_rotateDemoAnimationTimer  != null)
        {
            _rotateDemoAnimationTimer.pause();
        }
    }

    /**
     * Resumes the same five timers that pauseAnimations pauses.
     */
    public void resumeAnimations()
    {
        if(_timeUpdater  != null)
        {
            _timeUpdater.resume();
        }
        if(_stripeAnimationTimer  != null)
        {
            _stripeAnimationTimer.resume();
        }
        if(_colonAnimationTimer  != null)
        {
            _colonAnimationTimer.resume();
        }
        if(_animationTimer  != null)
        {
            _animationTimer.resume();
        }
        if(_rotateDemoAnimationTimer  != null)
        {
            _rotateDemoAnimationTimer.resume();
        }
    }
}
