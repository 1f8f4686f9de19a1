package com.zalrirex.sleeptracker.CustomControls.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;

import java.io.File;
import java.util.ArrayList;

/**
 * Manages the alarm tone and vibrations for {@link Core}.
 */
public class AlarmToneManager {
    /**
     * Parent activity.
     */
    private Context parentActivity;


    /**
     * Player for the alarm tone, assigned whenever the alarm tone starts playing.
     */
    private MediaPlayer alarmTonePlayer;

    /**
     * Used to try out an alarm tone.
     */
    private MediaPlayer alarmToneTester;

    /**
     * Phone's vibrator.
     */
    private Vibrator alarmToneVibrator;

    /**
     * Whether vibration in conjunction with alarm tone is activated.
     */
    private boolean vibrationActivated;

    /**
     * Repeating vibration pattern used during alarm tone play.
     */
    private long vibrationPattern[] = {1500, 1000};

    /**
     * Whenever this value changes in Settings, it is updated here as well.
     */
    private String currentAlarmToneFileName;

    /**
     * Whenever this value changes in Settings, it is updated here as well.
     */
    private float currentAlarmVolume;


    /**
     * Initialization.
     * @param parentActivity Parent activity
     */
    public AlarmToneManager( Context parentActivity )
    {
        this.parentActivity = parentActivity;

        loadAlarmSettings();
    }


    /**
     * Loads alarm tone information from shared preferences.
     */
    private void loadAlarmSettings()
    {
        // All alarm settings live in the private "AlarmSettings" file. The setters below write the
        // same keys, so every instance reads back what was saved last.
        SharedPreferences prefs = parentActivity.getSharedPreferences( "AlarmSettings", Context.MODE_PRIVATE );

        // Load the values.
        currentAlarmToneFileName = prefs.getString("CurrentAlarmTone", "Digital");
        // Volume defaults to full (1.0) when it has never been saved. setAlarmVolume only ever
        // stores values clamped to the range 0 to 1.
        currentAlarmVolume = prefs.getFloat("CurrentAlarmVolume", 1.0f);
        try
        {
            // The flag is stored as the text "true" or "false", not as a boolean. parseBoolean
            // gives true only for "true", in any letter case, and false for any other text. A
            // missing key defaults to "true", so vibration is on until the user turns it off.
            vibrationActivated = Boolean.parseBoolean( prefs.getString("VibrationActivated", "true") );
        }
        catch( Exception e )
        {
            vibrationActivated = false;
        }
    }


    /**
     * Starts playing the alarm tone.
     */
    public void playAlarmTone()
    {
        // Both checks create missing folders as a side effect. If either folder cannot be created,
        // no tone plays, but vibration below still starts.
        if( rootPathAccessible() && alarmPathAccessible() )
        {
            // Retrieve the desired alarm audio file by name.
            File alarmToneFile = new File(Environment.getExternalStorageDirectory(),
                    "/Sleep Tracker UEVO/Alarms/" + currentAlarmToneFileName + ".mp3");
            // A tone name with no matching .mp3 file plays nothing, and there is no fallback tone.
            if( alarmToneFile.exists() )
            {
                // Create a file URI out of it.
                Uri alarmToneURI = Uri.fromFile( alarmToneFile );

                // Stop any existing alarm tone player.
                if( alarmTonePlayer != null && alarmTonePlayer.isPlaying() )
                {
                    // The old player is stopped before its reference is replaced. Otherwise it
                    // would keep looping with nothing left to stop it.
                    alarmTonePlayer.stop();
                }

                // Create a player out of this audio file.
                alarmTonePlayer = MediaPlayer.create( parentActivity, alarmToneURI );
                // A file the player cannot decode gives no player: no tone, but vibration below.
                if( alarmTonePlayer != null )
                {
                    // Looping keeps the tone sounding until stopAlarmTone is called.
                    alarmTonePlayer.setLooping(true);
                    // The same value goes to the left and right channels, in the range 0 to 1.
                    alarmTonePlayer.setVolume(currentAlarmVolume, currentAlarmVolume);
                    alarmTonePlayer.start();
                }
            }
        }

        // Vibration does not depend on whether the audio file was found or played.
        if( vibrationActivated )
        {
            startVibration();
        }
    }


    /**
     * Stops playing the alarm.
     */
    public void stopAlarmTone()
    {
        if( alarmTonePlayer != null && alarmTonePlayer.isPlaying() )
        {
            alarmTonePlayer.stop();
        }

        if( alarmToneVibrator != null )
        {
            stopVibration();
        }

        // Clearing the reference means the next playAlarmTone builds a new player.
        alarmTonePlayer = null;
    }


    private void startVibration()
    {
        alarmToneVibrator = (Vibrator) parentActivity.getSystemService( Context.VIBRATOR_SERVICE );
        if( alarmToneVibrator.hasVibrator() )
        {
            // The pattern {1500, 1000} means wait 1500 ms, then vibrate 1000 ms. Repeat index 0
            // loops the whole pattern until cancel() is called.
            alarmToneVibrator.vibrate( vibrationPattern, 0 );
        }
    }


    private void stopVibration()
    {
        if( alarmToneVibrator != null && alarmToneVibrator.hasVibrator() )
        {
            alarmToneVibrator.cancel();
            // Cleared so that a later stopAlarmTone skips stopVibration.
            alarmToneVibrator = null;
        }
    }


    /**
     * Sets the current alarm tone.
     * @param alarmTone Alarm tone file name
     */
    public void setAlarmTone( String alarmTone )
    {
        SharedPreferences.Editor editor = parentActivity.getSharedPreferences( "AlarmSettings", Context.MODE_PRIVATE ).edit();

        editor.putString( "CurrentAlarmTone", alarmTone );
        // apply() writes in the background. The field is updated right away, so getters and the
        // next playAlarmTone see the new value.
        editor.apply();

        currentAlarmToneFileName = alarmTone;
    }


    /**
     * Sets the current alarm volume.
     * @param alarmVolume Alarm volume (0-1)
     */
    public void setAlarmVolume( float alarmVolume )
    {
        // Out-of-range input is clamped, so 1.4 becomes 1.0 and -0.2 becomes 0.0, before it is
        // saved.
        if( alarmVolume < 0.0f )
        {
            alarmVolume = 0.0f;
        }
        if( alarmVolume > 1.0f )
        {
            alarmVolume = 1.0f;
        }

        SharedPreferences.Editor editor = parentActivity.getSharedPreferences( "AlarmSettings", Context.MODE_PRIVATE ).edit();

        editor.putFloat( "CurrentAlarmVolume", alarmVolume );
        editor.apply();

        currentAlarmVolume = alarmVolume;

        System.out.println("Alarm volume: " + alarmVolume);
    }


    /**
     * Enables or disables vibration during alarm tone play.
     * @param vibrationActivated Whether vibration should be done
     */
    public void setVibrationActivated( boolean vibrationActivated )
    {
        // Saved as text to match the string that loadAlarmSettings parses.
        String strVibrationActivated = "false";
        if( vibrationActivated )
        {
            strVibrationActivated = "true";
        }

        SharedPreferences.Editor editor = parentActivity.getSharedPreferences( "AlarmSettings", Context.MODE_PRIVATE ).edit();

        editor.putString( "VibrationActivated", strVibrationActivated );
        editor.apply();

        this.vibrationActivated = vibrationActivated;
    }


    /**
     * Returns whether vibration during alarm tone is activated.
     * @return Vibration activation status
     */
    public boolean getVibrationActivated()
    {
        return vibrationActivated;
    }


    /**
     * Retrieves the current alarm tone.
     * @return Alarm tone
     */
    public String getCurrentAlarmTone()
    {
        return currentAlarmToneFileName;
    }


    /**
     * Retrieves the current alarm volume.
     * @return Alarm volume (0-1)
     */
    public float getCurrentAlarmVolume()
    {
        return currentAlarmVolume;
    }


    /**
     * Lists all the .mp3 alarm tones available under the alarm directory.
     * @return Alarm tone titles available, or null if the directory is not accessible
     */
    public String[] getAlarmTones()
    {
        // Stays null when the folders are not available. When they exist but hold no tones, an
        // empty array is returned instead.
        String[] alarmTones = null;

        if( rootPathAccessible() && alarmPathAccessible() )
        {
            // Retrieve files under the alarm directory
            File alarmsFolder = new File( Environment.getExternalStorageDirectory() + "/Sleep Tracker UEVO/Alarms" );

            // Create a list of strings of alarm tones
            ArrayList<String> alarmToneNames = new ArrayList<String>();
            File[] filesInAlarmsFolder = alarmsFolder.listFiles();
            for( int i = 0; i < filesInAlarmsFolder.length; i ++ )
            {
                // Prepare the name of the alarm tone, skipping files without an extension
                if( !filesInAlarmsFolder[i].isDirectory() && filesInAlarmsFolder[i].getName().lastIndexOf( "." ) >= 0 )
                {
                    // Text after the last dot is dropped, so "a.b.mp3" becomes "a.b". A name is
                    // listed only if a file with that name plus ".mp3" exists, so "Rain.wav"
                    // counts only when "Rain.mp3" is also present.
                    String fileNameWithoutExtension = filesInAlarmsFolder[i].getName().substring( 0, filesInAlarmsFolder[i].getName().lastIndexOf( "." ) );

                    // Check to see if this file exists with mp3 extension
                    File audioFile = new File( Environment.getExternalStorageDirectory() + "/Sleep Tracker UEVO/Alarms/" + fileNameWithoutExtension + ".mp3" );
                    if( audioFile.exists() )
                    {
                        // Add this to the list
                        alarmToneNames.add( fileNameWithoutExtension );
                    }
                }
            }

            // Convert to an array
            alarmTones = alarmToneNames.toArray( new String[alarmToneNames.size()] );
        }

        return alarmTones;
    }


    /**
     * Tries out the alarm tone.
     * @param alarmTone Alarm tone title
     */
    public void tryAlarmTone( String alarmTone )
    {
        if( rootPathAccessible() && alarmPathAccessible() )
        {
            // Retrieve the desired alarm audio file by name.
            File alarmToneFile = new File(Environment.getExternalStorageDirectory(),
                    "/Sleep Tracker UEVO/Alarms/" + alarmTone + ".mp3");
            if( alarmToneFile.exists() )
            {
                // Create a file URI out of it.
                Uri alarmToneURI = Uri.fromFile(alarmToneFile);

                // Stop any existing alarm tone tryout.
                if( alarmToneTester != null && alarmToneTester.isPlaying() )
                {
                    alarmToneTester.stop();
                }
                // The old tester is released before it is replaced.
                if( alarmToneTester != null )
                {
                    alarmToneTester.release();
                }

                // Create a player out of this audio file.
                alarmToneTester = MediaPlayer.create(parentActivity, alarmToneURI);
                // The tryout loops at the player's default volume; currentAlarmVolume is not
                // applied here. A file the player cannot decode gives no tryout.
                if( alarmToneTester != null )
                {
                    alarmToneTester.setLooping(true);
                    alarmToneTester.start();
                }
            }
        }
    }


    /**
     * Stops the alarm tone tryout.
     */
    public void stopAlarmTryout()
    {
        // Does nothing until tryAlarmTone has created a tester.
        if( alarmToneTester != null )
        {
            if( alarmToneTester.isPlaying() )
            {
                alarmToneTester.start();
            }
            alarmToneTester.stop();
        }
    }


    /**
     * Examines the root path of the application.
     * @return True if the path is available, false if not
     */
    private boolean rootPathAccessible()
    {
        File rootAppFolder = new File( Environment.getExternalStorageDirectory() + "/Sleep Tracker UEVO" );

        // Check for existence of the root directory. Create it if it doesn't exist.
        boolean rootAppFolderExists = true;
        if( ! rootAppFolder.exists() )
        {
            // mkdir creates only this last folder level and returns false if it fails.
            rootAppFolderExists = rootAppFolder.mkdir();
        }
        return rootAppFolderExists;
    }


    /**
     * Examines the alarm path of the application.
     * @return True if the path is available, false if not
     */
    private boolean alarmPathAccessible()
    {
        // This relies on rootPathAccessible having run first, because mkdir does not create the
        // parent folder.
        File alarmFolder = new File( Environment.getExternalStorageDirectory() + "/Sleep Tracker UEVO/Alarms" );

        // Check for existence of the alarm directory. Create it if it doesn't exist.
        boolean alarmFolderExists = true;
        if( ! alarmFolder.exists() )
        {
            alarmFolderExists = alarmFolder.mkdir();
        }

        return alarmFolderExists;
    }
}
