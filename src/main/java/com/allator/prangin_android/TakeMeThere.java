package com.allator.prangin_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class TakeMeThere extends Activity {

	 static int displayWidth = 0;
	 private static int displayWidth1 = 0;
	    
	 static int displayHeight = 0;

	 private static int displayHeight1 = 0;

	 /**
	  * Zoom state: 0,0 is normal size, 1,0 is 1.5 times, and 0,1 is half size; the two are never
	  * both 1. Both are static; the back key resets them, and a visit without an info extra opens
	  * at half size, so only a visit with one keeps the earlier zoom.
	  */
	 static int zoombig = 0;
	 static int zoomsmall = 0;
	    
	private static int bmwidth = 0;
	private static int bmheight = 0;
	    
	ImgView img_view;

	// Display
	static Display display;
	static Rect displayRect = null;
	static Rect scrollRect = null;
	    
	private static boolean empty = true; //true while no shop pin is to be drawn
	private static boolean gotinfo = false; //true when an "info" extra was passed in

	private static String str_coord = ""; //coordinates of the selected shop
	private static String new_coord = ""; //coordinates of the start marker
	private static String shopname = ""; //name of the selected shop

	private static int newWidth1 = 0; //store the new Width of the image
	private static int newHeight1 = 0; //store the new Height of the image

	private static String floor = null; //floor label of the loaded map

	private static boolean ok = false; //true when the "ok" extra is "true"

	private static Vector category = new Vector(); //loaded category from text file
	private static Vector shop = new Vector(); //loaded shop from text file
	private static Vector vec_coord = new Vector(); //store shop name and coordinates
	private static Vector shopinfo = new Vector(); //store shop info

	private static String star = null; //store the pin coordinates

	private static boolean labelVisible = false; //draw the shop label in the info view

	private static String str_category = ""; //category of the selected shop

	private static String coord = ""; //coordinates of the selected shop from shopinfo
	private static String location = ""; //location of the selected shop from shopinfo
	private static String phone_num = ""; //phone number of the selected shop from shopinfo
	private static String product = ""; //product of the selected shop from shopinfo

	private static boolean click = false; //onclick on the pin, show shop info.

	static Bitmap bm;
	private static Bitmap toppin;

	private static int[] categoryAt;

	float oldDist = 1f;

	// Context extras
	Bundle extras;

	private static ZoomControls zc;

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	AlertDialog.Builder alertbox;

	private final String MY_DATABASE_TABLE4 = "t_TimeOut", MY_DATABASE_NAME = "UserBD";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		zc = new ZoomControls(this);

		//load the category and shop lists
		try{
			loadCategory();
		}
		catch (FileNotFoundException e1) {

			e1.printStackTrace();
		}

		System.gc();

		displayWidth = display.getWidth();

		extras = getIntent().getExtras();

		if (extras != null) {

			String value = extras.getString("key"); // get level
			String value1 = extras.getString("coord"); // get coordinates
			String value2 = extras.getString("shop"); // get shopname
			String info = extras.getString("info"); // get text shown in the alert
			shopname = value2;
			new_coord = extras.getString("newcoord"); // get coordinates of the start marker
			String updown = extras.getString("updown"); // get level shown in the alert
			String value3 = extras.getString("ok"); // get "true" or "false"
			// The extras "key", "coord" and "ok" must be present; a missing one throws
			// NullPointerException here or below.
			if (value3.equals("true")) {
				ok = true;
			} else {
				ok = false;
			}
			// An empty coordinate string sets empty, so no pin is drawn until the user taps;
			// empty is static, so each visit sets it.
			empty = value1.length() == 0;

			// The info extra also sets gotinfo. overlay then draws only the start marker, and the
			// constructor keeps the current zoom state.
			if (info != null)
			{
				gotinfo = true;
				alertbox = new AlertDialog.Builder(this);
				alertbox.setTitle("Alert!");
				alertbox.setMessage("\nGo "+info+" level "+updown+" and search again with this feature!\n");
				alertbox.setNeutralButton("Ok", null);
				alertbox.show();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This is a scratch buffer for the decoder; it does not limit the bitmap size.
			options.inTempStorage = new byte[8 * 1024];
			//create bitmap according to the level user selected
			if (value.equals("GL") || value.equals("gl")) {
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.gf, options);
				// Every floor map is scaled to 794 x 414 in overlay, whatever the drawable's own
				// size. Shop coordinates in the files are therefore pixels on a map of that size.
				newWidth1 = 794;
				newHeight1 = 414;
				floor = "G";
			} else if (value.equals("ff") || value.equals("FF")) {
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.ff, options);
				newWidth1 = 794;
				newHeight1 = 414;
				floor = "1";
			} else if (value.equals("SL") || value.equals("sl")) {
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.l2, options);
				newWidth1 = 794;
				newHeight1 = 414;
				floor = "2";
			} else if (value.equals("TL") || value.equals("tl")) {
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.l3, options);
				newWidth1 = 794;
				newHeight1 = 414;
				floor = "3";
			} else if (value.equals("FL") || value.equals("fl")) {
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.l4, options);
				newWidth1 = 794;
				newHeight1 = 414;
				floor = "4";
			} else if (value.equals("5L") || value.equals("5l")) {
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.l5, options);
				newWidth1 = 794;
				newHeight1 = 414;
				floor = "5";
			}

			str_coord = value1; //store the coordinates for searching

		}

		toppin = BitmapFactory.decodeResource(getResources(),
				R.drawable.toppin);

		//adding coords into vec_coord base on level; both are static, so the previous floor's go first
		vec_coord.clear();
		shopinfo.clear();
		for (int x = 0; x < shop.size(); x += 5) {
			if (shop.get(x + 1).toString().indexOf(floor + "-") > -1) {

				// vec_coord entries are "name:-:x,y" and shopinfo entries hold all five fields.
				// Both use ":-:" as the separator, so a field containing it splits wrongly.
				String temp = shop.get(x).toString() + ":-:"
						+ shop.get(x + 3).toString();
				vec_coord.addElement(temp);
				temp = shop.get(x).toString() + ":-:"
						+ shop.get(x + 1).toString() + ":-:" + shop.get(x + 2)
						+ ":-:" + shop.get(x + 3).toString() + ":-:"
						+ shop.get(x + 4).toString();
				shopinfo.addElement(temp);
			}
		}

		displayHeight = display.getHeight();

		setContentView(R.layout.viewfloor);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.lay_floor);

		LinearLayout ll = new LinearLayout(this);
		img_view = new ImgView(this);

		zc.setLayoutParams(new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		ll.addView(zc);
		rl.addView(img_view);
		rl.addView(ll);

		rl.invalidate();

		// wait for a pin click, then open the shop info
		new Thread(
				new Runnable() {
					// Polls every 500 ms until a tap sets click. The intent is built here from the
					// fields onTouchEvent filled in, and startActivity and finish are posted to
					// the UI thread. The loop ends once click is true or this screen is finishing:
					// click is static, so a screen that was left must not answer another map's tap.
					public void run() {
						// click is static, so it is reset first; otherwise a value left true by an
						// earlier instance would open ViewInfo at once.
						click = false;
						System.out.println("Thread start!");
						while (!click && !isFinishing()) {

							try {
								Thread.sleep(500);
								if (click == true && !isFinishing()) {
									Intent intent = new Intent(TakeMeThere.this,
											ViewInfo.class);
									intent.putExtra(
											"shopname", shopname);
									intent.putExtra("category",
											str_category);
									intent.putExtra("location", location);
									intent.putExtra("phone", phone_num);
									intent.putExtra("level", extras.getString("key"));
									intent.putExtra("coord", coord);
									intent.putExtra("product", product);
									TakeMeThere.this
									.runOnUiThread(
											new Runnable() {
												public void run() {
													startActivity(intent);
													finish();
												}
											});

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}).start();

	}

	/** View that shows the floor map, scrolls and zooms it, and picks the shop nearest to a tap. */
	static class ImgView extends View {
		private int scrollRectX = 0;
		private int scrollRectY = 0;
		private float scrollByX = 0;
		private float scrollByY = 0;
		private float startX = 0;
		private float startY = 0;

		private int starttime = 0;
		private int endtime = 0;

		// Bitmap
		static Bitmap bmLargeImage;

		public ImgView(Context context) {

			super(context);

			System.gc();

			// In the normal and enlarged modes, 50 px are kept out of the view height.
			displayHeight = display.getHeight()-50;

			if(!gotinfo)
			{
				// Without an info extra the map opens at half size. The view height becomes the
				// bitmap height, so the whole map fits vertically.
				zoombig = 0; // zoombig is static and may still hold an earlier visit's zoom
				zoomsmall = 1;
				bmLargeImage = overlay(bm);
				displayWidth = display.getWidth();
				displayHeight = bmLargeImage.getHeight();
				displayRect = new Rect(0, 0, displayWidth, displayHeight);
				scrollRect = new Rect(0, 0, displayWidth, displayHeight);

				invalidate();

			}
			else if(gotinfo)
			{
				bmLargeImage = overlay(bm);
			}

			zc.setOnZoomInClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Zoom in steps from half to normal to 1.5 times, and does nothing at 1.5
					// times.
					if(zoombig == 0 && zoomsmall == 0)//nothing zoom
					{

						zoombig = 1;
						bmLargeImage = overlay(bm);

						displayWidth = display.getWidth();
						displayHeight = display.getHeight()-50;

						displayRect = new Rect(0, 0, displayWidth, displayHeight);
						scrollRect = new Rect(0, 0, displayWidth, displayHeight);

						invalidate();

						System.gc();
					}
					else  if(zoombig == 0 && zoomsmall == 1)
					{

						System.gc();

						zoomsmall = 0;
						bmLargeImage = overlay(bm);
						displayHeight = display.getHeight()-50;
						displayWidth = display.getWidth();
						displayRect = new Rect(0, 0, displayWidth, displayHeight);
						scrollRect = new Rect(0, 0, displayWidth, displayHeight);

						invalidate();

						System.gc();
					}

				}
			});

			zc.setOnZoomOutClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Zoom out steps from 1.5 times to normal to half, and does nothing at half
					// size.
					if(zoombig == 1 && zoomsmall == 0)
					{
						zoombig = 0;
						bmLargeImage = overlay(bm);

						displayHeight = display.getHeight()-50;
						displayWidth = display.getWidth();


						displayRect = new Rect(0, 0, displayWidth, displayHeight);
						scrollRect = new Rect(0, 0, displayWidth, displayHeight);

						invalidate();

						System.gc();
					}
					else if(zoombig == 0 && zoomsmall == 0)//nothing zoom
					{

						zoomsmall = 1;

						bmLargeImage = overlay(bm);

						displayWidth = display.getWidth();
						displayHeight = bmLargeImage.getHeight();

						displayRect = new Rect(0, 0, displayWidth, displayHeight);
						scrollRect = new Rect(0, 0, displayWidth, displayHeight);

						invalidate();

						System.gc();
					}
				}
			});
		}

		/**
		 * Returning true keeps the move and up events of a gesture coming to this view.
		 */
		public boolean onTouchEvent(final MotionEvent motionEvent) {

			// Has touch slide happened...
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.startX = motionEvent.getRawX();
				this.startY = motionEvent.getRawY();
				this.starttime = (int) motionEvent.getEventTime();
				break;
			case MotionEvent.ACTION_MOVE:
			{
				final float x = motionEvent.getRawX();
				final float y = motionEvent.getRawY();
				// Obtain the change in scroll position
				this.scrollByX = x - this.startX;
				this.scrollByY = y - this.startY;
				// Obtain the start position
				this.startX = x;
				this.startY = y;

				invalidate();
				break;
			}
			case MotionEvent.ACTION_UP:
				this.endtime = (int) motionEvent.getEventTime();
				int minus = endtime - starttime;

				// short tap without zoom
				if(minus < 150 && zoombig == 0 && zoomsmall == 0){

					// startX and startY hold the last touch position, since ACTION_MOVE overwrites
					// them. Adding the scroll offset gives a position on the displayed bitmap, and
					// subtracting 10 and 50 gives click_x and click_y.
					int onpinX = (int) (scrollRectX + startX);
					int onpinY = (int) (scrollRectY + startY);

					int res = -1;
					int shop_x = -1;
					int shop_y = -1;
					int click_x = onpinX - 10;
					int click_y = onpinY - 50;

					// str_coord must be "x,y" with integer parts once a pin exists. A value with
					// no comma skips the hit test and goes straight to the nearest-shop search.
					String[] tmp1 = str_coord.split(",");

					if(tmp1.length > 1) // if coords passing in
					{

						System.out.println(Integer.parseInt(tmp1[0]) - click_x);
						// The tap hits the current pin when the pin lies between 50 px left and 45
						// px right of it, and up to 45 px below it. That vertical reach is 35 px
						// in the enlarged view and 75 px in the reduced one. A hit opens the info
						// screen instead of moving the pin.
						if(Integer.parseInt(tmp1[1]) - click_y < 45 && Integer.parseInt(tmp1[0]) - click_x < 45 && Integer.parseInt(tmp1[0]) - click_x > - 50 && Integer.parseInt(tmp1[1]) - click_y > 0 )
						{

							// shopname is matched as a substring of the whole record, so the first
							// record that contains it anywhere wins. Setting x to the size ends
							// the loop.
							for(int x=0; x<shopinfo.size(); x++)
							{

								if(shopinfo.get(x).toString().indexOf(shopname) > -1) //if pass shopname != -1
								{
									System.out.println(shopinfo.get(x));
									String tmp[] = shopinfo.get(x).toString().split(":-:");
									location = tmp[1];
									product = tmp[2];
									coord = tmp[3];
									if(tmp.length > 4)
										phone_num = tmp[4];
									x = shopinfo.size();
								}
							}

							int yyy = 0;
							// The loop does not stop at a match, so with duplicate names the last
							// record's index is kept. With no match, yyy stays 0.
							for(int atIndex = 0; atIndex < shop.size(); atIndex+=5)
							{
								if(shop.get(atIndex).equals(shopname))
								{
									yyy = atIndex;

								}
							}

							// The category chosen is the one before the first categoryAt entry
							// larger than yyy, so the entries must be in ascending order. Setting
							// y to the length ends the loop.
							for(int y=0; y<categoryAt.length; y++)
							{
								if(yyy < categoryAt[y])
								{
									str_category = category.get(y-1).toString();
									y = categoryAt.length;
								}
							}

							// The polling thread started in onCreate sees this flag within 500 ms
							// and opens ViewInfo. The break leaves the switch, so the pin is not
							// moved.
							click = true;//call the map thread to do its job.
							System.out.println("CLICK!");
							break;
						}
						else
						{
							for(int x=0; x<vec_coord.size(); x++){

								String temp[] = vec_coord.get(x).toString().split(":-:");

								try{
									if(temp.length > 1 && temp[1] != null)
									{
										String tmp[] = temp[1].split(",");
										shop_x = Integer.parseInt(tmp[0]);
										shop_y = Integer.parseInt(tmp[1]);
									}

									// The squared distance is enough to pick the nearest shop. res
									// starts at -1 so the first parsed entry is always taken, and
									// a tie keeps the earlier entry because the test is strict.
									int tmp = (shop_x - click_x) * (shop_x - click_x) + (shop_y - click_y) * (shop_y - click_y);

									if(res > tmp){

										res = tmp;
										str_coord = temp[1];
										shopname = temp[0];
										empty = false;
									}
									else if(res == -1){

										empty = false;
										str_coord = temp[1];
										shopname = temp[0];
										res = tmp;
									}

								}catch(Exception e){
									e.printStackTrace();
								}
							}

							// The map is rebuilt so the pin and label are drawn at the chosen
							// shop.
							bmLargeImage = overlay(bm);
							invalidate();
							System.gc();
						}
					}
					else
					{
						for(int x=0; x<vec_coord.size(); x++){

							String temp[] = vec_coord.get(x).toString().split(":-:");

							try{
								if(temp.length > 1 && temp[1] != null)
								{
									String tmp[] = temp[1].split(",");
									shop_x = Integer.parseInt(tmp[0]);
									shop_y = Integer.parseInt(tmp[1]);
								}

								int tmp = (shop_x - click_x) * (shop_x - click_x) + (shop_y - click_y) * (shop_y - click_y);

								if(res > tmp){

									res = tmp;
									str_coord = temp[1];
									shopname = temp[0];
									empty = false;
								}
								else if(res == -1){

									empty = false;
									str_coord = temp[1];
									shopname = temp[0];
									res = tmp;
								}

							}catch(Exception e){
								e.printStackTrace();
							}
						}

						bmLargeImage = overlay(bm);
						invalidate();
						System.gc();
					}

				}
				else if (minus < 150 && zoombig ==1 && zoomsmall == 0) {

					int onpinX = (int) (scrollRectX + startX);
					int onpinY = (int) (scrollRectY + startY);

					int res = -1;
					int shop_x = -1;
					int shop_y = -1;
					int click_x = onpinX - 10;
					int click_y = onpinY - 50;

					// In this mode overlay enlarged the map by 1.5, so tap positions are divided
					// by 1.5 to get map coordinates: 300,240 after the offsets becomes 200,160.
					click_x = (int) (click_x / 1.5);
					click_y = (int) (click_y / 1.5);

					String[] tmp1 = str_coord.split(",");

					if(tmp1.length > 1) // if coords passing in
					{

						System.out.println(Integer.parseInt(tmp1[0]) - click_x);
						if(Integer.parseInt(tmp1[1]) - click_y < 35 && Integer.parseInt(tmp1[0]) - click_x < 45 && Integer.parseInt(tmp1[0]) - click_x > - 50 && Integer.parseInt(tmp1[1]) - click_y > 0 )
						{

							for(int x=0; x<shopinfo.size(); x++)
							{

								if(shopinfo.get(x).toString().indexOf(shopname) > -1) //if pass shopname != -1
								{
									System.out.println(shopinfo.get(x));
									String tmp[] = shopinfo.get(x).toString().split(":-:");
									location = tmp[1];
									product = tmp[2];
									coord = tmp[3];
									if(tmp.length > 4)
										phone_num = tmp[4];
									x = shopinfo.size();
								}
							}

							int yyy = 0;
							for(int atIndex = 0; atIndex < shop.size(); atIndex+=5)
							{
								if(shop.get(atIndex).equals(shopname))
								{
									yyy = atIndex;

								}
							}

							for(int y=0; y<categoryAt.length; y++)
							{
								if(yyy < categoryAt[y])
								{
									str_category = category.get(y-1).toString();
									y = categoryAt.length;
								}
							}

							click = true;//call the map thread to do its job.
							System.out.println("CLICK!");
							break;
						}
						else
						{
							for(int x=0; x<vec_coord.size(); x++){

								String temp[] = vec_coord.get(x).toString().split(":-:");

								try{
									if(temp.length > 1 && temp[1] != null)
									{
										String tmp[] = temp[1].split(",");
										shop_x = Integer.parseInt(tmp[0]);
										shop_y = Integer.parseInt(tmp[1]);
									}

									int tmp = (shop_x - click_x) * (shop_x - click_x) + (shop_y - click_y) * (shop_y - click_y);

									if(res > tmp){

										res = tmp;
										str_coord = temp[1];
										shopname = temp[0];
										empty = false;
									}
									else if(res == -1){

										empty = false;
										str_coord = temp[1];
										shopname = temp[0];
										res = tmp;
									}

								}catch(Exception e){
									e.printStackTrace();
								}
							}

							bmLargeImage = overlay(bm);
							invalidate();
							System.gc();
						}
					}
					else
					{
						for(int x=0; x<vec_coord.size(); x++){

							String temp[] = vec_coord.get(x).toString().split(":-:");

							try{
								if(temp.length > 1 && temp[1] != null)
								{
									String tmp[] = temp[1].split(",");
									shop_x = Integer.parseInt(tmp[0]);
									shop_y = Integer.parseInt(tmp[1]);
								}

								int tmp = (shop_x - click_x) * (shop_x - click_x) + (shop_y - click_y) * (shop_y - click_y);

								if(res > tmp){

									res = tmp;
									str_coord = temp[1];
									shopname = temp[0];
									empty = false;
								}
								else if(res == -1){

									empty = false;
									str_coord = temp[1];
									shopname = temp[0];
									res = tmp;
								}

							}catch(Exception e){
								e.printStackTrace();
							}
						}

						bmLargeImage = overlay(bm);
						invalidate();
						System.gc();
					}

				}
				else if(minus < 150 && zoombig == 0 && zoomsmall == 1){

					int onpinX = (int) (scrollRectX + startX);
					int onpinY = (int) (scrollRectY + startY);

					int res = -1;
					int shop_x = -1;
					int shop_y = -1;
					int click_x = onpinX - 10;
					int click_y = onpinY - 50;

					// In this mode overlay halved the map, so tap positions are doubled to get map
					// coordinates: 150,100 becomes 300,200.
					click_x = 2*click_x;
					click_y = 2*click_y;


					String[] tmp1 = str_coord.split(",");
					if(tmp1.length > 1) // if coords passing in
					{

						System.out.println(Integer.parseInt(tmp1[0]) - click_x);
						if(Integer.parseInt(tmp1[1]) - click_y < 75 && Integer.parseInt(tmp1[0]) - click_x < 45 && Integer.parseInt(tmp1[0]) - click_x > - 50 && Integer.parseInt(tmp1[1]) - click_y > 0 )
						{

							for(int x=0; x<shopinfo.size(); x++)
							{

								if(shopinfo.get(x).toString().indexOf(shopname) > -1) //if pass shopname != -1
								{
									System.out.println(shopinfo.get(x));
									String tmp[] = shopinfo.get(x).toString().split(":-:");
									location = tmp[1];
									product = tmp[2];
									coord = tmp[3];
									if(tmp.length > 4)
										phone_num = tmp[4];
									x = shopinfo.size();
								}
							}

							int yyy = 0;
							for(int atIndex = 0; atIndex < shop.size(); atIndex+=5)
							{
								if(shop.get(atIndex).equals(shopname))
								{
									yyy = atIndex;

								}
							}

							for(int y=0; y<categoryAt.length; y++)
							{
								if(yyy < categoryAt[y])
								{
									str_category = category.get(y-1).toString();
									y = categoryAt.length;
								}
							}

							click = true;//call the map thread to do its job.
							System.out.println("CLICK!");
							break;
						}
						else
						{
							for(int x=0; x<vec_coord.size(); x++){

								String temp[] = vec_coord.get(x).toString().split(":-:");

								try{
									if(temp.length > 1 && temp[1] != null)
									{
										String tmp[] = temp[1].split(",");
										shop_x = Integer.parseInt(tmp[0]);
										shop_y = Integer.parseInt(tmp[1]);
									}

									int tmp = (shop_x - click_x) * (shop_x - click_x) + (shop_y - click_y) * (shop_y - click_y);

									if(res > tmp){

										res = tmp;
										str_coord = temp[1];
										shopname = temp[0];
										empty = false;
									}
									else if(res == -1){

										empty = false;
										str_coord = temp[1];
										shopname = temp[0];
										res = tmp;
									}

								}catch(Exception e){
									e.printStackTrace();
								}
							}

							bmLargeImage = overlay(bm);
							invalidate();
							System.gc();
						}
					}
					else{

						for(int x=0; x<vec_coord.size(); x++){

							String temp[] = vec_coord.get(x).toString().split(":-:");

							try{
								if(temp.length > 1 && temp[1] != null)
								{
									String tmp[] = temp[1].split(",");
									shop_x = Integer.parseInt(tmp[0]);
									shop_y = Integer.parseInt(tmp[1]);
								}

								int tmp = (shop_x - click_x) * (shop_x - click_x) + (shop_y - click_y) * (shop_y - click_y);

								if(res > tmp){

									res = tmp;
									str_coord = temp[1];
									shopname = temp[0];
									empty = false;
								}
								else if(res == -1){

									empty = false;
									str_coord = temp[1];
									shopname = temp[0];
									res = tmp;
								}

							}catch(Exception e){
								e.printStackTrace();
							}
						}

						bmLargeImage = overlay(bm);
						invalidate();
						System.gc();

					}


				}
				break;

			default:
				break;
			}
			return true;
		}


		final Bitmap overlay(Bitmap bmp1) {

			int width = bmp1.getWidth();
			int height = bmp1.getHeight();

			float scaleWidth = ((float) newWidth1) / width;
			float scaleHeight = ((float) newHeight1) / height;
			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);
			// recreate the new Bitmap
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp1, 0, 0, width,
					height, matrix, true);

			Bitmap bmOverlay = Bitmap.createBitmap(resizedBitmap.getWidth(),
					resizedBitmap.getHeight(), resizedBitmap.getConfig());

			Bitmap temp = null;

			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(resizedBitmap, 0, 0, null);


			// The label, star and start marker are drawn only when a pin is chosen, no info extra
			// was given, and ok is true. new_coord must then be "x,y".
			if (!empty && !gotinfo && ok) {

				String temp1[] = str_coord.split(",");

				// The star position is taken from str_coord only while star is still null. So the
				// star stays on the target while the label follows later taps; onDestroy resets
				// it for the next route.
				if(star == null){
					star = str_coord;
				}

				String tempstar[] = star.split(",");

				float top_x = 0;
				float top_y = 0;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[16 * 1024];

				// From here to the end of this block, star names this local bitmap and hides the
				// static String field. tempstar was split from the field just above.
				Bitmap star = BitmapFactory.decodeResource(getResources(), R.drawable.star_1, options);

				Bitmap msn = BitmapFactory.decodeResource(getResources(), R.drawable.start_1, options);

				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setTextSize(14);


				// The name's length band (under 10, 10–15, 16–19, 20–30, over 30 characters) sets
				// the pin image width and text position. The label bitmap is always 50 px wider
				// than toppin. top_x and top_y put its corner 75 to 120 px left of and 57 px above
				// the shop point.
				if(shopname.length()<10)
				{

					Bitmap bmp2 = toppin;

					int width1 = bmp2.getWidth();
					int height1 = bmp2.getHeight();

					float scaleWidth1 = ((float)(bmp2.getWidth()-50)) / width1;
					float scaleHeight1 = ((float)bmp2.getHeight()) / height1;
					// create a matrix for the manipulation
					Matrix matrix1 = new Matrix();
					// resize the bit map
					matrix1.postScale(scaleWidth1, scaleHeight1);
					// recreate the new Bitmap
					Bitmap resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width1, height1, matrix1, true);

					Bitmap bmOverlay1 = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());

					Canvas canvas1 = new Canvas(bmOverlay1);
					canvas1.drawBitmap(resizedBitmap1, new Matrix(), null);

					canvas1.drawText(shopname, 40, 25, paint);

					temp = bmOverlay1;
					top_x = Float.valueOf(temp1[0])-75;
					top_y = Float.valueOf(temp1[1])-57;

				}
				else if(shopname.length()<16 && shopname.length()>=10)
				{

					Bitmap bmp2 = toppin;

					int width1 = bmp2.getWidth();
					int height1 = bmp2.getHeight();

					float scaleWidth1 = ((float)(bmp2.getWidth()-50)) / width1;
					float scaleHeight1 = ((float)bmp2.getHeight()) / height1;
					// create a matrix for the manipulation
					Matrix matrix1 = new Matrix();
					// resize the bit map
					matrix1.postScale(scaleWidth1, scaleHeight1);
					// recreate the new Bitmap
					Bitmap resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width1, height1, matrix1, true);

					Bitmap bmOverlay1 = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());

					Canvas canvas1 = new Canvas(bmOverlay1);
					canvas1.drawBitmap(resizedBitmap1, new Matrix(), null);

					canvas1.drawText(shopname, 25, 25, paint);

					temp = bmOverlay1;
					top_x = Float.valueOf(temp1[0])-75;
					top_y = Float.valueOf(temp1[1])-57;
				}
				else if(shopname.length()>=16 && shopname.length()<20)
				{

					Bitmap bmp2 = toppin;

					int width1 = bmp2.getWidth();
					int height1 = bmp2.getHeight();

					float scaleWidth1 = ((float)(bmp2.getWidth()+20)) / width1;
					float scaleHeight1 = ((float)bmp2.getHeight()) / height1;
					// create a matrix for the manipulation
					Matrix matrix1 = new Matrix();
					// resize the bit map
					matrix1.postScale(scaleWidth1, scaleHeight1);
					// recreate the new Bitmap
					Bitmap resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width1, height1, matrix1, true);

					Bitmap bmOverlay1 = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());

					Canvas canvas1 = new Canvas(bmOverlay1);
					canvas1.drawBitmap(resizedBitmap1, 0, 0, null);

					canvas1.drawText(shopname, 20, 25, paint);

					temp = bmOverlay1;
					top_x = Float.valueOf(temp1[0])-110;
					top_y = Float.valueOf(temp1[1])-57;
				}
				else if(shopname.length()>=20 && shopname.length()<=30)
				{

					Bitmap bmp2 = toppin;

					int width1 = bmp2.getWidth();
					int height1 = bmp2.getHeight();

					float scaleWidth1 = ((float)(bmp2.getWidth()+40)) / width1;
					float scaleHeight1 = ((float)bmp2.getHeight()) / height1;
					// create a matrix for the manipulation
					Matrix matrix1 = new Matrix();
					// resize the bit map
					matrix1.postScale(scaleWidth1, scaleHeight1);
					// recreate the new Bitmap
					Bitmap resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width1, height1, matrix1, true);

					Bitmap bmOverlay1 = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());

					Canvas canvas1 = new Canvas(bmOverlay1);
					canvas1.drawBitmap(resizedBitmap1, 0, 0, null);

					canvas1.drawText(shopname, 20, 25, paint);

					temp = bmOverlay1;
					top_x = Float.valueOf(temp1[0])-120;
					top_y = Float.valueOf(temp1[1])-57;
				}
				else if(shopname.length()>30)
				{

					Bitmap bmp2 = toppin;

					int width1 = bmp2.getWidth();
					int height1 = bmp2.getHeight();

					float scaleWidth1 = ((float)(bmp2.getWidth()+40)) / width1;
					float scaleHeight1 = ((float)bmp2.getHeight()) / height1;
					// create a matrix for the manipulation
					Matrix matrix1 = new Matrix();
					// resize the bit map
					matrix1.postScale(scaleWidth1, scaleHeight1);
					// recreate the new Bitmap
					Bitmap resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width1, height1, matrix1, true);

					Bitmap bmOverlay1 = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());

					Canvas canvas1 = new Canvas(bmOverlay1);
					canvas1.drawBitmap(resizedBitmap1, 0, 0, null);

					int temp1len = 5;
					// Names over 30 characters lose their last 5 characters and gain "...", a net
					// loss of 2, on the label only: the static shopname, which is also sent to
					// ViewInfo and matched against the shop records, keeps the full name.
					String shortName = shopname.substring(0, shopname.length() - temp1len);
					shortName += "...";

					canvas1.drawText(shortName, 20, 25, paint);

					temp = bmOverlay1;
					top_x = Float.valueOf(temp1[0])-120;
					top_y = Float.valueOf(temp1[1])-57;
				}

				System.out.println("length "+temp1.length);

				// The star and start marker are scaled to 40 x 40, so subtracting 20 centres them
				// on their points.
				float x = Float.valueOf(tempstar[0])-20;
				float y = Float.valueOf(tempstar[1])-20;

				String temp2[] = new_coord.split(",");

				float x1 = Float.valueOf(temp2[0])-20;
				float y1 = Float.valueOf(temp2[1])-20;

				int width1 = star.getWidth();
				int height1 = star.getHeight();

				float scaleWidth1 = ((float) 40) / width1;
				float scaleHeight1 = ((float) 40) / height1;
				// create a matrix for the manipulation
				Matrix matrix1 = new Matrix();
				// resize the bit map
				matrix1.postScale(scaleWidth1, scaleHeight1);
				// recreate the new Bitmap
				Bitmap resized_star = Bitmap.createBitmap(star, 0, 0, width1, height1, matrix1, true);

				width1 = msn.getWidth();
				height1 = msn.getHeight();

				int newWidth2 = 40;
				int newHeight2 = 40;

				scaleWidth1 = ((float) newWidth2) / width1;
				scaleHeight1 = ((float) newHeight2) / height1;
				// create a matrix for the manipulation
				matrix1 = new Matrix();
				// resize the bit map
				matrix1.postScale(scaleWidth1, scaleHeight1);
				// recreate the new Bitmap
				Bitmap resized_msn = Bitmap.createBitmap(msn, 0, 0, width1, height1, matrix1, true);

				// In this drawing order the star ends on top of the label, and the start marker
				// sits below both.
				canvas.drawBitmap(resized_msn, x1, y1, null);
				canvas.drawBitmap(temp, top_x, top_y, null);
				canvas.drawBitmap(resized_star, x, y, null);

			} else if (!empty && gotinfo && !ok) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[16 * 1024];

				Bitmap msn = BitmapFactory.decodeResource(getResources(),
						R.drawable.start_1, options);

				String temp1[] = str_coord.split(",");

				float top_x = 0;
				float top_y = 0;

				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setTextSize(14);

				if(shopname.length()<10)
				{

					Bitmap bmp2 = toppin;

					int width1 = bmp2.getWidth();
					int height1 = bmp2.getHeight();

					float scaleWidth1 = ((float)(bmp2.getWidth()-50)) / width1;
					float scaleHeight1 = ((float)bmp2.getHeight()) / height1;
					// create a matrix for the manipulation
					Matrix matrix1 = new Matrix();
					// resize the bit map
					matrix1.postScale(scaleWidth1, scaleHeight1);
					// recreate the new Bitmap
					Bitmap resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width1, height1, matrix1, true);

					Bitmap bmOverlay1 = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());

					Canvas canvas1 = new Canvas(bmOverlay1);
					canvas1.drawBitmap(resizedBitmap1, new Matrix(), null);

					canvas1.drawText(shopname, 40, 25, paint);

					temp = bmOverlay1;
					top_x = Float.valueOf(temp1[0])-75;
					top_y = Float.valueOf(temp1[1])-57;

				}
				else if(shopname.length()<16 && shopname.length()>=10)
				{

					Bitmap bmp2 = toppin;

					int width1 = bmp2.getWidth();
					int height1 = bmp2.getHeight();

					float scaleWidth1 = ((float)(bmp2.getWidth()-50)) / width1;
					float scaleHeight1 = ((float)bmp2.getHeight()) / height1;
					// create a matrix for the manipulation
					Matrix matrix1 = new Matrix();
					// resize the bit map
					matrix1.postScale(scaleWidth1, scaleHeight1);
					// recreate the new Bitmap
					Bitmap resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width1, height1, matrix1, true);

					Bitmap bmOverlay1 = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());

					Canvas canvas1 = new Canvas(bmOverlay1);
					canvas1.drawBitmap(resizedBitmap1, new Matrix(), null);

					canvas1.drawText(shopname, 25, 25, paint);

					temp = bmOverlay1;
					top_x = Float.valueOf(temp1[0])-75;
					top_y = Float.valueOf(temp1[1])-57;
				}
				else if(shopname.length()>=16 && shopname.length()<20)
				{

					Bitmap bmp2 = toppin;

					int width1 = bmp2.getWidth();
					int height1 = bmp2.getHeight();

					float scaleWidth1 = ((float)(bmp2.getWidth()+20)) / width1;
					float scaleHeight1 = ((float)bmp2.getHeight()) / height1;
					// create a matrix for the manipulation
					Matrix matrix1 = new Matrix();
					// resize the bit map
					matrix1.postScale(scaleWidth1, scaleHeight1);
					// recreate the new Bitmap
					Bitmap resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width1, height1, matrix1, true);

					Bitmap bmOverlay1 = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());

					Canvas canvas1 = new Canvas(bmOverlay1);
					canvas1.drawBitmap(resizedBitmap1, 0, 0, null);

					canvas1.drawText(shopname, 20, 25, paint);

					temp = bmOverlay1;
					top_x = Float.valueOf(temp1[0])-110;
					top_y = Float.valueOf(temp1[1])-57;
				}
				else if(shopname.length()>=20 && shopname.length()<=30)
				{

					Bitmap bmp2 = toppin;

					int width1 = bmp2.getWidth();
					int height1 = bmp2.getHeight();

					float scaleWidth1 = ((float)(bmp2.getWidth()+40)) / width1;
					float scaleHeight1 = ((float)bmp2.getHeight()) / height1;
					// create a matrix for the manipulation
					Matrix matrix1 = new Matrix();
					// resize the bit map
					matrix1.postScale(scaleWidth1, scaleHeight1);
					// recreate the new Bitmap
					Bitmap resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width1, height1, matrix1, true);

					Bitmap bmOverlay1 = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());

					Canvas canvas1 = new Canvas(bmOverlay1);
					canvas1.drawBitmap(resizedBitmap1, 0, 0, null);

					canvas1.drawText(shopname, 20, 25, paint);

					temp = bmOverlay1;
					top_x = Float.valueOf(temp1[0])-120;
					top_y = Float.valueOf(temp1[1])-57;
				}
				else if(shopname.length()>30)
				{

					Bitmap bmp2 = toppin;

					int width1 = bmp2.getWidth();
					int height1 = bmp2.getHeight();

					float scaleWidth1 = ((float)(bmp2.getWidth()+40)) / width1;
					float scaleHeight1 = ((float)bmp2.getHeight()) / height1;
					// create a matrix for the manipulation
					Matrix matrix1 = new Matrix();
					// resize the bit map
					matrix1.postScale(scaleWidth1, scaleHeight1);
					// recreate the new Bitmap
					Bitmap resizedBitmap1 = Bitmap.createBitmap(bmp2, 0, 0, width1, height1, matrix1, true);

					Bitmap bmOverlay1 = Bitmap.createBitmap(bmp2.getWidth()+50, bmp2.getHeight(), bmp2.getConfig());

					Canvas canvas1 = new Canvas(bmOverlay1);
					canvas1.drawBitmap(resizedBitmap1, 0, 0, null);

					int temp1len = 5;
					String shortName = shopname.substring(0, shopname.length() - temp1len);
					shortName += "...";
					canvas1.drawText(shortName, 20, 25, paint);

					temp = bmOverlay1;
					top_x = Float.valueOf(temp1[0])-120;
					top_y = Float.valueOf(temp1[1])-57;
				}

				String temp2[] = new_coord.split(",");

				float x1 = Float.valueOf(temp2[0])-20;
				float y1 = Float.valueOf(temp2[1])-20;

				int width2 = msn.getWidth();
				int height2 = msn.getHeight();

				int newWidth2 = 40;
				int newHeight2 = 40;

				float scaleWidth2 = ((float) newWidth2) / width2;
				float scaleHeight2 = ((float) newHeight2) / height2;
				// create a matrix for the manipulation
				Matrix matrix2 = new Matrix();
				// resize the bit map
				matrix2.postScale(scaleWidth2, scaleHeight2);
				// recreate the new Bitmap
				Bitmap resized_msnn = Bitmap.createBitmap(msn, 0, 0, width2, height2, matrix2, true);

				canvas.drawBitmap(resized_msnn, x1, y1, null);
				if(labelVisible)
					canvas.drawBitmap(temp, top_x, top_y, null);

			}

			Bitmap bitmapOrg = bmOverlay;

			if (zoombig == 1 && zoomsmall == 0) {
				// get image size
				int width1 = bitmapOrg.getWidth();
				int height1 = bitmapOrg.getHeight();
				// a matrix to scalethe image
				Matrix matrix1 = new Matrix();
				// set the height and width of the scaled image
				int newWidth = width1 + (width1 / 2);
				int newHeight = height1 + (height1 / 2);

				// calculate the scale
				float scaleWidth1 = ((float) newWidth) / width1;
				float scaleHeight1 = ((float) newHeight) / height1;

				// scale the image
				matrix1.postScale(scaleWidth1, scaleHeight1);
				// create thee bitmap
				Bitmap resizedBitmap1 = Bitmap.createBitmap(bitmapOrg, 0, 0,
						width1, height1, matrix1, true);
				bitmapOrg.recycle();
				return resizedBitmap1;
			} else if (zoombig == 0 && zoomsmall == 1) {
				// get image size
				int width1 = bitmapOrg.getWidth();
				int height1 = bitmapOrg.getHeight();
				// a matrix to scalethe image
				Matrix matrix1 = new Matrix();
				// set the height and width of the scaled image
				int newWidth = width1 / 2;
				int newHeight = height1 / 2;

				// calculate the scale
				float scaleWidth1 = ((float) newWidth) / width1;
				float scaleHeight1 = ((float) newHeight) / height1;

				// scale the image
				matrix1.postScale(scaleWidth1, scaleHeight1);
				// create thee bitmap
				Bitmap resizedBitmap1 = Bitmap.createBitmap(bitmapOrg, 0, 0,
						width1, height1, matrix1, true);

				return resizedBitmap1;

			} else {
				return bmOverlay;
			}
		}

		@Override
		/** Draw everything to the Canvas */
		protected void onDraw(Canvas canvas) {

			// bmLargeImage must be set before the first draw; the constructor always sets it.
			bmwidth = bmLargeImage.getWidth();
			bmheight = bmLargeImage.getHeight();

			displayRect = new Rect(0, 0, displayWidth, displayHeight);
			scrollRect = new Rect(0, 0, displayWidth, displayHeight);

			// Increment the new scroll position
			int newScrollRectX = scrollRectX - (int) this.scrollByX;
			int newScrollRectY = scrollRectY - (int) this.scrollByY;
			// Check we haven't gone out of bounds
			if (newScrollRectX < 0)
				newScrollRectX = 0;
			else if (newScrollRectX > (bmwidth - displayWidth))
				newScrollRectX = (bmwidth - displayWidth);
			if (newScrollRectY < 0)
				newScrollRectY = 0;
			else if (newScrollRectY > (bmheight - displayHeight))
				newScrollRectY = (bmheight - displayHeight);

			// Change the position
			scrollRect.set(newScrollRectX, newScrollRectY, newScrollRectX
					+ displayWidth, newScrollRectY + displayHeight);

			// Draw the Bitmap onto the Canvas
			Paint paint = new Paint();
			// The source and destination rectangles have the same size, so the map is drawn 1:1
			// from the scroll position.
			canvas.drawBitmap(bmLargeImage, scrollRect, displayRect, paint);


			// Save the new scroll position
			scrollRectX = newScrollRectX;
			scrollRectY = newScrollRectY;


		}

	}

	@Override
	public void onDestroy(){

		// This clears the static flags that overlay and the constructor read; zoom and
		// vec_coord are reset only by the back key. extras must be non-null here.
		super.onDestroy();
		extras.clear();
		labelVisible = false;
		ok = false;
		gotinfo = false;
		img_view = null;
		star = null;
		bm.recycle();
		System.gc();
	}
	//Load category and shop then convert them to vector.
	private void loadCategory() throws FileNotFoundException {
		// If mallcategory.txt is missing, the exception comes before either vector is reassigned,
		// so both stay empty. If only mallshop.txt is missing, shop stays empty and no floor has
		// shops.
		category.removeAllElements();
		shop.removeAllElements();
		category = loadComplexCategory();
		categoryAt = new int[category.size() + 1];
		shop = loadComplexShop();
	}

	public Vector loadComplexShop() throws FileNotFoundException {

		Vector temp = new Vector();
		String dir = getFilesDir().toString();
		File file = new File(dir+ "/" +"mallshop.txt");
		FileInputStream is = new FileInputStream(file);

		int loop = 0, count = 0;
		categoryAt[count++] = loop;
		StringBuffer data = new StringBuffer();
		if(is!=null) {

			try {

				int ch;

				// Reading is byte by byte, so each byte becomes one char and multi-byte characters
				// are not decoded. Fields end at '|'; a newline ends a category's line, and
				// categoryAt records the field count where the next line starts. Text after the
				// last '|' is discarded. trim also removes any '\r' from line ends.
				while (true) {
					// If there is no character to read we break the loop
					if((ch = is.read()) == -1) break;
					// '|' ends a field
					if(ch == '|') {

						temp.addElement(data.toString().trim());
						data.delete(0,data.length());
						loop++;
					}
					else if(ch == '\n') {
						if (count < categoryAt.length) {
							categoryAt[count++] = loop;
						}
					}
					// we append a character to the StringBuffer
					else {
						data.append((char) ch);
					}
				}
				if (count < categoryAt.length) {
					categoryAt[count++] = loop;
				}

				is.close();    
			}
			catch(IOException e) {
				System.out.println("Error " + e);
			}
		}

		return temp;

	}

	public Vector loadComplexCategory() throws FileNotFoundException {


		Vector temp = new Vector();
		String dir = getFilesDir().toString();
		File file = new File(dir+ "/" +"mallcategory.txt");
		FileInputStream is = new FileInputStream(file);


		StringBuffer data = new StringBuffer();
		if(is!=null) {

			try {

				int ch;

				while (true) {
					// If there is no character to read we break the loop
					if((ch = is.read()) == -1) break;
					// each line is one category
					if(ch == '\n') {

						// Each line is one entry, trimmed; an empty line adds an empty entry.
						temp.addElement(data.toString().trim());

						data.delete(0,data.length());
					}
					// we append a character to the StringBuffer
					else {
						data.append((char) ch);
					}
				}
				// Keeps a last line that has no trailing newline.
				if(data.length() != 0){
					temp.addElement(data.toString().trim());
				}

				is.close();    
			}
			catch(IOException e) {
				System.out.println("Error " + e);
			}
		}

		return temp;

	}
	//set up the Quit and Cancel menu
	private void CreateMenu(Menu menu){

		menu.setQwertyMode(true);

		MenuItem mnu1 = menu.add(0, 0, 0, "Quit");
		{
			mnu1.setAlphabeticShortcut('a');
		}
		MenuItem mnu2 = menu.add(0,1,1, "Cancel");
		{
			mnu2.setAlphabeticShortcut('b');

		}
	}

	private boolean MenuChoice(MenuItem item){

		switch(item.getItemId()){

		case 0:

			int numtemp =0;

			DatabaseWork dbwa = new DatabaseWork();
			dbwa.startDB(TakeMeThere.this, MY_DATABASE_NAME);

			Cursor c2 =  dbwa.readDB(MY_DATABASE_TABLE4);
			if(c2.getCount() != 0){
				c2.moveToFirst();
				// oldtime holds the saved screen-off timeout; with no row, nothing is written
				// back. All rows are deleted afterwards.
				numtemp = Integer.parseInt(c2.getString(c2.getColumnIndex("oldtime")));
			}
			c2.close();
			dbwa.executeSQL("DELETE FROM "+MY_DATABASE_TABLE4);
			dbwa.closeDB();

			// Writing system settings needs the WRITE_SETTINGS permission.
			if (numtemp != 0)
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, numtemp);

			// Result code 1 tells the caller that Quit was chosen.
			TakeMeThere.this.setResult(1);
			finish();                
			return true;           
		case 1:

			return true;            

		}
		return false;
	}
	//menu implement when user press on the phone_menu_icon
	public boolean onCreateOptionsMenu(Menu menu){

		super.onCreateOptionsMenu(menu);
		CreateMenu(menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item){
		return MenuChoice(item);
	}

	//when user press on back button
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			zoombig = 0;
			zoomsmall = 0;
			empty = true;
			ok = false;
			// vec_coord is static and onCreate appends to it, so clearing it here keeps its
			// entries from doubling on the next visit.
			vec_coord.clear();
			Log.d("this","Back Button Pressed");
			Intent intent = new Intent(this, Directory.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
