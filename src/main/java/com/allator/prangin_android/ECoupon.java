/*
 * Shows a paged list of e-coupons from a server, a detail view for the picked coupon, and actions
 * to share it, redeem it and open its shop's info. onCreate reads the registration flag from t_Reg
 * and the server URL, index and mall from t_SU. For a registered user it sends an "E4C" page
 * request, and loading() polls for the reply on a worker thread, splits it into records on ":--:"
 * and fields on ":-:", fills the adapter and database, and hands a result string to handler1 on
 * the main thread. Picking a row sends an "ED2C" request through network1 and starts a poller that
 * reports to handler2; redeeming sends "ERC" through network2. The current page, records and image
 * bytes live in shared fields, and the back key, main-menu button and Quit set dialogoff so
 * pollers started afterwards do nothing.
 */
package com.allator.prangin_android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Handles clicks only for the two page buttons, btnnext1 and btnprevious1; every other button gets
 * its own anonymous listener.
 */
public class ECoupon extends ListActivity implements View.OnClickListener
{
	/**
	 * One database file holds all tables: t_Users and t_List receive stored promotions and
	 * redeemed coupons under a shared Position, t_Reg's first column reads "yes" once registered,
	 * t_SU holds settingurl, settingindex and mall, and t_TimeOut holds the saved screen timeout.
	 */
	private final String MY_DATABASE_NAME = "UserBD";
    private final String MY_DATABASE_TABLE = "t_Users";
    private final String MY_DATABASE_TABLE1 = "t_List";
    private final String MY_DATABASE_TABLE2 = "t_Reg";
    private final String MY_DATABASE_TABLE3 = "t_SU";
    private final String MY_DATABASE_TABLE4 = "t_TimeOut";
    
    /**
     * The single progress dialog in use; request code replaces it with a new one, and each handler
     * dismisses whichever instance is current when the reply arrives.
     */
    ProgressDialog dialog;
    AlertDialog.Builder alertbox;
	Context context;
	/**
	 * Field-count boundaries into shop, filled by loadComplexShop: slot 0 is 0 and each later slot
	 * is the number of shop fields read before that line break. The array has one slot more than
	 * there are categories, which fits a shop file with one line per category whose last line has
	 * no trailing newline: C categories give the leading zero, C-1 boundaries and the closing
	 * total.
	 */
	private static int[] categoryAt;
	TextView title;
	TextView content;
	TextView valid;
	ImageView imageView;
	ListView list;
	ListView promoListView;
	RelativeLayout scrollView;
	Button btnnext;
	Button btnnext1;
	Button btnprevious;
	Button btnprevious1;	
	Button btnback;
	Button btnviewshop;
	Button btnbookmark;
	Button btnshare;
	Button btnmainmenu;
	TableLayout tableLayout;
	IconifiedTextListAdapter itla;
	byte[] imageBytes;
	Bitmap bitmap;
	
	/**
	 * Fields of the list record picked for the detail view; index 2 is the outlet id, 3 the coupon
	 * id, 4 the image base (empty for none) and 5 the shop name.
	 */
	String[] ectmp;
	/**
	 * Fields of one record of the page reply; after loading() finishes it holds the last record,
	 * and on the "empty" path record 0, whose field 1 handler1 shows.
	 */
	String[] promoFields; 
	/**
	 * Fields of the detail reply: 1 title, 2 content, 3 and 4 the validity dates, 6 the image base
	 * and 7 the shop name.
	 */
	String[] couponFields;
	String[] redeemFields;
	/**
	 * Records of the page on screen; a length of 10 means a full page, which is what enables the
	 * next-page button.
	 */
	String[] promoRows;
	
	Drawable image;
	Cursor userCursor;
	Cursor registrationCursor;
	Cursor settingCursor;
	
	String imei;
	String params;
	String temp;
	String temp2;
	String shopname;
	String mall;
	String settingurl;
	String settingindex;
	/**
	 * Either "list" or "description"; the back button reads it to decide whether to leave the
	 * screen or return from a coupon to the list.
	 */
	String status = "list";
	String url_tmp;
	
	/**
	 * Page number sent in every "E4C" request, starting at 1; it is moved before the request and
	 * rolled back by handler1 when the reply is a timeout or empty.
	 */
	int page = 1;
	int position1;
	/**
	 * Index into promoRows of the coupon shown in the detail view, moved by the previous and next
	 * buttons.
	 */
	int selectedIndex;
	
	boolean reg = false;
	
	/**
	 * network carries page requests, network1 coupon-detail requests and network2 redeem requests;
	 * each poller watches only its own connection's myData.
	 */
	NetworkConnectionSimple network = new NetworkConnectionSimple();
	NetworkConnectionSimple network1 = new NetworkConnectionSimple();
	NetworkConnectionSimple network2 = new NetworkConnectionSimple();
	/**
	 * database is used by the pollers for inserts, database1 only reads t_Reg and database2 only
	 * reads t_SU in onCreate.
	 */
	DatabaseWork database = new DatabaseWork();
	DatabaseWork database1 = new DatabaseWork();
	DatabaseWork database2 = new DatabaseWork();
	
	/**
	 * Checked once when a poller thread starts; once set, no new poll runs and the view-shop
	 * button opens nothing.
	 */
	boolean dialogoff = false;
	
	/**
	 * category holds one trimmed line per category from mallcategory.txt; shop holds flat shop
	 * fields from mallshop.txt, five per shop.
	 */
	Vector category = new Vector();
	Vector shop = new Vector();
	
	/**
	 * Set when a detail reply cannot be parsed and cleared whenever a new coupon detail is
	 * requested.
	 */
	boolean error1 = false;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ecoupon);
		
		btnback = (Button) findViewById(R.id.btn_back);
		btnviewshop = (Button) findViewById(R.id.btn_viewshop);
		tableLayout = (TableLayout) findViewById(R.id.rl_01);
		btnnext1 = (Button) findViewById(R.id.promo_next);
		btnprevious1 = (Button) findViewById(R.id.promo_previous);
		btnnext1.setOnClickListener(this);
		btnprevious1.setOnClickListener(this);
		promoListView = getListView();
		
		dialog = new ProgressDialog(this);
		alertbox = new AlertDialog.Builder(this);
		
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// The device ID goes into every request string as the third field.
		imei = TelephonyMgr.getDeviceId();
		
		itla = new IconifiedTextListAdapter(this);
		list = getListView();
		
		// Wires the main-menu button before anything can fail below, so the user always has a way
		// back.
		btnMainMenu();
		
		database1.startDB(this,MY_DATABASE_NAME);
		registrationCursor = database1.readDB(MY_DATABASE_TABLE2);
		
		// An empty t_Reg leaves reg false, which leads to the registration prompt below.
		if (registrationCursor.getCount() != 0)
        {
        	registrationCursor.moveToFirst();
        	System.out.println(registrationCursor.getString(0));
        	
        	try
        	{
        		// A null first column throws here and is caught, leaving reg false.
        		if (registrationCursor.getString(0).equals("yes"))
            	{
            		reg = true;
            	}
        	}
        	catch (NullPointerException n)
        	{
        		n.printStackTrace();
        	}        		
        }
		
		registrationCursor.close();
		database1.closeDB();
		
		database2.startDB(this, MY_DATABASE_NAME);
		settingCursor = database2.readDB(MY_DATABASE_TABLE3);
		
		// A missing column makes getColumnIndex return -1 and getString throw; the catch leaves
		// settingurl, settingindex and mall null.
		try
		{
			if (settingCursor.getCount() != 0)
	        {
				settingCursor.moveToFirst();
				settingurl = settingCursor.getString(settingCursor.getColumnIndex("settingurl"));
				settingindex = settingCursor.getString(settingCursor.getColumnIndex("settingindex"));
				mall = settingCursor.getString(settingCursor.getColumnIndex("mall"));
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		settingCursor.close();
		database2.closeDB();
		
		if (reg == true)
        {
			network.initialize(settingurl);
			// Fields are joined with ":-:", e.g. "E4C:-:" + mall + ":-:" + device ID + ":-:" +
			// settingindex + ":-:1" for the first page.
			params = "E4C:-:" + mall + ":-:" + imei + ":-:" + settingindex + ":-:" + page;
			network.setParams(params);
			
			dialog.setMessage("Loading...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Not cancelable because only handler1 dismisses it, once the poller reports done,
			// empty or timeout.
			dialog.setCancelable(false);
			dialog.show();
			
			loading();
        }
        else
        {
        	alertbox = new AlertDialog.Builder(ECoupon.this);
            alertbox.setTitle("Info");
            // The OK button opens Registration with status "ec" and closes this screen, so nothing
            // here loads for an unregistered user.
            alertbox.setMessage("Please register before you redeem.");
            alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
            {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Intent intent = new Intent(ECoupon.this, Registration.class);
    	  			intent.putExtra("status", "ec");
    	  			startActivity(intent);
    	  			finish();
				}
            });
            alertbox.show();
        }
		
		// Back Button
		btnback.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (status == "list")
				{
					// Closing and cancelling all three connections before leaving stops requests
					// that are still pending.
					network.closeConnection();
					network.cancelConnection();
					network1.closeConnection();
					network1.cancelConnection();
					network2.closeConnection();
					network2.cancelConnection();
					dialogoff = true;	
					
					Intent mainIntent = new Intent(ECoupon.this,AllaTor_Pyramid.class);
					startActivity(mainIntent);
					finish();
				}
				else if (status == "description")
				{
					// In the description state only the list is hidden; the detail views are left
					// as they are.
					list.setVisibility(View.GONE);
				}				
			}
		});               
		
		// Swaps the pressed and normal images on touch down and up; returning false lets the click
		// listener still fire.
		btnback.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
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
	
	public void onClick(View v) 
	{
		if (v == btnnext1)
		{
			// Only a full page of 10 records implies there may be another page; a shorter page
			// leaves the button inert.
			if (promoRows.length == 10)
			{
				// A fresh adapter so the new page's items replace, not join, the current ones;
				// setListAdapter in handler1 swaps it in.
				itla = new IconifiedTextListAdapter(this);
				
				page = page + 1;
				
				// A new connection object so the poller cannot pick up the reply already held for
				// the previous page.
				network = new NetworkConnectionSimple();
				
				network.initialize(settingurl);
				// The previous dialog was dismissed by handler1, so a new one is built; the alert
				// builder is also renewed so earlier button handlers do not carry over.
				dialog = new ProgressDialog(this);
		        alertbox = new AlertDialog.Builder(this);
		        dialog.setMessage("Loading...");
		        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        dialog.show();
				
		        TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		        imei = mTelephonyMgr.getDeviceId();
		        
		        // The page counter has already been moved, so the request asks for the next page;
		        // handler1 rolls it back if the reply is empty or times out.
		        params = "E4C:-:" + mall + ":-:" + imei + ":-:" + settingindex + ":-:" + page;
		        
		        network.setParams(params);
		        
		        loading();
			}
		}
		else if (v == btnprevious1)
		{
			// Page 1 has no earlier page, so the button does nothing there.
			if (page > 1)
			{
				itla = new IconifiedTextListAdapter(this);
				
				page = page - 1;
				
				network = new NetworkConnectionSimple();
					
				network.initialize(settingurl);
				
				dialog = new ProgressDialog(this);
		        alertbox = new AlertDialog.Builder(this);
				
				dialog.setMessage("Loading...");
		        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.show();
				
				TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		        imei = mTelephonyMgr.getDeviceId();
		        
		        params = "E4C:-:" + mall + ":-:" + imei + ":-:" + settingindex + ":-:" + page;
		        
		        network.setParams(params);
		        
		        loading();
			}
		}
		
	}
	
	/**
	 * Stops all three connections, marks dialogoff and closes the shared database and cursor; a
	 * cursor that was never opened makes close throw, which is caught and printed.
	 */
	public void onFinish()
	{
		network.closeConnection();
		network.cancelConnection();		
		
		network1.closeConnection();
		network1.cancelConnection();
		network2.closeConnection();
		network2.cancelConnection();
		dialogoff = true;	
		
		try
		{
			database.closeDB();
			userCursor.close();			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Order matters: categories are loaded first so categoryAt can be sized from their count
	 * before loadComplexShop writes into it.
	 */
	private void loadCategory() throws FileNotFoundException
	{
		category.removeAllElements();
		shop.removeAllElements();
		category = loadComplexCategory();
		categoryAt = new int[category.size() + 1];
		shop = loadComplexShop();
	}
	
	/**
	 * Reads mallshop.txt from app storage byte by byte, each byte becoming one char. A '|' ends a
	 * trimmed field, a newline only records a boundary in categoryAt, so text after a line's last
	 * '|' runs into the next field: "A|B|\nC|" gives A, B, C with boundaries 0, 2, 3. A missing
	 * file throws FileNotFoundException to the caller; a read error is printed and the fields read
	 * so far are returned.
	 */
	public Vector loadComplexShop() throws FileNotFoundException
	{	        
        Vector temp = new Vector();

        String dir = getFilesDir().toString();
		File file = new File(dir + "/mallshop.txt");
		
		FileInputStream is = new FileInputStream(file);

        int count = 0, loop = 0;
        // Slot 0 is the start of the first category's shops.
        categoryAt[count++] = 0;
        StringBuffer data = new StringBuffer();
        int ch;
        if(is != null)
        {
	        try
	        {
	            while((ch = is.read()) != -1)
		        {
	            	if(ch == '|')
		            {
	            		temp.addElement(data.toString().trim());
	            		data.delete(0, data.length());
	            		loop += 1;
		            }
	            	else if(ch == '\n')
		            {
	            		categoryAt[count++] = loop;
		            }
	            	else
	            	{
	            		data.append((char) ch);
	            	}
	            }
	            
	            // The closing total lets the last category's range be bounded like the others.
	            categoryAt[count++] = loop;
	            is.close();
	        }
	        catch (IOException e) 
	        {
	            System.out.println("Error " + e);
	        }
        }
        return temp;
	}
	
	/**
	 * Reads mallcategory.txt into one trimmed entry per line; a final line without a newline is
	 * still added, and blank lines become empty entries, which keeps category indexes aligned with
	 * line numbers.
	 */
	public Vector loadComplexCategory() throws FileNotFoundException
	{	        
        Vector temp = new Vector();
        
        String dir = getFilesDir().toString();
		File file = new File(dir + "/mallcategory.txt");
        
        FileInputStream is = new FileInputStream(file);
        
        StringBuffer data = new StringBuffer();
        int ch;
        
        if(is != null)
        {
	        try
	        {
	            while((ch = is.read()) != -1)
		        {
	            	if(ch != '\n')
	            	{
			            data.append((char) ch);
	            	}
	            	else
	            	{
	            		temp.addElement(data.toString().trim());
	            		data.delete(0, data.length());
	            	}
	            }
	            // Catches text after the last newline; a file ending in a newline adds nothing
	            // more here.
	            if(data.length() != 0)
	            {
	            	temp.addElement(data.toString().trim());
	            }
	            is.close();
	        }
	        catch (IOException e) 
	        {
	            System.out.println("Error " + e);
	        }
        }
        return temp;
	}
	
	/**
	 * Adds Quit with id 0 and Cancel with id 1, which MenuChoice switches on.
	 */
	private void CreateMenu(Menu menu)
	{
		menu.setQwertyMode(true);
		
		MenuItem item;
		item = menu.add(0,0,0,"Quit");
		{
			item.setAlphabeticShortcut('a');
		}
		item = menu.add(0,1,1,"Cancel");
		{
			item.setAlphabeticShortcut('b');
		}

	}
	
	/**
	 * Returns true for the two items it handles and false otherwise, letting the framework treat
	 * unknown items as unhandled.
	 */
	private boolean MenuChoice(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Quit restores the screen-off timeout saved in t_TimeOut under "oldtime", then
			// deletes that row. With no row, nothing is written. "oldtime" must be an integer
			// string or parseInt throws.
			case 0:
				
				DatabaseWork database = new DatabaseWork();
		        database.startDB(ECoupon.this,MY_DATABASE_NAME);
		        Cursor settingCursor = database.readDB(MY_DATABASE_TABLE4);
		        
		        int numtemp = 0;
		        
		        if(settingCursor.getCount() != 0)
		        {
		        	settingCursor.moveToFirst();
		        	
					numtemp = Integer.parseInt(settingCursor.getString(settingCursor.getColumnIndex("oldtime")));
					
		        }
		        settingCursor.close();
		        // The table is cleared even when it had no row.
		        database.executeSQL("DELETE FROM t_TimeOut");
		        database.closeDB();
		        
				if (numtemp != 0)
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, numtemp);
				dialogoff = true;
				// Quit closes this screen without opening the main menu.
				finish();
				
				return true;
			case 1:
				// Cancel just consumes the selection and closes the menu.
				return true;	
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		CreateMenu(menu);
		// True makes the menu show.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		return MenuChoice(item);
	}
	
	/**
	 * Back opens the main menu and finishes this screen after stopping all connections; the key is
	 * still passed to the superclass afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.d("this","Back Button Pressed");

			network.closeConnection();
			network.cancelConnection();
			network1.closeConnection();
			network1.cancelConnection();
			network2.closeConnection();
			network2.cancelConnection();
			dialogoff = true;
			
			Intent mainIntent = new Intent(ECoupon.this,AllaTor_Pyramid.class);
        	startActivity(mainIntent);
        	finish();
			
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Wires the main-menu button: a click stops all three connections, sets dialogoff and returns
	 * to AllaTor_Pyramid; the touch listener swaps its images.
	 */
	public void btnMainMenu()
	{        
		btnmainmenu = (Button) findViewById(R.id.btn_mainmenu);			
		
		// Main Menu Button
		btnmainmenu.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) 
			{
				network.closeConnection();
				network.cancelConnection();
				network1.closeConnection();
				network1.cancelConnection();
				network2.closeConnection();
				network2.cancelConnection();
				dialogoff = true;
				
				Intent mainIntent = new Intent(ECoupon.this,AllaTor_Pyramid.class);
				startActivity(mainIntent);
				finish();				
			}
		});
		
		btnmainmenu.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					btnmainmenu.setBackgroundResource(R.drawable.mainmenu_onclick);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					btnmainmenu.setBackgroundResource(R.drawable.mainmenu);
				}
				
				return false;
			}
		});		
     }

	// Polls the connection every two seconds and gives up after four tries
	public void loading()
	{
		Thread thread = new Thread (new Runnable()
		{
			public void run()
			{
				boolean gotdata = false;
				int load = 0;
				Message msg = new Message();
				Bundle data = new Bundle();
				final String[] shown = promoRows; // the records of the page on screen
				// A poller started after an exit does nothing and sends no message, so the dialog
				// is not dismissed by it.
				if (dialogoff == false)
	    		{
	    			while (gotdata == false)
	    			{
	    				try
	    				{
	    					// Sleeping before each check means even a ready reply is read two
	    					// seconds later; four empty checks give about eight seconds before
	    					// timeout.
	    					Thread.sleep(2000);				
			    			
			    			if (network.myData.size() > 0)
			    			{
			    				gotdata = true;
			    				
			    				temp = network.myData.elementAt(0).toString();						
								promoRows = temp.split(":--:");
								// The progress bar counts records; setProgress below advances it
								// once per record.
								dialog.setMax(promoRows.length);
								promoFields = promoRows[0].split(":-:");
								
								// A first field containing "NU" marks a reply with no coupons,
								// whose field 1 handler1 shows as the alert text.
								if (promoFields[0].indexOf("NU") <= -1)
								{
									database.startDB(ECoupon.this, MY_DATABASE_NAME);
									userCursor = database.readDB(MY_DATABASE_TABLE);
									
									// Records are handled by their first field; types other than
									// E4C, PM and SU are skipped.
									for (int i=0; i<promoRows.length; i++)
									{
										Thread.sleep(20);
										dialog.setProgress(i);
										
										promoFields = promoRows[i].split(":-:");		
										
										if (promoFields[0].equals("E4C"))
										{
											// List text is field 1, a blank line, then field 5.
											temp2 = promoFields[1] + "\n\n" + promoFields[5];
											if (promoFields[4].equals(""))
											{
												Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.inbox_coupon_unread);
												
												int width = bitmapOrg.getWidth();
												int height = bitmapOrg.getHeight();
												// Scaling to 60 by 60 ignores aspect ratio: a 120 by
												// 90 icon gets factors 0.5 and about 0.667 and comes
												// out square.
												int newWidth = 60;
												int newHeight = 60;
												
												float scaleWidth = ((float) newWidth)/width;
												float scaleHeight = ((float) newHeight)/height;
												
												Matrix matrix = new Matrix();
												matrix.postScale(scaleWidth, scaleHeight);
												
												Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
												
												BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
												
												itla.addItem(new IconifiedText(temp2, bmd));
											}
											else
											{
												// Field 4 is the image base; "/1.jpg" is appended
												// for the list thumbnail. ImageOperations also
												// overwrites imageBytes with this image.
												String url_tmp = promoFields[4] + "/1.jpg";
												
												Bitmap bitmapOrg = ImageOperations(url_tmp);
												if (bitmapOrg == null) bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.inbox_coupon_unread); // a failed download shows the no-image icon
												
												int width = bitmapOrg.getWidth();
												int height = bitmapOrg.getHeight();
												int newWidth = 60;
												int newHeight = 60;
												
												float scaleWidth = ((float) newWidth)/width;
												float scaleHeight = ((float) newHeight)/height;
												
												Matrix matrix = new Matrix();
												matrix.postScale(scaleWidth, scaleHeight);
												
												Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
												
												BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
												
												image = (Drawable) bmd;
												
												itla.addItem(new IconifiedText(temp2, image));
											}												
										}
										else if (promoFields[0].equals("PM"))
										{
											userCursor.close(); // read again to count the rows of earlier PM records
											userCursor = database.readDB(MY_DATABASE_TABLE);
											if (userCursor.getCount() == 0)
											{
												position1 = 0;
											}
											else
											{
												userCursor.moveToLast();
												// New rows take the last row's Position plus one (0
												// for an empty table), and the same value goes into
												// both tables so the two rows stay linked.
												int num = userCursor.getInt(userCursor.getColumnIndex("Position"));
												position1 = num + 1;
											}
											
											ContentValues initialValues = new ContentValues();
											initialValues.put("Position", position1);
											initialValues.put("PromoTitle", promoFields[1]);
											initialValues.put("DateStart", "");
											initialValues.put("DateEnd", "");
											initialValues.put("Image", "");
											initialValues.put("PromoContent", promoFields[2]);
											database.db.insert(MY_DATABASE_TABLE,  null, initialValues);
											
											ContentValues initialValues1 = new ContentValues();
											initialValues1.put("Position", position1);
											initialValues1.put("PromoTitle", promoFields[1]);
											initialValues1.put("PromoShop", "");
											initialValues1.put("Image", "");
											database.db.insert(MY_DATABASE_TABLE1,  null, initialValues1);
										}
										else if(promoFields[0].equals("SU"))
										{
											try
											{
												// Only one settings row is kept: the old one is
												// deleted before field 1 (URL) and field 5 (index)
												// are stored with the current mall. The new values
												// are read by the next onCreate; settingurl in
												// memory is unchanged.
												database.executeSQL("DELETE FROM t_SU");
									
												ContentValues initialValues = new ContentValues();
												initialValues.put("settingurl", promoFields[1]);
												initialValues.put("settingindex", promoFields[5]);		
												initialValues.put("mall", mall);		
												database.db.insert(MY_DATABASE_TABLE3,  null, initialValues);		
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}		
										}
									}					
									
									userCursor.close();
									database.closeDB();
									
									// "done" makes handler1 set the adapter that was filled above.
									data.putString("result", "done");
									msg.setData(data);
									handler1.sendMessage(msg);
								}
								else
								{
									data.putString("result", "empty");
									if (shown != null) promoRows = shown; // the page on screen keeps its records
									msg.setData(data);
									handler1.sendMessage(msg);
								}			
			    			}	    			
		
			    			// Counts checks so four without a reply end the loop with "timeout"; a
			    			// sleep that throws skips this count.
			    			load++;
			    			
			    			if (load == 4 && !gotdata)
							{
			    				gotdata = true;
								data.putString("result", "timeout");
								msg.setData(data);
								handler1.sendMessage(msg);
							}
	    				}
	    				catch(Exception e)
	    				{
	    					e.printStackTrace();
	    					// a reply that cannot be read ends the polling as a failure
	    					if (gotdata)
	    					{
	    						data.putString("result", "timeout");
	    						msg.setData(data);
	    						handler1.sendMessage(msg);
	    					}
	    				}
	    			}
	    		}		
			}
		});
		
		thread.start();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		try
		{
			database.closeDB();
			userCursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private Handler handler1 = new Handler()
    {
    	// Runs on the main thread, since the handler is created with the activity, so it may touch
    	// views and dialogs the worker cannot.
    	public void handleMessage(Message msg)
        {
    		dialog.dismiss();
        	
    		String result = msg.getData().getString("result");
    		
    		if (result.equals("timeout"))
    		{
    			// The page was moved before the request; rolling it back keeps page matching the
    			// records still shown.
    			if (page > 1)
    			{
    				page = page - 1;
    			}
    			
    			alertbox.setTitle("Alert!");
        	  	alertbox.setMessage("Network Unavailable! Please check your connection and try again!");
        	  	alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
        	  	{
        	  		@Override
        	  		public void onClick(DialogInterface arg0, int arg1)
        	  		{
        	  			// On page 1 no list was ever shown, so OK leaves for the main menu; on
        	  			// later pages the previous list stays.
        	  			if (page == 1)
        	  			{
        	  				Intent intent1 = new Intent(ECoupon.this, AllaTor_Pyramid.class);
        	  				startActivity(intent1);
        	  				finish();
        	  			}       
        	  		}
        	  	});
        	  	alertbox.show();
    		}
    		else if (result.equals("done"))
    		{
    			setListAdapter(itla);
    			
    			// Fewer than 10 records marks the last page, matching the full-page check that
    			// enables next in onClick.
    			if (promoRows.length < 10)
    			{
    				btnnext1.setBackgroundResource(R.drawable.btnnext_empty);
    			}
    			else
    			{
    				btnnext1.setBackgroundResource(R.drawable.btnnext);
    			}
    			
    			if (page > 1)
				{
    				btnprevious1.setBackgroundResource(R.drawable.btnprevious);
				}
				else
				{
					btnprevious1.setBackgroundResource(R.drawable.btnprevious_empty);		
				}
    		}
    		else if (result.equals("empty"))
    		{
    			if (page > 1)
    			{
    				page = page - 1;
    			}
    			
    			alertbox.setTitle("Alert!");
        	  	// Field 1 of the "NU" record is the server's text for why nothing was returned.
        	  	alertbox.setMessage(promoFields[1]);
        	  	alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
        	  	{
        	  		@Override
        	  		public void onClick(DialogInterface arg0, int arg1)
        	  		{
        	  		}
        	  	});
        	  	alertbox.show();
    		}
        }
   };
   
   private Handler handler2 = new Handler()
   {
   		// Handles results from the detail and redeem pollers; the bold font is loaded from assets
   		// on each message.
   		public void handleMessage(Message msg)
		{
   			dialog.dismiss();
   			
	   		String result = msg.getData().getString("result");
   			Typeface tf = Typeface.createFromAsset(getAssets(),"Fonts/HelveticaNeueLTPro-Bd.otf");
   			
   			if (result.equals("timeout"))
   			{	   		
   				alertbox.setTitle("Alert!");
   				alertbox.setMessage("Network Unavailable! Please check your connection and try again!");
   				alertbox.setNeutralButton("Ok", null);
   				alertbox.show();
   			}
   			else if (result.equals("error"))
   			{
   				alertbox = new AlertDialog.Builder(ECoupon.this);
  	  			alertbox.setTitle("ERROR!");
  	  			alertbox.setMessage("ERROR! PLEASE TRY AGAIN!");
  	  			error1 = true;
  	  			alertbox.setNeutralButton("Ok", null);
  	  			alertbox.show();
   			}
   			else if (result.equals("empty"))
   			{  	  			
   	  			// The ":--:SU" tail is replaced by a space before the text is shown.
   	  			couponFields[1] = couponFields[1].replace(":--:SU", " ");	  			
   	  			
   	  			alertbox.setTitle("Alert!");
   	  			alertbox.setMessage(couponFields[1]);
   	  			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener()
   	  			{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						// OK on an empty reply brings the list back and hides the detail panel.
						list.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
					}    	  				
   	  			});
   	  			alertbox.show();
   			}
   			else if (result.equals("done"))
   			{
   				imageView.setVisibility(View.VISIBLE);
   				imageView.setBackgroundDrawable(image);
   				
   				title.setText(couponFields[1]);
   				title.setTypeface(tf);
   				
   				// Carriage returns become spaces so Windows line ends do not show as odd breaks in
   				// the content view.
   				couponFields[2] = couponFields[2].replace('\r', ' ');
   				
   				content.setText(couponFields[2]);
   				content.setTypeface(tf);
   				
   				// E.g. dates "A" and "B" display as "Valid Period: A to B".
   				temp2 = "Valid Period: " + couponFields[3] + " to " + couponFields[4];
   				valid.setText(temp2);
   				valid.setTypeface(tf);
   			}
   			else if (result.equals("done1"))
   			{
   				imageView.setVisibility(View.GONE);
   				
   				title.setText(couponFields[1]);
   				title.setTypeface(tf);
   				
   				couponFields[2] = couponFields[2].replace('\r', ' ');
   				content.setText(couponFields[2]);
   				content.setTypeface(tf);
   				
   				temp2 = "Valid Period: " + couponFields[3] + " to " + couponFields[4];
   				valid.setText(temp2);
   				valid.setTypeface(tf);
   			}
   			else if (result.equals("redeem"))
   			{  			
	   			alertbox.setTitle("Info!");
	   			alertbox.setMessage("ECOUPON REDEEMED! Please check your Inbox!");
	   			alertbox.setNeutralButton("Ok", null);
	   			alertbox.show();
   			}
   			else if (result.equals("failed"))
   			{
   	  			alertbox.setTitle("Alert!");
   	  			alertbox.setMessage("ECOUPON REDEMPTION FAILED!");
   	  			alertbox.setNeutralButton("Ok", null);
   	  			alertbox.show();
   			}
   			else if (result.equals("finish"))
   			{
   				// The server's own text for a redeem reply with code 0, with ":--:SU" already
   				// stripped by the poller.
   				String message = msg.getData().getString("other");
   				alertbox.setTitle("Alert!");
   	  			alertbox.setMessage(message);
   	  			alertbox.setNeutralButton("Ok", null);
   	  			alertbox.show();
   			}   				   					
		}	
   };
	
	/**
	 * Downloads and decodes an image, keeping it in the bitmap field and its PNG bytes in
	 * imageBytes, which redeem later stores and share writes out. A malformed URL or I/O failure
	 * is printed and returns null, leaving bitmap and imageBytes as they were.
	 */
	private Bitmap ImageOperations(String url) 
	{
	    try 
	    {
	    	URL eurl = new URL(url);
	    	HttpURLConnection connection = (HttpURLConnection)eurl.openConnection();
	    	connection.setDoInput(true);
	    	connection.connect();
		
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			imageBytes = convertBitmapToByte(bitmap);
			return bitmap;
			
	    } 
	    catch (MalformedURLException e) 
	    {
	        e.printStackTrace();
	        return null;
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Returns whatever URL.getContent produces for the address; malformed URLs and I/O errors
	 * propagate.
	 */
	public Object fetch(String address) throws MalformedURLException,IOException 
	{
	    URL url = new URL(address);
	    return url.getContent();
	}
	
	/**
	 * Encodes the bitmap as PNG; PNG is lossless, so the quality argument 0 has no effect.
	 */
	public static byte[] convertBitmapToByte(Bitmap src) 
	{ 
	    final ByteArrayOutputStream os = new ByteArrayOutputStream(); 
	    src.compress(Bitmap.CompressFormat.PNG, 0, os); 
	    return os.toByteArray(); 
	}
	
	/**
	 * Switches from the list to one coupon's detail: the list position indexes promoRows directly,
	 * a "ED2C" request goes out on network1, and the shared detail poller reports to handler2. The
	 * share, redeem, view-shop, previous and next listeners are set again on each pick, replacing
	 * the earlier ones.
	 */
	protected void onListItemClick(final ListView l, View v, final int position, long id) 
	{

       super.onListItemClick(l, v, position, id);
       l.setVisibility(View.GONE);
       
       title = (TextView) findViewById(R.id.ecoupon_txttitle);
       content = (TextView) findViewById(R.id.ecoupon_txtcontent);
       valid = (TextView) findViewById(R.id.ecoupon_txtvalid);       
       scrollView = (RelativeLayout) findViewById(R.id.ScrollView02);
       imageView = (ImageView) findViewById(R.id.imgview);
       btnnext = (Button) findViewById(R.id.btn_next);
       btnshare = (Button) findViewById(R.id.btn_share);
       btnprevious = (Button) findViewById(R.id.btn_previous);
       btnbookmark = (Button) findViewById(R.id.btn_bookmark);
       
       scrollView.setVisibility(View.VISIBLE);
       
       dialog = new ProgressDialog(this);
       dialog.setMessage("Loading...");
       dialog.show();
       
       status = "description";
       
       // Position is used as the record index, so list rows and promoRows must be in the same
       // order.
       ectmp = promoRows[position].split(":-:");
       
       String outletid = ectmp[2];
       String ecid = ectmp[3];
       shopname = ectmp[5];
     
       error1 = false;
       
       network1.initialize(settingurl);
		
       // Same leading fields as a page request, followed by the outlet id and coupon id.
       params = "ED2C:-:" + mall + ":-:" + imei + ":-:" + settingindex + ":-:" + outletid + ":-:" + ecid;
		
       Log.d("this", params);
       
       // Emptying myData before the request keeps a reply from an earlier coupon from being read
       // as this one's.
       network1.myData.clear();
       network1.setParams(params);   	  
       
       // A coupon without an image gets the default icon at 39 by 39 as its stored bytes now; with
       // an image, imageBytes holds the list thumbnail until the detail poller downloads the
       // larger one.
       if (ectmp[4].equals(""))
       {
    	   Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.inbox_coupon_unread);
    	   
    	   int width = bitmapOrg.getWidth();
    	   int height = bitmapOrg.getHeight();
    	   int newWidth = 39;
    	   int newHeight = 39;
    	   
    	   float scaleWidth = ((float) newWidth)/width;
    	   float scaleHeight = ((float) newHeight)/height;
    	   
    	   Matrix matrix = new Matrix();
    	   matrix.postScale(scaleWidth, scaleHeight);
    	   
    	   Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
    	   
    	   imageBytes = convertBitmapToByte(resizedBitmap);
       }
       
       btnback.setOnClickListener(new Button.OnClickListener()
       {
    	  @Override
    	  public void onClick(View v)
    	  {
    	  	// In this listener the list state leaves without closing connections or setting
    	  	// dialogoff.
    	  	if (status == "list")
    	  	{
    	  		Intent mainIntent = new Intent(ECoupon.this,AllaTor_Pyramid.class);
        		startActivity(mainIntent);
        		finish();
    	  	}
        	else if (status == "description")
        	{
        		// Restores the list, clears and hides the detail views and drops network1's data
        		// so the next pick starts from an empty reply.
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
       
       btnback.setOnTouchListener(new View.OnTouchListener() 
       {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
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

       // Records which promoRows entry is shown, so previous and next can step from it.
       selectedIndex = position;
       
       System.out.println("bb = " + imageBytes.length);
       
       // Shares through any app that accepts ACTION_SEND; subject and body come from the detail
       // views, so sharing before the details arrive sends empty text.
       btnshare.setOnClickListener(new Button.OnClickListener()
       {
       	@Override
       	public void onClick(View v)
       	{
       		try
       		{
       			if (ectmp[4].equals(""))
       			{  
       	  			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
       	  			emailIntent.setType("plain/text");
       	  			    	  			   	  			    	  			
       	  			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title.getText()); 
       	  			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, valid.getText().toString() 
       	  								+ "\n\n" + content.getText().toString()); 
       	  					    	  					    	  			      	  			
       	  			startActivity(Intent.createChooser(emailIntent, "Send mail.."));	   	  			
       			}
       			else
       			{
       	  			try
       	  			{
       	  				// The image is written as JPEG at quality 100 to a fixed path on external
       	  				// storage and attached by file URI; a failed write is printed and the mail
       	  				// is still offered.
       	  				File file = new File("/sdcard/image.jpg");
       	  				Bitmap bmd = (BitmapFactory.decodeByteArray(imageBytes,  0, imageBytes.length));
       	  				bmd.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
       	  			}
       	  			catch (Exception e)
       	  			{
       	  				e.printStackTrace();
       	  			}
       	  					    	  			
       	  			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
       	  			emailIntent.setType("plain/text");
       	  			    	  			   	  			   
       	  			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title.getText()); 
       	  			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, valid.getText().toString() 
       								+ "\n\n" + content.getText().toString());
       	  			
       	  			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
       	  			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/image.jpg")); 
       	  			
       	  			startActivity(Intent.createChooser(emailIntent, "Send mail.."));
       	  			
       			}
       		}
       		catch (Exception e)
       		{
       			alertbox = new AlertDialog.Builder(ECoupon.this);
	  			alertbox.setTitle("ERROR!");
	  			alertbox.setMessage("ERROR! PLEASE TRY AGAIN!");
	  			alertbox.setNeutralButton("Ok", null);
	  			alertbox.show();
       		}
       	}
       });
       
       // Redeems the shown coupon through network2; only a registered user gets the request,
       // others are sent to Registration and this screen closes.
       btnbookmark.setOnClickListener(new Button.OnClickListener()
       {
    	   @Override
    	   public void onClick(View v)
    	   {
    		   try
    		   {
    			   if (reg == true)
    			   {
	    				network2.initialize(settingurl);				
	    				
	    				String outletid = ectmp[2];	
	    			    String ecid = ectmp[3];	    
	    			
	    			    // Uses the outlet and coupon ids of the record shown, read again from
	    			    // ectmp since previous and next may have changed it.
	    			    params = "ERC:-:" + mall + ":-:" + imei + ":-:" + settingindex + ":-:" + outletid + ":-:" + ecid;						
	  	  			    
	    			    network2.myData.clear();
	    			    network2.setParams(params);  					  	  	
	    			    
	    			    dialog = new ProgressDialog(ECoupon.this);
	    				dialog.setMessage("REDEEMING...");
	    				dialog.show();
	    				
						Runnable run = new Runnable()
						{										
							@Override
							public void run()
							{
								boolean gotdata = false;
								Message msg = new Message();
								Bundle data = new Bundle();
								int load = 0;
								
								if (dialogoff == false)
								{
									while (gotdata == false)
									{
										try
										{
											Thread.sleep(2000);			    						
		    						
											if (network2.myData.size() > 0)
											{
												gotdata = true;						    							
												
												// Field 1 is the result code: "1" stored, "2"
												// failed, "0" a server message; any other code sends
												// no message.
												redeemFields = network2.myData.elementAt(0).toString().split(":-:");																																				
												
												if (redeemFields[1].equals("1"))
												{
													// The ":--:SU" tail is stripped before field 3 is
													// joined to the stored content.
													redeemFields[3] = redeemFields[3].replace(":--:SU", "");
													
													database.startDB(ECoupon.this, MY_DATABASE_NAME);
													System.out.println(database.dbstatus);
													userCursor = database.readDB(MY_DATABASE_TABLE);
													
													if (userCursor.getCount() == 0)
			        	        			        {
			        	        			        	position1 = 0;
			        	        			        }
			        	        			        else
			        	        			        {        
			        	        			            userCursor.moveToLast();
			        	        			            // The new row goes after the last Position, e.g. a
			        	        			            // last row of 4 gives 5 in both tables.
			        	        			            int num = userCursor.getInt(userCursor.getColumnIndex("Position"));
			        	        			            position1 = num + 1;
			        	        			        }
			        					        	        				
			        	        			        ContentValues initialValues = new ContentValues();
			        	        			        initialValues.put("Position", position1);
			        	        			        initialValues.put("PromoTitle", couponFields[1]);
			        	        			        initialValues.put("DateStart", couponFields[3]);
			        	        			        initialValues.put("DateEnd", couponFields[4]);
			        	        			        // A copy of the current image bytes, so later
			        	        			        // downloads that replace imageBytes cannot reach the
			        	        			        // stored row.
			        	        			        initialValues.put("Image", imageBytes.clone());
			        	        			        // Content is the coupon text and redeem field 3
			        	        			        // joined by ":--:".
			        	        			        initialValues.put("PromoContent", couponFields[2] + ":--:" + redeemFields[3]);		        			        
			        	        			        database.db.insert(MY_DATABASE_TABLE,  null, initialValues);	
			        	        			        
			        	        			        ContentValues initialValues1 = new ContentValues();
			        	        			        initialValues1.put("Position", position1);
			        	        			        initialValues1.put("PromoTitle", couponFields[1]);
			        	        			        couponFields[7] = couponFields[7].replace(":--:SU", "");
			        	        			        initialValues1.put("PromoShop", couponFields[7]);
			        	        			        initialValues1.put("Image", imageBytes.clone());				        	        				      
			        	        			        database.db.insert(MY_DATABASE_TABLE1,  null, initialValues1);	
			        	        			        
			        	        			        database.closeDB();
				    							
													userCursor.close();
													
													data.putString("result", "redeem");
													msg.setData(data);
													handler2.sendMessage(msg);
												}
												else if (redeemFields[1].equals("2"))
												{
													data.putString("result", "failed");
													msg.setData(data);
													handler2.sendMessage(msg);			
												}
												else if (redeemFields[1].equals("0"))
												{
													redeemFields[2] = redeemFields[2].replace(":--:SU", "");
													data.putString("result", "finish");
													data.putString("other", redeemFields[2]);
													msg.setData(data);
													handler2.sendMessage(msg);			
												}												    							
											}
			    									    						
											load++;
			    						
											// Four empty checks, about eight seconds, end the poll
											// with "timeout".
											if (load == 4 && !gotdata)
											{
												gotdata = true;
												data.putString("result", "timeout");
												msg.setData(data);
												handler2.sendMessage(msg);			
											}
										}
										catch(Exception e)
										{
											// Errors are printed and the loop goes on; after
											// gotdata is set it stops.
											e.printStackTrace();
										}
									}
								}
							}
						};
						
						Thread thread = new Thread(run);
						thread.start();	    			    
    			   }
    			   else
    			   {
    				   AlertDialog.Builder builder = new AlertDialog.Builder(ECoupon.this);
    		            builder.setTitle("Info!");
    		            builder.setMessage("Please register before you redeem.");
    		            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
    		 
    		                public void onClick(DialogInterface dialog, int which) 
    		                {
    		                	Intent intent = new Intent(ECoupon.this, Registration.class);
    		    				startActivity(intent);
    		    				finish();
    		                }
    		 
    		            });
    		 
    		            builder.show();

    			   }
    		   }
    		   catch(Exception e)
    		   {
    			   alertbox = new AlertDialog.Builder(ECoupon.this);
   	  			   alertbox.setTitle("ERROR!");
   	  			   alertbox.setMessage("ERROR! PLEASE TRY AGAIN!");
   	  			   alertbox.setNeutralButton("Ok", null);
   	  			   alertbox.show();
    		   }
    	   }	   
       });
       
       // Looks the coupon's shop up in the local shop files and opens ViewInfo with its details,
       // or alerts when the shop is not listed. A missing file or any other failure shows the
       // generic error alert.
       btnviewshop.setOnClickListener(new Button.OnClickListener()
       {
    	   @Override
    	   public void onClick(View v) 
    	   {
    		   try
    		   {
    			   // Closing brackets are removed and the name trimmed before comparing with shop
    			   // names.
    			   shopname = shopname.replace("]", "");	    			   
    	    	   
    	    	   String str_category = null;
    	    	   String location = null;
    	    	   String phone_num = null;
    	    	   String level = null;
    	    	   String coord = null;
    	    	   int catAt = 0;
    	    	   boolean found = false;
    	    	   
    	    	   loadCategory();	    	   
    	    	   
    	    	   // Shops are five fields each: name, location, an unused third field,
    	    	   // coordinates and phone, so x steps by 5 over the names. If several match, the
    	    	   // last one wins.
    	    	   for (int x = 0; x < shop.size(); x+=5)
    	    	   {
    	    		   if (shop.get(x).toString().equals(shopname.trim()))
    	    		   {
    	    			   catAt = x;
    	    			   found = true;
    	    			   location = shop.get(x+1).toString();
    	    			   phone_num = shop.get(x+4).toString();	
    	    			   coord = shop.get(x+3).toString();
    	    			   
    	    			   // The first match in the listed order gives the level, e.g. "G-12"
    	    			   // gives "GL" and "3-04" gives "TL"; no match leaves level null.
    	    			   if(shop.get(x+1).toString().indexOf("G-") > -1)
   	        				{
   	        					level = "GL";
   	        				}
   	        				else if(shop.get(x+1).toString().indexOf("1-") > -1)
   	        				{
   	        					level = "FF";
   	        				}
   	        				else if(shop.get(x+1).toString().indexOf("2-") > -1)
   	        				{
   	        					level = "SL";
   	        				}
   	        				else if(shop.get(x+1).toString().indexOf("3-") > -1)
   	        				{
   	        					level = "TL";
   	        				}
   	        				else if(shop.get(x+1).toString().indexOf("4-") > -1)
   	        				{
   	        					level = "FL";
   	        				}
   	        				else if(shop.get(x+1).toString().indexOf("5-") > -1)
   	        				{
   	        					level = "5L";
   	        				}
    	    		   }
    	    	   }	    	   
    	    	   
    	    	   // Finds the first boundary above the shop's field index and takes the category
    	    	   // just before it. With boundaries 0, 10, 25, 40 a shop at field 15 stops at 25,
    	    	   // index 2, giving category 1; an index at or past the last boundary leaves
    	    	   // str_category null.
    	    	   for(int categoryIndex = 0; categoryIndex<categoryAt.length; categoryIndex++)
    	    	   {
    	    		   if(catAt < categoryAt[categoryIndex])
    	    		   {
    	    			   str_category = category.get(categoryIndex - 1).toString();
    	    			   
    	    			   try
    	    			   {
    	    				   // Colons in the category name become spaces.
    	    				   str_category = str_category.replace(':',' ');
    	    			   }
    	    			   catch (Exception e)
    	    			   {
    	    				   e.printStackTrace();
    	    			   }
    	    			   
    	    			   // Setting the index to the length ends the loop after the first match.
    	    			   categoryIndex = categoryAt.length;
    	    		   }
    	    	   }
    	    	   	    	    	  	    	   
    	    	   if (found == true)
    	    	   {
    	    		   if (dialogoff == false)
    	    		   {
	      			   	   	Intent intent = new Intent(ECoupon.this, ViewInfo.class);
							intent.putExtra("shopname", shopname);
							intent.putExtra("category", str_category);
							intent.putExtra("location", location);
							intent.putExtra("phone", phone_num);
							intent.putExtra("level", level);
							intent.putExtra("coord", coord);
      						
      						System.gc();
      						// Request code 0; onActivityResult returns to the main menu when
      						// ViewInfo ends with RESULT_OK.
      						startActivityForResult(intent, 0);
    	    		   }
    	    	   }
    	    	   else if (found == false)
    	    	   {
    	    		   alertbox = new AlertDialog.Builder(ECoupon.this);
	    	           alertbox.setTitle("Alert!");
	    	  	       alertbox.setMessage("ViewShop is not available in this promotion!");
	    	  	       alertbox.setNeutralButton("Ok", null);
	    	  	       alertbox.show(); 
    	    	   }   
    		   }
    		   catch (Exception e)
    		   {
    	    	   alertbox = new AlertDialog.Builder(ECoupon.this);
  	  			   alertbox.setTitle("ERROR!");
  	  			   alertbox.setMessage("ERROR! PLEASE TRY AGAIN!");
  	  			   alertbox.setNeutralButton("Ok", null);
  	  			   alertbox.show();
    		   }
    	   }
       });
       
		// Detail poller shared by the first pick and the previous and next buttons; each press
		// starts a new thread on it, and its locals are per run. Replies with "NU" first report
		// "empty"; otherwise the image field decides between "done1" and "done".
		Runnable run = new Runnable()
		{										
			@Override
			public void run()
			{
				Bundle data = new Bundle();
				int load = 0;
				Message msg = new Message();
				boolean gotdata = false;
				if (dialogoff == false)
				{
					while (gotdata == false)
					{
						try
						{
							Thread.sleep(2000);			    						
						
							if (network1.myData.size() > 0)
							{
								gotdata = true;						    							
								
								temp = network1.myData.elementAt(0).toString();					
								couponFields = temp.split(":-:");						
								
								try
								{									
									// Checked before field 6 so a short "NU" reply does not fail
									// on the index.
									if (couponFields[0].equals("NU"))
									{
										data.putString("result", "empty");
										msg.setData(data);
										handler2.sendMessage(msg);
									}
			    					else if (couponFields[6].equals(""))
			    					{	    						
			    			    	   Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.inbox_coupon_unread);
			    			    	   
			    			    	   int width = bitmapOrg.getWidth();
			    			    	   int height = bitmapOrg.getHeight();
			    			    	   int newWidth = 39;
			    			    	   int newHeight = 39;
			    			    	   
			    			    	   float scaleWidth = ((float) newWidth)/width;
			    			    	   float scaleHeight = ((float) newHeight)/height;
			    			    	   
			    			    	   Matrix matrix = new Matrix();
			    			    	   matrix.postScale(scaleWidth, scaleHeight);
			    			    	   
			    			    	   Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);	    
			    			    	   
			    			    	   // Without an image the stored bytes are the 39 by 39
			    			    	   // default icon, which redeem saves.
			    			    	   imageBytes = convertBitmapToByte(resizedBitmap);	
			    			    	   
			    			    	   data.putString("result", "done1");
									   msg.setData(data);
									   handler2.sendMessage(msg);	    						
			    					}
			    					else
			    					{
			    						// "/4.jpg" on the image base is the detail-size image; the
			    						// download also replaces imageBytes.
			    						String url_tmp = couponFields[6] + "/4.jpg";
						    							
			    						BitmapDrawable bmd = new BitmapDrawable(ImageOperations(url_tmp));
			    						image = (Drawable) bmd;
						    						
			    						data.putString("result", "done");
										msg.setData(data);
										handler2.sendMessage(msg);
			    					}			      					
								}
								catch (Exception e)
								{
									// Any parse failure, such as a reply with fewer than seven
									// fields, reports "error".
									data.putString("result", "error");
									msg.setData(data);
									handler2.sendMessage(msg);
								}							    			    										    					
							}
							
							load++;
	    						
							if (load == 4 && !gotdata)
							{
								gotdata = true;
								data.putString("result", "timeout");
								msg.setData(data);
								handler2.sendMessage(msg);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		};
       
       // Steps to the previous record of the page, wrapping from the first to the last.
       // l.getCount() is the number of list rows, e.g. with 10 rows index 0 goes to 9.
       btnprevious.setOnClickListener(new Button.OnClickListener()
       {
    	   @Override
    	   public void onClick(View v) 
    	   {
    		   if (selectedIndex < l.getCount() && selectedIndex != 0)
        	   {  				
        		   title.setText("");
        		   content.setText("");
        		   valid.setText("");
        		   imageView.setVisibility(View.GONE);
        		   // Pre-decrement moves selectedIndex before the record is read.
        		   ectmp = promoRows[--selectedIndex].split(":-:");
        		   
        		   String outletid = ectmp[2];	
    			   String ecid = ectmp[3];	    
    			   shopname = ectmp[5];
    			   
    			   error1 = false;	    			   
    			   
    			   // A new empty list drops the reply for the coupon shown before, so the poller
    			   // waits for this one.
    			   network1.myData = new Vector();
    			   network1.initialize(settingurl);
    		
    			   params = "ED2C:-:" + mall + ":-:" + imei + ":-:" + settingindex + ":-:" + outletid + ":-:" + ecid;
    			   
    			   network1.setParams(params);  					  				  	
    			   
    			   dialog = new ProgressDialog(ECoupon.this);
    			   dialog.setMessage("Loading...");
    			   dialog.show();
    			   
    			   if (ectmp[4].equals(""))
    		       {
    		    	   Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.inbox_coupon_unread);
    		    	   
    		    	   int width = bitmapOrg.getWidth();
    		    	   int height = bitmapOrg.getHeight();
    		    	   int newWidth = 39;
    		    	   int newHeight = 39;
    		    	   
    		    	   float scaleWidth = ((float) newWidth)/width;
    		    	   float scaleHeight = ((float) newHeight)/height;
    		    	   
    		    	   Matrix matrix = new Matrix();
    		    	   matrix.postScale(scaleWidth, scaleHeight);
    		    	   
    		    	   Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);	    
    		    	   
    		    	   imageBytes = convertBitmapToByte(resizedBitmap);
    		       }
    			   
    			   Thread thread = new Thread(run);
    			   thread.start();
        	   }
        	   else if (selectedIndex == 0)
        	   {
        		   title.setText("");
        		   content.setText("");
        		   valid.setText("");
        		   imageView.setVisibility(View.GONE);
        		   ectmp = promoRows[l.getCount()-1].split(":-:");
        		   selectedIndex = l.getCount()-1;
        		   
        		   String outletid = ectmp[2];	
    			   String ecid = ectmp[3];	    
    			   shopname = ectmp[5];
    			   
    			   error1 = false;	    			   
    			   
    			   network1.myData = new Vector();
    			   network1.initialize(settingurl);
    		
    			   params = "ED2C:-:" + mall + ":-:" + imei + ":-:" + settingindex + ":-:" + outletid + ":-:" + ecid;
    			   
    			   network1.setParams(params);  					  				
    			   
    			   dialog = new ProgressDialog(ECoupon.this);
    			   dialog.setMessage("Loading...");
    			   dialog.show();
    			   
    			   if (ectmp[4].equals(""))
    		       {
    		    	   Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.inbox_coupon_unread);
    		    	   
    		    	   int width = bitmapOrg.getWidth();
    		    	   int height = bitmapOrg.getHeight();
    		    	   int newWidth = 39;
    		    	   int newHeight = 39;
    		    	   
    		    	   float scaleWidth = ((float) newWidth)/width;
    		    	   float scaleHeight = ((float) newHeight)/height;
    		    	   
    		    	   Matrix matrix = new Matrix();
    		    	   matrix.postScale(scaleWidth, scaleHeight);
    		    	   
    		    	   Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);	    
    		    	   
    		    	   imageBytes = convertBitmapToByte(resizedBitmap);
    		       }
    			   
    			   Thread thread = new Thread(run);
    			   thread.start();  	      		
        	   }    		   				
    	   }
       });
       
       // Steps to the next record, wrapping from the last row back to index 0.
       btnnext.setOnClickListener(new Button.OnClickListener()
       {
    	   @Override
    	   public void onClick(View v) 
    	   {  		   
        	   if (selectedIndex < l.getCount()-1)
        	   {  		 	
        		   title.setText("");
        		   content.setText("");
        		   valid.setText("");
        		   imageView.setVisibility(View.GONE);
        		   // Pre-increment moves selectedIndex before the record is read.
        		   ectmp = promoRows[++selectedIndex].split(":-:");
        		   
        		   String outletid = ectmp[2];	
    			   String ecid = ectmp[3];	    
    			   shopname = ectmp[5];
    			   
    			   error1 = false;	    			   
    			   
    			   network1.myData = new Vector();
    			   network1.initialize(settingurl);
    		
    			   params = "ED2C:-:" + mall + ":-:" + imei + ":-:" + settingindex + ":-:" + outletid + ":-:" + ecid;
    			   
    			   network1.setParams(params);  					  				
    			   
    			   dialog = new ProgressDialog(ECoupon.this);
    			   dialog.setMessage("Loading...");
    			   dialog.show();
    			   
    			   if (ectmp[4].equals(""))
    		       {
    		    	   Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.inbox_coupon_unread);
    		    	   
    		    	   int width = bitmapOrg.getWidth();
    		    	   int height = bitmapOrg.getHeight();
    		    	   int newWidth = 39;
    		    	   int newHeight = 39;
    		    	   
    		    	   float scaleWidth = ((float) newWidth)/width;
    		    	   float scaleHeight = ((float) newHeight)/height;
    		    	   
    		    	   Matrix matrix = new Matrix();
    		    	   matrix.postScale(scaleWidth, scaleHeight);
    		    	   
    		    	   Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);	    
    		    	   
    		    	   imageBytes = convertBitmapToByte(resizedBitmap);
    		       }
    			   
    			   Thread thread = new Thread(run);
    			   thread.start();  	      		
        	   }
        	   else if (selectedIndex == l.getCount()-1)
        	   {   		
        		   title.setText("");
        		   content.setText("");
        		   valid.setText("");
        		   imageView.setVisibility(View.GONE);
        		   ectmp = promoRows[0].split(":-:");
        		   selectedIndex = 0;
        		   
        		   error1 = false;
        		   
        		   String outletid = ectmp[2];	
    			   String ecid = ectmp[3];	    
    			   shopname = ectmp[5];
    			   
    			   network1.myData = new Vector();
    			   network1.initialize(settingurl);
    		
    			   params = "ED2C:-:" + mall + ":-:" + imei + ":-:" + settingindex + ":-:" + outletid + ":-:" + ecid;
    			   
    			   network1.setParams(params);  					  				
    			   
    			   dialog = new ProgressDialog(ECoupon.this);
    			   dialog.setMessage("Loading...");
    			   dialog.show();
    			   
    			   if (ectmp[4].equals(""))
    		       {
    		    	   Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.inbox_coupon_unread);
    		    	   
    		    	   int width = bitmapOrg.getWidth();
    		    	   int height = bitmapOrg.getHeight();
    		    	   int newWidth = 39;
    		    	   int newHeight = 39;
    		    	   
    		    	   float scaleWidth = ((float) newWidth)/width;
    		    	   float scaleHeight = ((float) newHeight)/height;
    		    	   
    		    	   Matrix matrix = new Matrix();
    		    	   matrix.postScale(scaleWidth, scaleHeight);
    		    	   
    		    	   Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);	    
    		    	   
    		    	   imageBytes = convertBitmapToByte(resizedBitmap);
    		       }
    			   
    			   Thread thread = new Thread(run);
    			   thread.start();  		      		
        	   }    		   				
    	   }
       });       
       
       // Started after all listeners are wired, to load the details for the row just picked.
       new Thread(run).start();
    }
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		System.out.println(requestCode);
		System.out.println(resultCode);
		
		// ViewInfo finishing with RESULT_OK sends the user on to the main menu and closes this
		// screen.
		if (resultCode == RESULT_OK)
		{
			Intent mainIntent = new Intent(ECoupon.this,AllaTor_Pyramid.class);
			startActivity(mainIntent);
			finish();
			System.gc();
		}
	}
	
}
