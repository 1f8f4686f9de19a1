/*
 * Keeps one Soundscape per sound found in the app's Soundscapes folder on external storage, each
 * with a level restored from shared preferences, and plays them together. Loading merges the saved
 * levels with a scan of the folder, and saving writes the levels back as one string. Playback
 * starts all players at factor 0, and a Timer then raises that shared factor; stopping lowers it
 * the same way before the players are stopped. The fade timer runs on its own thread and shares
 * currentVolumeFactor and volumeFader with the calling thread, and starting a new fade cancels any
 * running one first.
 */
package com.zalrirex.sleeptracker.CustomControls.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SoundscapeManager{
	
	/**
	 * Saved entries come first, then newly found files; saveSoundLevels writes them in this order.
	 */
	private ArrayList<Soundscape> soundscapeList;
	private Context parentActivity;
	/**
	 * Non-null only while a fade-in or fade-out is scheduled; stopPlaying uses this to choose
	 * between an immediate stop and a fade-out.
	 */
	private Timer volumeFader; 
	/**
	 * Multiplier sent to every soundscape, stepped by 0.05 on each fade tick.
	 */
	private float currentVolumeFactor;
	
	public SoundscapeManager(Context parent){
		parentActivity=parent;
		soundscapeList=new ArrayList<Soundscape>();
		// The list is filled during construction, so getSoundscapeList can be used at once.
		loadSoundLevels();
	}
	
	public void playAudio(){
		// Players start silent, so the fade-in below begins from zero rather than at full level.
		currentVolumeFactor=0;
		for(int i=0;i<soundscapeList.size();i++){
			soundscapeList.get(i).setVolumeFactor(currentVolumeFactor);
			soundscapeList.get(i).play();
		}
		// A fade-out still running is cancelled, so it cannot lower the factor or stop the sounds.
		if(volumeFader!=null){
			volumeFader.cancel();
			volumeFader.purge();
		}
		volumeFader = new Timer();
		// Ticks every 100 ms starting at once and adds 0.05 each time, so the factor passes 1
		// after about 20 ticks, roughly two seconds.
		volumeFader.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run() {
				currentVolumeFactor+=0.05f;
				// The tick that crosses 1 cancels the timer but still applies its value below, so
				// the players end at that value.
				if(currentVolumeFactor>1){
					if(volumeFader!=null){
						volumeFader.cancel();
						volumeFader.purge();
						volumeFader=null;
					}
				}
				for(int i=0;i<soundscapeList.size();i++){
					soundscapeList.get(i).setVolumeFactor(currentVolumeFactor);
				}
			}
		}, 0, 100);	
	}
	
	/**
	 * Cancels any fade and stops every player at once, with no ramp.
	 */
	public void forceStopPlaying(){
		if(volumeFader!=null){
			volumeFader.cancel();
			volumeFader.purge();
			volumeFader=null;
		}
		for(int i=0;i<soundscapeList.size();i++){
			soundscapeList.get(i).stop();
		}
	}
	
	public void stopPlaying(){
		// A fader here means a fade is in progress, so the sounds are stopped at once instead of
		// starting a second fade.
		if(volumeFader!=null){
			volumeFader.cancel();
			volumeFader.purge();
			volumeFader=null;
			forceStopPlaying();
		}
		else{
			// The fade-out starts from 1, whatever the factor was before.
			currentVolumeFactor=1;
			volumeFader = new Timer();
			volumeFader.scheduleAtFixedRate(new TimerTask(){
				@Override
				public void run() {
					currentVolumeFactor-=0.05f;
					// Crossing below 0 stops the players once, since the null check guards it, and
					// clamps the factor to 0 before it is applied.
					if(currentVolumeFactor<0){
						if(volumeFader!=null){
							volumeFader.cancel();
							volumeFader.purge();
							volumeFader=null;
							for(int i=0;i<soundscapeList.size();i++){
								soundscapeList.get(i).stop();
							}
						}
						currentVolumeFactor=0;
					}
					for(int i=0;i<soundscapeList.size();i++){
						soundscapeList.get(i).setVolumeFactor(currentVolumeFactor);
					}
				}
			}, 0, 100);	
		}
	}
	
	/**
	 * Returns the field itself, so a caller's changes to the list affect playback and saving.
	 */
	public ArrayList<Soundscape> getSoundscapeList(){
		return soundscapeList;
	}
	
	/**
	 * Matches names case-insensitively and updates only the first match; an unknown name changes
	 * nothing.
	 */
	public void changeAudioLevel(float audioLevel, String soundscapeName){
		for(int i=0;i<soundscapeList.size();i++){
			if(soundscapeList.get(i).getAudioName().equalsIgnoreCase(soundscapeName)){
				soundscapeList.get(i).setAudioLevel(audioLevel);
				break;
			}
		}
	}
	
	/**
	 * Rebuilds the list from the saved levels and the files now in the folder; the players of the
	 * old list are stopped first.
	 */
	public void reinitialize(){
		forceStopPlaying();
		soundscapeList.clear();
		loadSoundLevels();
	}
	
	/**
	 * Runs in three passes: parse the saved tuples, add folder files not yet present with level 0,
	 * then drop entries whose name is not in the folder. Example: saved Rain and Wind, with a
	 * folder holding Wind.mp3 and Sea.mp3, leaves Wind at its saved level and adds Sea at 0.
	 */
	private void loadSoundLevels(){
		SharedPreferences settings = parentActivity.getSharedPreferences("SoundLevels", Context.MODE_PRIVATE);
        String audioLevelString = settings.getString("SoundLevels", "");
        
        String[] stringTuples = audioLevelString.split("\\#");
        for(int i =0;i<stringTuples.length;i++){
        	try{
        		// A tuple that makes the Soundscape constructor throw is skipped silently.
        		soundscapeList.add(new Soundscape(stringTuples[i], parentActivity));
        	}
        	catch(Exception e){}
        }
        
        String[] soundscapeNames=new String[0];
        if(getSoundscapeNames().length>0){
        	soundscapeNames=getSoundscapeNames();
        	for(int i=0;i<soundscapeNames.length;i++){
        		if(!soundscapeLoaded(soundscapeNames[i])){
        			soundscapeList.add(new Soundscape(soundscapeNames[i],0, parentActivity));
        		}
        	}
        }
        if(soundscapeList.size()>0){
        	for(int i =0;i<soundscapeList.size();i++){
        		// If the folder could not be created, soundscapeNames stays empty and every entry
        		// is removed.
        		if(!arrayContainsString(soundscapeNames, soundscapeList.get(i).getAudioName())){
        			// Stepping i back makes the loop check the element that shifted into slot i.
        			soundscapeList.remove(i);
        			i--;
        		}
        	}
        }
	}
	
	/**
	 * Joins each serialized entry with # and no trailing separator, so three entries give a#b#c,
	 * the form loadSoundLevels splits.
	 */
	public void saveSoundLevels(){
		String audioLevelString="";
		for(int i=0;i<soundscapeList.size();i++){
			audioLevelString+=soundscapeList.get(i).serialize();
			if(i<soundscapeList.size()-1){
				audioLevelString+="#";
			}
		}
		System.out.println("Plot sene");
		SharedPreferences settings = parentActivity.getSharedPreferences("SoundLevels", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=settings.edit();
		edit.putString("SoundLevels", audioLevelString);
		// commit writes synchronously before returning.
		edit.commit();
	}
	
	/**
	 * Returns no names when the folder cannot be created. Otherwise it returns the base names,
	 * case-insensitively unique, of files that have a matching .mp3 next to them.
	 */
	private String[] getSoundscapeNames(){
		String[] soundscapeNames=new String[0];
		if(rootPathAccessible()){
			 File rootParent = new File(Environment.getExternalStorageDirectory() + "/Sleep Tracker UEVO/Soundscapes");
			 ArrayList<String> nameList=new ArrayList<String>();
			 if(rootParent.listFiles()!=null){
				 File[] parentFiles = rootParent.listFiles();
				 for(int i =0;i<parentFiles.length;i++){
					 // A file name with no dot has no base name, so it is skipped.
					 if(!parentFiles[i].isDirectory() && parentFiles[i].getName().lastIndexOf(".")>=0){
						String fileNameString=parentFiles[i].getName();
						// Keeps the part before the last dot, so Night.rain.mp3 gives Night.rain.
						String soundscapeNameString=fileNameString.substring(0, fileNameString.lastIndexOf("."));
						// The case-insensitive check makes two files with the same base name, such
						// as Rain.mp3 and Rain.txt, add it only once.
						if(!this.arrayListContainsString(nameList, soundscapeNameString)){
							File correspondingMp3File=new File(Environment.getExternalStorageDirectory() + "/Sleep Tracker UEVO/Soundscapes/"+soundscapeNameString+".mp3");
							if(correspondingMp3File.exists()){
								nameList.add(soundscapeNameString);						
							}
						}
					}
				 }
			 }
			 soundscapeNames=nameList.toArray(new String[nameList.size()]);
		}
		 
		return soundscapeNames;
	}
	
	/**
	 * True if the folder exists or mkdir creates it; mkdir makes only the last level, so it fails
	 * when the parent folder is missing.
	 */
	private boolean rootPathAccessible(){
		File rootAppFolder = new File(Environment.getExternalStorageDirectory() + "/Sleep Tracker UEVO/Soundscapes");
		boolean couldMakeDir = true;
		if(rootAppFolder.exists()){ couldMakeDir = true; }
		else{couldMakeDir = rootAppFolder.mkdir();}
		return couldMakeDir;
	}
	
	/**
	 * Case-insensitive membership test used while collecting folder names.
	 */
	private boolean arrayListContainsString(ArrayList<String> inputArray,String strValue){
		boolean doesContain=false;
		for(int i=0;i<inputArray.size();i++){
			if(inputArray.get(i).equalsIgnoreCase(strValue)){
				doesContain=true;
				break;
			}
		}
		return doesContain;
	}
	
	private boolean arrayContainsString(String[] inputArray,String strValue){
		boolean doesContain=false;
		for(int i=0;i<inputArray.length;i++){
			if(inputArray[i].equalsIgnoreCase(strValue)){
				doesContain=true;
				break;
			}
		}
		return doesContain;
	}
	
	/**
	 * Case-insensitive, so a folder file differing only in case from a saved entry is not added
	 * twice.
	 */
	private boolean soundscapeLoaded(String soundscapeName){
		boolean isLoaded=false;
		for(int i=0;i<soundscapeList.size();i++){
			if(soundscapeList.get(i).getAudioName().equalsIgnoreCase(soundscapeName)){
				isLoaded=true;
				break;
			}
		}
		return isLoaded;
	}
}
