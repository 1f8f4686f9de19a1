/*
 * Runs the screen shown while a night is being tracked. onCreate lays out the clock and shows
 * either the alarm time, the wake-up window or "Alarm is turned off", and it may show a reminder
 * to plug in the charger. It then starts BackgroundTracking through ServiceCommunicationHandler
 * and passes the alarm settings it captured in a Bundle. backgroundTracking stays null until
 * serviceConnected runs, so every user action checks it first. Service callbacks drive the
 * ProgressClockRotator. Stopping, either with the stop button or by cancelling through the clock,
 * goes to finishTracking, which opens Feelings or PostSleep when enough states were recorded and
 * otherwise shows a toast.
 */
package com.zalrirex.sleeptracker.Main.Start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Class.SwipeInterface;
import com.zalrirex.sleeptracker.CustomControls.Core.AlarmToneManager;
import com.zalrirex.sleeptracker.CustomControls.Core.BackgroundTracking;
import com.zalrirex.sleeptracker.CustomControls.Core.ServiceCommunicationHandler;
import com.zalrirex.sleeptracker.CustomControls.Core.SoundscapeManager;
import com.zalrirex.sleeptracker.CustomControls.Graphs.AnimationTimer;
import com.zalrirex.sleeptracker.CustomControls.Graphs.ProgressClockRotator;
import com.zalrirex.sleeptracker.CustomControls.StopButton;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Main.History.PostSleep;
import com.zalrirex.sleeptracker.Main.StartSettings.Feelings;
import com.zalrirex.sleeptracker.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class TrackingView extends Activity  implements SwipeInterface {
    private ImageView alarm_img;
    private ImageView imgBackBlack;
    private TextView txt_interval_second;
    private ProgressClockRotator progressClockRotator;
    private AnimationTimer animationTimer;

    private StopButton stopButton;
    private ServiceCommunicationHandler serviceCommunicationHandler;
    private BackgroundTracking backgroundTracking;
    private SoundscapeManager soundscapeManager;
    private AlarmToneManager alarmToneManager;

    /**
     * Holds the alarm settings read in onCreate until the service connects; serviceConnected reads
     * them back for initService.
     */
    private Bundle alarmStartData;
    /**
     * Runs CountDownRunner; onDestroy interrupts it.
     */
    private Thread myThread;

    private TextView alarm_txt_am_pm;
    private RelativeLayout rlBattery;
    private ImageView imgClose;
    private RelativeLayout rl_do_not_show;

    private RelativeLayout rl_ours_section_second;
    private RelativeLayout rl_control_section_second;

    /**
     * Two-character hour and minute cut from API.getTimeAlarm() in onCreate and parsed again in
     * serviceInitialized; both stay empty when no alarm time is stored, and that path never parses
     * them.
     */
    private String hour = "";
    private String minute = "";

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast: registering a null receiver returns the
     * last battery intent without subscribing to anything.
     */
    public static boolean isPlugged(Context context) {
        boolean isPlugged = false;
        Intent intent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        assert intent != null;
        // A missing extra defaults to -1, which matches no plug type and so counts as unplugged.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        // Wireless charging is counted only above JELLY_BEAN; on older releases only AC and USB
        // count.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            isPlugged = isPlugged || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        }
        return isPlugged;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced because the layout sizes set in SetLayoutParams come from the stored
        // screen width and height.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tracking_view);
        // findView must run first, because SetLayoutParams uses the fields it assigns.
        findView();
        SetLayoutParams();

        System.out.println("Alarm2 Time:             " + API.getTimeAlarm());
        System.out.println("Alarm2 Time am - pm :    " + API.getTime_AM_PM());
        System.out.println("Alarm2 BarWakeUpProgress " + API.getWakeUpWindow_PROGRESS());
        System.out.println("Alarm2 BarVolumeProgress " + API.getVolume());
        System.out.println("Alarm2 BarSnoozeProgress " + API.getSnooze_PROGRESS());
        System.out.println("Alarm2 TimeWakeUp        " + API.getWakeUpWindow_TIME());
        System.out.println("Alarm2 TimeSnooze        " + API.getSnooze_TIME());

        animationTimer = new AnimationTimer(60, 600);

        animationTimer.eventCallbacks = new AnimationTimer.EventCallbacks() {
            @Override
            public void timerProgressUpdated(float progressValue) {
                // Darkens the black overlay as the timer progresses: a progress of 1 gives alpha
                // 178 of 255, and 0.5 gives 89.
                imgBackBlack.setBackgroundColor(Color.argb((int) (178 * progressValue), 0, 0, 0));
            }
        };

        // The dimming starts 15 seconds after the screen opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animationTimer.start();
            }
        }, 15000);
        rl_do_not_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                API.saveBool("isPlugged", true);
                rlBattery.setVisibility(View.GONE);
            }
        });
        // The reminder shows only when the user has not turned it off and no AC, USB or wireless
        // charger is connected.
        if(!API.getBoolean("isPlugged")) {
            if (!isPlugged(this)) {
                rlBattery.setVisibility(View.VISIBLE);
            }
        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the banner for this session; the preference is left
                // unchanged, so it can appear again next night.
                rlBattery.setVisibility(View.GONE);
            }
        });

        // A horizontal swipe over rl_Swipe, a quarter of the screen width or more, goes to
        // left2right or right2left by its direction.
        findViewById(R.id.rl_Swipe).setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) >= SplashScreenActivity.screenWidth / 4
                        && Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
                    if (event.getX() > downX) left2right(v); else right2left(v);
                }
                return true;
            }
        });

        // Formats the current time as 24-hour "HH:mm"; for example, 9:07 PM gives "21:07".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date dt = new Date();
        String currentTime = sdf.format(dt);

        //instantiate the object for Soundscape and Alarm Tone Managers.
        soundscapeManager = new SoundscapeManager(this);
        alarmToneManager = new AlarmToneManager(this);
        if (API.getBool_SOUNDSCAPE()) {
            // The activity plays its own soundscape instance here, separate from the one the
            // service exposes; onDestroy stops it.
            soundscapeManager.playAudio();
        }

        //hh/mm format
        Runnable runnable = new CountDownRunner();
        myThread = new Thread(runnable);
        myThread.start();

        // calculate Wake Up Time to Display in 'Between'
        String alarm, strWakeUp = "";
        int int_hour,int_minute,int_temp;
        // An empty alarm string skips the window calculation, and strWakeUp stays "". Otherwise
        // the string must have a two-digit hour at 0–1 and minutes at 3–4, or parsing throws.
        if(!API.getTimeAlarm().equals("")) {

            alarm = API.getTimeAlarm();
            hour = alarm.substring(0,2);
            minute = alarm.substring(3,5);

            String hour1,minute1;

            int_hour = Integer.parseInt(hour);
            if(int_hour <10){
                hour1 = "0" + hour;
            }else {
                hour1 =  "" + hour;
            }
            int_minute = Integer.parseInt(minute);
            if (int_minute <10){
                minute1 = "0" + minute;
            }else{
                minute1 =  "" + minute;
            }

            int_hour = Integer.parseInt(hour);
            // Subtracts the wake-up window in minutes from the alarm time. For example, alarm
            // "07:10" with a 30-minute window gives 10−30 = −20, which borrows an hour to make 40
            // minutes and 06, so the result is "06:40".
            int_temp = API.getWakeUpWindow_TIME();
            if(int_minute - int_temp>=0){

                int_temp = int_minute - int_temp;
            } else{
                int_temp = (int_minute - int_temp)+60;
                // The borrow is only one hour, so this handles windows of up to 60 minutes.
                int_hour = int_hour - 1;
            }
            // Wraps past midnight: "00:15" with a 30-minute window borrows to hour −1, which
            // becomes 23, so the result is "23:45".
            if (int_hour<0)   {
                int_hour = int_hour + 24;
            }
            // Both parts are zero-padded to two digits, so 6 and 5 become "06:05".
            if (int_hour<10) {
                strWakeUp = strWakeUp + "0";
                strWakeUp = strWakeUp + int_hour;
            }else{
                strWakeUp = strWakeUp + int_hour;
            }

            strWakeUp = strWakeUp + ":";
            if (int_temp<10) {
                strWakeUp = strWakeUp + "0";
                strWakeUp = strWakeUp + int_temp;
            }else{
                strWakeUp = strWakeUp + int_temp;
            }
        }
        //Set Alarm if its true

        if(API.getBool_ALARM()) {
            txt_interval_second.setVisibility(View.VISIBLE);
            txt_interval_second.setTextColor(Color.parseColor("#ffffff"));
            alarm_img.setBackgroundResource(R.mipmap.home_alarm_on);
            if(API.getBool_WAKE_UP_WINDOW()){
                // When the wake-up window is on, the text shows the span, such as "06:40 - 07:10";
                // otherwise it shows only the alarm time. The AM/PM label is upper-cased in both
                // cases.
                txt_interval_second.setText(strWakeUp +" - "+API.getTimeAlarm());
                alarm_txt_am_pm.setText(API.getTime_AM_PM().toUpperCase());
            }else{
                txt_interval_second.setText(API.getTimeAlarm());
                alarm_txt_am_pm.setText(API.getTime_AM_PM().toUpperCase());
            }
        }else{
            txt_interval_second.setText("Alarm is turned off");
            txt_interval_second.setTextColor(Color.parseColor("#d3cee2"));
            alarm_img.setBackgroundResource(R.mipmap.home_alarm_off);
            alarm_txt_am_pm.setVisibility(View.GONE);
        }

        //prepare the data passed to the tracking service once it connects
        alarmStartData = new Bundle();

        alarmStartData.putBoolean("AlarmEnabled", API.getBool_ALARM());
        alarmStartData.putBoolean("ToggleSoundScape", API.getBool_SOUNDSCAPE());
        alarmStartData.putInt("TimeSnooze", API.getSnooze_TIME());
        // A disabled wake-up window is sent as 0 minutes rather than as the stored window length.
        alarmStartData.putInt("TimeWakeUp", API.getBool_WAKE_UP_WINDOW() ? API.getWakeUpWindow_TIME() : 0);

        //start the background tracking service
        serviceCommunicationHandler = new ServiceCommunicationHandler(this, 8, BackgroundTracking.class);
        // The callbacks are assigned before startService so that the connection event cannot be
        // missed.
        serviceCommunicationHandler.eventCallbacks = new ServiceCommunicationHandler.EventCallbacks() {
            @Override
            public void serviceConnected(IBinder serviceBinderReference) {
                // From here on backgroundTracking is non-null. The null checks in stopComplete,
                // alarmCanceled, finishTracking, onDestroy and the swipe handlers guard against
                // actions taken before this point.
                backgroundTracking = ((BackgroundTracking.LocalBinder) serviceBinderReference).getService();
                backgroundTracking.eventCallbacks = new BackgroundTracking.EventCallbacks() {
                    @Override
                    public void serviceInitialized() {

                         if (!API.getTimeAlarm().equals(""))
                        {
                            // Arms the alarm from the hour and minute fields whenever an alarm
                            // time string is stored; this check does not consult getBool_ALARM().
                            backgroundTracking.getSleepTrackingCore().startAlarm(Integer.parseInt(hour),Integer.parseInt(minute));
                        }
                    }

                    @Override
                    public void alarmTriggered() {
                        // The clock demo runs only when the alarm is enabled. The alarm rings on
                        // until the user snoozes it (with snooze on, "Tap to Snooze" shows at once)
                        // or ends the night with the stop button or a full turn of the clock.
                        if (API.getBool_ALARM()) {
                            progressClockRotator.startDemo();
                            if (API.getBool_SNOOZEE()) {
                                alarmSnoozed();
                            }
                        }
                    }

                    @Override
                    public void alarmStopped() {
                    }

                    @Override
                    public void alarmSnoozed() {

                        // Replaces the alarm text with a tap target. Each call sets a new click
                        // listener, which replaces the previous one. A tap snoozes in the service
                        // and stops the clock demo, as a horizontal swipe does.
                        if (API.getBool_SNOOZEE()) {
                            txt_interval_second.setVisibility(View.VISIBLE);
                            txt_interval_second.setText("Tap to Snooze");
                            alarm_txt_am_pm.setVisibility(View.GONE);
                            txt_interval_second.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    backgroundTracking.getSleepTrackingCore().snoozeAlarm();
                                    progressClockRotator.stopDemo();
                                }
                            });
                        }
                    }

                    @Override
                    public void valuesUpdated(int timeSlept, int timeWasted, int alarmTimeHrs, int alarmTimeMins, int bedTimeHrs, int bedTimeMins) {
                        // Pushes the service's latest bed time, alarm time, time slept and time
                        // wasted into the clock view.
                        progressClockRotator.changeTimeToSleepToHours(bedTimeHrs, bedTimeMins);
                        progressClockRotator.changeWakeUpTimeToHours(alarmTimeHrs, alarmTimeMins);
                        progressClockRotator.changeTimeSlept(timeSlept);
                        progressClockRotator.changeTimeWasted(timeWasted);
                    }
                };

                // Starts tracking with the values captured in alarmStartData, so settings changed
                // after onCreate do not reach this night's service.
                backgroundTracking.initService(
                        alarmStartData.getBoolean("AlarmEnabled"),
                        alarmStartData.getBoolean("ToggleSoundScape"),
                        alarmStartData.getInt("TimeSnooze"),
                        alarmStartData.getInt("TimeWakeUp"));
            }
        };

        // Starts and binds the service; serviceConnected runs later, asynchronously.
        serviceCommunicationHandler.startService();

        stopButton.eventCallbacks = new StopButton.EventCallbacks() {
            @Override
            public void stopComplete() {
                // Stops the ringing alarm if the service has connected; finishTracking handles the
                // case where it has not.
                if (backgroundTracking != null) {
                    backgroundTracking.getSleepTrackingCore().stopAlarm();
                }

                finishTracking();
            }
        };

        progressClockRotator.eventCallbacks = new ProgressClockRotator.EventCallbacks() {
            @Override
            public void touchBegun() {
            }

            @Override
            public void touchEnded() {
            }

            @Override
            public void alarmCanceled() {
                if (backgroundTracking != null) {
                    backgroundTracking.getSleepTrackingCore().stopAlarm();
                }
                finishTracking();
            }
        };
    }

    private void finishTracking() {

        // Before the service has connected there is no night to read, as with a very short one.
        if (backgroundTracking == null) {
            finish();
            Toast.makeText(getApplicationContext(), "Your sleep was very short and couldn't be Saved!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stops the sleep algorithm and all sound in the service before its results are read, so
        // the values passed on are final.
        backgroundTracking.getSleepAlgorithm().stopTracking();
        backgroundTracking.getSleepAlgorithm().getStateArray();
        backgroundTracking.getSleepTrackingCore().stopAlarm();
        backgroundTracking.getSoundscapeManager().stopPlaying();
        backgroundTracking.getAlarmToneManager().stopAlarmTone();

        API.log("get Light Sleep Percentage : " + backgroundTracking.getSleepAlgorithm().getLightSleepPercentage());
        API.log("get Deep Sleep Percentage : " + backgroundTracking.getSleepAlgorithm().getDeepSleepPercentage());
        API.log("get Awake Percentage : " + backgroundTracking.getSleepAlgorithm().getAwakePercentage());
        API.log("get Sleep Efficiency : " + backgroundTracking.getSleepAlgorithm().getSleepEfficiency());
        API.log("get Bed Time: " + backgroundTracking.getSleepTrackingCore().getBedTime());
        API.log("get Rise Time: " + backgroundTracking.getSleepTrackingCore().getRiseTime());
        API.log("get Duration Time: " + backgroundTracking.getSleepTrackingCore().getSleepDuration());
        API.log("get Interruptions Time: " + backgroundTracking.getSleepTrackingCore().getInterruptions());
        API.log("getStateArray :" + Arrays.toString(backgroundTracking.getSleepAlgorithm().getStateArray()));
        API.log("getStateArray.Size() : " + backgroundTracking.getSleepAlgorithm().getStateArray().length);

        // Five or more recorded states count as a saveable night; four or fewer lead to the "very
        // short" toast instead of a results screen.
        if (backgroundTracking.getSleepAlgorithm().getStateArray().length > 4) {

            // The user's setting decides whether the results go first to the Feelings screen or
            // straight to PostSleep. Both receive the same extras under the same keys.
            if(API.RecordOnFeelings()) {
                Intent submit = new Intent(this, Feelings.class);

                submit.putExtra("getSleepEfficiency", backgroundTracking.getSleepAlgorithm().getSleepEfficiency());
                submit.putExtra("getAwakePercentage", backgroundTracking.getSleepAlgorithm().getAwakePercentage());
                submit.putExtra("getDeepSleepPercentage", backgroundTracking.getSleepAlgorithm().getDeepSleepPercentage());
                submit.putExtra("getLightSleepPercentage", backgroundTracking.getSleepAlgorithm().getLightSleepPercentage());
                submit.putExtra("getStateArray", backgroundTracking.getSleepAlgorithm().getStateArray());

                submit.putExtra("BedTime", backgroundTracking.getSleepTrackingCore().getBedTime());
                submit.putExtra("RiseTime", backgroundTracking.getSleepTrackingCore().getRiseTime());
                submit.putExtra("StartedAfter", backgroundTracking.getSleepTrackingCore().getFallAsleepTime());
                submit.putExtra("Interrupt", backgroundTracking.getSleepTrackingCore().getInterruptions());
                submit.putExtra("Duration", backgroundTracking.getSleepTrackingCore().getSleepDuration());
                submit.putExtra("Efficiency", backgroundTracking.getSleepTrackingCore().getEfficientSleepDuration());
                // startActivity comes before finish so that the next screen replaces this one in
                // the back stack.
                startActivity(submit);
                finish();

                // The slide animation applies only to the Feelings path; PostSleep opens with the
                // default transition.
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            }else {

                // Same extras as the Feelings branch: algorithm percentages and the state array,
                // plus bed, rise, fall-asleep, interruption, duration and efficient-duration
                // values from the tracking core.
                Intent submit = new Intent(this, PostSleep.class);
                submit.putExtra("getSleepEfficiency", backgroundTracking.getSleepAlgorithm().getSleepEfficiency());
                submit.putExtra("getAwakePercentage", backgroundTracking.getSleepAlgorithm().getAwakePercentage());
                submit.putExtra("getDeepSleepPercentage", backgroundTracking.getSleepAlgorithm().getDeepSleepPercentage());
                submit.putExtra("getLightSleepPercentage", backgroundTracking.getSleepAlgorithm().getLightSleepPercentage());
                submit.putExtra("getStateArray", backgroundTracking.getSleepAlgorithm().getStateArray());

                submit.putExtra("BedTime", backgroundTracking.getSleepTrackingCore().getBedTime());
                submit.putExtra("RiseTime", backgroundTracking.getSleepTrackingCore().getRiseTime());
                submit.putExtra("StartedAfter", backgroundTracking.getSleepTrackingCore().getFallAsleepTime());
                submit.putExtra("Interrupt", backgroundTracking.getSleepTrackingCore().getInterruptions());
                submit.putExtra("Duration", backgroundTracking.getSleepTrackingCore().getSleepDuration());
                submit.putExtra("Efficiency", backgroundTracking.getSleepTrackingCore().getEfficientSleepDuration());
                startActivity(submit);
                finish();
            }
        }else{

            // The toast uses the application context so it can still show after this activity
            // finishes.
            finish();
            Toast.makeText(getApplicationContext(), "Your sleep was very short and couldn't be Saved!", Toast.LENGTH_SHORT).show();
        }

        // Unbinds and stops the service after the results have been copied into the Intent.
        // onDestroy calls stopService again later.
        serviceCommunicationHandler.stopService();
    }

    /**
     * Tears down the same pieces as finishTracking, the service's only once it has connected, and
     * ends the clock thread. This also runs when the user leaves through the back-press dialog,
     * which never reaches finishTracking.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the interrupt flag that the CountDownRunner loop checks, so the loop ends after its
        // current sleep.
        myThread.interrupt();
        if (backgroundTracking != null) {
            backgroundTracking.getSleepAlgorithm().stopTracking();
            backgroundTracking.getSleepAlgorithm().getStateArray();
            backgroundTracking.getSleepTrackingCore().stopAlarm();
        }
        // These are the activity's own managers from onCreate, not the service's. Stopping them
        // here covers exits that skip finishTracking.
        soundscapeManager.stopPlaying();
        alarmToneManager.stopAlarmTone();
        serviceCommunicationHandler.stopService();
    }

    private void findView() {

        alarm_img = (ImageView) findViewById(R.id.alarm_img);
        stopButton = (StopButton) findViewById(R.id.stopButton);
        imgBackBlack = (ImageView) findViewById(R.id.imgBackBlack);
        rl_ours_section_second = (RelativeLayout) findViewById(R.id.rl_ours_section_second);
        rl_control_section_second = (RelativeLayout) findViewById(R.id.rl_controll_section_second);
        txt_interval_second = (TextView)findViewById(R.id.txt_interval_second);
        // txt_stop_track and txtNextAlarm are only styled here, so they are kept as locals.
        TextView txt_stop_track = (TextView)findViewById(R.id.txt_stop_track);
        progressClockRotator = (ProgressClockRotator)findViewById(R.id.img_controll_sleep_second);
        rlBattery = (RelativeLayout)findViewById(R.id.rlBatery);
        imgClose = (ImageView)findViewById(R.id.imgClose);
        TextView txtNextAlarm = (TextView)findViewById(R.id.txtNextAlarm);
        alarm_txt_am_pm = (TextView)findViewById(R.id.alarm_txt_am_pm);
        rl_do_not_show = (RelativeLayout)findViewById(R.id.rlDontShow);


        API.setFontBold(txt_interval_second );
        API.setFont(alarm_txt_am_pm);
        API.setFontLight(txtNextAlarm);
        API.setFont(txt_stop_track );
        // The alarm text and its AM/PM label are sized in pixels at 3.2% of screen height; on a
        // 1920-pixel-high screen that is 1920 × 0.032 = 61.44, truncated to 61 px.
        txt_interval_second.setTextSize (TypedValue.COMPLEX_UNIT_PX,(int) (SplashScreenActivity.screenHeight * 0.032f));
        alarm_txt_am_pm.setTextSize (TypedValue.COMPLEX_UNIT_PX,(int) (SplashScreenActivity.screenHeight * 0.032f));
    }

    private void SetLayoutParams() {

        // The top section is 19.6% of screen height and sits above the swipe area.
        RelativeLayout.LayoutParams rl_ours_section_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * 0.196f));
        rl_ours_section_params.addRule(RelativeLayout.ABOVE, R.id.rl_Swipe);
        rl_ours_section_second.setLayoutParams(rl_ours_section_params);

        // The clock is a square 61.6% of screen width on each side; at a width of 1080 that is 665
        // px.
        RelativeLayout.LayoutParams setClockRotator_Params = new RelativeLayout.LayoutParams((int) (SplashScreenActivity.screenWidth * 0.616f), (int) (SplashScreenActivity.screenWidth * 0.616f));
        setClockRotator_Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressClockRotator.setLayoutParams(setClockRotator_Params);

        // The control section is as tall as the clock, with a top margin of 17.3% of the width,
        // which is 186 px at a width of 1080.
        LinearLayout.LayoutParams rl_controll_section_params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenWidth * 0.616f));
        rl_controll_section_params.setMargins(0, (int) (SplashScreenActivity.screenWidth * 0.173f), 0, 0);
        rl_control_section_second.setLayoutParams(rl_controll_section_params);
    }

    @Override
    public void bottom2top(View v) {

    }

    /**
     * A horizontal swipe in either direction snoozes the alarm and stops the clock demo, as the tap
     * does. Vertical swipes do nothing.
     */
    @Override
    public void left2right(View v) {
        if (backgroundTracking != null) backgroundTracking.getSleepTrackingCore().snoozeAlarm();
        progressClockRotator.stopDemo();
    }

    @Override
    public void right2left(View v) {
        if (backgroundTracking != null) backgroundTracking.getSleepTrackingCore().snoozeAlarm();
        progressClockRotator.stopDemo();
    }

    @Override
    public void top2bottom(View v) {

    }

    /**
     * Wakes once a second to post doWork to the UI thread. It keeps looping until the thread is
     * interrupted.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(1000); // Pause of 1 Second
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared, so the while condition sees
                    // it and the loop exits.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // Any other exception is printed, and the loop keeps running.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the UI thread and builds an unpadded H:m string from the current time; for example,
     * 7:05 gives "7:5".
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Date dt = new Date();
                    int hours = dt.getHours();
                    int minutes = dt.getMinutes();
                    int seconds = dt.getSeconds();
                    String curTime = hours + ":" + minutes;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly: "Yes" finishes the activity without a results
        // screen, and "Cancel" keeps tracking.
        showFailMessage("Are you sure you want to exit tracking?", "Yes", "Cancel");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the clock animations while the screen is not in the foreground and resumes them
        // in onResume; the background service is untouched.
        progressClockRotator.pauseAnimations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressClockRotator.resumeAnimations();
    }

    /**
     * Builds a two-option dialog from the custom_alert layout. The first option always finishes
     * the activity and the second only dismisses the dialog, whatever the labels say.
     */
    private void showFailMessage(String status, String option1, String option2) {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.custom_alert, null);
        TextView txt_alertTitle = (TextView) alertLayout.findViewById(R.id.txt_alertTitle);
        TextView txt_option1 = (TextView) alertLayout.findViewById(R.id.txt_option1);
        TextView txt_option2 = (TextView) alertLayout.findViewById(R.id.txt_option2);

        API.setFont(txt_alertTitle);
        API.setFontMedium(txt_option1);
        API.setFontMedium(txt_option2);

        txt_alertTitle.setText("" + status);
        txt_alertTitle.setGravity(Gravity.CENTER);
        txt_option1.setText("" + option1);
        // The second option is made visible explicitly, because this dialog always offers two
        // choices.
        txt_option2.setVisibility(View.VISIBLE);
        txt_option2.setText("" + option2);


        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertLayout);
        final AlertDialog alert = builder.create();

        // The click listeners are attached after show(); this works because alertLayout is the
        // same view inside the dialog.
        alert.show();

        txt_option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingView.this.finish();
            }
        });


        txt_option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen's start and stop to Google Analytics, paired across onStart and
        // onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
