/*
 * Shows and edits the alarm settings: alarm on/off and time, wake-up window, volume, snooze
 * length, vibration and alarm tone. onCreate looks up the views and sizes them from the screen
 * dimensions held in SplashScreenActivity. It then loads stored values through API and the
 * AlarmToneManager and wires the listeners. Switches write their state through API as soon as they
 * change. Slider values and the shown alarm time are kept in fields and written only when the
 * screen is left through the back row or the back key. The tone picker dialog and its TonesAdapter
 * share the pending choice in the static currentAlarmTone, and each tapped tone is played as a
 * tryout.
 */
package com.zalrirex.sleeptracker.Main.StartSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.CustomControls.Core.AlarmToneManager;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.R;

import java.util.Calendar;

/**
 * Fields below mirror the stored settings, so both ways of leaving the screen can write them all
 * in one pass.
 */
public class Alarm_Settings extends Activity {
	/**
	 * A new dialog is built on every tap of the time row, and only the latest one is kept here.
	 */
	private TimePickerDialog mTimePicker;
	private RelativeLayout AlarmRlBack,AlarmRlHeader,rlAlarmSwitch,rlAlarmTime,AlarmRlWake,AlarmRlWake1,AlarmRlVolume,AlarmRlVolume1,AlarmRlSnooze,AlarmRlSnooze1,AlarmRlVibration,AlarmRlTone;
	private LinearLayout AlarmLlItem1,AlarmLlItem2,AlarmLlItem3;
	private String Save_Alarm_Time,time_am_pm;
	/**
	 * Each slider keeps its raw progress and, for wake-up and snooze, the minutes derived from it.
	 * Both are stored, so the slider position and the minute label can be restored without
	 * recomputing.
	 */
	private int BarWakeUpProgress=0,BarSnoozeProgress=0,BarVolumeProgress=0,TimeWakeUp=0,TimeSnooze=0;
	public TextView AlarmTxtHeader, txtAlarm,txt_alarm_time,txt_am_pm,txt_alarmDescription,AlarmTxtWakeUp,AlarmTxtWakeUpTime,
	AlarmTxtVolume,AlarmTxtSnooze,AlarmTxtSnoozeTime,AlarmTxtVibration,AlarmTxtTone,AlarmTxtToneName;
	private ToggleButton AlarmSwitch,AlarmSwitchWakeUp,AlarmSwitchVolume,AlarmSwitchSnooze,AlarmSwitchVibration;
    private SeekBar seekBarWakeUp,seekBarVolume,seekBarSnooze;
    public ListView lwTones;
    public TextView txtNameOfHeader,btnCancel,btnOk;
    /**
     * Local copies of the switch states, read from API when the listeners are wired and updated on
     * each change, at the same moment the stored flag is written.
     */
    private boolean ToggleWakeUp=false,ToggleSnooze=false,ToggleVibration=false,ToggleVolume=false,ToggleAlarm=false;
    private TonesAdapter tonesAdapter;
    private AlarmToneManager alarmToneManager;
    
    /**
     * Static, so the dialog buttons and every TonesAdapter row see the same value. It holds the
     * highlighted tone name, which is not yet committed to the tone manager.
     */
    private static String currentAlarmTone;
    
	/**
	 * Order matters here. Views are looked up before layoutParams sizes them, and alarmToneManager
	 * is created before the volume is read from it and before onClickListeners wires the listeners
	 * that use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.alarm_settings_screen);
			
			findView();
			layoutParams();
			
			alarmToneManager = new AlarmToneManager(getApplicationContext());
			
			BarWakeUpProgress=API.getWakeUpWindow_PROGRESS();
			// The tone manager gives the volume as a fraction, which is scaled to slider progress;
			// for example 0.5 becomes 50, and the cast truncates, so 0.337 becomes 33.
			BarVolumeProgress=(int) (100 * alarmToneManager.getCurrentAlarmVolume());
			BarSnoozeProgress=API.getSnooze_PROGRESS();
			TimeWakeUp=API.getWakeUpWindow_TIME();
			TimeSnooze=API.getSnooze_TIME();
			

			Calendar c = Calendar.getInstance(); 

			// An empty stored time means no alarm time was kept, because leaving with the alarm
			// flag off stores "". In that case the current clock time is shown, and its AM/PM mark
			// is stored at once.
			if(API.getTimeAlarm().equalsIgnoreCase(""))
			{
				txt_alarm_time.setText(pad(c.get(Calendar.HOUR_OF_DAY))+":"+pad(c.get(Calendar.MINUTE)));
				// Hours 0 to 11 count as AM and 12 to 23 as PM. For example 14:05 shows as "14:05"
				// with PM, so the time text itself stays in 24-hour form.
				if(c.get(Calendar.HOUR_OF_DAY)<12)
				{
					time_am_pm="AM";
					API.saveTime_AM_PM(time_am_pm);
					txt_am_pm.setText(API.getTime_AM_PM());
				}else
				{
					time_am_pm="PM";
					API.saveTime_AM_PM(time_am_pm);
					txt_am_pm.setText(API.getTime_AM_PM());
				}
			}else
			{
				txt_alarm_time.setText(API.getTimeAlarm());
				txt_am_pm.setText(API.getTime_AM_PM());
			}
			System.out.println("Alarm Time:             "+Save_Alarm_Time);
			System.out.println("Alarm BarWakeUpProgress "+BarWakeUpProgress);
			System.out.println("Alarm BarVolumeProgress "+BarVolumeProgress);
			System.out.println("Alarm BarSnoozeProgress "+BarSnoozeProgress);
			System.out.println("Alarm TimeWakeUp        "+TimeWakeUp);
			System.out.println("Alarm TimeSnooze        "+TimeSnooze);
			

			onClickListeners();
	}


	/**
	 * Each switch and slider is set from its stored value before its listener is attached, so
	 * restoring the saved state fires no listener and does not rewrite storage.
	 */
	private void onClickListeners() {
		AlarmRlBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The back row writes every field-held value and then calls finish itself. The
				// shown time is stored only while the stored alarm flag is on; otherwise "" is
				// stored, which onCreate later reads as "show the current time".
				Save_Alarm_Time=txt_alarm_time.getText().toString();
				if(API.getBool_ALARM())
				{
					API.saveTimeAlarm(Save_Alarm_Time);
				}else
				{
					API.saveTimeAlarm("");
				}
				API.saveWakeUpWindow_TIME(TimeWakeUp);
				API.saveWakeUpWindow_PROGRESS(BarWakeUpProgress);
				
				API.saveVolume(BarVolumeProgress);
				// The volume is stored as 0–100 progress, but the tone manager takes a fraction;
				// for example 75 becomes 0.75.
				alarmToneManager.setAlarmVolume(BarVolumeProgress / 100f);
				
				API.saveSnooze_TIME(TimeSnooze);
				API.saveSnooze_PROGRESS(BarSnoozeProgress);
				finish();
			}
		});

		rlAlarmTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The picker opens at the current clock time in 24-hour mode, whatever alarm time
				// is currently shown.
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				mTimePicker = new TimePickerDialog(Alarm_Settings.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker timePicker, int selectedHour,int selectedMinute) {
						// The AM/PM mark is stored at once, but the picked time only goes to the
						// text view and is stored when the screen is left.
						if(selectedHour<12)
						{
							time_am_pm="AM";
							API.saveTime_AM_PM(time_am_pm);
						}else
						{
							time_am_pm="PM";
							API.saveTime_AM_PM(time_am_pm);
						}
						txt_alarm_time.setText(pad(selectedHour)+":"+pad(selectedMinute));
						txt_am_pm.setText(time_am_pm);
						
					}
				}, hour, minute, true);//Yes 24 hour time
				mTimePicker.show();
			}
		});
		
		// Each change writes "ON" or "OFF" through API. The setChecked call inside passes the
		// state the button already has, so CompoundButton raises no second change event.
		ToggleAlarm=API.getBool_ALARM();
		AlarmSwitch.setChecked(ToggleAlarm);
		AlarmSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                	ToggleAlarm = true;
                	API.saveBool_ALARM("ON");
                	AlarmSwitch.setChecked(true);
                } else {
                	ToggleAlarm = false;
                	API.saveBool_ALARM("OFF");
                	AlarmSwitch.setChecked(false);
                }
            }
        });
		
		// The wake-up window flag follows the same pattern. Its state is independent of the slider
		// below, which is saved whether the flag is on or off.
		ToggleWakeUp=API.getBool_WAKE_UP_WINDOW();
		AlarmSwitchWakeUp.setChecked(ToggleWakeUp);
		AlarmSwitchWakeUp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                	ToggleWakeUp = true;
                	API.saveBool_WAKE_UP_WINDOW("ON");
                	AlarmSwitchWakeUp.setChecked(true);
                } else {
                	ToggleWakeUp = false;
                	API.saveBool_WAKE_UP_WINDOW("OFF");
                	AlarmSwitchWakeUp.setChecked(false);
                }
            }
        });

		
		// Progress is restored before the listener is attached, so the label is taken from the
		// stored minutes rather than recomputed from the progress.
		seekBarWakeUp.setProgress(BarWakeUpProgress);
		AlarmTxtWakeUpTime.setText(TimeWakeUp +" min");
		seekBarWakeUp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    // The field starts at the stored minutes and is overwritten on every progress change.
		    int time=TimeWakeUp;
		    public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
		    	// Minutes scale linearly, with integer division. Progress 50 gives 30 min, 100
		    	// gives 60, 2 gives 1 and 1 gives 0.
		    	time=(progresValue*60/100);
		    	AlarmTxtWakeUpTime.setText(time +" min");
		    	BarWakeUpProgress=progresValue;
		    	TimeWakeUp=time;
		    }
		    public void onStartTrackingTouch(SeekBar seekBar) {}
		    public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		
		// The volume slider has no label. Its value reaches the tone manager only when the screen
		// is left.
		seekBarVolume.setProgress(BarVolumeProgress);
		seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	BarVolumeProgress=progress;
		    }
		    public void onStartTrackingTouch(SeekBar seekBar) {}
		    public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		
		// This switch stores only its flag; it does not change BarVolumeProgress or the tone
		// manager's volume.
		ToggleVolume=API.getBool_VOLUME();
		AlarmSwitchVolume.setChecked(ToggleVolume);
		AlarmSwitchVolume.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					ToggleVolume=true;
					API.saveBool_VOLUME("ON");
					AlarmSwitchVolume.setChecked(true);
                } else {
                	ToggleVolume=false;
                	API.saveBool_VOLUME("OFF");
                	AlarmSwitchVolume.setChecked(false);
                }
			}
		});
		
		ToggleSnooze=API.getBool_SNOOZEE();
		AlarmSwitchSnooze.setChecked(ToggleSnooze);
		AlarmSwitchSnooze.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					ToggleSnooze=true;
					API.saveBool_SNOOZE("ON");
					AlarmSwitchSnooze.setChecked(true);
                } else {
                	ToggleSnooze=false;
                	API.saveBool_SNOOZE("OFF");
                	AlarmSwitchSnooze.setChecked(false);
                }
			}
		});
		
		// As with wake-up, the stored progress and minutes are restored separately, before the
		// listener exists.
		seekBarSnooze.setProgress(BarSnoozeProgress);
		AlarmTxtSnoozeTime.setText(TimeSnooze+" min");
		seekBarSnooze.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    int time=TimeSnooze;
		    public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
		    	// The one added minute keeps snooze above zero. Progress 0 gives 1 min, 50 gives
		    	// 1450/100 = 14, plus 1 = 15, and 100 gives 30.
		    	time=(progresValue*29/100)+1;
		    	AlarmTxtSnoozeTime.setText(time +" min");
		    	BarSnoozeProgress=progresValue;
		    	TimeSnooze=time;
		    }
		    public void onStartTrackingTouch(SeekBar seekBar) {}
		    public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		
		// Vibration is the only switch that also pushes its state into the tone manager, in
		// addition to storing it through API.
		ToggleVibration=API.getBool_VIBRATION();
		AlarmSwitchVibration.setChecked(ToggleVibration);
		AlarmSwitchVibration.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                	ToggleVibration=true;
                	API.saveBool_VIBRATION("ON");
                	alarmToneManager.setVibrationActivated(true);
                	AlarmSwitchVibration.setChecked(true);
                } else {
                	ToggleVibration=false;
                	API.saveBool_VIBRATION("OFF");
                	alarmToneManager.setVibrationActivated(false);
                	AlarmSwitchVibration.setChecked(false);
                }
            }
        });
		
		AlarmRlTone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showAlarmList();
			}
		});
		// The row label starts from the tone the manager currently holds; the OK button in the
		// picker updates it afterwards.
		AlarmTxtToneName.setText(alarmToneManager.getCurrentAlarmTone());
	}
	
	/**
	 * Runs the same saves as the back row. super.onBackPressed runs first; the writes that follow
	 * read only fields and views that are still set.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Save_Alarm_Time=txt_alarm_time.getText().toString();
		if(API.getBool_ALARM())
		{
			API.saveTimeAlarm(Save_Alarm_Time);
		}else
		{
			API.saveTimeAlarm("");
		}
		API.saveWakeUpWindow_TIME(TimeWakeUp);
		API.saveWakeUpWindow_PROGRESS(BarWakeUpProgress);
		
		API.saveVolume(BarVolumeProgress);
		alarmToneManager.setAlarmVolume(BarVolumeProgress / 100f);
		
		API.saveSnooze_TIME(TimeSnooze);
		API.saveSnooze_PROGRESS(BarSnoozeProgress);
	}

	/**
	 * Must run before layoutParams and onClickListeners, which use these fields. Text sizes are in
	 * pixels and scale with SplashScreenActivity.screenHeight; for example a height of 1920 gives
	 * 0.028 × 1920 = 53.76, truncated to 53 px.
	 */
	@SuppressWarnings("deprecation")
	private void findView() {
		AlarmRlBack =(RelativeLayout) findViewById(R.id.AlarmRlBack);
		AlarmRlHeader =(RelativeLayout) findViewById(R.id.AlarmRlHeader);
		rlAlarmSwitch=(RelativeLayout) findViewById(R.id.rlAlarmSwitch);
		rlAlarmTime=(RelativeLayout) findViewById(R.id.rlAlarmTime);
		AlarmRlWake=(RelativeLayout) findViewById(R.id.AlarmRlWake);
		AlarmRlWake1=(RelativeLayout) findViewById(R.id.AlarmRlWake1);
		AlarmRlVolume=(RelativeLayout) findViewById(R.id.AlarmRlVolume);
		AlarmRlVolume1=(RelativeLayout) findViewById(R.id.AlarmRlVolume1);
		AlarmRlSnooze=(RelativeLayout) findViewById(R.id.AlarmRlSnooze);
		AlarmRlSnooze1=(RelativeLayout) findViewById(R.id.AlarmRlSnooze1);
		AlarmRlSnooze1=(RelativeLayout) findViewById(R.id.AlarmRlSnooze1);
		AlarmRlVibration=(RelativeLayout) findViewById(R.id.AlarmRlVibration);
		AlarmRlTone=(RelativeLayout) findViewById(R.id.AlarmRlTone);
		
		AlarmLlItem1=(LinearLayout) findViewById(R.id.AlarmLlItem1);
		AlarmLlItem2=(LinearLayout) findViewById(R.id.AlarmLlItem2);
		AlarmLlItem3=(LinearLayout) findViewById(R.id.AlarmLlItem3);
		
		AlarmTxtHeader =(TextView) findViewById(R.id.AlarmTxtHeader);
		txtAlarm =(TextView) findViewById(R.id.txtAlarm);
		txt_alarm_time =(TextView) findViewById(R.id.txt_alarm_time);
		txt_am_pm =(TextView) findViewById(R.id.txt_am_pm);
		txt_alarmDescription =(TextView) findViewById(R.id.txt_alarmDescription);
		AlarmTxtWakeUp =(TextView) findViewById(R.id.AlarmTxtWakeUp);
		AlarmTxtWakeUpTime =(TextView) findViewById(R.id.AlarmTxtWakeUpTime);
		AlarmTxtVolume =(TextView) findViewById(R.id.AlarmTxtVolume);
		AlarmTxtSnooze =(TextView) findViewById(R.id.AlarmTxtSnooze);
		AlarmTxtSnoozeTime =(TextView) findViewById(R.id.AlarmTxtSnoozeTime);
		AlarmTxtVibration =(TextView) findViewById(R.id.AlarmTxtVibration);
		AlarmTxtTone =(TextView) findViewById(R.id.AlarmTxtTone);
		AlarmTxtToneName =(TextView) findViewById(R.id.AlarmTxtToneName);
		
		AlarmSwitch =(ToggleButton) findViewById(R.id.AlarmSwitch);
		AlarmSwitchWakeUp =(ToggleButton) findViewById(R.id.AlarmSwitchWakeUp);
		AlarmSwitchVolume =(ToggleButton) findViewById(R.id.AlarmSwitchVolume);
		AlarmSwitchSnooze =(ToggleButton) findViewById(R.id.AlarmSwitchSnooze);
		AlarmSwitchVibration =(ToggleButton) findViewById(R.id.AlarmSwitchVibration);

        seekBarWakeUp = (SeekBar)findViewById(R.id.seekBarWakeUp);
        seekBarVolume = (SeekBar)findViewById(R.id.seekBarVolume);
        seekBarSnooze = (SeekBar)findViewById(R.id.seekBarSnooze);
        
		API.setFontMedium(AlarmTxtHeader);
		API.setFont(txtAlarm);
		API.setFont(txt_alarm_time);
		API.setFont(txt_am_pm);
		API.setFont(txt_alarmDescription);
		API.setFont(AlarmTxtWakeUp);
		API.setFont(AlarmTxtWakeUpTime);
		API.setFont(AlarmTxtVolume);
		API.setFont(AlarmTxtSnooze);
		API.setFont(AlarmTxtSnoozeTime);
		API.setFont(AlarmTxtVibration);
		API.setFont(AlarmTxtTone);
		API.setFont(AlarmTxtToneName);
		

		AlarmTxtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.028f * SplashScreenActivity.screenHeight));
		txtAlarm.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.028f * SplashScreenActivity.screenHeight));
		// The alarm time uses the largest factor: at a height of 1920, 0.098 × 1920 = 188.16,
		// which gives 188 px.
		txt_alarm_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.098f * SplashScreenActivity.screenHeight));
		txt_am_pm.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.028f * SplashScreenActivity.screenHeight));
		txt_alarmDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.024f * SplashScreenActivity.screenHeight));
		AlarmTxtWakeUp.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.028f * SplashScreenActivity.screenHeight));
		AlarmTxtWakeUpTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.024f * SplashScreenActivity.screenHeight));
		AlarmTxtVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.028f * SplashScreenActivity.screenHeight));
		AlarmTxtSnooze.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.028f * SplashScreenActivity.screenHeight));
		AlarmTxtSnoozeTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.024f * SplashScreenActivity.screenHeight));
		AlarmTxtVibration.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.028f * SplashScreenActivity.screenHeight));
		AlarmTxtTone.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.028f * SplashScreenActivity.screenHeight));
		AlarmTxtToneName.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.024f * SplashScreenActivity.screenHeight));
	}
	
	/**
	 * Row heights are fractions of the screen height, and the side margins are fractions of the
	 * width. At 1920 × 1080 the header is 154 px tall, the left margin is (int)(1080 × 0.074) = 79
	 * px and the right margin is 33 px.
	 */
	public void layoutParams() {

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (SplashScreenActivity.screenHeight * .0804f));
		AlarmRlHeader.setLayoutParams(params4);


		LayoutParams alarmParams1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.0904f));
		alarmParams1.setMargins((int) (SplashScreenActivity.screenWidth * 0.074f),
				0, (int) (SplashScreenActivity.screenWidth * 0.031f), 0);
		rlAlarmSwitch.setLayoutParams(alarmParams1);
		
		LayoutParams alarmParams2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.1808f));
		alarmParams2.setMargins((int) (SplashScreenActivity.screenWidth * 0.074f),
				0, (int) (SplashScreenActivity.screenWidth * 0.031f), 0);
		rlAlarmTime.setLayoutParams(alarmParams2);
		
		LayoutParams alarmParams3 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.1608f));
		alarmParams3.setMargins((int) (SplashScreenActivity.screenWidth * 0.074f),
				0, (int) (SplashScreenActivity.screenWidth * 0.031f), 0);
		AlarmLlItem1.setLayoutParams(alarmParams3);
		
		// The cast applies to the product before the integer halving. Each half row is therefore
		// (int)(1920 × 0.1608)/2 = 308/2 = 154 px, and two halves fill the 308 px item.
		LayoutParams alarmParams31 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.1608f)/2);
		AlarmRlWake.setLayoutParams(alarmParams31);
		
		LayoutParams alarmParams32 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.1608f)/2);
		AlarmRlWake1.setLayoutParams(alarmParams32);
		
		LayoutParams alarmParams4 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.1608f));
		alarmParams4.setMargins((int) (SplashScreenActivity.screenWidth * 0.074f),
				0, (int) (SplashScreenActivity.screenWidth * 0.031f), 0);
		AlarmLlItem2.setLayoutParams(alarmParams4);

		LayoutParams alarmParams41 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.1608f)/2);
		AlarmRlVolume.setLayoutParams(alarmParams41);
		
		LayoutParams alarmParams42 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.1608f)/2);
		AlarmRlVolume1.setLayoutParams(alarmParams42);
		
		LayoutParams alarmParams5 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.1608f));
		alarmParams5.setMargins((int) (SplashScreenActivity.screenWidth * 0.074f),
				0, (int) (SplashScreenActivity.screenWidth * 0.031f), 0);
		AlarmLlItem3.setLayoutParams(alarmParams5);

		LayoutParams alarmParams51 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.1608f)/2);
		AlarmRlSnooze.setLayoutParams(alarmParams51);
		
		LayoutParams alarmParams52 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.1608f)/2);
		AlarmRlSnooze1.setLayoutParams(alarmParams52);
		
		LayoutParams AlarmRlVibrationParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.0904f));
		AlarmRlVibrationParams.setMargins((int) (SplashScreenActivity.screenWidth * 0.074f),
				0, (int) (SplashScreenActivity.screenWidth * 0.031f), 0);
		AlarmRlVibration.setLayoutParams(AlarmRlVibrationParams);

		LayoutParams AlarmRlToneParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (SplashScreenActivity.screenHeight * 0.0904f));
		AlarmRlToneParams.setMargins((int) (SplashScreenActivity.screenWidth * 0.074f),
				0, (int) (SplashScreenActivity.screenWidth * 0.031f), 0);
		AlarmRlTone.setLayoutParams(AlarmRlToneParams);
		
	}
	
	/**
	 * Start and stop reports are paired with onStop, so analytics sees each time the screen is
	 * visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Gives the two-digit form used for hours and minutes; for example 7 becomes "07" and 12 stays
	 * "12".
	 */
	private static String pad(int c){
		if(c >= 10)
		{
			return String.valueOf(c);
		}
		else
		{
			return "0" + String.valueOf(c);
		}
	}
	

	/**
	 * Builds and shows the tone picker dialog. The selection is held in the static
	 * currentAlarmTone and is committed to alarmToneManager only by OK. Cancel, the back key and a
	 * touch outside reset the selection to the stored tone, and each way of closing stops any tone
	 * that is being played as a tryout.
	 */
	private void showAlarmList() {
		// Inflated without a parent, because the dialog supplies the container when the view is
		// set on the builder.
		View alertLayout = getLayoutInflater().inflate(R.layout.alarm_layout, null);
		
		lwTones = (ListView) alertLayout.findViewById(R.id.lwTones);
		btnCancel = (TextView) alertLayout.findViewById(R.id.btnCancel);
		btnOk = (TextView) alertLayout.findViewById(R.id.btnOk);
		txtNameOfHeader = (TextView) alertLayout.findViewById(R.id.txtNameOfHeader);
		
		API.setFontMedium(txtNameOfHeader);
		API.setFont(btnCancel);
		API.setFont(btnOk);
		
		txtNameOfHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.024f * SplashScreenActivity.screenHeight));
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.024f * SplashScreenActivity.screenHeight));
		btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.024f * SplashScreenActivity.screenHeight));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(alertLayout);
		// Listeners are attached after show; they work because the button views already exist in
		// the inflated layout.
		final AlertDialog alert = builder.create();
		alert.show();
		
		// Each opening starts the selection from the stored tone, so a choice left over from an
		// earlier dismissed dialog does not carry into the next one.
		currentAlarmTone = alarmToneManager.getCurrentAlarmTone();
		
		// A new adapter is built for each dialog. It reads currentAlarmTone while drawing, so the
		// stored tone is highlighted first.
		tonesAdapter = new TonesAdapter(getApplicationContext());
		lwTones.setAdapter(tonesAdapter);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss does not invoke the OnCancelListener, so this button repeats the reset
				// itself. notifyDataSetChanged redraws the rows with the stored tone highlighted
				// again.
				alert.dismiss();
				alarmToneManager.stopAlarmTryout();
				currentAlarmTone = alarmToneManager.getCurrentAlarmTone();
				tonesAdapter.notifyDataSetChanged();
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				alarmToneManager.stopAlarmTryout();
				// Only OK commits the choice, to both the label and the tone manager. This goes
				// through the manager, not through API as the other settings do.
				AlarmTxtToneName.setText("" + currentAlarmTone);
				alarmToneManager.setAlarmTone(currentAlarmTone);
				tonesAdapter.notifyDataSetChanged();
			}
		});

		// The back key or a touch outside closes the dialog as Cancel does.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				alarmToneManager.stopAlarmTryout();
				currentAlarmTone = alarmToneManager.getCurrentAlarmTone();
			}
		});
	}
	
	/**
	 * Lists the tone names from alarmToneManager, using the position as both item and id. Tapping
	 * a row changes the shared selection and plays that tone.
	 */
	private class TonesAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Context ctx;

		public TonesAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			ctx = context;
		}

		public int getCount() {
			// The array is fetched on every call, so the count follows whatever list the manager
			// returns at the time.
			return alarmToneManager.getAlarmTones().length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder tags. Font and size are set only when a row is
		 * inflated, but highlight, text and click listener are set on every bind, because a
		 * recycled row may have shown another tone.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v = convertView;
			final String[] alarmTones = alarmToneManager.getAlarmTones();
			if (convertView == null) {
				v = mInflater.inflate(R.layout.cellfortones, parent, false);
				holder = new ViewHolder();

				holder.txtTones = (TextView) v.findViewById(R.id.txtTones);
				holder.rlForTonesCell = (RelativeLayout) v.findViewById(R.id.rlForTonesCell);

				API.setFontMedium(holder.txtTones);

				holder.txtTones.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (0.024f * SplashScreenActivity.screenHeight));

				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();

			// The comparison ignores case. The chosen row gets the tinted background and every
			// other row is reset to plain, which clears a highlight left on a recycled row.
			if(alarmTones[position].equalsIgnoreCase(currentAlarmTone))
				holder.rlForTonesCell.setBackgroundColor(Color.parseColor("#80d3d3d3"));
			else
				holder.rlForTonesCell.setBackgroundColor(Color.parseColor("#ffffff"));
			
			holder.txtTones.setText("" + alarmTones[position]);
			
			holder.rlForTonesCell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The previous tryout is stopped before the new one starts, so only one tone
					// plays. notifyDataSetChanged then moves the highlight to this row.
					currentAlarmTone = alarmTones[position];
					alarmToneManager.stopAlarmTryout();
					alarmToneManager.tryAlarmTone(alarmTones[position]);
					notifyDataSetChanged();
				}
			});
			
			return v;
		}

		/**
		 * Keeps each row's two views so a recycled row needs no new findViewById lookups.
		 */
		private class ViewHolder {
			private TextView txtTones;
			private RelativeLayout rlForTonesCell;
			
		}
	}

}
