/*
 * Runs the mall directory screen. On first start it copies the bundled category and shop text
 * files into app storage, parses them into in-memory vectors and lists the category groups. Clicks
 * then move through subcategory, shop and keyword-search lists, driven by the mode field, until a
 * shop is chosen and its details go to ViewInfo. Two background threads started from onCreate poll
 * server replies: one replaces both text files when a newer directory number arrives, the other
 * caches shop images in t_DirectoryImage, which list clicks read back. Line k of the category file
 * and line k of the shop file describe the same category, tied together by the categoryAt offsets,
 * and list positions map row for row onto the url vectors.
 */
package com.allator.prangin_android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.util.ByteArrayBuffer;

public class Directory extends ListActivity {

	/**
	 * Holds the server settings read in onCreate (mall, settingindex, settingurl), the device id,
	 * the stored directory version and the details of the last chosen shop. The server fields stay
	 * null when t_SU has no row.
	 */
	String mall, imei, settingindex, settingurl,
			directoryid,coord,params,phone_num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because the framework rejects
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.directory);

		// Wifi and mobile state are sampled once here and checked at the end of onCreate to decide
		// whether the update threads start at all.
		connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		btnback = (Button) findViewById(R.id.btn_back);
		itla = new DirectoryTextListAdapter(this);
		itla1 = new DirectoryTextListAdapter(this);
		txttitle = (TextView) findViewById(R.id.shop_txttitle);
		txtcategory = (TextView) findViewById(R.id.shop_txtcategory);
		txtlocation = (TextView) findViewById(R.id.shop_txtlocation);
		shop_img = (ImageView)findViewById(R.id.shop_img);
		txtnum = (TextView)findViewById(R.id.shop_num);
		btncall = (Button)findViewById(R.id.btn_call1);
		btnreport = (Button) findViewById(R.id.btn_report);
		btnpromotion = (Button) findViewById(R.id.btn_promotion);
		btnmap = (Button)findViewById(R.id.btn_viewmap);
		btncatalog = (Button) findViewById(R.id.btn_catalog);
		shoplinear = (LinearLayout) findViewById(R.id.shoplinear);
		btnbookmark = (Button) findViewById(R.id.btn_bookmark);
		btnviewshop = (Button) findViewById(R.id.btn_viewshop);
		btnprevious = (Button) findViewById(R.id.btn_previous);
		btnnext = (Button) findViewById(R.id.btn_next);
		promolinear = (LinearLayout) findViewById(R.id.promolinear);
		title = (TextView) findViewById(R.id.promo_txttitle);
		content = (TextView) findViewById(R.id.promo_txtcontent);
		valid = (TextView) findViewById(R.id.promo_txtvalid);
		iv = (ImageView) findViewById(R.id.imgview);
		btnshare = (Button) findViewById(R.id.btn_share);
		edsearch = (EditText) findViewById(R.id.direct_ed);
		TelephonyManager mTelephonyMgr;

		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id becomes one ':-:' field of both server requests built in run1.
		imei = mTelephonyMgr.getDeviceId();

		extras = getIntent().getExtras();
		// A caller that passes pass=main is sent on to the main screen, and this screen is
		// finished.
		if(extras!=null && "main".equals(extras.getString("pass"))){

			Intent mainIntent = new Intent(Directory.this, AllaTor_Pyramid.class);
			startActivity(mainIntent);
			finish();
		}

		DatabaseWork dbw;
		dbw = new DatabaseWork();
		dbw.startDB(Directory.this, MY_DATABASE_NAME);
		// t_SU is treated as a single settings row, so only the first row is read.
		Cursor c1 = dbw.readDB(MY_DATABASE_TABLE3);
		if (c1.getCount() != 0) {
			c1.moveToFirst();
			settingurl = c1.getString(c1.getColumnIndex("settingurl"));
			settingindex = c1.getString(c1.getColumnIndex("settingindex"));
			mall = c1.getString(c1.getColumnIndex("mall"));
		}
		c1.close();
		// t_DirectoryID stores the version of the text files on disk. With no row the version is
		// "0", so any server version above 0 makes run1 download new files.
		c1 = dbw.readDB("t_DirectoryID");
		if (c1.getCount() != 0) {
			c1.moveToFirst();
			directoryid = c1.getString(c1.getColumnIndex("DirectoryID"));
		}else{
			directoryid="0";
		}
		c1.close();
		dbw.closeDB();
		// The six level icons must exist before any shop list is built, because every shop row is
		// drawn with one of them.
		readyImage();

		try {
			// The seed copies must run before loadCategory, which opens both files and throws
			// FileNotFoundException if either is missing. In that case the catch leaves the lists
			// empty.
			insertShop();
			insertCategory();
			loadCategory();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		btnMainMenu();
		btnback();
		

		// The threads start only with a live wifi or mobile connection. Without one, the screen
		// works from the files already on disk and the images already cached.
		if ((wifi.isAvailable() && wifi.isConnected())
				|| (mobile.isAvailable() && mobile.isConnected())) {
			// run1 also sets up network1, which run2 polls. Both threads start together, and run2
			// sleeps two seconds before its first look.
			Thread thread = new Thread(run1);
			thread.start();
			Thread thread1 = new Thread(run2);
			thread1.start();
		}
	}
	/**
	 * Copies the bundled mallshop resource into the files directory, but only when no file of that
	 * name exists yet. A file later replaced by downloadFromUrl is therefore never overwritten by
	 * the bundled copy.
	 */
	private void insertShop() {
		String dir = getFilesDir().toString();
		File file = new File(dir + "/" + "mallshop.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();

				InputStream is = getResources().openRawResource(
						R.raw.mallshop);
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;

				// The whole resource is buffered in memory one byte at a time before being written
				// out in a single call.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				FileOutputStream fos;
				fos = new FileOutputStream(file);
				fos.write(baf.toByteArray());
				fos.close();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("File exist!");
		}
		return;
	}

	/**
	 * Does the same seeding as insertShop for the category file. The two files must stay paired,
	 * because their lines correspond one to one through categoryAt.
	 */
	private void insertCategory() {
		String dir = getFilesDir().toString();
		File file = new File(dir + "/" + "mallcategory.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();

				InputStream is = getResources().openRawResource(R.raw.mallcategory);
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;

				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				FileOutputStream fos;
				fos = new FileOutputStream(file);
				fos.write(baf.toByteArray());
				fos.close();

				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("File exist!");
		}
		return;

	}

	/**
	 * Fetches url over HTTP and decodes the body into a Bitmap. Any exception, such as a malformed
	 * URL or a network failure, yields null, and BitmapFactory also returns null for a body it
	 * cannot decode, so callers must check for null.
	 */
	private Bitmap ImageOperations(String url)  {
		Bitmap bm;
		try{
			URL eurl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) eurl.openConnection();
			connection.setDoInput(true);
			connection.connect();
			BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Gives the decoder a fixed 2048-byte scratch buffer.
			options.inTempStorage = new byte[2048];
			bm = BitmapFactory.decodeStream(input, null, options);
			System.gc();
		}catch(Exception e){
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}

	/**
	 * Downloads imageURL into the files directory under fileName, replacing any file already
	 * there. run1 uses it for both directory text files. Failures are rethrown and caught by
	 * run1's polling loop before t_DirectoryID is written.
	 */
	public void downloadFromUrl(String imageURL, String fileName) {
		try {
			String dir = getFilesDir().toString();
			URL url = new URL(imageURL); 
			File file = new File(dir + "/" + fileName); 
			// The start time only feeds the duration log below.
			long startTime = System.currentTimeMillis(); 
			Log.d("DownloadManager", "download begining"); 
			Log.d("DownloadManager", "download url:" + url); 
			Log.d("DownloadManager", "downloaded file name:" + fileName); 
			/* Open a connection to that URL. */ 
			InputStream is = url.openConnection().getInputStream(); 
			BufferedInputStream bis = new BufferedInputStream(is); 
			ByteArrayBuffer baf = new ByteArrayBuffer(50); 
			int current = 0; 
			while ((current = bis.read()) != -1) { 
				baf.append((byte) current); 
			} 
			// the old file stays until the new one has arrived
			if(file.exists()){ 
				file.delete(); 
			} 
			FileOutputStream fos = new FileOutputStream(file); 
			fos.write(baf.toByteArray()); 
			fos.close(); 
			// Integer division drops the fraction, so a 2700 ms download logs as 2 sec.
			Log.d("DownloadManager", "download ready in " 
					+ ((System.currentTimeMillis() - startTime) / 1000) 
					+ " sec"); 
		} catch (IOException e) { 
			Log.d("ImageManager", "Error: " + e); 
			throw new RuntimeException(e); // the caller keeps its old version and tries again later
		} 
	} 

	/**
	 * Builds the six 50 by 50 icons g, ff, l2, l3, l4 and l5. The lists pair them with the
	 * location markers G-, 1-, 2-, 3-, 4- and 5- respectively.
	 */
	public void readyImage(){
		g();
		ff();
		l2();
		l3();
		l4();
		l5();
	}

	/**
	 * Scales the bundled drawable to exactly 50 by 50 with separate x and y factors, so the aspect
	 * ratio is not kept. For example, a 100 by 80 source scales by 0.5 and 0.625.
	 */
	public void g(){
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.g_small );
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newWidth = 50;
		int newHeight = 50;

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		// If the decode returned null, getWidth above would already have thrown, so a missing
		// drawable stops onCreate.
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);


		// recreate the new Bitmap
		g =  Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);		
	}
	/**
	 * Same 50 by 50 scaling as g, for the icon shown with 2- locations.
	 */
	public void l2(){
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.l2_small );
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newWidth = 50;
		int newHeight = 50;

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);


		// recreate the new Bitmap
		l2 =  Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);		
	}
	/**
	 * Same 50 by 50 scaling as g, for the icon shown with 3- locations.
	 */
	public void l3(){
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.l3_small );
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newWidth = 50;
		int newHeight = 50;

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);


		// recreate the new Bitmap
		l3 =  Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);		
	}
	/**
	 * Same 50 by 50 scaling as g, for the icon shown with 4- locations.
	 */
	public void l4(){
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.l4_small );
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newWidth = 50;
		int newHeight = 50;

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);


		// recreate the new Bitmap
		l4 =  Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);		
	}
	/**
	 * Same 50 by 50 scaling as g, for the icon shown with 5- locations.
	 */
	public void l5(){
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.l5_small );
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newWidth = 50;
		int newHeight = 50;

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);


		// recreate the new Bitmap
		l5 =  Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);		
	}
	/**
	 * Same 50 by 50 scaling as g, for the icon shown with 1- locations.
	 */
	public void ff(){
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.ff_small );
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newWidth = 50;
		int newHeight = 50;

		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);


		// recreate the new Bitmap
		ff =  Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);		
	}
	/**
	 * Adds Quit with id 0 and Cancel with id 1, which MenuChoice dispatches on by id. Qwerty mode
	 * makes the alphabetic shortcuts a and b the active ones.
	 */
	private void CreateMenu(Menu menu) {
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
	 * Quit restores the screen-off timeout saved in t_TimeOut, empties that table and closes the
	 * screen. Cancel only consumes the selection. Any other id returns false, so the framework
	 * handles it.
	 */
	private boolean MenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// restore the saved screen timeout before quitting
			DatabaseWork dbw;
			dbw = new DatabaseWork();
			dbw.startDB(Directory.this, MY_DATABASE_NAME);
			Cursor c2 = dbw.readDB(MY_DATABASE_TABLE4);
			int numtemp = 0;
			if (c2.getCount() != 0) {
				c2.moveToFirst();
				// oldtime is stored as text and must parse as a decimal integer.
				numtemp = Integer.parseInt(c2.getString(c2.getColumnIndex("oldtime")));
			}
			c2.close();
			dbw.executeSQL("DELETE FROM " + MY_DATABASE_TABLE4);
			dbw.closeDB();
			// Zero means no saved value was found, so the system setting is left as it is.
			if (numtemp != 0)
			Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT,numtemp);
			finish();
			return true;
		case 1:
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
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
	}

	/**
	 * Sets the initial back-button behaviour, which always returns to the main screen.
	 * onListItemClick replaces this listener on every click with one that steps back through the
	 * list levels.
	 */
	public void btnback(){
		btnback.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(Directory.this,
						AllaTor_Pyramid.class);
				startActivity(mainIntent);
				finish();
				System.gc();
			}

		});
		// Only swaps the pressed and normal backgrounds. Returning false leaves the event
		// unconsumed, so the click listener still fires.
		btnback.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnback.setBackgroundResource(R.drawable.btnback_onclick);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnback.setBackgroundResource(R.drawable.btnback);
				}

				return false;
			}
		});
	}
	/**
	 * Binds the main-menu button to open the main screen and finish this one, with the same
	 * pressed-background swap as the back button.
	 */
	public void btnMainMenu() {
		btnmainmenu = (Button) findViewById(R.id.btn_mainmenu);
		btnmainmenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(Directory.this,
						AllaTor_Pyramid.class);
				startActivity(mainIntent);
				finish();
				System.gc();
			}

		});
		btnmainmenu.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnmainmenu.setBackgroundResource(R.drawable.mainmenu_onclick);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnmainmenu.setBackgroundResource(R.drawable.mainmenu);
				}

				return false;
			}
		});
	}
	/**
	 * category holds the category file as one trimmed line per element. shop holds every
	 * '|'-terminated field of the shop file in one flat list, five per shop: name, location, a
	 * searchable field, coordinates and phone at offsets 0 to 4.
	 */
	Vector category = new Vector();
	Vector shop = new Vector();

	/**
	 * itla_all lists every shop for keyword search and itla_search its filtered form. itla1 lists
	 * subcategories and itla2 the shops of one category.
	 */
	DirectoryTextListAdapter itla_search = new DirectoryTextListAdapter(this);
	DirectoryTextListAdapter itla_all = new DirectoryTextListAdapter(this);
	DirectoryTextListAdapter itla1 = new DirectoryTextListAdapter(this);
	DirectoryTextListAdapter itla2 = new DirectoryTextListAdapter(this);
	DirectoryTextListAdapter itla3 = new DirectoryTextListAdapter(this);

	/**
	 * mode decides what a list click means: 0 for category groups, 1 for subcategories, 2 for a
	 * group without subcategories (resolved within the same click), 3 for a category's shops and
	 * -1 for the keyword-search list.
	 */
	int mode = 0;
	/**
	 * selected is added to the clicked subcategory position to find the shop-file line in mode 1.
	 * Only clicks on group positions 9 and 12 change it.
	 */
	int selected = 0;
	/**
	 * cat_temp holds the distinct group names after an empty entry at index 0, so group-list
	 * position p maps straight to cat_temp.get(p). Position 0 is the Keyword Search row.
	 */
	Vector cat_temp = new Vector();
	/**
	 * shop_temp collects the names that search matches by name. shop_temp1 holds the names in the
	 * current search result, and when it is empty a mode -1 click reads url instead of url1.
	 */
	Vector shop_temp = new Vector();
	Vector shop_temp1 = new Vector();
	/**
	 * network carries the CCL request and network1 the RCIA request, and both are set up inside
	 * run1.
	 */
	NetworkConnectionSimple network = new NetworkConnectionSimple();
	NetworkConnectionSimple network1 = new NetworkConnectionSimple();
	NetworkConnectionSimple network2 = new NetworkConnectionSimple();
	/**
	 * Asks the server whether a newer directory exists and, if so, replaces both text files and
	 * records the new version. It polls network.myData every two seconds and stops after four
	 * polls, about eight seconds, even if nothing arrived.
	 */
	private Runnable run1 = new Runnable() {
		public void run() {
			network.initialize(settingurl);
			// Request fields are joined with ":-:". The leading tag is the same one the reply
			// record is recognised by below.
			String params = "CCL" + ":-:" + mall + ":-:"
					+ imei + ":-:" + settingindex+":-:"+directoryid;
			network.setParams(params);

			network1.initialize(settingurl);
			String params1 =  "RCIA"+":-:"+mall+":-:"+imei+":-:"+settingindex;
			network1.setParams(params1);

			boolean gotdata = false;
			int load = 0;
			while (gotdata == false) {
				try {
					Thread.sleep(2000);
					if (network.myData.size() > 0) {
						gotdata = true;
						// Replies hold records separated by ":--:" with fields separated by ":-:".
						// A CCL record carries the category file URL, the shop file URL and a
						// version number in fields 1 to 3.
						String[] tmp = network.myData.elementAt(0).toString()
								.split(":--:");
						for (int x = 0; x < tmp.length; x++) {
							String[] tmp1 = tmp[x].split(":-:");
							if (tmp1[0].equals("CCL")) {
								// Versions compare as integers: a reply of 5 against a stored 3
								// downloads both files, while 3 against 3 keeps the current ones.
								// The new files are parsed at the next loadCategory, not into this
								// screen's current lists.
								if(Integer.parseInt(tmp1[3]) > Integer.parseInt(directoryid)){
									downloadFromUrl(tmp1[1], "mallcategory.txt");
									downloadFromUrl(tmp1[2], "mallshop.txt");
									DatabaseWork dbw = new DatabaseWork();
									dbw.startDB(Directory.this, MY_DATABASE_NAME);
									// The table keeps one row, with the old version deleted before
									// the new one is inserted. This is reached only when both
									// downloads returned without throwing.
									dbw.executeSQL("DELETE FROM t_DirectoryID");
									ContentValues value = new ContentValues();
									value.put("DirectoryID", tmp1[3]);
									dbw.db.insert("t_DirectoryID", null, value);
									dbw.closeDB();
								}
							}

						}
					}
					// load counts polls whether or not data arrived, and the loop ends at 4.
					load++;
					if (load == 4) {
						gotdata = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Keeps the t_DirectoryImage cache in step with the server's RCIA list of shop images, using
	 * the same two-second, four-poll schedule as run1. An image is fetched only when its name is
	 * new or its date string differs from the stored one.
	 */
	private Runnable run2 = new Runnable() {
		public void run() {
			boolean gotdata = false;
			int load = 0;
			while (gotdata == false) {
				try {
					Thread.sleep(2000);
					if (network1.myData.size() > 0) {
						gotdata = true;
						String[] tmp = network1.myData.elementAt(0).toString()
								.split(":--:");
						for (int x = 0; x < tmp.length; x++) {
							String[] tmp1 = tmp[x].split(":-:");
							if (tmp1[0].equals("RCIA")) {
								DatabaseWork dbw = new DatabaseWork();
								dbw.startDB(Directory.this, MY_DATABASE_NAME);
								Cursor c;
								Vector vec_big = new Vector();
								// The fields after the tag are read in groups of three: name,
								// image URL and date. For example,
								// RCIA:-:a:-:u1:-:d1:-:b:-:u2:-:d2 yields [a,u1,d1] and [b,u2,d2].
								for (int a = 1; a < tmp1.length; a = a + 3) {
									Vector vec = new Vector();
									// A name may carry a prefix ending in ":::", and only the text
									// after it is kept, so x:::shop becomes shop.
									if (tmp1[a].indexOf(":::") > -1) {
										tmp1[a] = tmp1[a]
												.substring((tmp1[a]
														.indexOf(":::") + 3),
														tmp1[a].length());
									}
									vec.add(tmp1[a]);
									// If the record ends partway through the last group, the
									// out-of-range read throws, and the missing entries are padded
									// with empty strings instead.
									try {
										vec.add(tmp1[a + 1]);
										vec.add(tmp1[a + 2]);
									} catch (Exception e) {
										vec.add("");
										vec.add("");
										e.printStackTrace();
									}
									vec_big.add(vec);
								}
								for (int b = 0; b < vec_big.size(); b++) {
									Vector vec = (Vector) vec_big.get(b);
									// Entries with an empty URL are skipped, which leaves any
									// image already cached for that name in place.
									if (!vec.get(1).toString().equals("")) {
										c = dbw.readDBwhere(
												"t_DirectoryImage",
												"DirectoryName",
												vec.get(0).toString());
										if (c.getCount() > 0) {

											c.moveToFirst();
											String date = c.getString(c
													.getColumnIndex("Date"));
											// The date is compared as an opaque string, so any
											// difference, not only a later date, triggers a
											// refetch.
											if (!vec.get(2).toString()
													.equals(date)) {
												Bitmap bm = ImageOperations(vec
														.get(1).toString());
												if (bm != null) {
													byte[] bb = convertBitmapToByte(bm);
													if (bb != null) {
														ContentValues values = new ContentValues();
														values.put(
																"DirectoryName",
																vec.get(0)
																		.toString());
														values.put("Image", bb
																.clone());
														values.put(
																"Date",
																vec.get(2)
																		.toString());
														// Replacement is a delete followed by an insert,
														// keeping one row per DirectoryName. The old image
														// is removed only after the new one has been fetched
														// and encoded.
														dbw.deleteDBwhere(
																"t_DirectoryImage",
																"DirectoryName",
																vec.get(0)
																		.toString());
														dbw.db.insert(
																"t_DirectoryImage",
																null, values);
														Log.d("Directory",
																"\""
																		+ vec.get(
																				0)
																				.toString()
																		+ "\" Image Changed!");
													}

												}
												bm = null;
												System.gc();
											}

										} else {
											// There is no row for this name yet, so the image is
											// fetched and inserted. A failed fetch leaves no row,
											// and the next run tries again.
											Bitmap bm = ImageOperations(vec
													.get(1).toString());
											if (bm != null) {
												byte[] bb = convertBitmapToByte(bm);
												if (bb != null) {
													ContentValues values = new ContentValues();
													values.put(
															"DirectoryName",
															vec.get(0)
																	.toString());
													values.put("Image",
															bb.clone());
													values.put("Date", vec.get(
															2).toString());
													dbw.db.insert(
															"t_DirectoryImage",
															null, values);
													Log.d("Directory", "\""
															+ vec.get(0)
																	.toString()
															+ "\" Image Added!");
												}

											}
											bm = null;
											System.gc();
										}
										// The cursor is closed on both paths. The database stays
										// open for the whole RCIA record and is closed after it.
										c.close();

									}
								}

								dbw.closeDB();

							}
						}
					}
					load++;
					if (load == 4) {
						gotdata = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Parses both files and rebuilds the group list. categoryAt is sized from the category line
	 * count before loadComplexShop fills it, so these calls must stay in this order.
	 */
	private void loadCategory() throws FileNotFoundException {
		category.removeAllElements();
		shop.removeAllElements();
		category = loadComplexCategory();
		// Allocates one slot per category line plus an end marker. With 3 category lines it has 4
		// entries, the last marking the end of the shop data.
		categoryAt = new int[category.size()+1];
		shop = loadComplexShop();
		loadlist();
		
	}
	/**
	 * Collects each distinct first ':-:' field of the category lines into cat_temp in file order
	 * and shows them under a leading Keyword Search row. For example, lines Food:-:Cafe,
	 * Food:-:Bakery and Fashion give cat_temp ["", Food, Fashion] and rows Keyword Search, Food,
	 * Fashion.
	 */
	private void loadlist(){
		// The leading empty entry keeps each cat_temp index equal to its list position. It also
		// means a line whose first field is empty is never listed.
		cat_temp.addElement("");
		if (mode == 0) {
			int x;
			for (int i = 0; i < category.size(); i++) {
				String[] temp2 = category.get(i).toString().split(":-:");
				boolean found = false;
				for (x = 0; x < cat_temp.size(); x++) {
					if (temp2[0].equals(cat_temp.get(x))) {
						found = true;
					}
				}
				if (!found) {
					cat_temp.addElement(temp2[0]);
				}
			}
			itla.addItem(new DirectoryText("Keyword Search", this));
			for (int a = 1; a < cat_temp.size(); a++) {
				itla.addItem(new DirectoryText(cat_temp.get(a)
						.toString(), this));
			}
			setListAdapter(itla);
		}
	}
	/**
	 * Reads the category file byte by byte and splits it at byte 10, the newline. Each line is
	 * trimmed, which also drops a trailing carriage return. A last line without a newline is still
	 * added, and blank lines stay as empty entries so line numbers keep matching the shop file.
	 */
	public Vector loadComplexCategory() throws FileNotFoundException {
		Vector temp = new Vector();
		String dir = getFilesDir().toString();
		File file = new File(dir + "/" + "mallcategory.txt");
		FileInputStream is = new FileInputStream(file);
		int ch;
		StringBuffer data = new StringBuffer();
		if (is != null) {
			try {
				while ((ch = is.read()) != -1) {
					if (ch != 10) {
						data.append((char) ch);
					} else {
						temp.addElement(data.toString().trim());
						data.delete(0, data.length());
					}
				}
				if (data.length() != 0)
					temp.addElement(data.toString().trim());
				is.close();
			} catch (IOException e) {
				System.out.println("Error " + e);
			}
		}
		return temp;
	}
	// start index in shop of each line of the shop file
	private static int[] categoryAt;
	/**
	 * Splits the shop file into fields that end in '|' and records in categoryAt the field index
	 * where each line starts. For example, a first line with two shops (10 fields) and a second
	 * with one (5 fields) give categoryAt [0, 10, 15]. Newlines are never stored, so every field,
	 * including the last on a line, must end with '|'.
	 */
	public Vector loadComplexShop() throws FileNotFoundException {
		Vector item1 = new Vector();
		Vector temp = new Vector();
		String dir = getFilesDir().toString();
		File file = new File(dir + "/" + "mallshop.txt");
		FileInputStream is = new FileInputStream(file);
		int ch;
		StringBuffer data = new StringBuffer();
		int loop = 0, count = 0;
		categoryAt[count++] = loop;
		if (is != null) {
			try {
				while ((ch = is.read()) != -1) {
					if (ch == '|') {
						temp.addElement(data.toString().trim());
						data.delete(0, data.length());
						loop++;
					} else if (ch == '\n') {
						// Offsets beyond the category count are dropped. Extra shop lines still
						// add fields but get no categoryAt entry.
						if (count < categoryAt.length) {
							categoryAt[count++] = loop;
						}
					} else {
						data.append((char) ch);
					}

				}
				// Without a final newline, the end offset is written here. With one, that newline
				// already wrote it, and the array is full when the line counts match.
				if (count < categoryAt.length) {
					categoryAt[count++] = loop;
				}

				is.close();
			} catch (IOException e) {
				System.out.println("Error " + e);
			}
		}
		return temp;
	}
	/**
	 * Rebuilds the group list from cat_temp the same way loadlist does. The back button uses it to
	 * return to mode 0.
	 */
	public DirectoryTextListAdapter itla_categories(){
		DirectoryTextListAdapter itla = new DirectoryTextListAdapter(this);
		itla.addItem(new DirectoryText("Keyword Search", this));
		for (int a = 1; a < cat_temp.size(); a++) {
			itla.addItem(new DirectoryText(cat_temp.get(a).toString(),
					this));
		}
		return itla;
	}
	/**
	 * Builds a row, with the matching icon, for every shop whose location contains a level marker,
	 * and appends the name to url and shop_temp so row i and url.get(i) name the same shop. Shops
	 * without a marker are left out of all three. The tests run in order from G- upward, so the
	 * first marker found decides the icon.
	 */
	public DirectoryTextListAdapter itla_shops(){
		DirectoryTextListAdapter i = new DirectoryTextListAdapter(this);
		for (int a = 0; a < shop.size(); a = a + 5) {
			if (shop.get(a + 1).toString().indexOf("G-") > -1) {
				url.addElement(shop.get(a).toString());// url
				i.addItem(new DirectoryText("\n"
						+ shop.get(a).toString() + "\n", g));
				shop_temp.add(shop.get(a).toString());
			} else if (shop.get(a + 1).toString().indexOf("1- ") > -1) {
				url.addElement(shop.get(a).toString());// url
				i.addItem(new DirectoryText("\n"
						+ shop.get(a).toString() + "\n", ff));
				shop_temp.add(shop.get(a).toString());
			} else if (shop.get(a + 1).toString().indexOf("2-") > -1) {
				url.addElement(shop.get(a).toString());// url
				i.addItem(new DirectoryText("\n"
						+ shop.get(a).toString() + "\n", l2));
				shop_temp.add(shop.get(a).toString());
			} else if (shop.get(a + 1).toString().indexOf("3-") > -1) {
				url.addElement(shop.get(a).toString());// url
				i.addItem(new DirectoryText("\n"
						+ shop.get(a).toString() + "\n", l3));
				shop_temp.add(shop.get(a).toString());
			} else if (shop.get(a + 1).toString().indexOf("4-") > -1) {
				url.addElement(shop.get(a).toString());// url
				i.addItem(new DirectoryText("\n"
						+ shop.get(a).toString() + "\n", l4));
				shop_temp.add(shop.get(a).toString());
			} else if (shop.get(a + 1).toString().indexOf("5-") > -1) {
				url.addElement(shop.get(a).toString());// url
				i.addItem(new DirectoryText("\n"
						+ shop.get(a).toString() + "\n", l5));
				shop_temp.add(shop.get(a).toString());
			}
		}
		return i;
	}
	Button btnback, btnmainmenu,btncall,btnmap;
	/**
	 * url and url1 hold the shop name for each row of the current shop list and of the current
	 * search result. A click position indexes them directly.
	 */
	Vector url, url1;
	TextView title, content, valid;
	Drawable image;
	Bitmap bmtemp,ff,l2,l3,l4,l5,g;
	Bundle extras;
	byte[] bb;
	Button btnviewshop, btnpromotion, btnbookmark,btnnext,btnprevious,btnreport,btnshare;
	TextView txttitle, txtcategory, txtlocation,txtnum;
	LinearLayout shoplinear, promolinear;
	EditText edsearch;
	String shopname, level, couponid, url_tmp, promoid,str_category,location,temptemp;
	String outletid, str_selected, str_temp;
	String[] direct1, direct2, direct3, direct4, direct5;
	ImageView shop_img,iv;
	ConnectivityManager connMgr;
	NetworkInfo wifi, mobile;
	AlertDialog.Builder alertbox;
	ProgressDialog dialog;
	Cursor c;
	Button btncatalog;
	Vector cat_temp1;
	DirectoryTextListAdapter itla;
	int a;
	/**
	 * Names the database and tables used with DatabaseWork: t_SU holds the server settings and
	 * t_TimeOut the saved screen timeout.
	 */
	private final String MY_DATABASE_NAME = "UserBD";
	private final String MY_DATABASE_TABLE = "t_Users";
	private final String MY_DATABASE_TABLE1 = "t_List";
	private final String MY_DATABASE_TABLE3 = "t_SU";
	private final String MY_DATABASE_TABLE4 = "t_TimeOut";
	DatabaseWork dbw = new DatabaseWork();

	int position1;

	/**
	 * Drives all navigation: what a click does depends on mode, and each branch sets the list
	 * adapter and the next mode. First it shows the cached t_DirectoryImage picture for the
	 * clicked row's text, if there is one, and rebinds the back button.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		ImageView iv =(ImageView)findViewById(R.id.iv_directory);
		DatabaseWork dbw = new DatabaseWork();
		dbw.startDB(this, MY_DATABASE_NAME);
		Cursor c1 = dbw.readDBwhere("t_DirectoryImage", "DirectoryName", ((DirectoryText)l.getAdapter().getItem(position)).getText());
		if(c1.getCount()>0){
			c1.moveToFirst();
			// Decodes the PNG bytes that run2 stored back into a bitmap for the overlay.
			Bitmap bm = BitmapFactory.decodeByteArray(c1.getBlob(c1.getColumnIndex("Image")), 0, (c1.getBlob(c1.getColumnIndex("Image"))).length);
			BitmapDrawable bmd = new BitmapDrawable(bm);
			iv.setVisibility(View.VISIBLE);
			iv.setBackgroundDrawable(bmd);
		}
		c1.close();
		dbw.closeDB();
		// Tapping the picture hides it again.
		iv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				iv.setVisibility(View.GONE);
			}
			
		});
		Vector vec_temp = new Vector();
		ArrayList<String> arr_sort = new ArrayList<String>();
		l.setTextFilterEnabled(true);
		// At any deeper level, back clears the other adapters, rebuilds the group list, hides the
		// keyboard and search box, and resets mode to 0. On the group list itself it leaves for
		// the main screen.
		btnback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mode == 0) {
					Intent mainIntent = new Intent(Directory.this,
							AllaTor_Pyramid.class);
					startActivity(mainIntent);
					finish();
				} else {
					itla1.clear();
					itla2.clear();
					itla3.clear();
					itla_search.clear();
					itla = itla_categories();
					setListAdapter(itla);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);
					edsearch.setVisibility(View.GONE);
					mode = 0;
					if(getListView().getAdapter().getCount()==0){
						itla = itla_categories();
						setListAdapter(itla);
					}
				}
			}
		});
		btnback.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnback.setBackgroundResource(R.drawable.btnback_onclick);
					System.out.println(mode);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnback.setBackgroundResource(R.drawable.btnback);
				}

				return false;
			}
		});
		if (mode == 0) {
			url = new Vector();
			url1 = new Vector();
			cat_temp1 = new Vector();

			// Position 0 is the Keyword Search row, and any other position is the group
			// cat_temp.get(position).
			if (position != 0) {
				itla1 = new DirectoryTextListAdapter(this);
				String[] temp = cat_temp.get(position).toString().split(":-:");
				for (int i = 0; i < category.size(); i++) {
					String[] temp2 = category.get(i).toString().split(":-:");
					// A line belongs to the group when its first field matches and it has a second
					// part, which becomes a row. Every other line sets mode to 2, which only takes
					// effect if no subcategory row follows.
					if (temp2.length != 1 && temp2[0].equals(temp[0])) {
						vec_temp.addElement(temp2[1]);
					}else{
						mode = 2;
						// Only positions 9 and 12 move selected, to 9 - 1 = 8 and 12 + 6 = 18.
						if(position < 10 && position > 8){
							selected = position - 1;
						}else if(position > 11 && position <13){
							selected = position + 6;
						}
					}
				}
				// Any subcategory row switches mode to 1. With none, mode stays 2 and this empty
				// list is replaced by the mode 2 block at the end of the same click.
				for (int a = 0; a < vec_temp.size(); a++) {
					itla1.addItem(new DirectoryText("\n"
							+ vec_temp.get(a).toString() + "\n", this));
					mode = 1;
				}
				setListAdapter(itla1);
			} else {
				// Shows the search box and the full shop list. itla_shops refills url and
				// shop_temp so list positions map to names again.
				edsearch.setVisibility(View.VISIBLE);
				shop_temp.clear();
				itla_all = itla_shops();
				edsearch.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Treats the box text as a placeholder: focusing clears it, and leaving it
						// empty restores a grey Search.
						String temp = edsearch.getText().toString();
						if (hasFocus == true) {
							if (temp.equals("Search")) {
								edsearch.setText("");
								edsearch.setTextColor(Color.BLACK);
							} else {
								edsearch.setText("");
								edsearch.setTextColor(Color.BLACK);
							}
						} else if (hasFocus == false && temp.equals("")) {
							edsearch.setText("Search");
							edsearch.setTextColor(Color.GRAY);
						}
					}
				});
				
				edsearch.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Rebuilds the result on every edit, case-insensitively: first shops whose
						// name contains the query, then shops whose third field does. A shop
						// matching both ways is added twice.
						itla_search = new DirectoryTextListAdapter(Directory.this);
						url1.clear();
						shop_temp1.clear();
						int textlength = edsearch.getText().length();
						arr_sort.clear();
						if (textlength > 0) {
							for (int i = 0; i < shop_temp.size(); i++) {
								if ((textlength <= shop_temp.get(i).toString()
										.length())
										&& (shop_temp
												.get(i)
												.toString()
												.toLowerCase()
												.indexOf(
														edsearch.getText()
																.toString()
																.toLowerCase()) > -1)) {
									arr_sort.add(shop_temp.get(i).toString());
								}
							}
							// o steps through offset 2 of each shop, so o - 2 is that shop's name.
							for (int o = 2; o < shop.size(); o = o + 5) {
								if ((textlength <= shop.get(o).toString()
										.length())
										&& (shop.get(o)
												.toString()
												.toLowerCase()
												.indexOf(
														edsearch.getText()
																.toString()
																.toLowerCase()) > -1)) {
									arr_sort.add(shop.get(o - 2)
											.toString());
								}
							}
							for (int x = 0; x < arr_sort.size(); x++) {
								// Each matched name is looked up again to choose its icon and to
								// fill url1 and shop_temp1 in row order. Every shop carrying that
								// name gets a row.
								for (int a = 0; a < shop.size(); a = a + 5) {
									if (shop.get(a).toString()
											.equals(arr_sort.get(x))) {
										if (shop.get(a + 1).toString()
												.indexOf("G-") > -1) {
											itla_search.addItem(new DirectoryText(
													"\n"
															+ shop.get(a)
																	.toString()
															+ "\n",
													g));
											url1.addElement(shop
													.get(a).toString());
											shop_temp1.add(shop
													.get(a).toString());
										} else if (shop.get(a + 1)
												.toString().indexOf("1-") > -1) {
											itla_search.addItem(new DirectoryText(
													"\n"
															+ shop.get(a)
																	.toString()
															+ "\n",
													ff));
											url1.addElement(shop
													.get(a).toString());
											shop_temp1.add(shop
													.get(a).toString());
										} else if (shop.get(a + 1)
												.toString().indexOf("2-") > -1) {
											itla_search.addItem(new DirectoryText(
													"\n"
															+ shop.get(a)
																	.toString()
															+ "\n",
													l2));
											url1.addElement(shop
													.get(a).toString());
											shop_temp1.add(shop
													.get(a).toString());
										} else if (shop.get(a + 1)
												.toString().indexOf("3-") > -1) {
											itla_search.addItem(new DirectoryText(
													"\n"
															+ shop.get(a)
																	.toString()
															+ "\n",
													l3));
											url1.addElement(shop
													.get(a).toString());
											shop_temp1.add(shop
													.get(a).toString());
										} else if (shop.get(a + 1)
												.toString().indexOf("4-") > -1) {
											itla_search.addItem(new DirectoryText(
													"\n"
															+ shop.get(a)
																	.toString()
															+ "\n",
													l4));
											url1.addElement(shop
													.get(a).toString());
											shop_temp1.add(shop
													.get(a).toString());
										} else if (shop.get(a + 1)
												.toString().indexOf("5-") > -1) {
											itla_search.addItem(new DirectoryText(
													"\n"
															+ shop.get(a)
																	.toString()
															+ "\n",
													l5));
											url1.addElement(shop
													.get(a).toString());
											shop_temp1.add(shop
													.get(a).toString());
										}
									}
								}
							}
							setListAdapter(itla_search);
							System.gc();
						} else {
							// An empty box restores the full list, rebuilding it if it holds fewer
							// than five rows.
							url1.clear();
							shop_temp1.clear();
							if(itla_all.getCount()<5){
								itla_all = itla_shops();
							}
							setListAdapter(itla_all);
							System.gc();
						}

					}
				});
				setListAdapter(itla_all);
				System.gc();
				// From now on, a click on this list opens a shop through the mode -1 branch.
				mode = -1;
			}
		} else if (mode == -1) {
			InputMethodManager imm = (InputMethodManager)getSystemService(
			  Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);
			int num = 0;
			// url1 is used when the search produced rows, so position indexes the filtered list.
			// Otherwise position indexes the full list in url.
			if(url1.size()<1){
				shopname = url.get(position).toString();
			}else{
				shopname = url1.get(position).toString();
			}
			
			// Both branches scan shop for the chosen name, and the outer loop only repeats the
			// same scan. The last matching shop wins, and num keeps the field index of its name.
			if(shop_temp1.size()>0){
				for(int x=0;x<shop_temp1.size();x++){
					for(int a=0;a<shop.size();a=a+5){
						if(shop.get(a).toString().equals(shopname)){
							location = shop.get(a+1).toString();
							phone_num = shop.get(a+4).toString();
							coord = shop.get(a+3).toString();
							num = a;
							if (shop.get(a + 1).toString()
									.indexOf("G-") > -1) {
								level = "GL";
							} else if (shop.get(a + 1).toString()
									.indexOf("1-") > -1) {
								level = "FF";
							} else if (shop.get(a + 1).toString()
									.indexOf("2-") > -1) {
								level = "SL";
							} else if (shop.get(a + 1).toString()
									.indexOf("3-") > -1) {
								level = "TL";
							} else if (shop.get(a + 1).toString()
									.indexOf("4-") > -1) {
								level = "FL";
							} else if (shop.get(a + 1).toString()
									.indexOf("5-") > -1) {
								level = "5L";
							}
						}
					}
				}
			}else{
				for(int x=0;x<url.size();x++){
					for(int a=0;a<shop.size();a=a+5){
						if(shop.get(a).toString().equals(shopname)){
							location = shop.get(a+1).toString();
							phone_num = shop.get(a+4).toString();
							coord = shop.get(a+3).toString();
							num = a;
							if (shop.get(a + 1).toString()
									.indexOf("G-") > -1) {
								level = "GL";
							} else if (shop.get(a + 1).toString()
									.indexOf("1-") > -1) {
								level = "FF";
							} else if (shop.get(a + 1).toString()
									.indexOf("2-") > -1) {
								level = "SL";
							} else if (shop.get(a + 1).toString()
									.indexOf("3-") > -1) {
								level = "TL";
							} else if (shop.get(a + 1).toString()
									.indexOf("4-") > -1) {
								level = "FL";
							} else if (shop.get(a + 1).toString()
									.indexOf("5-") > -1) {
								level = "5L";
							}
						}
					}
				}
			}
			for (int x = 0; x < categoryAt.length; x++) {
				if (num < categoryAt[x]) {
					str_category = category.get(x - 1).toString();
					try{
						str_category = str_category.replace(':', ' ');
					}catch(Exception e){
						e.printStackTrace();
					}
					// Setting x to the length ends the loop after the first hit.
					x = categoryAt.length;
				}
			}
			// The shop details go to ViewInfo as string extras, and onActivityResult reuses the
			// same fields if ViewInfo returns 2.
			Intent intent = new Intent(Directory.this, ViewInfo.class);
			intent.putExtra("shopname", shopname);
			intent.putExtra("category", str_category);
			intent.putExtra("location", location);
			intent.putExtra("phone", phone_num);
			intent.putExtra("level", level);
			intent.putExtra("coord", coord);
			bmtemp = null;
			image = null;
			startActivityForResult(intent, 0);
			finish();
			System.gc();
		} else if (mode == 1) {
			// Lists the shops on shop-file line selected + position, meaning the fields from that
			// line's categoryAt start up to the next line's start, stepping five fields per shop.
			itla2 = new DirectoryTextListAdapter(this);
			url = new Vector();
			InputMethodManager imm = (InputMethodManager)getSystemService(
			  Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);
			for (int a = categoryAt[selected+position]; a < categoryAt[selected+position
					+ 1]; a = a + 5) {
				if (shop.get(a + 1).toString().indexOf("G-") > -1) {
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", g));
					shop_temp.add(shop.get(a).toString());
				} else if (shop.get(a + 1).toString().indexOf(
						"1-") > -1) {
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", ff));
					shop_temp.add(shop.get(a).toString());
				} else if (shop.get(a + 1).toString().indexOf(
						"2-") > -1) {
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", l2));
					shop_temp.add(shop.get(a).toString());
				} else if (shop.get(a + 1).toString().indexOf(
						"3-") > -1) {
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", l3));
					shop_temp.add(shop.get(a).toString());
				} else if (shop.get(a + 1).toString().indexOf(
						"4-") > -1) {
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", l4));
					shop_temp.add(shop.get(a).toString());
				} else if (shop.get(a + 1).toString().indexOf(
						"5-") > -1) {
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", l5));
					shop_temp.add(shop.get(a).toString());
				}
			}
			mode = 3;
			setListAdapter(itla2);
			System.gc();
		} else if(mode == 3){
			InputMethodManager imm = (InputMethodManager)getSystemService(
					  Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);
			// url was filled row for row with this shop list, so position names the shop. Details
			// come from the last shop in shop with that name.
			shopname = url.get(position).toString();
			int num = 0;
			for(int y=0;y<shop.size();y=y+5){
				if (shop.get(y).toString()
						.equals(url.get(position))) {
					location = shop.get(y + 1).toString();
					phone_num = shop.get(y + 4).toString();
					coord = shop.get(y + 3).toString();
					num = y;
					if (shop.get(y + 1).toString()
							.indexOf("G-") > -1) {
						level = "GL";
					} else if (shop.get(y + 1).toString()
							.indexOf("1-") > -1) {
						level = "FF";
					} else if (shop.get(y + 1).toString()
							.indexOf("2-") > -1) {
						level = "SL";
					} else if (shop.get(y + 1).toString()
							.indexOf("3-") > -1) {
						level = "TL";
					} else if (shop.get(y + 1).toString()
							.indexOf("4-") > -1) {
						level = "FL";
					} else if (shop.get(y + 1).toString()
							.indexOf("5-") > -1) {
						level = "5L";
					}
				}
			}
			// Uses the same lookup from shop index to category line as the mode -1 branch.
			for (int x = 0; x < categoryAt.length; x++) {
				if (num < categoryAt[x]) {
					str_category = category.get(x - 1).toString();
					try{
						str_category = str_category.replace(':', ' ');
					}catch(Exception e){
						e.printStackTrace();
					}
					x = categoryAt.length;
				}
			}
			Intent intent = new Intent(Directory.this, ViewInfo.class);
			intent.putExtra("shopname", shopname);
			intent.putExtra("category", str_category);
			intent.putExtra("location", location);
			intent.putExtra("phone", phone_num);
			intent.putExtra("level", level);
			intent.putExtra("coord", coord);
			bmtemp = null;
			image = null;
			startActivityForResult(intent, 0);
			finish();
			System.gc();
		}
		// This is a separate if rather than another else branch. A group click that found no
		// subcategories left mode at 2 above, so this block runs in the same click and shows that
		// category's shops directly.
		if (mode == 2) {
			itla2 = new DirectoryTextListAdapter(this);
			url = new Vector();
			int num = 0;
			for (int x = 0; x < category.size(); x++) {
				// The whole category line is compared with the group name, so only a line without
				// a ':-:' part matches. The last match wins, and with no match num stays 0.
				if (category.get(x).toString().equals(cat_temp.get(position).toString())) {
					num = x;
				}

			}
			
			for (int a = categoryAt[num]; a < categoryAt[num + 1]; a = a + 5) {
				if (shop.get(a+1).toString().indexOf("G-")>-1){
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", g));
				}else if (shop.get(a+1).toString().indexOf("1-")>-1){
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", ff));
				}else if (shop.get(a+1).toString().indexOf("2-")>-1){
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", l2));
				}else if (shop.get(a+1).toString().indexOf("3-")>-1){
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", l3));
				}else if (shop.get(a+1).toString().indexOf("4-")>-1){
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", l4));
				}else if (shop.get(a+1).toString().indexOf("5-")>-1){
					url.addElement(shop.get(a).toString());// url
					itla2.addItem(new DirectoryText("\n"
							+ shop.get(a).toString() + "\n", l5));
				}
			}
			setListAdapter(itla2);
			System.gc();
			mode = 3;
		}
	}

	/**
	 * Handles what ViewInfo returns: OK goes to the main screen, canceled or -3 closes this
	 * screen, and 2 reopens ViewInfo with the fields kept from the last selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode);
		System.out.println(resultCode);
		if (resultCode == RESULT_OK) {
			Intent mainIntent = new Intent(Directory.this, AllaTor_Pyramid.class);
			startActivity(mainIntent);
			finish();
			System.gc();
		} else if (resultCode == RESULT_CANCELED) {
			finish();
			System.gc();
		} else if (resultCode == 2) {
			// reopen the shop info screen
			Intent intent = new Intent(Directory.this, ViewInfo.class);
			intent.putExtra("shopname", shopname);
			intent.putExtra("category", str_category);
			intent.putExtra("location", location);
			intent.putExtra("phone", phone_num);
			intent.putExtra("level", level);
			intent.putExtra("coord", coord);
			startActivityForResult(intent, 0);
			System.gc();
		} else if (resultCode == -3) {
			finish();
		}
	}

	// lower-cased data with everything but letters and digits removed
	public String shopKey(String data) {
		// For example, "Shop 2-05!" becomes "shop205". Letters outside a to z, such as accented
		// ones, are dropped too.
		String s = data.toLowerCase();
		String returnData = "";
		for (int x = 0; x < s.length(); x++) {
			char datachar = s.charAt(x);
			if ((datachar >= '0' && datachar <= '9')
					|| (datachar >= 'a' && datachar <= 'z')) {
				returnData = returnData + s.charAt(x);
			}
		}
		return returnData;
	}

	/**
	 * Empties the vectors and adapters. categoryAt is static and is not cleared here, but
	 * loadCategory reallocates it on the next start.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		category.clear();
		shop.clear();
		itla.clear();
		itla_search.clear();
		itla_all.clear(); 
		itla1.clear();
		itla2.clear();
		itla3.clear();
		bmtemp = null;
		image = null;
		cat_temp = new Vector();
		shop_temp = new Vector();
		shop_temp1 = new Vector();
		System.gc();
	}
	/**
	 * Back opens the main screen and finishes this one, then still passes the key on to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("this", "Back Button Pressed");

			Intent mainIntent = new Intent(Directory.this, AllaTor_Pyramid.class);
			startActivity(mainIntent);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Encodes as PNG, which is lossless, so the quality argument 0 is ignored. run2 stores these
	 * bytes and onListItemClick decodes them.
	 */
	public static byte[] convertBitmapToByte(Bitmap src) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 0, os);
		return os.toByteArray();

	}
}
