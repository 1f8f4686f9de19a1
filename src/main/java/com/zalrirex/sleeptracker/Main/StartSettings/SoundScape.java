/*
 * Lets the user set background soundscapes: a grid shows one volume control for each entry in the
 * SoundscapeManager's list, and a toggle turns soundscapes on or off. On create, if a network is
 * available, the activity starts fetching a sound list, and onSoundList handles the result. Only
 * the first entry of that list is used: if its mp3 is missing, a dialog offers to download or play
 * it. Its two images are always downloaded and written as PNG files, which the adapter decodes for
 * each cell. Tapping the tick saves the switch and the levels, stops playback and closes the
 * screen; pausing also stops playback.
 */
package com.zalrirex.sleeptracker.Main.StartSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.CustomControls.Core.Soundscape;
import com.zalrirex.sleeptracker.CustomControls.Core.SoundscapeManager;
import com.zalrirex.sleeptracker.CustomControls.Graphs.Loader;
import com.zalrirex.sleeptracker.CustomControls.SoundscapeControl;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Callback.DownloadCallback;
import com.zalrirex.sleeptracker.Request.Callback.SoundListCallback;
import com.zalrirex.sleeptracker.Request.Parsers.SoundList;
import com.zalrirex.sleeptracker.Request.Task.DownloadTask;
import com.zalrirex.sleeptracker.Request.Task.SoundListTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The SoundListTask started in onCreate is given this activity as its callback, so the result
 * arrives in onSoundList.
 */
public class SoundScape extends Activity implements SoundListCallback {

	private GridView gridV;
	private RelativeLayout SoundRlTick;
	private ToggleButton SoundSwitchSound;
	private Loader mexLoader;
	private SoundsAdapter adapter;
	private ProgressBar progressBarSound;

	private SoundscapeControl soundscapeControl;

	/**
	 * Folder name under external storage used to build every sound and image path; onSoundList
	 * also creates this folder with the same literal, and the two must match.
	 */
	private String rootResourceDirectory = "Sleep Tracker UEVO";
	/**
	 * Loaded from the stored setting in onCreate, then used only to set the switch's first state.
	 */
	private boolean ToogleSoundScape = false;
	private boolean StatusSwitchSound;
	/**
	 * Replaced by the list from onSoundList; only index 0 is ever read.
	 */
	private ArrayList<SoundList> array_sound = new ArrayList<SoundList>();

	/**
	 * Player for the direct mp3 playback started from the dialog; stopPlaying releases it before a
	 * new one is created.
	 */
	private MediaPlayer mp;
	/**
	 * Screen size in pixels, set by getScreen, with height measured without the status bar; getX,
	 * getY and the cell sizes scale from these.
	 */
	private int width;
	private int height;
	private SoundscapeManager soundscapeManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sound_scape_screen);
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#c163a7"));
		}
		findView();
		// width and height must be set before the adapter lays out any cell.
		getScreen();
		adapter = new SoundsAdapter(getApplicationContext());
		mexLoader = (Loader) findViewById(R.id.loadermex);
		progressBarSound = (ProgressBar) findViewById(R.id.progressBarSound);
		progressBarSound.setProgress(0);
		// When offline, only a message is shown and no list is fetched; the grid still shows
		// whatever the manager already holds.
		if (API.isConnected(SoundScape.this)) {
			SoundListTask task = new SoundListTask(
					SoundScape.this, SoundScape.this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			mexLoader.setVisibility(View.VISIBLE);
		} else {
			API.show(API.strInternet, getApplicationContext());
		}

		// Created before setAdapter, because the adapter's getCount reads the manager's list.
		soundscapeManager = new SoundscapeManager(SoundScape.this);

		ToogleSoundScape = API.getBool_SOUNDSCAPE();

		// The switch is set before its listener is attached, so restoring the stored state does
		// not write it back.
		SoundSwitchSound.setChecked(ToogleSoundScape);

		SoundSwitchSound
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Saves "ON" or "OFF" through saveBool_SOUNDSCAPE, a separate store from
						// the boolean written under "ToogleSoundScape" in submitChanges. Calling
						// setChecked with the state the button already has does not fire the
						// listener again.
						if (isChecked) {
							StatusSwitchSound = true;
							API.saveBool_SOUNDSCAPE("ON");
							SoundSwitchSound.setChecked(true);
						} else {
							StatusSwitchSound = false;
							API.saveBool_SOUNDSCAPE("OFF");
							SoundSwitchSound.setChecked(false);
						}
					}
				});

		SoundRlTick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The switch is saved first, then the levels are saved, and then any preview is
				// stopped before the screen closes.
				submitChanges();
				if (soundscapeManager != null) {
					soundscapeManager.saveSoundLevels();
					soundscapeManager.forceStopPlaying();
				}
				finish();
			}
		});
		
		gridV.setAdapter(adapter);
	}

	/**
	 * Stores the switch state under "ToogleSoundScape", as the switch shows it, whether or not it
	 * was touched.
	 */
	private void submitChanges() {
		API.saveBool("ToogleSoundScape", SoundSwitchSound.isChecked());
		finish();
	}

	/**
	 * Binds the views and sizes the text; with a screenHeight of 1920, titles get 1920 × 0.028 =
	 * 53.76, cast to 53 px, and the description gets 40 px.
	 */
	private void findView() {
		gridV = (GridView) findViewById(R.id.gridV);
		SoundRlTick = (RelativeLayout) findViewById(R.id.SoundRlTick);
		SoundSwitchSound = (ToggleButton) findViewById(R.id.SoundSwitchSound);
		
		TextView SoundTxtTitle = (TextView) findViewById(R.id.SoundTxtTitle);
		TextView SoundAlarmTxtAlarmName = (TextView) findViewById(R.id.SoundAlarmTxtAlarmName);
		TextView soundscapesDescription = (TextView)findViewById(R.id.soundscapesDescription);

		API.setFont(SoundTxtTitle);
		API.setFont(SoundAlarmTxtAlarmName);
		API.setFont(soundscapesDescription);

		// text sizes in pixels, relative to the screen height
		SoundTxtTitle.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(int)(SplashScreenActivity.screenHeight * 0.028f));
		
		SoundAlarmTxtAlarmName.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(int)(SplashScreenActivity.screenHeight * 0.028f));
		
		soundscapesDescription.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(int)(SplashScreenActivity.screenHeight * 0.021f));
		
	}

	@Override
	public void onSoundList(boolean success, String err,
			ArrayList<SoundList> arrayList) {
		// The loader is hidden whatever the outcome; on failure nothing else happens.
		mexLoader.setVisibility(View.GONE);
		if (success) {
			array_sound = arrayList;
			if (array_sound != null) {
				if (array_sound.size() > 0) {
					// The first entry's sound is expected at <external storage>/Sleep Tracker
					// UEVO/Soundscapes/<name>.mp3.
					File mp3File = new File(Environment
							.getExternalStorageDirectory(), "/"
							+ rootResourceDirectory + "/Soundscapes/"
							+array_sound.get(0).getName()+".mp3");
					// The dialog appears only when that mp3 is missing, but the images below are
					// fetched either way.
					if (!mp3File.exists()) {
						AlertDialog.Builder alerti = new Builder(this);
						alerti.setTitle("Sound Scape");
						alerti.setMessage("Are you interested to have Sounds in Background?");
						alerti.setNegativeButton("Jo",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						alerti.setPositiveButton("Po",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										 // The task is created before the file check so that it
										 // can take the progress bar. When it finishes, the levels
										 // are saved and the manager is reinitialised, so the new
										 // file is listed, and then the grid is refreshed.
										 DownloadTask downloadTask=new DownloadTask(array_sound.get(0).getName(), SoundScape.this, 
												 new DownloadCallback() {
											
											@Override
											public void started() {
												progressBarSound.setVisibility(View.VISIBLE);
											}
											@Override
											public void progressUpdate(int percent) {
												
											}
											@Override
											public void finished(String fileName, String duration) {
												progressBarSound.setVisibility(View.GONE);
												soundscapeManager.saveSoundLevels();
												soundscapeManager.reinitialize();
												adapter.notifyDataSetChanged();
											}
										});
										 
										 downloadTask.setProgressBar(progressBarSound);

										// The file is checked again when the button is pressed. If
										// it exists, any earlier player is released and the file
										// plays directly instead of being downloaded.
										File mp3File = new File(
												Environment
														.getExternalStorageDirectory(),
												"/"
														+ rootResourceDirectory
														+ "/Soundscapes/"
														+ array_sound.get(0)
																.getName()
														+ ".mp3");
										if (mp3File.exists()) {
											Uri soundUri = Uri.fromFile(mp3File);
											stopPlaying();
											mp = MediaPlayer.create(
													SoundScape.this, soundUri);
											mp.start();
										} else {
											if (API.isConnected(getApplicationContext())){
												downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, array_sound.get(0).getUrl()+"");
											} else {
											API.show(API.strInternet, getApplicationContext());}
										}
									}
								});
						alerti.show();
					}
					
					// The images are written as name_b.png and name_f.png in the Soundscapes
					// folder, where the adapter reads them.
					File dir = new File(Environment
							.getExternalStorageDirectory()+"/Sleep Tracker UEVO/Soundscapes/");
					// mkdirs creates any missing parent folders and does nothing if the folder
					// already exists.
					dir.mkdirs();
					 final String file=dir.getPath();
					
					// The bitmaps are fetched on a worker thread and written to disk in
					// onPostExecute on the UI thread. Plain execute() runs on the serial executor,
					// unlike the thread-pool tasks above.
					new AsyncTask<Void, Void, Void>(){
						Bitmap bmpEmpty,bmpFull;
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							mexLoader.setVisibility(View.VISIBLE);
						}
						@Override
						protected Void doInBackground(Void... params) {
							// Either bitmap is null if its download or decoding failed.
							bmpEmpty = getBitmapFromURL(array_sound.get(0).getEmpty());
							bmpFull =  getBitmapFromURL(array_sound.get(0).getFull());
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							mexLoader.setVisibility(View.GONE);
							// The empty image becomes the _b file and the full image the _f file;
							// getView loads them in the same pairing.
							saveBitmap(bmpEmpty,file+"/"+array_sound.get(0).getName()+"_b.png");
							saveBitmap(bmpFull,file+"/"+array_sound.get(0).getName()+"_f.png");
						}
					}.execute();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps a preview from playing after the screen leaves the foreground.
		if (soundscapeManager != null) {
			soundscapeManager.forceStopPlaying();
		}
	}

	// scale from a 1080x1917 design layout to the current screen
	float getY(float y) {
		// For example, the cell height getY(455) on a screen 1800 px tall gives 455 / 1917 × 1800
		// ≈ 427.2, cast to 427 px.
		return (y / 1917f) * height;
	}

	float getX(float x) {
		return (x / 1080f) * width;
	}

	/**
	 * The status bar height comes from the system "status_bar_height" dimension when that resource
	 * exists, and is 0 otherwise.
	 */
	private void getScreen() {
		int statusBarHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y - statusBarHeight;
	}

	private void stopPlaying() {
		if (mp != null) {
			mp.stop();
			// release frees the player; setting mp to null makes further calls do nothing.
			mp.release();
			mp = null;
		}
	}

	/**
	 * One cell per soundscape in the manager's list; both getItem and getItemId return only the
	 * position.
	 */
	class SoundsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Context ctx;

		public SoundsAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			// The count is read from the manager on every call, so notifyDataSetChanged after
			// reinitialize shows any added entries.
			return soundscapeManager.getSoundscapeList().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Layout parameters are applied only when a view is inflated; a recycled view keeps
			// them and returns its holder through the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_grid, parent,
						false);
				holder = new ViewHolder();
				holder.imgCenter = (ImageView) convertView
						.findViewById(R.id.img_rain);
				holder.rl_cell = (RelativeLayout) convertView
						.findViewById(R.id.rl_cell);
				LayoutParams paramsRelText = new LayoutParams(
						LayoutParams.MATCH_PARENT, (int) getY(455));
				holder.rl_cell.setLayoutParams(paramsRelText);
				// The image is square at 22% of the screen width, for example 1080 × 0.22 = 237.6,
				// cast to 237 px.
				LayoutParams paramsImage = new LayoutParams((int) (width * 0.22f),
						(int) (width * 0.22f));
				paramsImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
				paramsImage.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.imgCenter.setLayoutParams(paramsImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The files are chosen by the entry's audio name; decodeFile returns null when a file
			// is absent or cannot be decoded.
			File fileExistB = new File(Environment.getExternalStorageDirectory(),"/"+rootResourceDirectory+"/Soundscapes/"+soundscapeManager.getSoundscapeList().get(position).getAudioName()+"_b.png");
			File fileExistF = new File(Environment.getExternalStorageDirectory(),"/"+rootResourceDirectory+"/Soundscapes/"+soundscapeManager.getSoundscapeList().get(position).getAudioName()+"_f.png");
			String file_B= fileExistB.getPath();
			String file_F= fileExistF.getPath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap_B = BitmapFactory.decodeFile(file_B, options);
			Bitmap bitmap_F = BitmapFactory.decodeFile(file_F, options);
			
			// A new control is built on every getView call and bound to the holder's image,
			// starting from the manager's stored level for that entry.
			soundscapeControl = new SoundscapeControl((int) (width * 0.22f),
					(int) (width * 0.22f), holder.imgCenter, bitmap_F, bitmap_B, soundscapeManager.getSoundscapeList().get(position).getAudioLevel());

			soundscapeControl.valueChangedCallback = new SoundscapeControl.ValueChangedCallback() {
				
				@Override
				public void valueChanged(float value) {
					// The captured position picks the entry, and the manager receives the new
					// level keyed by that entry's audio name.
					soundscapeManager.changeAudioLevel(value, soundscapeManager.getSoundscapeList().get(position).getAudioName());
				}
				
				@Override
				public void controlTapped() {
					// preview
					soundscapeManager.getSoundscapeList().get(position).preview();
				}
				
				@Override
				public void controlReleased() {
					
				}
			};
			
			return convertView;
		}

		private class ViewHolder {
			RelativeLayout rl_cell, rl_subcell;
			public ImageView imgCenter;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Report the activity start to analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Writes the bitmap as PNG, where the quality value 100 has no effect because PNG is lossless.
	 * Any exception, including one from a null bitmap, is printed, and the stream is closed in
	 * finally whenever it was opened.
	 */
	public void saveBitmap(Bitmap bmp,String filename){
		FileOutputStream fileOut = null;
		try {
			API.log("FileName: " + filename);
			fileOut = new FileOutputStream(filename);

			bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Opens the connection and decodes the response body as a bitmap. An IOException leaves null,
	 * and so does a body that is not an image. It makes network calls, so it is called from the
	 * worker thread in doInBackground.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {}
		return myBitmap;
	}

}
