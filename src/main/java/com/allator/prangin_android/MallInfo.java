/*
 * Shows mall contact details with three buttons: one returns to AllaTor_Pyramid, one asks for
 * confirmation and then opens the phone dialer, and one hands a plain-text e-mail to whichever app
 * the user picks. Each button swaps its background on press and release through a touch listener
 * that leaves the tap to its click listener. The options menu and hardware back key work as in the
 * floor list: Quit restores a screen timeout saved in the UserBD table t_TimeOut and empties that
 * table, and back returns to the main menu.
 */
package com.allator.prangin_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class MallInfo extends Activity {

	/**
	 * MenuChoice hands these table and database names to DatabaseWork.
	 */
	private final String MY_DATABASE_TABLE4 = "t_TimeOut";
	private final String MY_DATABASE_NAME = "UserBD";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       // Requested before setContentView, as window features must be.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.mallinfo);
       
       //MAIN MENU
       btnMainmenu();
       //CALL
       btnCallMall();
       //EMAIL
       btnEmail();
    }
	
	//OPTIONS MENU
    private void CreateMenu(Menu menu)
    {
        menu.setQwertyMode(true);
        
        // Item ids 0 and 1 are the cases in MenuChoice. setQwertyMode makes the letter shortcuts
        // the ones in effect.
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
    	// True for both ids from CreateMenu, and false for any other so the framework can handle
    	// it.
    	boolean handled = true;
    	
        switch (item.getItemId())
        {
        //Apps Options
	        case 0:
	        {
	        	//Restore the screen timeout saved in the database before quitting
	        	
	        	DatabaseWork dbwa = new DatabaseWork();
				//Read database
	        	dbwa.startDB(this,MY_DATABASE_NAME);
	        	// Reads the screen timeout saved in t_TimeOut, column "oldtime". With no row, the
	        	// timeout is left as it is. A non-numeric value makes parseInt throw.
	        	Cursor c2 = dbwa.readDB(MY_DATABASE_TABLE4);
	        	// Zero means no saved value and skips the putInt below.
	        	int numtemp=0;
	        	
	        	//Read record
				if(c2.getCount()!=0){
					c2.moveToFirst();
					// A stored value that is not an integer makes parseInt throw before the table
					// is cleared.
					numtemp = Integer.parseInt(c2.getString(c2.getColumnIndex("oldtime")));
				}
				
				c2.close();
				// The saved value is dropped after one read, so a later Quit leaves the system
				// timeout alone.
				dbwa.executeSQL("DELETE FROM "+MY_DATABASE_TABLE4);
				dbwa.closeDB();
				
				// For example, a stored "oldtime" of "30000" gives numtemp 30000, so the screen
				// turns off after 30000 ms.
				if (numtemp != 0)
				Settings.System.putInt(this.getContentResolver(), android.
						provider.Settings.System.SCREEN_OFF_TIMEOUT , numtemp);
					
	            finish();
	        }
	        break;
	    	case 1:
	        {
	            //Cancel Option
	        }
	        break;
	    	default:
	    		handled = false;
	    		break;
        }
        return handled;
    }
    
    //Create Menu
	@Override
	    public boolean onCreateOptionsMenu(Menu menu)
	    {
	        super.onCreateOptionsMenu(menu);
	        CreateMenu(menu);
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
    	// Back starts the main menu and finishes this activity, then still hands the key to the
    	// superclass.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		//Back to main menu
			Log.d("this","Back Button Pressed");
			Intent mainIntent = new Intent(MallInfo.this, AllaTor_Pyramid.class);
			MallInfo.this.startActivity(mainIntent);
			MallInfo.this.finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    //BUTTON CALL TO MALL
    public void btnCallMall()
    {
        Button btncall = (Button) findViewById(R.id.btn_call);
        
        btncall.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Returning false leaves the touch unconsumed, so the click listener below still
				// gets the tap.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
                {btncall.setBackgroundResource(R.drawable.small_buttons_green_onclick);}
				else if(event.getAction() == MotionEvent.ACTION_UP)
                {btncall.setBackgroundResource(R.drawable.small_buttons_green);}
				return false;
			}
        });
        
        btncall.setOnClickListener(new View.OnClickListener() {           
			
			@Override
			public void onClick(View v) {
		
				// Tapping the button only shows a confirmation dialog; the dialer opens only when
				// OK is pressed.
				AlertDialog.Builder builder = new AlertDialog.Builder(MallInfo.this);
				builder.setTitle("CALL");
				builder.setMessage("CALL: +6045550100");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		
						//Open the dialer with the number
						String toDial = "tel: 045550100";	
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call, so the user must still press call.
						Intent callintent = new Intent(Intent.ACTION_DIAL,Uri.parse(toDial));		
						startActivity(callintent);
					}
				});
				// A null listener makes CANCEL just dismiss the dialog.
				builder.setNegativeButton("CANCEL", null);
				builder.show();					
			}
		});
    }
    
    //BUTTON EMAIL TO MALL
    public void btnEmail()
    {
        Button btnemail = (Button) findViewById(R.id.btn_email);
        
        btnemail.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
                {btnemail.setBackgroundResource(R.drawable.small_orange_onclick);}
				else if(event.getAction() == MotionEvent.ACTION_UP)
                {btnemail.setBackgroundResource(R.drawable.small_buttons_orange);}
				return false;
			}
        });
        
        btnemail.setOnClickListener(new View.OnClickListener() {           
			
			@Override
			public void onClick(View v) {
		
				// ACTION_SEND with type text/plain can be handled by any app that accepts shared
				// text.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				String[] emailto = {"contact@mall.example"};
				// EXTRA_EMAIL takes a String array of recipients. Subject and body are sent empty
				// for the user to fill in.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailto);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				// The chooser asks the user to pick an app each time instead of using a saved
				// default.
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				
			}
		});
     
    }
    
    //BUTTON MAIN MENU
    public void btnMainmenu(){
    	// This button has the same pressed-state swap and return to AllaTor_Pyramid as the
    	// main-menu button in the floor list.
    	Button btnmainmenu = (Button) findViewById(R.id.btn_mainmenu);
    	btnmainmenu.setOnClickListener(new View.OnClickListener() {        
			@Override
			public void onClick(View arg0) {
				
				Intent mainIntent = new Intent(MallInfo.this, AllaTor_Pyramid.class);
				MallInfo.this.startActivity(mainIntent);
				MallInfo.this.finish();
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
}
