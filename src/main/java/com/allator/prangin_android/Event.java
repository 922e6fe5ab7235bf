/*
 * Lists events fetched page by page from a configured server and shows one event's detail, which
 * can be shared by mail or saved to the local database. On creation it reads the server URL, index
 * and mall from the t_SU table and sends a list request through one NetworkConnectionSimple. A
 * background thread then polls that connection's myData until a reply arrives or four polls pass,
 * and handler1 installs the adapter or shows an alert on the UI thread. Tapping a row switches the
 * same screen into detail mode: a second connection requests that event, a polling Runnable parses
 * the reply into event3, and handler2 fills the detail views. Fields such as event1, event3,
 * imageBytes, page and dialogoff are shared between the UI thread and these worker threads, and
 * reply text is split on ':--:' between records and ':-:' between fields.
 */
package com.allator.prangin_android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class Event extends ListActivity implements View.OnClickListener {
	Button btnback,btnmainmenu,btnprevious,btnnext,btnprevious1,btnnext1,btnshare,btnbookmark;
	TextView title,valid,content;
	RelativeLayout scrollView;
	/**
	 * Bytes of the image tied to the event in detail view, read by the share and bookmark buttons.
	 * ImageOperations overwrites it with the PNG bytes of each picture it downloads, and the
	 * detail setup replaces it with a 39x39 default icon when the event has no image URL, so its
	 * content depends on which of these ran last.
	 */
	byte[] imageBytes;
	ImageView imageView;
	ListView listView;
	Drawable image;
	
	/**
	 * Tag of list requests and list records: it starts the params string of a page request and is
	 * matched against the first field of each record. DATATYPE2 takes its place in the detail
	 * request.
	 */
	private final String DATATYPE = "E4U";
	private final String DATATYPE2 = "ED2U";
	
	/**
	 * Either "list" or "description"; the back button handlers check it to choose between leaving
	 * the activity and returning from detail view to the list.
	 */
	String status = "list";
	/**
	 * event1 holds the records of the current page; event2 holds the fields of the record being
	 * parsed in loading(); event3 holds the fields of the detail reply, and eventtmp those of the
	 * selected list record.
	 */
	String[] event1;
	String[] event2;
	String[] event3;
	String[] eventtmp;
	String temp,temp2,imei,params,mall,settingurl,settingindex;
	/**
	 * page is the 1-based page number sent as the last request field; currentPosition is the index
	 * into event1 of the event in detail view; position1 is the Position value for the next row
	 * inserted into t_Users and t_List.
	 */
	int page = 1,currentPosition,position1;
	/**
	 * network carries list requests and is replaced with a new instance on each page change;
	 * network1 carries detail requests and is reused, with its myData reset before each new
	 * request so the poll waits for a fresh reply.
	 */
	NetworkConnectionSimple network = new NetworkConnectionSimple();
	NetworkConnectionSimple network1 = new NetworkConnectionSimple();
	/**
	 * dbw is opened by the list polling thread and by the bookmark button; dbw1 reads the settings
	 * in onCreate.
	 */
	DatabaseWork dbw = new DatabaseWork();
	private final String MY_DATABASE_NAME = "UserBD";
	private final String MY_DATABASE_TABLE = "t_Users";
	private final String MY_DATABASE_TABLE1 = "t_List";
	private final String MY_DATABASE_TABLE3 = "t_SU";
	private final String MY_DATABASE_TABLE4 = "t_TimeOut";
	
	TableLayout tableLayout;
	
	Cursor usersCursor,settingsCursor;
    IconifiedTextListAdapter itla;
    Context context;
    AlertDialog.Builder alertbox;
    Bitmap bitmap;
    String url_tmp;
    ProgressDialog dialog;  
    /**
     * Set once the user leaves the screen. A polling thread checks it before it starts, loading()
     * checks it before reporting a timeout, and bookmarking is skipped while it is set.
     */
    boolean dialogoff = false;
    DatabaseWork dbw1 = new DatabaseWork();
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.event);
    	tableLayout = (TableLayout) findViewById(R.id.rl_01);

        btnback = (Button) this.findViewById(R.id.btn_back);
        btnnext1 = (Button) this.findViewById(R.id.promo_next);
        btnprevious1 = (Button) this.findViewById(R.id.promo_previous);
        btnnext1.setOnClickListener(this);
        btnprevious1.setOnClickListener(this);
        
        listView = getListView();
        
        dbw1.startDB(Event.this, MY_DATABASE_NAME);
		settingsCursor = dbw1.readDB(MY_DATABASE_TABLE3);
    	try {
    		// With an empty t_SU table settingurl, settingindex and mall keep their initial null
    		// values.
    		if (settingsCursor.getCount() == 0) {
	    		
	    	} else {
	    		settingsCursor.moveToFirst();
	    		settingurl = settingsCursor.getString(settingsCursor.getColumnIndex("settingurl"));
	    		settingindex = settingsCursor.getString(settingsCursor.getColumnIndex("settingindex"));
	    		mall = settingsCursor.getString(settingsCursor.getColumnIndex("mall"));
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	settingsCursor.close();
        dbw1.closeDB();
        
        // The list connection is initialized with the server URL before setParams and before
        // loading() starts polling its myData.
        network.initialize(settingurl);
        
        dialog = new ProgressDialog(this) ;  
        alertbox = new AlertDialog.Builder(this);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);  
        dialog.show();  
        
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
	    // The device id becomes the third request field.
	    imei = mTelephonyMgr.getDeviceId();
        
        // Request fields are joined with ':-:'; for page 2 the string is E4U:-:<mall>:-:<device
        // id>:-:<settingindex>:-:2.
        params = DATATYPE+":-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+page;
        
        network.setParams(params);
        // loading() returns at once; its thread sleeps two seconds before the first poll, so the
        // adapter created on the next line is normally in place before the thread adds rows to it.
        loading();
        itla = new IconifiedTextListAdapter(this);
        
        btnMainMenu();
        
        btnback.setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
			// In list mode back closes both connections and returns to AllaTor_Pyramid; dialogoff
			// is set so a list poll still running does not raise its timeout alert after the
			// activity ends. onListItemClick later replaces this listener.
			if (status == "list") {
				network.closeConnection();
		        network.cancelConnection();
		        network1.closeConnection();
		        network1.cancelConnection();
		        dialogoff = true;
				Intent mainIntent = new Intent(Event.this, AllaTor_Pyramid.class);
	            Event.this.startActivity(mainIntent);
	            Event.this.finish();
			}
        }
      });
        
        // Swaps the pressed and normal backgrounds; returning false leaves the touch unconsumed,
        // so the click listener still runs.
        btnback.setOnTouchListener(new Button.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnback.setBackgroundResource(R.drawable.btnback_onclick);
					}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					btnback.setBackgroundResource(R.drawable.btnback);
					}
				return false;
			}
    		
    	});
        
    }
    
    public void onClick(View v) {
        if (v == btnnext1) {
        	// A full page has exactly 10 records, and only then can another page follow; with 7
        	// records on screen the press does nothing. A fresh adapter and connection are built
        	// so the new page neither adds to nor reuses the previous one.
        	if (event1.length==10) {
        		itla = new IconifiedTextListAdapter(this);
		        page++;
		        network = new NetworkConnectionSimple();
		        network.initialize(settingurl);
		        
		        dialog = new ProgressDialog(this) ;  
		        alertbox = new AlertDialog.Builder(this);
		        dialog.setMessage("Loading...");
		        dialog.setCancelable(false);
		        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
		        dialog.show();  
		        
				TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
			    imei = mTelephonyMgr.getDeviceId();
        
		        params = DATATYPE+":-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+page;
        
		        network.setParams(params);
		        loading();
        	}
        } else if (v == btnprevious1) {
        	// Page 1 has no predecessor; otherwise the page number drops by one and the request is
        	// rebuilt the same way as for the next button.
        	if (page>1) {
	        	itla = new IconifiedTextListAdapter(this);
	        	page--;
		        network = new NetworkConnectionSimple();
		        network.initialize(settingurl);
		        
		        dialog = new ProgressDialog(this) ;  
		        alertbox = new AlertDialog.Builder(this);
		        dialog.setMessage("Loading...");
		        dialog.setCancelable(false);
		        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
		        dialog.show();  
		        
				TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
			    imei = mTelephonyMgr.getDeviceId();
        
		        params = DATATYPE+":-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+page;
        
		        network.setParams(params);
		        loading();
        	}
        }
    }
    
    /**
     * Builds the options menu with two items whose ids 0 and 1 are the cases handled in
     * MenuChoice; qwerty mode makes the letter shortcuts a and b the active ones.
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

    /**
     * Dispatches an options item by id, returning true for the two known ids and false otherwise
     * so the framework can handle the rest.
     */
    private boolean MenuChoice(MenuItem item)
    {
        switch (item.getItemId()) {
    	// Restores the screen-off timeout saved in t_TimeOut and clears that table. With no saved
    	// row, nothing is written.
    	case 0:
    		//set back to old time
	    	DatabaseWork dbw1 = new DatabaseWork();
    		dbw1.startDB(Event.this, MY_DATABASE_NAME);
    		Cursor c2 = dbw1.readDB(MY_DATABASE_TABLE4);
    		
    		int numtemp = 0;
    		
    		if (c2.getCount() == 0) {
    			
    		} else {
		    	c2.moveToFirst();
		    	String tempstring = c2.getString(c2.getColumnIndex("oldtime"));
		    	numtemp = Integer.parseInt(tempstring);
    		}
    		
    		c2.close();
    		dbw1.executeSQL("DELETE FROM "+MY_DATABASE_TABLE4);
    		dbw1.closeDB();
    		
    		ContentResolver cResolver = getContentResolver();
	    	int timeout = numtemp;
	    	// A zero, which is what a missing row leaves, keeps the system timeout unchanged.
	    	if (timeout != 0)
	    	Settings.System.putInt(cResolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
	    	
    		dialogoff = true;
    		finish();
    		
            return true;
        // Cancel only consumes the selection and changes nothing.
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
     * Finds the main-menu button and attaches its handlers; called from onCreate after
     * setContentView, since findViewById needs the inflated layout.
     */
    public void btnMainMenu() {
    	btnmainmenu = (Button) this.findViewById(R.id.btn_mainmenu);  
        
        btnmainmenu.setOnClickListener(new Button.OnClickListener() {
        // Leaves for AllaTor_Pyramid from either mode, closing both connections and setting
        // dialogoff so a poll that has not begun returns at once and the list poll skips its
        // timeout alert.
        public void onClick(View v) {
        	network.closeConnection();
	        network.cancelConnection();
	        network1.closeConnection();
	        network1.cancelConnection();
	        dialogoff = true;
			Intent mainIntent = new Intent(Event.this, AllaTor_Pyramid.class);
	        Event.this.startActivity(mainIntent);
	        Event.this.finish();
        }
      });
        
        btnmainmenu.setOnTouchListener(new Button.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btnmainmenu.setBackgroundResource(R.drawable.mainmenu_onclick);
					}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					btnmainmenu.setBackgroundResource(R.drawable.mainmenu);
					}
				return false;
			}
    		
    	});
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){    
        // Closes both connections, opens AllaTor_Pyramid and finishes whatever the mode, then
        // passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	Log.d("this","Back Button Pressed");
        	network.closeConnection();
	        network.cancelConnection();
	        network1.closeConnection();
	        network1.cancelConnection();
	        Intent mainIntent = new Intent(Event.this, AllaTor_Pyramid.class);
	        Event.this.startActivity(mainIntent);
	        finish();
	        // Within this handler dialogoff is only set when the last progress dialog reports
	        // progress 0.
	        if (dialog.getProgress() == 0) {
		        network.closeConnection();
		        network.cancelConnection();
		        network1.closeConnection();
		        network1.cancelConnection();
		        dialogoff = true;
	        }
        }
		return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Closes both connections and marks dialogoff, then closes dbw and usersCursor; exceptions
     * from closing, such as usersCursor still being null when no list reply was parsed, are
     * printed and ignored.
     */
    public void onFinish() {
	    network.closeConnection();
        network.cancelConnection();
        network1.closeConnection();
        network1.cancelConnection();
        dialogoff = true;
    	try
     	{
    		dbw.closeDB();
    		usersCursor.close();
    	} 
     	catch(Exception e)
     	{
     		e.printStackTrace();
     	}
	}
    
    /**
     * Starts a worker thread that polls network.myData every two seconds for the list reply. The
     * first element is parsed into rows for itla, and PM and SU records are written to the
     * database on the way. One Message with result done, empty or timeout then goes to handler1,
     * which touches the views on the UI thread. Four empty polls, about eight seconds, count as a
     * timeout.
     */
    public void loading() {
		Thread thread =  new Thread(new Runnable(){  
			public void run() {  
				boolean gotdata=false; 
		    	Bundle data = new Bundle();
	    		Message msg = new Message();
	    		int load = 0;
	    		final String[] shown = event1; // the records of the page on screen
	    		
	    		// The activity is being left, so no reply is awaited.
	    		if (dialogoff)
				return;
	    		
				while(gotdata==false) {  
					try {  
						Thread.sleep(2000);  
						if (network.myData.size() > 0)  
						{  
							gotdata = true; 
							temp = network.myData.elementAt(0).toString();
							
							
							// Records are separated by ':--:' and fields inside a record by ':-:';
							// neither separator contains the other, so splitting on one leaves the
							// other intact.
							event1 = temp.split(":--:");
							dbw.startDB(Event.this, MY_DATABASE_NAME);
							usersCursor = dbw.readDB(MY_DATABASE_TABLE);
							// Each record is dispatched on its first field: DATATYPE rows go into
							// the list, PM rows are stored, SU rows replace the settings, and
							// other tags such as NU add nothing.
							for (int i=0 ; i<event1.length ; i++) {
								event2 = event1[i].split(":-:");
								
								if (event2[0].equals(DATATYPE)) {
									// The list text is field 1, a blank line, then field 4.
									temp2 = ""+event2[1]+"\n\n"+event2[4];
									if (event2[3].equals("")) {
										Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), 
					                    		R.drawable.inbox_event_unread);
					             		
					             		int width = bitmapOrg.getWidth();
					                    int height = bitmapOrg.getHeight();
					                    // Width and height are scaled to 60 independently, so the
					                    // aspect ratio is not kept: a 120x90 icon gets factors 0.5
					                    // and about 0.667 and comes out 60x60.
					                    int newWidth = 60;
					                    int newHeight = 60;
					
					                    // calculate the scale
					                    float scaleWidth = ((float) newWidth) / width;
					                    float scaleHeight = ((float) newHeight) / height;
					
					                    // create a matrix for the manipulation
					                    Matrix matrix = new Matrix();
					                    // resize the bit map
					                    matrix.postScale(scaleWidth, scaleHeight);
					
					                    // recreate the new Bitmap
					                    Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
					                              width, height, matrix, true);
					             		BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
					                	
					             		itla.addItem(new IconifiedText(temp2, bmd));
									} else {
										// Field 3 is the base URL of the event pictures; the list
										// uses 1.jpg from it and the detail view 4.jpg. The
										// download runs on this worker thread and also overwrites
										// imageBytes.
										String url_tmp = event2[3]+"/1.jpg";
										Bitmap bitmapOrg = ImageOperations(url_tmp);
										if (bitmapOrg == null) bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.inbox_event_unread); // a failed download shows the no-image icon
					
										int width = bitmapOrg.getWidth();
					                    int height = bitmapOrg.getHeight();
					                    int newWidth = 60;
					                    int newHeight = 60;
					
					                    // calculate the scale
					                    float scaleWidth = ((float) newWidth) / width;
					                    float scaleHeight = ((float) newHeight) / height;
					
					                    // create a matrix for the manipulation
					                    Matrix matrix = new Matrix();
					                    // resize the bit map
					                    matrix.postScale(scaleWidth, scaleHeight);
					
					                    // recreate the new Bitmap
					                    Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
					                              width, height, matrix, true);
					             		BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
					                	image = bmd;
					         
									    itla.addItem(new IconifiedText(temp2, image));
									}
								} else if (event2[0].equals("PM")) {
									usersCursor.close(); // read again to count the rows of earlier PM records
									usersCursor = dbw.readDB(MY_DATABASE_TABLE);
									// Position grows from the last row: with rows ending at
									// Position 4 the new one gets 5, and an empty table starts at
									// 0.
									if (usersCursor.getCount()==0) {
			    	                	position1 = 0;
									} else {
										usersCursor.moveToLast();
										int num = usersCursor.getInt(usersCursor.getColumnIndex("Position"));
										position1 = num+1;
									}
				    	            
									// A PM record is stored without dates or image in both t_Users
									// and t_List under the same Position, so the two tables stay
									// paired by that value.
									ContentValues initialValues = new ContentValues();
				    	            initialValues.put("Position", position1);
				    	            initialValues.put("PromoTitle", event2[1]);
				    	            initialValues.put("DateStart", "");
				    	            initialValues.put("DateEnd", "");
				    	            initialValues.put("Image","");
				    	            initialValues.put("PromoContent", event2[2]);
				    	            dbw.db.insert(MY_DATABASE_TABLE, null, initialValues);
				    	            
				    	            ContentValues initialValues1 = new ContentValues();
				    	            initialValues1.put("Position", position1);
				    	            initialValues1.put("PromoTitle", event2[1]);
				    	            initialValues1.put("PromoShop","");
				    	            initialValues1.put("Image", "");
				    	            dbw.db.insert(MY_DATABASE_TABLE1, null, initialValues1);
								} else if (event2[0].equals("SU")) {
									
									try {
										// An SU record replaces the settings row: field 1 becomes
										// the server URL and field 5 the index, while mall is
										// kept. The new values are read on the next onCreate; this
										// session keeps the ones already loaded.
										dbw.executeSQL("DELETE FROM "+MY_DATABASE_TABLE3);
										ContentValues initialValues = new ContentValues();
							            initialValues.put("settingurl", event2[1]);
							            initialValues.put("settingindex", event2[5]);
							            initialValues.put("mall", mall);
							            dbw.db.insert(MY_DATABASE_TABLE3, null, initialValues);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							
							// An empty page is one NU record, whose message handler1 shows.
							data.putString("result", event1[0].indexOf("NU")>-1 ? "empty" : "done");
							if (event1[0].indexOf("NU")>-1 && shown != null) event1 = shown; // the page on screen keeps its records
					        msg.setData(data);
					        handler1.sendMessage(msg); 
							
			    	     	usersCursor.close();
			    	     	dbw.closeDB();
						}
						load++;
						// The fourth poll without data, about eight seconds after start, reports a
						// timeout and ends the loop, unless dialogoff is set.
						if (load == 4 && !gotdata && !dialogoff) {
							data.putString("result", "timeout");
					        msg.setData(data);
					        handler1.sendMessage(msg); 
					        gotdata = true;
						}
					} catch (Exception e) {
							e.printStackTrace();
							// a reply that cannot be read ends the polling as a failure
							if (gotdata) {
								data.putString("result", "timeout");
								msg.setData(data);
								handler1.sendMessage(msg);
							}
					}
				}
			}
		});
		thread.start();
	}
    
    /**
     * Runs on the UI thread for each list reply and first dismisses the progress dialog opened for
     * that request.
     */
    private Handler handler1 = new Handler() {   
    	public void handleMessage(Message msg) {  
    		dialog.dismiss();
    		String result = msg.getData().getString("result");
    		if (result.equals("timeout")) {
    			// A failed page change is undone so page again matches the list on screen: a
    			// timeout while loading page 3 brings page back to 2.
    			if (page>1) {
					page--;
				}
    			
    			alertbox.setTitle("Alert!");
    			alertbox.setMessage("Network Unavailable! Please check your connection and try again!");
    			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
    	        	public void onClick(DialogInterface arg0, int arg1) {
    	        		// Only a failure on page 1 leaves the screen, since then no earlier list
    	        		// remains to fall back to.
    	        		if (page == 1) {
    	        			Intent intent1 = new Intent(Event.this,AllaTor_Pyramid.class);
    	                    startActivity(intent1);
    	                    Event.this.finish();
    	        		}
    	    		}
    	    	});
    	    	alertbox.show();
    		} else if (result.equals("empty")) {
    			if (page>1) {
					page--;
				}
    			
    			alertbox.setTitle("Alert!");
    			// event2 still holds the fields of the last parsed record, which for an empty page
    			// is the NU record; its field 1 is the message shown.
    			alertbox.setMessage(event2[1]);
    			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
    	        	public void onClick(DialogInterface arg0, int arg1) {
    	        	
    	    		}
    	    	});
    	    	alertbox.show();
    		} else if (result.equals("done")) {
	    		setListAdapter(itla);
	    		// Fewer than 10 records marks the last page, the same test the next button makes;
	    		// these calls only change the button images.
	    		if (event1.length < 10) {
					btnnext1.setBackgroundResource(R.drawable.btnnext_empty);
				} else {
					btnnext1.setBackgroundResource(R.drawable.btnnext);
				}
				
				if (page>1) {
					btnprevious1.setBackgroundResource(R.drawable.btnprevious);
				} else {
					btnprevious1.setBackgroundResource(R.drawable.btnprevious_empty);
				}
    		}
    	} 
    };
    
    /**
     * Downloads and decodes an image over HTTP on the calling thread; in this class it is called
     * only from the two polling threads. Besides returning the bitmap it stores it in bitmap and
     * its PNG bytes in imageBytes. A malformed URL or an IO failure returns null.
     */
    private Bitmap ImageOperations(String url) {
	    try {
	        URL eurl = new URL(url);
	        HttpURLConnection connection = (HttpURLConnection)eurl.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(input);
	        imageBytes = convertBitmapToByte(bitmap);
	        return bitmap;
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	        return null;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
    
    /**
     * Returns whatever URL.getContent yields for the address; the caller has to cast it, and both
     * exceptions pass through.
     */
    public Object fetch(String address) throws MalformedURLException,IOException {
	    URL url = new URL(address);
	    return url.getContent();
	}
    
    /**
     * PNG is lossless, so the quality argument 0 is ignored and no detail is lost.
     */
    public static byte[] convertBitmapToByte(Bitmap src) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 0, os);
		return os.toByteArray();
	}
    
    /**
     * Switches the screen to detail mode for the tapped row. The selected record's event id goes
     * into a DATATYPE2 request on network1; the back, share, bookmark, previous and next buttons
     * are bound; and the Runnable run polls for the reply and hands it to handler2.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	title = (TextView) findViewById(R.id.event_txttitle);
    	content = (TextView) findViewById(R.id.event_txtcontent);
    	valid = (TextView) findViewById(R.id.event_txtvalid);
    	scrollView = (RelativeLayout) findViewById(R.id.ScrollView02);
    	imageView = (ImageView) findViewById(R.id.imgview);
    	btnnext = (Button) this.findViewById(R.id.btn_next);
        btnprevious = (Button) this.findViewById(R.id.btn_previous);
        btnshare = (Button) this.findViewById(R.id.btn_share);
        btnbookmark = (Button) this.findViewById(R.id.btn_bookmark);
        
    	// The list is hidden at once; tableLayout stays until handler2 hides it on a successful
    	// reply.
    	l.setVisibility(View.GONE);
    	scrollView.setVisibility(View.VISIBLE);
    	
    	dialog = new ProgressDialog(this) ;  
        dialog.setMessage("Loading...");
        dialog.show();	  
        
        status = "description";
    	
    	// Field 2 of a list record is its event id, which becomes the last field of the detail
    	// request.
    	eventtmp = event1[position].split(":-:");
    	String eventid;
    	eventid = eventtmp[2];
	    
	    network1.initialize(settingurl);
	        
		params = DATATYPE2+":-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+eventid;
		        
		network1.setParams(params);
		    
		currentPosition = position;
    	
		// Without an image URL the shared bytes become a 39x39 default icon: share then sends text
		// only, since it tests the same field, and bookmark stores this icon. With a URL,
		// imageBytes is refreshed when run downloads 4.jpg.
		if (eventtmp[3].equals("")) {
			Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), 
            		R.drawable.inbox_event_unread);
     		
     		int width = bitmapOrg.getWidth();
            int height = bitmapOrg.getHeight();
            int newWidth = 39;
            int newHeight = 39;

            // calculate the scale
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            // create a matrix for the manipulation
            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(scaleWidth, scaleHeight);

            // recreate the new Bitmap
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
                      width, height, matrix, true);

			imageBytes = convertBitmapToByte(resizedBitmap);
		}
    	
    	// Replaces the listener set in onCreate. In detail mode it restores the list and clears
    	// the detail views; resetting network1.myData makes the next detail poll wait for its own
    	// reply instead of reading this one.
    	btnback.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
    			if (status == "list") {
    				Intent mainIntent = new Intent(Event.this, AllaTor_Pyramid.class);
    	            Event.this.startActivity(mainIntent);
    	            Event.this.finish();
    			} else if (status == "description") {
    				tableLayout.setVisibility(View.VISIBLE);
    				l.setVisibility(View.VISIBLE);
    	            scrollView.setVisibility(View.GONE);
    	            title.setText("");
        	    	content.setText("");
        	    	valid.setText("");
        	    	imageView.setVisibility(View.GONE);
    	            status = "list";
    	            temp = "";
    	            network1.myData = new Vector();
    	            
    			}
            }
          });
          
          btnback.setOnTouchListener(new Button.OnTouchListener() {

    			public boolean onTouch(View v, MotionEvent event) {
    				if(event.getAction() == MotionEvent.ACTION_DOWN){
    					btnback.setBackgroundResource(R.drawable.btnback_onclick);
    					}
    				else if(event.getAction() == MotionEvent.ACTION_UP){
    					btnback.setBackgroundResource(R.drawable.btnback);
    					}
    				return false;
    			}
        		
        	});
	    
    	btnshare.setOnClickListener(new Button.OnClickListener() {

        	public void onClick(View v) {
        		try {
        			// Events without an image are shared as text only; the subject is the title
        			// and the body is the validity line, a blank line, then the content.
        			if (eventtmp[3].equals("")) {
            			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            			emailIntent.setType("plain/text");
            			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title.getText());
            			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""+valid.getText().toString()+"\n\n"+content.getText().toString());
            			startActivity(Intent.createChooser(emailIntent, "Send mail.."));
            		} else {
            			try {  
                		     // The current imageBytes are written as JPEG at quality 100 to a
                		     // fixed external-storage file, which is then attached by its file
                		     // URI.
                		     File file = new File("/sdcard/image.jpg");  
                		     Bitmap bmd = BitmapFactory.decodeByteArray(imageBytes, 0,imageBytes.length);  
                		     bmd.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));  
                		} catch (Exception e) {  
                		      e.printStackTrace();  
                		}  
                		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                		emailIntent.setType("plain/text");
                		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title.getText());
                		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ""+valid.getText().toString()+"\n\n"+content.getText().toString());

                		 
                		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);    
                		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/image.jpg"));  
                		startActivity(Intent.createChooser(emailIntent, "Send mail..")); 
            			
            		}
				} catch (Exception e) {
					alertbox = new AlertDialog.Builder(Event.this);
					alertbox.setTitle("ERROR!");
					alertbox.setMessage("\nERROR! PLEASE TRY AGAIN!\n\n");
					alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface arg0, int arg1) {
		        		
			    		}
			    	});
			    	alertbox.show();
				}
        		
        	}
    	});
    	
    	btnbookmark.setOnClickListener(new Button.OnClickListener() {

        	public void onClick(View v) {
        	  // Saving is skipped once dialogoff is set. The row is built from the detail reply in
        	  // event3, so it needs a completed detail load.
        	  if (!dialogoff)
        		try {				
					dbw.startDB(Event.this, MY_DATABASE_NAME);
					
		            System.out.println(dbw.dbstatus);
		            
		            // Same next-Position rule as for PM records: one above the last row, or 0 on
		            // an empty table.
		            usersCursor = dbw.readDB(MY_DATABASE_TABLE);
		            if (usersCursor.getCount()==0) {
	                	position1 = 0;
					} else {
						usersCursor.moveToLast();
						int num = usersCursor.getInt(usersCursor.getColumnIndex("Position"));
						position1 = num+1;
					}
		            
		            ContentValues initialValues = new ContentValues();
		            initialValues.put("Position", position1);
		            initialValues.put("PromoTitle", event3[1]);
		            initialValues.put("DateStart", event3[3]);
		            initialValues.put("DateEnd", event3[4]);
		            initialValues.put("Image",imageBytes.clone());
		            initialValues.put("PromoContent", event3[2]);
		            dbw.db.insert(MY_DATABASE_TABLE, null, initialValues);
		            
		            ContentValues initialValues1 = new ContentValues();
		            initialValues1.put("Position", position1);
		            initialValues1.put("PromoTitle", event3[1]);
		            // The detail reply is split only on ':-:', so a following SU record's ':--:SU'
		            // marker stays attached to field 6; replacing it keeps the marker out of the
		            // saved shop text.
		            event3[6] = event3[6].replace(":--:SU", " ");
		            initialValues1.put("PromoShop", event3[6]);
		            initialValues1.put("Image", imageBytes.clone());
		            dbw.db.insert(MY_DATABASE_TABLE1, null, initialValues1);
		            
		            dbw.closeDB();
		            usersCursor.close();
		            
		            alertbox.setTitle("Info!");
	    			alertbox.setMessage("EVENT SAVED!");
	    			alertbox.setNeutralButton("Ok", null);
	    	    	alertbox.show();
				} catch(Exception e) {
					alertbox = new AlertDialog.Builder(Event.this);
					alertbox.setTitle("ERROR!");
					alertbox.setMessage("ERROR! PLEASE TRY AGAIN!");
					alertbox.setNeutralButton("Ok", null);
			    	alertbox.show();
				}
        	}
    	});
    	
    	// Polls network1.myData every two seconds for the detail reply and passes done, done1,
    	// error or timeout to handler2. One instance serves the first load and every previous or
    	// next step; its state lives in locals, so each thread started with it polls on its own.
    	Runnable run = new Runnable() {  
    		public void run() {  
				boolean gotdata=false; 
				int load=0;
				Bundle data = new Bundle();
	    		Message msg = new Message();
	    		
	    		if (dialogoff)
	    			return;
	    		
				while(gotdata==false) {  
					try {  
						Thread.sleep(2000);  
						if (network1.myData.size() > 0)  
						{  
							gotdata = true; 
							temp = network1.myData.elementAt(0).toString();
							
							// The detail reply is one record: field 1 title, field 2 content,
							// fields 3 and 4 the valid period, field 5 the image base URL and
							// field 6 the shop text, as handler2 and the bookmark button read
							// them.
							event3 = temp.split(":-:");
							
							try {
								// An empty field 5 means no picture (done1); otherwise 4.jpg is
								// downloaded here, off the UI thread, and kept in image for
								// handler2. An index past the end of a short reply lands in the
								// catch and reports error.
								if (event3[5].equals("")) {
									data.putString("result", "done1");
							        msg.setData(data);
							        handler2.sendMessage(msg); 
								} else {
									String url_tmp = event3[5]+"/4.jpg";
									BitmapDrawable bmd = new BitmapDrawable(ImageOperations(url_tmp));
									image = bmd;
									data.putString("result", "done");
							        msg.setData(data);
							        handler2.sendMessage(msg);
								}
							} catch (Exception e) {
								data.putString("result", "error");
						        msg.setData(data);
						        handler2.sendMessage(msg);
							}
						}
						load++;
						// The fourth empty poll, about eight seconds in, reports a timeout and
						// ends the loop.
						if (load == 4 && !gotdata) {
							data.putString("result", "timeout");
					        msg.setData(data);
					        handler2.sendMessage(msg);
					        gotdata = true;
						}
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
			}
    	};
    	
		// Steps to the previous row of the current page, wrapping from the first to the last: with
		// 10 rows, index 0 goes to 9. Each step resets network1.myData, sends a request for the
		// new event id and starts another thread with run.
		btnprevious.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (currentPosition < l.getCount() && currentPosition != 0) {
					title.setText("");
	            	content.setText("");
	            	valid.setText("");
	            	imageView.setVisibility(View.GONE);
	            	
					eventtmp = event1[--currentPosition].split(":-:");
			    	String eventid;
			    	eventid = eventtmp[2];
			    	
			    	network1.myData = new Vector();
					network1.initialize(settingurl);
			        
					params = DATATYPE2+":-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+eventid;
					        
					network1.setParams(params);
	            	
	            	dialog = new ProgressDialog(Event.this) ;  
			        dialog.setMessage("Loading...");
			        dialog.setCancelable(false);  
			        dialog.show();
			        
			        if (eventtmp[3].equals("")) {
						Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), 
		                		R.drawable.inbox_event_unread);
		     		
		         		int width = bitmapOrg.getWidth();
		                int height = bitmapOrg.getHeight();
		                int newWidth = 39;
		                int newHeight = 39;
		
		                // calculate the scale
		                float scaleWidth = ((float) newWidth) / width;
		                float scaleHeight = ((float) newHeight) / height;
		
		                // create a matrix for the manipulation
		                Matrix matrix = new Matrix();
		                // resize the bit map
		                matrix.postScale(scaleWidth, scaleHeight);
		
		                // recreate the new Bitmap
		                Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
		                          width, height, matrix, true);
		
						imageBytes = convertBitmapToByte(resizedBitmap);
					}
			        
			        Thread thread =  new Thread(run);
					thread.start();
				} else if (currentPosition == 0) {
					title.setText("");
	            	content.setText("");
	            	valid.setText("");
	            	imageView.setVisibility(View.GONE);
	            	
					// Wrap-around target: the last row is l.getCount()-1, and currentPosition is
					// set to match.
					eventtmp = event1[l.getCount()-1].split(":-:");
					currentPosition = l.getCount()-1;
			    	String eventid;
			    	eventid = eventtmp[2];
			    	
			    	network1.myData = new Vector();
					network1.initialize(settingurl);
			        
					params = DATATYPE2+":-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+eventid;
					        
					network1.setParams(params);
	            	
	            	dialog = new ProgressDialog(Event.this) ;  
			        dialog.setMessage("Loading...");
			        dialog.setCancelable(false);  
			        dialog.show();
			        
			        if (eventtmp[3].equals("")) {
						Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), 
		                		R.drawable.inbox_event_unread);
		     		
		         		int width = bitmapOrg.getWidth();
		                int height = bitmapOrg.getHeight();
		                int newWidth = 39;
		                int newHeight = 39;
		
		                // calculate the scale
		                float scaleWidth = ((float) newWidth) / width;
		                float scaleHeight = ((float) newHeight) / height;
		
		                // create a matrix for the manipulation
		                Matrix matrix = new Matrix();
		                // resize the bit map
		                matrix.postScale(scaleWidth, scaleHeight);
		
		                // recreate the new Bitmap
		                Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
		                          width, height, matrix, true);
		
						imageBytes = convertBitmapToByte(resizedBitmap);
					}
			        
			        Thread thread =  new Thread(run);
					thread.start();
				} 
			}
		});
		
		// Steps forward through the page, wrapping from the last row back to index 0, with the
		// same request sequence as the previous button.
		btnnext.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (currentPosition < l.getCount()-1) {
					title.setText("");
	            	content.setText("");
	            	valid.setText("");
	            	imageView.setVisibility(View.GONE);
	            	
					eventtmp = event1[++currentPosition].split(":-:");
			    	String eventid;
			    	eventid = eventtmp[2];
			    	
			    	network1.myData = new Vector();
					network1.initialize(settingurl);
			        
					params = DATATYPE2+":-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+eventid;
					        
					network1.setParams(params);
	            	
	            	dialog = new ProgressDialog(Event.this) ;  
			        dialog.setMessage("Loading...");
			        dialog.show();
			        
			        if (eventtmp[3].equals("")) {
						Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), 
		                		R.drawable.inbox_event_unread);
		     		
		         		int width = bitmapOrg.getWidth();
		                int height = bitmapOrg.getHeight();
		                int newWidth = 39;
		                int newHeight = 39;
		
		                // calculate the scale
		                float scaleWidth = ((float) newWidth) / width;
		                float scaleHeight = ((float) newHeight) / height;
		
		                // create a matrix for the manipulation
		                Matrix matrix = new Matrix();
		                // resize the bit map
		                matrix.postScale(scaleWidth, scaleHeight);
		
		                // recreate the new Bitmap
		                Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
		                          width, height, matrix, true);
		
						imageBytes = convertBitmapToByte(resizedBitmap);
					}
			        
			        Thread thread =  new Thread(run);
					thread.start();
				} else if (currentPosition == l.getCount()-1) {
					title.setText("");
	            	content.setText("");
	            	valid.setText("");
	            	imageView.setVisibility(View.GONE);
	            	
					eventtmp = event1[0].split(":-:");
					currentPosition = 0;
			    	String eventid;
			    	eventid = eventtmp[2];
			    	
			    	network1.myData = new Vector();
					network1.initialize(settingurl);
			        
					params = DATATYPE2+":-:"+mall+":-:"+imei+":-:"+settingindex+":-:"+eventid;
					        
					network1.setParams(params);
	            	
	            	dialog = new ProgressDialog(Event.this) ;  
			        dialog.setMessage("Loading...");
			        dialog.show();
			        
			        if (eventtmp[3].equals("")) {
						Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), 
		                		R.drawable.inbox_event_unread);
		     		
		         		int width = bitmapOrg.getWidth();
		                int height = bitmapOrg.getHeight();
		                int newWidth = 39;
		                int newHeight = 39;
		
		                // calculate the scale
		                float scaleWidth = ((float) newWidth) / width;
		                float scaleHeight = ((float) newHeight) / height;
		
		                // create a matrix for the manipulation
		                Matrix matrix = new Matrix();
		                // resize the bit map
		                matrix.postScale(scaleWidth, scaleHeight);
		
		                // recreate the new Bitmap
		                Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
		                          width, height, matrix, true);
		
						imageBytes = convertBitmapToByte(resizedBitmap);
					}
			        
			        Thread thread =  new Thread(run);
					thread.start();
				}
			}
		});
		
		// First detail load for the tapped row; later loads come from the previous and next
		// buttons.
		new Thread(run).start();

    }
    
    /**
     * Handles detail results on the UI thread after dismissing the progress dialog. done and done1
     * fill the same views from event3 and differ only in whether the downloaded picture is shown.
     */
    private Handler handler2 = new Handler() {   
    	public void handleMessage(Message msg) {  
    		dialog.dismiss();
    		String result = msg.getData().getString("result");
    		// The bold font is loaded from the app assets on every message, whatever the result.
    		Typeface tf = Typeface.createFromAsset(getAssets(), "Fonts/HelveticaNeueLTPro-Bd.otf");
    		if (result.equals("timeout")) {
    			alertbox.setTitle("Alert!");
    	    	alertbox.setMessage("Network Unavailable! Please check your connection and try again!");
    	        alertbox.setNeutralButton("Ok", null);
    	    	alertbox.show();
    		} else if (result.equals("empty")) {
	    		// nothing to show
    		} else if (result.equals("error")) {
    			alertbox = new AlertDialog.Builder(Event.this);
				alertbox.setTitle("ERROR!");
				alertbox.setMessage("ERROR! PLEASE TRY AGAIN!");
				alertbox.setNeutralButton("Ok", null);
	        	alertbox.show();
    		} else if (result.equals("done")) {
	    		// The header table and the list are hidden so the detail panel has the screen; the
	    		// detail-mode back button shows them again.
	    		tableLayout.setVisibility(View.GONE);
	    		listView.setVisibility(View.GONE);
	    		imageView.setVisibility(View.VISIBLE);
	    		
	    		imageView.setBackgroundDrawable(image);
	    		title.setText(event3[1]);
	    		title.setTypeface(tf);
	    		// Carriage returns in the content become spaces before display; the change stays
	    		// in event3, so a later bookmark saves the replaced text too.
	    		event3[2] = event3[2].replace('\r', ' ');
	    		content.setText(event3[2]);
	    		content.setTypeface(tf);
	    		// Builds a line such as "Valid Period: <field 3> to <field 4>"; share later reads
	    		// it back from the view.
	    		temp2 = ""+"Valid Period: "+event3[3]+" to "+event3[4];
	    		valid.setText(temp2);
	    		valid.setTypeface(tf);
    		} else if (result.equals("done1")) {
	    		tableLayout.setVisibility(View.GONE);
	    		listView.setVisibility(View.GONE);
	    		
	    		imageView.setVisibility(View.GONE);
	    		title.setText(event3[1]);
	    		title.setTypeface(tf);
	    		event3[2] = event3[2].replace('\r', ' ');
	    		content.setText(event3[2]);
	    		content.setTypeface(tf);
	    		temp2 = ""+"Valid Period: "+event3[3]+" to "+event3[4];
	    		valid.setText(temp2);
	    		valid.setTypeface(tf);
    		}
    	}
    };
    
    /**
     * Any RESULT_OK result returned to this activity sends the user to AllaTor_Pyramid and closes
     * this screen; other result codes leave it open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(requestCode);
        System.out.println(resultCode);
        if(resultCode==RESULT_OK){
        	Intent mainIntent = new Intent(Event.this, AllaTor_Pyramid.class);
            Event.this.startActivity(mainIntent);
            Event.this.finish();
        	System.gc();
        }
    }
	
}
