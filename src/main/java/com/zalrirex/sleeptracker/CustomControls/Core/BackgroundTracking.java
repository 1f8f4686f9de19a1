package com.zalrirex.sleeptracker.CustomControls.Core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

/**
 * Runs the main monitoring algorithm in the background.
 */
public class BackgroundTracking extends Service {
    /**
     * Binder handed out to clients binding to this service.
     */
    private final IBinder mBinder;

    /**
     * Self context, used to pass to other managers.
     */
    private Context selfContext;

    /**
     * Whether alarm is enabled.
     */
    private boolean alarmEnabled;

    /**
     * Whether soundscape playback is enabled during good sleep phases.
     */
    private boolean soundscapesEnabled;

    /**
     * Amount of time for snooze after an alarm.
     */
    private int snoozeTime;

    /**
     * Amount of time to wake up earlier than the alarm time to ensure user gets up on time.
     */
    private int wakeUpWindow;

    /**
     * Manager for the alarm.
     */
    private Core sleepTrackingCore;

    /**
     * Sleep algorithm whereby sleep phases are determined.
     */
    private SleepAlgorithm sleepAlgorithm;

    /**
     * Manager for the soundscapes.
     */
    private SoundscapeManager soundscapeManager;

    /**
     * Manager for the alarm tone.
     */
    private AlarmToneManager alarmToneManager;


    /**
     * Event callbacks for outside objects. Volatile, because the worker thread waits for a client
     * on the main thread to assign them.
     */
    public volatile EventCallbacks eventCallbacks;

    /**
     * Triggered when alarm time has reached.
     */
    private Handler alarmTriggeredHandler;

    /**
     * Fired each cycle to keep the activity up to date with changes in time slept, wasted, etc.
     */
    private Handler alarmValuesUpdatedHandler;


    /**
     * Initializes service-related variables.
     */
    public BackgroundTracking()
    {
        // Created once in the constructor, so every onBind returns the same binder.
        mBinder = new LocalBinder();
    }


    /**
     * Initializes handlers.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Launched when alarm time is reached
        alarmTriggeredHandler = new Handler( new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Callbacks may still be unassigned if no client has set them yet. In that case
                // the event is dropped.
                if( eventCallbacks != null )
                {
                    eventCallbacks.alarmTriggered();
                }

                return false;
            }
        } );

        // Keeps the activity up-to-date about values changing while in idle state
        alarmValuesUpdatedHandler = new Handler( new Handler.Callback() {
            @Override
            public boolean handleMessage(Message inputMessage) {
                // These keys must match those packed in valuesUpdated inside mainServiceProcess. A
                // missing key reads as 0.
                int timeSlept = inputMessage.getData().getInt( "timeSlept" );
                int timeWasted = inputMessage.getData().getInt( "timeWasted" );
                int alarmTimeHrs = inputMessage.getData().getInt( "alarmTimeHrs" );
                int alarmTimeMins = inputMessage.getData().getInt( "alarmTimeMins" );
                int bedTimeHrs = inputMessage.getData().getInt( "bedTimeHrs" );
                int bedTimeMins = inputMessage.getData().getInt( "bedTimeMins" );

                if( eventCallbacks != null )
                {
                    eventCallbacks.valuesUpdated( timeSlept, timeWasted, alarmTimeHrs, alarmTimeMins, bedTimeHrs, bedTimeMins );
                }

                return false;
            }
        } );

        // Kept so the worker thread can build managers with this service as their Context.
        selfContext = this;
    }


    /**
     * Tracking, the alarm, its tone and the soundscape end with the service.
     */
    @Override
    public void onDestroy() {
        if( sleepAlgorithm != null )
        {
            sleepAlgorithm.stopTracking();
        }
        if( sleepTrackingCore != null )
        {
            sleepTrackingCore.stopAlarm();
        }
        if( alarmToneManager != null )
        {
            alarmToneManager.stopAlarmTone();
        }
        if( soundscapeManager != null )
        {
            soundscapeManager.stopPlaying();
        }
        super.onDestroy();
    }


    @Override
    public void onStart( Intent onStartIntent, int onStartId )
    {
        super.onStart( onStartIntent, onStartId );
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Initializes the service by passing relevant parameters regarding the alarm, soundscapes, etc.
     * @param alarmEnabled Whether alarm is enabled
     * @param soundscapesEnabled Whether soundscapes are enabled during good sleep phase
     * @param snoozeTime Amount of snooze time after an alarm
     * @param wakeUpWindow Amount of window to wake up earlier than the desired alarm time
     */
    public void initService( boolean alarmEnabled, boolean soundscapesEnabled, int snoozeTime, int wakeUpWindow )
    {
        // Store needed variables.
        this.alarmEnabled = alarmEnabled;
        this.soundscapesEnabled = soundscapesEnabled;
        this.snoozeTime = snoozeTime;
        this.wakeUpWindow = wakeUpWindow;

        // Pass this to the worker.
        Thread serviceThread = new Thread( null, new ServiceWorker(), "BackgroundTracking" );
        serviceThread.start();
    }


    @Override
    public void onTaskRemoved( Intent rootIntent ) {
        // Each manager may still be null if the task is removed before the worker thread finishes
        // setup.
        if( sleepTrackingCore != null )
        {
            sleepTrackingCore.stopAlarm();
        }
        if( alarmToneManager != null )
        {
            alarmToneManager.stopAlarmTone();
        }
        if( soundscapeManager != null )
        {
            soundscapeManager.stopPlaying();
        }

        // Playback and vibration are stopped first, so nothing keeps sounding after the service
        // ends.
        stopSelf();

        super.onTaskRemoved(rootIntent);
    }


    /**
     * Returns the sleep tracking core.
     * @return Sleep tracking core
     */
    public Core getSleepTrackingCore()
    {
        return sleepTrackingCore;
    }


    /**
     * Returns the sleep algorithm.
     * @return Sleep algorithm
     */
    public SleepAlgorithm getSleepAlgorithm()
    {
        return sleepAlgorithm;
    }


    /**
     * Returns the soundscape manager.
     * @return Soundscape manager
     */
    public SoundscapeManager getSoundscapeManager()
    {
        return soundscapeManager;
    }


    /**
     * Returns the alarm tone manager.
     * @return Alarm tone manager
     */
    public AlarmToneManager getAlarmToneManager() {
        return alarmToneManager;
    }


    /**
     * Service worker.
     */
    class ServiceWorker implements Runnable {
        /**
         * Starts the service.
         */
        public void run() {
            // Perform main process and prepare everything.
            mainServiceProcess();

            // Wait till the event callbacks are assigned, checking every 10 ms.
            while( eventCallbacks == null ) { SystemClock.sleep( 10 ); }

            // Service has been initialized :)
            eventCallbacks.serviceInitialized();
        }


        /**
         * The main service process. Once this finishes executing, the service is considered initialized.
         */
        private void mainServiceProcess() {
            // Create new objects of alarm tone manager, soundscape manager, and the algorithm.
            alarmToneManager = new AlarmToneManager( selfContext );
            soundscapeManager = new SoundscapeManager( selfContext );
            // The managers and the algorithm are created before the Core, because the Core
            // callbacks below call into them.
            sleepAlgorithm = new SleepAlgorithm( selfContext );

            // Start tracking.
            sleepAlgorithm.startTracking();

            // Pass a new core.
            sleepTrackingCore = new Core( sleepAlgorithm, soundscapesEnabled, snoozeTime, wakeUpWindow );

            // Assign core callbacks to alarm triggers and such.
            sleepTrackingCore.eventCallbacks = new Core.EventCallbacks() {
                @Override
                public void alarmTriggered() {
                    // Only this event goes through a Handler to reach the main thread.
                    // alarmStopped, alarmSnoozed and the tone and soundscape callbacks run on
                    // whichever thread Core calls them from.
                    alarmTriggeredHandler.sendEmptyMessage( 0 );
                }

                @Override
                public void alarmStopped() {
                    if( eventCallbacks != null )
                    {
                        eventCallbacks.alarmStopped();
                    }
                }

                @Override
                public void alarmSnoozed() {
                    if( eventCallbacks != null )
                    {
                        eventCallbacks.alarmSnoozed();
                    }
                }

                @Override
                public void valuesUpdated( int timeSlept, int timeWasted, int alarmTimeHrs, int alarmTimeMins, int bedTimeHrs, int bedTimeMins ) {
                    // The six values travel in a Bundle so they can be handed to the main-thread
                    // Handler.
                    Message msgData = new Message();
                    Bundle dataBundle = new Bundle();

                    dataBundle.putInt( "timeSlept", timeSlept );
                    dataBundle.putInt( "timeWasted", timeWasted );
                    dataBundle.putInt( "alarmTimeHrs", alarmTimeHrs );
                    dataBundle.putInt( "alarmTimeMins", alarmTimeMins );
                    dataBundle.putInt( "bedTimeHrs", bedTimeHrs );
                    dataBundle.putInt( "bedTimeMins", bedTimeMins );

                    msgData.setData( dataBundle );
                    alarmValuesUpdatedHandler.sendMessage( msgData );
                }
            };
            sleepTrackingCore.alarmToneCallbacks = new Core.AlarmToneCallbacks() {
                @Override
                public void alarmTriggered() {
                    // Only trigger alarm tone if alarm has been activated.
                    if( alarmEnabled )
                    {
                        alarmToneManager.playAlarmTone();
                        // The soundscape is stopped so it does not play on top of the alarm tone.
                        soundscapeManager.stopPlaying();
                    }
                }

                @Override
                public void alarmStopped() {
                    // This runs whether or not a tone was started; stopAlarmTone tolerates having
                    // no player.
                    alarmToneManager.stopAlarmTone();
                }
            };
            sleepTrackingCore.soundscapeCallbacks = new Core.SoundscapeCallbacks() {
                @Override
                public void soundscapeStarted() {
                    soundscapeManager.playAudio();
                }

                @Override
                public void soundscapeStopped() {
                    soundscapeManager.stopPlaying();
                }
            };
        }
    }


    public class LocalBinder extends Binder {
        /**
         * Clients bound in the same process call this to get the service instance directly.
         */
        public BackgroundTracking getService() {
            return BackgroundTracking.this;
        }
    }


    /**
     * Pass your events here.
     */
    public interface EventCallbacks {
        void alarmTriggered();

        void alarmStopped();

        void alarmSnoozed();

        void valuesUpdated( int timeSlept, int timeWasted, int alarmTimeHrs, int alarmTimeMins, int bedTimeHrs, int bedTimeMins );

        // Fired whenever service initialization has finished
        void serviceInitialized();
    }
}
