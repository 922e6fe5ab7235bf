/*
 * Shows one shop's details, taken from the launching intent's extras, and lets the user call the
 * shop, open its map, report it, like it, and browse its promotions and e-coupons, which can then
 * be shared, bookmarked or redeemed. Every server exchange follows one pattern. A
 * NetworkConnectionSimple gets the URL from the t_SU settings row and a request string joined with
 * ":-:". A worker thread then sleeps two seconds at a time and checks the connection's myData up
 * to four times, splits the reply into records on ":--:" and fields on ":-:", and posts a result
 * word to handler1, handler2 or handler3, which change the views on the UI thread. The string
 * field mode records which panel is showing and decides what Back and list taps do. The arrays
 * direct3, direct4 and direct5 carry the list entries, the selected entry and its detail fields
 * between the list, the detail view and its buttons.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Extends ListActivity so the promotion list can use the built-in list: getListView supplies lv,
 * setListAdapter attaches itla, and taps arrive in onListItemClick.
 */
public class ViewInfo extends ListActivity {
	/**
	 * Shop data comes from the intent extras, and settingurl, settingindex and mall come from the
	 * t_SU row. The rest is parsed from replies. params is rebuilt before every request and then
	 * handed to the connection that sends it.
	 */
	String settingurl, settingindex, shop, mall, category, location, coord,
			level, product, phone_num, params, imei, like, type, outletid,
			promoid, couponid, img_url, temptemp;
	TextView shop_title, shop_category, shop_location, shop_product, title,
			content, valid, shop_like;
	ImageView shop_img, iv;
	Button btncatalog, btnmap, btncall, btnreport, btnpromotion, btnviewshop,
			btnprevious, btnnext, btnback, btnmainmenu, btnbookmark, btnshare,
			btnlike;
	RelativeLayout shoplinear, promolinear;
	/**
	 * selectedPosition indexes direct3 for the detail being shown and wraps at both ends in the
	 * previous and next handlers. position1 is the Position value given to the next row inserted
	 * into t_Users and t_List.
	 */
	int selectedPosition, position1;
	/**
	 * One shared progress dialog: each request replaces it with a new instance, and the handler
	 * that receives the result dismisses whichever instance is current.
	 */
	ProgressDialog dialog;
	Bundle extras;
	Bitmap bmtemp;
	BitmapDrawable bmd;
	Cursor promoCursor, settingsCursor, registrationCursor;
	Vector shoplist;
	EditText edsearch;
	/**
	 * direct1 holds the records of the promotion-list reply and direct2 the fields of the record
	 * being parsed. direct3 holds one ":-:"-joined entry per list record, direct4 the selected
	 * entry split back into fields, and direct5 the fields of the detail reply.
	 */
	String[] cat1, cat2, cat3, cat4, direct1, direct2, direct4, direct5, direct3;
	/**
	 * Names the panel on screen: empty for the shop panel, "promotion" for the list and "proinfo"
	 * for a detail. It is compared with ==, which matches because only string literals, which Java
	 * interns, are ever assigned to it here.
	 */
	String mode = "";
	/**
	 * Drawable of the most recent full promotion picture; the detail view shows it and the share
	 * button re-encodes its bitmap.
	 */
	Drawable image;
	AlertDialog.Builder alertbox;
	/**
	 * network carries the opening shop request, network1 the promotion list, and network2 the
	 * detail and redemption requests; every exit path cancels all three.
	 */
	NetworkConnectionSimple network = new NetworkConnectionSimple();
	NetworkConnectionSimple network1 = new NetworkConnectionSimple();
	NetworkConnectionSimple network2 = new NetworkConnectionSimple();
	DatabaseWork databaseWork = new DatabaseWork(), settingsDatabaseWork = new DatabaseWork(),
			registrationDatabaseWork = new DatabaseWork();
	/**
	 * dialogoff is checked once when a worker thread starts, so threads started after leaving the
	 * screen return without polling. error is set by an ERROR record and makes button() skip most
	 * listeners. reg is true when the registration row reads "yes".
	 */
	boolean dialogoff = false, error = false, reg = false;
	/**
	 * itla collects the promotion rows and is rebuilt on every promotion request before handler2
	 * attaches it to the list.
	 */
	IconifiedTextListAdapter itla, itla_search, itla_all = new IconifiedTextListAdapter(this);
	Vector shop_temp = new Vector(), shop_temp1 = new Vector();
	ArrayList<String> arr_sort = new ArrayList<String>();
	/**
	 * All tables live in one database. t_Users and t_List receive saved promotions, t_Reg holds
	 * the registration flag, t_SU the single server settings row, and t_TimeOut a saved screen
	 * timeout.
	 */
	private final String MY_DATABASE_NAME = "UserBD";
	private final String MY_DATABASE_TABLE = "t_Users";
	private final String MY_DATABASE_TABLE1 = "t_List";
	private final String MY_DATABASE_TABLE2 = "t_Reg";
	private final String MY_DATABASE_TABLE3 = "t_SU";
	private final String MY_DATABASE_TABLE4 = "t_TimeOut";
	ListView lv;

	/**
	 * Created on the thread that builds the activity, so messages sent from worker threads are
	 * handled on the UI thread, where views may be changed. It receives the outcome of the opening
	 * shop request.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissing first means every outcome, even one no branch matches, closes the
			// progress dialog.
			dialog.dismiss();
			String result = msg.getData().getString("result");
			// "done" and "done1" both show the shop picture and like count; they differ only in
			// whether the like button stays visible, which the third field of the LRN reply
			// decides.
			if (result.equals("done")) {
				shop_img.setImageBitmap(bmtemp);
				// Drops the field's reference once the view holds the bitmap, so the next request
				// starts from null.
				bmtemp = null;
				shop_like.setText(like);
				btnlike.setVisibility(View.VISIBLE);
			} else if (result.equals("timeout")) {
				// On timeout the worker never fetched a picture, so bmtemp is still null and the
				// image view is cleared; the like count falls back to 0.
				shop_img.setImageBitmap(bmtemp);
				bmtemp = null;
				shop_like.setText("0");
			} else if (result.equals("done1")) {
				shop_img.setImageBitmap(bmtemp);
				bmtemp = null;
				shop_like.setText(like);
				btnlike.setVisibility(View.INVISIBLE);
			} else if (result.equals("error")) {

			}
		}
	};
	/**
	 * Receives the outcome of the promotion-list request started by goPromotion.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {

			dialog.dismiss();
			String result = msg.getData().getString("result");

			if (result.equals("done")) {
				// Swaps the shop panel for the list; the worker filled itla before it sent "done".
				shoplinear.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				 setListAdapter(itla);

			} else if (result.equals("timeout")) {
				alertbox = new AlertDialog.Builder(ViewInfo.this);
				alertbox.setTitle("Alert!");
				alertbox.setMessage("Network unavailable! Please check your connection!");
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			} else if (result.equals("empty")) {

				// direct2 is read when the message is handled, not when it was sent, so this shows
				// field 1 of whatever record the worker split last.
				alertbox = new AlertDialog.Builder(ViewInfo.this);
				alertbox.setTitle("Alert!");
				alertbox.setMessage(direct2[1]);

				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			}
		}
	};
	/**
	 * Receives the outcomes of the detail request, bookmarking and coupon redemption. Except for
	 * "error", the branches reuse the alertbox builder created in onListItemClick, so they assume
	 * a list item was opened first.
	 */
	private Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String result = msg.getData().getString("result");
			if (result.equals("timeout")) {
				alertbox.setTitle("Alert!");
				alertbox.setMessage("Network Unavailable! Please check your connection and try again!");
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			} else if (result.equals("error")) {
				alertbox = new AlertDialog.Builder(ViewInfo.this);
				alertbox.setTitle("ERROR!");
				alertbox.setMessage("ERROR! PLEASE TRY AGAIN!");
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			} else if (result.equals("promo_done")) {
				alertbox.setTitle("Info!");
				alertbox.setMessage("PROMOTION SAVED!");
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			} else if (result.equals("done")) {
				// A downloaded picture exists, so it is shown above the text. Fields 1 to 4 of
				// direct5 are the title, the body, and the start and end of the valid period.
				iv.setVisibility(View.VISIBLE);
				iv.setBackgroundDrawable(image);

				title.setText(direct5[1]);
				// Carriage returns are removed, so "\r\n" line ends become plain "\n" in the body.
				direct5[2] = direct5[2].replace("\r", "");

				content.setText(direct5[2]);
				String temp1 = "Valid Period: " + direct5[3] + " to "
						+ direct5[4];
				valid.setText(temp1);

			} else if (result.equals("done1")) {
				// With no downloaded picture the image view is hidden, and carriage returns become
				// spaces here instead of being removed.
				iv.setVisibility(View.GONE);
				title.setText(direct5[1]);
				direct5[2] = direct5[2].replace('\r', ' ');
				content.setText(direct5[2]);
				String temp1 = "Valid Period: " + direct5[3] + " to "
						+ direct5[4];
				valid.setText(temp1);
			}

			else if (result.equals("coupon_done")) {
				alertbox.setTitle("Info!");
				alertbox.setMessage("ECOUPON REDEEMED! Please check your Inbox!");
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();

			} else if (result.equals("failed")) {
				alertbox.setTitle("Alert!");
				alertbox.setMessage("ECOUPON REDEMPTION FAILED!");
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			} else if (result.equals("finish")) {
				// The redemption worker puts the server's own message text under msg1 for this
				// result.
				String msg1 = msg.getData().getString("msg1");
				alertbox.setTitle("Info!");
				alertbox.setMessage(msg1);
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			}

		}
	};

	/**
	 * PNG bytes of the last picture encoded by ImageOperations or of a resized placeholder. Worker
	 * threads write it and the share and bookmark buttons read it, so its content depends on which
	 * of them ran last.
	 */
	byte[] imageBytes;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity reads local registration and settings rows, fills the shop panel from the
		// extras, and starts the like-count request in the background.
		super.onCreate(savedInstanceState);
		System.gc();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The device ID is sent as the third field of every request string built in this class.
		imei = mTelephonyMgr.getDeviceId();
		setContentView(R.layout.viewinfo);

		shop_title = (TextView) findViewById(R.id.shop_txttitle);
		shop_category = (TextView) findViewById(R.id.shop_txtcategory);
		shop_location = (TextView) findViewById(R.id.shop_txtlocation);
		shop_product = (TextView) findViewById(R.id.shop_txtproduct);
		shop_img = (ImageView) findViewById(R.id.shop_img);
		shop_like = (TextView) findViewById(R.id.shop_num);
		btncall = (Button) findViewById(R.id.btn_call1);
		btncatalog = (Button) findViewById(R.id.btn_catalog);
		btnmap = (Button) findViewById(R.id.btn_viewmap);
		btnreport = (Button) findViewById(R.id.btn_report);
		btnpromotion = (Button) findViewById(R.id.btn_promotion);
		btnback = (Button) findViewById(R.id.btn_back);
		btnmainmenu = (Button) findViewById(R.id.btn_mainmenu);
		shoplinear = (RelativeLayout) findViewById(R.id.shoplinear);
		promolinear = (RelativeLayout) findViewById(R.id.promolinear);
		btnbookmark = (Button) findViewById(R.id.btn_bookmark);
		btnviewshop = (Button) findViewById(R.id.btn_viewshop);
		btnprevious = (Button) findViewById(R.id.btn_previous);
		btnnext = (Button) findViewById(R.id.btn_next);
		title = (TextView) findViewById(R.id.promo_txttitle);
		content = (TextView) findViewById(R.id.promo_txtcontent);
		valid = (TextView) findViewById(R.id.promo_txtvalid);
		iv = (ImageView) findViewById(R.id.imgview);
		btnshare = (Button) findViewById(R.id.btn_share);
		btnlike = (Button) findViewById(R.id.btnlike);

		edsearch = (EditText) findViewById(R.id.listsearch);

		// Parsed once from the raw resource at creation; afterwards the list is only cleared.
		shoplist = loadComplexShop();

		lv = getListView();

		// ----- Load registration database
		registrationDatabaseWork.startDB(this, MY_DATABASE_NAME);
		// A registration row whose first column is "yes" enables coupon redemption; a null column
		// is caught and leaves reg false.
		registrationCursor = registrationDatabaseWork.readDB(MY_DATABASE_TABLE2);
		if (registrationCursor.getCount() != 0) {
			registrationCursor.moveToFirst();
			System.out.println(registrationCursor.getString(0));
			try {
				if (registrationCursor.getString(0).equals("yes")) {
					reg = true;
				}
			} catch (NullPointerException n) {
				n.printStackTrace();
			}
		}
		registrationCursor.close();
		registrationDatabaseWork.closeDB();
		// -----

		// ... Load settings database
		settingsDatabaseWork.startDB(this, MY_DATABASE_NAME);
		// Reads the first t_SU row. With no row, settingurl, settingindex and mall stay null.
		settingsCursor = settingsDatabaseWork.readDB(MY_DATABASE_TABLE3);
		try {
			if (settingsCursor.getCount() != 0) {
				settingsCursor.moveToFirst();
				settingurl = settingsCursor.getString(settingsCursor
						.getColumnIndex("settingurl"));
				settingindex = settingsCursor.getString(settingsCursor
						.getColumnIndex("settingindex"));
				mall = settingsCursor.getString(settingsCursor
						.getColumnIndex("mall"));

			}
		} catch (Exception e) {
			// A missing column or other failure is only logged, and the values read before it are
			// kept.
			Log.d("ERROR", e.getMessage());
		}
		settingsCursor.close();
		settingsDatabaseWork.closeDB();
		// -----

		extras = getIntent().getExtras();

		// The request runs only when extras were passed.
		if (extras != null) {
			String temp = extras.getString("shopname");
			String temp1 = extras.getString("category");
			String temp2 = extras.getString("location");
			String temp3 = extras.getString("phone");
			level = extras.getString("level");
			coord = extras.getString("coord");
			product = extras.getString("product");
			location = temp2;
			phone_num = temp3;
			shop = temp;
			category = temp1;
			// The picture address is a fixed base followed by shopKey(shop); for a shop named
			// "Café 21!" the key is "caf21".
			final String Str_URL = "http://www.shopvendor.example/mall/shop/"
					+ shopKey(shop);

			// Request strings join a tag and its fields with ":-:". Here the tag is LRN, followed
			// by mall, device ID, settingindex and the shop name, for example "LRN:-:M1:-:" then
			// the ID, then ":-:3:-:Shop".
			params = "LRN:-:" + this.mall + ":-:" + imei + ":-:" + settingindex
					+ ":-:" + temp;
			System.out.println(params);
			network = new NetworkConnectionSimple();
			network.initialize(settingurl);
			network.setParams(params);
			dialog = new ProgressDialog(this);
			dialog.setMessage("Please Wait...");
			dialog.show();

			// The worker sleeps 2 s and then checks whether the reply has arrived. After four
			// empty checks, about 8 s, it reports "timeout". Results go through handler1 because
			// views may only be changed on the UI thread.
			Thread thread = new Thread(new Runnable() {
				public void run() {

					boolean gotdata = false;
					int load = 0;
					Bundle data = new Bundle();
					Message msg = new Message();
					// Checked only once, before the loop, so setting dialogoff later does not stop
					// a loop already running.
					if (!dialogoff) {
						while (!gotdata) {
							try {
								Thread.sleep(2000);
								if (network.myData.size() > 0) {
									gotdata = true;
									// The shop picture is fetched here, off the UI thread, before
									// the records are parsed; a failed fetch leaves bmtemp null.
									bmtemp = ImageOperations(Str_URL);
									String temps = network.myData.elementAt(0)
											.toString();
									// Records are separated by ":--:" and fields within a record
									// by ":-:"; a reply "LRN:-:5:-:1:--:SU:-:..." gives two
									// records.
									String[] temp = temps.split(":--:");
									for (int x = 0; x < temp.length; x++) {
										String[] tempa = temp[x]
												.split(":-:");
										// The database is opened and the t_Users cursor read for
										// every record, and both are closed again at the end of
										// that record.
										databaseWork.startDB(ViewInfo.this,
												MY_DATABASE_NAME);
										promoCursor = databaseWork
												.readDB(MY_DATABASE_TABLE);
										// error is a field, so once an ERROR record is seen, every
										// later record in this reply is skipped as well.
										if (tempa[0].equals("ERROR")) {
											error = true;
											data.putString("result", "error");
											msg.setData(data);
											handler1.sendMessage(msg);
										}
										if (!error) {
											if (tempa[0].equals("PM")) {

												// The new Position is one more than the Position of
												// the last row the cursor returns, or 0 for an empty
												// table; a last row at 7 gives 8. The same number
												// ties the t_Users row to its t_List row.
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
														tempa[1]);
												// Promotions pushed in this reply are stored without
												// dates or picture.
												initialValues.put("DateStart",
														"");
												initialValues.put("DateEnd",
														"");
												initialValues.put("Image", "");
												initialValues.put(
														"PromoContent",
														tempa[2]);

												databaseWork.db.insert(
														MY_DATABASE_TABLE, null,
														initialValues);
												ContentValues initialValues1 = new ContentValues();
												initialValues1.put("Position",
														position1);
												initialValues1.put("PromoTitle",
														tempa[1]);
												initialValues1.put("PromoShop",
														"");
												initialValues1.put("Image", "");
												databaseWork.db.insert(
														MY_DATABASE_TABLE1,
														null, initialValues1);

											} else if (tempa[0]
													.equals("SU")) {
												// An SU record replaces the single settings row:
												// field 1 becomes settingurl and field 5
												// settingindex, while the current mall is kept. The
												// new values are read at the next onCreate.
												databaseWork
														.executeSQL("DELETE FROM "
																+ MY_DATABASE_TABLE3);
												ContentValues initialValues = new ContentValues();
												initialValues.put(
														"settingurl", tempa[1]);
												initialValues.put(
														"settingindex",
														tempa[5]);
												initialValues.put("mall",
														mall);
												databaseWork.db.insert(
														MY_DATABASE_TABLE3,
														null, initialValues);

											} else if (tempa[0].equals("LRN")) {

												// Reads the first record, whatever x is. Field 1 is
												// the like count. Field 2 picks the result: "2"
												// hides the like button and "1" shows it. Any other
												// value sends nothing to handler1.
												String[] temp1 = temp[0]
														.split(":-:");
												like = temp1[1];
												if (temp1[2].equals("2")) {
													data.putString("result",
															"done1");
													msg.setData(data);
													handler1.sendMessage(msg);
												} else if (temp1[2]
														.equals("1")) {
													data.putString("result",
															"done");
													msg.setData(data);
													handler1.sendMessage(msg);
												}
											}
										}
										promoCursor.close();
										databaseWork.closeDB();

									}

								}
								// load counts every poll, whether or not data arrived.
								load++;
								// give up after four polls
								if (load == 4 && !gotdata) {
									data.putString("result", "timeout");
									msg.setData(data);
									handler1.sendMessage(msg);
									gotdata = true;
								}
								System.gc();
							} catch (Exception e) {
								// The exception is printed; if it came before gotdata was set, the
								// next poll follows.
								e.printStackTrace();
							}
						}
					}
				}
			});
			thread.start();
		}

			// Names over 30 characters are drawn at size 16 rather than 18.
			if (shop.length() > 30) {
				shop_title.setTextSize(16);
			} else {
				shop_title.setTextSize(18);
			}
			shop_title.setText(shop);
			shop_category.setText(category);
			shop_location.setText(location);
			shop_product.setText(product);

		// button reads error as it stands at this moment; a later ERROR record does not unwire any
		// listener.
		button();
	}

	/**
	 * Builds the options menu with item id 0 "Quit" and id 1 "Cancel". Qwerty mode lets the letter
	 * shortcuts a and b pick them from a hardware keyboard.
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

	// Reacts to a menu choice
	private boolean MenuChoice(MenuItem item) {
		// Handles the ids set in CreateMenu; returns true for both and false for any other id.
		boolean bReturn = false;
		switch (item.getItemId()) {
		case 0:
			// Quit first restores a screen timeout saved under oldtime in t_TimeOut, if one
			// exists, and then closes the screen; no row or a stored 0 means nothing is restored.
			DatabaseWork dbwa = new DatabaseWork();
			dbwa.startDB(ViewInfo.this, MY_DATABASE_NAME);
			Cursor c2 = dbwa.readDB(MY_DATABASE_TABLE4);
			int numtemp = 0;
			if (c2.getCount() != 0) {
				c2.moveToFirst();
				numtemp = Integer.parseInt(c2.getString(c2
						.getColumnIndex("oldtime")));
			}
			c2.close();
			// The saved row is deleted after reading, so the value is restored only once.
			dbwa.executeSQL("DELETE FROM " + MY_DATABASE_TABLE4);
			dbwa.closeDB();
			if (numtemp != 0)
			Settings.System
					.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, numtemp);
			// Worker threads started after this point skip polling.
			dialogoff = true;
			finish();
			bReturn = true;
			break;
		case 1:
			bReturn = true;
			break;
		}
		return bReturn;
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
	 * Back either hides the keyboard in "take" mode and returns result 2, or cancels all
	 * connections, clears the shop lists, opens Directory with result 1 and finishes. In both
	 * cases the key event is still passed to super afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle the back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mode == "take") {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						this.getBaseContext().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);
				System.gc();
				setResult(2);
				this.mode = "";
			} else {
				Log.d("this", "Back Button Pressed");

				network.cancelConnection();
				network1.cancelConnection();
				network2.cancelConnection();
				this.dialogoff = true;
				coord = "";
				// Clearing the shared vectors releases their contents before the activity
				// finishes.
				shoplist.clear();
				shop_temp.clear();
				shop_temp1.clear();
				error = false;
				System.gc();
				Intent intent = new Intent(ViewInfo.this, Directory.class);
				startActivity(intent);
				setResult(1);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the lists and closes the shared database and cursor. The try covers the case where no
	 * request ever opened them and promoCursor is still null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		coord = "";
		shoplist.clear();
		shop_temp.clear();
		shop_temp1.clear();
		error = false;
		try {
			databaseWork.closeDB();
			promoCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * This method for set on click or button
	 */
	public void button() {
		// Most listeners are wired only if no ERROR record had been seen when this runs; the map
		// button is always wired.
		if (!error) {
			btnback.setOnClickListener(goBack);
			btnback.setOnTouchListener(backButton);
			btnmainmenu.setOnClickListener(goMain);
			btnmainmenu.setOnTouchListener(mainButton);
			btnlike.setOnClickListener(goLike);
			btnlike.setOnTouchListener(likeButton);
			btncatalog.setOnClickListener(goCatalog);
			btnpromotion.setOnClickListener(goPromotion);
			btncall.setOnClickListener(goCall);
			btnreport.setOnClickListener(goReport);

		}
		btnmap.setOnClickListener(goMap);
	}

	/**
	 * This method for on back button pressed
	 */
	private OnClickListener goBack = new OnClickListener() {

		// Back steps out one panel at a time: the detail goes to the list, the list goes to the
		// shop panel, and from the shop panel the screen opens Directory and finishes. Connections
		// are cancelled wherever a request could still be pending.
		public void onClick(View v) {
			if (mode == "promotion") {
				network.cancelConnection();
				network1.cancelConnection();
				network2.cancelConnection();
				lv.setVisibility(View.GONE);
				edsearch.setVisibility(View.GONE);

				shoplinear.setVisibility(View.VISIBLE);
				mode = "";
			} else if (mode == "take") {
				shoplinear.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);
				lv.setVisibility(View.GONE);
				edsearch.setVisibility(View.GONE);
				mode = "";
			} else if (mode == "proinfo") {
				network.cancelConnection();
				network1.cancelConnection();
				network2.cancelConnection();

				edsearch.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				promolinear.setVisibility(View.GONE);
				// Returning to the list restores "promotion", so list taps open details again.
				mode = "promotion";

			} else {
				network.cancelConnection();
				network1.cancelConnection();
				network2.cancelConnection();
				dialogoff = true;

				coord = "";
				shoplist.clear();
				shop_temp.clear();
				shop_temp1.clear();
				Intent intent = new Intent(ViewInfo.this, Directory.class);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * This method for set button on back pressed
	 */
	private OnTouchListener backButton = new OnTouchListener() {

		// Swaps the background on press and release. Returning false leaves the event unconsumed,
		// so the click listener still fires.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnback.setBackgroundResource(R.drawable.btnback_onclick);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnback.setBackgroundResource(R.drawable.btnback);
			}
			return false;
		}
	};

	/**
	 * This method for on Main menu button pressed
	 */
	private OnClickListener goMain = new OnClickListener() {

		// Cancels every connection and sets dialogoff before switching screens, so no worker
		// started later will poll.
		public void onClick(View v) {
			network.cancelConnection();
			network1.cancelConnection();
			network2.cancelConnection();
			dialogoff = true;

			Intent intent = new Intent(ViewInfo.this, AllaTor_Pyramid.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * This method for set button on Main menu pressed
	 */
	private OnTouchListener mainButton = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnmainmenu
						.setBackgroundResource(R.drawable.mainmenu_onclick);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnmainmenu.setBackgroundResource(R.drawable.mainmenu);
			}
			return false;
		}
	};

	/**
	 * This method for on like button pressed
	 */
	private OnClickListener goLike = new OnClickListener() {

		// Hides the like button to block repeat taps and sends an LR request on a new connection.
		// A Handler created here checks the reply once, 3 s later, on the UI thread, and field 1
		// of the first record becomes the shown count. With no reply yet, an alert appears whose
		// OK button brings the like button back.
		public void onClick(View v) {
			btnlike.setVisibility(View.INVISIBLE);
			final NetworkConnectionSimple networka = new NetworkConnectionSimple();
			networka.initialize(settingurl);
			params = "LR:-:" + mall + ":-:" + imei + ":-:" + settingindex
					+ ":-:" + shop;
			networka.setParams(params);

			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					String[] tempb;
					String[] tempc;
					if (networka.myData.size() > 0) {
						tempb = networka.myData.elementAt(0).toString()
								.split(":--:");
						// Runs once, reading only the first record.
						for (int i = 0; i < 1; i++) {
							tempc = tempb[i].split(":-:");
							shop_like.setText(tempc[1]);
						}
					}else if(networka.myData.size() == 0){
						AlertDialog.Builder builder = new AlertDialog.Builder(
				                ViewInfo.this);
				 builder.setTitle("Alert!");                
				 builder.setMessage("Network unavailable. Please try again.");
				 builder.setNeutralButton("OK",
				  new DialogInterface.OnClickListener() {

				   public void onClick(DialogInterface dialog,
				     int which) {

				    btnlike.setVisibility(View.VISIBLE);

				   }
				  });
				 builder.show();
					}

				}
			}, 3000);

		}
	};

	/**
	 * This method for set button on like pressed
	 */
	private OnTouchListener likeButton = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnlike.setBackgroundResource(R.drawable.small_orange_onclick);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnlike.setBackgroundResource(R.drawable.small_buttons_orange);
			}
			return false;
		}
	};

	/**
	 * This method for on Catalog button pressed
	 */
	private OnClickListener goCatalog = new OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(ViewInfo.this, Catalog.class);
			intent.putExtra("shopname", shop);
			startActivityForResult(intent, 0);
		}
	};

	/**
	 * This method for on Promotion pressed
	 */
	private OnClickListener goPromotion = new OnClickListener() {

		// Requests the shop's promotions and e-coupons with a PEU request whose last field is "0".
		// A fresh adapter and connection are made and the direct arrays are reset, so a second tap
		// never mixes in rows from an earlier reply.
		public void onClick(View v) {
			itla = new IconifiedTextListAdapter(ViewInfo.this);
			network1 = new NetworkConnectionSimple();
			network1.myData = new Vector();
			network1.initialize(settingurl);
			params = "PEU:-:" + mall + ":-:" + imei + ":-:" + settingindex
					+ ":-:" + shop + ":-:0";
			network1.setParams(params);
			dialog = new ProgressDialog(ViewInfo.this);
			dialog.setMessage("Loading...");
			dialog.show();
			direct1 = null;
			direct2 = null;
			direct3 = null;

			// Polls network1 like the onCreate worker. PM and SU records are stored the same way,
			// NU sends "empty", and any other record becomes a list row. After the loop the worker
			// sends "done" unless the last record parsed was NU.
			Runnable run = new Runnable() {
				public void run() {
					boolean gotdata = false;
					int load = 0;
					Bundle data = new Bundle();
					Message msg = new Message();
					if (!dialogoff) {
						while (!gotdata) {
							try {
								Thread.sleep(2000);

								if (network1.myData.size() > 0) {
									gotdata = true;
									direct1 = network1.myData.elementAt(0)
											.toString().split(":--:");
									// direct3 has one slot per record, so list positions can index
									// it; only P4U and E4C records fill their slot, and the rest
									// stay null.
									direct3 = new String[direct1.length];
									for (int x = 0; x < direct1.length; x++) {
										direct2 = direct1[x].split(":-:");

										databaseWork.startDB(ViewInfo.this,
												MY_DATABASE_NAME);
										promoCursor = databaseWork
												.readDB(MY_DATABASE_TABLE);

										if (direct2[0].equals("PM")) {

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
													direct2[1]);
											initialValues
													.put("DateStart", "");
											initialValues.put("DateEnd", "");
											initialValues.put("Image", "");
											initialValues.put("PromoContent",
													direct2[2]);

											databaseWork.db.insert(
													MY_DATABASE_TABLE, null,
													initialValues);
											ContentValues initialValues1 = new ContentValues();
											initialValues1.put("Position",
													position1);
											initialValues1.put("PromoTitle",
													direct2[1]);
											initialValues1.put("PromoShop", "");
											initialValues1.put("Image", "");

											databaseWork.db.insert(
													MY_DATABASE_TABLE1, null,
													initialValues1);

										} else if (direct2[0].equals(
												"SU")) {
											databaseWork
													.executeSQL("DELETE FROM "
															+ MY_DATABASE_TABLE3);
											ContentValues initialValues = new ContentValues();
											initialValues.put("settingurl",
													direct2[1]);
											initialValues.put("settingindex",
													direct2[5]);
											initialValues.put("mall", mall);

											databaseWork.db.insert(
													MY_DATABASE_TABLE3, null,
													initialValues);
										} else if (direct2[0].equals("NU")) {
											data.putString("result", "empty");

											msg.setData(data);
											handler2.sendMessage(msg);
										} else {

											// The row text is field 1, a blank line, then field 5.
											temptemp = direct2[1] + "\n\n"
													+ direct2[5];

											// Entries keep the tag, outlet ID, promotion or coupon
											// ID and field 5, for example "P4U:-:12:-:345:-:Shop";
											// onListItemClick splits an entry back into direct4.
											if (direct2[0].equals("P4U")) {
												outletid = direct2[2];
												promoid = direct2[3];
												direct3[x] = direct2[0] + ":-:"
														+ outletid + ":-:"
														+ promoid + ":-:"
														+ direct2[5];
											} else if (direct2[0].equals("E4C")) {
												outletid = direct2[2];
												couponid = direct2[3];
												direct3[x] = direct2[0] + ":-:"
														+ outletid + ":-:"
														+ couponid + ":-:"
														+ direct2[5];
											}

											// With no picture folder in field 4, the bundled
											// placeholder is scaled to a 39 by 39 icon; a 78 by 52
											// image gets scale factors 0.5 and 0.75.
											if (direct2[4].equals("")) {
												Bitmap bitmapOrg = BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.inbox_event_unread);
												int width = bitmapOrg
														.getWidth();
												int height = bitmapOrg
														.getHeight();
												int newWidth = 39;
												int newHeight = 39;
												float scaleWidth = ((float) newWidth)
														/ width;
												float scaleHeight = ((float) newHeight)
														/ height;
												Matrix matrix = new Matrix();
												matrix.postScale(scaleWidth,
														scaleHeight);
												Bitmap resizedBitmap = Bitmap
														.createBitmap(bitmapOrg,
																0, 0, width,
																height, matrix,
																true);
												BitmapDrawable bmd = new BitmapDrawable(
														resizedBitmap);

												itla.addItem(new IconifiedText(
														temptemp, bmd));

											} else {
												// Otherwise "/1.jpg" is added to field 4 and the
												// picture downloaded. An exception while fetching or
												// scaling is printed, and this record adds no row.
												try {
													String url_tmp = direct2[4]
															+ "/1.jpg";
													Bitmap bitmapOrg = ImageOperations(url_tmp);
													int width = bitmapOrg
															.getWidth();
													int height = bitmapOrg
															.getHeight();
													int newWidth = 39;
													int newHeight = 39;
													float scaleWidth = ((float) newWidth)
															/ width;
													float scaleHeight = ((float) newHeight)
															/ height;
													Matrix matrix = new Matrix();
													matrix.postScale(
															scaleWidth,
															scaleHeight);
													Bitmap resizedBitmap = Bitmap
															.createBitmap(
																	bitmapOrg,
																	0, 0, width,
																	height,
																	matrix, true);
													BitmapDrawable bmd = new BitmapDrawable(
															resizedBitmap);
													image = bmd;
													itla.addItem(new IconifiedText(
															temptemp, image));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
										promoCursor.close();
										databaseWork.closeDB();
										// Set on the worker thread for every record, so list taps
										// count as promotion taps once the list appears.
										mode = "promotion";

									}
									// direct2 here holds the fields of the last record in the
									// reply.
									if (!direct2[0].equals("NU")) {
										data.putString("result", "done");
										msg.setData(data);
										handler2.sendMessage(msg);
									}

								}
								load++;
								// give up after four polls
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

				}
			};
			Thread thread = new Thread(run);
			thread.start();
		}
	};

	/**
	 * This method for on Call button pressed
	 */
	private OnClickListener goCall = new OnClickListener() {
		// A number longer than one character counts as present. Confirming opens the dialler with
		// the number filled in through ACTION_DIAL, which does not place the call itself.
		public void onClick(View v) {
			if (phone_num.length() > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewInfo.this);
				builder.setMessage("CALL: " + phone_num);
				builder.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String toDial = "tel: " + phone_num;
								Intent callintent = new Intent(
										Intent.ACTION_DIAL, Uri.parse(toDial));
								startActivity(callintent);
							}
						});
				builder.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewInfo.this);
				builder.setMessage("There is no phone number for this shop.\n");
				builder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
			}
		}

	};

	/**
	 * This method for on Report button pressed
	 */
	private OnClickListener goReport = new OnClickListener() {

		// Opens Report with the key "Outlet Report: " plus the shop name and waits for a result,
		// which onActivityResult handles.
		public void onClick(View v) {
			String pass = "Outlet Report: " + shop;
			Intent mainIntent = new Intent(ViewInfo.this, Report.class);
			mainIntent.putExtra("key", pass);
			mainIntent.putExtra("pass", "pass");
			startActivityForResult(mainIntent, 0);
		}

	};

	/**
	 * This method for on Map button pressed
	 */
	private OnClickListener goMap = new OnClickListener() {

		// Coordinates longer than one character offer a three-item list. Item 0 opens ViewFloor
		// with level, coord and shop. Item 1 opens TakeMeThereList with location added. Item 2
		// only closes the list. Both screens replace this one through finish.
		public void onClick(View v) {
			final CharSequence[] items = { "VIEW MAP", "TAKE ME THERE",
					"CANCEL" };

			if (coord.length() > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewInfo.this);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent mainIntent = new Intent(ViewInfo.this,
									ViewFloor.class);
							mainIntent.putExtra("key", level);
							mainIntent.putExtra("coord", coord);
							mainIntent.putExtra("shop", shop);

							startActivity(mainIntent);
							finish();
						} else if (which == 1) {
							Intent intent = new Intent(ViewInfo.this,
									TakeMeThereList.class);
							intent.putExtra("key", level);
							intent.putExtra("coord", coord);
							intent.putExtra("shop", shop);
							intent.putExtra("location", location);
							startActivity(intent);
							finish();
							System.gc();
						}

					}
				});
				builder.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ViewInfo.this);
				builder.setTitle("Alert!");
				builder.setMessage("Map Location is unavailable.");
				builder.setNeutralButton("OK", null);
				builder.show();
			}
		}

	};

	/**
	 * This method get the result from other screen
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Results from the screens started for a result arrive here and are handled by result code
		// alone, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("request " + requestCode);
		System.out.println("result " + resultCode);
		// RESULT_OK hides the keyboard and leaves for the same screen the main menu button opens.
		if (resultCode == RESULT_OK) {

			InputMethodManager imm = (InputMethodManager) getSystemService(
					this.getBaseContext().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);

			Intent intent = new Intent(ViewInfo.this, AllaTor_Pyramid.class);
			startActivity(intent);
			finish();
		} else if (resultCode == RESULT_CANCELED) {
			// RESULT_CANCELED returns to the shop panel and resets mode.
			mode = "";

			shoplinear.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(
					this.getBaseContext().INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);

		} else if (resultCode == -3) {
			// Code -3 is passed on to this screen's own caller before finishing; code 1 only hides
			// the list.
			setResult(-3);
			finish();
		} else if (resultCode == 1) {
			lv.setVisibility(View.GONE);
		} else if (resultCode == 2) {
			// Code 2 re-reads the registration row the same way onCreate does, so reg reflects a
			// registration made in the meantime.
			registrationDatabaseWork.startDB(this, MY_DATABASE_NAME);
			registrationCursor = registrationDatabaseWork
					.readDB(MY_DATABASE_TABLE2);
			if (registrationCursor.getCount() != 0) {
				registrationCursor.moveToFirst();
				System.out.println(registrationCursor.getString(0));
				try {
					if (registrationCursor.getString(0).equals("yes")) {
						reg = true;
					}
				} catch (NullPointerException n) {
					n.printStackTrace();
				}
			}
			registrationCursor.close();
			registrationDatabaseWork.closeDB();

		}
	}

	/**
	 * When onPromotion clik get the selected Position for retrive data
	 */
	@Override
	protected void onListItemClick(final ListView l, View v,
			final int position, long id) {
		// Only taps in the promotion list act. A tap switches to the detail panel, requests that
		// entry's details, and wires share, previous, next and bookmark to the entry now in
		// direct4 and direct5. The detail worker is defined once here and reused by previous and
		// next.
		super.onListItemClick(l, v, position, id);

		if (mode == "promotion") {

			l.setVisibility(View.GONE);
			shoplinear.setVisibility(View.GONE);
			promolinear.setVisibility(View.VISIBLE);

			// direct4 fields: 0 is the tag, 1 the outlet ID, 2 the promotion or coupon ID, and 3
			// the rest of the entry.
			direct4 = direct3[position].split(":-:");

			network2 = new NetworkConnectionSimple();
			network2.myData = new Vector();
			params = "";
			// handler3 reuses this builder for most results, so it has to exist before any of its
			// requests are sent.
			alertbox = new AlertDialog.Builder(ViewInfo.this);
			selectedPosition = position;
			mode = "proinfo";

			network2.initialize(settingurl);

			// P4U entries ask for promotion details with PD2U and E4C entries for coupon details
			// with ED2C; type remembers which one, for bookmarking.
			if (direct4[0].equals("P4U")) {
				params = "PD2U:-:" + mall + ":-:" + imei + ":-:" + settingindex
						+ ":-:" + direct4[1] + ":-:" + direct4[2];
				type = "promo";
			} else if (direct4[0].equals("E4C")) {
				params = "ED2C:-:" + mall + ":-:" + imei + ":-:" + settingindex
						+ ":-:" + direct4[1] + ":-:" + direct4[2];
				type = "coupon";
			}

			network2.setParams(params);
			dialog = new ProgressDialog(ViewInfo.this);
			dialog.setMessage("Loading...");
			dialog.show();

			final Runnable run = new Runnable() {
				// Polls network2 every 2 s up to four times, then picks the picture for the detail
				// and sends "done" (downloaded) or "done1" (placeholder) to handler3.
				public void run() {
					Bundle data = new Bundle();
					Message msg = new Message();
					int load = 0;
					boolean gotdata = false;
					if (!dialogoff) {
						while (!gotdata) {
							try {

								Thread.sleep(2000);

								if (network2.myData.size() > 0) {
									gotdata = true;
									// Splits the Vector's toString, which wraps the contents in
									// square brackets, so direct5[0] starts with "[" and the last
									// field ends with "]".
									direct5 = network2.myData.toString().split(
											":-:");
									// Shadows the field, so a failed detail load only stops a
									// second message from being sent and leaves button()
									// unaffected.
									boolean error = false;

									try {
										if (direct4[0].equals("P4U")) {
											// Field 5 holds the promotion's picture folder, and
											// "/4.jpg" is added to it. ImageOperations also
											// refreshes imageBytes, which bookmark stores.
											if (direct5[5].length() > 1) {
												String url_tmp = direct5[5]
														+ "/4.jpg";
												BitmapDrawable bmd = new BitmapDrawable(
														ImageOperations(url_tmp));
												image = bmd;

												data.putString("result", "done");
											} else {
												// Without a picture, the placeholder is scaled to 39
												// by 39 and only its PNG bytes are kept in
												// imageBytes; iv is hidden for this result.
												Bitmap bitmapOrg = BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.inbox_promo_unread);
												int width = bitmapOrg
														.getWidth();
												int height = bitmapOrg
														.getHeight();
												int newWidth = 39;
												int newHeight = 39;
												float scaleWidth = ((float) newWidth)
														/ width;
												float scaleHeight = ((float) newHeight)
														/ height;
												Matrix matrix = new Matrix();
												matrix.postScale(scaleWidth,
														scaleHeight);
												Bitmap resizedBitmap = Bitmap
														.createBitmap(bitmapOrg,
																0, 0, width,
																height, matrix,
																true);
												imageBytes = convertBitmapToByte(resizedBitmap);
												data.putString("result", "done1");

											}

										} else if (direct4[0].equals("E4C")) {

											// Coupons keep their picture folder in field 6 and
											// otherwise use the coupon placeholder, handled as for
											// promotions.
											if (direct5[6].length() > 1) {
												String url_tmp = direct5[6]
														+ "/4.jpg";
												BitmapDrawable bmd = new BitmapDrawable(
														ImageOperations(url_tmp));
												image = bmd;

												data.putString("result", "done");
											} else {
												Bitmap bitmapOrg = BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.inbox_coupon_unread);
												int width = bitmapOrg
														.getWidth();
												int height = bitmapOrg
														.getHeight();
												int newWidth = 39;
												int newHeight = 39;
												float scaleWidth = ((float) newWidth)
														/ width;
												float scaleHeight = ((float) newHeight)
														/ height;
												Matrix matrix = new Matrix();
												matrix.postScale(scaleWidth,
														scaleHeight);
												Bitmap resizedBitmap = Bitmap
														.createBitmap(bitmapOrg,
																0, 0, width,
																height, matrix,
																true);
												imageBytes = convertBitmapToByte(resizedBitmap);
												data.putString("result", "done1");

											}
										}
									} catch (Exception e) {
										// Any exception here reports "error" instead of the result
										// chosen above.
										error = true;
										data.putString("result", "error");
										msg.setData(data);
										handler3.sendMessage(msg);

									}
									if (!error) {
										msg.setData(data);
										handler3.sendMessage(msg);
									}

								}
								load++;

								if (load == 4 && !gotdata) {
									data.putString("result", "timeout");
									msg.setData(data);
									handler3.sendMessage(msg);
									gotdata = true;
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}
			};

			// Shares the shown detail through a chooser: the subject is the title, and the text is
			// the valid period, the body and a fixed closing line. A downloaded picture is written
			// as JPEG to a fixed file on external storage and attached as a stream; without one
			// only the text is sent. Any exception shows an error alert.
			btnshare.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						if (direct4[0].equals("P4U")) {

							if (direct5[5].length() > 1) {
								iv.setVisibility(View.VISIBLE);
								// Re-encoding the shown drawable makes the attachment match the
								// current detail rather than whatever imageBytes last held.
								imageBytes = convertBitmapToByte(((BitmapDrawable) image).getBitmap()); // the detail image, fetched off the main thread
								try {
									File file = new File(
											"/sdcard/image.jpg");

									// The PNG bytes are decoded again and written as JPEG at
									// quality 100, overwriting any earlier file at that path.
									Bitmap bmd = BitmapFactory
											.decodeByteArray(imageBytes, 0,
													imageBytes.length);
									bmd.compress(Bitmap.CompressFormat.JPEG, 100,
											new FileOutputStream(file));
								} catch (Exception e) {
									e.printStackTrace();
								}
								final Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								emailIntent.setType("plain/text");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										title.getText());
								emailIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										valid.getText().toString()
												+ "\n\n"
												+ content.getText().toString()
												+ "\n\n\n\nDownload AllaTor to your mobile at http://get.shopvendor.example/");
								emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_STREAM,
												Uri.parse("file:///sdcard/image.jpg"));
								startActivity(Intent.createChooser(emailIntent,
										"Send mail.."));
							} else {
								final Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								emailIntent.setType("plain/text");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										title.getText());
								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												valid.getText().toString()
														+ "\n\n"
														+ content.getText()
																.toString()
														+ "\n\n\n\nDownload AllaTor to your mobile at http://get.shopvendor.example/");
								startActivity(Intent.createChooser(emailIntent,
										"Send mail.."));
							}

						} else if (direct4[0].equals("E4C")) {

							if (direct5[6].length() > 1) {
								iv.setVisibility(View.VISIBLE);
								imageBytes = convertBitmapToByte(((BitmapDrawable) image).getBitmap());
								try {
									File file = new File(
											"/sdcard/image.jpg");

									Bitmap bmd = BitmapFactory
											.decodeByteArray(imageBytes, 0,
													imageBytes.length);
									bmd.compress(Bitmap.CompressFormat.JPEG, 100,
											new FileOutputStream(file));
								} catch (Exception e) {
									e.printStackTrace();
								}
								final Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								emailIntent.setType("plain/text");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										title.getText());
								emailIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										valid.getText().toString()
												+ "\n\n"
												+ content.getText().toString()
												+ "\n\n\n\nDownload AllaTor to your mobile at http://get.shopvendor.example/");
								emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_STREAM,
												Uri.parse("file:///sdcard/image.jpg"));
								startActivity(Intent.createChooser(emailIntent,
										"Send mail.."));
							} else {
								final Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								emailIntent.setType("plain/text");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										title.getText());
								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												valid.getText().toString()
														+ "\n\n"
														+ content.getText()
																.toString()
														+ "\n\n\n\nDownload AllaTor to your mobile at http://get.shopvendor.example/");
								startActivity(Intent.createChooser(emailIntent,
										"Send mail.."));
							}
						}

					} catch (Exception e) {
						alertbox = new AlertDialog.Builder(ViewInfo.this);
						alertbox.setTitle("ERROR!");
						alertbox.setMessage("\nERROR! PLEASE TRY AGAIN!\n\n");
						alertbox.setNeutralButton("Ok", null);
						alertbox.show();

					}
				}
			});

			// Steps back one entry, wrapping from the first to the last; with five entries,
			// position 0 goes to 4. The detail views and direct5 are cleared first so the old
			// detail is not shown while the new one loads, and the same worker run is started
			// again.
			btnprevious.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (selectedPosition < l.getCount()
							&& selectedPosition != 0) {
						title.setText("");
						content.setText("");
						valid.setText("");
						iv.setVisibility(View.GONE);
						direct5 = null;

						selectedPosition = selectedPosition - 1;
						direct4 = direct3[selectedPosition].split(
								":-:");
						network1 = new NetworkConnectionSimple();
						network1.myData = new Vector();
						// Emptying network2's data makes run wait for the reply to the new request
						// instead of reusing the old one.
						network2.myData.clear();
						network1.initialize(settingurl);

						if (direct4[0].equals("[P4U") || direct4[0].equals("P4U")) {
							params = "PD2U:-:" + mall + ":-:" + imei + ":-:"
									+ settingindex + ":-:" + direct4[1] + ":-:"
									+ direct4[2];
							type = "promo";
						} else if (direct4[0].equals("E4C")) {
							params = "ED2C:-:" + mall + ":-:" + imei + ":-:"
									+ settingindex + ":-:" + direct4[1] + ":-:"
									+ direct4[2];
							type = "coupon";
						}

						network2.setParams(params);
						dialog = new ProgressDialog(ViewInfo.this);
						dialog.setMessage("Loading...");
						dialog.show();
						Thread thread = new Thread(run);
						thread.start();

					} else if (selectedPosition == 0) {
						title.setText("");
						content.setText("");
						valid.setText("");
						iv.setVisibility(View.GONE);
						selectedPosition = l.getCount() - 1;
						direct5 = null;

						direct4 = direct3[selectedPosition].split(
								":-:");
						network1 = new NetworkConnectionSimple();
						network1.myData = new Vector();
						network2.myData.clear();
						network1.initialize(settingurl);

						if (direct4[0].equals("[P4U") || direct4[0].equals("P4U")) {
							params = "PD2U:-:" + mall + ":-:" + imei + ":-:"
									+ settingindex + ":-:" + direct4[1] + ":-:"
									+ direct4[2];
							type = "promo";
						} else if (direct4[0].equals("E4C")) {
							params = "ED2C:-:" + mall + ":-:" + imei + ":-:"
									+ settingindex + ":-:" + direct4[1] + ":-:"
									+ direct4[2];
							type = "coupon";
						}

						network2.setParams(params);
						dialog = new ProgressDialog(ViewInfo.this);
						dialog.setMessage("Loading...");
						dialog.show();
						Thread thread = new Thread(run);
						thread.start();
					}

				}
			});

			// Steps forward one entry, wrapping from the last to the first; with five entries,
			// position 4 goes to 0.
			btnnext.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					if (selectedPosition < l.getCount() - 1) {
						title.setText("");
						content.setText("");
						valid.setText("");
						iv.setVisibility(View.GONE);
						direct5 = null;
						selectedPosition = selectedPosition + 1;

						direct4 = direct3[selectedPosition].split(
								":-:");
						network1 = new NetworkConnectionSimple();
						network1.myData = new Vector();
						network2.myData.clear();
						network1.initialize(settingurl);

						if (direct4[0].equals("[P4U") || direct4[0].equals("P4U")) {
							params = "PD2U:-:" + mall + ":-:" + imei + ":-:"
									+ settingindex + ":-:" + direct4[1] + ":-:"
									+ direct4[2];
							type = "promo";
						} else if (direct4[0].equals("E4C")) {
							params = "ED2C:-:" + mall + ":-:" + imei + ":-:"
									+ settingindex + ":-:" + direct4[1] + ":-:"
									+ direct4[2];
							type = "coupon";
						}

						network2.setParams(params);
						dialog = new ProgressDialog(ViewInfo.this);
						dialog.setMessage("Loading...");
						dialog.show();
						Thread thread = new Thread(run);
						thread.start();
					} else if (selectedPosition == l.getCount() - 1) {
						title.setText("");
						content.setText("");
						valid.setText("");
						iv.setVisibility(View.GONE);
						selectedPosition = 0;
						direct5 = null;

						direct4 = direct3[selectedPosition].split(
								":-:");
						network1 = new NetworkConnectionSimple();
						network1.myData.clear();
						network2.myData.clear();
						network1.initialize(settingurl);

						if (direct4[0].equals("[P4U") || direct4[0].equals("P4U")) {
							params = "PD2U:-:" + mall + ":-:" + imei + ":-:"
									+ settingindex + ":-:" + direct4[1] + ":-:"
									+ direct4[2];
							type = "promo";
						} else if (direct4[0].equals("E4C")) {
							params = "ED2C:-:" + mall + ":-:" + imei + ":-:"
									+ settingindex + ":-:" + direct4[1] + ":-:"
									+ direct4[2];
							type = "coupon";
						}

						network2.setParams(params);
						dialog = new ProgressDialog(ViewInfo.this);
						dialog.setMessage("Loading...");
						dialog.show();
						Thread thread = new Thread(run);
						thread.start();
					}
				}
			});

			// For a promotion, saves the shown detail with its dates and imageBytes to t_Users and
			// t_List under the next Position and reports "promo_done". For a coupon, registered
			// users send an ERC redemption request, and unregistered users are sent to register
			// first. Exceptions end the tap silently.
			btnbookmark.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					try {
						if (type == "promo") {

							databaseWork.startDB(ViewInfo.this,
									MY_DATABASE_NAME);
							promoCursor = databaseWork
									.readDB(MY_DATABASE_TABLE);
							if (promoCursor.getCount() == 0) {
								position1 = 0;
							} else {
								promoCursor.moveToLast();
								int num = promoCursor.getInt(promoCursor
										.getColumnIndex("Position"));
								position1 = num + 1;
							}
							ContentValues initialValues = new ContentValues();
							initialValues.put("Position", position1);
							initialValues.put("PromoTitle", direct5[1]);
							initialValues.put("DateStart", direct5[3]);
							initialValues.put("DateEnd", direct5[4]);
							// Stores a copy of imageBytes, so whichever picture was encoded last,
							// downloaded or placeholder, becomes the saved image.
							initialValues.put("Image", imageBytes.clone());
							initialValues.put("PromoContent", direct5[2]);

							databaseWork.db.insert(MY_DATABASE_TABLE, null,
									initialValues);
							ContentValues initialValues1 = new ContentValues();
							initialValues1.put("Position", position1);
							initialValues1.put("PromoTitle", direct5[1]);
							// direct4[3], the remainder of the list entry, is stored in the shop
							// column.
							initialValues1.put("PromoShop", direct4[3]);
							initialValues1.put("Image", imageBytes.clone());

							databaseWork.db.insert(MY_DATABASE_TABLE1, null,
									initialValues1);
							databaseWork.closeDB();
							promoCursor.close();
							Bundle data = new Bundle();
							Message msg = new Message();
							data.putString("result", "promo_done");
							msg.setData(data);
							handler3.sendMessage(msg);
						} else if (type == "coupon") {

							// Redemption needs a registration; reg is refreshed when
							// onActivityResult gets result 2.
							if (reg) {

								network2.initialize(settingurl);
								outletid = direct4[1];
								couponid = direct4[2];
								// ERC carries the outlet and coupon IDs of the entry currently
								// shown.
								params = "ERC:-:" + mall + ":-:" + imei + ":-:"
										+ settingindex + ":-:" + outletid + ":-:"
										+ couponid;
								network2.myData.clear();
								network2.setParams(params);
								dialog = new ProgressDialog(ViewInfo.this);
								dialog.setMessage("REDEEMING...");
								dialog.show();

								// Polls network2 like the detail worker, and field 1 of the reply
								// picks the outcome. "1" stores the coupon and reports
								// "coupon_done", "2" reports "failed", and "0" reports "finish"
								// with field 2 as the message.
								Runnable run = new Runnable() {
									public void run() {
										boolean gotdata = false;
										int load = 0;
										Bundle data = new Bundle();
										Message msg = new Message();
										if (!dialogoff) {
											while (!gotdata) {
												try {
													Thread.sleep(2000);
													if (network2.myData.size() > 0) {
														gotdata = true;
														String[] ec4 = network2.myData
																.toString()
																.split(":-:");
														if (ec4[1].equals("1")) {
															dialog.cancel();
															databaseWork.startDB(
																	ViewInfo.this,
																	MY_DATABASE_NAME);
															promoCursor = databaseWork
																	.readDB(MY_DATABASE_TABLE);
															if (promoCursor
																	.getCount() == 0) {
																position1 = 0;
															} else {
																promoCursor
																		.moveToLast();
																int num = promoCursor
																		.getInt(promoCursor
																				.getColumnIndex("Position"));
																position1 = num + 1;
															}
															ContentValues initialValues = new ContentValues();
															initialValues
																	.put("Position",
																			position1);
															initialValues
																	.put("PromoTitle",
																			direct5[1]);
															initialValues
																	.put("DateStart",
																			direct5[3]);
															initialValues
																	.put("DateEnd",
																			direct5[4]);
															initialValues
																	.put("Image",
																			imageBytes
																					.clone());
															// The reply comes from the Vector's bracketed
															// toString, so any "]" is removed from field 3
															// before it is appended to the stored content after
															// ":--:".
															ec4[3] = ec4[3]
																	.replace(
																			"]",
																			"");
															initialValues
																	.put("PromoContent",
																			direct5[2]
																							+ ":--:"
																							+ ec4[3]);

															databaseWork.db
																	.insert(MY_DATABASE_TABLE,
																			null,
																			initialValues);
															ContentValues initialValues1 = new ContentValues();
															initialValues1
																	.put("Position",
																			position1);
															initialValues1
																	.put("PromoTitle",
																			direct5[1]);
															// Any ":--:SU" text is removed from the entry before
															// it is stored as the shop.
															direct4[3] = direct4[3]
																	.replace(
																			":--:SU",
																			"");
															initialValues1
																	.put("PromoShop",
																			direct4[3]);
															initialValues1
																	.put("Image",
																			imageBytes
																					.clone());

															databaseWork.db
																	.insert(MY_DATABASE_TABLE1,
																			null,
																			initialValues1);
															databaseWork
																	.closeDB();
															promoCursor.close();
															data.putString(
																	"result",
																	"coupon_done");
															msg.setData(data);
															handler3.sendMessage(msg);
														} else if (ec4[1]
																.equals("2")) {
															data.putString(
																	"result",
																	"failed");
															msg.setData(data);
															handler3.sendMessage(msg);

														} else if (ec4[1]
																.equals("0")) {
															// Any ":--:SU" text is removed from the server
															// message before it is shown.
															ec4[2] = ec4[2]
																	.replace(
																			":--:SU",
																			"");
															data.putString(
																	"result",
																	"finish");
															data.putString(
																	"msg1",
																	ec4[2]);
															msg.setData(data);
															handler3.sendMessage(msg);
														}
													}
													load++;
													// Four empty polls, about 8 s, end the wait with
													// "timeout".
													if (load == 4 && !gotdata) {
														gotdata = true;
														data.putString(
																"result",
																"timeout");
														msg.setData(data);
														handler3.sendMessage(msg);

													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								};
								Thread thread = new Thread(run);
								thread.start();
							} else {
								// Unregistered users are told to register; OK opens
								// ReportRegistration for a result.
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ViewInfo.this);
								builder.setTitle("Info!");
								builder.setMessage("Please register before you redeem.\n");
								builder.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												Intent intent = new Intent(
														ViewInfo.this,
														ReportRegistration.class);
												startActivityForResult(intent,
														0);
											}
										});
								builder.show();
							}
						}
						databaseWork.closeDB();
						promoCursor.close();
					} catch (Exception ex) {

					}
				}
			});

			Thread thread = new Thread(run);
			thread.start();
		}

	}

	/**
	 * Encodes as PNG, which is lossless, so the quality argument has no effect. A null bitmap
	 * throws NullPointerException, which ImageOperations catches.
	 */
	public static byte[] convertBitmapToByte(Bitmap src) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, os);
		return os.toByteArray();
	}

	/**
	 * Builds the key for the shop picture address: the name is lower-cased and only ASCII digits
	 * and the letters a to z are kept, in order. "Mr. Bean's 2" gives "mrbeans2". Accented
	 * letters, spaces and punctuation are dropped, so a name with none of the kept characters
	 * gives an empty key.
	 */
	public String shopKey(String data) {
		String s = data.toLowerCase();
		String returnData = "";
		for (int x = 0; x < s.length(); x++) {
			char datachar = s.charAt(x);
			switch (datachar) {
			case '0':
				returnData = returnData + s.charAt(x);
				break;
			case '1':
				returnData = returnData + s.charAt(x);
				break;
			case '2':
				returnData = returnData + s.charAt(x);
				break;
			case '3':
				returnData = returnData + s.charAt(x);
				break;
			case '4':
				returnData = returnData + s.charAt(x);
				break;
			case '5':
				returnData = returnData + s.charAt(x);
				break;
			case '6':
				returnData = returnData + s.charAt(x);
				break;
			case '7':
				returnData = returnData + s.charAt(x);
				break;
			case '8':
				returnData = returnData + s.charAt(x);
				break;
			case '9':
				returnData = returnData + s.charAt(x);
				break;
			case 'a':
				returnData = returnData + s.charAt(x);
				break;
			case 'b':
				returnData = returnData + s.charAt(x);
				break;
			case 'c':
				returnData = returnData + s.charAt(x);
				break;
			case 'd':
				returnData = returnData + s.charAt(x);
				break;
			case 'e':
				returnData = returnData + s.charAt(x);
				break;
			case 'f':
				returnData = returnData + s.charAt(x);
				break;
			case 'g':
				returnData = returnData + s.charAt(x);
				break;
			case 'h':
				returnData = returnData + s.charAt(x);
				break;
			case 'i':
				returnData = returnData + s.charAt(x);
				break;
			case 'j':
				returnData = returnData + s.charAt(x);
				break;
			case 'k':
				returnData = returnData + s.charAt(x);
				break;
			case 'l':
				returnData = returnData + s.charAt(x);
				break;
			case 'm':
				returnData = returnData + s.charAt(x);
				break;
			case 'n':
				returnData = returnData + s.charAt(x);
				break;
			case 'o':
				returnData = returnData + s.charAt(x);
				break;
			case 'p':
				returnData = returnData + s.charAt(x);
				break;
			case 'q':
				returnData = returnData + s.charAt(x);
				break;
			case 'r':
				returnData = returnData + s.charAt(x);
				break;
			case 's':
				returnData = returnData + s.charAt(x);
				break;
			case 't':
				returnData = returnData + s.charAt(x);
				break;
			case 'u':
				returnData = returnData + s.charAt(x);
				break;
			case 'v':
				returnData = returnData + s.charAt(x);
				break;
			case 'w':
				returnData = returnData + s.charAt(x);
				break;
			case 'x':
				returnData = returnData + s.charAt(x);
				break;
			case 'y':
				returnData = returnData + s.charAt(x);
				break;
			case 'z':
				returnData = returnData + s.charAt(x);
				break;
			default:
				break;
			}
		}

		return returnData;
	}

	/**
	 * Downloads and decodes a picture, returning null when the URL is malformed, the connection
	 * fails or the data is not an image. A successful decode also replaces imageBytes with the
	 * picture's PNG bytes as a side effect. In this class it is only called from worker threads.
	 */
	private Bitmap ImageOperations(String url) {
		Bitmap bm = null;
		try {
			URL eurl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) eurl
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			BufferedInputStream input = new BufferedInputStream(connection
					.getInputStream());

			{
				BitmapFactory.Options options = new BitmapFactory.Options();

				// An 8 KB scratch buffer for the decoder to work in.
				options.inTempStorage = new byte[8192];
				bm = BitmapFactory.decodeStream(input, null, options);
				System.gc();
				try {
					// When decodeStream returns null, the conversion throws and is caught here,
					// leaving imageBytes unchanged.
					imageBytes = convertBitmapToByte(bm);
				} catch (NullPointerException n) {

					n.printStackTrace();

				}

			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return bm;
	}

	/**
	 * Reads the raw mallshop resource one byte at a time into a Vector of strings. Each '|' (byte
	 * 124) ends an entry, which is trimmed, and newlines (byte 10) are dropped. "A |B|\nC" gives
	 * "A" and "B"; text after the last '|' is never added. Bytes are cast straight to char, so
	 * multi-byte characters are not decoded as one.
	 */
	public Vector loadComplexShop() {
		Vector temp = new Vector();
		InputStream is = getResources().openRawResource(R.raw.mallshop);
		int loop = 0;
		StringBuffer data = new StringBuffer();
		if (is != null) {
			try {
				int ch;
				while ((ch = is.read()) != -1) {
					if (ch == 124) {
						temp.addElement(data.toString().trim());
						data.delete(0, data.length());
						loop++;
					} else if (ch == 10) {
						// newlines are skipped
					} else {
						data.append((char) ch);
					}
				}
				is.close();
			} catch (IOException e) {
				// A read error is printed, and the entries gathered so far are returned.
				System.out.println("Error " + e);
			}
		}
		return temp;
	}
}
