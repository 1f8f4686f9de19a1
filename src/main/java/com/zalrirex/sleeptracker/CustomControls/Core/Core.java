package com.zalrirex.sleeptracker.CustomControls.Core;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Device state machine: IDLE, then SOUNDSCAPE_RUNNING or ALARM_RUNNING, then ALARM_ON_MOVEMENT
 * inside the wake-up window, then ALARM_TRIGGERED at the alarm time or on movement.
 */
public class Core {
    /*
	* Core() - defines different device states and transitions
	*/

    private States currentState;
    private SleepAlgorithm sleepAlgorithm;
    private boolean soundscapesActivated, smartAlarm;
    private int wakeUpWindow, snoozeTime;
    public SoundscapeCallbacks soundscapeCallbacks;
    public EventCallbacks eventCallbacks;
    public AlarmToneCallbacks alarmToneCallbacks;
    private Timer timePiece;
    private long alarmTime, wakeUpWindowTime;
    private int fellAsleepTimeHrs, fellAsleepTimeMins, alarmTimeHrs, alarmTimeMins, bedTimeHrs, bedTimeMins, riseTimeHrs, riseTimeMins, startTimeHrs, startTimeMins;
    private Handler crossThreadNotifier;
    private String strBedTime;

    public Core(SleepAlgorithm sleepAlgorithm, boolean soundscapesActivated, int snoozeTime, int wakeUpWindow) {
        /*
	    * Core::Core()
	    *   sleepAlgorithm - reference to SleepAlgorithm class object
	    *   soundscapesActivated - whether or not the soundscapes feature is activated
	    *   snoozeTime - snooze duration in minutes
	    *   wakeUpWindow - minutes before the alarm in which movement triggers it
	    */
        currentState = States.IDLE;
        this.sleepAlgorithm = sleepAlgorithm;
        this.soundscapesActivated = soundscapesActivated;
        this.wakeUpWindow = wakeUpWindow;
        this.snoozeTime = snoozeTime;
        smartAlarm = true;
        // The Core is made as tracking starts; the time taken to fall asleep counts from here.
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeHrs = startTimeCalendar.get(Calendar.HOUR_OF_DAY);
        startTimeMins = startTimeCalendar.get(Calendar.MINUTE);
        // This replaces any callbacks already set on the algorithm, so only one Core at a time
        // receives its phase and movement events.
        sleepAlgorithm.eventCallbacks = new SleepAlgorithm.EventCallbacks() {
            public void sleepPhaseChangedCallback(SleepAlgorithm.States newState) {
				/*
				* Core::sleepPhaseChangedCallback()
				* 	this is where the algorithm determines action when sleeping phases change
				*/
                sleepPhaseChanged(newState);
            }

            public void movementDetectedCallback() {
				/*
				* Core::movementDetectedCallback()
				* 	notifies the Core() when movement is detected
				*/
                movementDetected();
            }

            // The algorithm calls this every minute until it first reaches light sleep, the minute
            // of that change included, so the stored time is the minute at which sleep began.
            public void fellAsleep() {
				/*
				* Core::fellAsleep()
				* 	records the current time as the fall-asleep time while the user is not yet asleep
				*/
                Calendar currentTimeCalendar = Calendar.getInstance();
                fellAsleepTimeHrs = currentTimeCalendar.get(Calendar.HOUR_OF_DAY);
                fellAsleepTimeMins = currentTimeCalendar.get(Calendar.MINUTE);
            }
        };
    }

    public void startAlarm(int timeHour, int timeMinute) {
		/*
		* Core::startAlarm()
		*	timeHour - alarm hour (24H representation)
		* 	timeMinute - alarm minute
		*/
        if (timePiece != null) {
            // A cancelled Timer cannot be rescheduled, so each start cancels the old one and
            // creates a new Timer below.
            timePiece.cancel();
            timePiece.purge();
        }
        alarmTimeHrs = timeHour;
        alarmTimeMins = timeMinute;
        // A new alarm gets its movement window again, even after a snooze turned it off.
        smartAlarm = true;
        calculateTimestamps(timeHour, timeMinute);
        timePiece = new Timer();
        // This fires at once and then every second on the Timer's own thread, so every callback
        // raised from timeKeeper runs off the main thread.
        timePiece.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timeKeeper();
            }
        }, 0, 1000);
        // Soundscape mode holds the alarm out of ALARM_RUNNING until the first sleep phase change,
        // so the movement window cannot arm before then.
        if (soundscapesActivated) {
            currentState = States.SOUNDSCAPE_RUNNING;
            if (soundscapeCallbacks != null) {
                soundscapeCallbacks.soundscapeStarted();
            }
        } else {
            currentState = States.ALARM_RUNNING;
        }
        try {
            /* remember last bedtime */
            String dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
            Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(Calendar.getInstance().getTime()));
            strBedTime = simpleDateFormat.format(currentDate);
        } catch (Exception ex) {
        }
    }

    /**
     * Borrows down from seconds to hours. Example: it is 22:30:15 and the alarm is 06:45. Seconds
     * are -15, which becomes 45 with minutes 14. Hours are -16, which becomes 8. The alarm is
     * 8h14m45s away. An alarm equal to the current minute rolls over to about 24 hours ahead.
     */
    private void calculateTimestamps(int timeHour, int timeMinute) {
		/*
		* Core::calculateTimestamps()
		* 	this function calculates absolute time of system time change based on current system time and alarm parameters
		*/
        Calendar currentTimeCalendar = Calendar.getInstance();
        int currentTimeHours = currentTimeCalendar.get(Calendar.HOUR_OF_DAY);
        int currentTimeMinutes = currentTimeCalendar.get(Calendar.MINUTE);
        int currentTimeSeconds = currentTimeCalendar.get(Calendar.SECOND);
        int hoursToAlarm = timeHour - currentTimeHours;
        int minutesToAlarm = timeMinute - currentTimeMinutes;
        int secondsToAlarm = 0 - currentTimeSeconds;
        if (secondsToAlarm < 0) {
            secondsToAlarm += 60;
            minutesToAlarm--;
        }
        if (minutesToAlarm < 0) {
            minutesToAlarm += 60;
            hoursToAlarm--;
        }
        if (hoursToAlarm < 0) {
            hoursToAlarm += 24;
        }
        // bedTimeHrs and bedTimeMins hold the time remaining until the alarm, not a clock time.
        bedTimeHrs = hoursToAlarm;
        bedTimeMins = minutesToAlarm;
        int minutesToAlarmNoCorrection = hoursToAlarm * 60 + minutesToAlarm;

		/* calculate alarm time */
        alarmTime = System.currentTimeMillis() + ((minutesToAlarmNoCorrection * 60) + secondsToAlarm) * 1000;
        // The smart window opens wakeUpWindow minutes before alarmTime. For example, 30 gives
        // 1,800,000 ms earlier.
        wakeUpWindowTime = alarmTime - (wakeUpWindow * 60 * 1000);
    }

    public void stopAlarm() {
		/*
		* Core::stopAlarm()
		* 	cancels all timers and notifies caller of disturbance in state
		*/
        currentState = States.IDLE;
        if (eventCallbacks != null) {
            eventCallbacks.alarmStopped();
        }
        if (alarmToneCallbacks != null) {
            alarmToneCallbacks.alarmStopped();
        }
        if (timePiece != null) {
            timePiece.cancel();
            timePiece.purge();
        }
        Calendar currentTimeCalendar = Calendar.getInstance();
        riseTimeHrs = currentTimeCalendar.get(Calendar.HOUR_OF_DAY);
        riseTimeMins = currentTimeCalendar.get(Calendar.MINUTE);
    }

    /**
     * The alarm goes off again through timeKeeper once the new alarmTime passes while the state is
     * ALARM_RUNNING.
     */
    public void snoozeAlarm() {
		/*
		* Core::snoozeAlarm()
		* 	delays the alert mechanism by the preconfigured duration
		*/
        alarmTime = System.currentTimeMillis() + (snoozeTime * 60 * 1000);
        // Turning off the smart alarm keeps the movement window from re-arming for the rest of
        // this alarm.
        smartAlarm = false;
        currentState = States.ALARM_RUNNING;
        if (eventCallbacks != null) {
            eventCallbacks.alarmSnoozed();
        }
        if (alarmToneCallbacks != null) {
            alarmToneCallbacks.alarmStopped();
        }
    }

    private void timeKeeper() {
		/*
		* Core::timeKeeper()
		*	this function is responsible for state transitions regarding time considerations
		*/
        if (eventCallbacks != null) {
            eventCallbacks.valuesUpdated(sleepAlgorithm.getTotalMinutes() - sleepAlgorithm.getMinutesWasted(), sleepAlgorithm.getMinutesWasted(), alarmTimeHrs, alarmTimeMins, bedTimeHrs, bedTimeMins);
        }

        // The state guard makes the alarm go off only once, instead of on every one-second tick
        // after alarmTime.
        if ((System.currentTimeMillis() >= alarmTime) && (currentState != States.ALARM_TRIGGERED)) {
            currentState = States.ALARM_TRIGGERED;
            if (eventCallbacks != null) {
                eventCallbacks.alarmTriggered();
            }
            if (alarmToneCallbacks != null) {
                alarmToneCallbacks.alarmTriggered();
            }
        }
        // Only ALARM_RUNNING can move into the movement window. A soundscape that is still running
        // keeps the alarm strictly time-based.
        if (currentState == States.ALARM_RUNNING) {
            if ((System.currentTimeMillis() >= wakeUpWindowTime) && (smartAlarm)) {
                currentState = States.ALARM_ON_MOVEMENT;
            }
        }
    }

    /**
     * Any phase change, whatever the new phase, ends the soundscape and hands over to the alarm.
     */
    private void sleepPhaseChanged(SleepAlgorithm.States newSleepPhase) {
        /*
    * Core::sleepPhaseChanged()
    *   newSleepPhase - indicates the device's new sleeping phase
    */

        if (currentState == States.SOUNDSCAPE_RUNNING) {
            currentState = States.ALARM_RUNNING;
            if (soundscapeCallbacks != null) {
                soundscapeCallbacks.soundscapeStopped();
            }
        }
    }

    private void movementDetected() {
		/*
		* Core::movementDetected()
		* 	notifies system when intense movement change has been detected
		*/
        if (currentState == States.ALARM_ON_MOVEMENT) {
            currentState = States.ALARM_TRIGGERED;
            if(eventCallbacks != null) {
                eventCallbacks.alarmTriggered();
            }
            if(alarmToneCallbacks != null) {
                alarmToneCallbacks.alarmTriggered();
            }
        }
    }

    public String getBedTimeString() {
        return strBedTime;
    }

    public String getBedTime() {
        String outString = "";
        if (bedTimeHrs < 10) {
            outString += "0" + bedTimeHrs;
        } else {
            outString += bedTimeHrs;
        }
        outString += ":";
        if (bedTimeMins < 10) {
            outString += "0" + bedTimeMins;
        } else {
            outString += bedTimeMins;
        }
        return outString;
    }

    public String getRiseTime() {
        String outString = "";
        if (riseTimeHrs < 10) {
            outString += "0" + riseTimeHrs;
        } else {
            outString += riseTimeHrs;
        }
        outString += ":";
        if (riseTimeMins < 10) {
            outString += "0" + riseTimeMins;
        } else {
            outString += riseTimeMins;
        }
        return outString;
    }

    /**
     * Subtracts the clock time at which tracking started from the fall-asleep clock time and wraps
     * hours into 0..23. Example: started 23:20 and fell asleep 00:10 gives -23 hours, which
     * becomes 1, and -10 minutes, which becomes 50 with hours 0, "00:50".
     */
    public String getFallAsleepTime() {
        int startedAfterHours = fellAsleepTimeHrs - startTimeHrs;
        if (startedAfterHours < 0) {
            startedAfterHours += 24;
        }
        int startedAfterMinutes = fellAsleepTimeMins - startTimeMins;
        if (startedAfterMinutes < 0) {
            startedAfterMinutes += 60;
            startedAfterHours--;
            if (startedAfterHours < 0) {
                startedAfterHours += 24;
            }
        }
        String outString = "";
        if (startedAfterHours < 10) {
            outString += "0" + startedAfterHours;
        } else {
            outString += startedAfterHours;
        }
        outString += ":";
        if (startedAfterMinutes < 10) {
            outString += "0" + startedAfterMinutes;
        } else {
            outString += startedAfterMinutes;
        }
        return outString;
    }

    public String getSleepDuration() {
        int totalMinutesElapsed = sleepAlgorithm.getTotalMinutes();
        int minsElapsed = totalMinutesElapsed % 60;
        int hrsElapsed = totalMinutesElapsed / 60;
        String outString = "";
        if (hrsElapsed < 10) {
            outString += "0" + hrsElapsed;
        } else {
            outString += hrsElapsed;
        }
        outString += ":";
        if (minsElapsed < 10) {
            outString += "0" + minsElapsed;
        } else {
            outString += minsElapsed;
        }
        return outString;
    }

    public String getEfficientSleepDuration() {
        // The cast truncates. For example, 481 minutes at 0.9 efficiency is 432.9, shown as
        // "07:12".
        int totalMinutesElapsed = (int) (sleepAlgorithm.getTotalMinutes() * sleepAlgorithm.getSleepEfficiency());
        int minsElapsed = totalMinutesElapsed % 60;
        int hrsElapsed = totalMinutesElapsed / 60;
        String outString = "";
        if (hrsElapsed < 10) {
            outString += "0" + hrsElapsed;
        } else {
            outString += hrsElapsed;
        }
        outString += ":";
        if (minsElapsed < 10) {
            outString += "0" + minsElapsed;
        } else {
            outString += minsElapsed;
        }
        return outString;
    }

    /**
     * Odd indices of the state log hold state ordinals. The AWAKE entry that every session starts
     * with is counted too.
     */
    public int getInterruptions() {
        int interruptionCount = 0;
        for (int i = 1; i < sleepAlgorithm.getStateArray().length; i=i+2) {
            if (sleepAlgorithm.getStateArray()[i] == SleepAlgorithm.States.AWAKE.ordinal()) {
                interruptionCount++;
            }
        }
        return interruptionCount;
    }

    public interface SoundscapeCallbacks {
        public void soundscapeStarted();

        public void soundscapeStopped();
    }

    public interface AlarmToneCallbacks {
        public void alarmTriggered();

        public void alarmStopped();
    }

    public interface EventCallbacks {
        /*
        * valuesUpdated()
        *   reports current values as derived from the current state of the algorithm
        */
        public void valuesUpdated(int minutesSlept, int minutesWasted, int alarmHours, int alarmMinutes, int bedTimeHrs, int bedTimeMins);

        public void alarmTriggered();

        public void alarmStopped();

        public void alarmSnoozed();
    }

    /*
    * states enum
    *   ALARM_ON_MOVEMENT - when triggered, the alarm will only go off on movement detection
    */
    public enum States {
        IDLE, SOUNDSCAPE_RUNNING, ALARM_RUNNING, ALARM_ON_MOVEMENT, ALARM_TRIGGERED
    }
}
