/*
 * Copies every entry of a zip stream into a destination folder on a background thread and reports
 * progress, success or failure, through a Handler, to the thread that built the extractor. The
 * worker encodes each event in Message.arg1 (0 complete, 1 failed, 2 progress with the percent in
 * arg2), and the Handler callback maps these to EventCallbacks methods. Callers set
 * eventCallbacks, then call extract; existing files are not overwritten.
 */
package com.zalrirex.sleeptracker.CustomControls.Core;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
	/**
	 * Optional; events that arrive while it is null are dropped.
	 */
	public EventCallbacks eventCallbacks;
	private Thread extractorThread;
	
    private final InputStream zipStream;
    private final String destinationFolder;
    private final int bufferSize=1024;
    private final Handler crossThreadMessagePasser;
    private final Runnable threadedExtractor=(new Runnable(){
		@Override
		public void run() {
			if(zipStream==null||destinationFolder==null){return;}
			ZipInputStream zipIs=new ZipInputStream(zipStream);
			try{
				ZipEntry currentZipEntry;
				FileOutputStream fileOutputStream;
				byte[] buffer = new byte[bufferSize];
				int length;
				File currentEntryFile;
				
				// The total comes from available() before any reading, so progress is a ratio
				// against that figure, capped at 1. Example: 512 bytes processed against a total
				// of 2048 gives arg2 25.
				float totalZipBytes=zipStream.available();
				float bytesProcessed=0;
				
				currentZipEntry = zipIs.getNextEntry();
				while(currentZipEntry != null){
					currentEntryFile = new File(destinationFolder + "/" + currentZipEntry.getName());
					// An existing file or folder is not rewritten; for a file, only its size is
					// added to progress.
					if(!currentEntryFile.exists()){
						if(!currentZipEntry.isDirectory()){
							fileOutputStream = new FileOutputStream(destinationFolder + "/" + currentZipEntry.getName());
							while ((length = zipIs.read(buffer)) > 0){
								fileOutputStream.write(buffer, 0, length);
							}
							zipIs.closeEntry();
							fileOutputStream.close();
						}
						else
							currentEntryFile.mkdirs();
						// Adds the entry's uncompressed size as ZipEntry reports it.
						bytesProcessed+=currentZipEntry.getSize();
						float progress=bytesProcessed/totalZipBytes;
						if(progress>1){
							progress=1;
						}
						Message callbackMessage=new Message();
						callbackMessage.arg1=2;
						callbackMessage.arg2=(int)(progress*100);
						crossThreadMessagePasser.sendMessage(callbackMessage);
						
						currentZipEntry = zipIs.getNextEntry();
					}
					else{
						if(!currentZipEntry.isDirectory()){
							bytesProcessed+=currentZipEntry.getSize();
							float progress=bytesProcessed/totalZipBytes;
							if(progress>1){
								progress=1;
							}
							Message callbackMessage=new Message();
							callbackMessage.arg1=2;
							callbackMessage.arg2=(int)(progress*100);
							crossThreadMessagePasser.sendMessage(callbackMessage);
						}
						currentZipEntry = zipIs.getNextEntry();
						if(currentEntryFile==null){break;}
					}
				}
				// Completion is sent only after every entry is handled; an exception instead sends
				// arg1 1 and ends the run.
				zipIs.close();
				Message callbackMessage=new Message();
				callbackMessage.arg1=0;
				crossThreadMessagePasser.sendMessage(callbackMessage);
			}
			catch(Exception ex){
				Message callbackMessage=new Message();
				callbackMessage.arg1=1;
				crossThreadMessagePasser.sendMessage(callbackMessage);
				ex.printStackTrace();
			}
		}
    }); 

    /**
     * Rejects a null or empty stream; any exception during setup, including from available() or
     * Handler creation, becomes InvalidParameterException.
     */
    public ZipExtractor(final InputStream zipSourceStream, final String destinationPath) throws InvalidParameterException{
    	try{
        	if(zipSourceStream==null||zipSourceStream.available()==0){
        		throw new InvalidParameterException();
        	}
        	
        	File destinationRef=new File(destinationPath);
        	if(destinationRef==null){
        		throw new InvalidParameterException();
        	}
        	
        	zipStream=zipSourceStream;
        	destinationFolder=destinationPath;
        	
        	// Built on the constructing thread's Looper, so the callbacks run on that thread; a
        	// thread without a Looper makes construction fail.
        	crossThreadMessagePasser=new Handler(new Handler.Callback(){
    			@Override
    			public boolean handleMessage(Message msg) {
    				switch(msg.arg1){
    					case 0:
    						if(eventCallbacks!=null){eventCallbacks.extractionComplete();}
    						break;
    					case 1:
    						if(eventCallbacks!=null){eventCallbacks.extractionFailed();}
    						break;
    					case 2:
    						if(eventCallbacks!=null){eventCallbacks.progressUpdated(msg.arg2);}
    						break;
    				}
    				// Returning false lets the Handler's own handleMessage run as well.
    				return false;
    			}
    		});
    	}
    	catch(Exception ex){
    		throw new InvalidParameterException();
    	}
    }
    

    
    /**
     * Each call starts a new thread over the same stream, and the method returns at once.
     */
    public void extract() {
    	extractorThread=new Thread(threadedExtractor);
    	extractorThread.start();
    }
    
    public interface EventCallbacks{
		/**
		 * Receives arg2, a whole percent from 0 to 100, widened to float.
		 */
		public void progressUpdated(float progress);
		public void extractionComplete();
		public void extractionFailed();
	}
}
