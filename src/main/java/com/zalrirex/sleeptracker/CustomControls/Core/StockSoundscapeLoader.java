/*
 * Unpacks the app's bundled raw zip resource into the app folder on external storage, using a
 * ZipExtractor that does the work on its own thread.
 */
package com.zalrirex.sleeptracker.CustomControls.Core;

import android.content.Context;
import android.os.Environment;

import com.zalrirex.sleeptracker.R;

import java.io.File;

public class StockSoundscapeLoader {
	
	private Context parentActivity;
	private String rootPathString="Sleep Tracker UEVO";
	private String[] stockSoundscapeList={"Fireplace","Forest birds","River","Sea waves","Thunder","Village","Wind","Windy woods","Woods"};
	
	public StockSoundscapeLoader(Context parent){
		parentActivity=parent;
	}
	
	public void updateStockResources(){
		//Uncompress resources here
		ZipExtractor zipExtractor=new ZipExtractor(parentActivity.getResources().openRawResource(R.raw.resources), Environment.getExternalStorageDirectory() + "/" + rootPathString);
		zipExtractor.extract();
	}
	
	/**
	 * True when the folder exists or mkdir can create it; only the last path level is created.
	 */
	private boolean rootPathAccessible(){
		File rootAppFolder = new File(Environment.getExternalStorageDirectory() + "/" + rootPathString);
		boolean couldMakeDir = true;
		if(rootAppFolder.exists()){ couldMakeDir = true; }
		else{couldMakeDir = rootAppFolder.mkdir();}
		return couldMakeDir;
	}
	
	private boolean alarmsPathAccessible(){
		File alarmsFolder = new File(Environment.getExternalStorageDirectory() + "/" + rootPathString+"/Alarms");
		boolean couldMakeDir = true;
		if(alarmsFolder.exists()){ couldMakeDir = true; }
		else{couldMakeDir = alarmsFolder.mkdir();}
		return couldMakeDir;
	}

}
