package com.zalrirex.sleeptracker.CustomControls.Graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Custom clock rotator control
 */
public class NewClockRotator extends ImageView {
    //AVAILABLE EVENTS THROUGH CALLBACKS
    public interface EventCallbacks {
        //called upon the time changed and it's important to know the current value
        void timeChanged(int hours, int minutes);

        //called when the visualization value changed
        void clockRotated(float friction);

        //when the hours and minutes switch
        void unitsSwitched(boolean setHours);

        //when the user's finger touches the control
        void touchBegun();

        //when the user's finger is lifted from the control
        void touchEnded();

        //when the start button is tapped
        void startButtonTapped();
    }

    //float versions of the cmath constants
    private final float M_PI = 3.14159265f;
    private final float M_PI_2 = M_PI / 2;

    //event callbacks instance
    public EventCallbacks eventCallbacks;

    //dimensions, paint and colors
    private float _diameter;
    private RectF arcContainer;
    private Typeface textTypeface;
    private Paint drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int clrUnfilled = Color.argb(77, 255, 255, 255);
    private int clrFilled = Color.WHITE;
    private int clrStripes = Color.WHITE;

    //animation timer for the transition between hours and minutes
    private AnimationTimer animationTimer;

    /**
     * constructor used for view insertion
     */
    public NewClockRotator(Context context) {
        super(context);
        //set a touchlistener
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return processTouchEvent(event);
            }
        });
    }

    /**
     * constructor used for view xml insertion
     */
    public NewClockRotator(Context context, AttributeSet attrs) {
        super(context, attrs);
        //set a touchlistener
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return processTouchEvent(event);
            }
        });
    }

    /**
     * constructor used for view xml insertion
     */
    public NewClockRotator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //set a touchlistener
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return processTouchEvent(event);
            }
        });
    }

    private boolean _firstCallSaul = false;
    //callback fired upon drawing the view
    @Override
    public void onDraw(Canvas controlCanvas) {
        _diameter = controlCanvas.getWidth();
        //the sleep arc starts this far before the alarm time
        float _startValue = _alarmTime - _timeToSleep;

        float stripeWidth;
        float stripeLength;
        float stripeDistance;
        float unfilledProgressWidth;
        float unfilledProgressDistance;
        float filledProgressWidth;
        float triangleRadius;
        float triangleDistance;
        //scale everything to the control's diameter
        stripeWidth = _diameter * 0.004831f / 2;
        stripeLength = _diameter * 0.06401f;
        stripeDistance = _diameter * 0.43539f;
        unfilledProgressWidth = _diameter * 0.0091f;
        unfilledProgressDistance = _diameter * 0.37621f;
        filledProgressWidth = unfilledProgressWidth * 1.6666f;
        triangleRadius = filledProgressWidth / 0.8f;
        triangleDistance = filledProgressWidth / 1.0f;
        float largeFontSize = _diameter * 0.0673f;

        //precautions to always have the stripes at least one pixel wide
        if (stripeWidth < 1) stripeWidth = 1;

        //first-time initialization
        if (! _firstCallSaul) {
            //created the typefaces
            textTypeface = Typeface.createFromAsset(getContext().getAssets(),"OpenSans-Regular.ttf");
            _stripeLengthProgress = 1f;
            _firstCallSaul = true;
            //arc container
            arcContainer = new RectF(_diameter / 2 - unfilledProgressDistance, _diameter / 2 - unfilledProgressDistance, _diameter / 2 + unfilledProgressDistance, _diameter / 2 + unfilledProgressDistance);
        }
        //not first-time initialization
        else {
            //draw each stripe getting the angle from the iterator
            drawingPaint.setStyle(Paint.Style.STROKE);
            drawingPaint.setColor(clrStripes);
            int skipRate = 6;
            // Hours show 12 stripes 30° apart and minutes show 60 stripes 6° apart. Stripes at
            // multiples of 90° are drawn twice as wide.
            if (_setHours) skipRate = 30;
            for (int i = -90; i < 270; i += skipRate) {
                if (i % 90 == 0) drawingPaint.setStrokeWidth(2 * stripeWidth);
                else drawingPaint.setStrokeWidth(stripeWidth);
                // Each stripe's length is passed through sineRamp with an offset of ((360 - i) -
                // 90) / 1080. That is 1/3 at the north stripe (i = -90) and shrinks towards 0
                // going clockwise, so during the initial animation the stripes grow one after
                // another starting at north. Once _initialStripeLengthProgress reaches 2/3, every
                // stripe is full length.
                controlCanvas.drawLine(_diameter / 2 + (float) Math.cos(i * Math.PI / 180.0f) * stripeDistance, _diameter / 2 + (float) Math.sin(i * Math.PI / 180.0f) * stripeDistance, _diameter / 2 + (float) Math.cos(i * Math.PI / 180.0f) * (stripeDistance + (_stripeLengthProgress * sineRamp(_initialStripeLengthProgress + (float) ((360 - i) - 90) / (360.0f * 3.0f)) * stripeLength)), _diameter / 2 + (float) Math.sin(i * Math.PI / 180.0f) * (stripeDistance + (_stripeLengthProgress * sineRamp(_initialStripeLengthProgress + (float) ((360 - i) - 90) / (360.0f * 3.0f)) * stripeLength)), drawingPaint);
            }

            //draw the triangle at the beginning
            clrUnfilled = Color.argb((int) (77f * sineRamp(_initialStripeLengthProgress + 1.0f / 3.0f)), 255, 255, 255);
            clrFilled = Color.argb((int) (255 * sineRamp(_initialStripeLengthProgress + 1.0f / 3.0f)), 255, 255, 255);

            // The triangle sits just inside the ring at the alarm angle. It moves outward as the
            // filled arc fades, because the term with _disappearanceFactor shrinks.
            float triangleCenterX = (_diameter / 2 + (float) Math.cos(_alarmTime * M_PI * 2 - M_PI_2) * (unfilledProgressDistance - _disappearanceFactor * filledProgressWidth - triangleDistance));
            float triangleCenterY = (_diameter / 2 + (float) Math.sin(_alarmTime * M_PI * 2 - M_PI_2) * (unfilledProgressDistance - _disappearanceFactor * filledProgressWidth - triangleDistance));

            float initialAngle = _alarmTime * M_PI * 2 - M_PI_2;

            Path trianglePath = new Path();
            trianglePath.moveTo(triangleCenterX + ((float) Math.cos(initialAngle) * triangleRadius), triangleCenterY + ((float) Math.sin(initialAngle) * triangleRadius));
            // 2.094 and 4.188 radians are about 120° and 240°, which gives an equilateral
            // triangle. The first vertex points outward along the alarm direction.
            trianglePath.lineTo(triangleCenterX + (float) Math.cos(initialAngle + 2.094) * triangleRadius, triangleCenterY + (float) Math.sin(initialAngle + 2.094) * triangleRadius);
            trianglePath.lineTo(triangleCenterX + (float) Math.cos(initialAngle + 4.188) * triangleRadius, triangleCenterY + (float) Math.sin(initialAngle + 4.188) * triangleRadius);

            drawingPaint.setStyle(Paint.Style.FILL);
            drawingPaint.setColor(clrFilled);
            controlCanvas.drawPath(trianglePath, drawingPaint);

            //draw the background of the progress
            drawingPaint.setStyle(Paint.Style.STROKE);
            drawingPaint.setColor(clrUnfilled);
            drawingPaint.setStrokeWidth(_disappearanceFactor * unfilledProgressWidth);
            if (_disappearanceFactor > 0)
                controlCanvas.drawArc(arcContainer, -90 + (360 * _startValue), (360 * _timeToSleep), false, drawingPaint);

            //draw the progress itself
            drawingPaint.setColor(clrFilled);
            drawingPaint.setStrokeWidth(_disappearanceFactor * filledProgressWidth);
            if (_disappearanceFactor > 0)
                controlCanvas.drawArc(arcContainer, (-90 + (360 * _startValue)) + 360 * _timeToSleep, -360 * _wakeUpWindow, false, drawingPaint);

            //start label
            drawingPaint.setTextSize(largeFontSize * 1.5f);
            drawingPaint.setTypeface(textTypeface);
            drawingPaint.setColor(clrFilled);
            drawingPaint.setStyle(Paint.Style.FILL);


            float textWidth = drawingPaint.measureText("TAP TO START");
            // The label is centred horizontally by its measured width, and shifted down by half
            // the font size to sit roughly centred vertically.
            controlCanvas.drawText("TAP TO START", _diameter/2 - (textWidth / 2f), _diameter/2 + (largeFontSize / 2), drawingPaint);
        }
    }

    //timer to handle the initial animation
    private AnimationTimer initialAnimationTimer;

    //shows the initial animation
    public void showInitialAnimation() {
        _initialStripeLengthProgress = 0;
        initialAnimationTimer = new AnimationTimer(60, 40);

        //timer progressed event to do the animation
        initialAnimationTimer.eventCallbacks = new AnimationTimer.EventCallbacks() {
            @Override
            public void timerProgressUpdated(float currentProgress) {
                // The timer's 0-1 progress maps to 0-2/3, which is the range over which all
                // stripes reach full length.
                _initialStripeLengthProgress = 2 * currentProgress / 3;
                invalidate();
            }
        };
        //start the animation timer
        initialAnimationTimer.start();
    }

    //switches the units
    public void switchUnits(boolean toHours) {
        //only act when we aren't animating and we're switching to a DIFFERENT unit
        if ((toHours != _setHours) && (animationTimer == null || (! animationTimer.isRunning()))) {
            animationTimer = new AnimationTimer(60, 30);

            //timer progressed event to do the animation
            animationTimer.eventCallbacks = new AnimationTimer.EventCallbacks() {
                @Override
                public void timerProgressUpdated(float currentProgress) {
                    animationTimerTick(currentProgress);
                }
            };
            //notify once the switch is complete
            animationTimer.stateCallbacks = new AnimationTimer.StateCallbacks() {
                @Override
                public void animationFinished() {
                    if (NewClockRotator.this.eventCallbacks != null) NewClockRotator.this.eventCallbacks.unitsSwitched(_setHours);
                }
            };
            animationTimer.start();

            _initialUnits = _setHours;
            _initialPosition = _alarmTime;

            //animation's logic is based on the out-of-range value (> 12) handling
            if (_timeHours > 12) _clockOffset = 12; else _clockOffset = 0;

            //distance from the current position to the other unit's position
            if (! _setHours) {
                // The target is the position the other unit will show, as a fraction of a turn.
                // The animation interpolates from the current position to it.
                _deltaTime = (float)_timeHours / 12.0f - _initialPosition;
            }
            else {
                _deltaTime = (float)_timeMinutes / 60.0f - _initialPosition;
            }
        }
    }

    private float _stripeLengthProgress = 0;
    private float _initialStripeLengthProgress = 0;
    private boolean _initialUnits = false;
    private float _initialPosition = 0;
    private float _deltaTime = 0;
    private float _alarmTime = 0;
    private float _disappearanceFactor = 0;
    //tick of the animation timer
    private void animationTimerTick(float animationProgress) {
        //calculate the percentage for the side lines of the stripes
        _stripeLengthProgress = (float)Math.abs(Math.sin(M_PI * animationProgress - M_PI_2));
        //swap units in the middle of the animation
        if (animationProgress == 0.5) _setHours = !_setHours;
        //orthogonal rotation
        _alarmTime = _initialPosition + (_deltaTime * animationProgress);
        //fix the out-of-range values
        if (_alarmTime < 0) _alarmTime += 1;
        if (_alarmTime > 1) _alarmTime -= 1;
        //disappearance factor of the arcs in the middle
        if (_initialUnits) _disappearanceFactor = 1 - animationProgress; else _disappearanceFactor = animationProgress;
        //redisplay
        invalidate();
    }

    //the angle from the center of the control to a point, -1 outside the ring
    private float getAngle(float x, float y) {
        float returnAngle = -1;
        //bring the origin of the angle to the center of the control
        float distanceFromCenter = (float)Math.sqrt((x - _diameter / 2) * (x - _diameter / 2) + (y - _diameter / 2) * (y - _diameter / 2));
        // Touches count only in the ring between a fifth and half of the diameter. Anything else
        // returns -1, and the start button area inside a sixth of the diameter is handled
        // separately.
        if ((distanceFromCenter > _diameter / 5) && (distanceFromCenter < _diameter / 2)) { //only inside the ring around the start button
            // The angle from atan2 is measured from east, while _alarmTime is measured from north.
            // Only differences between readings are used, so the quarter-turn offset cancels out.
            double currentReading = Math.atan2(y - _diameter / 2, x - _diameter / 2);
            //fix values not ranging from 0 -> 2PI
            if (currentReading < 0) currentReading += M_PI * 2;
            returnAngle = (float)(currentReading / (M_PI * 2));
        }
        return returnAngle;
    }

    //relative movement from one angle to another
    private float getAmountOfMovement(float currentAngle, float lastAngle) {
        //a reading outside the ring (-1) gives no movement
        if (currentAngle == -1 || lastAngle == -1) return 0;
        //subtract both angles from each other to get the movement
        float movement = currentAngle - lastAngle;
        // A jump of more than half a turn is taken as crossing the 0/1 seam. For example, going
        // from 0.95 to 0.05 gives -0.9, which becomes +0.1.
        if (Math.abs(movement) > 0.5) { //0.5 because we're assuming from the movement that we crossed the 0/1 boundary
            if (movement < 0) movement = 1 + movement; else movement = -1 + movement;
        }
        return movement;
    }

    private int _timeHours = 0;
    private int _timeMinutes = 0;
    private float _clockOffset = 0;
    private float _lastAngle = 0;
    private boolean _setHours = false;
    /**
     * Process a touch event on the control
     * @param event
     */
    private boolean processTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch down on the start button reports only the tap and returns false, so this
                // gesture does not deliver the following move events.
                if (! startButtonTapped(event.getX(), event.getY())) {
                    //set the last angle
                    _lastAngle = getAngle(event.getX(), event.getY());
                    handled = true;
                    //notify
                    if (eventCallbacks != null) eventCallbacks.touchBegun();
                }
                else {
                    if (eventCallbacks != null) eventCallbacks.startButtonTapped();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //notify
                if (eventCallbacks != null) eventCallbacks.touchEnded();
                //we're done
                handled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //current angle
                float angle = getAngle(event.getX(), event.getY());
                //which is the relative amount of movement
                float movement = getAmountOfMovement(angle, _lastAngle);
                //notify the amount of clock movement
                if (eventCallbacks != null) eventCallbacks.clockRotated(movement);
                // Jumps of 0.1 turn or more in a single event are not applied to the alarm time,
                // but _lastAngle is still updated below, so the next move starts from the new
                // position.
                if (Math.abs(movement) < 0.1) {
                    //implement the offset system if we're in an interval and we crossed the first batch of points at the north
                    _alarmTime += movement;
                    //crossed to PM zone
                    if (_alarmTime < 0) {
                        _alarmTime++;
                        if (_setHours) {
                            _clockOffset += 12;
                            // The offset toggles between 0 and 12 each time the hand crosses north
                            // in hours mode, because 12 + 12 = 24 is reset to 0.
                            if (_clockOffset > 12) _clockOffset = 0;
                        }
                    }
                    if (_alarmTime > 1) {
                        _alarmTime--;
                        if (_setHours) {
                            _clockOffset += 12;
                            if (_clockOffset > 12) _clockOffset = 0;
                        }
                    }
                }
                //save this angle for the next reading
                _lastAngle = angle;
                //convert the percentages of movement to minutes and hours, suppose a 24-hour day
                if (_setHours) {
                    // For example, _alarmTime 0.25 with an offset of 12 gives 3 + 12 = 15 hours.
                    // The modulo keeps the result within 0-23.
                    _timeHours = (int)(_alarmTime * 12 + _clockOffset) % 24;
                }
                else {
                    // For example, _alarmTime 0.5 gives 30 minutes.
                    _timeMinutes = (int) (_alarmTime * 60);
                }
                //notify on the new value
                if (eventCallbacks != null) eventCallbacks.timeChanged(_timeHours, _timeMinutes);
                //redisplay
                invalidate();
                handled = true;
                break;
        }
        return handled;
    }

    //returns whether the start button was tapped
    private boolean startButtonTapped(float x, float y) {
        double distanceFromCenter = Math.sqrt(Math.pow((x - _diameter / 2), 2) + Math.pow((y - _diameter / 2), 2));
        return (distanceFromCenter < _diameter / 6);
    }

    //currently-displayed values
    private float _timeToSleep = 0;
    /**
     * Displays the newly-specified hours and minutes the user needs to have
     * @param hours
     * @param minutes
     */
    public void changeSleepTimeToHours(int hours, int minutes) {
        // The value is a fraction of a 12-hour dial. For example, 7 h 30 min gives 7.5 / 12 =
        // 0.625, which is 225°.
        this._timeToSleep = (((float)hours) + minutes / 60f) / 12f;
        invalidate();
    }

    private float _wakeUpWindow = 0;
    /**
     * Changes the wake up window
     * @param minutes
     */
    public void changeWakeUpWindow(int minutes) {
        // For example, 30 minutes gives 30 / 60 / 12 ≈ 0.0417 of the dial, which is 15°.
        this._wakeUpWindow = (float)minutes / 60 / 12;
        invalidate();
    }

    /**
     * Sets the alarm time
     * @param hours
     * @param minutes
     */
    public void setAlarmTime(int hours, int minutes) {
        this._timeMinutes = minutes;
        this._timeHours = hours;
        //afternoon hours keep the 12-hour offset, morning hours none
        _clockOffset = hours > 12 ? 12 : 0;
        if (! _setHours)
            _alarmTime = (float) _timeMinutes / 60f;
        else
            _alarmTime = ((float) _timeHours - _clockOffset) / 12f;
        invalidate();
    }

    //smooth ramp: 0 up to x = 1/3, 1 from x = 2/3, sine-shaped in between
    private float sineRamp(float x) {
        // Returns 0 up to x = 1/3 and 1 from x = 2/3. In between it equals -cos(3πx/2), so x = 1/3
        // gives -cos(π/2) = 0 and x = 2/3 gives -cos(π) = 1, joining both ends without a jump.
        return x <= 0.3333333333333333 ? 0 : x >= 0.6666666666666666 ? 1 : -(float)Math.sin((x * 3.0f * M_PI / 2) + 5 * M_PI / 2);
    }
}
