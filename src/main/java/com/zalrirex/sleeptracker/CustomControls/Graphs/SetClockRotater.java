/*
 * A circular clock dial that lets the user drag around a ring to set an alarm's hours or minutes.
 * It draws tick stripes, a sleep arc, a wake-up window arc and a centred start label. Touches go
 * from the listener each constructor installs into processTouchEvent, which reads ring positions
 * with getAngle, differences them with getAmountOfMovement, advances _alarmTime and reports
 * through EventCallbacks. Touch handling, setAlarmTime and the unit-switch timer ticks all rewrite
 * _alarmTime, _setHours and the hour and minute fields, then call invalidate so onDraw repaints.
 */
package com.zalrirex.sleeptracker.CustomControls.Graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class SetClockRotater extends ImageView
{
    private Typeface textTypeface;

    private final float M_PI = 3.14159265f;
    private final float M_PI_2 = 0.5f * M_PI;

    /**
     * Previous ring reading from getAngle, as a fraction of a turn, or -1 when that touch point
     * fell outside the ring.
     */
    private float _lastAngle;
    /**
     * True while the dial sets hours (12 per turn) and false while it sets minutes (60 per turn);
     * it starts false and flips only midway through the switch animation.
     */
    private boolean _setHours;

    /**
     * Sleep duration as a fraction of a 12-hour turn; _wakeUpWindow uses the same scale.
     */
    private float _timeToSleep;
    private float _wakeUpWindow;

    /**
     * Multiplies every stripe's length; the first onDraw pass sets it to 1, and the switch
     * animation takes it to 0 at its midpoint and back.
     */
    private float _stripeLengthProgress;
    /**
     * Set once the first onDraw pass has loaded the typeface and built arcContainer; until then
     * onDraw draws nothing.
     */
    private boolean _firstCallSaul = false;

    private float _diameter;

    /**
     * Dial position as a fraction of a turn with 0 at the top, wrapped back into 0 to 1 by the
     * touch handler and the switch animation.
     */
    private float _alarmTime;

    // Animation variables...
    private AnimationTimer animationTimer;

    private boolean _initialUnits;
    private float _initialPosition;
    /**
     * Added to the hour read off the 12-hour dial; it is 0 or 12 and toggles between them each
     * time the dial wraps in hours mode.
     */
    private float _clockOffset;
    private float _deltaTime;

    /**
     * Scales both arcs' stroke width, and at 0 they are skipped. It starts at 0, grows while
     * switching into hours and shrinks while switching out.
     */
    private float _disappearanceFactor;

    private int _timeHours;
    private int _timeMinutes;

    /**
     * Intro progress from showInitialAnimation. At its default 0, sineRamp gives 0 for every
     * stripe and for the colours, so stripes, arcs and text stay invisible until the intro runs.
     */
    private float _initialStripeLengthProgress;
    private AnimationTimer initialAnimationTimer;

    public SetClockRotater(Context context)
    {
        super(context);
        // Every touch on the view goes to processTouchEvent; its return value tells the view
        // whether to keep sending the gesture's later events.
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return processTouchEvent(event);
            }
        });
    }

    public SetClockRotater(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return processTouchEvent(event);
            }
        });
    }

    public SetClockRotater(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return processTouchEvent(event);
            }
        });
    }

    private Paint drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int clrUnfilled = Color.argb(77, 255, 255, 255);
    private int clrFilled = Color.argb((int)(1.0f * 255), 255, 255, 255);
    private int clrStripes = Color.argb((int)(1.0f * 255), 255, 255, 255);

    private RectF arcContainer;

    @Override
    public void onDraw(Canvas controlCanvas)
    {
        // Get Control Dimensions...
        _diameter = controlCanvas.getWidth();
        // The sleep arc ends at the alarm position, so it starts _timeToSleep earlier; alarm 0.5
        // with 8 hours (8/12 ≈ 0.667) gives about -0.167, drawn from -150 degrees.
        float _startValue = _alarmTime - _timeToSleep;

        // Setting sizes, relative to the width of the screen...
        float stripeWidth = _diameter * 0.004831f / 2.0f;
        float stripeLength = _diameter * 0.06401f;
        float stripeDistance = _diameter * 0.43539f;
        float unfilledProgressWidth = _diameter * 0.0091f;
        float unfilledProgressDistance = _diameter * 0.37621f;
        float filledProgressWidth = unfilledProgressWidth * 1.6666f;
        float largeFontSize = _diameter * 0.0673f;

        // Keeps stripes at least one pixel wide; a 300-pixel width would otherwise give about
        // 0.72.
        if(stripeWidth < 1.0f)
        {
            stripeWidth = 1.0f;
        }

        // This pass only loads the font, sets full stripe length and builds arcContainer from the
        // current width, so a later invalidate is needed before anything appears.
        if(!_firstCallSaul)
        {
            textTypeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");

            _stripeLengthProgress = 1.0f;
            _firstCallSaul = true;
            arcContainer = new RectF(_diameter / 2 - unfilledProgressDistance,
                                     _diameter / 2 - unfilledProgressDistance,
                                     _diameter / 2 + unfilledProgressDistance,
                                     _diameter / 2 + unfilledProgressDistance);
        }
        else
        {
            // Draw the stripes...
            drawingPaint.setStyle(Paint.Style.STROKE);
            drawingPaint.setColor(clrStripes);

            // Degrees between two stripes
            int angularDelta = 6;

            if(_setHours)
            {
                angularDelta = 30;
            }

            // -90 is the top of the canvas, since y grows downward, and angles increase clockwise.
            for(int i = -90; i < 270; i += angularDelta)
            {
                // -90, 0, 90 and 180 mark the quarters and are drawn four times thicker; both step
                // sizes land on them.
                if(i % 90 == 0)
                {
                    drawingPaint.setStrokeWidth(stripeWidth * 4.0f);
                }
                else
                {
                    drawingPaint.setStrokeWidth(stripeWidth);
                }

                // Length is stripeLength times _stripeLengthProgress times sineRamp of the intro
                // progress plus (360 - i - 90) / 1080. That offset is 1/3 at the top and falls
                // clockwise to 1/180 at 264 degrees, so the top stripe grows first and the rest
                // follow around the dial.
                controlCanvas.drawLine(_diameter / 2 + stripeDistance * (float) Math.cos(i * Math.PI / 180.0f),
                                       _diameter / 2 + stripeDistance * (float) Math.sin(i * Math.PI / 180.0f),
                                       _diameter / 2 + (stripeDistance + (_stripeLengthProgress * sineRamp(_initialStripeLengthProgress + (1.0f*(360 - i - 90) / 3.0f) / 360.0f))  * stripeLength) * (float)Math.cos(i * Math.PI / 180.0f),
                                       _diameter / 2 + (stripeDistance + (_stripeLengthProgress * sineRamp(_initialStripeLengthProgress + (1.0f*(360 - i - 90) / 3.0f) / 360.0f)) * stripeLength) * (float)Math.sin(i * Math.PI / 180.0f),
                                       drawingPaint);
            }

            // Arcs and text fade in as intro progress goes from 0 to 1/3; the unfilled arc peaks
            // at alpha 77.
            clrUnfilled = Color.argb((int)(77.0f * sineRamp(_initialStripeLengthProgress + 1/3.0f)), 255, 255, 255);
            clrFilled = Color.argb((int)(1.0f * 255 * sineRamp(_initialStripeLengthProgress + 1/3.0f)), 255, 255, 255);

            // Draw the regions...
            drawingPaint.setColor(clrUnfilled);

            drawingPaint.setStrokeWidth(_disappearanceFactor * unfilledProgressWidth);

            if(_disappearanceFactor > 0.0f)
            {
                // Drawn clockwise from _startValue for _timeToSleep of a turn, ending at the alarm
                // position; the -90 moves drawArc's zero from the right to the top.
                controlCanvas.drawArc(arcContainer, -90.0f + 360.0f * _startValue, 360.0f * _timeToSleep, false, drawingPaint);
            }

            drawingPaint.setColor(clrFilled);
            drawingPaint.setStrokeWidth(_disappearanceFactor * filledProgressWidth);

            if(_disappearanceFactor > 0.0f)
            {
                // Starts at the alarm position and sweeps backwards by _wakeUpWindow, over the end
                // of the sleep arc.
                controlCanvas.drawArc(arcContainer, -90.0f + 360.0f * _startValue + 360.0f * _timeToSleep, -360.0f * _wakeUpWindow, false, drawingPaint);
            }

            drawingPaint.setTextSize(largeFontSize * 1.5f);
            drawingPaint.setTypeface(textTypeface);
            drawingPaint.setColor(clrFilled);
            drawingPaint.setStyle(Paint.Style.FILL);

            String startString = "TAP TO START";
            float textWidth = drawingPaint.measureText(startString);
            // Centred horizontally by measureText; the baseline sits half of largeFontSize below
            // the centre.
            controlCanvas.drawText(startString, _diameter / 2 - textWidth / 2.0f, _diameter / 2 + largeFontSize / 2.0f, drawingPaint);
        }
    }

    public void showInitialAnimation()
    {
        _initialStripeLengthProgress = 0.0f;
        initialAnimationTimer = new AnimationTimer(60, 40);
        initialAnimationTimer.eventCallbacks = new AnimationTimer.EventCallbacks()
        {
            @Override
            public void timerProgressUpdated(float currentProgress)
            {
                // Timer progress 0.5 gives 1/3, where the top stripe and colours reach full
                // strength; 1 gives 2/3, where every stripe's sineRamp input is at least 2/3.
                _initialStripeLengthProgress = 2 * currentProgress / 3.0f;
                invalidate();
            }
        };

        initialAnimationTimer.start();
    }

    public EventCallbacks eventCallbacks;

    //These are the callbacks.
    public interface EventCallbacks
    {
        public abstract void touchBegun();

        public abstract void clockRotated(float angleMovement);
        public abstract void timeChanged(int hours, int minutes);
        public abstract void touchEnded();
        public abstract void startButtonTapped();
        public abstract void unitsSwitched(boolean setHours);
    }

    /**
     * Does nothing unless the units differ and no switch is running. The dial then travels to
     * where the current time sits in the new units, and unitsSwitched fires when the timer
     * finishes.
     */
    public void switchUnits(boolean toHours){
        if(toHours != _setHours){
            if(animationTimer == null || !animationTimer.isRunning())
            {
                animationTimer = new AnimationTimer(60, 30);
                animationTimer.eventCallbacks = new AnimationTimer.EventCallbacks()
                {
                    @Override
                    public void timerProgressUpdated(float currentProgress)
                    {
                        animationTimerTick(currentProgress);
                    }
                };

                animationTimer.stateCallbacks = new AnimationTimer.StateCallbacks()
                {
                    @Override
                    public void animationFinished()
                    {
                        if(eventCallbacks != null)
                        {
                            eventCallbacks.unitsSwitched(_setHours);
                        }
                    }
                };

                animationTimer.start();

                _initialUnits = _setHours;
                _initialPosition = _alarmTime;

                // Hours 13 to 23 use offset 12; 0 to 12 use 0.
                if(_timeHours > 12){
                    _clockOffset = 12;
                }
                else{
                    _clockOffset = 0;
                }

                // Going to hours from 10:45 (position 0.75) gives 10/12 - 0.75 ≈ 0.083; going to
                // minutes targets minutes / 60.
                if(!_setHours){
                    _deltaTime = _timeHours / 12.0f - _initialPosition;
                }
                else{
                    _deltaTime = _timeMinutes / 60.0f - _initialPosition;
                }
            }
        }
    }

    private void animationTimerTick(float animationProgress)
    {
        // Equal to |cos(pi p)|: stripes are full at progress 0, vanish at 0.5 and return at 1.
        _stripeLengthProgress = (float)Math.abs(Math.sin(M_PI * animationProgress - M_PI_2));

        // The units flip while the stripes have zero length, so the change in stripe count is
        // hidden.
        if(animationProgress == 0.5f)
        {
            _setHours = !_setHours;
        }

        // Linear move from the snapshot, wrapped by one turn if it leaves 0 to 1; 0.5 + 0.75 gives
        // 1.25, shown as 0.25.
        _alarmTime = _initialPosition + _deltaTime * animationProgress;

        if(_alarmTime < 0.0f)
        {
            _alarmTime += 1.0f;

        }

        if(_alarmTime > 1.0f)
        {
            _alarmTime -= 1.0f;
        }

        // Leaving hours shrinks the arcs to nothing, and entering hours grows them from nothing.
        if(_initialUnits)
        {
            _disappearanceFactor = 1.0f - animationProgress;
        }
        else
        {
            _disappearanceFactor = animationProgress;
        }

        invalidate();
    }

    // Returns the touch angle as a fraction of a full turn, or -1 outside the ring
    private float getAngle(float x, float y)
    {
        float angle = -1.0f;

        //Calculate the distance from the center
        float distanceToCenter = (float)Math.sqrt( (x - _diameter / 2) * (x - _diameter / 2) + ( y - _diameter / 2) * ( y - _diameter / 2));

        // With a 600-pixel width, the ring runs from 120 to 300 pixels out, clear of the 100-pixel
        // start button.
        if(distanceToCenter > _diameter / 5 && distanceToCenter < _diameter / 2)
        {
            // Measured from the right and clockwise on screen; only differences between readings
            // are used, so the zero direction does not shift the dial.
            double currentReading = Math.atan2((y - (_diameter / 2)), (x - (_diameter / 2)));

            if(currentReading < 0.0f)
            {
                currentReading += 2 * M_PI;
            }

            angle = (float)(currentReading / (2 * M_PI));
        }

        return angle;
    }

    private float getAmountOfMovement(float currentAngle, float lastAngle)
    {
        // A reading outside the ring (-1) gives no movement.
        if(currentAngle == -1.0f || lastAngle == -1.0f)
        {
            return 0.0f;
        }

        float angleDifference = currentAngle - lastAngle;

        // Differences over half a turn are treated as crossing the 0/1 seam. For example, 0.95 to
        // 0.05 gives 0.1, and 0.05 to 0.95 gives -0.1.
        if(Math.abs(angleDifference) > 0.5f)
        {
            if(angleDifference < 0.0f)
            {
                angleDifference += 1.0f;
            }
            else
            {
                angleDifference -= 1.0f;
            }
        }

        return angleDifference;
    }

    private boolean processTouchEvent(MotionEvent event)
    {
        float currentMovement;
        float currentAngle;

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A touch on the centre start button reports the tap and returns false, so no
                // rotation drag begins there; the ring around it turns the dial.
                if(startButtonTapped(event.getX(), event.getY()))
                {
                    if(eventCallbacks != null)
                    {
                        eventCallbacks.startButtonTapped();
                    }
                    return false;
                }

                // If the touch starts off the ring this is -1, and the first move then rotates
                // nothing.
                _lastAngle = getAngle(event.getX(), event.getY());
                if(eventCallbacks != null)
                {
                    eventCallbacks.touchBegun();
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                currentAngle = getAngle(event.getX(), event.getY());
                // If the touch is outside the ring, getAngle gives -1, which moves nothing.
                currentMovement = getAmountOfMovement(currentAngle, _lastAngle);

                if(eventCallbacks != null)
                {
                    // Listeners get every raw movement, including jumps that the dial does not
                    // apply.
                    eventCallbacks.clockRotated(currentMovement);
                }

                //To handle way too big movements
                if(Math.abs(currentMovement) < 0.1)
                {
                    _alarmTime += currentMovement;

                    // Wrapping past the top toggles _clockOffset in hours mode (12 + 12 exceeds 12
                    // and resets to 0), so two turns of the 12-hour dial span a day.
                    if(_alarmTime < 0.0f)
                    {
                        _alarmTime += 1.0f;
                        if(_setHours){
                            _clockOffset += 12;
                            if(_clockOffset > 12){
                                _clockOffset = 0;
                            }
                        }
                    }

                    if(_alarmTime > 1.0f)
                    {
                        _alarmTime -= 1.0f;
                        if(_setHours){
                            _clockOffset += 12;
                            if(_clockOffset > 12){
                                _clockOffset = 0;
                            }
                        }
                    }
                }

                // Updated even when a movement was rejected, so the next move is measured from
                // here.
                _lastAngle = currentAngle;

                if(_setHours)
                {
                    // Position 0.75 with offset 12 gives (int)(9 + 12) = 21; only the current
                    // unit's value is recomputed.
                    _timeHours = (int)((_alarmTime * 12.0f) + _clockOffset) % 24;
                }
                else
                {
                    _timeMinutes = (int)(_alarmTime * 60.0f);
                }

                if(eventCallbacks != null)
                {
                    eventCallbacks.timeChanged(_timeHours, _timeMinutes);
                }

                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(eventCallbacks != null)
                {
                    eventCallbacks.touchEnded();
                }
                break;
        }

        return false;
    }

    // Conditional Checks
    private boolean startButtonTapped(float x, float y)
    {
        // Within a sixth of the width from the centre; 100 pixels for a 600-pixel view.
        return Math.sqrt(Math.pow(x - _diameter/2, 2) + Math.pow(y - _diameter/2, 2)) < _diameter/6;
    }

    // Smooth ramp from 0 to 1 between t = 1/3 and t = 2/3
    private float sineRamp(float t)
    {
        if(t <= 1/3.0)
        {
            return 0.0f;
        }

        if(t >= 2/3.0)
        {
            return 1.0f;
        }

        // t = 1/3 gives -sin(3 pi) = 0, t = 0.5 about 0.71 and t = 2/3 gives -sin(7 pi / 2) = 1,
        // so it rises fast, then eases.
        return (float)-Math.sin(3 * t * M_PI / 2 + 5 * M_PI_2);
    }

    //Getters/Setters
    public void changeSleepTimeToHours(int hours, int minutes)
    {
        // 7 hours 30 gives 7.5 / 12 = 0.625 of a turn, a 225-degree arc.
        _timeToSleep = (hours + (minutes) / 60.0f) / 12.0f;
        invalidate();
    }

    public void changeWakeUpWindow(int minutes)
    {
        // 30 minutes gives 0.5 / 12 ≈ 0.042 of a turn, or 15 degrees.
        _wakeUpWindow = minutes / 60.0f / 12.0f;
        invalidate();
    }

    public void setAlarmTime(int hours, int minutes)
    {
        _timeMinutes = minutes;
        _timeHours = hours;

        // 07:45 gives 0.75 in minute mode and 7/12 ≈ 0.583 in hours mode.
        if(!_setHours)
        {
            _alarmTime = _timeMinutes / 60.0f;
        }
        else
        {
            _alarmTime = _timeHours / 12.0f;
        }

        invalidate();
    }
}
