/*
 * Classifies sleep into awake, light and deep phases from accelerometer movement. The constructor
 * registers an accelerometer listener whose readings pass through processReading and
 * thresholdPassed into a per-minute movement count. startTracking starts a timer whose
 * minutePassed turns that count into phase changes once a minute, reports them through
 * eventCallbacks and logs them in stateArray. stopTracking stops the timer and listener, closes
 * the log and derives efficiency and phase percentages for the getters. startTracking must run
 * before stopTracking, because stopTracking cancels the timer that startTracking creates.
 */
package com.zalrirex.sleeptracker.CustomControls.Core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SleepAlgorithm {
    /*
    * SleepAlgorithm() - handles sleep analysis
    */

    public enum States {
        AWAKE, LIGHT_SLEEP, DEEP_SLEEP
    }

    public interface EventCallbacks {
        public void sleepPhaseChangedCallback(States newSleepPhase);

        public void movementDetectedCallback();

        public void fellAsleep();
    }

    /**
     * Makes the first reading seed lastX, lastY and lastZ, so that reading yields a change of zero
     * instead of one measured from the origin.
     */
    private boolean firstSample;
    private boolean fellAsleep;
    public EventCallbacks eventCallbacks;
    private States currentState;
    /**
     * Minutes without a moving minute needed to go from awake to light sleep; the test uses a
     * strict greater-than on elapsed milliseconds. LightSleepToDeepSleep does the same for light
     * to deep.
     */
    private int AwakeToLightSleep;
    private int LightSleepToDeepSleep;
    private long lastStateChange;
    private int movementThisMinute;
    private int MillisecondsInMinute;
    private boolean movementLastMinute;
    /**
     * A minute counts as moving only when its threshold crossings exceed this value, so with 1 it
     * takes at least two crossings in the same minute.
     */
    private int movementSensitivity;
    /**
     * Compared against the size of the change between two consecutive readings, not against the
     * raw acceleration.
     */
    private float accelerometerThreshold;
    private long lastMovement;
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Set by startTracking; minutesWasted is measured from this moment.
     */
    private long alarmActivationTimestamp;
    private int minutesWasted;
    private Context parentActivity;
    private SensorManager senSensorManager;
    private Sensor senAccelerometer;
    private SensorEventListener senListener;
    private Timer timeKeeper;
    /**
     * Flat log of pairs: each even index holds the minute count at which a phase began, and the
     * odd index after it holds that phase's ordinal. stopTracking appends -1 as an end marker.
     */
    private ArrayList<Integer> stateArray = new ArrayList<Integer>();
    private int totalMinutes;
    private float sleepEfficiency;
    private float awakePercentage, lightSleepPercentage, deepSleepPercentage;

    public SleepAlgorithm(Context parentActivity) {
        this.parentActivity = parentActivity;
        movementSensitivity = 1;
        AwakeToLightSleep = 5;
        LightSleepToDeepSleep = 5;
        MillisecondsInMinute = 60 * 1000;
        accelerometerThreshold = (float) 0.15;
        firstSample = true;
        // The listener is registered here rather than in startTracking, so readings arrive from
        // construction on; startTracking zeroes whatever count built up before it.
        initSensors();
    }

    public void startTracking() {
		/*
		* SleepAlgorithm::startTracking()
		*   this method updates SleepAlgorithm's internal data and actions
		*/
        stateArray.clear();
        currentState = States.AWAKE;
        lastStateChange = System.currentTimeMillis();
        lastMovement = lastStateChange;
        movementThisMinute = 0;
        totalMinutes = 0;
        // The opening pair (0, AWAKE) lets calculateEfficiency count awake time from minute zero.
        stateArray.add(totalMinutes);
        stateArray.add(currentState.ordinal());
        fellAsleep = false;
        minutesWasted = 0;
        alarmActivationTimestamp = System.currentTimeMillis();
        timeKeeper = new Timer();
        // The first tick comes one minute after start, then one every minute, so totalMinutes
        // counts whole elapsed minutes.
        timeKeeper.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                minutePassed();
            }
        }, MillisecondsInMinute, MillisecondsInMinute);
    }

    public void stopTracking() {
		/*
		* SleepAlgorithm::stopTracking()
		* 	stops the minute timer and the accelerometer, closes the state log and computes the efficiency
		*/
        timeKeeper.cancel();
        timeKeeper.purge();
        senSensorManager.unregisterListener(senListener);
        // The closing pair gives the last phase an end minute; its -1 is read as a state only
        // after the final sum, so it is never counted.
        stateArray.add(totalMinutes);
        stateArray.add(-1);
        calculateEfficiency();
    }

    private void calculateEfficiency() {
		/*
		* SleepAlgorithm::calculateEfficiency()
		* 	sums the minutes spent in each phase from the (minute, state) pairs of the state log
		*/
        float minutesAwake = 0, minutesLightSleep = 0, minutesDeepSleep = 0;
        int lastChangeMinute, currentState;

        currentState = 0;
        lastChangeMinute = 0;
        // Each pair adds the minutes since the previous change to the phase that was active.
        // Example: [0,0, 6,1, 12,2, 20,-1] gives 6 awake, 6 light and 8 deep minutes.
        for (int i = 0; i < stateArray.size(); i = i + 2) {
            int currentStatePeriod = stateArray.get(i) - lastChangeMinute;
            if (currentState == 0) {
                minutesAwake += currentStatePeriod;
            } else if (currentState == 1) {
                minutesLightSleep += currentStatePeriod;
            } else {
                minutesDeepSleep += currentStatePeriod;
            }

            currentState = stateArray.get(i + 1);
            lastChangeMinute = stateArray.get(i);
        }

        float minutesSleeping = minutesLightSleep + minutesDeepSleep;
        // With the example above this is 14 / 20 = 0.7, and the percentages are 30, 30 and 40.
        sleepEfficiency = minutesSleeping / (minutesSleeping + minutesAwake);
        awakePercentage = (100 * minutesAwake) / (minutesSleeping + minutesAwake);
        lightSleepPercentage = (100 * minutesLightSleep) / (minutesSleeping + minutesAwake);
        deepSleepPercentage = (100 * minutesDeepSleep) / (minutesSleeping + minutesAwake);
    }

    public int[] getStateArray() {
		/*
		* SleepAlgorithm::getStateArray()
		* 	returns a copy of the state log as alternating minute and state ordinal values
		*/
        int stateArraySize = stateArray.size();
        int[] tmpStateArray = new int[stateArraySize];
        for (int i = 0; i < stateArraySize; i++) {
            tmpStateArray[i] = stateArray.get(i);
        }
        return tmpStateArray;
    }

    private void initSensors() {
		/*
		* SleepAlgorithm::initSensors()
		* 	registers an accelerometer listener that feeds processReading()
		*/
        senSensorManager = (SensorManager) parentActivity.getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = senSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The four-argument form takes a maximum report latency in microseconds, so events may
            // be batched for up to 58 seconds before delivery.
            senSensorManager.registerListener(senListener = new SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    processReading(event.values[0], event.values[1], event.values[2]);
                }
            }, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL, 58000000);
        } else {
            senSensorManager.registerListener(senListener = new SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    processReading(event.values[0], event.values[1], event.values[2]);
                }
            }, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void processReading(float x, float y, float z) {
        if (firstSample) {
            lastX = x;
            lastY = y;
            lastZ = z;
            firstSample = false;
        }
        // The straight-line distance between this reading and the last. Example: a change of (0.1,
        // 0.1, 0) gives about 0.141, which stays under the 0.15 threshold.
        float effectiveValue = (float) Math.sqrt((Math.pow(x - lastX, 2) + Math.pow(y - lastY, 2) + Math.pow(z - lastZ, 2)));
        lastX = x;
        lastY = y;
        lastZ = z;

        if (effectiveValue > accelerometerThreshold) {
            thresholdPassed();
        }
    }

    private void thresholdPassed() {
        movementThisMinute++;
        if (eventCallbacks != null) {
            eventCallbacks.movementDetectedCallback();
        }
    }

    private void minutePassed() {
		/*
		* SleepAlgorithm::minutePassed()
		* 	advances the sleep phase state machine once per minute based on the movement counted
		*/
        long currentTime = System.currentTimeMillis();
        boolean stateSwitched = false;

        if (!fellAsleep) {
            // Integer division truncates; for example, 754,000 ms since start gives 12. This stops
            // updating once fellAsleep becomes true.
            minutesWasted = (int) ((System.currentTimeMillis() - alarmActivationTimestamp) / MillisecondsInMinute);
            if (eventCallbacks != null) {
                eventCallbacks.fellAsleep();
            }
        }

        // A moving minute moves lastMovement forward, and both stillness checks below measure from
        // lastMovement.
        if (movementThisMinute > movementSensitivity) {
            lastMovement = currentTime;
        }

        totalMinutes++;
        switch (currentState) {
            case AWAKE:
                if (currentTime - lastMovement > AwakeToLightSleep * MillisecondsInMinute) {
                    lastStateChange = currentTime;
                    // Resetting lastMovement on the change restarts the stillness countdown, so
                    // deep sleep needs another still stretch counted from this switch.
                    lastMovement = currentTime;
                    currentState = States.LIGHT_SLEEP;
                    if (eventCallbacks != null) {
                        eventCallbacks.sleepPhaseChangedCallback(currentState);
                    }
                    stateSwitched = true;
                    stateArray.add(totalMinutes);
                    stateArray.add(currentState.ordinal());
                    fellAsleep = true;
                }
                break;
            case LIGHT_SLEEP:
                if (currentTime - lastMovement > LightSleepToDeepSleep * MillisecondsInMinute) {
                    lastStateChange = currentTime;
                    lastMovement = currentTime;
                    currentState = States.DEEP_SLEEP;
                    if (eventCallbacks != null) {
                        eventCallbacks.sleepPhaseChangedCallback(currentState);
                    }
                    stateSwitched = true;
                    stateArray.add(totalMinutes);
                    stateArray.add(currentState.ordinal());
                }
                // Reaching awake needs movement in two consecutive minutes. The deep-sleep check
                // above cannot pass in a moving minute, because the movement check has just reset
                // lastMovement.
                if (movementThisMinute > movementSensitivity && movementLastMinute) {
                    lastStateChange = currentTime;
                    lastMovement = currentTime;
                    currentState = States.AWAKE;
                    if (eventCallbacks != null) {
                        eventCallbacks.sleepPhaseChangedCallback(currentState);
                    }
                    stateSwitched = true;
                    stateArray.add(totalMinutes);
                    stateArray.add(currentState.ordinal());
                }
                break;
            case DEEP_SLEEP:
                // One moving minute is enough to drop from deep back to light sleep.
                if (movementThisMinute > movementSensitivity) {
                    lastStateChange = currentTime;
                    lastMovement = currentTime;
                    currentState = States.LIGHT_SLEEP;
                    if (eventCallbacks != null) {
                        eventCallbacks.sleepPhaseChangedCallback(currentState);
                    }
                    stateSwitched = true;
                    stateArray.add(totalMinutes);
                    stateArray.add(currentState.ordinal());
                }
                break;
        }
        // A minute that caused a switch does not count toward the next one. Example: in deep
        // sleep, moving minute 1 switches to light; moving minute 2 only sets this flag; moving
        // minute 3 switches to awake.
        if (movementThisMinute > movementSensitivity && !stateSwitched) {
            movementLastMinute = true;
        } else {
            movementLastMinute = false;
        }
        movementThisMinute = 0;
    }

    /**
     * Stays zero until stopTracking runs calculateEfficiency; the percentage getters below behave
     * the same way.
     */
    public float getSleepEfficiency() {
        return sleepEfficiency;
    }

    public float getAwakePercentage() {
        return awakePercentage;
    }

    public float getLightSleepPercentage() {
        return lightSleepPercentage;
    }

    public float getDeepSleepPercentage() {
        return deepSleepPercentage;
    }

    public int getMinutesWasted() {
        return minutesWasted;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }
}
