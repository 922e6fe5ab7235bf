/*
 * Shows a registration form, pre-filled from a saved profile row, and sends the entered details to
 * a server whose address and index are read from a settings table. onCreate reads the settings and
 * profile, then wires the submit and cancel buttons, the radio group and the date picker. Submit
 * checks the fields, builds a ":-:"-separated request, hands it to NetworkConnectionSimple and
 * calls loading(), which polls for the reply on a worker thread. The reply is turned into
 * promotion and settings rows plus a status; on success the registration flag and profile are
 * stored, and replyHandler shows the outcome on the main thread. Back, Cancel and the Quit menu
 * item leave the screen, with the ec flag choosing where Back and Cancel go.
 */
package com.allator.prangin_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Registration extends Activity implements RadioGroup.OnCheckedChangeListener
{
	/**
	 * Database name used by every DatabaseWork call here; the MY_DATABASE_TABLE fields name the
	 * tables read or written in it.
	 */
	private final String MY_DATABASE_NAME = "UserBD";
	private final String MY_DATABASE_TABLE2 = "t_Reg";
	EditText name,date,mobile;
	 RadioButton male, female;
	 Button btnsubmit;
	 /**
	  * Set in loading() for each PM record: one more than the Position of the last t_Users row, or
	  * 0 when the table is empty.
	  */
	 int position1;
	 /**
	  * Set on the main thread at submit before loading() starts, then read by the worker thread
	  * when it stores the profile after a successful reply.
	  */
	 String date1,mobile1,name1;
	 
	 private final String MY_DATABASE_TABLE = "t_Users";
	 // number of polling rounds before giving up on the server reply
	 private static int END_RECORD = 4;
	 String date_tmp;
	 /**
	  * Loaded from the first t_SU row in onCreate; they stay null when that table is empty, and
	  * string concatenation then puts "null" into the request.
	  */
	 String settingurl,settingindex,mall;
	 private final String MY_DATABASE_TABLE1 = "t_List";
	 /**
	  * c is reopened for each reply record in loading(); c1 reads t_SU in onCreate.
	  */
	 Cursor c,c1;
	 /**
	  * dbw is used only by the worker thread in loading() and dbw1 only by onCreate, so the two
	  * paths never share a DatabaseWork.
	  */
	 DatabaseWork dbw = new DatabaseWork();
	 DatabaseWork dbw1 = new DatabaseWork();
	 /**
	  * Replaced by a new instance on each submit, so Back and Cancel cancel whichever connection
	  * was created last; loading() polls its myData.
	  */
	 NetworkConnectionSimple ncs = new NetworkConnectionSimple();
	 ProgressDialog dialog;
	 /**
	  * Id of the checked radio button, taken from the group in onCreate and updated by
	  * onCheckedChanged; -1 when no button is checked, in which case submit leaves sex as it was.
	  */
	 protected static int choice;
	    /**
	     * "0" for male and "1" for female at submit; stays "" when no button was ever chosen.
	     */
	    String sex="";
	    /**
	     * One builder is reused for every alert, so the "Alert!" title that replyHandler sets also
	     * shows on later validation alerts.
	     */
	    AlertDialog.Builder alertbox;
	    Bundle extras;
	    boolean ec=false;
	    
private final String MY_DATABASE_TABLE3 = "t_SU";
private final String MY_DATABASE_TABLE4 = "t_TimeOut";
private final String MY_DATABASE_TABLE5 = "t_UserInfo";
	
	/** Called when the activity is first created. */
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.reg);
        
       mRadioGroup = (RadioGroup) findViewById(R.id.group1);
		date =(EditText)findViewById(R.id.txt_regdate);
		 male = (RadioButton)findViewById(R.id.opt_male);
	    female =(RadioButton)findViewById(R.id.opt_female);
		name =(EditText)findViewById(R.id.txt_regname);
		 mobile =(EditText)findViewById(R.id.txt_regnum);
		 
		 
		 alertbox = new AlertDialog.Builder(this);
			extras =  getIntent().getExtras();
			 if(extras!=null)
				{
						// A "status" extra of "ec" makes Back and Cancel return to AllaTor_Pyramid
						// instead of FeedBack.
						if(extras.getString("status").equals("ec"))
						{
							ec = true;
						
						}
				}
		 // One open database serves both the t_SU and t_UserInfo reads and is closed after both.
		 dbw1.startDB(this, MY_DATABASE_NAME);
			c1 = dbw1.readDB(MY_DATABASE_TABLE3);
			try
			{
			   // Only the first settings row is used.
			   if (c1.getCount()!=0)
			   {
				   c1.moveToFirst();
				   settingurl = c1.getString(c1.getColumnIndex("settingurl"));
				   settingindex = c1.getString(c1.getColumnIndex("settingindex"));
				   mall = c1.getString(c1.getColumnIndex("mall"));
			   }
			  
			}
			catch(Exception q)
			{
				Log.d("ERROR", q.getMessage());
				
			}
			c1.close();
		 
			// Pre-fills the form from the first saved profile row, if there is one.
			Cursor c2 = dbw1.readDB(MY_DATABASE_TABLE5);
			   
			if (c2.getCount() > 0)
			  { 
				  String d="";
				  c2.moveToFirst();
				  name.setText(c2.getString(c2.getColumnIndex("Name")));
				  mobile.setText(c2.getString(c2.getColumnIndex("MobileNumber")));
				  d=c2.getString(c2.getColumnIndex("DOB"));
				  String s = c2.getString(c2.getColumnIndex("Sex"));
				  System.out.println(s);
				  // Sex values outside these spellings and the codes 0 and 1 that a registration
				  // stores leave both buttons unchanged.
				  if(s.equals("MALE") || s.equals("Male") || s.equals("M") || s.equals("0"))
				  {
					  male.setChecked(true);
					  female.setChecked(false);
				  }
				  else if(s.equals("FEMALE") || s.equals("Female") || s.equals("F") || s.equals("1"))
				  {
					  male.setChecked(false);
					  female.setChecked(true);
				  }
				  // stored date of birth is day-month-year; a missing or malformed one starts at today
				  try {
				  String[] td = d.split("-");
				  // Example: "05-03-1990" gives mYear 1990, mMonth 2 (zero-based, as Calendar and
				  // DatePickerDialog expect) and mDay 5.
				  mYear = Integer.parseInt(td[2]);
				  mMonth = Integer.parseInt(td[1]) - 1;
				  mDay = Integer.parseInt(td[0]);
				  } catch (Exception e) {
					  final Calendar today = Calendar.getInstance();
					  mYear = today.get(Calendar.YEAR);
					  mMonth = today.get(Calendar.MONTH);
					  mDay = today.get(Calendar.DAY_OF_MONTH);
				  }
				 
				  
			  }
			  else
			  {
				   // No saved profile, so the picker starts at today.
				   final Calendar c = Calendar.getInstance();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
			  }
			
			c2.close();
			dbw1.closeDB();
			
			
		 
		btnSubmit();
		btnCancel();
		mRadioGroup.setOnCheckedChangeListener(this);
	     // Takes the button checked by the layout or by the pre-fill, since onCheckedChanged only
	     // sees later changes.
	     choice = mRadioGroup.getCheckedRadioButtonId();
	     
	      // Opening on focus covers the tap that first focuses the field; the click listener
	      // covers taps while it already has focus.
	      date.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	    		
	  			@Override
	  			public void onFocusChange(View v, boolean hasFocus) {
	  				
	  				if (hasFocus)
	  					showDialog(DATE_DIALOG_ID);

	  			}
	  		});
	  		date.setOnClickListener(new View.OnClickListener(){

	  			@Override
	  			public void onClick(View v) {
	  					
	  					showDialog(DATE_DIALOG_ID);
	  				}
	  			
	  		});

	  		/** Display the date */
	  		updateDisplay(); 
	     
	    }
	
	
	/**
	 * Item ids 0 and 1 are the ones MenuChoice switches on.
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
		  
	private boolean MenuChoice(MenuItem item)
	{
	    switch (item.getItemId()) 
	    {
	            case 0:              	        
	            		// restore the saved screen timeout before quitting
	            		DatabaseWork dbwa = new DatabaseWork();
		        		dbwa.startDB(Registration.this, MY_DATABASE_NAME);
	            		Cursor c2 = dbwa.readDB(MY_DATABASE_TABLE4);
	            		int numtemp = 0;
	            		// With no saved row, numtemp stays 0 and the screen-off timeout is left
	            		// as it is.
	            		if(c2.getCount() != 0)
	            		{
	            			c2.moveToFirst();
	            			numtemp = Integer.parseInt(c2.getString(c2.getColumnIndex("oldtime")));
	            		}
	            		c2.close();
	            		// The saved timeout row is deleted once read, so the restore happens only
	            		// once.
	            		dbwa.executeSQL("DELETE FROM " + MY_DATABASE_TABLE4);
	            		dbwa.closeDB();
	            		if (numtemp != 0)
	            		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, numtemp);
	            		finish();
	            		return true;
	            // Cancel does nothing but report the item as handled.
	            case 1:              	        
	            		
	         return true;
	           
	    }
	    // Unknown ids return false so the framework's default handling runs.
	    return false;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        CreateMenu(menu);
        return true;
    }
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	        return MenuChoice(item);
	    }

	RadioGroup mRadioGroup;
	 
	   public void onCheckedChanged(RadioGroup group, int checkedId) {
	      choice = checkedId;
	    
	   }
	   
	   //////// Date Handling ///////

	 	static final int DATE_DIALOG_ID = 0;

	 	private int mYear;
	 	private int mMonth;
	 	private int mDay;
	 	/**
	 	 * A managed dialog is created only on the first showDialog call, so later openings keep
	 	 * the date last picked in it rather than rereading mYear, mMonth and mDay.
	 	 */
	 	protected Dialog onCreateDialog(int id) {
	 		switch (id) {
	 		case DATE_DIALOG_ID:
	 			return new DatePickerDialog(this, mDateSetListener, mYear,
	 					mMonth, mDay);
	 		}
	 		return null;
	 	}

	 	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

	 		public void onDateSet(DatePicker view, int year, int monthOfYear,
	 				int dayOfMonth) {
	 			mYear = year;
	 			mMonth = monthOfYear;
	 			mDay = dayOfMonth;
	 			updateDisplay();
	 		}
	 	};

	 	/** Update the date in the EditText */
	 	private void updateDisplay() {
	 		date = (EditText) findViewById(R.id.txt_regdate);
	 		// Example: mDay 5, mMonth 2, mYear 1990 shows "5-3-1990 ", with no zero padding and a
	 		// trailing space; submit parses this form.
	 		date.setText(new StringBuilder()
	 		.append(mDay)
	 		.append("-")
	 		.append(mMonth + 1)
	 		.append("-")
	 		.append(mYear)
	 		.append(" "));
	 		}
	     
	 ///////
	 	  
	    public void btnSubmit()
	    {
	    	btnsubmit = (Button) findViewById(R.id.btn_submit);
	    	// Swaps the background on press and release; returning false lets the click listener
	    	// still fire.
	    	btnsubmit.setOnTouchListener(new View.OnTouchListener() 
	    	  {
	    	        public boolean onTouch(View v, MotionEvent event) 
	    	        {
	    	            if(event.getAction() == MotionEvent.ACTION_DOWN) 
	    	            {
	    	            	btnsubmit.setBackgroundResource(R.drawable.buttons_red_onclick);
	    	            } 
	    	            else if (event.getAction() == MotionEvent.ACTION_UP) 
	    	            {
	    	            	btnsubmit.setBackgroundResource(R.drawable.buttons_red);
	    	            }
					return false;
	    	        }
	    	    });
	    	    
	    	  btnsubmit.setOnClickListener(new View.OnClickListener() 
	          {
	              public void onClick(View v) 
	              {
	            	  // Name and mobile are required and the date must parse. Sex is sent as it is.
	            	  if (name.getText().toString().equals(""))
	  				{
	            		  alertbox.setMessage("Please enter your name!"); 
	      				alertbox.setNeutralButton("Ok", null); 
	      				alertbox.show(); 
	  					
	  				}
	            	  else if (mobile.getText().toString().equals(""))
		  				{
	            		  alertbox.setMessage("Please enter your mobile number!"); 
	        				alertbox.setNeutralButton("Ok", null); 
	        				alertbox.show();
		  				}
	            	  else {
	            		  // Not cancelable, so it stays until replyHandler dismisses it or a date
	            		  // error dismisses it below.
	            		  dialog = new ProgressDialog(Registration.this);
		            		dialog.setCancelable(false);
		            		dialog.setMessage("Loading...");
		            		
		          			dialog.show();
		            	  TelephonyManager mTelephonyMgr;
		            	  mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		            	  // The device id is sent as one field of the request.
		            	  String  imei = mTelephonyMgr.getDeviceId();
		            	 
		            	  if (choice == male.getId())
		          	    {
		          	      sex = "0";
		          	    }
		          	    else if (choice == female.getId())
		          	    {
		          	      sex = "1";
		          	    }
		            	  try{
		            		  DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		            		  // parse stops at the trailing space, so "5-3-1990 " becomes
		            		  // "05-03-1990". A date that does not parse is asked for again.
		            		  Date dt = new SimpleDateFormat("dd-MM-yyyy").parse(date.getText().toString());
		            		 date_tmp =  dateFormat.format(dt);
		            		  
		        		  }
		        		  catch(Exception e)
		        		  { 
		        			  e.printStackTrace();
		        			  dialog.dismiss();
		        			  alertbox.setMessage("Please enter your date of birth!");
		        			  alertbox.setNeutralButton("Ok", null);
		        			  alertbox.show();
		        			  return;
		        		  }
		            	  
		            	 name1 = name.getText().toString();
		          		date1 = date_tmp;
		          		// Only digits of the mobile number are sent and stored.
		          		mobile1 = digitsOnly(mobile.getText().toString());
		          		ncs = new NetworkConnectionSimple();
		            	// Example request:
		            	// "REG:-:M:-:I:-:X:-:N:-:0123:-:05-03-1990:-:0:-:android", with the mall,
		            	// device id, settings index, name, mobile, date and sex in that order.
		            	String temp = "REG:-:" + mall + ":-:" + imei + ":-:" + settingindex + 
					  	":-:" + name1 + ":-:" + mobile1 + ":-:" + date1 + ":-:"+sex+":-:android";
		            	
		            	// URL and parameters are given to the connection before loading() starts
		            	// reading its myData.
		            	ncs.initialize(settingurl);
		          		ncs.setParams(temp);
		          		loading();
	            	  }
	        	 
	              }
	       });
	    }
	  
	    // keeps only the digits of the given text
	    public String digitsOnly(String data)
	    { 
	    	// Lowercasing leaves digits unchanged; example: "+1 (555) 12-34" returns "15551234".
	    	String s = data.toLowerCase(); 
	    	String returnData = "";
		    for (int x=0; x < s.length(); x++) 
		    { 
		      char datachar = s.charAt(x); 
		    
		      switch ( datachar) { 
		      case '0': case '1': case '2': case '3': case '4': 
		      case '5': case '6': case '7': case '8': case '9': 
		        returnData += s.charAt(x); 
		        break; 
		      default: 
		        break; 
		      } 
		    } 
		    return returnData; 
	    }
	  	
	    /**
	     * Built as a field during construction on the main thread; handles the three results
	     * "timeout", "failed" and "done", dismissing the progress dialog first in each case.
	     */
	    Handler replyHandler = new Handler()
	  		{
	  	    public void handleMessage(Message msg) {
	  	    					
	  	    	dialog.dismiss();
	  	    	String result = msg.getData().getString("result");
	  	    	if (result.equals("timeout"))
	  	    	{
	  	    	  alertbox.setTitle("Alert!");
		    		alertbox.setMessage("Register Failed! Please check your connection!"); 
		    		alertbox.setNeutralButton("Ok", null); 
		    		alertbox.show(); 
	  	    		
	  	    	}
	  	    	else if (result.equals("failed"))
	  	    	{
	  	    		alertbox.setTitle("Alert!");
		    		alertbox.setMessage("Register Failed!"); 
		    		alertbox.setNeutralButton("Ok", null); 
		    		alertbox.show(); 
	  	    		
	  	    	}
	  	    	else if (result.equals("done"))
	  	    	{
	  	    		
	  	    		alertbox.setTitle("Alert!");
		    		alertbox.setMessage("Register Successful!"); 
		    		
		    		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() 
		       	    {
		                   public void onClick(DialogInterface arg0, int arg1) 
		                   {
		                	   // After a successful registration the next screen is always
		                	   // AllaTor_Pyramid, whatever ec is.
		                	   Intent mainIntent1 = new Intent(Registration.this, AllaTor_Pyramid.class);
		       	      			Registration.this.startActivity(mainIntent1);
		       	      			finish();
		                   }
		    			});
		    		alertbox.show(); 
	  	    	}
	  	 }
	  	};

	  	/**
	  	 * Other keys go straight to the default handling.
	  	 */
	  	public boolean onKeyDown(int keyCode, KeyEvent event)     
	     {
	       if (keyCode == KeyEvent.KEYCODE_BACK) 
	            {
	    	   
	    	   if (!ec)
	    	   {
	    	   Log.d("this","Back Button Pressed");
	    	   ncs.cancelConnection();
	    	   Intent mainIntent1 = new Intent(Registration.this, FeedBack.class);
    	      			Registration.this.startActivity(mainIntent1);
    	      			finish();
	            }
	    	   else if (ec)
	    	   {
	    		   // ec is cleared before leaving, matching the Cancel button.
	    		   ec = false;
	    		   ncs.cancelConnection();
	    		   Intent mainIntent1 = new Intent(Registration.this, AllaTor_Pyramid.class);
    	      			Registration.this.startActivity(mainIntent1);
    	      			finish();
	    	   }
	    	  
	    	 
	    	   
	            }
	    	   return super.onKeyDown(keyCode, event);
	     }
	  
	    public void btnCancel()
	    {
	    	// Final so the listeners below can change its background.
	    	final Button btncancel = (Button) findViewById(R.id.btn_cancel);
	    	btncancel.setOnTouchListener(new View.OnTouchListener() 
	    	  {
	    	        public boolean onTouch(View v, MotionEvent event) 
	    	        {
	    	            if(event.getAction() == MotionEvent.ACTION_DOWN) 
	    	            {
	    	            	btncancel.setBackgroundResource(R.drawable.buttons_purple_onclick);
	    	            } 
	    	            else if (event.getAction() == MotionEvent.ACTION_UP) 
	    	            {
	    	            	btncancel.setBackgroundResource(R.drawable.buttons_purple);
	    	            }
					return false;
	    	        }
	    	    });
	    	    
	    	    
	    	  btncancel.setOnClickListener(new View.OnClickListener() 
	          {
	              public void onClick(View v) 
	              {
	            	  // Same choice of destination as the Back key, and the pending connection is
	            	  // cancelled before leaving.
	            	  if (!ec)
		    	   {
	            	  ncs.cancelConnection();
		    	   Intent mainIntent1 = new Intent(Registration.this, FeedBack.class);
	      			Registration.this.startActivity(mainIntent1);
	      			finish();
		    	   }
	            	  else if (ec)
		    	   {
	            		  ncs.cancelConnection();
		    		   ec = false;
		    		   Intent mainIntent1 = new Intent(Registration.this, AllaTor_Pyramid.class);
	    	      			Registration.this.startActivity(mainIntent1);
	    	      			finish();
		    	   }
	        	 
	              }
	       });
	    }  
	    
	    // polls the connection for the server reply and stores the results
	    public void loading() 
		 	{
		 		// Runs on a worker thread because it sleeps; results reach the screen only through
		 		// replyHandler. Each round waits 2000 ms, so with END_RECORD at 4 the timeout message
		 		// comes after about 8 seconds.
		 		Thread thread = new Thread(new Runnable(){

		 			public void run() {
		 				// One Bundle and Message serve the whole run; the loop stops as soon as
		 				// gotdata is set, so at most one result is sent from here.
		 				Bundle data = new Bundle();
		 		  		Message msg = new Message();
		 				int load = 0;
		 			boolean gotdata = false;
		 				while (gotdata == false)
		 				{ 
		 				  
		 				  try 
		 				 {		
		 					  Thread.sleep(2000);
		  					    // myData is filled by the connection; until it holds an element
		  					    // each round only counts toward the timeout.
		  					    if (ncs.myData.size() > 0)
		 				    	{
		 				    		
		 				    		gotdata = true;
		 				    		
		 				    		// Example reply "A:-:1:-:B:--:PM:-:T:-:C" splits into reg1 =
		 				    		// ["A:-:1:-:B", "PM:-:T:-:C"]; index 0 is the header and is
		 				    		// skipped, each later element is one record.
		 				    		String[] reg1 = ncs.myData.elementAt(0).toString().split(":--:");
		 				    		for (int x=1;x<reg1.length;x++)
		 				    		{
		 				    			String[] temp1 = reg1[x].split(":-:");
		 		  						// The database is opened and t_Users reread for each
		 		  						// record, so a second PM record sees the row the first one
		 		  						// added and positions go 0, 1, 2.
		 		  						dbw.startDB(Registration.this, MY_DATABASE_NAME);
		 		  					    	c = dbw.readDB(MY_DATABASE_TABLE);
		 		  						// A PM record adds a promotion with title temp1[1] and
		 		  						// content temp1[2] to t_Users, and a row with the same
		 		  						// position and title to t_List; records of other types are
		 		  						// ignored.
		 		  						if (temp1[0].equals("PM"))
		 		  						{
		 		  					    	if (c.getCount() == 0)
		 		  					    	{
		 		  					    		position1 = 0;
		 		  					    	}
		 		  					    	else
		 		  					    	{
		 		  					    		c.moveToLast();
		 		  					    		int num = c.getInt(c.getColumnIndex("Position"));
		 		  					    		position1 = num + 1;
		 		  					    		
		 		  					    	}
		 		  						ContentValues initialValues = new ContentValues();
		 		  						initialValues.put("Position", position1);
		 		  						initialValues.put("PromoTitle", temp1[1]);
		 		  						initialValues.put("DateStart","");
		 		  						initialValues.put("DateEnd","");
		 		  						initialValues.put("Image","");
		 		  						initialValues.put("PromoContent", temp1[2]);
		 		  						dbw.db.insert(MY_DATABASE_TABLE, null, initialValues);
		 		  						
		 		  						ContentValues initialValues1 = new ContentValues();
		 		  						initialValues1.put("Position", position1);
		 		  						initialValues1.put("PromoTitle", temp1[1]);
		 		  						initialValues1.put("PromoShop","");
		 		  						initialValues1.put("Image","");
		 		  						
		 		  						dbw.db.insert(MY_DATABASE_TABLE1, null, initialValues1);
		 		  						
		 		  						
		 		  					}
		 		  					
		 		  				
		 		  			else if (temp1[0].equals("SU"))
		 		  			{
		 		  				// An SU record replaces the settings row with a new URL from
		 		  				// temp1[1] and index from temp1[5], so it needs at least six
		 		  				// fields; mall keeps the value loaded in onCreate.
		 		  				dbw.executeSQL("DELETE FROM "+MY_DATABASE_TABLE3);
		 		  				ContentValues initialValues = new ContentValues();
		       					initialValues.put("settingurl", temp1[1]);
		       					initialValues.put("settingindex", temp1[5]);
		       					initialValues.put("mall", mall);
		       					dbw.db.insert(MY_DATABASE_TABLE3, null, initialValues);	
		 		  			}
		 		  			
		 				c.close();
		 				dbw.closeDB();
		 				}
		 				    	
		 				// With the example reply, temp is ["A", "1", "B:--:PM", "T", "C"], so the
		 				// status must be the second ":-:" field before the first ":--:".
		 				String[] temp = ncs.myData.elementAt(0).toString().split(":-:");
		 				 	 // A status of "1" means success; any other value is a failure.
		 				 	 if (temp[1].equals("1"))
				    		{
				    			
		 				    		// A t_Reg row is added for each success, while t_UserInfo is
		 				    		// cleared first so it holds one profile, the one onCreate
		 				    		// pre-fills from next time.
		 				    		dbw.startDB(Registration.this, MY_DATABASE_NAME);
				    		 		ContentValues initialValues = new ContentValues();
				    		       		initialValues.put("RegStatus","yes");
				    		       		initialValues.put("Regboolean","true1");
				    		       		dbw.db.insert(MY_DATABASE_TABLE2, null, initialValues);
				    		       		
				    		       		ContentValues initialValues1 = new ContentValues();
					    		       		initialValues1.put("Name",name1);
					    		       		initialValues1.put("MobileNumber",mobile1);
					    		       		initialValues1.put("DOB",date1);
					    		       		initialValues1.put("Sex",sex);
					    		       		dbw.executeSQL("DELETE FROM "+MY_DATABASE_TABLE5);
				    		         	    dbw.db.insert(MY_DATABASE_TABLE5, null, initialValues1);
				    		       		dbw.closeDB();
				    		       		
				    		       		// replyHandler was created on the main thread with the
				    		       		// activity, so it can dismiss the dialog and show alerts
				    		       		// there.
				    		       		data.putString("result", "done");
						        	    msg.setData(data);
						        		replyHandler.sendMessage(msg);
				    		       	
		       					 	
				    		}
				    		 	 else
				    		 	 {
				    		 		data.putString("result", "failed");
				        	    msg.setData(data);
				        		replyHandler.sendMessage(msg);
				    	    }	
		 				    }
		 				  // Only rounds that end without an exception count toward END_RECORD.
		 				  ++load;
		 					   
		 					  // After END_RECORD rounds with no reply the loop ends with a
		 					  // timeout.
		 					  if (load == END_RECORD && !gotdata)
		 					  		{
		 							  gotdata = true;
		 							  
		 							 data.putString("result", "timeout");
			        	    msg.setData(data);
			        		replyHandler.sendMessage(msg);
		 							
		 					  		}
		 					  }
		 				  
		 				 
		 					
		 				catch (Exception e) 
		 				 {
		 						// An error in a round is logged; an error in reading a reply ends
		 						// the polling as a failure.
		 						e.printStackTrace();
		 						// Before any reply has arrived the error only logs and the loop
		 						// keeps polling.
		 						if (gotdata)
		 						{
		 							data.putString("result", "failed");
		 							msg.setData(data);
		 							replyHandler.sendMessage(msg);
		 						}
		 					
		 				 }
		 				}
		 			}
		 		});
		 	// Returns at once; the main thread keeps showing the progress dialog while the worker
		 	// polls.
		 	thread.start();
		 		
		 	}
}
