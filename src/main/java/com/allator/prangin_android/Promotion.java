/*
 * Shows a paged list of promotions fetched from a server, and one promotion's detail when a row is
 * picked. onCreate reads the settings row from t_SU and sends a "P4U" request for the current page
 * on network. loading() then polls that connection on a background thread and splits the reply
 * into records. P4U records become list rows, PM records are stored in t_Users and t_List, and an
 * SU record replaces the settings row. Picking a row sends a "PD2U" request on network1, which a
 * second poller reads into promo3. Both pollers hand their results to handler1 or handler2 on the
 * main thread, and they share the fields promo1, promo3, imageBytes, image, dialog and alertbox
 * with the button handlers.
 */
package com.allator.prangin_android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Promotion extends ListActivity implements OnClickListener {
	Button btnback, btnmainmenu, btnnext1, btnprevious1;
	Button btnbookmark, btnshare, btnviewshop,btnnext,btnprevious;
	/**
	 * promo1 holds the records of the page on screen, each a ":-:"-separated string, and its
	 * indexes match the list rows. promo2 holds the fields of the record loading() is handling,
	 * and promo3 holds the fields of the detail reply.
	 */
	String[] promo1,promo2, promo3;
	Cursor promoCursor,settingsCursor;
	ProgressDialog dialog;
	InputStream is;
	Bitmap bm;
	/**
	 * Set to "description" when a row is opened and back to "list" by the back button, which reads
	 * it to decide whether to leave the screen or return to the list.
	 */
	String status = "list";
	/**
	 * Index in promo1 of the promotion whose detail is shown; the next and previous buttons move
	 * it and wrap at either end.
	 */
	int selectedPosition;
	TextView title, content, valid;
	RelativeLayout sv;
	ImageView iv;
	TableLayout tl;
	ListView lv;
	IconifiedTextListAdapter itla;
	String params, temp, temp2,url_tmp;
	/**
	 * network carries the page-list request and network1 carries the single-promotion detail
	 * request, so a detail fetch never disturbs the list reply.
	 */
	NetworkConnectionSimple network = new NetworkConnectionSimple();
	NetworkConnectionSimple network1 = new NetworkConnectionSimple();
	String shopname,settingindex;
	/**
	 * promotmp holds the fields of the selected list record: 1 title, 2 outlet id, 3 promotion id,
	 * 4 image base URL, 5 shop name.
	 */
	String imei, promotmp[];
	Drawable image;
	/**
	 * PNG bytes of the last image decoded, either the downloaded picture or the resized default
	 * icon. The share and bookmark buttons read them.
	 */
	byte[] imageBytes;
	/**
	 * page starts at 1 and is sent as the last field of every P4U request.
	 */
	int position1,page=1,total=0;
	String settingurl,mall;
	/**
	 * t_Users receives full promotion rows, t_List summary rows sharing the same Position, t_SU
	 * the single settings row, and t_TimeOut a saved screen-off timeout.
	 */
	private final String MY_DATABASE_NAME = "UserBD";
	DatabaseWork databaseWork = new DatabaseWork(),settingsDatabaseWork=new DatabaseWork();
	AlertDialog.Builder alertbox;
	private final String MY_DATABASE_TABLE = "t_Users";
	private final String MY_DATABASE_TABLE1 = "t_List";
	private final String MY_DATABASE_TABLE3 = "t_SU";
	private final String MY_DATABASE_TABLE4="t_TimeOut";
	/**
	 * Once dialogoff is true, any poller started afterwards skips polling entirely. error1 keeps a
	 * pending detail reply from being shown after the share button reported an error.
	 */
	boolean dialogoff = false,error1=false;
	/**
	 * shop is a flat list of fields read from mallshop.txt, five per shop; category holds one name
	 * per line of mallcategory.txt.
	 */
	Vector category = new Vector(), shop = new Vector();
	/**
	 * categoryAt[k] is the index in shop of the first field of line k of the shop file, so it maps
	 * a shop's field index back to its category line.
	 */
	private static int[] categoryAt;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.promotion);
		tl = (TableLayout) findViewById(R.id.rl_01);
		btnback = (Button) findViewById(R.id.btn_back);
		btnnext1=(Button) findViewById(R.id.promo_next);
		btnprevious1=(Button) findViewById(R.id.promo_previous);
		lv = getListView();
		// The options field is initialised before this constructor body runs, so this 16 KB
		// scratch buffer is reused by every decodeResource call that passes options.
		options.inTempStorage = new byte[16 * 1024];
		//starting Database
		settingsDatabaseWork.startDB(this,MY_DATABASE_NAME);
				
		//get data from database
		settingsCursor=settingsDatabaseWork.readDB(MY_DATABASE_TABLE3);
		try{
		// With an empty t_SU table, settingurl, settingindex and mall stay null, and string
		// concatenation then writes "null" into the request strings.
		if(settingsCursor.getCount()!=0)
		{	
			
			settingsCursor.moveToFirst();
			settingurl= settingsCursor.getString(settingsCursor.getColumnIndex("settingurl"));
			settingindex= settingsCursor.getString(settingsCursor.getColumnIndex("settingindex"));
			mall=settingsCursor.getString(settingsCursor.getColumnIndex("mall"));
			
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		//close database
		settingsCursor.close();
		settingsDatabaseWork.closeDB();
		// Next Previous button
		btnnext1.setOnClickListener(this);
		btnprevious1.setOnClickListener(this);
		
		
		// Connect to server and retrieve data
		network.initialize(settingurl);
		dialog = new ProgressDialog(this);
		alertbox = new AlertDialog.Builder(this);
		// Preparing ProgressDialog
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog is shown before loading() starts because the poller sets its maximum and
		// progress; handler1 dismisses it when a result arrives.
		dialog.show();
		// Getting user's imei
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The device ID becomes the second field of every request this screen sends.
		imei = mTelephonyMgr.getDeviceId();
        
		// Calling Server
		params = "P4U:-:" + mall + ":-:"
				+ imei + ":-:"+settingindex+":-:"+page;
		// Example: mall "M", device ID "123", index "7" and page 1 give "P4U:-:M:-:123:-:7:-:1".
		network.setParams(params);
		
		loading();//Loadings
		itla = new IconifiedTextListAdapter(this);
		// Main Menu button
		btnMainMenu();
		
		// This listener serves the list state only; onListItemClick replaces it with one that also
		// handles the detail state.
		btnback.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (status == "list") {
					network.closeConnection();
					network.cancelConnection();
					network1.closeConnection();
					network1.cancelConnection();
					// Setting dialogoff before leaving makes any poller started later return
					// without touching the dialog.
					dialogoff = true;
					Intent mainIntent = new Intent(Promotion.this,
							AllaTor_Pyramid.class);
					startActivity(mainIntent);
					finish();
				}
			}
		});
		// Swaps the button image on press and release; returning false lets the click listener
		// still run.
		btnback.setOnTouchListener(new Button.OnTouchListener() {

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

	// Creating Menu
	private void CreateMenu(Menu menu) {
		// Item ids 0 and 1 are the values MenuChoice switches on.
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
	 * Closes both connections, stops later pollers, and closes the database and promoCursor;
	 * promoCursor must already have been opened by loading() or the bookmark button.
	 */
	public void onFinish() {
		network.closeConnection();
		network.cancelConnection();
		network1.closeConnection();
		network1.cancelConnection();
		dialogoff = true;
		databaseWork.closeDB();
		promoCursor.close();
	}

	// Menu Handling
	private boolean MenuChoice(MenuItem item) {
		// Item 0 restores the screen-off timeout saved in t_TimeOut before finishing. Item 1 only
		// consumes the selection.
		switch (item.getItemId()) {
		case 0:
			DatabaseWork dbwa=new DatabaseWork();
			Cursor timeOutCursor;
			int numtemp = 0;
			dbwa.startDB(this, MY_DATABASE_NAME);
			timeOutCursor = dbwa.readDB(MY_DATABASE_TABLE4);
			if (timeOutCursor.getCount() != 0) {
				timeOutCursor.moveToFirst();
				numtemp = Integer.parseInt(timeOutCursor.getString(timeOutCursor
						.getColumnIndex("oldtime")));
				
			}
			timeOutCursor.close();
			// The saved row is deleted so the timeout is restored only once.
			dbwa.executeSQL("DELETE FROM "+MY_DATABASE_TABLE4);
			dbwa.closeDB();
			// A numtemp of 0 means no row was saved, and then the system setting is left
			// unchanged.
			if (numtemp != 0)
			android.provider.Settings.System.putInt(getContentResolver(),
					android.provider.Settings.System.SCREEN_OFF_TIMEOUT,
					numtemp);
			this.dialogoff = true;
			this.finish();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes both connections and leaves for the same activity as the main-menu
		// button; the key is then still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("this", "Back Button Pressed");
			network.closeConnection();
			network.cancelConnection();
			network1.closeConnection();
			network1.cancelConnection();
			dialogoff = true;
			Intent mainIntent = new Intent(Promotion.this,
					AllaTor_Pyramid.class);
			startActivity(mainIntent);
			finish();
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

	// MainMenu button handling
	public void btnMainMenu() {
		btnmainmenu = (Button) findViewById(R.id.btn_mainmenu);
		// Same shutdown as the back button in list state: both connections are closed and
		// dialogoff is set before moving to the other activity.
		btnmainmenu.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				network.closeConnection();
				network.cancelConnection();
				network1.closeConnection();
				network1.cancelConnection();
				dialogoff = true;
				Intent mainIntent = new Intent(Promotion.this,
						AllaTor_Pyramid.class);
				startActivity(mainIntent);
				finish();
			}
		});
		btnmainmenu.setOnTouchListener(new Button.OnTouchListener() {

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

	// Load data for ViewShop / baca bila tekan view shop
	private void loadCategory() throws FileNotFoundException {

		// categoryAt must be allocated, one slot more than the number of categories, before
		// loadComplexShop runs, because that method writes line starts into it.
		category.removeAllElements();
		shop.removeAllElements();
		category = loadComplexCategory();
		categoryAt = new int[category.size() + 1];
		shop = loadComplexShop();
	}

	/**
	 * Reads mallshop.txt one byte at a time, each byte taken as one character. Each '|' ends a
	 * trimmed field, and each newline records the running field count as the start of the next
	 * line. Text after a line's last '|' is not cleared at the newline, so it begins the next
	 * field.
	 */
	public Vector loadComplexShop() throws FileNotFoundException {
		Vector temp = new Vector();
		String dir = getFilesDir().toString();
		File file = new File(dir + "/mallshop.txt");
		InputStream is = new FileInputStream(file);
		int b, field = 0, index = 0;
		// The first line always starts at field 0.
		categoryAt[index++] = 0;
		StringBuffer data = new StringBuffer();
		if (is != null) {
			try {
				b = 0;
				while ((b = is.read()) != -1) {
					if ((char) b == '|') {
						temp.addElement((data.toString()).trim());
						data.delete(0, data.length());
						field++;
					} else if ((char) b == '\n') {
						categoryAt[index++] = field;
					} else {
						data.append((char) b);
					}
				}
				// Closes the last line at end of file. Example: "A|B|\nC|" gives shop [A, B, C]
				// and categoryAt [0, 2, 3].
				categoryAt[index++] = field;
				is.close();
			} catch (IOException e) {
				System.out.println("Error " + e);
			}
		}
		return temp;
	}

	/**
	 * Reads mallcategory.txt as one trimmed name per line. An empty line still adds an empty
	 * entry, which keeps the line numbers aligned with categoryAt.
	 */
	public Vector loadComplexCategory() throws FileNotFoundException {
		Vector temp = new Vector();
		String dir = getFilesDir().toString();
		File file = new File(dir + "/mallcategory.txt");
		InputStream is = new FileInputStream(file);
		StringBuffer data = new StringBuffer();
		if (is != null) {
			try {
				int b = 0;
				while ((b = is.read()) != -1) {
					if ((char) b == '\n') {
						temp.addElement((data.toString()).trim());
						data.delete(0, data.length());
					} else {
						data.append((char) b);
					}
				}
				// A last line without a newline is still added.
				if (data.length() != 0) {
					temp.addElement((data.toString()).trim());
				}
				is.close();
			} catch (IOException e) {
				System.out.println("Error " + e);
			}
		}
		return temp;
	}
	// End load shop
		
	
	public void loading(){
		
		// Polls network.myData every 2 seconds. The first non-empty reply is split into records
		// and turned into list rows, database rows or a settings update, and the outcome is posted
		// to handler1 as "done", "empty" or "timeout".
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				Bundle data = new Bundle();
				final String[] shown = promo1; // the records of the page on screen
				boolean gotdata = false;
				int load = 0;
				// When the screen is already being left, the thread ends at once and posts
				// nothing.
				if (!dialogoff) {
					while (gotdata == false) {
						try {
							Thread.sleep(2000);
							if (network.myData.size() > 0) {
								gotdata = true;
								temp = network.myData.elementAt(0).toString();
								// Records in the reply are separated by ":--:", and the fields
								// inside each record by ":-:".
								promo1 = temp.split(":--:");
								dialog.setMax(promo1.length);
								// A first record containing "NU" anywhere marks a page without
								// promotions and is handled as "empty".
								if (promo1[0].indexOf("NU") <= -1) {
									// The database stays open for the whole page because the PM
									// branch writes into it; it is closed after "done" is posted.
									databaseWork.startDB(Promotion.this, MY_DATABASE_NAME);
								    promoCursor = databaseWork.readDB(MY_DATABASE_TABLE);

									for (int i = 0; i < promo1.length; i++) {
										promo2 = promo1[i].split(":-:");

										Thread.sleep(50);
										// Progress counts records handled out of promo1.length.
										dialog.setProgress(i);

										// P4U: add the promotion to the list
										if (promo2[0].equals("P4U")) {
											// The row text is field 1, a blank line, then field 5,
											// the shop name.
											temp2=promo2[1] + "\n\n" + promo2[5];
											// An empty image field gives the row the bundled icon
											// instead of a download.
											if (promo2[4].equals("")) {
												Bitmap bitmapOrg = BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.inbox_promo_unread,
																options);

												int width = bitmapOrg
														.getWidth();
												int height = bitmapOrg
														.getHeight();
												int newWidth = 60;
												int newHeight = 60;

												// calculate the scale
												float scaleWidth = ((float) newWidth)
														/ width;
												// Each axis is scaled on its own to 60 pixels, so
												// the aspect ratio is not kept; a 120x90 icon gets
												// factors 0.5 and about 0.667 and becomes 60x60.
												float scaleHeight = ((float) newHeight)
														/ height;

												// createa matrix for the
												// manipulation
												Matrix matrix = new Matrix();
												// resize the bit map
												matrix.postScale(scaleWidth,
														scaleHeight);

												// recreate the new Bitmap
												Bitmap resizedBitmap = Bitmap
														.createBitmap(bitmapOrg,
																0, 0, width,
																height, matrix,
																true);

												// make a Drawable from Bitmap
												BitmapDrawable bmd = new BitmapDrawable(
														resizedBitmap);
												itla.addItem(new IconifiedText(temp2,
														bmd));

											} else {
												try {
													
													// The list uses 1.jpg under the promotion's image
													// URL. ImageOperations also overwrites imageBytes
													// with each download. If the download fails the
													// no-image icon is shown, so the rows stay in
													// step with the records.
													String url_tmp = promo2[4] + "/1.jpg";
													Bitmap bitmapOrg=ImageOperations(url_tmp);
													if (bitmapOrg == null) bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.inbox_promo_unread, options);
													int width = bitmapOrg
															.getWidth();
													int height = bitmapOrg
															.getHeight();
													int newWidth = 60;
													int newHeight = 60;

													// calculate the scale
													float scaleWidth = ((float) newWidth)
															/ width;
													float scaleHeight = ((float) newHeight)
															/ height;

													// createa matrix for the
													// manipulation
													Matrix matrix = new Matrix();
													// resize the bit map
													matrix.postScale(scaleWidth,
															scaleHeight);

													// recreate the new Bitmap
													Bitmap resizedBitmap = Bitmap
															.createBitmap(bitmapOrg,
																	0, 0, width,
																	height, matrix,
																	true);

													// make a Drawable from Bitmap
													BitmapDrawable bmd = new BitmapDrawable(
															resizedBitmap);

													// The last row's icon is also left in image, which
													// handler2 may later show.
													image=bmd;
													itla.addItem(new IconifiedText(temp2,image));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}

										// PM: save the promotion into the database
										else if (promo2[0]
												.equals("PM")) {
											System.gc();//run garbage collector
											promoCursor.close(); // read again to count the rows of earlier PM records
											promoCursor = databaseWork.readDB(MY_DATABASE_TABLE);
											// Position is one past the Position of the table's
											// last row, or 0 if the table is empty; a last
											// Position of 4 gives 5.
											if (promoCursor.getCount() == 0) {
												position1 = 0;
											} else {
												promoCursor.moveToLast();
												int num = promoCursor
														.getInt(promoCursor
																.getColumnIndex("Position"));
												position1 = num + 1;
											}
											ContentValues initialValues = new ContentValues();
											initialValues.put("Position",
													position1);
											initialValues.put("PromoTitle",
													promo2[1]);
											// PM rows are stored with empty dates and image, and
											// the t_List row uses the same Position as the t_Users
											// row.
											initialValues.put("DateStart", "");
											initialValues.put("DateEnd", "");
											initialValues.put("Image", "");
											initialValues.put("PromoContent",
													promo2[2]);
											databaseWork.db.insert(
													MY_DATABASE_TABLE, null,
													initialValues);
											ContentValues initialValues1 = new ContentValues();
											initialValues1.put("Position",
													position1);
											initialValues1.put("PromoTitle",
													promo2[1]);
											initialValues1.put("PromoShop", "");
											initialValues1.put("Image", "");
											databaseWork.db.insert(
													MY_DATABASE_TABLE1, null,
													initialValues1);
										}
										
										else if(promo2[0].equals("SU")){
											// Replaces the single settings row with field 1 as the
											// URL and field 5 as the index, keeping the current
											// mall. This screen reads t_SU only in onCreate, so
											// the new values apply from its next creation.
											System.gc();//run garbage collector
											try{
												databaseWork.executeSQL("DELETE FROM "+MY_DATABASE_TABLE3);
												ContentValues initialValues = new ContentValues();
												initialValues.put("settingurl", promo2[1]);
												initialValues.put("settingindex", promo2[5]);
												initialValues.put("mall",mall);
												databaseWork.db.insert(MY_DATABASE_TABLE3,null,initialValues);}
											catch(Exception e){e.printStackTrace();}
										}
										System.gc();//run garbage collector
									}
									
									// "done" is posted only after every record is handled;
									// handler1 then attaches the adapter and sets the page
									// buttons.
									data.putString("result", "done");
									msg.setData(data);
									handler1.sendMessage(msg);
									
									promoCursor.close();
									databaseWork.closeDB();
								}
								else {
									data.putString("result", "empty");
									// the page on screen keeps its records
									data.putString("message", promo1[0].split(":-:")[1]);
									if (shown != null) promo1 = shown;
									msg.setData(data);
									handler1.sendMessage(msg);
								}
							}
							// load counts polling rounds, so four rounds of 2 seconds, about 8
							// seconds, without data give "timeout".
							load++;
							if (load == 4 && !gotdata) {// timeout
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
			}

		});

		thread.start();
	}
	/**
	 * Shared decode options; onCreate gives them a scratch buffer before any decode runs.
	 */
	BitmapFactory.Options options = new BitmapFactory.Options();
	@SuppressWarnings("deprecation")
	private Bitmap ImageOperations(String url) {
		Bitmap bm;
		try {
			URL eurl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) eurl
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[16 * 1024];
			bm = BitmapFactory.decodeStream(input, null,
					options);
			try{
				imageBytes=convertBitmapToByte(bm);
			}catch(NullPointerException n){
				n.printStackTrace();
			}

		} catch (MalformedURLException e) {
			bm = null;
			e.printStackTrace();
		} catch (IOException e) {
			bm = null;
			e.printStackTrace();
		}
		return bm;
	}
	/**
	 * Returns whatever URL.getContent produces for the address; any exceptions are passed to the
	 * caller.
	 */
	public Object fetch(String address) throws MalformedURLException, IOException {
		URL url = new URL(address);
		return url.getContent();
	}
	
	/**
	 * PNG is lossless, so the quality argument 0 has no effect on the output.
	 */
	public static byte[] convertBitmapToByte(Bitmap src) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 0, os);
        return os.toByteArray();
    }

	@Override
	protected void onListItemClick(ListView l, View v,int position, long id) {
		// Opens the detail of the row at position. It shows a dialog, sends a PD2U request on
		// network1, and rewires the back, share, bookmark, view-shop, next and previous buttons.
		// It then starts the run poller, whose reply handler2 shows.
		super.onListItemClick(l, v, position, id);
		//Initializing elements
		title = (TextView) findViewById(R.id.promo_txttitle);
		content = (TextView) findViewById(R.id.promo_txtcontent);
		valid = (TextView) findViewById(R.id.promo_txtvalid);
		sv = (RelativeLayout) findViewById(R.id.ScrollView02);
		iv = (ImageView) findViewById(R.id.imgview);
		btnbookmark = (Button) findViewById(R.id.btn_bookmark);
		btnnext=(Button) findViewById(R.id.btn_next);
		btnprevious=(Button) findViewById(R.id.btn_previous);
		btnshare = (Button) findViewById(R.id.btn_share);
		btnviewshop = (Button) findViewById(R.id.btn_viewshop);
		
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setCancelable(false);
		dialog.show();
		status = "description";
		// The list row index is used directly in promo1, so rows and records must stay in the same
		// order.
		promotmp = promo1[position].split(":-:");
		String outletid = promotmp[2];
		String promotionid = promotmp[3];
		shopname = promotmp[5];
		 error1=false;
		// Calling server
		network1.initialize(settingurl);
		// Example: "PD2U:-:M:-:123:-:7:-:" followed by the outlet id, ":-:" and the promotion id.
		params = "PD2U:-:" + mall + ":-:"
				+ imei + ":-:"+settingindex+":-:" + outletid + ":-:"
				+ promotionid;
		network1.setParams(params);
		
		selectedPosition=position;
		// Load Image
		if (promotmp[4].equals("")) {
			Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
					R.drawable.inbox_promo_unread, options);

			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			int newWidth = 39;
			int newHeight = 39;

			// calculate the scale
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			// createa matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);

			// recreate the new Bitmap
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
					height, matrix, true);

			imageBytes = convertBitmapToByte(resizedBitmap);
		}
		// Back bar
		btnback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (status == "list") {
					Intent mainIntent = new Intent(Promotion.this,
							AllaTor_Pyramid.class);
					startActivity(mainIntent);
					finish();
				} else if (status == "description") {
					tl.setVisibility(View.VISIBLE);
					l.setVisibility(View.VISIBLE);
					sv.setVisibility(View.GONE);
					title.setText("");
					content.setText("");
					valid.setText("");
					iv.setVisibility(View.GONE);
					status = "list";
					temp="";
					network1.myData=new Vector();
				}
			}
		});
		btnback.setOnTouchListener(new Button.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnback.setBackgroundResource(R.drawable.btnback_onclick);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnback.setBackgroundResource(R.drawable.btnback);
				}
				return false;
			}
		});
		// Share promo with friends
		btnshare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A title and content longer than 5 characters stand for a loaded detail.
				// Otherwise an error is shown and error1 is set, which keeps a detail reply still
				// pending from being displayed.
				if(title.getText().length()>5 && content.getText().length()>5){
				if (promotmp[4].equals("")) { // share without images
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,title.getText());
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, (valid.getText().toString()+ "\n\n"+ content.getText().toString())+"\n\n\n\nDownload AllaTor to your mobile at http://get.download.example/");
					startActivity(Intent.createChooser(emailIntent, "Send mail.."));
				} else { // share with images
					try {
						// imageBytes is re-encoded as JPEG at quality 100 into a fixed file on
						// external storage, which the mail intent attaches by file URI. If writing
						// fails, the mail is still sent with that URI.
						File file = new File("/sdcard/image.jpg");
						Bitmap bmd = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
						bmd.compress(Bitmap.CompressFormat.JPEG, 100,new FileOutputStream(file));
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,title.getText());
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, valid.getText().toString()+"\n\n"+content.getText().toString());
					emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/image.jpg"));
					startActivity(Intent.createChooser(emailIntent,"Send mail.."));
				}
				}else{
					alertbox=new AlertDialog.Builder(Promotion.this);
					alertbox.setTitle("ERROR!");
					alertbox.setMessage("\nERROR! PLEASE TRY AGAIN!\n\n");
					error1=true;
					alertbox.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									
								}
							});
					alertbox.show();
				}
			}
		});
		// Save Promotion to database
		btnbookmark.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int num;
				try {
					// Open table
					databaseWork.startDB(Promotion.this, MY_DATABASE_NAME);
					System.out.println(databaseWork.dbstatus);
					promoCursor = databaseWork.readDB(MY_DATABASE_TABLE);
					// Next position follows the last row
					if (promoCursor.getCount() == 0) {
						position1 = 0;
					} else {
						promoCursor.moveToLast();
						num = promoCursor.getInt(promoCursor.getColumnIndex("Position"));
						position1 = num + 1;
					}
					// Saving promotions to database
					ContentValues initialValues = new ContentValues();
					initialValues.put("Position", position1);
					initialValues.put("PromoTitle", promo3[1]);
					initialValues.put("DateStart", promo3[3]);
					initialValues.put("DateEnd", promo3[4]);
					initialValues.put("Image", imageBytes.clone());
					initialValues.put("PromoContent", promo3[2]);
					databaseWork.db.insert(MY_DATABASE_TABLE, null, initialValues);
					ContentValues initialValues1 = new ContentValues();
					initialValues1.put("Position", position1);
					initialValues1.put("PromoTitle", promotmp[1]);
					// ']' in the shop name becomes a space, and promotmp[5] keeps that change.
					promotmp[5]=promotmp[5].replace(']', ' ');
					initialValues1.put("PromoShop", promotmp[5]);
					initialValues1.put("Image", imageBytes.clone());
					databaseWork.db.insert(MY_DATABASE_TABLE1, null, initialValues1);
					databaseWork.closeDB();
					promoCursor.close();
					alertbox.setTitle("Info!");
					alertbox.setMessage("PROMOTION SAVED TO INBOX!");
					alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0,int arg1) {}});
					alertbox.show();
				} catch (Exception e) {
					alertbox = new AlertDialog.Builder(Promotion.this);
					alertbox.setTitle("ERROR!");
					alertbox.setMessage("\nERROR! PLEASE TRY AGAIN!\n\n");
					alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0,int arg1) {
						}
					});
					alertbox.show();
				}
			}
		});
		// View shop
		btnviewshop.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {try {
							loadCategory();
							int catAt = 0, catIndex = 0;
							String str_category = null;
							String location = null;
							String phone_num = null;
							String level = null;
							String coord = null;
							boolean found = false;
							shopname=shopname.replace(']', ' ');
							// The scan does not stop at a match, so when names repeat the last
							// matching shop wins.
							for (int x = 0; x < shop.size(); x = x + 5) {
								if (shop.get(x).toString().equals(
										shopname.trim())) {
									catAt = x;
									found = true;
									location = shop.get(x + 1).toString();
									phone_num = shop.get(x + 4).toString();
									coord = shop.get(x + 3).toString();
									// The level comes from the first of "G-", "1-", "2-" … "5-"
									// found in the location; "2-10" gives "SL". A location with
									// none of them leaves level null.
									if (shop.get(x + 1).toString()
											.indexOf("G-") > -1)
										level = "GL";
									else if (shop.get(x + 1).toString()
											.indexOf("1-") > -1)
										level = "FF";
									else if (shop.get(x + 1).toString()
											.indexOf("2-") > -1)
										level = "SL";
									else if (shop.get(x + 1).toString()
											.indexOf("3-") > -1)
										level = "TL";
									else if (shop.get(x + 1).toString()
											.indexOf("4-") > -1)
										level = "FL";
									else if (shop.get(x + 1).toString()
											.indexOf("5-") > -1)
										level = "5L";
								}
							}
							// The category is the line just before the first line start greater
							// than catAt. With categoryAt [0, 10, 15] and catAt 10, y is 2 and the
							// category index is 1. When no start is greater, str_category stays
							// null.
							for (int y = 0; y < categoryAt.length; y++) {
								if (catAt < categoryAt[y]) {
									catIndex = y - 1;
									str_category = category.get(catIndex)
											.toString();
									try {
										str_category = str_category.replace(
												':', ' ');
									} catch (Exception e) {
										e.printStackTrace();
									}
									// stop at the first matching category
									y = categoryAt.length;
								}
							}
							// The request code 0 result comes back in onActivityResult, which
							// leaves this screen on RESULT_OK.
							if (found) {
								Intent intent = new Intent(Promotion.this,
										ViewInfo.class);
								intent.putExtra("shopname", shopname);
								intent.putExtra("category", str_category);
								intent.putExtra("location", location);
								intent.putExtra("phone", phone_num);
								intent.putExtra("level", level);
								intent.putExtra("coord", coord);
								System.gc();
								startActivityForResult(intent, 0);
							}
								if(!found){
								alertbox=new AlertDialog.Builder(Promotion.this);
								alertbox.setTitle("Alert!");
								alertbox.setMessage("\nViewShop is not available in this promotion!\n");
								alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0,int arg1) {}});
								alertbox.show();}
						} catch (Exception e) {
							alertbox = new AlertDialog.Builder(Promotion.this);
							alertbox.setTitle("ERROR!");
							alertbox.setMessage("\nERROR! PLEASE TRY AGAIN!\n\n");
							alertbox.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,int arg1) {
								}
							});
							alertbox.show();
						}
					}
				});

		//loading delay function
				Runnable run=new Runnable() {
					// Polls network1.myData the same way loading() polls network: every 2 seconds,
					// for up to four rounds. The first element of the reply is split into promo3,
					// and handler2 receives "done" (no image), "done1" (image downloaded into
					// image), "error" or "timeout".
					public void run() {
						boolean gotdata = false;
						int load = 0;
						Message msg = new Message();
						Bundle data = new Bundle();
						if (!dialogoff) {
							while (gotdata == false) {
								try {
									Thread.sleep(2000);
									if (network1.myData.size() > 0) {
										gotdata = true;
										temp = network1.myData.elementAt(0).toString();
										promo3 = temp.split(":-:");
										// Load image
										try {
											// Field 5 of the detail is its image base URL; the
											// detail uses 4.jpg beneath it, while the list uses
											// 1.jpg.
											if (promo3[5].equals("")) {
												if(!error1){
												data.putString("result", "done");
												msg.setData(data);
												handler2.sendMessage(msg);}
											} else {
												if(!error1){
												url_tmp = promo3[5] + "/4.jpg";
												BitmapDrawable bmd = new BitmapDrawable(ImageOperations(url_tmp));
												image=bmd;
												data.putString("result", "done1");
												msg.setData(data);
												handler2.sendMessage(msg);}
											}
										} catch (Exception s) {
											s.printStackTrace();
											data.putString("result", "error");
											msg.setData(data);
											handler2.sendMessage(msg);
											// error1 is set after posting so the error is reported
											// once.
											error1=true;
										}
									}
									load++;
									if (load == 4 && !gotdata) {// timeout
										data.putString("result", "timeout");
										msg.setData(data);
										handler2.sendMessage(msg);
										gotdata = true;
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
								finally{
									// Clears the interrupt flag so the next sleep in the loop does
									// not throw straight away.
									Thread.interrupted();
								}
							}
						}
				}};
		btnprevious.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Steps back one record. From 0 the branch below wraps to the last row, using the
				// list's row count as the number of records.
				if (selectedPosition<l.getCount()&&selectedPosition!=0) {
					title.setText("");
					content.setText("");
					valid.setText("");
					iv.setVisibility(View.GONE);
					promotmp = promo1[--selectedPosition].split(":-:");
					String outletid = promotmp[2];
					String promotionid = promotmp[3];
					shopname = promotmp[5];
					 error1=false;

					// The old reply is discarded so the new poller waits for this promotion's
					// detail.
					network1.myData=new Vector();
					// Calling server
					network1.initialize(settingurl);
					params = "PD2U:-:" + mall + ":-:"
							+ imei + ":-:"+settingindex+":-:" + outletid + ":-:"
							+ promotionid;
					network1.setParams(params);

					dialog = new ProgressDialog(Promotion.this);
					dialog.setMessage("Loading...");
					dialog.setCancelable(false);
					dialog.show();
					// Load Image
					if (promotmp[4].equals("")) {
						Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
								R.drawable.inbox_promo_unread, options);
						int width = bitmapOrg.getWidth();
						int height = bitmapOrg.getHeight();
						int newWidth = 39;
						int newHeight = 39;

						// calculate the scale
						float scaleWidth = ((float) newWidth) / width;
						float scaleHeight = ((float) newHeight) / height;

						// createa matrix for the manipulation
						Matrix matrix = new Matrix();
						// resize the bit map
						matrix.postScale(scaleWidth, scaleHeight);

						// recreate the new Bitmap
						Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
								height, matrix, true);
						imageBytes=convertBitmapToByte(resizedBitmap);
					}
					// Each step starts a new thread with the same poller, which reads the updated
					// promotmp-based request from network1.
					Thread thread = new Thread(run);
					thread.start();
				} 
				else if(selectedPosition==0){
					title.setText("");
					content.setText("");
					valid.setText("");
					iv.setVisibility(View.GONE);
					promotmp = promo1[l.getCount()-1].split(":-:");
					selectedPosition = l.getCount()-1;
					String outletid = promotmp[2];
					String promotionid = promotmp[3];
					shopname = promotmp[5];
					 error1=false;

					network1.myData=new Vector();
					// Calling server
					network1.initialize(settingurl);
					params = "PD2U:-:" + mall + ":-:"
							+ imei + ":-:"+settingindex+":-:" + outletid + ":-:"
							+ promotionid;
					System.out.println("p ="+params);
					network1.setParams(params);

					dialog = new ProgressDialog(Promotion.this);
					dialog.setMessage("Loading...");
					dialog.setCancelable(false);
					dialog.show();
					// Load Image
					if (promotmp[4].equals("")) {
						Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
								R.drawable.inbox_promo_unread, options);
						int width = bitmapOrg.getWidth();
						int height = bitmapOrg.getHeight();
						int newWidth = 39;
						int newHeight = 39;

						// calculate the scale
						float scaleWidth = ((float) newWidth) / width;
						float scaleHeight = ((float) newHeight) / height;

						// createa matrix for the manipulation
						Matrix matrix = new Matrix();
						// resize the bit map
						matrix.postScale(scaleWidth, scaleHeight);

						// recreate the new Bitmap
						Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
								height, matrix, true);
						imageBytes=convertBitmapToByte(resizedBitmap);
					}
					Thread thread = new Thread(run);
					thread.start();
				}
			}
		});

		btnnext.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Steps forward one record; from the last row the branch below wraps to record 0.
				if (selectedPosition<l.getCount()-1){
					title.setText("");
					content.setText("");
					valid.setText("");
					iv.setVisibility(View.GONE);
					promotmp = promo1[++selectedPosition].split(":-:");
					String outletid = promotmp[2];
					String promotionid = promotmp[3];
					shopname = promotmp[5];
					 error1=false;

					network1.myData=new Vector();
					// Calling server
					network1.initialize(settingurl);
					params = "PD2U:-:" + mall + ":-:"
							+ imei + ":-:"+settingindex+":-:" + outletid + ":-:"
							+ promotionid;
					network1.setParams(params);

					dialog = new ProgressDialog(Promotion.this);
					dialog.setMessage("Loading...");
					dialog.setCancelable(false);
					dialog.show();
					// Load Image
					if (promotmp[4].equals("")) {
						Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
								R.drawable.inbox_promo_unread, options);
						int width = bitmapOrg.getWidth();
						int height = bitmapOrg.getHeight();
						int newWidth = 39;
						int newHeight = 39;

						// calculate the scale
						float scaleWidth = ((float) newWidth) / width;
						float scaleHeight = ((float) newHeight) / height;

						// createa matrix for the manipulation
						Matrix matrix = new Matrix();
						// resize the bit map
						matrix.postScale(scaleWidth, scaleHeight);

						// recreate the new Bitmap
						Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
								height, matrix, true);
						imageBytes=convertBitmapToByte(resizedBitmap);
					}
					Thread thread = new Thread(run);
					thread.start();
				}
				else if(selectedPosition==l.getCount()-1){
					title.setText("");
					content.setText("");
					valid.setText("");
					iv.setVisibility(View.GONE);
					promotmp = promo1[0].split(":-:");
					selectedPosition = 0;
					String outletid = promotmp[2];
					String promotionid = promotmp[3];
					shopname = promotmp[5];
					 error1=false;

					network1.myData=new Vector();
					// Calling server
					network1.initialize(settingurl);
					params = "PD2U:-:" + mall + ":-:"
							+ imei + ":-:"+settingindex+":-:" + outletid + ":-:"
							+ promotionid;
					network1.setParams(params);

					dialog = new ProgressDialog(Promotion.this);
					dialog.setMessage("Loading...");
					dialog.setCancelable(false);
					dialog.show();
					// Load Image
					if (promotmp[4].equals("")) {
						Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),
								R.drawable.inbox_promo_unread, options);
						int width = bitmapOrg.getWidth();
						int height = bitmapOrg.getHeight();
						int newWidth = 39;
						int newHeight = 39;

						// calculate the scale
						float scaleWidth = ((float) newWidth) / width;
						float scaleHeight = ((float) newHeight) / height;

						// createa matrix for the manipulation
						Matrix matrix = new Matrix();
						// resize the bit map
						matrix.postScale(scaleWidth, scaleHeight);

						// recreate the new Bitmap
						Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
								height, matrix, true);
						imageBytes=convertBitmapToByte(resizedBitmap);
					}
					Thread thread = new Thread(run);
					thread.start();
				}
			}
		});
		// Starts polling for the promotion that was just clicked.
		new Thread(run).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode);
		System.out.println(resultCode);
		// ViewInfo reports RESULT_OK to send the user on to the other activity, and this screen
		// finishes.
		if (resultCode == RESULT_OK) {
			Intent mainIntent = new Intent(Promotion.this, AllaTor_Pyramid.class);
			startActivity(mainIntent);
			finish();
			System.gc();
		}
	}
	
	//Reload promotion using handler
	

	private Handler handler1 = new Handler() {
		// This is the method that receives messages from the download thread.
		@Override
		public void handleMessage(Message msg) {
			// This handler is created on the main thread, so this code runs there and may touch
			// views. It always dismisses the dialog first.
			dialog.dismiss();
			String result = msg.getData().getString("result");
			// "empty" and "timeout" undo the page change made by the page buttons, so page keeps
			// naming the last page shown. For "empty", the loader hands on the message, the
			// first record's second field.
			if (result.equals("empty")) {
				if(page>1)
					page--;
				String message = msg.getData().getString("message");
				alertbox.setTitle("Alert!");
				alertbox.setMessage(message);
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				alertbox.show();
			} else if (result.equals("timeout")) {
				if(page>1)
					page--;
				alertbox.setTitle("Alert!");
				alertbox
						.setMessage("Network Unavailable! Please check your connection and try again!");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								if(page==1){
								Intent intent = new Intent(Promotion.this,
										AllaTor_Pyramid.class);
								startActivity(intent);
								finish();}
							}
						});
				alertbox.show();
			} else if (result.equals("error")) {
				
			} else if (result.equals("done")) {
				setListAdapter(itla);
				// A page with fewer than 10 records is taken as the last one, matching onClick,
				// which only advances when a page has exactly 10.
				if(promo1.length<10)
					btnnext1.setBackgroundResource(R.drawable.btnnext_empty);
				else
					btnnext1.setBackgroundResource(R.drawable.btnnext);
				if(page>1)
					btnprevious1.setBackgroundResource(R.drawable.btnprevious);
				else
					btnprevious1.setBackgroundResource(R.drawable.btnprevious_empty);
			}
		}
	};

	private Handler handler2 = new Handler() {
		// This is the method that receives messages from the download thread.
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the detail dialog; the font is loaded from assets again for each message.
			dialog.dismiss();
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"Fonts/HelveticaNeueLTPro-Bd.otf");
			
			String result = msg.getData().getString("result");
			if (result.equals("timeout")) {
				alertbox.setTitle("Alert!");
				alertbox
						.setMessage("Network Unavailable! Please check your connection and try again!");
				// A null listener makes OK just close the alert.
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			} else if (result.equals("error")) {
				alertbox = new AlertDialog.Builder(Promotion.this);
				alertbox.setTitle("ERROR!");
				alertbox.setMessage("ERROR! PLEASE TRY AGAIN!");
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			} else if (result.equals("done")) {
				sv.setVisibility(android.view.View.VISIBLE);
				tl.setVisibility(android.view.View.GONE);
				lv.setVisibility(android.view.View.GONE);
				iv.setVisibility(android.view.View.GONE);
				title.setText(promo3[1]);
				title.setTypeface(tf);
				// Carriage returns in the content become spaces before display.
				promo3[2] = promo3[2].replace('\r', ' ');
				content.setText(promo3[2]);
				content.setTypeface(tf);
				temp2 = "Valid Period: " + promo3[3] + " to " + promo3[4];
				valid.setText(temp2);
				valid.setTypeface(tf);
				
				} else if (result.equals("done1")) {
					sv.setVisibility(android.view.View.VISIBLE);
					tl.setVisibility(android.view.View.GONE);
					lv.setVisibility(android.view.View.GONE);
					iv.setVisibility(android.view.View.VISIBLE);
					// The downloaded picture is set as the image view's background.
					iv.setBackgroundDrawable(image);
					
					title.setText(promo3[1]);
					title.setTypeface(tf);
					promo3[2] = promo3[2].replace('\r', ' ');
					content.setText(promo3[2]);
					content.setTypeface(tf);
					temp2 = "Valid Period: " + promo3[3] + " to " + promo3[4];
					valid.setText(temp2);
					valid.setTypeface(tf);}
			}
	};
	@Override
	public void onClick(View v) {
		// Handles the page buttons. Next moves forward only from a full page of 10 records, and
		// previous only from page 2 or later. Each builds a fresh adapter, connection and dialog,
		// sends the P4U request with the new page, and runs loading() again; handler1 undoes the
		// page change on "empty" or "timeout".
		if(v==btnnext1){
			if(promo1.length==10){
			itla = new IconifiedTextListAdapter(this);
			// Example: on page 2 with 10 records, the request ends in ":-:3".
			page++;
			network = new NetworkConnectionSimple();
			network.initialize(settingurl);
			dialog = new ProgressDialog(this);
			alertbox = new AlertDialog.Builder(this);
			// Preparing ProgressDialog
			dialog.setMessage("Loading...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.show();
			// Getting user's imei
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			imei = mTelephonyMgr.getDeviceId();

			// Calling Server
			params = "P4U:-:" + mall + ":-:"
					+ imei + ":-:"+settingindex+":-:"+page;
			network.setParams(params);
			loading();
			}
		}
		else if(v==btnprevious1){
			if(page>1){itla = new IconifiedTextListAdapter(this);
			page--;
			network = new NetworkConnectionSimple();
			network.initialize(settingurl);
			dialog = new ProgressDialog(this);
			alertbox = new AlertDialog.Builder(this);
			// Preparing ProgressDialog
			dialog.setMessage("Loading...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.show();
			// Getting user's imei
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			imei = mTelephonyMgr.getDeviceId();

			// Calling Server
			params = "P4U:-:" + mall + ":-:"
					+ imei + ":-:"+settingindex+":-:"+page;
			network.setParams(params);
			loading();}
		}
	}
}
