/*
 * Runs a feedback screen where the user types a title and a comment and sends them to a server.
 * onCreate fills the title from the "key" extra, reads the server URL, index and mall from the
 * t_SU table, wires the buttons and sets grey placeholder text on both fields. Submit checks the
 * input, builds one delimited message with the device ID and passes it with the URL to a
 * NetworkConnectionSimple. loading() then checks that object's reply once, five seconds later.
 * Every path that closes the screen sets dialogoff first, and that flag stops the delayed check
 * from showing a dialog.
 */
package com.allator.prangin_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class Report extends Activity 
{
	//Variable/Object
	EditText txttitle;
	EditText txtcomment;
	Button btnmainmenu;
	Button btnsubmit;
	Button btnreg;
	AlertDialog.Builder alertbox;

	Bundle extras;
	
	Registration rgt = new Registration();

	//Database	
	
	Cursor c;
	Cursor c1;
	ProgressDialog dialog;
	/**
	 * Filled from the first t_SU row in onCreate. If the table is empty, these stay null and are
	 * concatenated as "null" into the submitted message.
	 */
	String settingurl;
	String settingindex;
	
	
	/**
	 * Becomes the second field of the submitted message, right after "FB".
	 */
	String mall;

	/**
	 * btnReg reads this before value1 when it decides what the register button does.
	 */
	boolean reg = false;
	/**
	 * Keeps "empty" when no extras arrive. Any other value makes the register button act as a back
	 * button.
	 */
	String value1 = "empty";
    DatabaseWork dbw = new DatabaseWork();
    private final String MY_DATABASE_NAME = "UserBD";
    private final String MY_DATABASE_TABLE2 = "t_Reg";
    private final String MY_DATABASE_TABLE3 = "t_SU";
    private final String MY_DATABASE_TABLE4 = "t_TimeOut";
    
    DatabaseWork dbw1 = new DatabaseWork();
    NetworkConnectionSimple network;
    /**
     * Set to true on every path in this class that calls finish(), so the delayed runnable in
     * loading() skips its dialogs once the screen is closing.
     */
    boolean dialogoff = false;
    
    
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);

		

		// Initialize variables
		txttitle = (EditText)findViewById(R.id.txt_title);
		txtcomment = (EditText)findViewById(R.id.txt_comment);
		btnmainmenu = (Button)findViewById(R.id.btn_mainmenu);
		btnsubmit = (Button)findViewById(R.id.btn_submit);
		btnreg = (Button)findViewById(R.id.btn_reg);
		alertbox = new AlertDialog.Builder(this);
		
		extras = getIntent().getExtras();

		if(extras !=null)
		{
			String value = extras.getString("key");
			value1 = extras.getString("pass");
			
			txttitle.setText(value);
			txtcomment.isFocused();
			
			// The "pass" extra swaps the register button to the back-button image, matching the
			// branch btnReg takes when value1 is not "empty".
			if(value1.equals("pass"))
			{
				btnreg.setBackgroundResource(R.drawable.btnback);
			}

		}	
		
		
		// The database is opened only long enough to copy the three settings. The cursor is closed
		// before the database.
		dbw1.startDB(this, MY_DATABASE_NAME);
		// Read connection settings
		c1 = dbw1.readDB(MY_DATABASE_TABLE3);
        try
	    {
	    	if(c1.getCount()!=0)
	    	{
	    		c1.moveToFirst();	
	    		settingurl = c1.getString(c1.getColumnIndex("settingurl"));
	    		settingindex = c1.getString(c1.getColumnIndex("settingindex"));
	    		mall = c1.getString(c1.getColumnIndex("mall"));
	    	
	    	}
	    }
	    catch(Exception ex)
	    {
	    	Log.d("ERROR",ex.getMessage());
	    }
        c1.close();
		dbw1.closeDB();  
		
		// Must run after value1 is read from the extras, because btnReg picks its listeners from
		// value1 at the moment it is called.
		btnMainmenu();
		btnSubmit();
		btnReg();
		
		// Uses "Title" in grey as a placeholder: it is cleared when the field gains focus and put
		// back when the field loses focus while empty.
		txttitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
                String temp = txttitle.getText().toString();
                if (hasFocus)
                {
                	if(temp.equals("Title")){
                	    txttitle.setText("");
                	    txttitle.setTextColor(Color.BLACK);
                	}
                }
                else if(!hasFocus)
                {
                	if(temp.equals(""))
                	{
                		txttitle.setText("Title");
                		txttitle.setTextColor(Color.GRAY);
                	}
                }	
                
        	}	
			
		});
		
		
		
		// The same placeholder scheme as the title, using "Comment".
		txtcomment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
                String temp = txtcomment.getText().toString();
                if (hasFocus)
                {
                	if(temp.equals("Comment")){
                		txtcomment.setText("");
                		txtcomment.setTextColor(Color.BLACK);
                	}
                }
                else if(!hasFocus)
                {
                	if(temp.equals(""))
                	{
                		txtcomment.setText("Comment");
                		txtcomment.setTextColor(Color.GRAY);
                	}
                }
                
        	}		
		});
		
	}
	
	
	/**
	 * Item ids 0 and 1 are the values MenuChoice switches on. Qwerty mode makes the letter
	 * shortcuts a and b the active ones.
	 */
	private void CreateMenu(Menu menu) 
	{
        menu.setQwertyMode(true);
 
        MenuItem mnu1 = menu.add(0, 0, 0, "Quit");
        {
            mnu1.setAlphabeticShortcut('a');
     
        }
          
        MenuItem mnu2 = menu.add(0, 1, 1, "Cancel");
        {
            mnu2.setAlphabeticShortcut('b');

        }
    }
	
	//Options Menu
	private boolean MenuChoice(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Quit hands -3 back to the caller. onActivityResult in this class treats -3 from a child
		// the same way, by finishing.
		case 0:
			
			dialogoff = true;
			System.gc();				
			setResult(-3);
			finish();	
			return true;
		
		// Cancel consumes the selection without doing anything.
		case 1:
					
			return true;
		}
        
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		CreateMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return MenuChoice(item);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	        // Back first restores the saved screen timeout, then closes the screen.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        Log.d("this", "Back Button Pressed");    
	        
	        DatabaseWork dbw1 = new DatabaseWork();
			dbw1.startDB(this, MY_DATABASE_NAME);
			// t_TimeOut holds the screen-off timeout saved earlier. It is read before the table is
			// cleared so it is restored once; with no row, the timeout is left as it is.
			Cursor c2 = dbw1.readDB(MY_DATABASE_TABLE4);
			// 0 means "nothing saved", so the system setting is written only when a nonzero value
			// was read.
			int numtemp = 0;
			
			if(c2.getCount()!=0)
	    	{
	    		c2.moveToFirst();
	    		// The value is stored as text. A non-numeric value makes parseInt throw.
	    		numtemp = Integer.parseInt(c2.getString(c2.getColumnIndex("oldtime")));
	    		
	    		
	    	}
			
			c2.close();
			dbw1.executeSQL("DELETE FROM t_TimeOut");
			dbw1.closeDB();
			if (numtemp != 0)
			android.provider.Settings.System.putInt(getContentResolver(),
				    android.provider.Settings.System.SCREEN_OFF_TIMEOUT, numtemp);
					
			
			
	        dialogoff = true;
			System.gc();
	        finish();
	        }
	        return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	
	
	
	public void btnMainmenu()
	{
		btnmainmenu.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				//Destroy this activity
				dialogoff = true;
				
				// RESULT_OK is the code this class itself treats, in onActivityResult, as "go back
				// to the main menu".
				setResult(RESULT_OK);				
				System.gc();
				finish();

			}
		});	
		
		btnmainmenu.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
			    {  
			    	btnmainmenu.setBackgroundResource(R.drawable.mainmenu_onclick);
			    }
			    else if (event.getAction()== MotionEvent.ACTION_UP)
			    {
			    	btnmainmenu.setBackgroundResource(R.drawable.mainmenu);
			    }
				
				// Returning false lets the click listener still fire after the touch listener
				// changes the button image.
				return false;
			}	
		});
	}
	
	public void btnSubmit()
	{
		btnsubmit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
			    {  
			    	btnsubmit.setBackgroundResource(R.drawable.buttons_red_onclick);
			    }
			    else if (event.getAction()== MotionEvent.ACTION_UP)
			    {
			    	btnsubmit.setBackgroundResource(R.drawable.buttons_red);
			    }
				
				return false;
			}	
		});
		
		btnsubmit.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// Checked in order: an empty title first, then a comment shorter than 8
				// characters. length() counts characters, not words.
				if(txttitle.getText().length()<1)
				{
					alertbox.setMessage("\nPlease enter your title!\n");
					// The one shared builder is reconfigured before each show, so every dialog
					// shows the last message set.
					alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface arg0, int arg1)
						{
														
						}
						
					});

					alertbox.show();
				}
				else if(txtcomment.getText().length()<8)
				{
					alertbox.setMessage("\nYour comment cannot less than 8 words!\n");
					alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface arg0, int arg1)
						{
														
						}
						
					});

					alertbox.show();
				}
				else
				{
					// Cancelable, so the user can dismiss the dialog. The check in loading() still
					// runs five seconds later.
					dialog = new ProgressDialog(Report.this);
					dialog.setCancelable(true);
					
					dialog.setMessage("Loading...");
					dialog.show();
					
					TelephonyManager mTelephonyMgr;
			        mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
			        // getDeviceId needs the READ_PHONE_STATE permission.
			        String imei = mTelephonyMgr.getDeviceId();
			        
			        network = new  NetworkConnectionSimple();
		        	String temp = txttitle.getText().toString() + "|" + txtcomment.getText().toString() ;
		        	
					// Fields are joined by ":-:", and the title and comment are joined by "|". For
					// example, mall "M1", IMEI "123", index "5", title "Late" and comment "Door
					// locked" give "FB:-:M1:-:123:-:5:-:Late|Door locked".
					String params = "FB:-:" + mall + ":-:" + imei+":-:" + settingindex + ":-:" + temp;
					network.initialize(settingurl);
					network.setParams(params);
					
					// Schedules the single reply check. It must come after the network object is
					// set up, because the runnable reads network.myData.
					loading();
				
					
				
				}
			}
		});
	}
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	    System.out.println(requestCode);
	    System.out.println(resultCode);
		
	    // RESULT_OK from a child means go back to the main menu, so it is passed on to this
	    // activity's caller.
	    if(resultCode == RESULT_OK)
	    {    		
	    	setResult(RESULT_OK);
	    	finish();
	    	System.gc();	    
	    }
	    else if(resultCode == RESULT_CANCELED)
	    {
	    	System.gc();
	    }
	    else if(resultCode == 2)
	    {
	    	System.gc();
	    }
	    else if(resultCode == -3)
	    {
	    	finish();
	    }
	        
	}
	
	public void btnReg()
	{
		// Exactly one click listener and one touch listener are attached, chosen from reg and then
		// value1.
		if(reg == true)
		{
			btnreg.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					dialogoff = true;
					System.gc();
					finish();
					reg = false;		
												
				}
			});
			
			btnreg.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
				    {  
				    	btnreg.setBackgroundResource(R.drawable.btnback_onclick);
				    }
				    else if (event.getAction()== MotionEvent.ACTION_UP)
				    {
				    	btnreg.setBackgroundResource(R.drawable.btnback);
				    }
					
					return false;
				}	
			});
		}
		else 
		{ 
			if(value1.equals("empty"))
			{
				
				btnreg.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
					    {  
					    	btnreg.setBackgroundResource(R.drawable.reg_onclick);
					    }
					    else if (event.getAction()== MotionEvent.ACTION_UP)
					    {
					    	btnreg.setBackgroundResource(R.drawable.reg);
					    }
						
						return false;
					}	
				});
				
				btnreg.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Opens the registration screen and closes this one at once, so this
						// screen does not stay in the back stack.
						Intent mainIntent1 = new Intent(Report.this,
								ReportRegistration.class);
						startActivityForResult(mainIntent1, 0);
						dialogoff = true;
						finish();
					}		
				});
					
			}
			else
			{
				btnreg.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN)
					    {  
					    	btnreg.setBackgroundResource(R.drawable.btnback_onclick);
					    }
					    else if (event.getAction()== MotionEvent.ACTION_UP)
					    {
					    	btnreg.setBackgroundResource(R.drawable.btnback);
					    }
						
						return false;
					}	
				});
			
				btnreg.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						dialogoff = true;
						finish();
					}
				});
			}
		}

	}


	
	public void loading()
	{
		// The Handler is created on the UI thread, in the submit click, so the runnable also runs
		// there, where the dialogs can be shown.
		final Handler handler = new Handler();
		
		handler.postDelayed(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				
				// The reply is looked at only once, 5000 ms after submit. Data that arrives later
				// is never checked, and nothing is shown if the screen is already closing.
				if(dialogoff == false)
				{
					if(network.myData.size() > 0)
					{
						dialog.cancel();
							
							
							// Only the text before the first ":--:" is parsed, and its second
							// ":-:" field is the status. A segment with no ":-:" counts as
							// refused.
							String initial = network.myData.toString().split(":--:")[0];
							String[] stvalue = initial.split(":-:");
							
							// For example, a reply whose text form is "[OK:-:1]" has no ":--:", so
							// it splits into "[OK" and "1]", and the status is "1]". This is why
							// the trailing "]" forms are accepted below.
							String status = stvalue.length > 1 ? stvalue[1] : "0";	
							
							// A status other than the 1 or 0 forms only cancels the progress
							// dialog; no message is shown.
							if(status.equals("1") || status.equals("1]"))
							{
								alertbox.setMessage("\nFeedback sent!\n");
								alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface arg0, int arg1)
									{
										txttitle.setText("");
										txtcomment.setText("");										
									}
									
								});

								alertbox.show();
							}
							else if(status.equals("0") || status.equals("0]"))
							{
								alertbox.setMessage("\nFailed! Please try it later!\n");
								alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface arg0, int arg1)
									{
								
									
									}
									
								});

								alertbox.show();
							}
							
					}
					else if(network.myData.size() == 0)
					{
						dialog.cancel();
						alertbox.setMessage("\nSending Failed! \n\nPlease check your connection!\n");
						alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
								
							
								
							}
							
						});

						alertbox.show();
					}
				}
			}
		}, 5000 );
	}


}
