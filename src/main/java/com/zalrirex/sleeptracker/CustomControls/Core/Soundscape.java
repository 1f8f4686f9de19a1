package com.zalrirex.sleeptracker.CustomControls.Core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class Soundscape {
    /* class vars */
    private String audioName;
    private float audioLevel;
    private MediaPlayer audioPlayer;
    private Context parentActivity;

    /*
    * Soundscape()
    *  constructor
    */
    public Soundscape(String audioName, float audioLevel, Context parentActivity) {
        this.audioName = audioName;
        this.audioLevel = audioLevel;
        this.parentActivity = parentActivity;
        loadMedia();
    }

    /*
    * Soundscape()
    *  constructor for class deserialization
    */
    public Soundscape(String serializedString, Context parentActivity) throws Exception {
        // The format is "name^level". A name containing "^" splits in the wrong place, and a
        // missing level throws.
        String[] splitString = serializedString.split("\\^");
        audioName = splitString[0];
        audioLevel = Float.parseFloat(splitString[1]);
        this.parentActivity = parentActivity;
        loadMedia();
    }

    public float getAudioLevel() {
        /*
        * getAudioLevel()
        *   returns internal audio volume 
        */
        return audioLevel;
    }

    /**
     * The effective volume is audioLevel times the factor, held between 0 and audioLevel.
     */
    public void setVolumeFactor(float volumeFactor) {
        /*
        * setVolumeFactor()
        *   scales the player volume by a factor clamped to [0, 1]
        */
        if (audioPlayer == null) {
            return;
        }
        if (volumeFactor > 1) {
            audioPlayer.setVolume(audioLevel, audioLevel);
        } else if (volumeFactor < 0) {
            audioPlayer.setVolume(0, 0);
        } else {
            audioPlayer.setVolume(audioLevel * volumeFactor, audioLevel * volumeFactor);
        }
    }

    /*
    * setAudioLevel()
    *  set current audio volume
    */
    public void setAudioLevel(float audioLevel) {
        this.audioLevel = audioLevel;
        if (audioPlayer != null) {
            audioPlayer.setVolume(audioLevel, audioLevel);
        }
    }

    public String getAudioName() {
        /*
        * getAudioName()
        *   returns sound file name
        */
        return audioName;
    }

    /*
    * play()
    *   start playing the file
    */
    public void play() {
        if (audioPlayer != null) {
            // Pausing and then starting resumes from the current position. It does not restart the
            // track.
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
            audioPlayer.start();
        }
    }

    public void preview() {
        if (audioPlayer == null) {
            return;
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        audioPlayer.start();
    }

    /*
    * stop()
    *   stop playing
    */
    public void stop() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

    /*
    * serialize()
    *  encodes name and level as a "^"-separated string
    */
    public String serialize() {
        return audioName + "^" + audioLevel;
    }

    private void loadMedia() {
        /*
        * loadMedia()
        *   this method loads the internal media player object with the requested file
        */

        File soundscapeFile = new File(Environment.getExternalStorageDirectory(), "/Sleep Tracker UEVO/Soundscapes/" + audioName + ".mp3");
        if (soundscapeFile.exists()) {
            Uri soundscapeURI = Uri.fromFile(soundscapeFile);
            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }
            }
            audioPlayer = MediaPlayer.create(parentActivity, soundscapeURI);
            // A file the player cannot decode gives no player, and the soundscape stays silent.
            if (audioPlayer != null) {
                // Looping keeps the soundscape playing until stop() pauses it.
                audioPlayer.setLooping(true);
                audioPlayer.setVolume(audioLevel, audioLevel);
            }
        }
    }
}
