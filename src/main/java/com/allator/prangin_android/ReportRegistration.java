/*
 * Collects the user's name, mobile number, date of birth and sex, prefilled from t_UserInfo and
 * with server settings from t_SU, then sends them as one ":-:"-joined REG request through
 * NetworkConnectionSimple. Submitting checks the fields, shows a progress dialog that cannot be
 * cancelled and calls loading. The background thread in loading polls the connection's data, saves
 * promotions, settings and the registration locally, and posts a result string to replyHandler.
 * replyHandler runs on the UI thread, dismisses the dialog and reports timeout, failure or
 * success, the last moving on to AllaTor_Pyramid. The date field, the date picker and
 * updateDisplay share mYear, mMonth and mDay.
 */
package com.allator.prangin_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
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

/**
 * Registration form that sends the user's details to the server and stores the reply locally. When
 * the extras carry status "ec", Back and Cancel lead to AllaTor_Pyramid instead of FeedBack.
 */
public class ReportRegistration extends Activity implements RadioGroup.OnCheckedChangeListener{
	/**
	 * Replaced by a fresh instance on each submit; Back and Cancel cancel whichever one is
	 * current.
	 */
	NetworkConnectionSimple ncs= new NetworkConnectionSimple();
	/**
	 * Used only from the background thread in loading, while dbw1 serves onCreate.
	 */
	DatabaseWork dbw= new DatabaseWork();
	DatabaseWork dbw1= new DatabaseWork();
	Cursor c,c1;
	private final String MY_DATABASE_NAME = "UserBD";
	private final String MY_DATABASE_TABLE2="t_Reg";
	/**
	 * Chooses where Back and Cancel go, and is cleared when leaving that way.
	 */
	boolean ec = false;
	Bundle extras;
	Button btnsubmit;
	/**
	 * Date of birth, held with a zero-based month as Calendar and DatePickerDialog use it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	AlertDialog.Builder alertbox;
	EditText name,mobile,date;
	/**
	 * settingurl, settingindex and mall come from t_SU in onCreate and go into the request; sex
	 * starts empty and keeps its last value when neither radio button is checked.
	 */
	String mobile1,date1,date_tmp,name1,mall,settingurl,settingindex,sex="";
	RadioGroup mRadioGroup;
	/**
	 * Id of the checked radio button, compared with the male and female ids on submit.
	 */
	protected static int choice;
	private final String MY_DATABASE_TABLE="t_Users";
	private final String MY_DATABASE_TABLE1="t_List";
	private final String MY_DATABASE_TABLE3="t_SU";
	private final String MY_DATABASE_TABLE4="t_TimeOut";
	/**
	 * Position given to the promotion rows saved from the reply.
	 */
	int position1;
	RadioButton male,female;
	private final String MY_DATABASE_TABLE5="t_UserInfo";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.group1);// Radio button
		date = (EditText) findViewById(R.id.txt_regdate);// Display current date and time while enter the date of brith of user
		male =(RadioButton)findViewById(R.id.opt_male);// Radio button to select sex of user
		female =(RadioButton)findViewById(R.id.opt_female);// Radio button to select sex of user
		name = (EditText) findViewById(R.id.txt_regname);// name of user
		mobile = (EditText) findViewById(R.id.txt_regnum);// User phone number
		alertbox = new AlertDialog.Builder(this);// Alert dialog
		extras = getIntent().getExtras();
		if(extras!=null){
			if(extras.getString("status").equals("ec")){
				ec = true;
			}
		}
		
		// from the table SU
		dbw1.startDB(this, MY_DATABASE_NAME);
		// t_SU gives the server URL, index and mall for the request; only its first row is read.
		c1 = dbw1.readDB(MY_DATABASE_TABLE3);
		try{			
			if(c1.getCount()!=0){
				c1.moveToFirst();
				settingurl=c1.getString(c1.getColumnIndex("settingurl"));
				settingindex=c1.getString(c1.getColumnIndex("settingindex"));
				mall=c1.getString(c1.getColumnIndex("mall"));
			}
		}catch(Exception e)
		{
			Log.d("ERROR", e.getMessage());
		}	
		
		c1.close();
		// The success path in loading clears t_UserInfo before inserting, so its first row holds
		// the details last registered, which prefill the form.
		Cursor c2 = dbw1.readDB(MY_DATABASE_TABLE5);
		if(c2.getCount()>0){
			c2.moveToFirst();
			name.setText(c2.getString(c2.getColumnIndex("Name")));
			mobile.setText(c2.getString(c2.getColumnIndex("MobileNumber")));
			
			
			String d = c2.getString(c2.getColumnIndex("DOB"));
			String s = c2.getString(c2.getColumnIndex("Sex"));
			System.out.println(s);
			
			// Several spellings are accepted, while this class itself stores "0" for male and "1"
			// for female.
			if(s.equals("MALE") || s.equals("Male") || s.equals("M") || s.equals("0")){
				male.setChecked(true);
				female.setChecked(false);
			}
			else if(s.equals("FEMALE") || s.equals("Female") || s.equals("F") || s.equals("1")){
				male.setChecked(false);
				female.setChecked(true);
			}
			
			// DOB is stored as day-month-year, and Calendar months count from zero. For example
			// "25-12-1990" gives year 1990, month 11 and day 25. A missing or malformed one starts
			// at today.
			try {
			String[] td = d.split("-");
			mYear = Integer.parseInt(td[2]);
			mMonth = Integer.parseInt(td[1])-1; 
			mDay = Integer.parseInt(td[0]);
			} catch (Exception e) {
				final Calendar today = Calendar.getInstance();
				mYear = today.get(Calendar.YEAR);
				mMonth = today.get(Calendar.MONTH);
				mDay = today.get(Calendar.DAY_OF_MONTH);
			}
			
			
		}
		else{
			// With no saved details the picker opens at today's date.
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}
		c2.close();
		dbw1.closeDB();
		
		
		// Set up the submit and cancel buttons
		btnSubmit();	
		btnCancel();
		// used to fetch value from  radio buttons of sex
		mRadioGroup.setOnCheckedChangeListener(ReportRegistration.this); 
		// Read here because the listener was set after the saved sex was checked, so the preset
		// choice never reaches onCheckedChanged.
		choice = mRadioGroup.getCheckedRadioButtonId();
	
		// Focus opens the picker on the first tap; the click listener below opens it again once
		// the field already has focus.
		date.setOnFocusChangeListener(new View.OnFocusChangeListener() {   
			public void onFocusChange(View v, boolean hasFocus) {        
			if(hasFocus)
			{
				// showDialog builds the dialog through onCreateDialog only the first time, so
				// later openings keep the picker's last date.
				showDialog(DATE_DIALOG_ID);
			}
			}

			}
			); 
		
		date.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);				
			}
		});
		
		// Shows the starting date before the user opens the picker.
		updateDisplay();
		
	}
	/**
	 * Item ids 0 and 1 are the cases MenuChoice handles.
	 */
	private void CreateMenu(Menu menu)
	{
		menu.setQwertyMode(true);

		MenuItem mnu1 = menu.add(0,0,0,"Quit");
		{
			mnu1.setAlphabeticShortcut('a');
		}
		
		MenuItem mnu2 = menu.add(0,1,1,"Cancel");
		{
			mnu2.setAlphabeticShortcut('b');
		}
		
	}
	
	/**
	 * Quit puts back the screen-off timeout saved in t_TimeOut, leaving it as it is when no row
	 * exists, and then deletes that row. Writing system settings needs the WRITE_SETTINGS
	 * permission.
	 */
	private boolean MenuChoice(MenuItem item)
	{
		switch (item.getItemId()) 
		{
		case 0:
			DatabaseWork dbwa = new DatabaseWork();
	    	dbwa.startDB(this, MY_DATABASE_NAME);
	    	Cursor c2 = dbwa.readDB(MY_DATABASE_TABLE4);
	    	int numtemp = 0;
	    	if(c2.getCount()!=0){	    		
	    		c2.moveToFirst();	    				    		
	    		numtemp = Integer.parseInt(c2.getString(c2.getColumnIndex("oldtime")));
	    	}
	    	c2.close();
	    	dbwa.executeSQL("DELETE FROM t_TimeOut");
	    	dbwa.closeDB();
	    	if (numtemp != 0)
	    	Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,numtemp);
	    	
			this.finish();
			return true;
		case 1:
			
			// Cancel only consumes the selection and leaves the form open.
			return true;
		}
		return false;
	}
	
	@Override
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

   public void onCheckedChanged(RadioGroup arg0, int checkedId) {
	   choice = checkedId;  
	}
	
	static final int DATE_DIALOG_ID = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DATE_DIALOG_ID:
	        // Starts at the current mYear, mMonth and mDay; mDateSetListener writes the chosen
	        // date back.
	        return new DatePickerDialog(this,
	                    mDateSetListener,
	                    mYear, mMonth, mDay);
	    }
	    return null;
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener =
    new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, 
	                          int monthOfYear, int dayOfMonth) {
	        mYear = year;
	        mMonth = monthOfYear;
	        mDay = dayOfMonth;
	        updateDisplay();
	    }
	};
	
	/**
	 * Writes day-month-year with the month made one-based and a trailing space, so day 25, month
	 * 11, year 1990 shows "25-12-1990 ".
	 */
	private void updateDisplay() {
		date = (EditText) findViewById(R.id.txt_regdate);
	    date.setText(
	        new StringBuilder()		       	        
	        .append(mDay).append("-")		        
	        .append(mMonth + 1).append("-")
	        .append(mYear).append(" "));
	}
	
	
	ProgressDialog dialog;
	/**
	 * Built on the UI thread, so handleMessage runs there even when the loading thread sends; it
	 * relies on dialog having been shown by submit.
	 */
	private Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String result = msg.getData().getString("result");
			// result is one of "timeout", "failed" or "done", as sent by loading.
			if(result.equals("timeout")){
				alertbox.setTitle("Alert!");
				alertbox.setMessage("Register Failed! Please check your connection!");
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			}else if(result.equals("failed")){
				alertbox.setTitle("Alert!");
				alertbox.setMessage("Register Failed!");
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			}else if(result.equals("done")){
				alertbox.setTitle("Alert!");
				alertbox.setMessage("Register Successful!");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {
								{
									// To enter Main Page [AllaTor] 
									Intent mainIntent1 = new Intent(ReportRegistration.this,
											AllaTor_Pyramid.class);
									startActivity(mainIntent1);									
									ReportRegistration.this.finish();
								}
							}
						});
				alertbox.show();
			}
		}
		
	};
	public void btnSubmit(){
		btnsubmit = (Button) findViewById(R.id.btn_submit);

		btnsubmit.setOnTouchListener(new View.OnTouchListener (){
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the click listener still fire.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					btnsubmit.setBackgroundResource(R.drawable.buttons_red_onclick);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					btnsubmit.setBackgroundResource(R.drawable.buttons_red);
				}	
				return false;
			}

		});
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				// Name and mobile must not be empty; the date is checked only after the progress
				// dialog is shown, so its failure path dismisses it.
				if (name.getText().toString().equals("")) {
					alertbox.setMessage("Please enter your name!");
					alertbox.setNeutralButton("Ok", null);
					alertbox.show();
				} else if (mobile.getText().toString().equals("")) {
					alertbox.setMessage("Please enter your mobile number!");
					alertbox.setNeutralButton("Ok", null);
					alertbox.show();
				} else {

					dialog = new ProgressDialog(ReportRegistration.this);
					dialog.setCancelable(false);
					dialog.setMessage("Loading...");
					dialog.show();

					
					TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					// The IMEI identifies the device in the request; reading it needs the
					// READ_PHONE_STATE permission.
					String imei = mTelephonyMgr.getDeviceId();
					
					// Maps the checked button to "0" for male or "1" for female, the codes
					// onCreate reads back.
					if (choice == male.getId()) {
						sex = "0";
					} else if (choice == female.getId()) {
						sex = "1";
					}
					
					try {
						DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
						// parse stops at the trailing space that updateDisplay adds, and format
						// pads the fields, so "5-3-1990 " becomes "05-03-1990". A date that does
						// not parse is asked for again.
						Date dtTmp = new SimpleDateFormat("dd-MM-yyyy").parse(date.getText().toString());
						date_tmp=dateFormat.format(dtTmp);
					} catch (Exception e) {
						e.printStackTrace();
						dialog.dismiss();
						alertbox.setMessage("Please enter your date of birth!");
						alertbox.setNeutralButton("Ok", null);
						alertbox.show();
						return;
					}
					
					name1= name.getText().toString();
					date1 = date_tmp;
					// Mobile is sent and saved with only its digits.
					mobile1 = digitsOnly(mobile.getText().toString());
					
					ncs = new NetworkConnectionSimple();
					
						// Fields are joined with ":-:" in a fixed order: REG, mall, imei,
						// settingindex, name, mobile, date, sex and the platform tag.
						String temp="REG"+":-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+name1+":-:"+mobile1+
					":-:"+date1+":-:"+sex+":-:android";
												
					ncs.initialize(settingurl);
					ncs.setParams(temp);
					// Starts the polling thread that waits for the reply to these params.
					loading();
				
				}
			}
		});
	}
	/**
	 * Keeps the characters 0 to 9 in order and drops the rest, so "+60 12-345" gives "6012345",
	 * and an empty string gives an empty string.
	 */
	public String digitsOnly(String data) {
		String s = data.toLowerCase();
		String returnData = "";

		for (int x = 0; x < s.length(); x++) {
			char datachar = s.charAt(x);
			switch (datachar) { // Keep only digits
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				returnData += s.charAt(x);
				break;
			}
		}
		return returnData;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    // Both branches cancel the current request and open the next screen, and the key still
	    // goes on to super.
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	      if (!ec){
	    	  	Log.d("this", "Back Button Pressed");	    
	    	  	ncs.cancelConnection();
				Intent mainIntent1 = new Intent(ReportRegistration.this,
								FeedBack.class);
				startActivity(mainIntent1);	
				ReportRegistration.this.finish();    	
	      } else if(ec){
	    	ec = false;
	    	ncs.cancelConnection();
	    	Intent mainIntent1 = new Intent(ReportRegistration.this,
					AllaTor_Pyramid.class);
					startActivity(mainIntent1);	
					ReportRegistration.this.finish();
	      }
	    }
	    return super.onKeyDown(keyCode, event);
	  }
	 
	public void btnCancel()
	{
		final Button btncancel = (Button) findViewById(R.id.btn_cancel);

		btncancel.setOnTouchListener(new View.OnTouchListener (){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					btncancel.setBackgroundResource(R.drawable.buttons_purple_onclick);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					btncancel.setBackgroundResource(R.drawable.buttons_purple);
				}
				return false;
			}

		});
		// Mirrors the Back key: cancels the current request before leaving for FeedBack, or for
		// AllaTor_Pyramid when ec is set.
		btncancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				if (!ec){
					ReportRegistration.this.ncs.cancelConnection();
					Intent mainIntent1 = new Intent(ReportRegistration.this,
							FeedBack.class);
					startActivity(mainIntent1);
					ReportRegistration.this.finish();
				}
				else if (ec){
					ReportRegistration.this.ncs.cancelConnection();
					ec = false;
					Intent mainIntent1 = new Intent(ReportRegistration.this,AllaTor_Pyramid.class);
					startActivity(mainIntent1);
					ReportRegistration.this.finish();
				}
			}
		});
		}
	
	public void loading(){
		// Polls ncs.myData every two seconds on a new thread; after the fourth empty poll, about
		// eight seconds, it reports timeout.
		Thread thread = new Thread(new Runnable(){
			public void run() {				
				Bundle data = new Bundle();
				Message msg = new Message();

				boolean gotdata = false;
				int load = 0;

				// The loop ends once gotdata is set, whether by a reply, by the timeout or by an
				// error after the reply arrived.
				while (gotdata == false) {
					try {
						Thread.sleep(2000);
						
						if (ncs.myData.size() > 0) {
							
										gotdata = true;
										 
										 // The first reply is split on ":--:"; each segment after
										 // the first is a ":-:" record whose first field names its
										 // kind.
										 String[] reg1 = ncs.myData.elementAt(0).toString().split(":--:");
										 for(int x=1;x<reg1.length;x++){											 
											 String[] temp1 = reg1[x].split(":-:");
											 
											 dbw.startDB(ReportRegistration.this, MY_DATABASE_NAME);
									    	c=dbw.readDB(MY_DATABASE_TABLE);
									   	// A PM record adds a promotion to t_Users and t_List under
									   	// one Position, one past the last row of t_Users or 0 when
									   	// that table is empty; a last Position of 4 gives 5.
									   	if (temp1[0].equals("PM")) {
									   		int num;
									   		
									   		if(c.getCount() == 0 ){
									   			num = 0;
									   			position1=num;
									   		}else{
									   			c.moveToLast();
									   			num = c.getInt(c.getColumnIndex("Position"));
									   			position1=num+1;
									   		}
									   					   			
											ContentValues initialValues = new ContentValues();
											initialValues.put("Position", position1);
											initialValues.put("PromoTitle", temp1[1]);
											initialValues.put("DateStart", "");
											initialValues.put("DateEnd", "");
											initialValues.put("Image", "");
											initialValues.put("PromoContent", temp1[2]);	
											dbw.db.insert(MY_DATABASE_TABLE, null, initialValues);	
											
											ContentValues initialValues1 = new ContentValues();
											initialValues1.put("Position", position1);
											initialValues1.put("PromoTitle", temp1[1]);
											initialValues1.put("PromoShop", "");
											initialValues1.put("Image", "");
											dbw.db.insert(MY_DATABASE_TABLE1, null, initialValues1);												
											
										}else if (temp1[0].equals("SU")) {
											// An SU record replaces t_SU with the URL from field 1
											// and the index from field 5, keeping the current
											// mall.
											dbw.executeSQL("DELETE FROM t_SU");
											ContentValues initialValues = new ContentValues();
											initialValues.put("settingurl", temp1[1]);
											initialValues.put("settingindex", temp1[5]);
											initialValues.put("mall", mall);
											dbw.db.insert(MY_DATABASE_TABLE3, null, initialValues);
										}
										c.close();
										dbw.closeDB();
										
										
									}
										

										// Success is read from the second ":-:" field of the whole
										// first reply, which must equal "1".
										String[] temp = ncs.myData.elementAt(0)
												.toString().split(":-:");
										// to Receive and Return from server ... 
										if (temp[1].equals("1")) {
											
											// On success it records the registration in t_Reg and
											// replaces the saved user details with what was sent.
											dbw.startDB(ReportRegistration.this, MY_DATABASE_NAME);
											ContentValues initialValues = new ContentValues();
											initialValues.put("RegStatus", "yes");
											initialValues.put("Regboolean", "true1");
											dbw.db.insert(MY_DATABASE_TABLE2, null, initialValues);
											
											ContentValues initialValues1 = new ContentValues();
											initialValues1.put("Name", name1);
											initialValues1.put("MobileNumber", mobile1);
											initialValues1.put("DOB", date1);
											initialValues1.put("Sex", sex);
											dbw.executeSQL("DELETE FROM t_UserInfo");
											dbw.db.insert(MY_DATABASE_TABLE5, null, initialValues1);												
											
											
											dbw.closeDB();
											data.putString("result", "done");
											msg.setData(data);
											replyHandler.sendMessage(msg);	
											
										}else {
											data.putString("result", "failed");
											msg.setData(data);
											replyHandler.sendMessage(msg);
										}
									}						
								

								// Counted once for each poll that gets past the check without an
								// error.
								if (++load == 4 && !gotdata) {
									gotdata = true;	
									data.putString("result", "timeout");
									msg.setData(data);
									replyHandler.sendMessage(msg);									
								}								
						}catch (Exception e) {
						e.printStackTrace();
						// An error after the reply arrived reports failure; an error before it
						// lets polling go on.
						if (gotdata) {
							data.putString("result", "failed");
							msg.setData(data);
							replyHandler.sendMessage(msg);
						}
					}
				}

				
			}

		});
		thread.start();
	}
}
