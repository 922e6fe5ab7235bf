/*
 * Shows one shop's categories and the images in each, fetched from a server whose URL, index and
 * mall come from the local t_SU table. onCreate sends a category request, and run2 polls for its
 * reply on a worker thread. run2 stores PM and SU records in SQLite through DatabaseWork and fills
 * the list adapter, then handler2 shows the list or an alert on the main thread. Tapping a
 * category sends a second request, polled the same way, whose image records fill thumbs and
 * vec_url; handler1 then shows the grid and downloads the images in the background. The back
 * button, grid taps and swipes move between list, grid and a single-image view, all reading the
 * shared thumbs vector and imageposition index.
 */
package com.allator.prangin_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Extends ListActivity so the category list is the activity's built-in ListView, filled through
 * setListAdapter and answered through onListItemClick.
 */
public class Catalog extends ListActivity{
	/**
	 * Second and third fields of each image triple in a category reply, one slot per image, sized
	 * by the triple count.
	 */
	private String[] description1,description2;
	/**
	 * Database opened through DatabaseWork. t_SU supplies the server settings read in onCreate,
	 * t_Users and t_List receive PM records, and t_TimeOut holds the screen timeout restored by
	 * the Quit menu item.
	 */
	private final String MY_DATABASE_NAME = "UserBD";
	private final String MY_DATABASE_TABLE = "t_Users";
	private final String MY_DATABASE_TABLE1 = "t_List";
	private final String MY_DATABASE_TABLE3 = "t_SU";
	private final String MY_DATABASE_TABLE4 = "t_TimeOut";
	/**
	 * dbw serves both polling threads and, for a category request, stays open from the tap until
	 * polling ends; dbw1 only reads the settings in onCreate.
	 */
	DatabaseWork dbw = new DatabaseWork();
	DatabaseWork dbw1 = new DatabaseWork();
	/**
	 * Connection for the category request; run2 polls its myData vector and reads only the first
	 * element.
	 */
	NetworkConnectionSimple network1;
	IconifiedTextListAdapter itla ;
	String params;
	/**
	 * Category names in the order they were added to itla, so a list position indexes straight
	 * into this vector in onListItemClick.
	 */
	Vector cat_name = new Vector();
	Cursor c1,c;
	/**
	 * The first three are filled from the first t_SU row; with no row they stay null, and the
	 * request strings carry the text null in their place.
	 */
	String settingurl,settingindex,imei,mall,shop,empty;
	/**
	 * Records of the category reply, split on the record separator.
	 */
	String[] gallery1;
	
	/**
	 * True while the grid or the single-image view is up; while true the back button steps back
	 * through the views, while false it closes the activity.
	 */
	boolean showing = false;
	/**
	 * Set by an ERROR record; after that run2 skips every later record and sends no further
	 * answer.
	 */
	boolean error = false;
	/**
	 * Position given to the next PM row: the Position of the last t_Users row plus one, or 0 when
	 * the table is empty.
	 */
	int position1;
	int cat_position;
	AlertDialog.Builder alertbox;
	GridView gv;
	ListView lv;
	/**
	 * Bitmaps of the open category, index-aligned with vec_url. A category reply fills it with
	 * placeholders and the download thread replaces them one by one. The grid, the single view,
	 * swipes and sharing all read it by index.
	 */
	Vector thumbs = new Vector();
	/**
	 * Image URL for each slot of thumbs, replaced by a new vector on every category reply.
	 */
	Vector vec_url = new Vector();
	ImageView iv;
	/**
	 * Index in thumbs of the image in the single view; grid taps set it and swipes move it within
	 * 0 to thumbs.size() - 1.
	 */
	int imageposition = 0;
	/**
	 * ll is the panel shown with the grid and rl the panel shown for a single image; their
	 * visibility tells the back button which view is up.
	 */
	LinearLayout ll;
	RelativeLayout rl;
	Button btnback,btnmainmenu,btnshare;
	TextView txtof;
	Bundle extras;
	ProgressDialog dialog;
	byte[] bb;
	Bitmap bm;
	private ViewFlipper viewFlipper;
	/**
	 * Fling limits in pixels and pixels per second: at least 120 px across, no more than 250 px of
	 * vertical drift and at least 200 px/s horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	/**
	 * Size of thumbs, refreshed when an image is opened and on each fling, used for the n of m
	 * counter.
	 */
	int numberofimages;
	int[] image_arr;
    /**
     * Sets up the views, animations and adapter and reads the server settings from t_SU. It then
     * sends the category request and starts run2 behind a modal progress dialog. The listeners set
     * here drive sharing, leaving, and stepping back through the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
		// Device ID, sent as one field of every request; reading it needs the READ_PHONE_STATE
		// permission.
		imei =  mTelephonyMgr.getDeviceId();
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewgalery);
		
		iv = (ImageView) this.findViewById(R.id.iv_gallery);
		btnback = (Button) this.findViewById(R.id.btn_back);
		btnmainmenu = (Button) this.findViewById(R.id.btn_mainmenu);
		txtof = (TextView) this.findViewById(R.id.txtof);
		ll = (LinearLayout) this.findViewById(R.id.ll_gv);
		rl = (RelativeLayout) this.findViewById(R.id.cal_sv2);
		gv = (GridView) this.findViewById(R.id.gridview);
		viewFlipper = (ViewFlipper) this.findViewById(R.id.ViewFlipper);
		btnshare = (Button) this.findViewById(R.id.btnshare);

		lv = this.getListView();
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		// Fed every touch from dispatchTouchEvent, so swipes reach MyGestureDetector whichever
		// child view is touched.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		itla= new IconifiedTextListAdapter(this);
		network1 = new NetworkConnectionSimple();
		// A fresh empty vector, so run2 sees a size of 0 until a reply is stored in it.
		network1.myData = new Vector();
		
		extras = getIntent().getExtras();
	    if(extras !=null)
	    {
	    	// Shop name passed by the caller; it is the last field of the category request and
	    	// stays null without extras.
	    	shop= extras.getString("shopname");
	    }
	    dbw1.startDB(this, MY_DATABASE_NAME);
		c1 = dbw1.readDB(MY_DATABASE_TABLE3);

		try
		{
			// Only the first row is read; an exception while reading is logged and the fields keep
			// whatever they held.
			if(c1.getCount() != 0) 
			{
				c1.moveToFirst();
				settingurl = c1.getString(c1.getColumnIndex("settingurl"));
				settingindex = c1.getString(c1.getColumnIndex("settingindex"));
				mall = c1.getString(c1.getColumnIndex("mall"));
			}
		}catch(Exception ex)
		{
			android.util.Log.d("ERROR", ex.getMessage() );
		}
		c1.close();
		dbw1.closeDB();
		network1.initialize(settingurl);	
		
		// Request fields are joined with :-:, so mall m, index 3 and shop s give
		// RSC:-:m:-:ID:-:3:-:s, with ID the device ID.
		params = "RSC:-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+shop;
		network1.setParams(params);
		
		dialog = new ProgressDialog(this);
	    dialog.setMessage("Loading...");
	    dialog.setCancelable(false);
	    // The dialog cannot be cancelled and stays up until handler2 dismisses it, which it does
	    // on every message it receives.
	    dialog.show();
		 // Polling runs off the main thread because run2 sleeps and writes to the database.
		 Thread thread=new Thread(run2);
	     thread.start();
	     
	     // Saves the bitmap shown in the single view as a JPEG at quality 100 to a fixed file on
	     // external storage, overwriting any earlier copy. It then offers the file with a line of
	     // text through a chooser. If writing fails, the error is printed and the chooser still
	     // opens.
	     btnshare.setOnClickListener(new OnClickListener() 
	 	{
			public void onClick(View v) 
			{
				try{
					File file = new File("/sdcard/image4.jpg");
					if(!file.exists()){
						file.createNewFile();
					}
					
					BitmapFactory.Options options=new BitmapFactory.Options();
					options.inTempStorage=new byte[8 * 1024];
					
					Bitmap bmd = (Bitmap)thumbs.get(imageposition);
						
					bmd.compress(CompressFormat.JPEG, 100, new FileOutputStream(file));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
		    	 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
   			 emailIntent.setType("plain/text");
   			 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\nDownload ExampleMall app to your mobile at http://getexamplemall.example/");
   			
   			 emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
   			 
   			 // The attachment is the same fixed path written above, passed as a file URI.
   			 emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/image4.jpg"));
	    	
   	    	startActivity(Intent.createChooser(emailIntent, "Share photo.."));
	     }         	    	
	   });	      
	     
		    // Returns RESULT_OK to the caller and closes, from any view.
		    btnmainmenu.setOnClickListener(new OnClickListener() 
		    {
				public void onClick(View v) 
				{
					setResult(Activity.RESULT_OK);
					finish();
				}
		    });
		    
		    // Swaps the pressed and normal backgrounds on touch down and up. Returning false
		    // leaves the event unconsumed, so the click listener still fires.
		    btnmainmenu.setOnTouchListener(new OnTouchListener() 
		 	{
				public boolean onTouch(View v, MotionEvent event) 
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						btnmainmenu.setBackgroundResource(R.drawable.mainmenu_onclick);
					}
					else if(event.getAction()==MotionEvent.ACTION_UP)
					{
						btnmainmenu.setBackgroundResource(R.drawable.mainmenu);
					}
					return false;
				}
		    });
		    
	     // Steps back one view: from the single image to the grid, from the grid to the category
	     // list, and from the list out of the activity.
	     btnback.setOnClickListener(new OnClickListener() 
		    {
				public void onClick(View v) 
				{
					if(showing==true)
					{
						if(rl.getVisibility() == View.GONE)
						{
							ll.setVisibility(View.GONE);
							iv.setImageBitmap(null);
							lv.setVisibility(View.VISIBLE);
							showing = false;
							// Leaving the grid empties thumbs. A category reply adds its
							// placeholders with add, so without this the next category's images
							// would follow the old ones.
							thumbs.clear();
						}
						else
						{
							// Leaving the single view restores the grid's buttons: main menu
							// shown, share hidden.
							rl.setVisibility(View.GONE);
							ll.setVisibility(View.VISIBLE);
							btnmainmenu.setVisibility(View.VISIBLE);
							btnshare.setVisibility(View.GONE);
						}
					}
					else if(showing==false)finish();
						
				}
		    });
	    
	    // Same pressed-state swap as the main menu button.
	    btnback.setOnTouchListener(new OnTouchListener() 
	 	{
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnback.setBackgroundResource(R.drawable.btnback_onclick);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					btnback.setBackgroundResource(R.drawable.btnback);
				}
				return false;
			}
	    });
    }
    
    /**
     * Two items, Quit with id 0 and Cancel with id 1, with qwerty shortcuts a and b; MenuChoice
     * dispatches on these ids.
     */
    private void CreateMenu(Menu menu) 
	 {
	 	menu.setQwertyMode(true);
	 	menu.add(0, 0, 0, "Quit").setAlphabeticShortcut('a');
	 	menu.add(0, 1, 1, "Cancel").setAlphabeticShortcut('b');
	 }
	 
	 /**
	  * Returns true for the two ids added by CreateMenu and false for any other, leaving that item
	  * to the framework.
	  */
	 private boolean MenuChoice(MenuItem item) 
	 {
	 	switch (item.getItemId()) 
	 	{
		 	// Restores the screen-off timeout saved in t_TimeOut and empties that table. With no
		 	// saved row the timeout is left as it is. Writing system settings needs the WRITE_SETTINGS
		 	// permission.
		 	case 0:
		 		DatabaseWork dbwa = new DatabaseWork();
				dbwa.startDB(this, MY_DATABASE_NAME);//start
				
				Cursor c2 = dbwa.readDB(MY_DATABASE_TABLE4);
				String timeouta;
				int numtemp = 0;
				if(c2.getCount() != 0)
				{
					c2.moveToFirst();
					timeouta = c2.getString(c2.getColumnIndex("oldtime"));
					numtemp = Integer.parseInt(timeouta);
				}	
				c2.close();
				// The table is emptied in every case, so a later Quit finds no saved row and
				// leaves the timeout as it is.
				dbwa.executeSQL("DELETE FROM  " + MY_DATABASE_TABLE4);
				dbwa.closeDB();//close
			
				if (numtemp != 0)
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, numtemp);
		 		setResult(-3);
		 		finish();
		 		return true;	

		 	// Cancel does nothing beyond closing the menu.
		 	case 1:
		 		return true;

	 	}

	 	return false;
	 }
	 
	 /**
	  * Returning true lets the menu be shown.
	  */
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
	    
	/**
	 * The hardware back key closes the activity from any view, unlike the on-screen back button,
	 * which steps back one view at a time. The event still goes on to the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    		if(keyCode == KeyEvent.KEYCODE_BACK)
    		{
    			Log.d("this", "Back Button Pressed");
    			error=false;
    			finish();
    		}
    		return super.onKeyDown(keyCode, event);
	}
	 
	 /**
	  * Downloads an image over HTTP and decodes it. Any exception, such as a bad URL, a failed
	  * connection or an error status, gives the bundled empty drawable instead. Data that does not
	  * decode makes decodeStream return null, and that null is returned.
	  */
	 private Bitmap ImageOperations(String url) 
	 {
	 Bitmap bm;
	try {
		URL eurl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) eurl
				.openConnection();
		connection.setDoInput(true);
		connection.connect();
		BufferedInputStream input = new BufferedInputStream(connection
				.getInputStream());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// An 8 KB scratch buffer for decoding.
		options.inTempStorage = new byte[8 * 1024];

		bm = BitmapFactory.decodeStream(input, null, options);
		// Only a hint to the VM to collect garbage after each decode.
		System.gc();

	} catch (Exception e) {
		e.printStackTrace();
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.empty);					 
	}
	return bm;
		 }
	 
	 /**
	  * Encodes a bitmap as PNG bytes; PNG is lossless, so the quality argument has no effect.
	  */
	 public static byte[] convertBitmapToByte(Bitmap src) 
	 {
		  ByteArrayOutputStream os = new ByteArrayOutputStream();
		  src.compress(CompressFormat.PNG, 0 /*ignored for PNG*/, os);
		  return os.toByteArray();
		}

	 /**
	  * Worker for the category request. Every 2 seconds it checks network1.myData, and four empty
	  * checks, about 8 seconds, send timeout. Once data is there, each record of the first element
	  * is handled by its first field, and one message with the collected result goes to handler2.
	  */
	 Runnable run2 = new Runnable()
	    {
			public void run()
			{
				boolean gotdata = false;
		    	// polls for the response, giving up after four attempts
		    	int load = 0;
		    	// One Message and Bundle serve the whole run; each record type writes the result
		    	// key, so the last record that sets it wins.
		    	Message msg = new Message();
		    	Bundle data = new Bundle();
		    	
				while(gotdata == false)
				{
					 try
				      {
						 Thread.sleep(2000);
				     
				        if(network1.myData.size()>0)
				        {
				        	gotdata = true;
				        	// Records are separated by :--: and fields within a record by :-:.
				        	gallery1 = network1.myData.elementAt(0).toString().split(":--:");
				        	
				        	for (int x = 0; x < gallery1.length; x++) 
				  	      	{
				        		String[] tempa = gallery1[x].split(":-:");
				  	      	
				        		// The database is opened and t_Users read again for each record. A
				        		// PM record's Position therefore counts rows inserted by earlier
				        		// records. Both are closed after that record is read.
				        		dbw.startDB(Catalog.this, MY_DATABASE_NAME);
				  	      		c = dbw.readDB(MY_DATABASE_TABLE);
							
				  	      		// Tags are compared after trimming, except RSC below, which must
				  	      		// match exactly.
				  	      		if(tempa[0].trim().equals("ERROR"))
				  	      		{
				  	      			// An ERROR record answers at once with error; the check below
				  	      			// then skips this and every later record, and the final send
				  	      			// is suppressed.
				  	      			error=true;
				  	      			data.putString("result", "error");
				  			    	msg.setData(data);
				  			    	handler2.sendMessage(msg);	
				  	      		}
					  	     if(error==false)
					  	     {
			         	    	if(tempa[0].trim().equals("NU"))
			         	    	{
			         	    		data.putString("result", "empty");
						        	// Field 1 becomes the alert text; handler2 closes the activity
						        	// when that alert is dismissed.
						        	data.putString("message", tempa[1]);

			         	    	}
			         	    	else if (tempa[0].trim().equals("PM"))
			         	    	{
			         	    		// If t_Users already ends with Position 4, this record gets 5
			         	    		// in both tables.
			         	    		if(c.getCount()==0)
					     			{
					     				position1=0;
					     			}
					     			else
					     			{
					     				c.moveToLast();
					     				int num = c.getInt(c.getColumnIndex("Position"));
					     				position1 = num + 1;
					     			}        	
					     		
					     		//Insert data into Users	        			
					     			ContentValues initialValues = new ContentValues();
					     			initialValues.put("Position", position1);
					     			initialValues.put("PromoTitle", tempa[1]);
					     			initialValues.put("DateStart", "");
					     			initialValues.put("DateEnd","");
					     			initialValues.put("Image","");
					     			initialValues.put("PromoContent", tempa[2]);
					     			// The same Position and title go into t_Users and t_List, so
					     			// the two rows pair by Position.
					     			dbw.db.insert(MY_DATABASE_TABLE, null, initialValues);
					     		
					     		//Insert data into List     	        	
					     			ContentValues initialValues1 = new ContentValues();
					     			initialValues1.put("Position", position1);
					     			initialValues1.put("PromoTitle", tempa[1]);
					     			initialValues1.put("PromoShop", "");
					     			initialValues1.put("Image","");
					     			dbw.db.insert(MY_DATABASE_TABLE1, null, initialValues1);
			         	    	}
			         	    	else if(tempa[0].trim().equals("SU"))
			         	    	{
			         	    		// Replaces the stored settings with this record's fields 1 and
			         	    		// 5, keeping the current mall; the record needs at least six
			         	    		// fields. The in-memory settings are unchanged, so the new
			         	    		// values are read only in a later onCreate.
			         	    		dbw.executeSQL("DELETE FROM  " + MY_DATABASE_TABLE3);	
			         	    		
			         	    		ContentValues initialValues = new ContentValues();
						         	initialValues.put("settingurl", tempa[1]);
						         	initialValues.put("settingindex", tempa[5]);
						         	initialValues.put("mall", mall);
						         	dbw.db.insert(MY_DATABASE_TABLE3, null, initialValues);
			         	    	}
			         	    	else if(tempa[0].equals("RSC"))
			         	    	{
			         	    		// Fields after the tag come in pairs, name then image base
			         	    		// URL. For [RSC, Shoes, u, Bags, -] this gives Shoes with
			         	    		// u/1.jpg and Bags with the placeholder, since a base of one
			         	    		// character or less is not fetched. A pair missing its URL
			         	    		// throws inside the try and also keeps the placeholder.
			         	    		for(int a=1; a<tempa.length;a=a+2)
			         	    		{
			         	    			Bitmap bitmapOrg=BitmapFactory.decodeResource(getResources(), R.drawable.directory_empty);					 
										
			         	    			try{
												
			         	    				int i = a+1;
			         	    				if(tempa[i].length()>1) bitmapOrg = ImageOperations(tempa[a+1] + "/1.jpg");
											}catch(Exception e)
											{
												e.printStackTrace();
											}
											
		         	    				// data that does not decode keeps the placeholder too
		         	    				if (bitmapOrg == null) bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.directory_empty);
		         	    				// Each icon is scaled to exactly 60 by 60, ignoring aspect
		         	    				// ratio: a 120 by 80 image gets factors 0.5 and 0.75.
		         	    				int width = bitmapOrg.getWidth();
		         	    				int height = bitmapOrg.getHeight();
		         	    				int newWidth = 60;
		         	    				int newHeight = 60;

		         	    				// calculate the scale
		         	    				float scaleWidth = ((float) newWidth) / width;
		         	    				float scaleHeight = ((float) newHeight) / height;

		         	    				// createa matrix for the manipulation
		         	    				Matrix matrix = new Matrix();
		         	    				// resize the bit map
		         	    				matrix.postScale(scaleWidth, scaleHeight);

		         	    				// recreate the new Bitmap
		         	    				Bitmap resizedBitmap = Bitmap.createBitmap(
		         	    						bitmapOrg, 0, 0, width, height, matrix, true);
		         	    				BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);			        	                    
		         	    					
			        	                                                                  
			        	                // Name and icon are added in the same order, keeping
			        	                // cat_name aligned with the list positions; the title is
			        	                // padded with a line break on each side.
			        	                cat_name.addElement(tempa[a]);
			        	                itla.addItem(new IconifiedText("\n"+tempa[a]+"\n", bmd));
			        	              	
			         	    		}        	    		
			         	    		// Set for each category record; handler2 installs itla only
			         	    		// when the result is done.
			         	    		data.putString("result", "done");  
			         	    	} 
					  	     }
			        			    	// one answer for the whole reply, after its last record
			        			    	if (x == gallery1.length - 1 && !error) {
			        			    	msg.setData(data);
			        			    	handler2.sendMessage(msg);
			        			    	}
			         	    			  	         								
			    					// Closed per record, matching the open at the top of the loop.
			    					c.close();
			    					dbw.closeDB();
			        	}
				        }       	  
				 
				        // Counts polls; the fourth without data ends the loop with a timeout. Once
				        // data has arrived, gotdata is already true, so this cannot fire.
				        load++;
				        if(load == 4 && !gotdata)
					    {
				        	gotdata = true;
				   			data.putString("result", "timeout");
				        	msg.setData(data);
				        	handler2.sendMessage(msg);
				        	
					    }
				    }catch(Exception e)
							{	
								// Any exception in a poll or a record is printed and the loop goes
								// on; if gotdata was already set, the loop then ends without
								// answering.
								e.printStackTrace();
							}
				}
			}
	    };
	    
	    /**
	     * Created during construction on the main thread, so its messages are handled there and it
	     * may touch views. It dismisses the progress dialog on every message. It then installs the
	     * list on done, or on empty, timeout or error shows an alert that closes the activity.
	     */
	    private Handler handler2 = new Handler()
	    {
			public void handleMessage(Message msg) 
			{
				dialog.dismiss();
				// A missing result reads as an empty string and matches no branch, so a reply
				// without NU or category records only removes the dialog.
				String result = msg.getData().getString("result", "");
								
				if(result.equals("done"))
				{	
					setListAdapter(itla);
				}
				else if(result.equals("empty"))
				{
					 String message = msg.getData().getString("message");
					 	
					 	alertbox = new AlertDialog.Builder(Catalog.this);
						alertbox.setTitle("Alert!");
						alertbox.setMessage(message);
						alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() 
				    	{
							public void onClick(DialogInterface arg0, int arg1) 
							{
								finish();
															
							}
				    	});
						alertbox.show();
				}
				else if(result.equals("timeout"))
				{
					alertbox = new AlertDialog.Builder(Catalog.this);
					alertbox.setTitle("Alert!");
					alertbox.setMessage("Network Unavailable! Please check your connection and try again!");
					alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() 
			    	{
						public void onClick(DialogInterface arg0, int arg1) 
						{
							finish();
														
						}
			    	});
					alertbox.show();
				}
				else if(result.equals("error"))
				{
					alertbox = new AlertDialog.Builder(Catalog.this);
					alertbox.setTitle("Error!");
					alertbox.setMessage("An error occurred! Please try again!");
					alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() 
			    	{
						public void onClick(DialogInterface arg0, int arg1) 
						{
							finish();
														
						}
			    	});
					alertbox.show();
				}
			}
	    };
	    
		/**
		 * Requests the images of the tapped category. The position picks the name from cat_name,
		 * and the request repeats the category request's fields with the name appended. dbw is
		 * opened here on the main thread for the worker's inserts, and the worker closes it when
		 * polling ends.
		 */
		protected void onListItemClick(ListView l, View v, int position, long id) 
	    {
			super.onListItemClick(l, v, position, id);
			
			NetworkConnectionSimple network = new NetworkConnectionSimple();
		    network.initialize(settingurl);
		    String categoryname=cat_name.get(position).toString();
			
			params = "RSI:-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+shop+":-:"+categoryname;
			network.setParams(params);			
			
		    dialog = new ProgressDialog(this);
		    dialog.setMessage("Loading...");
		    dialog.setCancelable(false);
		    dialog.show();
		    
		    dbw.startDB(this, MY_DATABASE_NAME);
		 	Runnable run = new Runnable()
			{
				
				public void run()
				{
					// Counts the image triples of an image record, used to size the description
					// arrays.
					int total = 0;
					boolean gotdata = false;
			    	// polls for the response, giving up after four attempts
			    	int load = 0;
			    	Message msg = new Message();
			    	Bundle data = new Bundle();
			    	
					while(gotdata == false)
					{
						 try
					      {
							 // Same schedule as run2: a check every 2 seconds and a timeout after
							 // the fourth empty one.
							 Thread.sleep(2000);
					     
					        if(network.myData.size()>0)
					        {
					        	gotdata = true;
					        	String[] temp = network.myData.elementAt(0).toString().split(":--:");
					        	
					        	for (int i = 0; i< temp.length; i++) 
					  	      	{
					  	      		// Unlike run2, tags here are compared without trimming, and
					  	      		// the database stays open across all records.
					  	      		String[] temp1 = temp[i].split(":-:");
					  	      	
							     	// The cursor is re-read for each PM record, so the Position
							     	// counts rows this reply has already inserted.
							     	if (temp1[0].equals("PM"))
							     	{
							     		//Update position
							     		c = dbw.readDB(MY_DATABASE_TABLE);
							        	if(c.getCount()==0)
							     		{
							     			position1=0;
							     		}
							     		else
							     		{
							     			c.moveToLast();
							     			int num = c.getInt(c.getColumnIndex("Position"));
							     			position1 = num + 1;
							     		}        			
							     		//Insert data into Users	        			
							     			ContentValues initialValues = new ContentValues();
							     			initialValues.put("Position", position1);
							     			initialValues.put("PromoTitle", temp1[1]);
							     			initialValues.put("DateStart", "");
							     			initialValues.put("DateEnd","");
							     			initialValues.put("Image","");
							     			initialValues.put("PromoContent", temp1[2]);
							     			dbw.db.insert(MY_DATABASE_TABLE, null, initialValues);
							     		
							     		//Insert data into List     	        	
							     			ContentValues initialValues1 = new ContentValues();
							     			initialValues1.put("Position", position1);
							     			initialValues1.put("PromoTitle", temp1[1]);
							     			initialValues1.put("PromoShop", "");
							     			initialValues1.put("Image","");
							     			dbw.db.insert(MY_DATABASE_TABLE1, null, initialValues1);
							     			c.close();
					  	    			 }
					  	    			 else if(temp1[0].equals("SU"))
					  	    			 {
					  	    				// Replaces the stored settings as in run2, but without
					  	    				// a mall value.
					  	    				dbw.executeSQL("DELETE FROM  " + MY_DATABASE_TABLE3);	
					  	    				ContentValues initialValues = new ContentValues();
								         	initialValues.put("settingurl", temp1[1]);
								         	initialValues.put("settingindex", temp1[5]);
		
								         	
								         	dbw.db.insert(MY_DATABASE_TABLE3, null, initialValues);
					  	    			 }
					  	    			 else if(temp1[0].equals("NU"))
					  	    			 {
					  	    				 data.putString("result", "empty");
							     			 // Kept in a field because handler1 reads the alert
							     			 // text from empty, not from the message.
							     			 empty = temp1[1];
					  	    			 }
					  	    			 else
					  	    			 {
						  	    			// Any other tag is an image record whose fields after
						  	    			// the tag come in triples: URL base and two
						  	    			// descriptions. A record of 7 fields gives total 2,
						  	    			// from indices 1 and 4.
						  	    			for(int a=1; a<temp1.length;a=a+3)
						     				{
						     					total++;
						     				}
						     				cat_position = 0;
						     				description1 = new String[total];
					        		  		description2 = new String[total];
					        		  		System.out.println(total);
					        		  			int b=0;
					        		  			
					        		  			// Every slot starts as the directory placeholder and
					        		  			// is appended to thumbs, so the grid can show one
					        		  			// cell per image before any download.
					        		  			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.directory_empty);
					        		  			vec_url = new Vector();
					        		  			for (int x = 1; x < temp1.length; x=x+3) 
							  	      			{
					        		  				// The download URL is the URL base with -2.jpg
					        		  				// appended.
					        		  				vec_url.add(temp1[x] + "-2.jpg");
					        		  				thumbs.add(bm);
					        		  				
						        		        	// If the record ends partway through a triple, the
						        		        	// index throws, and both descriptions of that slot
						        		        	// become empty.
						        		        	try{
						        		        		description1[b]=temp1[x+1] ;
			        		  							description2[b]=temp1[x+2] ;
						        		        	}catch(Exception e)
						        		        	{
						        		        		e.printStackTrace();
						        		        		description1[b]="";
			        		  							description2[b]="";
						        		        	}
					        		  		
						        		        	b++;
							  	      			}
					        		  			
					        		  			data.putString("result", "done");
					  	    			 }
					  	      	}   
					        	// One message after all records; with no NU or image record, the
					        	// bundle has no result.
					        	msg.setData(data);
			    				handler1.sendMessage(msg);
					        }       	  
					 
					        load++;
					        if(load == 4 && !gotdata)
						    {
					        	gotdata = true;
					   			data.putString("result", "timeout");
					        	msg.setData(data);
					        	handler1.sendMessage(msg);
					        	
						    }	
						
						    if (gotdata) dbw.closeDB(); // the database stays open until the polling ends
					    }catch(Exception e)
								{	
									e.printStackTrace();
								}
					}
				}			
		    };
		    Thread thread=new Thread(run);
		    thread.start();
	    }
	   
	    /**
	     * Runs on the main thread like handler2 and dismisses the progress dialog first. On done
	     * it swaps the list for the grid. On timeout or empty it shows an alert and keeps the
	     * list, leaving the activity open.
	     */
	    private Handler handler1 = new Handler()
	    {
			public void handleMessage(Message msg) 
			{
				dialog.dismiss();
				// a reply with only inbox or settings records has no result
				String result = msg.getData().getString("result", "");
				
				if(result.equals("done"))
				{	
					// The grid tap listener is set before the grid is shown.
					gridview_onclick();
					lv.setVisibility(View.GONE);
					ll.setVisibility(View.VISIBLE);
					// This first adapter shows the placeholders at once.
					gv.setAdapter(new ImageAdapter(Catalog.this));
					// Downloads each image in slot order off the main thread, writing into thumbs
					// by index. A null decode keeps the placeholder, and a failed download stores
					// the empty drawable.
					Thread thread=new Thread(new Runnable(){
						public void run()
						{
							for(int x=0; x<vec_url.size();x++)
							{
								try{
									System.out.println(vec_url.get(x).toString());
									Bitmap bm= ImageOperations(vec_url.get(x).toString());
	        		  				
	        		  				if(bm!=null)thumbs.setElementAt(bm, x);
								}catch(Exception e)
			        		  	{
			        		  			e.printStackTrace();
			        		  	}
							}
			        		
		
							// Views may only change on the main thread, so the grid adapter is
							// rebuilt there once every download has finished.
							runOnUiThread(new Runnable() 
			    			{
								public void run()  
								{
									gv.setAdapter(new ImageAdapter(Catalog.this));
									
								}					    				    				
			    			});
						}
					});
					thread.start();
					
					// Makes the back button return to the list instead of closing.
					showing = true;
				}
				else if(result.equals("timeout"))
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(Catalog.this);
					
					dialog.setTitle("Alert!");
					dialog.setMessage("Network unavailable. Please check your connection and try again!");
					// A null listener makes OK only dismiss the alert.
					dialog.setNeutralButton("OK", null); 
					lv.setVisibility(View.VISIBLE);
					dialog.show();
					
				}
				else if(result.equals("empty"))
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(Catalog.this);
					dialog.setTitle("Alert!");
					dialog.setMessage(empty);
					dialog.setNeutralButton("OK", null); 
					lv.setVisibility(View.VISIBLE);
					dialog.show();
				}
			}
	    }; 
	    
	    
	    /**
	     * Grid adapter over thumbs: one cell per bitmap, read at draw time, so a new adapter picks
	     * up replaced bitmaps.
	     */
	    public class ImageAdapter extends BaseAdapter 
		{
		    private Context mContext;

		    public ImageAdapter(Context c) 
		    {
		        mContext = c;
		    }

		    public int getCount() 
		    {
		        // The cell count is the size of thumbs whenever the grid asks.
		        return thumbs.size() ;
		    }

		    public Object getItem(int position) 
		    {
		        // No item object or id is provided; the grid's click listener works from the
		        // position alone.
		        return null;
		    }

		    public long getItemId(int position) 
		    {
		        return 0;
		    }
		    
		    // create a new ImageView for each item referenced by the Adapter
		    public View getView(int position, View convertView, ViewGroup parent) 
		    {
		        ImageView imageView;
		        // A recycled cell is reused as is; only a new cell gets the white background, 95
		        // by 165 size, center crop and padding.
		        if (convertView == null) 
		        {  // if it's not recycled, initialize some attributes
		            imageView = new ImageView(mContext);
		            imageView.setBackgroundColor(Color.WHITE);
		            imageView.setLayoutParams(new GridView.LayoutParams(95, 165));
		            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		            imageView.setPadding(8, 20, 8, 15);
		           
		        } 
		        else  
		        {
		            imageView = (ImageView) convertView;
		        }
		        
		        imageView.setImageBitmap((Bitmap) thumbs.get(position));
		        return imageView;
		    }
		}
		
		/**
		 * Installs the grid tap listener, which switches to the single-image view for the tapped
		 * cell and shows that image scaled up from its thumbnail.
		 */
		public void gridview_onclick()
	    {
	    	gv.setOnItemClickListener(new OnItemClickListener() 
	    	{
	    	    public void onItemClick(AdapterView<?> a, View v, int c, long d) 
	    	    {
	    	    	ll.setVisibility(View.GONE);
	    	    	rl.setVisibility(View.VISIBLE);
	    	    	btnmainmenu.setVisibility(View.GONE);
	    	    	btnshare.setVisibility(View.VISIBLE);
	    	    	
	    	    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    	    	
	    			int newWidth1 = display.getHeight();
	    			int newHeight1 = display.getWidth();
	    			
	    			System.out.println(newWidth1+":_:"+newHeight1);
	    			System.out.println(c);
	    			 // The cell position c is the index into thumbs.
	    			 Bitmap thumbnail=(Bitmap)thumbs.get(c);
	    			 
	    	    	int width = thumbnail.getWidth();
	    			int height = thumbnail.getHeight();
	    			// Integer division rounds the target down to a whole multiple of the thumbnail
	    			// size, so the scale below is a whole number. A display height of 800 and a
	    			// 60-pixel-wide thumbnail give 60*(800/60) = 780, a factor of 13. The target
	    			// width comes from the display height and the target height from the display
	    			// width. The two factors can differ, so the aspect ratio is kept only when
	    			// they match. A thumbnail larger than that display dimension keeps a factor of
	    			// 1.
	    			newWidth1 = width*Math.max(1, newWidth1/width);
	    			newHeight1 = height*Math.max(1, newHeight1/height);
	    			
	    			// calculate the scale
	    			float scaleWidth = ((float) newWidth1) / width;
	    			float scaleHeight = ((float) newHeight1) / height;

	    			// createa matrix for the manipulation
	    			Matrix matrix = new Matrix();
	    			// resize the bit map
	    			matrix.postScale(scaleWidth, scaleHeight);

	    			// recreate the new Bitmap
	    			Bitmap resizedBitmap = Bitmap.createBitmap(
	    					thumbnail, 0, 0, width, height, matrix, true);
	    	    	// Drawn as the view's background, enlarged from the thumbnail bitmap.
	    	    	iv.setBackgroundDrawable(new BitmapDrawable(resizedBitmap));	
	    	    	numberofimages = thumbs.size();
	    	    	imageposition=c;
	    	    	// The counter is one-based: opening the third of ten images shows 3 of 10.
	    	    	txtof.setText((imageposition+1)+" of "+numberofimages);
	   	    	 }
	    	 });
	    }
		
		/**
		 * Steps through thumbs in the single-image view on horizontal swipes.
		 */
		class MyGestureDetector extends SimpleOnGestureListener 
		{
			/**
			 * Acts only while the flipper is shown and there are at least two images. A swipe with
			 * more than 250 px of vertical drift is ignored. Moving from 400 to 200 px across at
			 * over 200 px/s counts as right to left and shows the next image; the reverse shows
			 * the previous one. At either end the swipe does nothing, and false is returned in
			 * every case.
			 */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
			{
				numberofimages = thumbs.size(); 
				if(viewFlipper.isShown()&&numberofimages>1)
				{
					 try 
					 {
							if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
									return false;
								
							//right to left swipe
							if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
							{
								System.out.println("imageposition = "+imageposition);
								
								if(imageposition<numberofimages-1)
								{
									viewFlipper.setInAnimation(slideLeftIn);
									viewFlipper.setOutAnimation(slideLeftOut);
									viewFlipper.showNext();
									imageposition++;
									// The new image is scaled the same way as on a grid tap.
									Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
									
									int newWidth1 = display.getHeight();
					    			int newHeight1 = display.getWidth();
					    			Bitmap thumbnail=(Bitmap)thumbs.get(imageposition);
					    			 
					    	    	int width = thumbnail.getWidth();
					    			int height = thumbnail.getHeight();
					    			newWidth1 = width*Math.max(1, newWidth1/width);
					    			newHeight1 = height*Math.max(1, newHeight1/height);
					    			
					    			// calculate the scale
					    			float scaleWidth = ((float) newWidth1) / width;
					    			float scaleHeight = ((float) newHeight1) / height;

					    			// createa matrix for the manipulation
					    			Matrix matrix = new Matrix();
					    			// resize the bit map
					    			matrix.postScale(scaleWidth, scaleHeight);

					    			// recreate the new Bitmap
					    			Bitmap resizedBitmap = Bitmap.createBitmap(
					    					thumbnail, 0, 0, width, height, matrix, true);
					    	    	iv.setBackgroundDrawable(new BitmapDrawable(resizedBitmap));	
					    	    	
					    	    	txtof.setText((imageposition+1)+" of "+numberofimages);
								}
							 }  
							else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
							{
								System.out.println("imageposition = "+imageposition);
								
								if(imageposition>0)
								{								  
									viewFlipper.setInAnimation(slideRightIn);
									viewFlipper.setOutAnimation(slideRightOut);
									viewFlipper.showPrevious();
									imageposition--;
									Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
									
									int newWidth1 = display.getHeight();
					    			int newHeight1 = display.getWidth();
					    			Bitmap thumbnail=(Bitmap)thumbs.get(imageposition);
					    			 
					    	    	int width = thumbnail.getWidth();
					    			int height = thumbnail.getHeight();
					    			newWidth1 = width*Math.max(1, newWidth1/width);
					    			newHeight1 = height*Math.max(1, newHeight1/height);
					    			
					    			// calculate the scale
					    			float scaleWidth = ((float) newWidth1) / width;
					    			float scaleHeight = ((float) newHeight1) / height;

					    			// createa matrix for the manipulation
					    			Matrix matrix = new Matrix();
					    			// resize the bit map
					    			matrix.postScale(scaleWidth, scaleHeight);

					    			// recreate the new Bitmap
					    			Bitmap resizedBitmap = Bitmap.createBitmap(
					    					thumbnail, 0, 0, width, height, matrix, true);
					    	    	iv.setBackgroundDrawable(new BitmapDrawable(resizedBitmap));	
					    	    	
					    	    	txtof.setText((imageposition+1)+" of "+numberofimages);
								}
							 }
						} 
					 	catch (Exception e) 
					 	{
							// ignored
						}
				}
				return false;
			}
		
		}
		
		/**
		 * Every event goes through normal dispatch first, so buttons and lists still work, and
		 * then to the gesture detector, whose result is returned in place of super's.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent e) 
		{
			super.dispatchTouchEvent(e);
			return gestureDetector.onTouchEvent(e);
		}
		
		   /**
	     * Removes all characters except digits and letters, after lower-casing.
	     */
	    public String shopKey(String data)
	    {
	    	char datachar;
	    	String s = data.toLowerCase();
	    	String returnData = "";
	    	
	    	// Keeps only ASCII a to z and 0 to 9: Café 21! gives caf21, and an empty string gives
	    	// an empty string.
	    	for(int x=0;x<s.length();x++)
	    	{
	    		datachar = s.charAt(x);
	    		
	    		switch(datachar)
	    		{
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
	    			case 'a':
	    			case 'b':
	    			case 'c':
	    			case 'd':
	    			case 'e':
	    			case 'f':
	    			case 'g':
	    			case 'h':
	    			case 'i':
	    			case 'j':
	    			case 'k':
	    			case 'l':
	    			case 'm':
	    			case 'n':
	    			case 'o':
	    			case 'p':
	    			case 'q':
	    			case 'r':
	    			case 's':
	    			case 't':
	    			case 'u':
	    			case 'v':
	    			case 'w':
	    			case 'x':
	    			case 'y':
	    			case 'z': returnData = returnData + s.charAt(x);break;
	    		}
	    	}
	    	return returnData;
	    }
}
