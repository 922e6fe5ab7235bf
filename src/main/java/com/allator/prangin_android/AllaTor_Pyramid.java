/*
 * Main menu screen of the mall app. On creation it lays out nine navigation buttons and saves the
 * device's screen-off timeout before replacing it with -1. It then creates the local SQLite
 * tables, seeds the settings and timeout rows, and, if a network is connected, starts a background
 * check against the configured server. The background runnable polls two NetworkConnectionSimple
 * requests and passes an update-available or timeout result to a main-thread Handler that shows a
 * dialog; it also stores any returned registration data. Leaving through the Quit menu item or the
 * Back key reads the saved timeout back, clears its table and restores the system setting.
 */
package com.allator.prangin_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class AllaTor_Pyramid extends Activity {
	/**
	 * Shared by onCreate and the startUpCheck thread; each user opens the database with startDB
	 * and closes it again with closeDB around its own work.
	 */
	DatabaseWork dbw				= new DatabaseWork();
	/**
	 * Table names used in readDB calls, inserts and DELETE statements; the matching CREATE TABLE
	 * statements are in onCreate.
	 */
	private final String MY_DATABASE_TABLE 	= "t_Users";
	private final String MY_DATABASE_TABLE1 = "t_List";
	private final String MY_DATABASE_TABLE2 = "t_Reg";
	private final String MY_DATABASE_TABLE3 = "t_SU";
	private final String MY_DATABASE_TABLE4 = "t_TimeOut";
	private final String MY_DATABASE_TABLE5 = "t_UserInfo";
	private final String MY_DATABASE_NAME 	= "UserBD";
	/**
	 * System screen-off timeout read in onCreate before it is overwritten. It is stays 0 if the
	 * read fails, and it is stored as oldtime only when t_TimeOut is empty.
	 */
	int screenTimeoutMillis;
	NetworkInfo wifi;
	NetworkInfo mobile;
	ConnectivityManager connMgr;
	/**
	 * Device identifier sent as the third field of both startup requests.
	 */
	String imei;
	NetworkConnectionSimple network		= new NetworkConnectionSimple();
	NetworkConnectionSimple network1	= new NetworkConnectionSimple();
	String version;
	/**
	 * Defaults for the server URL, index and mall code. They are written to t_SU only on first
	 * run; afterwards onCreate replaces them with the stored row.
	 */
	String settingurl					= "http://www.mallapp.example/mobile/index.php";
	String settingindex					= "0";
	String mall							= "prangin";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which layout_mainmenu calls next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		layout_mainmenu();
		connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo can return null for a network type the device lacks, which is why the
		// connectivity test below checks each value for null.
		wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);       
		// Reading the device id requires the READ_PHONE_STATE permission.
		imei = mTelephonyMgr.getDeviceId();
		
		try {
			// If the setting cannot be read, screenTimeoutMillis keeps 0. A saved oldtime of 0
			// makes both restore paths leave the system setting untouched.
			screenTimeoutMillis = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch ( Exception e){ 
			Log.d("ERROR", e.getLocalizedMessage()); 
		}
		
		try {
			// Creates an empty file at a fixed path; any failure is only printed.
			File file_sdcard_tmp = new File("/sdcard/image.jpg");
			file_sdcard_tmp.createNewFile();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Overwrites the timeout on every start, which needs WRITE_SETTINGS. The previous value
		// was read above so it can be saved in t_TimeOut below.
		Settings.System.putInt(getContentResolver(), 
	            Settings.System.SCREEN_OFF_TIMEOUT, -1);
		
        // Every table uses IF NOT EXISTS, so repeated launches keep existing rows.
        dbw.startDB(this, MY_DATABASE_NAME);
        dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_DirectoryID (DirectoryID TEXT);");
        dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_DirectoryImage (DirectoryName TEXT, Image BLOB, Date TEXT);");
        dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_Users (Position INTEGER, PromoTitle TEXT, DateStart TEXT, DateEnd TEXT, Image LONGBLOB, PromoContent TEXT);");
        dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_List (Position INTEGER, PromoTitle TEXT, PromoShop TEXT, Image LONGBLOB);");
        dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_Reg (RegStatus TEXT, Regboolean TEXT);");
        dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_SU (settingurl TEXT, settingindex TEXT, mall TEXT);");
        dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_TimeOut (oldtime TEXT, newtime TEXT);");
        dbw.executeSQL("CREATE TABLE IF NOT EXISTS t_UserInfo (Name TEXT, MobileNumber TEXT, DOB TEXT, Sex TEXT);");
        
        // Seeds t_SU with the defaults only when it is empty, so stored values survive later
        // launches.
        Cursor settingCursor = dbw.readDB(MY_DATABASE_TABLE3);  	
        if(settingCursor.getCount() < 1){
        	ContentValues initialValues = new ContentValues();
            initialValues.put("settingurl", settingurl);
            initialValues.put("settingindex", settingindex);
            initialValues.put("mall", mall);

        	dbw.db.insert(MY_DATABASE_TABLE3, null, initialValues);
        }
        settingCursor.close();
    	
        // Inserts only when t_TimeOut is empty, which keeps the first saved value if an earlier
        // run never cleared it. Example: the user's timeout is 30000; the first launch saves 30000
        // and sets -1. If the process dies and the app starts again, it reads -1, but the kept row
        // still restores 30000.
        Cursor timeOutCursor = dbw.readDB(MY_DATABASE_TABLE4);  	
        if(timeOutCursor.getCount() < 1){
        	ContentValues initialValues = new ContentValues();
            // The int goes into a TEXT column; the exit paths read it back with getString and
            // Integer.parseInt.
            initialValues.put("oldtime", screenTimeoutMillis);
            initialValues.put("newtime", "-1");

            dbw.db.insert(MY_DATABASE_TABLE4, null, initialValues);
        }
        timeOutCursor.close();
        
    	// Loads the stored settings into the fields that startUpCheck uses to build its requests.
    	// If no row exists, the defaults stay.
    	Cursor settingValuesCursor = dbw.readDB(MY_DATABASE_TABLE3);
		try{
        	if(settingValuesCursor.getCount()!=0){
        		settingValuesCursor.moveToFirst();
        		settingurl = settingValuesCursor.getString(settingValuesCursor.getColumnIndex("settingurl"));
        		settingindex = settingValuesCursor.getString(settingValuesCursor.getColumnIndex("settingindex"));
        		mall = settingValuesCursor.getString(settingValuesCursor.getColumnIndex("mall"));
        	}
		} catch (Exception e) {
			Log.d("ERROR", e.getMessage()); 
		} 
		settingValuesCursor.close();
		// Closed before the thread starts; the thread reopens dbw itself if it needs to write.
		dbw.closeDB();
		
		// && binds tighter than ||, so the check passes when either network is non-null, available
		// and connected. Otherwise no startup check runs and no dialog can appear.
		if (wifi != null && wifi.isAvailable() && wifi.isConnected()||
				mobile != null && mobile.isAvailable() && mobile.isConnected()){
    		Thread thread = new Thread(startUpCheck);
    		thread.start();
        }
		
		// Both helpers copy raw resources into private storage once per install.
		insertShop();
		insertCategory();
	}
	
	//Insert MallShop
	private void insertShop(){
		// Copies R.raw.mallshop into mallshop.txt in the app's files directory only when that file
		// is absent. It reads the resource one byte at a time into a ByteArrayBuffer that grows
		// from 50 bytes, then writes it out in one call. Because createNewFile runs first, the
		// file exists even if the copy throws, and later launches skip it.
		String dir = getFilesDir().toString();
		File file = new File(dir + "/mallshop.txt");
	    if(!file.exists()) {
	       try {
	    	   file.createNewFile();
	    	   InputStream is = this.getResources().openRawResource(R.raw.mallshop);
        	   BufferedInputStream bis = new BufferedInputStream(is);
        	   ByteArrayBuffer baf = new ByteArrayBuffer(50);
        	   int current = 0;       
			   while ((current = bis.read()) != -1)
	           {                       
	               baf.append((byte) current);
	           }
			   bis.close();
			   FileOutputStream fos = new FileOutputStream(file);
			   fos.write(baf.toByteArray());
			   fos.close();
	       } catch (IOException e) { e.printStackTrace(); }
	    } else System.out.println("File exist!");
    }
	
	//Insert Category
	private void insertCategory(){
		// Same one-time copy as insertShop, for R.raw.mallcategory into mallcategory.txt.
		String dir = getFilesDir().toString();
		File file = new File(dir + "/mallcategory.txt");
	    if(!file.exists()) {
	       try {
	    	   file.createNewFile();
	    	   InputStream is = this.getResources().openRawResource(R.raw.mallcategory);
        	   BufferedInputStream bis = new BufferedInputStream(is);
        	   ByteArrayBuffer baf = new ByteArrayBuffer(50);
        	   int current = 0;       
			   while ((current = bis.read()) != -1)
	           {                       
	               baf.append((byte) current);
	           }
			   bis.close();
			   FileOutputStream fos = new FileOutputStream(file);
			   fos.write(baf.toByteArray());
			   fos.close();
	       } catch (IOException e) { e.printStackTrace(); }
	    } else System.out.println("File exist!");
    }
	
    private void CreateMenu(Menu menu)
    {
        // Qwerty mode makes the alphabetic shortcuts 'a' and 'b' respond to letter keys.
        menu.setQwertyMode(true);

        // Item ids 0 and 1 are the values MenuChoice switches on.
        MenuItem pro = menu.add(0, 0, 0,"Quit");
        pro.setAlphabeticShortcut('a');
        MenuItem help = menu.add(0, 1, 1,"Cancel");
        help.setAlphabeticShortcut('b');
    }

    private boolean MenuChoice(MenuItem item)
    {
        // Quit (id 0) restores the screen timeout exactly as the Back key handler does and then
        // finishes. Cancel (id 1) only consumes the selection. Any other id returns false so
        // default handling continues.
        switch (item.getItemId())
        {
            case 0:
            	DatabaseWork dbw1 = new DatabaseWork();
            	dbw1.startDB(this, MY_DATABASE_NAME);
    	        Cursor timeOutCursor = dbw1.readDB(MY_DATABASE_TABLE4);
    	        // Stays 0 when t_TimeOut is empty, and in that case the system setting is not
    	        // written.
    	        int numtemp = 0;
    	        if(timeOutCursor.getCount()!=0){
    	        	timeOutCursor.moveToFirst();	  
            		numtemp = Integer.parseInt(timeOutCursor.getString(timeOutCursor.getColumnIndex("oldtime")));
    	        }
    	        timeOutCursor.close();
    	        // Clearing the row lets the next onCreate save a fresh oldtime.
    	        dbw1.executeSQL("DELETE FROM "+MY_DATABASE_TABLE4);
    	        dbw1.closeDB();
            	if (numtemp != 0)
            	Settings.System.putInt(getContentResolver(), 
        	            Settings.System.SCREEN_OFF_TIMEOUT, numtemp); 
        	    this.finish();
        	    return true;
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
    
    public void btnFeedback()
    {
    	// The touch listener swaps in the pressed image on ACTION_DOWN and restores it on
    	// ACTION_UP. It returns false so the event continues and the click listener still fires.
    	// The click opens FeedBack and finishes this screen.
    	final Button btnfeedback = (Button) findViewById(R.id.btn_feedback);
    	btnfeedback.setOnTouchListener (new View.OnTouchListener() { 
    		  public boolean onTouch (View v, MotionEvent event) {
    		    if (event.getAction () == MotionEvent.ACTION_DOWN) {
    		      btnfeedback.setBackgroundResource(R.drawable.feedback_onclick);
    		    } else if (event.getAction () == MotionEvent.ACTION_UP) {
    		      btnfeedback.setBackgroundResource(R.drawable.feedback);
    		   }
    		    return false;
    		  }
    	});
    	btnfeedback.setOnClickListener(new View.OnClickListener() {
    		  public void onClick(View v) {
    			  Intent mainIntent = new Intent(AllaTor_Pyramid.this, FeedBack.class);
    			  AllaTor_Pyramid.this.startActivity(mainIntent);
    			  AllaTor_Pyramid.this.finish();
    		  }
    	});
    }
    
    public void layout_mainmenu() {
    	// Must come before the button methods, since each one finds its Button by id in this
    	// layout.
    	setContentView(R.layout.main_menu);
    	btnMallInfo();
    	btnFeedback();
    	btnFindMall();
    	btnPromotion();
    	btnEvent();
    	btnECoupon();
    	btnInbox();
    	btnFloorPlan();
    	btnDirectory();
    }
    
    // Asks the server for a newer app version and for stored registration data
    private Runnable startUpCheck = new Runnable() {
	    // Builds both requests first, then polls them one after the other. Each loop sleeps 3 s
	    // and looks at the first element of myData; after three empty polls (about 9 s) it stops.
	    // A reply is split on ":--:", and its first part is split on ":-:". Field 0 echoes the
	    // command and field 1 equal to "1" means success. Example: "UA:-:1:--:x" gives ["UA","1"],
	    // so "got" is sent.
	    public void run() {
	    	 try {
	             PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	             // If the lookup fails, version stays null and the request ends in the text
	             // "null".
	             version = packageInfo.versionName;
	         } catch (PackageManager.NameNotFoundException e) {
	             Log.e("Version", "Package name not found", e);
	         }
	    	NetworkConnectionSimple ncs = new NetworkConnectionSimple();
	    	ncs.initialize(settingurl);
	    	// Fields are joined with ":-:", e.g. UA, mall, imei, settingindex, version in that
	    	// order.
	    	String params = "UA:-:" + mall + ":-:" + imei + ":-:" + settingindex + ":-:" + version;
	    	ncs.setParams(params);
	    	
	    	NetworkConnectionSimple ncs1 = new NetworkConnectionSimple();
	    	ncs1.initialize(settingurl);
	    	ncs1.setParams("CHKU:-:" + mall + ":-:" + 
	    				imei + ":-:" + settingindex);
	    	// One Message and Bundle serve both loops, and the first loop sends at most one
	    	// message.
	    	Message msg = new Message();
	    	Bundle data = new Bundle();
	    	boolean gotdata = false;
	    	int load_time = 0;
	    	while(!gotdata){
	    		try{
	    			Thread.sleep(3000);
	    			if(ncs.myData.size()>0){
	    				String[] tmp1 = ncs.myData.elementAt(0).toString().split(":--:");
	    				tmp1 = tmp1[0].split(":-:");
	    				// Only a UA reply with flag "1" reaches the handler. Any other reply ends
	    				// the loop with no message.
	    				if(tmp1[0].equals("UA")){
	    					if(tmp1[1].equals("1")){
	    						data.putString("result", "got");
	    						msg.setData(data);
	    						startUpCheckHandler.sendMessage(msg);
	    					}
	    				}
	    				gotdata = true;
	    			}
		    		load_time++;
		    		// The !gotdata test stops a reply that arrives on the third poll from also
		    		// being reported as a timeout.
		    		if(load_time==3 && !gotdata){
		    			data.putString("result", "timeout");
		    			msg.setData(data);
		    			startUpCheckHandler.sendMessage(msg);
		    			gotdata = true;
		    			Log.e("Result", "Network Unavailable!");
		    		}
	    		} catch(Exception e){
	    			e.printStackTrace(); 
	    			// Any exception, including an interrupted sleep, ends the loop without
	    			// notifying the handler.
	    			gotdata = true;
	    		}
	    	}
	    	
	    	gotdata = false;
	    	load_time = 0;
	    	while(!gotdata){
	    		try{
	    			Thread.sleep(3000);
	    			if(ncs1.myData.size()>0){
	    				String[] tmp1 = ncs1.myData.elementAt(0).toString().split(":--:");
	    				tmp1 = tmp1[0].split(":-:");
	    				if(tmp1[0].equals("CHKU")){
	    					// The length test ensures indexes 2 to 5 exist. Example:
	    					// "CHKU:-:1:-:n:-:d:-:s:-:m" has six fields and stores Name=n, DOB=d,
	    					// Sex=s, MobileNumber=m.
	    					if(tmp1[1].equals("1") && tmp1.length > 5){
	    						dbw.startDB(AllaTor_Pyramid.this, MY_DATABASE_NAME);
	    						// Both tables are emptied first, so each holds a single row after
	    						// the insert.
	    						dbw.executeSQL("DELETE FROM " + MY_DATABASE_TABLE5);
	    						dbw.executeSQL("DELETE FROM " + MY_DATABASE_TABLE2);
	    						ContentValues initialValues = new ContentValues();
	    				        initialValues.put("RegStatus", "yes");
	    				        initialValues.put("Regboolean", "true1");
	    				        dbw.db.insert(MY_DATABASE_TABLE2, null, initialValues);
	    						ContentValues initialValues1 = new ContentValues();
	    						initialValues1.put("Name", tmp1[2]);
	    						initialValues1.put("MobileNumber", tmp1[5]);
	    						initialValues1.put("DOB", tmp1[3]);
	    						initialValues1.put("Sex", tmp1[4]);
	    						dbw.db.insert(MY_DATABASE_TABLE5, null, initialValues1);
	    						dbw.closeDB();
	    					}
	    				}
	    				gotdata = true;
	    			}
		    		load_time++;
		    		// In this loop a timeout updates the bundle and logs, but sends nothing, so no
		    		// dialog follows.
		    		if(load_time==3){
		    			data.putString("result", "timeout");
		    			msg.setData(data);
		    			gotdata = true;
		    			Log.e("Result", "Network Unavailable!");
		    		}
	    		} catch(Exception e){
	    			e.printStackTrace(); 
	    			gotdata = true;
	    		}
	    	}
	    }
    };
    
    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread where dialogs can be shown. "got" offers a download whose Yes button opens a browser
     * page and finishes this screen; "timeout" shows a notice.
     */
    private Handler startUpCheckHandler = new Handler(){
    	public void handleMessage(Message msg){
    		String result = msg.getData().getString("result");
    		if(result.equals("got")){
    			Log.e("Result", "Got Update!");
    			AlertDialog.Builder builder = new AlertDialog.Builder(AllaTor_Pyramid.this);
    			builder.setTitle("Info!");
    			builder.setMessage("There is a newer version, do you want to download?");
    			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://get.mallapp.example/"));
		    			startActivity(i);
		    			AllaTor_Pyramid.this.finish();
    				}
    			});
    			builder.setNegativeButton("No", null);
    			builder.show();
    		} else if(result.equals("timeout")){
    			try{
    				Log.e("Result", "TimeOut!");
			    	AlertDialog.Builder builder = new AlertDialog.Builder(AllaTor_Pyramid.this);
			    	builder.setTitle("Info!");
			    	builder.setMessage("Connection timeout! Please try again!");
			    	builder.setNeutralButton("Ok", null);
			    	// Any exception from building or showing the timeout dialog is ignored.
			    	builder.show();
    		    } catch (Exception e) {}
    		}
    	}
    };
	
	public void btnMallInfo()
    {
        // Same pressed-image and navigate-then-finish pattern as btnFeedback, opening MallInfo.
        final Button btnmallinfo = (Button) findViewById(R.id.btn_mallinfo);
        btnmallinfo.setOnTouchListener (new View.OnTouchListener() { 
   		  public boolean onTouch (View v, MotionEvent event) {
   		    if (event.getAction () == MotionEvent.ACTION_DOWN) {
   		      btnmallinfo.setBackgroundResource(R.drawable.mallinfo_onclick);
   		    } else if (event.getAction () == MotionEvent.ACTION_UP) {
   		      btnmallinfo.setBackgroundResource(R.drawable.mallinfo);
   		   }
   		    return false;
   		  }
    	});
        btnmallinfo.setOnClickListener(new View.OnClickListener() {
      		  public void onClick(View v) {
      			  Intent mainIntent = new Intent(AllaTor_Pyramid.this, MallInfo.class);
      			  AllaTor_Pyramid.this.startActivity(mainIntent);
				  AllaTor_Pyramid.this.finish();
      		  }
      	}); 
    }
	
	public void btnFindMall()
    {
        // Pressed-image handling as in btnFeedback; the click then goes through OpenMap.
        final Button btnfindmall = (Button) findViewById(R.id.btn_findmall);
        btnfindmall.setOnTouchListener (new View.OnTouchListener() { 
   		  public boolean onTouch (View v, MotionEvent event) {
   		    if (event.getAction () == MotionEvent.ACTION_DOWN) {
   		      btnfindmall.setBackgroundResource(R.drawable.malllocator_onclick);
   		    } else if (event.getAction () == MotionEvent.ACTION_UP) {
            	btnfindmall.setBackgroundResource(R.drawable.malllocator);
   		   }
   		    return false;
   		  }
    	});
		btnfindmall.setOnClickListener(new View.OnClickListener() {
      		  public void onClick(View v) {
                // Resets the normal image before leaving, since the click can arrive without the
                // listener's ACTION_UP swap being seen.
                btnfindmall.setBackgroundResource(R.drawable.malllocator);	  
    			OpenMap();
			  }
		});
    }
	
	/**
	 * Any Throwable from starting FindMall is swallowed. In that case finish is skipped and the
	 * menu stays open.
	 */
	public void OpenMap() {
        try
        {
        	Intent mapIntent = new Intent(this,FindMall.class);
        	startActivity(mapIntent);
            finish();                      
        }
        catch(Throwable t)
        {}
    }
	
	public void btnPromotion(){
		// Same pattern as btnFeedback, opening Promotion.
		final Button btnpromo = (Button) findViewById(R.id.btn_promo);
		btnpromo.setOnTouchListener (new View.OnTouchListener() {
	  		  public boolean onTouch (View v, MotionEvent event) {
	  		    if (event.getAction () == MotionEvent.ACTION_DOWN) {
	  		      btnpromo.setBackgroundResource(R.drawable.promo_onclick);
	  		    } else if (event.getAction () == MotionEvent.ACTION_UP) {
	           	  btnpromo.setBackgroundResource(R.drawable.promo);
	  		   }
	  		    return false;
	  		  }
	  	});
		btnpromo.setOnClickListener(new View.OnClickListener() {
      		  public void onClick(View v) {
      			  Intent intent1 = new Intent(AllaTor_Pyramid.this, Promotion.class);
				  AllaTor_Pyramid.this.startActivity(intent1);
				  AllaTor_Pyramid.this.finish();
			  }
		});
	}
	
	public void btnEvent(){
		// Same pattern as btnFeedback, opening Event.
		final Button btnevent = (Button) findViewById(R.id.btn_event);
		btnevent.setOnTouchListener (new View.OnTouchListener() {
	  		  public boolean onTouch (View v, MotionEvent event) {
	  		    if (event.getAction () == MotionEvent.ACTION_DOWN) {
	  		      btnevent.setBackgroundResource(R.drawable.event_onclick);
	  		    } else if (event.getAction () == MotionEvent.ACTION_UP) {
	           	  btnevent.setBackgroundResource(R.drawable.event);
	  		   }
	  		    return false;
	  		  }
	  	});
		btnevent.setOnClickListener(new View.OnClickListener() {
      		  public void onClick(View v) {
      			  Intent intent1 = new Intent(AllaTor_Pyramid.this, Event.class);
				  AllaTor_Pyramid.this.startActivity(intent1);
				  AllaTor_Pyramid.this.finish();
			  }
		});
	}
	
	public void btnECoupon(){
		// Same pattern as btnFeedback, opening ECoupon.
		final Button btnecoupon = (Button) findViewById(R.id.btn_ecoupon);
		btnecoupon.setOnTouchListener (new View.OnTouchListener() {
	  		  public boolean onTouch (View v, MotionEvent event) {
	  		    if (event.getAction () == MotionEvent.ACTION_DOWN) {
	  		      btnecoupon.setBackgroundResource(R.drawable.ecoupon_onclick);
	  		    } else if (event.getAction () == MotionEvent.ACTION_UP) {
	           	  btnecoupon.setBackgroundResource(R.drawable.ecoupon);
	  		   }
	  		    return false;
	  		  }
	  	});
		btnecoupon.setOnClickListener(new View.OnClickListener() {
      		  public void onClick(View v) {
      			  Intent intent1 = new Intent(AllaTor_Pyramid.this, ECoupon.class);
				  AllaTor_Pyramid.this.startActivity(intent1);
				  AllaTor_Pyramid.this.finish();
			  }
		});
	}
	
	public void btnInbox(){
		// Same pattern as btnFeedback, opening Inbox.
		final Button btninbox = (Button) findViewById(R.id.btn_inbox);
		btninbox.setOnTouchListener (new View.OnTouchListener() {
	  		  public boolean onTouch (View v, MotionEvent event) {
	  		    if (event.getAction () == MotionEvent.ACTION_DOWN) {
	  		      btninbox.setBackgroundResource(R.drawable.inbox_onclick);
	  		    } else if (event.getAction () == MotionEvent.ACTION_UP) {
	           	  btninbox.setBackgroundResource(R.drawable.inbox);
	  		   }
	  		    return false;
	  		  }
	  	});
		btninbox.setOnClickListener(new View.OnClickListener() {
      		  public void onClick(View v) {
      			  Intent intent1 = new Intent(AllaTor_Pyramid.this, Inbox.class);
				  AllaTor_Pyramid.this.startActivity(intent1);
				  AllaTor_Pyramid.this.finish();
			  }
		});
	}
	
	public void btnFloorPlan(){
		// Same pattern as btnFeedback, opening FloorPlan.
		final Button btnfp = (Button) findViewById(R.id.btn_floor);
		btnfp.setOnTouchListener (new View.OnTouchListener() {
	  		  public boolean onTouch (View v, MotionEvent event) {
	  		    if (event.getAction () == MotionEvent.ACTION_DOWN) {
	  		      btnfp.setBackgroundResource(R.drawable.floorplan_onclick);
	  		    } else if (event.getAction () == MotionEvent.ACTION_UP) {
	           	  btnfp.setBackgroundResource(R.drawable.floorplan);
	  		   }
	  		    return false;
	  		  }
	  	});
		btnfp.setOnClickListener(new View.OnClickListener() {
      		  public void onClick(View v) {
      			  Intent intent1 = new Intent(AllaTor_Pyramid.this, FloorPlan.class);
				  AllaTor_Pyramid.this.startActivity(intent1);
				  AllaTor_Pyramid.this.finish();
			  }
		});
	}
	
	public void btnDirectory(){
		// Same pattern as btnFeedback, opening Directory.
		final Button btndir = (Button) findViewById(R.id.btn_directory);
		btndir.setOnTouchListener (new View.OnTouchListener() {
	  		  public boolean onTouch (View v, MotionEvent event) {
	  		    if (event.getAction () == MotionEvent.ACTION_DOWN) {
	  		      btndir.setBackgroundResource(R.drawable.directory_onclick);
	  		    } else if (event.getAction () == MotionEvent.ACTION_UP) {
	           	  btndir.setBackgroundResource(R.drawable.directory);
	  		   }
	  		    return false;
	  		  }
	  	});
		btndir.setOnClickListener(new View.OnClickListener() {
      		  public void onClick(View v) {
      			  Intent intent1 = new Intent(AllaTor_Pyramid.this, Directory.class);
				  AllaTor_Pyramid.this.startActivity(intent1);
				  AllaTor_Pyramid.this.finish();
			  }
		});
	}

	@Override
	public boolean onKeyDown(int nKeyCode, KeyEvent key) {
		// Back follows the same restore steps as the Quit item: it reads oldtime, clears
		// t_TimeOut, writes the value back when it is non-zero, then finishes. The key event is
		// still passed to super afterwards.
		if (nKeyCode == KeyEvent.KEYCODE_BACK) { 
			Log.d("this", "Back Button Pressed");
			DatabaseWork dbw1 = new DatabaseWork();
			dbw1.startDB(this, MY_DATABASE_NAME);
	        Cursor timeOutCursor = dbw1.readDB(MY_DATABASE_TABLE4);
	        int numtemp = 0;
	        if(timeOutCursor.getCount()!=0){
	        	timeOutCursor.moveToFirst();	  
        		numtemp = Integer.parseInt(timeOutCursor.getString(timeOutCursor.getColumnIndex("oldtime")));
	        }
	        timeOutCursor.close();
	        dbw1.executeSQL("DELETE FROM "+MY_DATABASE_TABLE4);
	        dbw1.closeDB();
	        // Prints the value about to be restored; 0 means nothing was saved and the setting
	        // will not be written.
	        System.out.println(numtemp);
        	if (numtemp != 0)
        	Settings.System.putInt(getContentResolver(), 
    	            Settings.System.SCREEN_OFF_TIMEOUT, numtemp); 
    	    this.finish();
		}
		return super.onKeyDown(nKeyCode, key);
	}
	
}
