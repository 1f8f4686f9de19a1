/*
 * Runs a circular alarm-clock control that draws itself into an off-screen bitmap and shows it in
 * an ImageView. Touches are turned into fractions of a turn, and those become fractions of a day
 * for the alarm time. The control reports changes through EventCallbacks. In SET_ALARM mode,
 * dragging moves the alarm at five-minute steps. Resting the finger for 500 ms animates into a
 * one-minute mode. In ALARM_IN_PROGRESS mode, a full turn of the ring cancels the alarm. Timer
 * threads only post messages to a Handler, and that Handler repaints each animation frame.
 */
package com.zalrirex.sleeptracker.CustomControls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;


/*
 * 
 * User Interface for the sleep tracker
 * This Control provides user interface allowing user to set the alarm clock
 * Everytime it is rotated by user it sends AlarmTimeChanged event
 * The clock has two self closing accuracy levels high definition (1 minute) and low definition (5 minutes)
 * Tapping the centre of the clock sends the startButtonTapped event
 * The clock has two control types once SET_ALARM only displays the alarm rotator and ALARM_IN_PROGRESS displays alarm in progress view
  */


public class ClockRotator {

	//--fields holding all rotator states/settings----------------------------------------------------------------------------------------------
	private Handler drawingHandler;
	/**
	 * drawControl clears and repaints this bitmap through controlCanvas on every call, then hands
	 * it to ivContainer, so the view only receives finished frames.
	 */
	private Bitmap controlBuffer;
	private Canvas controlCanvas;
	private Paint drawingPaint;
	private Timer densityChangeTimer;
	private Timer animationTimer;
	private Typeface largeTextTypeface;
	private Typeface smallTextTypeface;
	private ImageView ivContainer;
	
	/**
	 * timeHours and timeMins are the label passed to alarmTimeChanged and drawn in progress mode.
	 * The tmp copies hold the label from the moment high definition starts, and minute arithmetic
	 * is based on them.
	 */
	private int timeHours;
	private int timeMins;
	private int tmpTimeHours;
	private int tmpTimeMins;
	private boolean changingDefinitionToHigh;

	/**
	 * Both hold a touch position as a fraction of a turn (0 to 1), or -1 outside the ring.
	 * lastAngle is the reference for measuring movement; lastReading is the previous sample, used
	 * for the rest threshold and wrap detection.
	 */
	private float lastAngle;
	private float lastReading;
	private float tmpCancellationProgress;

	private float diameter;
	private float currentMovement;
	private float stripeWidth;
	private float stripeLength;
	private float stripeDistance;
	private float stripeEndpoint;
	private float unfilledProgressWidth;
	private float unfilledProgressDistance;
	private float filledProgressWidth;
	private float filledProgressDistance;
	private float largeFontSize;
	private float smallFontSize;
	private float startingAngleBeforeEdit;
	/**
	 * timerCancellationProgress follows the finger in turns. actualCancellationProgress is the
	 * value drawn, which the animation eases back to zero.
	 */
	private float actualCancellationProgress;
	private float timerCancellationProgress;
	/**
	 * Alarm time during a drag, in fractions of a day. It is copied into alarmTime on lift or when
	 * high definition starts.
	 */
	private float newAlarmTime;

	/**
	 * Frames 0 to 20 at a period of (int)(1000/60) = 16 ms give 21 draws, about 0.34 s per
	 * animation.
	 */
	private int animationFrame = 0;
	private int lastFrame = 20;
	private float animationFramerate = 60;
	/**
	 * Milliseconds the finger must stay within the movement threshold before high definition
	 * starts.
	 */
	private int densityChangeTimeout = 500;

	private int clrFinishedProgress = Color.argb(255, 108, 244, 211);
	private int clrUnfilled = Color.argb(77, 255, 255, 255);
	private int clrWasted = Color.argb(51, 255, 255, 255);
	private int clrFilled = Color.WHITE;
	private int clrStripes = Color.WHITE;
	private int clrText = Color.WHITE;


	/**
	 * Starts false, so the control opens in five-minute (low definition) mode.
	 */
	private boolean currentDefinitionHigh;
	/**
	 * Cleared when the finger leaves the ring in progress mode, so cancellation input is ignored
	 * until the next lift, cancel or outside event.
	 */
	private boolean touchEnabled;
	private boolean animationInProgress;
	
	//ALL VALUES ARE ALWAYS DIVIDED BY 24 hours so represents values within 1 day
	private float alarmTime = 0.5f;
	/**
	 * Each default of 0.1 of a day is 2.4 hours until a setter replaces it.
	 */
	private float sleepPeriod = 0.1f;
	private float wakeUpWindow = 0.1f;
	private float timeWasted = 0.1f;
	private float timeLeft = 0.1f;


	private ControlType currentControlType;
	//---------------------------------------------------------------------------------------------------------------------------------------------






	//public interface used for event callbacks
	public interface EventCallbacks {
		/**
		 * amountMoved is a signed fraction of a turn. Because screen y grows downward, positive
		 * means clockwise on screen.
		 */
		public void clockRotated(float amountMoved);
		public void alarmTimeChanged(int hours, int minutes);
		public void startButtonTapped();
		public void alarmCancelled();
	}

	//instance of public interface
	public EventCallbacks eventCallbacks;





	//constructor: sets up sizes, drawing buffer, touch handling and animation handler
	//----------------------------------------------------------------------------------------------------------------------------------------------
	public ClockRotator(ImageView ivContainer, final float controlDiameter, ControlType controlType, final Context parentActivity){

		// Touch coordinates are compared against a centre at diameter/2, so the view is expected
		// to show the bitmap unscaled from its top-left corner.
		this.ivContainer = ivContainer;
		diameter = controlDiameter;
		currentControlType = controlType;


		//preparing all element sizes and scaling them with the canvas
		stripeWidth = diameter * 0.004831f / 2f;
		// Every size is a share of the diameter. For example, at 600 px the ticks start at about
		// 261 px and are about 38 px long, ending near the 300 px radius.
		stripeLength = diameter * 0.064010f;
		stripeDistance = diameter * 0.435390f;
		stripeEndpoint = diameter / 2f;
		unfilledProgressWidth = diameter * 0.009100f;
		unfilledProgressDistance = diameter * 0.376210f;
		filledProgressWidth = unfilledProgressWidth * 1.66660f;
		filledProgressDistance = diameter * 0.375000f;
		largeFontSize = diameter * 0.067300f;
		smallFontSize = diameter * 0.075260f;
		largeTextTypeface = Typeface.createFromAsset(parentActivity.getAssets(), "gillsans.ttf");
		smallTextTypeface = Typeface.createFromAsset(parentActivity.getAssets(), "gillsans-light.ttf");
		// Below a diameter of about 414 px the computed width is under one pixel, so it is clamped
		// to one.
		if (stripeWidth < 1) stripeWidth = 1;

		//preparing double buffer to draw on
		controlBuffer = Bitmap.createBitmap((int)diameter, (int)diameter, Bitmap.Config.ARGB_8888);
		controlCanvas = new Canvas(controlBuffer);
		drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


//-------------------------------------------------------------------------------------------------------------------------------------------------


		//setting touch enabled to true
		touchEnabled = true;

		//setting up on touch event listneres
		ivContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				// Returning true keeps this gesture's events coming. Returning false from a down
				// event makes Android stop delivering the rest of that gesture.
				switch (motionEvent.getAction()){



				// A cancelled gesture re-enables input that was disabled when the finger left the
				// ring.
				case MotionEvent.ACTION_CANCEL:
					//cancel event makes the touch event recievable again
					touchEnabled = true;
					return false;
				// newAlarmTime restarts from the committed alarmTime, so an interrupted drag never
				// carries over.
				case MotionEvent.ACTION_DOWN:
					//down event remembers the starting angle and resets the movement
					lastAngle = getAngle(motionEvent.getX(), motionEvent.getY());
					lastReading = lastAngle;
					currentMovement = 0;
					newAlarmTime = alarmTime;

					if (currentControlType == ControlType.SET_ALARM) {

						// The start zone is within diameter/6 of the centre. Returning false drops
						// the rest of the gesture, so the tap cannot also rotate the clock.
						if (startButtonTapped(motionEvent.getX(), motionEvent.getY())) {
							try {
								eventCallbacks.startButtonTapped();
							} catch (Exception e){}
							return false;
						}

						//switch to high definition if the finger rests long enough
						densityChangeTimer.cancel();
						densityChangeTimer.purge();
						// A cancelled Timer accepts no new tasks, so a fresh one is made. Its task
						// runs on the timer's own thread unless a later move or lift cancels it
						// first.
						densityChangeTimer = new Timer();
						densityChangeTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								densityChangeTimer.cancel();
								densityChangeTimer.purge();
								// Commits the dragged time and zeroes movement, so the high
								// definition drag continues from where the finger rests. It also
								// snapshots the label as the base for minute arithmetic.
								if (!currentDefinitionHigh) {
									changingDefinitionToHigh = true;
									tmpTimeHours = timeHours;
									tmpTimeMins = timeMins;
									alarmTime = newAlarmTime;
									currentMovement = 0;
									startAnimation();
								}
							}
						}, densityChangeTimeout);
						break;
					}
					break;




				case MotionEvent.ACTION_MOVE:
					//move event decides what action should occur on the view and what callbacks should be generated depending on start
					float currentReading = getAngle(motionEvent.getX(), motionEvent.getY());
					try {
						// This callback fires even when the finger is outside the ring; the
						// movement is then 0.
						eventCallbacks.clockRotated(getAmountOfMovement(currentReading, lastAngle));
					} catch (Exception e){}
					if (currentReading != -1){

						if (currentControlType == ControlType.SET_ALARM){
							// Movement accumulates from per-sample shortest differences, so
							// passing the 3 o'clock point (0 to 1) does not jump a whole turn.
							currentMovement += getAmountOfMovement(currentReading, lastAngle);
							lastAngle = currentReading;
							// High definition turns one hour per turn, low definition one day.
							newAlarmTime = (currentDefinitionHigh ? currentMovement / 24f : currentMovement) + alarmTime;

							drawControl(1, currentDefinitionHigh, newAlarmTime - sleepPeriod, sleepPeriod, 0, -wakeUpWindow, timeMins, timeHours);
							if (!currentDefinitionHigh) {
								// Worked example: newAlarmTime 0.3 gives 7.2 hours, so 7 h. The
								// remaining 0.2 h times 12 is 2.4, floored to 2 steps of five, so
								// 10 min. A negative value such as -0.25 wraps to 0.75, which is
								// 18 h.
								float actualAngle = newAlarmTime % 1;
								if (actualAngle < 0) actualAngle = 1 + actualAngle;
								float tmpHours = Math.abs(actualAngle) * 24;
								timeHours = (int)tmpHours;
								timeMins = (int)((tmpHours % 1f) * 12f) * 5;
							} else {
								// Worked example: a base of 7:50 with movement 0.25 gives 65 local
								// minutes, so 8:05. A base of 7:10 with movement -1.5 gives -80
								// minutes; localHours becomes 6 and the minutes become 40, so
								// 5:40.
								float localMins = tmpTimeMins + 60 * currentMovement;
								int localHours = tmpTimeHours + (int)(localMins / 60);
								if (localMins < 0) timeMins = (int)(60 + localMins % 60);
								else timeMins = (int)(localMins % 60);
								// Java's % keeps the sign of the dividend, so 24 is added first:
								// at hour 0 this yields 23 rather than -1.
								if (localMins < 0) timeHours = (localHours - 1 + 24) % 24;
								else timeHours = localHours % 24;
							}
							try {
								eventCallbacks.alarmTimeChanged(timeHours, timeMins);
							} catch (Exception e){}

							// The threshold is 2π/100, about 0.063 of a turn. Only bigger moves
							// restart the 500 ms wait, so small jitter still lets high definition
							// start.
							if (Math.abs(currentReading - lastReading) > 2f * Math.PI / 100f){
								lastReading = currentReading;
								densityChangeTimer.cancel();
								densityChangeTimer.purge();
								densityChangeTimer = new Timer();
								densityChangeTimer.schedule(new TimerTask() {
									@Override
									public void run() {
										densityChangeTimer.cancel();
										densityChangeTimer.purge();
										if (!currentDefinitionHigh) {
											changingDefinitionToHigh = true;
											tmpTimeHours = timeHours;
											tmpTimeMins = timeMins;
											alarmTime = newAlarmTime;
											currentMovement = 0;
											startAnimation();
										}
									}
								}, densityChangeTimeout);
							}

						} else {

							// Input is ignored while the unwind animation runs or after the finger
							// has left the ring.
							if (animationInProgress || !touchEnabled) break;
							// A gesture begun outside the ring takes its first reading in the ring as
							// the reference.
							if (lastAngle == -1) lastAngle = lastReading = currentReading;
							// When a reading jumps by more than half a turn, the finger has
							// crossed the 0/1 point. Shifting lastAngle by one keeps progress
							// continuous. For example, going from 0.95 to 0.05 with lastAngle 0.9
							// moves lastAngle to -0.1, so progress becomes 0.15.
							if (lastReading - currentReading > 0.5) lastAngle = lastAngle - 1; ;
							if (lastReading - currentReading < -0.5) lastAngle = lastAngle +1; ;
							timerCancellationProgress = startingAngleBeforeEdit + currentReading - lastAngle;
							actualCancellationProgress = timerCancellationProgress;
							// More than one full turn either way cancels the alarm. Removing the
							// listener then ignores every later touch on this view.
							if (Math.abs(actualCancellationProgress) > 1) {
								try {
									eventCallbacks.alarmCancelled();
								} catch (Exception e){}
								ivContainer.setOnTouchListener(null);
							}
							drawControl(1, currentDefinitionHigh, alarmTime - timeLeft - sleepPeriod - timeWasted, timeWasted, sleepPeriod, timeLeft, timeMins, timeHours);
							lastReading = currentReading;
						}
					}




					//finger left the ring: animate the cancellation progress back
					else {

						// The animation eases the drawn progress back to zero, and touchEnabled
						// stays false until the gesture ends.
						if (currentControlType == ControlType.ALARM_IN_PROGRESS && touchEnabled) {
							touchEnabled = false;
							startAnimation();
						}
					}
					break;

				case MotionEvent.ACTION_OUTSIDE:
					//outside event makes the touch event recievable again
					touchEnabled = true;
					return false;

				case MotionEvent.ACTION_UP:
					//on touch stopped event start animation and restore alarm time to new new alarm time
					if (currentControlType == ControlType.ALARM_IN_PROGRESS) {
						startAnimation();
					} else {
						// Commits the drag and drops any pending switch. If high definition is
						// showing, the animation flips back to low at its midpoint.
						alarmTime = newAlarmTime;
						densityChangeTimer.cancel();
						densityChangeTimer.purge();
						if (currentDefinitionHigh){
							startAnimation();
						}
					}
					touchEnabled = true;
					return false;
				}
				return true;
			}

		});
		

//-------------------------------------------------------------------------------------------------------------------------------------------------

		
		drawingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A Handler built with no arguments handles messages on the constructing thread,
				// so Timer threads never draw directly.
				super.handleMessage(msg);

				if (currentControlType == ControlType.SET_ALARM){
					// Tick length follows |cos(π·frame/20)|: full at frame 0, zero at frame 10 and
					// full again at frame 20.
					drawControl((float) Math.abs(Math.cos(Math.PI * ((float) animationFrame / (float) lastFrame))),
							currentDefinitionHigh,
							newAlarmTime - sleepPeriod,
							sleepPeriod,
							0,
							-wakeUpWindow,
							timeMins,
							timeHours);
				}else if (currentControlType == ControlType.ALARM_IN_PROGRESS){
					// The sine easing leaves the full value at frame 0, 1 − sin(π/4) ≈ 0.29 of it
					// at frame 10, and zero at frame 20.
					actualCancellationProgress = timerCancellationProgress * (1 - (float)Math.sin(Math.PI * 0.5 * animationFrame / (float)lastFrame));
					drawControl(1,
							currentDefinitionHigh,
							alarmTime - timeLeft - sleepPeriod - timeWasted,
							timeWasted,
							sleepPeriod,
							timeLeft,
							timeMins,
							timeHours);
				}

				if (animationFrame < lastFrame){
					// Definition flips at frame 10, when the ticks have zero length, so the
					// density change is hidden.
					if (currentControlType == ControlType.SET_ALARM && animationFrame == lastFrame / 2) currentDefinitionHigh = !currentDefinitionHigh;
					animationFrame += 1;
				} else {
					// The stored progress resets too, so the next drag starts from zero.
					if (currentControlType == ControlType.ALARM_IN_PROGRESS) timerCancellationProgress = 0;
					animationTimer.cancel();
					animationTimer.purge();
					animationInProgress = false;
				}
			}


		};

		//start density change timer
		densityChangeTimer = new Timer();
		
		drawControl(1, currentDefinitionHigh, 0, 0, 0, 0, 0, 0);
		
	}
	//----------------------------------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------------------------------







	//Paint execution methods
	//----------------------------------------------------------------------------------------------------------------------------------------------

	private void drawControl(float tickLengthScale, boolean highDefinition, float wastedStartTime, float wastedIndicatorTime, float filledInProgress, float remainingToDo, int timeMinutes, int timeHours){
		// Fractions of a day map to degrees as -90 + 360·fraction, which puts midnight at 12
		// o'clock. For example, alarmTime 0.25 (06:00) lands at 0°, which is 3 o'clock.
		drawingPaint.setStyle(Paint.Style.STROKE);
		drawingPaint.setColor(clrStripes);
		drawingPaint.setStrokeWidth(stripeWidth);
		controlCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Low definition draws 120 ticks at 3° spacing; high definition draws 60 at 6°.
		int skipRate = 3;
		if (highDefinition) skipRate = 6;
		for (int i = 0; i < 360; i += skipRate){
			// Ticks at 0°, 90°, 180° and 270° are drawn twice as wide to mark the quarter points.
			if (i % 90 == 0) drawingPaint.setStrokeWidth(stripeWidth * 2);
			else drawingPaint.setStrokeWidth(stripeWidth);
			controlCanvas.drawLine(diameter / 2f + stripeDistance * (float)Math.cos(Math.toRadians(i)),
					diameter / 2f + stripeDistance * (float)Math.sin(Math.toRadians(i)),
					diameter / 2f + (stripeDistance + stripeLength * tickLengthScale) * (float)Math.cos(Math.toRadians(i)),
					diameter / 2f + (stripeDistance + stripeLength * tickLengthScale) * (float)Math.sin(Math.toRadians(i)),
					drawingPaint);
		}

		if (currentControlType == ControlType.SET_ALARM) {

			// The sleep arc spans sleepPeriod and ends at the alarm position passed in.
			drawingPaint.setColor(clrUnfilled);
			drawingPaint.setStrokeWidth(unfilledProgressWidth);
			controlCanvas.drawArc(new RectF(diameter / 2f - unfilledProgressDistance,
							diameter / 2f - unfilledProgressDistance,
							diameter / 2f + unfilledProgressDistance,
							diameter / 2f + unfilledProgressDistance),
					-90f + 360f * wastedStartTime,
					360f * wastedIndicatorTime,
					false,
					drawingPaint);

			drawingPaint.setColor(clrFilled);
			drawingPaint.setStrokeWidth(filledProgressWidth);
			controlCanvas.drawArc(new RectF(diameter / 2f - filledProgressDistance,
							diameter / 2f - filledProgressDistance,
							diameter / 2f + filledProgressDistance,
							diameter / 2f + filledProgressDistance),
					-90f + 360f * wastedStartTime + 360f * wastedIndicatorTime,
					360f * filledInProgress,
					false,
					drawingPaint);

			drawingPaint.setTextSize(largeFontSize * 1.5f);
			drawingPaint.setTypeface(largeTextTypeface);
			drawingPaint.setColor(clrText);
			drawingPaint.setStyle(Paint.Style.FILL);
			float textHeight = largeFontSize;
			// The text is centred horizontally from its measured width. The baseline sits half the
			// unscaled font size below the centre, which roughly centres it vertically.
			float textWidth = drawingPaint.measureText("TAP TO START");
			controlCanvas.drawText("TAP TO START",
					diameter / 2f - textWidth / 2f,
					diameter / 2f + textHeight / 2f,
					drawingPaint);

		} else if (currentControlType == ControlType.ALARM_IN_PROGRESS){



			// The wasted, sleep and remaining arcs are laid end to end. Each starts where the
			// previous one's sweep ends, and the callers' start value makes the chain end at
			// alarmTime.
			drawingPaint.setColor(clrWasted);
			drawingPaint.setStrokeWidth(unfilledProgressWidth);
			controlCanvas.drawArc(new RectF(diameter / 2f - unfilledProgressDistance,
							diameter / 2f - unfilledProgressDistance,
							diameter / 2f + unfilledProgressDistance,
							diameter / 2f + unfilledProgressDistance),
					-90f + 360f * wastedStartTime,
					360f * wastedIndicatorTime,
					false,
					drawingPaint);

			drawingPaint.setColor(clrFilled);
			drawingPaint.setStrokeWidth(filledProgressWidth);
			controlCanvas.drawArc(new RectF(diameter / 2f - filledProgressDistance,
							diameter / 2f - filledProgressDistance,
							diameter / 2f + filledProgressDistance,
							diameter / 2f + filledProgressDistance),
					-90f + 360f * wastedStartTime + 360f * wastedIndicatorTime,
					360f * filledInProgress,
					false,
					drawingPaint);

			drawingPaint.setColor(clrUnfilled);
			drawingPaint.setStrokeWidth(unfilledProgressWidth);
			controlCanvas.drawArc(new RectF(diameter / 2f - unfilledProgressDistance,
							diameter / 2f - unfilledProgressDistance,
							diameter / 2f + unfilledProgressDistance,
							diameter / 2f + unfilledProgressDistance),
					-90f + 360f * wastedStartTime + 360f * wastedIndicatorTime + 360f * filledInProgress,
					360f * remainingToDo,
					false,
					drawingPaint);

			// The cancellation arc is drawn last, over the others, starting at the chain's start
			// and growing with the finger's turn.
			drawingPaint.setColor(clrFinishedProgress);
			drawingPaint.setStrokeWidth(filledProgressWidth);
			controlCanvas.drawArc(new RectF(diameter / 2f - filledProgressDistance,
							diameter / 2f - filledProgressDistance,
							diameter / 2f + filledProgressDistance,
							diameter / 2f + filledProgressDistance),
					-90f + 360f * wastedStartTime,
					360f * actualCancellationProgress,
					false,
					drawingPaint);

			drawingPaint.setTextSize(smallFontSize * 1.5f);
			drawingPaint.setTypeface(smallTextTypeface);
			drawingPaint.setColor(clrText);
			drawingPaint.setStyle(Paint.Style.FILL);
			float textHeight = smallFontSize;
			float textWidth = drawingPaint.measureText(addPadding(timeHours) + " : " + addPadding(timeMinutes));
			controlCanvas.drawText(addPadding(timeHours) + " : " + addPadding(timeMinutes),
					diameter / 2f - textWidth / 2f,
					diameter / 2f + textHeight / 2f,
					drawingPaint);

		}

		// The same bitmap object is handed over each time, so the view always shows its latest
		// contents.
		ivContainer.setImageBitmap(controlBuffer);

	}

	//----------------------------------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------------------------------








	//Animation methods
	//----------------------------------------------------------------------------------------------------------------------------------------------
	protected void startAnimation(){
		// The guard stops a second timer from running while frames are still counting, so
		// overlapping requests are dropped.
		if (!animationInProgress){
			animationInProgress = true;
			animationFrame = 0;
			animationTimer = new Timer();

			// Each tick only posts an empty message. All the frame logic runs in drawingHandler.
			animationTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					drawingHandler.sendEmptyMessage(0);
				}
			}, 0, (int)(1000 / animationFramerate));


		}
	}
	//----------------------------------------------------------------------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------------------------------------------------------------------








	//Generic Functions
	//----------------------------------------------------------------------------------------------------------------------------------------------
	//returns the touch angle as a fraction of a full turn, or -1 when the touch is outside the ring
	private float getAngle(float x, float y){
		// Only the ring between diameter/5 and diameter/2 from the centre counts. For example, a
		// touch right of the centre gives 0, and one straight below it gives 0.25.
		float distance = (float) Math.sqrt((x - diameter / 2) * (x - diameter / 2) + (y - diameter / 2) * (y - diameter / 2));
		if (distance > diameter / 5 && distance < diameter / 2){
			double angle = Math.atan2(y - diameter / 2, x - diameter / 2);
			if (angle < 0) angle = angle + Math.PI * 2;
			return (float)(angle / (2 * Math.PI));
		} else {
			return -1;
		}
	}

	private float getAmountOfMovement(float reading1, float reading2){
		// A reading outside the ring (-1) gives no movement.
		if (reading1 == -1 || reading2 == -1) return 0;
		float returnValue = reading1 - reading2;
		// Differences larger than half a turn are taken the short way round. For example, 0.05 −
		// 0.95 = -0.9 becomes 0.1, and 0.95 − 0.05 becomes -0.1.
		if (Math.abs(reading1 - reading2) > 0.5f){
			if (reading1 - reading2 < 0) returnValue = 1 + (reading1 - reading2);
			else returnValue = (reading1 - reading2) - 1;
		}
		return returnValue;
	}


	private boolean startButtonTapped(float x1, float y1){
		// The start zone (radius diameter/6) is smaller than the ring's inner edge (diameter/5). A
		// touch between the two is neither a tap nor a rotation.
		if (Math.sqrt(Math.pow(x1 - diameter/ 2, 2) + Math.pow(y1 - diameter/2, 2)) < diameter / 6){
			return true;
		}
		return false;
	}

	private String addPadding(int inputValue){
		// Pads single digits for the clock label, so 7 becomes "07".
		if (inputValue < 10) return "0" + inputValue;
		else return "" + inputValue;
	}


	public enum ControlType{
		SET_ALARM,
		ALARM_IN_PROGRESS
	}



	//----------------------------------------------------------------------------------------------------------------------------------------------
	//PUBLIC EXTERNAL INTERFACE
	//----------------------------------------------------------------------------------------------------------------------------------------------

	public void setLabelTime(int timeHrs, int TimeMns){
		//setting the label time on the rotator
		timeHours = timeHrs;
		// Unlike the value setters below, this one redraws at once, choosing the arc arguments by
		// mode just as refresh does.
		timeMins = TimeMns;
		if (currentControlType == ControlType.SET_ALARM) drawControl(1, currentDefinitionHigh, alarmTime - sleepPeriod, sleepPeriod, 0, -wakeUpWindow, timeMins, timeHours);
		else drawControl(1, currentDefinitionHigh, alarmTime - timeLeft - sleepPeriod - timeWasted, timeWasted, sleepPeriod, timeLeft, timeMins, timeHours);
	}

	/**
	 * Converts to a fraction of a day, so 7:30 becomes 7.5/24 = 0.3125. It does not redraw; call
	 * refresh afterwards.
	 */
	public void setAlarmTime(int alarmTimeHours, int alarmTimeMins){
		//setting the the alarm time
		alarmTime = (alarmTimeHours + (alarmTimeMins / 60f)) / 24f;
	}

	/**
	 * For example, 8 h 0 min becomes 8/24 ≈ 0.333 of a day.
	 */
	public void setSleepPeriod(int sleepTimeHours, int sleepTimeMins){
		//setting the sleep period
		sleepPeriod = (sleepTimeHours + (sleepTimeMins / 60f)) / 24f;
	}

	/**
	 * For example, 30 minutes becomes 0.5/24 ≈ 0.0208 of a day.
	 */
	public void setWakeUpWindow(int wakeTimeWindowMins){
		//setting the wake up window
		wakeUpWindow = (wakeTimeWindowMins / 60f) / 24f;
	}


	/**
	 * Redraws from the committed alarmTime with full-length ticks, using the same arc arguments as
	 * the touch and animation paths for each mode.
	 */
	public void refresh(){
		//refresh method redraws the control
		if (currentControlType == ControlType.SET_ALARM) drawControl(1, currentDefinitionHigh, alarmTime - sleepPeriod, sleepPeriod, 0, -wakeUpWindow, timeMins, timeHours);
		else drawControl(1, currentDefinitionHigh, alarmTime - timeLeft - sleepPeriod - timeWasted, timeWasted, sleepPeriod, timeLeft, timeMins, timeHours);
	}


	//----------------------------------------------------------------------------------------------------------------------------------------------
	//END OF PUBLIC EXTERNAL INTERFACE
	//----------------------------------------------------------------------------------------------------------------------------------------------

}
