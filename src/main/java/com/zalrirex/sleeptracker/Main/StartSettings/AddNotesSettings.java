package com.zalrirex.sleeptracker.Main.StartSettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrirex.sleeptracker.Class.API;
import com.zalrirex.sleeptracker.Intro.SplashScreenActivity;
import com.zalrirex.sleeptracker.Main.Start.TrackingView;
import com.zalrirex.sleeptracker.R;
import com.zalrirex.sleeptracker.Request.Parsers.NotesOBJ;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNotesSettings extends Activity {
	
	public ArrayList<NotesOBJ> arrayNotes = new ArrayList<NotesOBJ>();
	
	// string variable for notes name
	public String noteName = "";
	
	// footer view
	public ViewGroup footer;
	
	// header of the view
    public RelativeLayout AddNotesSettingsHeader;
    
    // save the notes that you selected
    public RelativeLayout rel_save_notes;
    
    // add a new note
    public RelativeLayout rel_add_note, rel_add_note_inside, rel_add_note_clear;

    // section's title
    public TextView write_note, txt_AddNotesSettings, txt_notes_info, txt_no_notes;

    public ListView notes_list;
    
    // layout inflater
	public LayoutInflater footerInflater;
    
	// adapter variable for notes & footer view
	public NotesAdapter notesAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_notes_settings);
		
		footerInflater = getLayoutInflater();
		footer = (ViewGroup) footerInflater.inflate(R.layout.footer_add_notes_settings, notes_list, false);
		// Must run before anything below: it assigns notes_list, the footer views and
		// txt_no_notes, all of which are null until it returns. The inflate above still receives a
		// null parent, so the footer gets no parent layout params from the list.
		findViewById(footer);
	
		notesAdapter = new NotesAdapter(arrayNotes);
		
		// The footer has to be added before setAdapter so the list wraps the adapter and shows the
		// footer after the last note.
		notes_list.addFooterView(footer);
		notes_list.setAdapter(notesAdapter);
		
		// Samples are built only while the saved list is an empty string. After the last note is
		// deleted the saved value is "-1", which has length 2, so this branch is skipped and
		// getNotesFromShared leaves the list empty.
		if (API.getNotesList().length() != 0){
			txt_no_notes.setVisibility(View.GONE);
			getNotesFromShared();
		}else{
			
			// create an notes sample to show the user how it looks in the application
			
			NotesOBJ noteOBJ1 = new NotesOBJ();
			// The sample notes live only in memory. They are written to storage only when a new
			// note is added, because addNotesToShared serialises the whole arrayNotes list.
			noteOBJ1.name 		= "Drank Coffee";
			arrayNotes.add(noteOBJ1);
			
			NotesOBJ noteOBJ2 = new NotesOBJ();
			noteOBJ2.name 		= "Ate Late";
			arrayNotes.add(noteOBJ2);
			
			NotesOBJ noteOBJ3 = new NotesOBJ();
			noteOBJ3.name 		= "Worked Out";
			arrayNotes.add(noteOBJ3);
			
			NotesOBJ noteOBJ4 = new NotesOBJ();
			noteOBJ4.name 		= "Stressful Day";
			arrayNotes.add(noteOBJ4);
			
			NotesOBJ noteOBJ5 = new NotesOBJ();
			noteOBJ5.name 		= "Muggy";
			arrayNotes.add(noteOBJ5);
			
			notesAdapter.notifyDataSetChanged();
		}
		
		// toggle the selection of the tapped note
		notes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
	    	@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
	    		
	    		// the footer row has no note behind it
	    		try{
	    			// The footer row has position arrayNotes.size(), so get throws
	    			// IndexOutOfBoundsException there and the tap is ignored.
	    			NotesOBJ notesOBJ = arrayNotes.get(position);
	    			notesOBJ.setIsChecked(!notesOBJ.isChecked);
	    			arrayNotes.set(position, notesOBJ);
	    			
	    			notesAdapter.notifyDataSetChanged();
	    			
	    		}catch (IndexOutOfBoundsException exc){}
	    	} 
	    }); 
		
		// delete the note if you don't like anymore
		notes_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	    	 @Override
	    	 public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {      

	    		 // the footer row has no note behind it
	    		 if (position < 0 || position >= arrayNotes.size()){
	    			 return false;
	    		 }
	    		 
	    		 // Returning true consumes the long press, so it does not also fire the normal
	    		 // click and toggle the note's check state.
	    		 deleteNote("Are you sure you want to Delete \"" + arrayNotes.get(position).getName() + "\"?", position);
	    		 
	    	     return true;  
	    	 }
	    });
	    
	    // add a new note
	    rel_add_note.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				addNewNote();

			}
		});
	    
	    // save the selected notes
	    rel_save_notes.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				// save the selected notes
				saveSelectedNotes();
			}
		});
	}

	/**
	 * This overloads Activity.findViewById. Note, write and info views come from the footer, not
	 * the activity layout, so they exist only after the footer has been inflated. All sizes scale
	 * with SplashScreenActivity.screenHeight. For example, a height of 1920 gives a header and
	 * add-row height of (int)(1920*0.0804) = 154 px and a title text size of (int)(1920*0.028) =
	 * 53 px.
	 */
	public void findViewById(ViewGroup footer){
	    	
	    	// header of the view
	    	AddNotesSettingsHeader = (RelativeLayout)findViewById(R.id.AddNotesSettingsHeader);
	    	
	    	// save the notes that you selected
	    	rel_save_notes = (RelativeLayout)findViewById(R.id.rel_save_notes);
	    	
	    	// section's title
	    	txt_AddNotesSettings = (TextView)findViewById(R.id.txt_AddNotesSettings);
	    	
	    	// listView with the notes
	    	notes_list = (ListView)findViewById(R.id.notes_list);
	    	
	    	// add a new note
	    	rel_add_note = (RelativeLayout)footer.findViewById(R.id.rel_add_note);
	    	rel_add_note_inside = (RelativeLayout)footer.findViewById(R.id.rel_add_note_inside);
	    	rel_add_note_clear = (RelativeLayout)footer.findViewById(R.id.rel_add_note_clear);
	    	
	    	// section's title
	    	write_note 		= (TextView)footer.findViewById(R.id.write_note);
	    	txt_notes_info 	= (TextView)footer.findViewById(R.id.txt_notes_info);
	    	txt_no_notes 	= (TextView)footer.findViewById(R.id.txt_no_notes);
	    	
	    	// fonts
	    	API.setFontMedium(txt_AddNotesSettings);
	    	API.setFont(write_note);
	    	API.setFont(txt_notes_info);
	    	API.setFont(txt_no_notes);
	    	
	    	// set the size of the header
	    	txt_AddNotesSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));
	    	write_note.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));
	    	txt_notes_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.017F));
	    	txt_no_notes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.031F));
	    	
	    	// params
	    	RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * 0.0804F));
	    	AddNotesSettingsHeader.setLayoutParams(headerParams);
	    	
	    	// params
	    	RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) (SplashScreenActivity.screenHeight * 0.0804F));
	    	rel_add_note.setLayoutParams(footerParams);
	}
	
	/***
	 * 
	 * Add a new Note to the arrayList
	 * 
	 */
	
	public void addNewNote(){
		
		
		// set a dynamic view on the screen
		View alertLayout = getLayoutInflater().inflate(R.layout.add_new_note, null);
		
		TextView txt_alertTitle = (TextView) alertLayout.findViewById(R.id.txt_alertTitle);
		TextView txt_option1 = (TextView) alertLayout.findViewById(R.id.txt_option1);
		TextView txt_option2 = (TextView) alertLayout.findViewById(R.id.txt_option2);
		
		EditText et_write_note = (EditText) alertLayout.findViewById(R.id.et_write_note);
		
		// fonts
		API.setFontMedium(txt_alertTitle);
		API.setFontMedium(txt_option1);
		API.setFontMedium(txt_option2);
		API.setFont(et_write_note);
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(alertLayout);
        
		final AlertDialog alert = builder.create();
		// The dialog is shown before the listeners are attached. That is fine because the clicks
		// are delivered later on the same UI thread.
		alert.show();
		

        txt_option1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
	        	alert.dismiss();

			}
		});

        txt_option2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


            	alert.dismiss();

            	// save the note name that the user typed
            	noteName = et_write_note.getText().toString();
            	
            	// add the name of the note
            	if (API.isBlank(noteName) == false){
            		
            		// add the note to the list
            		addNotesToShared(noteName, true);
            		
            		// hide the textView with the message that you don't have any note yet
            		txt_no_notes.setVisibility(View.GONE);
            		
            		// reset the value of the variable to nothing
            		et_write_note.setText("");
            	}
				
			}
		});
        
        et_write_note.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	
                	// The listener returns false even after handling DONE, so the IME's default
                	// DONE behaviour still runs.
                	alert.dismiss();

                	// save the note name that the user typed
                	noteName = et_write_note.getText().toString();
                	
                	// add the name of the note
                	if (API.isBlank(noteName) == false){
                		
                		// add the note to the list
                		addNotesToShared(noteName, true);
                		
                		// hide the textView with the message that you don't have any note yet
                		txt_no_notes.setVisibility(View.GONE);
                		
                		// reset the value of the variable to nothing
                		et_write_note.setText("");
                	}
                }
                return false;
            }
        });
	}
	
	/**
	 * The checked notes replace what the static NotesOBJ.arrayNotesToSend held from an earlier
	 * start. Check state changed by tapping is not written back to storage.
	 */
	public void saveSelectedNotes(){
		
		NotesOBJ.arrayNotesToSend.clear();
		
		// cycle through all the notes in order to save only the notes selected
    	
    	for (int i = 0; i < arrayNotes.size(); i++){
    		NotesOBJ notesOBJ = arrayNotes.get(i);
    		
    		boolean setIsChecked = notesOBJ.isChecked();
    		
    		// if it is selected then add to the arrayNotesToSend
    		if (setIsChecked == true){
    			
    			NotesOBJ.arrayNotesToSend.add(arrayNotes.get(i));
    		}
    	}
    	
    	for (int i = 0; i < NotesOBJ.arrayNotesToSend.size(); i++){
    	
    		System.out.println("Sleep Notes " + NotesOBJ.arrayNotesToSend.get(i).getName());
    	}
		
		// call the new activity TrackingView & finish this one
    	Intent intent = new Intent (AddNotesSettings.this, TrackingView.class);
		startActivity(intent);
		
		// finish removes this screen from the back stack, so pressing back from TrackingView does
		// not return here.
		finish();
	}
	
	
	/****
	* 
	* Adapter : In this class we are going to process the notes and show them on the activity 
	* 
	*/
	    
	public class NotesAdapter extends BaseAdapter {
		
			/**
			 * This field shadows the outer arrayNotes. The constructor and notifyAdapter make both
			 * names point to the same list, so outer edits show up after notifyDataSetChanged.
			 */
			public ArrayList<NotesOBJ> arrayNotes = new ArrayList<NotesOBJ>();
		    private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        
		    public class Holder{
		    	
		        public RelativeLayout rl_one_note, rl_note_checked;
		        public TextView txt_note_name;
		        public ImageView note_on, note_off;
		    }
		    
		    public NotesAdapter(ArrayList<NotesOBJ> arrayNotes){
		    	
		    	this.arrayNotes = arrayNotes;
		    }
		    
		    /***
		     * 
		     * Notify the adapter that we have new data to show to the user
		     */
		    
		    public void notifyAdapter(ArrayList<NotesOBJ> arrayNotes){
		    	
		    	this.arrayNotes = arrayNotes;
		    	notifyDataSetChanged();
		    }
		    
		    @Override
		    public int getCount() {
		    	return arrayNotes.size();
		    }

		    @Override
		    public Object getItem(int position) {
		    	// getItem and getItemId are placeholders, which is why the click listeners index
		    	// arrayNotes directly instead of using the adapter.
		    	return null;
		    }

		    @Override
		    public long getItemId(int position) {
		    	return 0;
		    }
		    
		    @Override
		    public View getView(int position, View v, ViewGroup parent) {
		        
		        Holder holder;
		        // Recycled rows keep the fonts, text size and height set here. Only the name and
		        // the check images are set again for each position.
		        if(v == null){
		        	
		            v = mInflater.inflate(R.layout.notes_row, parent, false);
		            holder = new Holder();
		    
		            holder.rl_one_note 		= (RelativeLayout)v.findViewById(R.id.rl_one_note);
		            holder.rl_note_checked 	= (RelativeLayout)v.findViewById(R.id.rl_note_checked);
		            
		            holder.note_off 		= (ImageView)v.findViewById(R.id.note_off);
		            holder.note_on 			= (ImageView)v.findViewById(R.id.note_on);
		            
		            holder.txt_note_name 	= (TextView)v.findViewById(R.id.txt_note_name);
		        	
		            // fonts
		            API.setFont(holder.txt_note_name);
		            
		        	// set the size of all the textViews from this activity
		        	holder.txt_note_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplashScreenActivity.screenHeight * 0.028F));
		        	
		        	int notesHeight = (int) (SplashScreenActivity.screenHeight * 0.0804F);
			    	
			    	RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, notesHeight);
			    	holder.rl_one_note.setLayoutParams(rowParams);
		        	
		            v.setTag(holder);
		        }
		        else{
		        	
		            holder = (Holder)v.getTag();
		        }
		        
		        holder.txt_note_name.setText(""+arrayNotes.get(position).getName());
		        
		        NotesOBJ note = arrayNotes.get(position);
		        
		        boolean setIsChecked = note.isChecked();
		        
		        // Exactly one of note_on or note_off is visible, so a recycled row never shows
		        // both check states.
		        if (setIsChecked == true){
		        
		        	holder.note_off.setVisibility(View.GONE);
		            holder.note_on.setVisibility(View.VISIBLE);
		        }else {
		        	
		        	holder.note_on.setVisibility(View.GONE);
		            holder.note_off.setVisibility(View.VISIBLE);
		        }
		        
		        return v;
		    }
		}
	
	// ask the user to confirm the deletion of a note
	private void deleteNote(String status, final int position){
		
		
		// set a dynamic view on the screen
		View alertLayout = getLayoutInflater().inflate(R.layout.custom_alert, null);
		
		TextView txt_alertTitle = (TextView) alertLayout.findViewById(R.id.txt_alertTitle);
		TextView txt_option1 = (TextView) alertLayout.findViewById(R.id.txt_option1);
		TextView txt_option2 = (TextView) alertLayout.findViewById(R.id.txt_option2);
		
		// fonts
		API.setFont(txt_alertTitle);
		API.setFontMedium(txt_option1);
		API.setFontMedium(txt_option2);
		
		txt_alertTitle.setText(""+status);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(alertLayout);
        
		final AlertDialog alert = builder.create();
		alert.show();
		

        txt_option1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
            	alert.dismiss();
            	
            	// position was captured when the dialog opened. It stays valid only while the list
            	// is not changed before the user confirms. The dialog has no handler for
            	// txt_option2 in this method.
            	deleteNotesFromShared(position);
				notesAdapter.notifyDataSetChanged();
			}
		});
        
	}
	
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
	
	public void getNotesFromShared(){

		 // Both an empty string and "-1" mean there is nothing stored. Invalid JSON is only logged
		 // and then treated as an empty array.
		 if (API.getNotesList().equalsIgnoreCase("") == false && API.getNotesList().equalsIgnoreCase("-1") == false){
		 
		 	JSONArray jsonArray = new JSONArray();
		 	
		 	try {
		 		
		 		jsonArray = new JSONArray(API.getNotesList());
		 	} catch (JSONException e) {
		 		e.printStackTrace();
		 	}
		 	
		 	if (jsonArray.length() > 0){
		 		
		 		txt_no_notes.setVisibility(View.GONE);
		 		
		 		// A new list replaces the one handed to the adapter in onCreate. notifyAdapter
		 		// points the adapter at it, and the field and adapter share the same list again.
		 		arrayNotes = new ArrayList<NotesOBJ>();
		
		 		for (int k = 0; k < jsonArray.length(); k++){
		 			
		 			// optJSONObject returns null for an entry that is not an object. How NotesOBJ
		 			// handles that case depends on its constructor.
		 			arrayNotes.add(new NotesOBJ(jsonArray.optJSONObject(k)));
		 		}
		 		
		 		notesAdapter.notifyAdapter(arrayNotes);
		 	}else{
		 		
		 		txt_no_notes.setVisibility(View.VISIBLE);
		 	}
		 }
	}
	
	/****
	* 
	* Remove the note from the shared preferences
	*
	*/
	
	public void deleteNotesFromShared(int position){
		
		JSONArray jsonArray = new JSONArray();
		
		// remove the note from the arrayNotes
		arrayNotes.remove(position);
		
		// Only "name" is written here, so deleting a note drops the saved "setIsChecked" flags of
		// the remaining notes. An empty list is stored as "-1", not "[]".
		if (arrayNotes.size() > 0){
			
			for (int k = 0; k < arrayNotes.size(); k++){
		    	
		    	NotesOBJ notesOBJ = arrayNotes.get(k);
		    	
		    	JSONObject jsonBody = new JSONObject();
		    	
		    	try {
					
		    		jsonBody.put("name", notesOBJ.getName());
		    		
					jsonArray.put(jsonBody);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
			
			API.saveNotesList(jsonArray.toString());
		}else{
			
			// the user doesn't have any note
			API.saveNotesList("-1");
		}
		
		notesAdapter.notifyAdapter(arrayNotes);
	}
	
	/****
	* 
	* addNotesToShared : Add a note to the sharedPreferences
	*
	*/
	
	@SuppressLint("NewApi") public void addNotesToShared(String name, boolean setIsChecked){
		
    	JSONArray jsonArray = new JSONArray();
		
		NotesOBJ notesOBJ = new NotesOBJ();
		notesOBJ.name = name;
		notesOBJ.isChecked = setIsChecked;

		arrayNotes.add(notesOBJ);
		
		notesAdapter.notifyAdapter(arrayNotes);
		
		// The check is always true, since an item was just added above. The whole list, including
		// the in-memory sample notes, is rewritten with each note's checked flag.
		if (arrayNotes.size() > 0){
			
			// create a new JSONArray
			
			for (int k = 0; k < arrayNotes.size(); k++){
		    	
		    	NotesOBJ notesOBJT = arrayNotes.get(k);
		    	
		    	JSONObject jsonBody = new JSONObject();
		    	
		    	try {
		    		jsonBody.put("name", notesOBJT.getName());
		    		jsonBody.put("setIsChecked", notesOBJT.isChecked());
		    		
					jsonArray.put(jsonBody);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
			
			API.saveNotesList(jsonArray.toString());
		}
	}
}
