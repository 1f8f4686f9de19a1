/*
 * Lets the user pick a time of day, schedule a wake-up broadcast to MyReceiver carrying a
 * notification built up front, and watch a three-minute countdown on screen. The time dialog
 * stores the chosen hour and minute in mainHour and mainMin; the set button turns them into the
 * next future occurrence, schedules the alarm and starts the timer. The stop button cancels both,
 * and the alarm button shows the last scheduled time.
 */
package com.zalrirex.sleeptracker.Class.Notifications;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalrirex.sleeptracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TestA extends ActionBarActivity {

    AlarmManager alarmManager; Calendar mainCalendar;
    /**
     * mainHour stores midnight as 24, so 0 means no time has been picked yet.
     */
    PendingIntent pendingIntent; TextView textViewTime,textTime; String timeFinal = "";int mainHour=0,mainMin=0;

    @Override public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState); setContentView(R.layout.testa);

        Button button = (Button) findViewById(R.id.button);
        Button btnStop = (Button) findViewById(R.id.btnStop);
        final Button getAlarm = (Button) findViewById(R.id.getAlarm);

        // The initial text matches the timer's length of 180000 ms, which is three minutes.
        textViewTime = (TextView) findViewById(R.id.textView); textViewTime.setText("00:03:00");
        textTime = (TextView) findViewById(R.id.textTime);
        final CounterClass timer = new CounterClass(180000, 1000);

        Intent myIntent = new Intent(TestA.this, MyReceiver.class);
        // The receiver gets notification id 1 together with the built notification.
        myIntent.putExtra(MyReceiver.NOTIFICATION_ID, 1);

        myIntent.putExtra(MyReceiver.NOTIFICATION,
                CreateNotification.getNotification("Notifications after 5 seconds !!!!!!!", this));
        // The same PendingIntent is used for setting and for cancelling, so cancel matches the
        // alarm set here.
        pendingIntent = PendingIntent.getBroadcast(TestA.this, 0, myIntent, 0);


        getAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");
                // Shows nothing until the alarm button has been pressed, because mainCalendar is
                // only assigned there.
                if (mainCalendar != null) getAlarm.setText("" + sdf.format(mainCalendar.getTime()));
            }
        });

        button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {

            Calendar c = Calendar.getInstance();
            // If no time has been picked, hour is 0 and the else branch shows a toast.
            int hour=mainHour,min=mainMin;
            Calendar pickedCalendar = (Calendar) c.clone();mainCalendar = (Calendar) c.clone();

            int days = 0;
            // days is 0, so the add has no effect. A lenient Calendar turns HOUR_OF_DAY 24 into
            // 00:00 on the following day, so a picked midnight is always in the future.
            pickedCalendar.add(Calendar.DATE, days);pickedCalendar.set(Calendar.HOUR_OF_DAY, hour);
            pickedCalendar.set(Calendar.MINUTE, min);pickedCalendar.set(Calendar.SECOND, 0);

            mainCalendar.add(Calendar.DATE, days);mainCalendar.set(Calendar.HOUR_OF_DAY, hour);
            mainCalendar.set(Calendar.MINUTE, min);mainCalendar.set(Calendar.SECOND, 0);

            // A time at or before now moves to the next day: at 22:00, picking 07:30 gives today
            // 07:30, which is not later than now, so it becomes tomorrow 07:30.
            if (pickedCalendar.compareTo(c) <= 0) { pickedCalendar.add(Calendar.DATE, 1);
            // After this assignment mainCalendar refers to the same object as pickedCalendar.
            mainCalendar.add(Calendar.DATE, 1); } mainCalendar = pickedCalendar;

            if (hour != 0) {

                alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
                // Cancelling and then setting with the same PendingIntent leaves a single
                // scheduled alarm.
                alarmManager.cancel(pendingIntent); alarmManager.set(AlarmManager.RTC_WAKEUP,
                        pickedCalendar.getTimeInMillis(), pendingIntent);

                timer.start();
            }

            else { Toast.makeText(getApplicationContext(),"Please pick a hour." ,Toast.LENGTH_SHORT).show(); } } });

        btnStop.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) { alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
        // Resets the display to the full three minutes so it matches a fresh timer.
        alarmManager.cancel(pendingIntent); timer.cancel(); textViewTime.setText("00:03:00"); }
        });

        textTime.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { pickTime(); } });
    }


    /**
     * Opens a 12-hour time dialog set to the current time; choosing a time updates the stored hour
     * and minute and the label.
     */
    void pickTime(){

        String myFormat = "hh:mm aa";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        TimeZone tz = mcurrentTime.getTimeZone();sdf.setTimeZone(tz);

        TimePickerDialog tpd = new TimePickerDialog(this,

                new TimePickerDialog.OnTimeSetListener() { @Override public void onTimeSet(
                        TimePicker view,
                        int hourOfDay, int minute) {

                    // Built without padding, so 7:05 is stored as "7:5".
                    timeFinal = hourOfDay+":"+minute;

                    // Midnight is stored as 24 so that 0 can keep meaning no time has been picked.
                    if(hourOfDay == 0){ mainHour = 24; }else{ mainHour = hourOfDay;}
                    if(minute == 0){ mainMin = 0; }else{ mainMin = minute;}
                    String AM_PM;

                    // Converts to 12-hour form: 13 becomes 1 PM, 12 becomes 0 and then 12 PM, 0
                    // becomes 12 AM.
                    if (hourOfDay < 12) { AM_PM = "AM"; } else { AM_PM = "PM"; hourOfDay = hourOfDay - 12; }
                    if (hourOfDay == 0) { hourOfDay = 12; }

                        // Pads single-digit minutes, so 7 and 5 show as "7:05 AM".
                        if(minute < 10){textTime.setText(hourOfDay+":0"+ minute+" "+AM_PM);}else{
                            textTime.setText(hourOfDay+":"+ minute+" "+AM_PM);}

                    }
                }, hour, minute, false); tpd.show();
    }

    @Override protected void onDestroy() { super.onDestroy(); }

    @SuppressLint("NewApi")
    @TargetApi(9)
    public class CounterClass extends CountDownTimer {

        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("NewApi")
        @TargetApi(9)
        @Override
        public void onTick(long millisUntilFinished) {

            long millis = millisUntilFinished;
            // Breaks the remaining time into hours, minutes and seconds: 125000 ms gives 0 h, 2
            // min and 125 − 120 = 5 s, shown as "00:02:05".
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),

                    TimeUnit.MILLISECONDS.toMinutes(millis)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),

                    TimeUnit.MILLISECONDS.toSeconds(millis)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

            textViewTime.setText(hms);

        }

        @Override
        public void onFinish() {

            // Replaces the last tick's text once the countdown reaches its end.
            textViewTime.setText("Completed.");

        }

    }

}
