/*
 * Lists six mall floors, each with a small icon, through an IconifiedTextListAdapter, and opens
 * ViewFloor with a floor code when a row is tapped, finishing itself as it goes. The back button,
 * the main-menu button and the hardware back key each start AllaTor_Pyramid and finish this
 * activity. Once a floor is tapped, the back button's listeners are replaced by ones that switch
 * between the list and the frame and image views. The options menu offers Quit, which restores a
 * screen timeout saved in the UserBD database before finishing, and Cancel, which does nothing.
 */
package com.allator.prangin_android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Shows the mall floors as a list. Picking a floor opens ViewFloor for that floor, and the back
 * and main-menu controls return to AllaTor_Pyramid.
 */
public class FloorPlan extends ListActivity{
	
	/**
	 * The image view and frame are fetched in onCreate; the back handler set in onListItemClick
	 * clears iv and hides sv when it brings the list back.
	 */
	ImageView iv;
	FrameLayout sv;	
	TextView title, content;
	Bitmap bm, bm1 = null;
	Button btnback;
	String value1;
	Bundle extras;
	Display display;
	
	/**
	 * The adapter uses this activity as its context, and onCreate fills it before setListAdapter.
	 * The order of the addItem calls fixes the positions that onListItemClick switches on.
	 */
	IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
	
	/**
	 * The Quit choice hands these names to DatabaseWork; there t_TimeOut is read once and then
	 * emptied.
	 */
	private final String MY_DATABASE_NAME = "UserBD";
	private final String MY_DATABASE_TABLE4 = "t_TimeOut";
	
	private static Bitmap bmLargeImage = null;			
	
	// Size of the image onscreen.
	private static int displayWidth = 0;
	private static int displayHeight = 0;
	
	// Current rectangular view on large image.
	private static Rect displayRect = null;
	
	//TOUCH DRAG IMAGE
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Holds one of NONE, DRAG or ZOOM, and starts at NONE.
	 */
	int mode = NONE;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	private Rect scrollRect = null;
	private int scrollRectX = 0;
	private int scrollRectY = 0; 
	private float scrollByX = 0;
	private float scrollByY = 0;
	private float startX = 0;
	private float startY = 0;
	private static final String TAG = "Touch";
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.floorplan);
		
		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// These ids must exist in R.layout.floorplan; findViewById returns null otherwise, and the
		// listener calls below would throw.
		iv = (ImageView) findViewById(R.id.floorview);
		sv = (FrameLayout) findViewById(R.id.ScrollView02);
		btnback = (Button) findViewById(R.id.btn_back);
		
		//Floor entries in the list
		itla.addItem(new IconifiedText(
				"\nGround Floor\n",
				getResources().getDrawable(R.drawable.g_small)));

		itla.addItem(new IconifiedText(
				"\nFirst Floor\n",
				getResources().getDrawable(R.drawable.ff_small)));

		itla.addItem(new IconifiedText(
				"\nSecond Floor\n",
				getResources().getDrawable(R.drawable.l2_small)));

		itla.addItem(new IconifiedText(
				"\nThird Floor\n",
				getResources().getDrawable(R.drawable.l3_small)));

		itla.addItem(new IconifiedText(
				"\nFourth Floor\n",
				getResources().getDrawable(R.drawable.l4_small)));
		
		itla.addItem(new IconifiedText(
				"\nFifth Floor\n",
				getResources().getDrawable(R.drawable.l5_small)));
        
		// Position 0 is Ground Floor and position 5 is Fifth Floor, matching the branches in
		// onListItemClick.
		setListAdapter(itla);
		
		//BUTTON MAIN MENU
		btnMainMenu();
    	
    	//BUTTON BACK
        btnback.setOnClickListener(new View.OnClickListener() {   
			
			@Override
			public void onClick(View v) 
			{
				//Back to main menu
				Intent mainIntent = new Intent(FloorPlan.this, AllaTor_Pyramid.class);
				// The main menu is started as a new activity and this one is finished, so it is
				// removed from the back stack.
				FloorPlan.this.startActivity(mainIntent);
				FloorPlan.this.finish();
			}
		});
        
        btnback.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Shows the pressed image on touch down and restores it on release. Returning
				// false leaves the event unconsumed, so the click listener above still fires.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
					btnback.setBackgroundResource(R.drawable.btnback_onclick);
                }
				else if(event.getAction() == MotionEvent.ACTION_UP)
                {
					btnback.setBackgroundResource(R.drawable.btnback);
                }
				return false;
			}
		});
	}
	
	//OPTIONS MENU
	private void CreateMenu(Menu menu)
    {
        //Quit
        menu.setQwertyMode(true);
        
        // menu.add takes group, id, order and title. Ids 0 and 1 are the values MenuChoice
        // switches on, so changing one means changing the other.
        MenuItem mnu1 = menu.add(0, 0, 0, "Quit");
        {
           mnu1.setAlphabeticShortcut('a');
        }
        MenuItem mnu2 = menu.add(0, 1, 1, "Cancel");
        {
           mnu2.setAlphabeticShortcut('b');
        }
    }
    
    private boolean MenuChoice(MenuItem item)
    { 	
    	// Stays true for the two ids added by CreateMenu; any other id yields false, so the
    	// framework handles that item.
    	boolean z = true;
    	
        switch (item.getItemId())
        {
        //Quit OptionApps
	        case 0:
	        {
	        	//Restore the screen timeout saved in the database before quitting
	        	
	        	DatabaseWork dbw1 = new DatabaseWork();
				//Read database
	        	dbw1.startDB(this,MY_DATABASE_NAME);
	        	// t_TimeOut holds a screen timeout saved earlier, as text in column "oldtime". If
	        	// the table has no row, numtemp stays 0 and the timeout is left as it is. A value
	        	// that is not an integer makes parseInt throw NumberFormatException.
	        	Cursor c2 = dbw1.readDB(MY_DATABASE_TABLE4);
	        	// Zero stands for no saved timeout and is also the marker that skips the putInt
	        	// below.
	        	int numtemp=0;
	        	
	        	//Read record
				if(c2.getCount()!=0){
					c2.moveToFirst();
					numtemp = Integer.parseInt(c2.getString(c2.getColumnIndex("oldtime")));
				}
				
				// The cursor is closed before the table is cleared and the database closed.
				c2.close();
				// Every row is removed once read, so a second Quit finds the table empty and
				// leaves the system setting alone.
				dbw1.executeSQL("DELETE FROM "+MY_DATABASE_TABLE4);
				dbw1.closeDB();
				
				// For example, a saved "oldtime" of "60000" gives numtemp 60000 and sets
				// SCREEN_OFF_TIMEOUT to 60000 ms, one minute.
				if (numtemp != 0)
				Settings.System.putInt(this.getContentResolver(), android.
						provider.Settings.System.SCREEN_OFF_TIMEOUT , numtemp);
					
	        	finish();
	        }
	        break;
	    	// Cancel does nothing but still reports the item as handled.
	    	case 1:
	        {
	            //Cancel Option
	        }
	        break;
	    	default:
	    		z = false;
	    		break;
        }
        return z;
    }
    
    //Create Menu
	@Override
	    public boolean onCreateOptionsMenu(Menu menu)
	    {
	        super.onCreateOptionsMenu(menu);
	        CreateMenu(menu);
	        // Returning true lets the menu be shown.
	        return true;
	    }
    //On Click Menu
	@Override
		public boolean onOptionsItemSelected(MenuItem item)
	    {
	        // Handle item selection
	        return MenuChoice(item);
	    }
	
	//KEY METHOD
	//when Key back pressed this activity will display the main menu
    //onKeyDown
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// On back, the main menu is started and this activity finished; the key event is then
    	// still passed on to the superclass.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		//Back to main menu
			Log.d("this","Back Button Pressed");
			Intent mainIntent = new Intent(FloorPlan.this, AllaTor_Pyramid.class);
			FloorPlan.this.startActivity(mainIntent);
			FloorPlan.this.finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    //BUTTON MAIN MENU
    public void btnMainMenu(){
    	// The button is looked up here rather than kept in a field, and the listeners below refer
    	// to this local variable.
    	Button btnmainmenu = (Button) findViewById(R.id.btn_mainmenu);
    	btnmainmenu.setOnClickListener(new View.OnClickListener() {        
			@Override
			public void onClick(View arg0) {
				
				Intent mainIntent = new Intent(FloorPlan.this, AllaTor_Pyramid.class);
				FloorPlan.this.startActivity(mainIntent);
				FloorPlan.this.finish();
			}
		});
        
        btnmainmenu.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
                {btnmainmenu.setBackgroundResource(R.drawable.mainmenu_onclick);}
				else if(event.getAction() == MotionEvent.ACTION_UP)
                {btnmainmenu.setBackgroundResource(R.drawable.mainmenu);}
				return false;
			}
		});
    }
    
    /**
     * Each position opens ViewFloor with a floor code in "key" and empty "coord" and "shop"
     * extras, then finishes this activity. For example, tapping row 2 sends "SL".
     */
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
       super.onListItemClick(l, v, position, id);
       if(position == 0){
    	   //Ground Floor
           Intent intent = new Intent(FloorPlan.this, ViewFloor.class);
           intent.putExtra("key","GL");
           intent.putExtra("coord", "");
           intent.putExtra("shop", "");
           FloorPlan.this.startActivity(intent);
           FloorPlan.this.finish();
       }
       
       else if(position == 1){
    	  
    	   //First Floor
    	   Intent intent = new Intent(FloorPlan.this, ViewFloor.class);
           intent.putExtra("key","FF");
           intent.putExtra("coord", "");
           intent.putExtra("shop", "");
           FloorPlan.this.startActivity(intent);
           FloorPlan.this.finish();
    	   
       }
       
       else if(position == 2){
    	  
    	   //Second Floor
    	   Intent intent = new Intent(FloorPlan.this, ViewFloor.class);
           intent.putExtra("key","SL");
           intent.putExtra("coord", "");
           intent.putExtra("shop", "");
           FloorPlan.this.startActivity(intent);
           FloorPlan.this.finish();
    	   
       }

       else if(position == 3){
     	  
    	   //Third Floor
    	   Intent intent = new Intent(FloorPlan.this, ViewFloor.class);
           intent.putExtra("key","TL");
           intent.putExtra("coord", "");
           intent.putExtra("shop", "");
           FloorPlan.this.startActivity(intent);
           FloorPlan.this.finish();
    	   
       }
       
       else if(position == 4){
    	   
    	   //Fourth Floor
    	   Intent intent = new Intent(FloorPlan.this, ViewFloor.class);
           intent.putExtra("key","FL");
           intent.putExtra("coord", "");
           intent.putExtra("shop", "");
           FloorPlan.this.startActivity(intent);
           FloorPlan.this.finish();
    	   
       }
       
       else if(position == 5){
    	   
    	   //Fifth Floor
    	   Intent intent = new Intent(FloorPlan.this, ViewFloor.class);
           intent.putExtra("key","5L");
           intent.putExtra("coord", "");
           intent.putExtra("shop", "");
           FloorPlan.this.startActivity(intent);
           FloorPlan.this.finish();
    	   
       }
       
       // This runs after whichever branch matched, because finish() does not return early. It
       // replaces the back handler set in onCreate.
       btnback.setOnClickListener(new View.OnClickListener() {   
			
			@Override
			public void onClick(View v) 
			{
				//Back to the floor list, or to the main menu if the list is shown
				
				if(l.getVisibility() == View.GONE){
					// A hidden list is shown again, with the frame hidden and the image cleared. A
					// list that is INVISIBLE matches neither branch, so the click does nothing.
					l.setVisibility(View.VISIBLE);
					sv.setVisibility(View.GONE);
					iv.setImageBitmap(null);
				}
				else if(l.getVisibility() == View.VISIBLE){
					Intent mainIntent = new Intent(FloorPlan.this, AllaTor_Pyramid.class);
					FloorPlan.this.startActivity(mainIntent);
					FloorPlan.this.finish();
				}
			}
		});
       
       // Registers the same pressed-state image swap as onCreate did for the back button.
       btnback.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
					btnback.setBackgroundResource(R.drawable.btnback_onclick);
                }
				else if(event.getAction() == MotionEvent.ACTION_UP)
                {
					btnback.setBackgroundResource(R.drawable.btnback);
                }
				return false;
			}
		});
    }
}
