/*
 * Lets the user send a title and comment as feedback to a server, then reports whether it was
 * accepted. onCreate first reads the server URL, index and mall value from the first row of t_SU,
 * then wires the buttons and the grey placeholder text of both fields. Submit checks the fields,
 * builds a ":-:"-separated request with the device ID and hands it to NetworkConnectionSimple, and
 * loading() reads the reply five seconds later. Each button, menu item and Back path that closes
 * the screen sets dialogoff first, so the delayed check stays silent once the user has gone.
 */
package com.allator.prangin_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

public class FeedBack extends Activity {
    
	/**
	 * Replaced on each valid submit; loading() reads its myData.
	 */
	NetworkConnectionSimple network;
	/**
	 * Filled from t_SU in onCreate and sent with every feedback request; they stay null if the
	 * table is empty or the read fails.
	 */
	String settingurl,settingindex,mall;
	Cursor c,c1;
    ProgressDialog dialog;    
    EditText txttitle, txtcomment; 
    Button btnmainmenu, btnsubmit, btnreg;
    AlertDialog.Builder alertbox; 
    Bundle extras;
    Registration rgt = new Registration();
	boolean reg = false;
	/**
	 * Stays "empty" unless the starting intent has extras, in which case it holds the "pass"
	 * extra; btnReg uses it to pick what the registration button does.
	 */
	String value1 = "empty";
	DatabaseWork dbw = new DatabaseWork();
	private final String MY_DATABASE_NAME = "UserBD";
    private final String MY_DATABASE_TABLE2 = "t_Reg";
    private final String MY_DATABASE_TABLE3 = "t_SU";
    private final String MY_DATABASE_TABLE4 = "t_TimeOut";
	DatabaseWork dbw1 = new DatabaseWork();
	/**
	 * Set true just before the screen is closed by its buttons, the Quit item or Back; the delayed
	 * reply check in loading() does nothing once it is true.
	 */
	boolean dialogoff=false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //to remove the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback);
        
        txttitle = (EditText)findViewById(R.id.txt_title);        
        txtcomment = (EditText)findViewById(R.id.txt_comment);         
        btnmainmenu = (Button)findViewById(R.id.btn_mainmenu); 
        btnsubmit = (Button)findViewById(R.id.btn_submit); 
        btnreg = (Button)findViewById(R.id.btn_reg); 
        alertbox = new AlertDialog.Builder(this);
        
        // When extras are present the title is prefilled from "key", and a "pass" value of "pass"
        // gives the registration button back-button art.
        extras = getIntent().getExtras(); 
        if(extras !=null)
        {
            String value = extras.getString("key");
            value1 = extras.getString("pass");   
            txttitle.setText(value);
            txtcomment.isFocused();           
            
            if (value1.equals("pass")){
            	btnreg.setBackgroundResource(R.drawable.btnback);	
            }
        }
                
        // Only the first row of t_SU is used; the cursor and database are closed straight after,
        // so the values live on only in the fields.
        dbw1.startDB(FeedBack.this, MY_DATABASE_NAME);
        c1 = dbw1.readDB(MY_DATABASE_TABLE3);		    
		
		try {			
			if (c1.getCount() != 0) {
				     c1.moveToFirst();	
				     settingurl = c1.getString(c1.getColumnIndex("settingurl"));
				     settingindex = c1.getString(c1.getColumnIndex("settingindex"));
				     mall = c1.getString(c1.getColumnIndex("mall"));	
				     
			} 
		}
		
		catch(Exception e) {
			  Log.d("ERROR", e.getMessage());
		}	
		
		c1.close();
		dbw1.closeDB();
		
		// btnReg must run after value1 is read from the extras above, since it decides the
		// button's behaviour from it.
		this.btnMainmenu();
		this.btnSubmit();  
		this.btnReg();
		
		// Placeholder handling: gaining focus clears the word "Title" and switches to black text;
		// losing focus with an empty field puts back "Title" in grey. Any other text is left as
		// typed.
		txttitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				String temp = txttitle.getText().toString();
								
				if (hasFocus == true){
					if (temp.equals("Title")){
						txttitle.setText("");
						txttitle.setTextColor(Color.BLACK);
					}
				}
				else if (hasFocus == false){
					if (temp.equals("")){
						txttitle.setText("Title");
						txttitle.setTextColor(Color.GRAY);						 
					}
				}
				
			}
		});
		
		// Same placeholder rule as the title, with the word "Comment".
		txtcomment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				String temp = txtcomment.getText().toString();
								
				if (hasFocus == true){
					if (temp.equals("Comment")){
						txtcomment.setText("");
						txtcomment.setTextColor(Color.BLACK);	
					}
				}
				else if (hasFocus == false){
					if (temp.equals("")){
						txtcomment.setText("Comment");
						txtcomment.setTextColor(Color.GRAY);	
					}
				}
				
			}
		});
		
		}
    
    /**
     * Item ids 0 and 1 are the cases MenuChoice switches on; in qwerty mode the keys a and b pick
     * them.
     */
    private void CreateMenu(Menu menu)
	{
    	menu.setQwertyMode(true);
    	
    	MenuItem mnu1 = menu.add(0, 0, 0, "Quit");
    	mnu1.setAlphabeticShortcut('a');
    	
    	MenuItem mnu2 = menu.add(0, 1, 1, "Cancel");
    	mnu2.setAlphabeticShortcut('b');
    	
	}
	
    /**
     * Quit marks dialogoff and finishes without opening another screen; Cancel is consumed with no
     * effect; any other id returns false so the framework handles it.
     */
    private boolean MenuChoice(MenuItem item)
	{
    	switch (item.getItemId())
		{
    	case 0:
    		dialogoff=true;
    		finish();
    		return true;
    		
    	case 1:
    		return true;
    	}

    	return false;
	}
    
    public boolean onCreateOptionsMenu(Menu menu)
	{
    	super.onCreateOptionsMenu(menu);
    	CreateMenu(menu);
    	return true;
	}
 
    public boolean onOptionsItemSelected(MenuItem item)
	{
    	return MenuChoice(item);
	}
    
    /**
     * Back restores the screen timeout saved in t_TimeOut. With an empty table the timeout
     * is left as it is, and parseInt throws if oldtime is not numeric. The table is emptied so the saved
     * value is applied once.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
    	// Zero doubles as "nothing saved", so a stored value of 0 is read but not applied.
    	int numtemp = 0;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("this", "Back Button Pressed");
			
	    	 // A fresh handle local to this method, separate from the field of the same name used
	    	 // in onCreate.
	    	 DatabaseWork dbw1 = new DatabaseWork();
			    dbw1.startDB(FeedBack.this, MY_DATABASE_NAME);
				Cursor c2 = dbw1.readDB(MY_DATABASE_TABLE4);		    
				
				      if (c2.getCount() != 0) {	     
				    	  c2.moveToFirst();
			              String oldtime = c2.getString(c2.getColumnIndex("oldtime"));			              
			               numtemp = Integer.parseInt(oldtime);
			                }
				     c2.close();
				    dbw1.executeSQL("DELETE FROM " + MY_DATABASE_TABLE4);		
					 dbw1.closeDB();	 					    
			
					 // restore the saved screen timeout
					 if (numtemp != 0)
					 Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, numtemp);
					    // Back opens AllaTor_Pyramid and finishes this activity, whatever screen
					    // came before.
					    dialogoff=true;
			    	 Intent mainIntent = new Intent(FeedBack.this, AllaTor_Pyramid.class);
					  FeedBack.this.startActivity(mainIntent); 
					  finish();			
		}

		// Reached for every key, including Back after the steps above.
		return super.onKeyDown(keyCode, event);
	}
    
    
    /**
     * Main menu returns to AllaTor_Pyramid and closes this screen. The touch listener only swaps
     * pressed and normal art and returns false, so the click listener still receives the tap.
     */
    public void btnMainmenu()
    {    	
    	btnmainmenu.setOnClickListener(new View.OnClickListener() {
            
    		public void onClick(View v) {
    			dialogoff=true;
          	  	Intent mainIntent = new Intent(FeedBack.this, AllaTor_Pyramid.class);
     			FeedBack.this.startActivity(mainIntent);
     			FeedBack.this.finish();
			  }
		});
    	    	
    	btnmainmenu.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					btnmainmenu.setBackgroundResource(R.drawable.mainmenu_onclick);
				}else if(event.getAction() == MotionEvent.ACTION_UP) {
					btnmainmenu.setBackgroundResource(R.drawable.mainmenu);
				}				
				return false;
			}
		});

    }
    
    /**
     * Submit validates first: the title must be non-empty and the comment at least 8 characters,
     * so "Nice app" (8) passes and "Great!" (6) is refused with an alert. The touch listener only
     * swaps art and returns false so clicks still arrive.
     */
    public void btnSubmit()
    {
    	btnsubmit.setOnTouchListener(new View.OnTouchListener() {
			
    		public boolean onTouch(View v, MotionEvent event) {
    			if(event.getAction() == MotionEvent.ACTION_DOWN) {
    				btnsubmit.setBackgroundResource(R.drawable.buttons_red_onclick);
    			}else if(event.getAction() == MotionEvent.ACTION_UP) {
    				btnsubmit.setBackgroundResource(R.drawable.buttons_red);
    			}    			
    			return false;
    		}
    	});
    	
    	btnsubmit.setOnClickListener(new View.OnClickListener() {
            
    		public void onClick(View v) {    			

    			if (txttitle.getText().length() < 1) {
    				                  
				alertbox.setMessage("\nPlease enter your title!\n");
				alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						return;
					}
				});
				alertbox.show();																
			}
				
    			else if (txtcomment.getText().length() < 8) {
    				
    				alertbox.setMessage("\nYour comment cannot less than 8 words!\n");
    				alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dlg, int which) {
    						return;
    					}
    				});
    				alertbox.show();							
    			} 

    			
    			else {
			
	            // The progress dialog is cancelable, so the user can dismiss it before the
	            // five-second check; loading() cancels it when it runs.
	            dialog = new ProgressDialog(FeedBack.this);
	        	dialog.setCancelable(true);           
	        	dialog.setMessage("Loading...");    
	                          
	            dialog.show();
			      
	        	TelephonyManager mTelephonyMgr;
	    	    mTelephonyMgr = (TelephonyManager)
	    	    getSystemService(Context.TELEPHONY_SERVICE);
	        	// The device ID comes from TelephonyManager, which needs the phone-state
	        	// permission.
	        	String imei = mTelephonyMgr.getDeviceId();
	        	        	        	
	        	network = new NetworkConnectionSimple();
	        	String msg = txttitle.getText().toString()+'|'+txtcomment.getText().toString(); 
	            // Fields are joined with ":-:" and title and comment with "|"; for mall M1, device
	            // 123, index 7, title Hi and comment Good app!! the string is
	            // FB:-:M1:-:123:-:7:-:Hi|Good app!!.
	            String params = "FB:-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+msg;
	            network.initialize(settingurl);
	    		network.setParams(params);
	    		
	    		// No reply is awaited here; loading() inspects the result after a fixed delay.
	    		loading();
    			}
    		}
    		});    	
    }
    
    /**
     * Picks one of three behaviours: with reg true the button returns to AllaTor_Pyramid; with
     * value1 still "empty" (no extras) it opens Registration; otherwise it just finishes, going
     * back to the screen underneath. Each branch pairs its click with matching pressed art.
     */
    public void btnReg() {
    	   
        if (reg == true) {
      	  btnreg.setOnClickListener(new View.OnClickListener() {
                
      		public void onClick(View v) {
      						dialogoff=true;
          						Intent intent = new Intent(FeedBack.this, AllaTor_Pyramid.class);
         						FeedBack.this.startActivity(intent);
         						FeedBack.this.finish();
         						reg = false;
      			  }
      		});
      	  
      	  btnreg.setOnTouchListener(new View.OnTouchListener() {
  				
  				public boolean onTouch(View v, MotionEvent event) {
  					if(event.getAction() == MotionEvent.ACTION_DOWN) {
  						btnreg.setBackgroundResource(R.drawable.btnback_onclick);
  					}else if(event.getAction() == MotionEvent.ACTION_UP) {
  						btnreg.setBackgroundResource(R.drawable.btnback);
  					}				
  					return false;
  				}
  			});
        } 
          
        	else {
                  if (value1.equals("empty")){
                	  btnreg.setOnTouchListener(new View.OnTouchListener() {
        				
        				public boolean onTouch(View v, MotionEvent event) {
        					if(event.getAction() == MotionEvent.ACTION_DOWN) {
        						btnreg.setBackgroundResource(R.drawable.reg_onclick);
        					}else if(event.getAction() == MotionEvent.ACTION_UP) {
        						btnreg.setBackgroundResource(R.drawable.reg);
        					}				
        					return false;
        				}
        			});
                	  btnreg.setOnClickListener(new View.OnClickListener() {
       			 
      	       		public void onClick(View v) {
      	       			   Intent mainIntent1 = new Intent(FeedBack.this, 
      	  				   Registration.class);              
      						       FeedBack.this.startActivity(mainIntent1);      						
      						       dialogoff=true;
      						       FeedBack.this.finish();
      	 			 }
      	       		});    
                  }
                  else{
                	  btnreg.setOnTouchListener(new View.OnTouchListener() {
            				
            				public boolean onTouch(View v, MotionEvent event) {
            					if(event.getAction() == MotionEvent.ACTION_DOWN) {
            						btnreg.setBackgroundResource(R.drawable.btnback_onclick);
            					}else if(event.getAction() == MotionEvent.ACTION_UP) {
            						btnreg.setBackgroundResource(R.drawable.btnback);
            					}				
            					return false;
            				}
            			});
                	  btnreg.setOnClickListener(new View.OnClickListener() {
       			 
      	       		public void onClick(View v) {
      	       			   dialogoff=true;
      	       			   FeedBack.this.finish();
      	 			 }
      	       		});                	  
                  }
           }   
    }
    
    /**
     * Checks the reply once, 5000 ms after submit, on the main thread through a Handler; a reply
     * arriving later is not looked at, and an empty myData at that moment is reported as a
     * connection failure.
     */
    public void loading() {
    	new Handler().postDelayed(new Runnable(){                 
			@Override
			public void run() {
				// Skipped entirely if the user has left, which also leaves the progress dialog as
				// it is.
				if(dialogoff==false){
				if(network.myData.size() > 0){
					dialog.cancel();
					String goCheck = network.myData.toString();
					// Records are split on ":--:", and field 1 of the first record, split on
					// ":-:", is the status. "1]" and "0]" cover a status that ends the string
					// form, where the closing bracket follows. A record with no status counts as
					// refused; any other status cancels the dialog without an alert.
					String[] temp = goCheck.split(":--:");
					String[] temp1 = temp[0].split(":-:");
					if (temp1.length < 2) temp1 = new String[] { temp[0], "0" };
					
					// For a string form such as [A:-:1], the first record splits into [A and 1],
					// so the status 1] counts as sent.
					if (temp1[1].equals("1")||temp1[1].equals("1]")){
					
					alertbox.setMessage("\nFeedback sent!\n");
					alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							// The fields are cleared only after a successful send, when the user
							// taps Ok.
							txttitle.setText("");
					        txtcomment.setText("");
						}
					});
					alertbox.show();							
					
					}					 

					else if(temp1[1].equals("0")||temp1[1].equals("0]")){
						  
						alertbox.setMessage("\nFailed! Please try it later!\n");
						alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
								return;
							}
						});
						alertbox.show();							

					}
				}
				
				else if (network.myData.size() == 0){
					dialog.cancel();
					
					alertbox.setMessage("\nSending Failed! \n\nPlease check your connection!\n");
					alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int which) {
							return;
						}
					});
					alertbox.show();							
					
				 }
				}
			}
			},5000);
       }

}
