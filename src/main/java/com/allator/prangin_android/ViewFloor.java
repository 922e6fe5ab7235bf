/*
 * Shows one mall floor as a scrollable map with three zoom levels and a labelled pin on one shop,
 * and opens a shop details screen when the pin is tapped. onCreate reads categories and shops from
 * two text files in the app's files directory, picks the floor bitmap from the "key" extra, keeps
 * the shops on that floor, and adds ImgView and zoom controls. ImgView's touch handler either
 * accepts a tap on the current pin, filling the detail fields and setting click, or moves the pin
 * to the nearest shop. overlay rebuilds the shown bitmap from bm, the pin state and the zoom
 * flags, and onDraw shows a clamped window of it. A background thread polls click and starts
 * ViewInfo. Almost all state is static, shared by the activity and ImgView, and kept across
 * instances of this screen.
 */
package com.allator.prangin_android;

import android.app.Activity;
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

public class ViewFloor extends Activity {

	/* Global Setting*/
	static int displayWidth = 0;
	private static int displayWidth1 = 0;
	static int displayHeight = 0;
	private static int displayHeight1 = 0;
	static Bitmap bm;
	private static ZoomControls zc;
	private static RelativeLayout rl;
	/**
	 * The two zoom flags together give the zoom level: 0,0 is normal, 1,0 is enlarged by 1.5 and
	 * 0,1 is half size. The zoom handlers only ever set one of them at a time, and overlay and
	 * onTouchEvent branch on the pair.
	 */
	static int zoombig = 0;
	static int zoomsmall = 0;
	private static int bmwidth = 0;
	private static int bmheight = 0;
	static Display display;
	static Rect displayRect = null;
	static Rect scrollRect = null;
	/**
	 * When true no pin is drawn: overlay and the ImgView constructor skip the pin and its
	 * coordinates.
	 */
	private static boolean empty = true;
	/**
	 * Pin position as "x,y" in the pixels of the base map scaled to newWidth1 by newHeight1,
	 * before any zoom.
	 */
	private static String str_coord = "";
	private static String shopname = "";
	/**
	 * Size the floor bitmap is scaled to in overlay; every floor branch sets 794 by 414.
	 */
	private static int newWidth1 = 0;
	private static int newHeight1 = 0;
	/**
	 * One-character floor code, matched in the shop filter as floor + "-" inside each shop's
	 * second field.
	 */
	private static String floor = null;
	static Vector category  = new Vector();
	/**
	 * Flat list of shop fields from mallshop.txt, five per shop: name, location, product, "x,y"
	 * coordinate and phone, in the order the touch handler reads them.
	 */
	static Vector shop = new Vector();
	private static Vector shopinfo = new Vector();
	private static Vector vec_coord = new Vector();
	/**
	 * Pin image decoded once in onCreate; overlay scales it for every label it draws.
	 */
	private static Bitmap toppin;
	/**
	 * Event time of the last ACTION_DOWN, in ms cut to int; ACTION_UP counts a touch as a tap when
	 * under 150 ms have passed.
	 */
	private static int starttime = 0;
	private static int endtime = 0;
	/**
	 * Entry i holds how many shop fields came before line i of mallshop.txt, so fields from
	 * categoryAt[i] up to categoryAt[i+1] belong to category i. Its length is the category count
	 * plus one.
	 */
	private static int[] categoryAt;
	/**
	 * These five strings are the details sent to ViewInfo; each is set only when the pin is
	 * tapped.
	 */
	private static String str_category = "";
	private static String coord = "";
	private static String location = "";
	private static String phone_num = "";
	private static String product = "";
	/**
	 * Set by the touch handler when the pin is tapped and polled by the thread started in
	 * onCreate.
	 */
	private static boolean click = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle bu) {
		super.onCreate(bu);
		
		/******** Getting the display dimensions on the device */
		display = (((WindowManager)getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
		// Made before ImgView, whose constructor attaches the zoom listeners to it.
		zc = new ZoomControls(this);

		/**Initialize Variables */
		try {
			// Must run before the floor filter below. If either file is missing the trace is
			// printed and shop is left empty, so no shops are listed for the floor.
			loadCategory();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		

		// options is an instance field; this gives its decodes a 16 KB scratch buffer.
		options.inTempStorage = new byte[16 * 1024];
		toppin = BitmapFactory.decodeResource(getResources(),R.drawable.toppin,options);
		displayWidth = display.getWidth();
		// Stored in a field so the polling thread can later read the level key. With no extras,
		// bm, floor and str_coord keep their static values from an earlier instance.
		extras = getIntent().getExtras();
		if (extras != null) {
		String value = extras.getString("key");
		String tt5_coord = extras.getString("coord");
		String tt5_shop = extras.getString("shop");
		// Name of the shop to pin, shown on the label and used to look up details on a tap.
		shopname = tt5_shop;
		// A non-empty coordinate turns on the pin; these statics carry over from earlier instances.
		empty = tt5_coord.length() == 0;

		/**Get the Correct map and set variable**/
		if (value.equals("GL") || value.equals("gl")){
			// Each floor branch decodes its own drawable and sets the floor code; all use the same
			// target size. A key matching no branch leaves bm and floor as they were.
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.gf,options);
			newWidth1 = 794;
			newHeight1 = 414;
			floor = "G";
		} else if (value.equals("ff") || value.equals("FF")){
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.ff,options);
			newWidth1 = 794;
			newHeight1 = 414;
			floor = "1";
		} else if (value.equals("SL") || value.equals("sl")){
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.l2,options);
			newWidth1 = 794;
			newHeight1 = 414;
			floor = "2";
		} else if (value.equals("TL") || value.equals("tl")){
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.l3,options);
			newWidth1 = 794;
			newHeight1 = 414;
			floor = "3";
		} else if (value.equals("FL") || value.equals("fl")){
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.l4,options);
			newWidth1 = 794;
			newHeight1 = 414;
			floor = "4";
		} else if (value.equals("5L") || value.equals("5l")){
			bm = BitmapFactory.decodeResource(getResources(),R.drawable.l5,options);
			newWidth1 = 794;
			newHeight1 = 414;
			floor = "5";
		}
		// Pin position as "x,y"; an empty string leaves empty true and no pin is drawn.
		str_coord = tt5_coord;		
		}
		// Keeps only shops on this floor. vec_coord gets "name:-:x,y" and shopinfo gets the full
		// five-field record, both joined with ":-:". This relies on shop holding complete groups
		// of five. Both are static, so the previous floor's shops are dropped first.
		vec_coord.clear();
		shopinfo.clear();
		for (int b = 0; b < shop.size(); b+=5){
			// indexOf matches the floor code followed by a dash anywhere in the location field,
			// e.g. floor "2" matches "2-10".
			if (shop.get(b + 1).toString().indexOf(floor + "-")>-1) {
			String data_coord = shop.get(b).toString() + ":-:" + shop.get(b+3).toString();
			vec_coord.addElement(data_coord);
			String tt_info = shop.get(b).toString() + ":-:" + shop.get(b + 1).toString() + ":-:" + shop.get(b+2) + ":-:" + shop.get(b+3).toString() + ":-:" + shop.get(b + 4).toString();
			shopinfo.addElement(tt_info);
			}
		}
		// The view area is the screen height minus 50 px; the zoom handlers recompute it the same
		// way.
		displayHeight = display.getHeight() - 50;
		// ImgView is built only here, after bm, str_coord and the shop lists are set, because its
		// constructor calls overlay(bm).
		setContentView(R.layout.viewfloor);
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.lay_floor);
		LinearLayout ll = new LinearLayout(this);
		ImgView img_view = new ImgView(this);
		zc.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT));
		ll.addView(zc);
		// The map view goes in first and the LinearLayout holding the zoom controls after it, so
		// the controls are drawn above the map.
		rl.addView(img_view);
		rl.addView(ll);
		rl.invalidate();
		
		// Polls click every 500 ms, so the details screen opens up to half a second after a pin
		// tap. The flag is reset on start. startActivity and finish run on the UI thread through
		// runOnUiThread, and the loop ends once click is true or this screen is finishing: the
		// flag is static, so a screen that was left must not answer another map's tap.
		final Thread thread = new Thread(new Runnable(){
			@Override
			public void run(){
			click = false;
			System.out.println("Thread start!");
			while (!click && !isFinishing()){
				try{
					Thread.sleep(500);
					if (click && !isFinishing()){
						// level passes on the original key extra, not the one-character floor
						// code.
						final Intent intent = new Intent (ViewFloor.this, ViewInfo.class);
						intent.putExtra("shopname", shopname);
						intent.putExtra("category", str_category);
						intent.putExtra("location", location);
						intent.putExtra("phone", phone_num);
						intent.putExtra("level", extras.getString("key"));
						intent.putExtra("coord",coord);
						intent.putExtra("product", product);
						// Starting an activity and finishing this one are handed to the UI thread,
						// because this loop runs on a worker thread.
						runOnUiThread(new Runnable() {
		                    public void run() {
		    				startActivity(intent);
		    				finish();
		                    }
		                
		              });
					}
				} catch (Exception e){
					// Any error is printed and the loop keeps polling.
					e.printStackTrace();
				}
			}
			}
		});
		thread.start();
		

	}	
	/** Custom Inner Class **/
	static class ImgView extends View {
		/**
		 * The bitmap onDraw shows. It is rebuilt by overlay after every zoom change and every tap
		 * that moves the pin.
		 */
		static Bitmap bmLargeImage;
		/**
		 * Top-left corner of the visible window inside bmLargeImage; onDraw clamps it, and taps
		 * add it to screen positions to reach map positions.
		 */
		private int scrollRectX = 0;
		private int scrollRectY = 0;
		/**
		 * Last drag step from ACTION_MOVE, subtracted from the scroll origin in onDraw.
		 */
		private float scrollByX = 0;
		private float scrollByY = 0;
		/**
		 * Raw screen position of the last DOWN or MOVE; on ACTION_UP it is taken as the tap
		 * position.
		 */
		private float startX = 0;
		private float startY = 0;
		
		/**
		 * Builds the first image and scrolls so the pin sits about 150 px from the left edge. With
		 * x = 400, tt = 300 and scrollRectX = 250; an x of 150 or less leaves it at 0. onDraw
		 * clamps this later.
		 */
		public ImgView(Context context) {
			super(context);
			bmLargeImage = overlay(bm);
			String temp[] = str_coord.split(",");
			if (!empty){
				float tt = Float.valueOf(temp[0]) - 100;
				if ((int)tt > 50)
				scrollRectX = (int)tt - 50;

			}
			// Zoom in steps half size to normal or normal to 1.5x; at 1.5x it does nothing. Each
			// step rebuilds the image and resets the view rectangles to the screen size.
			zc.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (zoombig == 0 && zoomsmall == 0) {
						zoombig = 1;
						bmLargeImage = overlay(bm);
						invalidate();
						displayWidth = display.getWidth();
						displayHeight = display.getHeight() - 50;
						displayRect = new Rect(0, 0, displayWidth,displayHeight);
						scrollRect = new Rect(0, 0, displayWidth,displayHeight);
						invalidate();
						System.gc();
					} else if (zoombig == 0 && zoomsmall == 1) {
						 zoomsmall = 0;
						 bmLargeImage = overlay(bm);
						 displayHeight = display.getHeight() - 50;
						 displayWidth = display.getWidth();
						 displayRect = new Rect(0, 0, displayWidth,displayHeight);
						 scrollRect = new Rect(0, 0, displayWidth,displayHeight);
						 invalidate();
						 System.gc();
					}
				}
			});
			// Zoom out steps 1.5x to normal or normal to half size; at half size it does nothing.
			zc.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (zoombig == 1 && zoomsmall == 0) {
					zoombig = 0;
					bmLargeImage = overlay(bm);
					displayHeight = display.getHeight() - 50;
					displayWidth = display.getWidth();
					displayRect = new Rect(0, 0, displayWidth,displayHeight);
					scrollRect = new Rect(0, 0, displayWidth,displayHeight);
					invalidate();
					System.gc();
					} else if (zoombig == 0 && zoomsmall == 0) {
					zoomsmall = 1;
					bmLargeImage = overlay(bm);
					displayWidth = display.getWidth();
					// At half size the view height is set to the image's own height, 207 for a 414
					// px map, so the vertical scroll clamps to zero.
					displayHeight = bmLargeImage.getHeight();
					displayRect = new Rect(0, 0, displayWidth,displayHeight);
					scrollRect = new Rect(0, 0, displayWidth,displayHeight);
					invalidate();
					System.gc();
					}
				}
			});
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_UP has no break and falls into default, which only breaks.
			switch (event.getAction()) {
				/******Touch DOWN***********/
				case MotionEvent.ACTION_DOWN:
					// Raw screen coordinates are used so the position does not depend on where the
					// view sits.
					startX = event.getRawX();
					startY = event.getRawY();
					starttime = (int) event.getEventTime();
					break;
				/******Touch MOVE***********/
				case MotionEvent.ACTION_MOVE:
					// scrollByX and scrollByY maintain the movement
					// performed by the user while scrolling on the image.
					float x = event.getRawX();
					float y = event.getRawY();
					// Only the step since the last event is kept, because startX and startY move
					// to the new point; invalidate then lets onDraw apply it.
					scrollByX = x - startX;
					scrollByY = y - startY;
					startX = x;
					startY = y;
					invalidate();
					break;
				/******Touch UP***********/
				case MotionEvent.ACTION_UP:
					endtime = (int) event.getEventTime();
					// Event times are uptime in ms, so this is the time since the last press; 150
					// ms or more means no tap handling.
					int sumtime = endtime - starttime;
					
					// Tap at normal zoom, where screen pixels map 1:1 onto the base map.
					if (sumtime < 150 && zoombig == 0 && zoomsmall == 0){
						// Screen position plus scroll origin gives the position in the shown
						// bitmap. With startX 200 and scrollRectX 100, touchX is 300 and real_x is
						// 290.
						int touchX = (int) (scrollRectX + startX);
						int touchY = (int) (scrollRectY + startY);
						int tt_distance = -1;
						int ttt_x = -1;
						int ttt_y = -1;
						int real_x = (touchX-10);
						int real_y = (touchY-50);
						String s_pos[] = str_coord.split(",");
						// Only a pin with both coordinates can be hit; otherwise the tap goes to
						// the nearest-shop search below.
						if (s_pos.length > 1){
							System.out.println(Integer.parseInt(s_pos[0]) - real_x);
							// The +50 terms cancel, so this tests dy = pinY - realY in 1..44 and
							// dx = pinX - realX in -49..44: the tap must be above the pin point,
							// where the label is drawn. Pin "300,200" and tap (290,170) give dx 10
							// and dy 30, a hit.
							if (Integer.parseInt(s_pos[1]) + 50- (real_y + 50)  < 45 && (Integer.parseInt(s_pos[0]) - real_x) < 45 && (Integer.parseInt(s_pos[0]) - real_x) > -50 && Integer.parseInt(s_pos[1]) + 50- (real_y + 50)  > 0){
								int point = 0;
								// Takes the first record containing shopname as a substring;
								// setting g to the size ends the loop.
								for (int g = 0; g < shopinfo.size(); g++){
									if (shopinfo.get(g).toString().indexOf(shopname)>-1){
										System.out.println(shopinfo.get(g));
										String temp2[] = shopinfo.get(g).toString().split(":-:");
										location = temp2[1];
										product = temp2[2];
										coord = temp2[3];
										// split drops trailing empty strings, so a record with an
										// empty phone has four parts and phone_num keeps its
										// earlier value.
										if (temp2.length > 4)
										phone_num = temp2[4];
										g = shopinfo.size();
									}
								}
								// point ends as the field index of the last shop, on any floor,
								// whose name equals shopname exactly; 0 if none does.
								for (int c =0; c < shop.size(); c+=5){
									if (shop.get(c).equals(shopname)){
										point = c;
									}
								}

								// The first boundary above point gives the category at g - 1. With
								// categoryAt {0, 10, 25}, point 15 stops at g = 2 and picks
								// category 1.
								for (int g = 0; g < categoryAt.length; g++){
									if (point<categoryAt[g]){
										str_category = category.get(g-1).toString();
										g = categoryAt.length;	
									}
								}
								// The polling thread sees this within 500 ms and opens the details
								// screen.
								click = true;
								System.out.println("CLICK!");
							} else {
							
							// A miss moves the pin to the shop closest to the tap by squared
							// distance. tt_distance of -1 means nothing is chosen yet, so the
							// first entry is always taken; later ones win only when strictly
							// closer, so ties keep the earlier shop. An entry whose coordinate
							// fails to parse throws inside the try, the trace is printed and the
							// distance step is skipped.
							for (int b = 0; b < vec_coord.size(); b++){
								String temp2[] = vec_coord.get(b).toString().split(":-:");
								try{
									if (temp2.length > 1){
									if (temp2[1]!=null){
								String temp3[] = temp2[1].split(",");
								ttt_x = Integer.parseInt(temp3[0]);
								ttt_y = Integer.parseInt(temp3[1]);	
									}
									}
								int point_distance = (ttt_x - real_x) * (ttt_x - real_x) + (ttt_y - real_y) * (ttt_y - real_y);		
								if (tt_distance > point_distance){
									tt_distance = point_distance;
									str_coord = temp2[1];
									shopname = temp2[0];
									empty = false;
								}  else if (tt_distance == -1){
									empty = false;
									str_coord = temp2[1];
									shopname = temp2[0];
									tt_distance = point_distance;
								}
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						// Rebuilt so the label shows the newly chosen shop.
						bmLargeImage = overlay(bm);
 						invalidate();
						System.gc();
							}	
							
						} else {
							
							// With no pin coordinates the same nearest-shop search runs, so a
							// first tap places the pin.
							for (int b = 0; b < vec_coord.size(); b++){
								String temp2[] = vec_coord.get(b).toString().split(":-:");
								try{
									if (temp2.length > 1){
									if (temp2[1]!=null){
								String temp3[] = temp2[1].split(",");
								ttt_x = Integer.parseInt(temp3[0]);
								ttt_y = Integer.parseInt(temp3[1]);	
									}
									}
								int point_distance = (ttt_x - real_x) * (ttt_x - real_x) + (ttt_y - real_y) * (ttt_y - real_y);		
								if (tt_distance > point_distance){
									tt_distance = point_distance;
									str_coord = temp2[1];
									shopname = temp2[0];
									empty = false;
								}  else if (tt_distance == -1){
									empty = false;
									str_coord = temp2[1];
									shopname = temp2[0];
									tt_distance = point_distance;
								}
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						bmLargeImage = overlay(bm);
 						invalidate();
						System.gc();
						}
					} else if (sumtime < 150 && zoombig == 1 && zoomsmall == 0){
						int touchX = (int) (scrollRectX + startX);
						int touchY = (int) (scrollRectY + startY);
						int tt_distance = -1;
						int ttt_x = -1;
						int ttt_y = -1;
						int real_x = (int)((touchX-10)/1.5);
						int real_y = (int)((touchY-50)/1.5);
						String s_pos[] = str_coord.split(",");
						if (s_pos.length > 1){
							System.out.println(Integer.parseInt(s_pos[0]) - real_x);
							if (Integer.parseInt(s_pos[1]) + 50- (real_y + 50)  < 35 && (Integer.parseInt(s_pos[0]) - real_x) < 45 && (Integer.parseInt(s_pos[0]) - real_x) > -50 && Integer.parseInt(s_pos[1]) + 50- (real_y + 50)  > 0){
								int point = 0;
								for (int g = 0; g < shopinfo.size(); g++){
									if (shopinfo.get(g).toString().indexOf(shopname)>-1){
										System.out.println(shopinfo.get(g));
										String temp2[] = shopinfo.get(g).toString().split(":-:");
										location = temp2[1];
										product = temp2[2];
										coord = temp2[3];
										if (temp2.length > 4)
										phone_num = temp2[4];
										g = shopinfo.size();
									}
								}
								for (int c =0; c < shop.size(); c+=5){
									if (shop.get(c).equals(shopname)){
										point = c;
									}
								}

								for (int g = 0; g < categoryAt.length; g++){
									if (point<categoryAt[g]){
										str_category = category.get(g-1).toString();
										g = categoryAt.length;	
									}
								}
								click = true;
								System.out.println("CLICK!");
							} else {
							
							for (int b = 0; b < vec_coord.size(); b++){
								String temp2[] = vec_coord.get(b).toString().split(":-:");
								try{
									if (temp2.length > 1){
									if (temp2[1]!=null){
								String temp3[] = temp2[1].split(",");
								ttt_x = Integer.parseInt(temp3[0]);
								ttt_y = Integer.parseInt(temp3[1]);	
									}
									}
								int point_distance = (ttt_x - real_x) * (ttt_x - real_x) + (ttt_y - real_y) * (ttt_y - real_y);		
								if (tt_distance > point_distance){
									tt_distance = point_distance;
									str_coord = temp2[1];
									shopname = temp2[0];
									empty = false;
								}  else if (tt_distance == -1){
									empty = false;
									str_coord = temp2[1];
									shopname = temp2[0];
									tt_distance = point_distance;
								}
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						bmLargeImage = overlay(bm);
 						invalidate();
						System.gc();
							}	
							
						} else {
							
							for (int b = 0; b < vec_coord.size(); b++){
								String temp2[] = vec_coord.get(b).toString().split(":-:");
								try{
									if (temp2.length > 1){
									if (temp2[1]!=null){
								String temp3[] = temp2[1].split(",");
								ttt_x = Integer.parseInt(temp3[0]);
								ttt_y = Integer.parseInt(temp3[1]);	
									}
									}
								int point_distance = (ttt_x - real_x) * (ttt_x - real_x) + (ttt_y - real_y) * (ttt_y - real_y);		
								if (tt_distance > point_distance){
									tt_distance = point_distance;
									str_coord = temp2[1];
									shopname = temp2[0];
									empty = false;
								}  else if (tt_distance == -1){
									empty = false;
									str_coord = temp2[1];
									shopname = temp2[0];
									tt_distance = point_distance;
								}
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						bmLargeImage = overlay(bm);
 						invalidate();
						System.gc();
						}
					} else if (sumtime < 150 && zoombig == 0 && zoomsmall == 1){
						int touchX = (int) (scrollRectX + startX);
						int touchY = (int) (scrollRectY + startY);
						int tt_distance = -1;
						int ttt_x = -1;
						int ttt_y = -1;
						int real_x = (touchX-10)*2;
						int real_y = (touchY-50)*2;
						String s_pos[] = str_coord.split(",");
						if (s_pos.length > 1){
							System.out.println(Integer.parseInt(s_pos[0]) - real_x);
							if (Integer.parseInt(s_pos[1]) + 50- (real_y + 50)  < 75 && (Integer.parseInt(s_pos[0]) - real_x) < 45 && (Integer.parseInt(s_pos[0]) - real_x) > -50 && Integer.parseInt(s_pos[1]) + 50- (real_y + 50)  > 0){
								int point = 0;
								for (int g = 0; g < shopinfo.size(); g++){
									if (shopinfo.get(g).toString().indexOf(shopname)>-1){
										System.out.println(shopinfo.get(g));
										String temp2[] = shopinfo.get(g).toString().split(":-:");
										location = temp2[1];
										product = temp2[2];
										coord = temp2[3];
										if (temp2.length > 4)
										phone_num = temp2[4];
										g = shopinfo.size();
									}
								}
								for (int c =0; c < shop.size(); c+=5){
									if (shop.get(c).equals(shopname)){
										point = c;
									}
								}

								for (int g = 0; g < categoryAt.length; g++){
									if (point<categoryAt[g]){
										str_category = category.get(g-1).toString();
										g = categoryAt.length;	
									}
								}
								click = true;
								System.out.println("CLICK!");
							} else {
							
							for (int b = 0; b < vec_coord.size(); b++){
								String temp2[] = vec_coord.get(b).toString().split(":-:");
								try{
									if (temp2.length > 1){
									if (temp2[1]!=null){
								String temp3[] = temp2[1].split(",");
								ttt_x = Integer.parseInt(temp3[0]);
								ttt_y = Integer.parseInt(temp3[1]);	
									}
									}
								int point_distance = (ttt_x - real_x) * (ttt_x - real_x) + (ttt_y - real_y) * (ttt_y - real_y);		
								if (tt_distance > point_distance){
									tt_distance = point_distance;
									str_coord = temp2[1];
									shopname = temp2[0];
									empty = false;
								}  else if (tt_distance == -1){
									empty = false;
									str_coord = temp2[1];
									shopname = temp2[0];
									tt_distance = point_distance;
								}
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						bmLargeImage = overlay(bm);
 						invalidate();
						System.gc();
							}	
							
						} else {
							
							for (int b = 0; b < vec_coord.size(); b++){
								String temp2[] = vec_coord.get(b).toString().split(":-:");
								try{
									if (temp2.length > 1){
									if (temp2[1]!=null){
								String temp3[] = temp2[1].split(",");
								ttt_x = Integer.parseInt(temp3[0]);
								ttt_y = Integer.parseInt(temp3[1]);	
									}
									}
								int point_distance = (ttt_x - real_x) * (ttt_x - real_x) + (ttt_y - real_y) * (ttt_y - real_y);		
								if (tt_distance > point_distance){
									tt_distance = point_distance;
									str_coord = temp2[1];
									shopname = temp2[0];
									empty = false;
								}  else if (tt_distance == -1){
									empty = false;
									str_coord = temp2[1];
									shopname = temp2[0];
									tt_distance = point_distance;
								}
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						bmLargeImage = overlay(bm);
 						invalidate();
						System.gc();
						}
					}
			default:
				break;
			}
			// Returning true keeps MOVE and UP events coming after the DOWN.
			return true;
		}

		/**
		 * Scales bmp1 to newWidth1 by newHeight1, copies it onto a new bitmap, draws the labelled
		 * pin if empty is false, then scales for the zoom level. Callers always pass bm, so the
		 * old pin is never carried into the new image.
		 */
		final Bitmap overlay(Bitmap bmp1) {
			int width = bmp1.getWidth();
			int height = bmp1.getHeight();
			// With a 1588 px wide source and newWidth1 794 this is 0.5.
			float scaleWidth = ((float) newWidth1) / width;
		    float scaleHeight = ((float) newHeight1) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
	    	
			// recreate the new Bitmap
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp1, 0, 0, 
			                          width, height, matrix, true);

			// Bitmaps made with a width, height and config are mutable, as Canvas requires; the
			// scaled copy above is drawn into this one.
			Bitmap bmOverlay = Bitmap.createBitmap(resizedBitmap.getWidth(),resizedBitmap.getHeight(), resizedBitmap.getConfig());
			Bitmap temp = null;
			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(resizedBitmap, 0, 0, null);
			float pinTop = 0;
			float pinLeft = 0;
    		String temp1[] = str_coord.split(",");
    		System.out.println("shoplength = " + shopname.length());
			if (!empty){
				// White 14 px text is used for the shop name on the pin label.
				Paint paint1 = new Paint();
				paint1.setColor(Color.WHITE);
				paint1.setTextSize(14);
	    		BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inTempStorage = new byte[16*1024];
	    		// Five bands by name length (under 10, 10 to 15, 16 to 19, 20 to 30, over 30) set
	    		// the pin's horizontal scale, the text start and the left offset. Every band draws
	    		// on a canvas 50 px wider than toppin with the text baseline at 25. Every length
	    		// falls in one band, so temp is set whenever the pin is drawn.
	    		if (shopname.length() < 10){

	    			int width1 = toppin.getWidth();
	    			int height1 = toppin.getHeight();
	    			// The pin is squeezed to 50 px under its width, leaving room for text; the
	    			// longer bands widen it by 20 or 40 instead.
	    			float scaleWidth1 = ((float) (toppin.getWidth()-50)) / width1;
	    		    float scaleHeight1 = ((float) toppin.getHeight()) / height1;
	    			Matrix matrix1 = new Matrix();
	    			matrix1.postScale(scaleWidth1, scaleHeight1);
	    	    	
	    			// recreate the new Bitmap
	    			Bitmap resizedBitmap1 = Bitmap.createBitmap(toppin, 0, 0, 
	    			                          width1, height1, matrix1, true);

	    			Bitmap bmOverlay1 = Bitmap.createBitmap(toppin.getWidth()+50,toppin.getHeight(), toppin.getConfig());
	    			Canvas canvas1 = new Canvas(bmOverlay1);
	    			System.out.println(resizedBitmap1.getWidth() + "/" +resizedBitmap1.getHeight());
	    			canvas1.drawBitmap(resizedBitmap1, new Matrix(), null);
	    			canvas1.drawText(shopname, 40, 25 , paint1);
	    			temp = bmOverlay1;
	    			// The label's top-left lies 75 px left of and 57 px above the pin point: for
	    			// "300,200" it goes at (225,143).
	    			pinLeft = (Float.valueOf(temp1[0]) -75);
	    			pinTop = (Float.valueOf(temp1[1])-57);
	    			} else if (shopname.length() < 16 && shopname.length() >= 10){

	    			
	    			int width1 = toppin.getWidth();
	    			int height1 = toppin.getHeight();
	    			float scaleWidth1 = ((float) (toppin.getWidth()-50)) / width1;
	    		    float scaleHeight1 = ((float) toppin.getHeight()) / height1;
	    			Matrix matrix1 = new Matrix();
	    			matrix1.postScale(scaleWidth1, scaleHeight1);
	    	    	
	    			// recreate the new Bitmap
	    			Bitmap resizedBitmap1 = Bitmap.createBitmap(toppin, 0, 0, 
	    			                          width1, height1, matrix1, true);

	    			Bitmap bmOverlay1 = Bitmap.createBitmap(toppin.getWidth()+50,toppin.getHeight(), toppin.getConfig());
	    			Canvas canvas1 = new Canvas(bmOverlay1);
	    			System.out.println(resizedBitmap1.getWidth() + "/" +resizedBitmap1.getHeight());
	    			canvas1.drawBitmap(resizedBitmap1, new Matrix(), null);
	    			canvas1.drawText(shopname, 25, 25 , paint1);
	    			temp = bmOverlay1;
	    			pinLeft = (Float.valueOf(temp1[0]) -75);
	    			pinTop = (Float.valueOf(temp1[1])-57);
	    			} else if (shopname.length() >= 16 && shopname.length() < 20) {
	    			int width1 = toppin.getWidth();
	    			int height1 = toppin.getHeight();
	    			float scaleWidth1 = ((float) (toppin.getWidth()+20)) / width1;
	    		    float scaleHeight1 = ((float) toppin.getHeight()) / height1;
	    			Matrix matrix1 = new Matrix();
	    			matrix1.postScale(scaleWidth1, scaleHeight1);
	    	    	
	    			// recreate the new Bitmap
	    			Bitmap resizedBitmap1 = Bitmap.createBitmap(toppin, 0, 0, 
	    			                          width1, height1, matrix1, true);

	    			Bitmap bmOverlay1 = Bitmap.createBitmap(toppin.getWidth()+50,toppin.getHeight(), toppin.getConfig());
	    			Canvas canvas1 = new Canvas(bmOverlay1);
	    			System.out.println(resizedBitmap1.getWidth() + "/" +resizedBitmap1.getHeight());
	    			canvas1.drawBitmap(resizedBitmap1, 0, 0, null);
	    			canvas1.drawText(shopname, 20, 25 , paint1);
	    			temp = bmOverlay1;
	    			// Longer names shift the label 110 px left, or 120 px for the next two bands,
	    			// so the wider text stays around the pin point.
	    			pinLeft = (Float.valueOf(temp1[0]) -110);
	    			pinTop = (Float.valueOf(temp1[1])-57);
	    			} else if (shopname.length() >= 20 && shopname.length() <= 30){
	    			int width1 = toppin.getWidth();
	    			int height1 = toppin.getHeight();
	    			float scaleWidth1 = ((float) (toppin.getWidth()+40)) / width1;
	    		    float scaleHeight1 = ((float) toppin.getHeight()) / height1;
	    			Matrix matrix1 = new Matrix();
	    			matrix1.postScale(scaleWidth1, scaleHeight1);
	    	    	
	    			// recreate the new Bitmap
	    			Bitmap resizedBitmap1 = Bitmap.createBitmap(toppin, 0, 0, 
	    			                          width1, height1, matrix1, true);

	    			Bitmap bmOverlay1 = Bitmap.createBitmap(toppin.getWidth()+50,toppin.getHeight(), toppin.getConfig());
	    			Canvas canvas1 = new Canvas(bmOverlay1);
	    			System.out.println(resizedBitmap1.getWidth() + "/" +resizedBitmap1.getHeight());
	    			canvas1.drawBitmap(resizedBitmap1, 0, 0, null);
	    			canvas1.drawText(shopname, 20, 25 , paint1);
	    			temp = bmOverlay1;
	    			pinLeft = (Float.valueOf(temp1[0]) -120);
	    			pinTop = (Float.valueOf(temp1[1])-57);
	    			} else if (shopname.length() > 30){
	    			int width1 = toppin.getWidth();
	    			int height1 = toppin.getHeight();
	    			float scaleWidth1 = ((float) (toppin.getWidth()+40)) / width1;
	    		    float scaleHeight1 = ((float) toppin.getHeight()) / height1;
	    			Matrix matrix1 = new Matrix();
	    			matrix1.postScale(scaleWidth1, scaleHeight1);
	    	    	
	    			// recreate the new Bitmap
	    			Bitmap resizedBitmap1 = Bitmap.createBitmap(toppin, 0, 0, 
	    			                          width1, height1, matrix1, true);

	    			Bitmap bmOverlay1 = Bitmap.createBitmap(toppin.getWidth()+50,toppin.getHeight(), toppin.getConfig());
	    			Canvas canvas1 = new Canvas(bmOverlay1);
	    			System.out.println(resizedBitmap1.getWidth() + "/" +resizedBitmap1.getHeight());
	    			canvas1.drawBitmap(resizedBitmap1, 0, 0, null);
	    			// A name over 30 chars loses its last five chars and gets "..." appended, so
	    			// 32 chars become 30, on the label only: shopname keeps the full name for
	    			// later lookups.
	    			String shortName = shopname.substring(0, shopname.length()-5);
	    			shortName = shortName + "...";
	    			canvas1.drawText(shortName, 20, 25 , paint1);
	    			temp = bmOverlay1;
	    			pinLeft = (Float.valueOf(temp1[0]) -120);
	    			pinTop = (Float.valueOf(temp1[1])-57);
	    			}		
	    		// The label is drawn onto the map before any zoom scaling, so it scales with the
	    		// map.
	    		canvas.drawBitmap(temp, pinLeft,pinTop , null);

			}
			Bitmap result;
			if (zoombig == 1  && zoomsmall == 0){
				Bitmap bitmapOrg = bmOverlay;

				int width1 = bitmapOrg.getWidth();
				int height1 = bitmapOrg.getHeight();
				// Integer 1.5x: 794 by 414 becomes 1191 by 621.
				int newWidth = width1+width1/2;
				int newHeight = height1 + height1/2;

				// calculate the scale
				float scaleWidth1 = ((float) newWidth) / width1;
				float scaleHeight1 = ((float) newHeight) / height1;


				// create a matrix for the manipulation
				Matrix matrix2 = new Matrix();
				// resize the bit map
				matrix2.postScale(scaleWidth1, scaleHeight1);

				// recreate the new Bitmap
				result = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix2, true);
			}
			else if (zoombig == 0  && zoomsmall == 1){
				Bitmap bitmapOrg = bmOverlay;

				int width1 = bitmapOrg.getWidth();
				int height1 = bitmapOrg.getHeight();
				// Half size with integer division: 794 by 414 becomes 397 by 207.
				int newWidth = width1/2;
				int newHeight = height1/2;

				// calculate the scale
				float scaleWidth1 = ((float) newWidth) / width1;
				float scaleHeight1 = ((float) newHeight) / height1;


				// create a matrix for the manipulation
				Matrix matrix3 = new Matrix();
				// resize the bit map
				matrix3.postScale(scaleWidth1, scaleHeight1);

				// recreate the new Bitmap
				result = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix3, true);
			} else {
				// At normal zoom, and for any other flag pair, the unzoomed image is returned as
				// is.
				result = bmOverlay;
			}
			return result;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			/**Get Bitmap Dimensions**/
			bmwidth = bmLargeImage.getWidth();
			bmheight = bmLargeImage.getHeight();
			/**Display the Area 
			 * out of the image as per scroll**/
			displayRect = new Rect(0, 0, displayWidth,displayHeight);
			scrollRect = new Rect(0, 0, displayWidth,displayHeight);
			// The drag step is subtracted, so dragging right moves the window left across the map.
			int tempScrollRectX = scrollRectX - (int) scrollByX;
			int tempScrollRectY = scrollRectY - (int) scrollByY;
			// Clamped to 0 up to bitmap size minus view size: a 1191 px image in a 480 px view
			// allows 0 to 711.
			if (tempScrollRectX < 0){
				tempScrollRectX = 0;
			} else if (tempScrollRectX > bmwidth - displayWidth) {
				tempScrollRectX = bmwidth - displayWidth;
			}
			if (tempScrollRectY < 0){
				tempScrollRectY = 0;
			} else if (tempScrollRectY > bmheight - displayHeight) {
				tempScrollRectY = bmheight - displayHeight;
			}
			scrollRect.set(tempScrollRectX, tempScrollRectY,tempScrollRectX + displayWidth, tempScrollRectY + displayHeight);
			Paint paint = new Paint();
			// First Canvas Draw
			canvas.drawBitmap(bmLargeImage, scrollRect, displayRect, paint);
			// The clamped origin is kept for the next draw and for mapping taps.
			scrollRectX = tempScrollRectX;
			scrollRectY = tempScrollRectY;
		}	
	}
	
	/**For navigate Categories**/
	private void loadCategory() throws FileNotFoundException  {
		category.removeAllElements();
		shop.removeAllElements();
		// Categories must be read first: categoryAt is sized from their count and loadComplexShop
		// writes into it.
		category = loadComplexCategory();
		categoryAt = new int[category.size()+1];
		shop = loadComplexShop();
	
	}
	
	/**
	 * Reads mallshop.txt one byte at a time, each byte taken as one char. A '|' ends a trimmed
	 * field, and a newline records the field count so far in categoryAt, so line i of the file
	 * holds the shops of category i. Characters after the last '|' on a line are not cleared at
	 * the newline and join the next field. Example: "A|B|\nC|\n" gives [A, B, C] and boundaries 0,
	 * 2, 3.
	 */
	public Vector loadComplexShop() throws FileNotFoundException {
		String dirname;
		Vector temp = new Vector();
		dirname = this.getFilesDir().toString();
		File file = new File(dirname + "/" + "mallshop.txt");	
		FileInputStream is = new FileInputStream(file);
		int length = 0;
		int line=0;
		int writeline = 0;
		// Boundary 0 is fixed at zero, so the first line's fields start at index 0.
		categoryAt[line] = 0;
		line++;
		StringBuffer buffer = new StringBuffer();
		if (is != null) { 
		    try {
		      while (true) {
		        char current = (char) is.read();
		        // read returns -1 only at end of file, which this cast gives as 0xFFFF; a data
		        // byte 0xFF reads as 255 and is not mistaken for it.
		        if (current == (char) -1)
		        	break;
		        if (current == '|') {
		        	
		        	String data_catergory = buffer.toString().trim();
		            temp.addElement(data_catergory);
		            buffer.delete(0,buffer.length());
		            length++;
		        } else if (current == '\n'){
		        	writeline = line++;
		        	categoryAt[writeline] = length;
		        } else {
		           buffer.append(current);
		        }
		      }
		      // End of file closes the last line too. After a trailing newline that line is
		      // already closed and every slot of the array (category count + 1) is written.
		      if (line < categoryAt.length) {
		      writeline = line++;
		      categoryAt[writeline] = length;
		      }
		      is.close();
		    } catch (IOException error) {
		      // An IO error is printed and the fields read so far are returned.
		      System.out.println("Error " + error);
		    }
		} 
		
		
		return temp;
		
	}
	
	/**
	 * Reads mallcategory.txt as one trimmed name per line, byte by byte; a last line without a
	 * newline is still added, and an empty line gives an empty name.
	 */
	public Vector loadComplexCategory() throws FileNotFoundException {
		String dirname;
		Vector temp = new Vector();
		dirname = this.getFilesDir().toString();
		File file = new File(dirname + "/" + "mallcategory.txt");	
		FileInputStream is = new FileInputStream(file);
		StringBuffer buffer = new StringBuffer();
		if (is != null) { 
		    try {
		      while (true) {
		        char current = (char) is.read();
		        if (current == (char) -1)
		        	break;
		        if (current == '\n') {
		        	
		        	String data_catergory = buffer.toString().trim();
		            temp.addElement(data_catergory);
		            buffer.delete(0, buffer.length());
		        } else {
		           buffer.append(current);
		        }
		      }
		        if (buffer.length() != 0) {
		        	temp.addElement(buffer.toString().trim());
		        }
		      is.close();
		    } catch (IOException error) {
		      System.out.println("Error " + error);
		    }
		} 
		
		
		return temp;
		
	}
	
	/**Setting up Menu Option**/
	private void CreateMenu(Menu menu) {
		// Qwerty mode makes the letter shortcuts below select the items.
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
	 * Cancel (id 1) is consumed with no action; unknown ids return false so the platform handles
	 * them.
	 */
	private boolean MenuChoice(MenuItem item) {
		switch (item.getItemId()) {
		// Quit restores the screen-off timeout saved in the oldtime column of t_TimeOut, then
		// empties that table. With no saved row it writes nothing. Writing system settings needs the
		// WRITE_SETTINGS permission.
		case 0:
			DatabaseWork dbwa = new DatabaseWork();
			dbwa.startDB(this, MY_DATABASE_NAME);
			Cursor c2 = dbwa.readDB(MY_DATABASE_TABLE4);
			int numtemp = 0;
			if (c2.getCount()!=0){
				c2.moveToFirst();
				// The first row's oldtime value is parsed as an int; a non-numeric value would
				// throw here.
				numtemp = Integer.parseInt(c2.getString(c2.getColumnIndex("oldtime")));
			}
			c2.close();
			dbwa.executeSQL("DELETE FROM t_TimeOut");
			dbwa.closeDB();

			// Zero means no saved timeout, so the system setting is left unchanged.
			if (numtemp != 0)
			Settings.System.putInt(this.getContentResolver(),
			        Settings.System.SCREEN_OFF_TIMEOUT, numtemp);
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the zoom and pin state and the floor's shop list, which are static and would
		// otherwise carry into the next map, then returns to FloorPlan and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			zoombig = 0;
			zoomsmall = 0;
			empty = true;
			vec_coord.clear();
			System.gc();
            Log.d("this", "Back Button Pressed");
    		
            final Intent intent = new Intent (ViewFloor.this, FloorPlan.class);
			startActivity(intent);
			finish();  
        }
		// The event still goes to the default handler after the screen is finished.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		System.gc();
	}
	
	Bundle extras;
	float oldDist = 1.0F;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	/**
	 * Table holding the saved screen-off timeout, read and emptied by Quit.
	 */
	private final String MY_DATABASE_TABLE4 = "t_TimeOut";
	private final String MY_DATABASE_NAME = "UserBD";
	/**
	 * Shared by the decodes in onCreate, which set its 16 KB scratch buffer.
	 */
	BitmapFactory.Options options= new BitmapFactory.Options();
}
