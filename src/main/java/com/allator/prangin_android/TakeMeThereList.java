package com.allator.prangin_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class TakeMeThereList extends ListActivity{
	EditText edsearch;
	Button btnback,btnmainmenu;
	ListView lv;
	String mode,level,shop,coord,location;
	Bitmap groundIcon,firstFloorIcon,secondFloorIcon,thirdFloorIcon,fourthFloorIcon,fifthFloorIcon;
	TMTextListAdapter itla_search = new TMTextListAdapter(this);
	TMTextListAdapter itla_all = new TMTextListAdapter(this);
	Vector category = new Vector();
	Vector shoplist = new Vector();
	Vector shop_temp = new Vector();
	Vector shop_temp1 = new Vector();
	ArrayList<String> arr_sort = new ArrayList<String>();
	private final String MY_DATABASE_NAME = "UserBD";
	private final String MY_DATABASE_TABLE4 = "t_TimeOut";
	AlertDialog.Builder  alertbox;
	ProgressDialog dialog;
	Bundle extras;
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.takemetherelist);
		/* Load the shop list from the text file */
		try {
			// If the file is missing, shoplist stays the empty Vector from its declaration and the
			// list loads empty.
			shoplist = loadComplexShop();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        /* Declare & define interface widgets */
        edsearch = (EditText)findViewById(R.id.listsearch);
    	lv = getListView();
    	btnback = (Button)findViewById(R.id.btn_back);
		btnmainmenu = (Button)findViewById(R.id.btn_mainmenu);
		dialog = new ProgressDialog(this);
		/* Ready the floor icons */
		readyImage();
		// Cleared before the TextWatcher is attached, so this does not start a filter pass.
		edsearch.setText("");
        /* TMTextListAdapter instance */
        itla_search = new TMTextListAdapter(this);
        /* Get the Bundle from other activity through the intent */
        extras = getIntent().getExtras();
        if (extras != null) {
        	level = extras.getString("key");
        	shop = extras.getString("shop");
			coord = extras.getString("coord");
			location = extras.getString("location");
        }
        /* Hide soft key If exist. */
        InputMethodManager imm = (InputMethodManager)getSystemService(
        		Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);

        dialog.setMessage("Loading.. ");
        dialog.show();
        
        // The lookup list is filled off the UI thread, so the "Loading.." dialog can show; the
        // finished list is handed back through handler1. shoplist and the icons must already be
        // set before this starts.
        final Thread thread = new Thread(new Runnable(){
  		    public void run() {
  		    	Bundle data = new Bundle();
  	            Message msg = new Message();
  				// The list is only filled while it holds fewer than 5 rows, so it is not appended
  				// a second time.
  				if(itla_all.getCount() < 5) {
  					// shoplist is flat, five fields per shop: offset 0 is the name, offset 1 holds
  					// the floor marker, offset 3 the coordinate. The size should be a multiple of
  					// 5, or s + 1 can run past the end.
  					for(int s = 0;s < shoplist.size();s+=5) {				
  						// The first marker found decides the floor, so the test order matters. A
  						// record whose field matches no marker is left out of both the list and
  						// shop_temp, which keeps the two in step.
  						if(shoplist.get(s + 1).toString().indexOf("G-") > -1) {
  							itla_all.addItem(new TMIconifiedText(
  									"\n"+shoplist.get(s).toString()+"\n",groundIcon));
  							shop_temp.add(shoplist.get(s).toString());
  						} else if(shoplist.get(s + 1).toString().indexOf("1-") > -1) {
  							itla_all.addItem(new TMIconifiedText(
  									"\n"+shoplist.get(s).toString()+"\n",firstFloorIcon));
  							shop_temp.add(shoplist.get(s).toString());
  						} else if(shoplist.get(s + 1).toString().indexOf("2-") > -1) {
  							itla_all.addItem(new TMIconifiedText(
  									"\n"+shoplist.get(s).toString()+"\n",secondFloorIcon));
  							shop_temp.add(shoplist.get(s).toString());
  						} else if(shoplist.get(s + 1).toString().indexOf("3-") > -1) {
  							itla_all.addItem(new TMIconifiedText(
  									"\n"+shoplist.get(s).toString()+"\n",thirdFloorIcon));
  							shop_temp.add(shoplist.get(s).toString());
  						} else if(shoplist.get(s + 1).toString().indexOf("4-") > -1) {
  							itla_all.addItem(new TMIconifiedText(
  									"\n"+shoplist.get(s).toString()+"\n",fourthFloorIcon));
  							shop_temp.add(shoplist.get(s).toString());
  						} else if(shoplist.get(s + 1).toString().indexOf("5-") > -1) {
  							itla_all.addItem(new TMIconifiedText(
  									"\n"+shoplist.get(s).toString()+"\n",fifthFloorIcon));
  							shop_temp.add(shoplist.get(s).toString());
  						}
  					}
  				}
  			    
  				data.putString("result","done");
  				msg.setData(data);
  				handler1.sendMessage(msg);
  		    }
  		});
        thread.start();
        
    	/* Hide soft key If exist. */
        InputMethodManager imm1 = (InputMethodManager)getSystemService(
        		Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);

    	/* Handle everytime the Back button is Pressed */
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/* Run Garbage Collector */
				System.gc();
				finish();
			}
		});
        /* Make the button animate */
        btnback.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					btnback.setBackgroundResource(R.drawable.btnback_onclick);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					btnback.setBackgroundResource(R.drawable.btnback);
				}
				// Returning false lets the click listener still receive the touch.
				return false;
			}
        });
        /* Handle everytime the Mainmenu button is Pressed */
		btnmainmenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/* Run Garbage Collector */
				System.gc();
				// RESULT_OK tells the caller to close as well. The Back button finishes without
				// setting a result.
				setResult(RESULT_OK);
				finish();
			}
		});
        /* Make the button animate */
        btnmainmenu.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					btnmainmenu.setBackgroundResource(R.drawable.mainmenu_onclick);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					btnmainmenu.setBackgroundResource(R.drawable.mainmenu);
				}
				return false;
			}
        });
        /* Filters the shop list by name or category
         * whenever the search text changes */
        edsearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Rebuilds the search list on every edit. An empty box brings back the full list, and
			// clearing arr_sort here is what sends taps back to the shop_temp branch.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int textlength = edsearch.getText().length();
				itla_search.clear();
				arr_sort.clear();
				shop_temp1.clear();
		    	if(textlength > 0) {
		            for(int i = 0; i < shop_temp.size(); i++) {
		            	// A name shorter than the query cannot contain it, so it is skipped before
		            	// the case-insensitive contains test.
		            	if(textlength <= shop_temp.get(i).toString().length()) {
			                if(shop_temp.get(i).toString().toLowerCase().indexOf(edsearch.getText().toString().toLowerCase()) > -1) {
			                	arr_sort.add(shop_temp.get(i).toString());
			                }
		                }
		            }
		            // Also matches the field at offset 2 of each record, storing that record's
		            // name (offset 0). A shop can end up listed twice when both fields match.
		            for(int o = 2;o < shoplist.size();o+=5) {
		            	if(textlength <= shoplist.get(o).toString().length()) {
			                if(shoplist.get(o).toString().toLowerCase().indexOf(edsearch.getText().toString().toLowerCase()) > -1) {
			                	arr_sort.add(shoplist.get(o-2).toString());
			                }
		                }
		            }
		            // Each stored name is looked up again in shoplist to get its floor icon.
		            // shop_temp1 gets the name of each row, so a name found in several records
		            // keeps the rows and the names in step.
		            for(int x = 0;x < arr_sort.size();x++) {
		            	for(int a = 0;a < shoplist.size();a+=5) {
		            		if(shoplist.get(a).toString().equals(arr_sort.get(x))) {
		            			if(shoplist.get(a + 1).toString().indexOf("G-") > -1) {
			            			itla_search.addItem(new TMIconifiedText(
			    							"\n"+shoplist.get(a).toString()+"\n",groundIcon));
			            			shop_temp1.add(shoplist.get(a).toString());
			            		} else if(shoplist.get(a + 1).toString().indexOf("1-") > -1) {
			            			itla_search.addItem(new TMIconifiedText(
			    							"\n"+shoplist.get(a).toString()+"\n",firstFloorIcon));
			            			shop_temp1.add(shoplist.get(a).toString());
			            		} else if(shoplist.get(a + 1).toString().indexOf("2-") > -1) {
			            			itla_search.addItem(new TMIconifiedText(
			    							"\n"+shoplist.get(a).toString()+"\n",secondFloorIcon));
			            			shop_temp1.add(shoplist.get(a).toString());
			            		} else if(shoplist.get(a + 1).toString().indexOf("3-") > -1) {
			            			itla_search.addItem(new TMIconifiedText(
			    							"\n"+shoplist.get(a).toString()+"\n",thirdFloorIcon));
			            			shop_temp1.add(shoplist.get(a).toString());
			            		} else if(shoplist.get(a + 1).toString().indexOf("4-") > -1) {
			            			itla_search.addItem(new TMIconifiedText(
			    							"\n"+shoplist.get(a).toString()+"\n",fourthFloorIcon));
			            			shop_temp1.add(shoplist.get(a).toString());
			            		} else if(shoplist.get(a + 1).toString().indexOf("5-") > -1) {
			            			itla_search.addItem(new TMIconifiedText(
			    							"\n"+shoplist.get(a).toString()+"\n",fifthFloorIcon));
			            			shop_temp1.add(shoplist.get(a).toString());
			            		}
		            		}
		            	}
		            }
		            // Shown even when nothing matched. Taps are then read from shop_temp1, which
		            // holds the name of each row.
		            setListAdapter(itla_search);
		            /* Run Garbage Collector */
		            System.gc();
		        } else {
		        	shop_temp1.clear();
		        	setListAdapter(itla_all);
		        	/* Run Garbage Collector */
		        	System.gc();
		        }
			}
        });
    }
    /* Shows the list once the loading thread is done */
    private Handler handler1 = new Handler() {
        // Created on the UI thread, so this runs there and may touch the views and the adapter.
        // The loading dialog is closed first on every message.
        public void handleMessage(Message msg) {
			/* Close the loading Dialog */
			dialog.dismiss();
			if(msg.getData().getString("result").equals("done")) {
				setListAdapter(itla_all);
				// 0 is View.VISIBLE.
				edsearch.setVisibility(View.VISIBLE);
				lv.setVisibility(View.VISIBLE);
				alertbox = new AlertDialog.Builder(TakeMeThereList.this);
				alertbox.setTitle("Info!");
				alertbox.setMessage("Please choose the shop that is closest to you!");
				alertbox.setNeutralButton("OK", null);
				alertbox.show();
			}
        }
    };
    
    /* This Method is used to initialize the floor 
     * icon set */
    public void readyImage() {
    	/* Ground floor icon */
    	g();
    	/* First floor icon */
    	ff();
    	/* Second floor icon */
    	l2();
    	/* Third floor icon */
    	l3();
    	/* Fourth floor icon */
    	l4();
    	/* Fifth floor icon */
    	l5();
    }
    
    /* This Method is used for ground image 
   	 * set used for takemethere list */
    public void g() {
    	/* Read the ground image */
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),R.drawable.g_small);
		/* Get width and height of the image */
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		/* Set the scaling image */
		int newWidth = 50;
		int newHeight = 50;
		/* Calculate the scaling */
		float scaleWidth = ((float)newWidth) / width;
		float scaleHeight = ((float)newHeight) / height;
		/* Use Matrix to scale images */
		Matrix matrix = new Matrix();
		// The icon is stretched to exactly 50x50 whatever its shape. Example: a 100x80 source gets
		// scales 0.5 and 0.625. The same steps are used by ff, l2, l3, l4 and l5.
		matrix.postScale(scaleWidth, scaleHeight);
		/* Use to create new image with new size */
		groundIcon = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,matrix, true);
    }
    
    /* This Method is used for second floor image 
   	 * set used for takemethere list */
    public void l2() {
    	/* Read the second floor image */
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),R.drawable.l2_small);
		/* Get width and height of the image */
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		/* Set the scaling image */
		int newWidth = 50;
		int newHeight = 50;
		/* Calculate the scaling */
		float scaleWidth = ((float)newWidth) / width;
		float scaleHeight = ((float)newHeight) / height;
		/* Use Matrix to scale images */
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		/* Use to create new image with new size */
		secondFloorIcon = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,matrix, true);
    }
    
    /* This Method is used for third floor image 
   	 * set used for takemethere list */
    public void l3() {
    	/* Read the third floor image */
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),R.drawable.l3_small);
		/* Get width and height of the image */
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		/* Set the scaling image */
		int newWidth = 50;
		int newHeight = 50;
		/* Calculate the scaling */
		float scaleWidth = ((float)newWidth) / width;
		float scaleHeight = ((float)newHeight) / height;
		/* Use Matrix to scale images */
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		/* Use to create new image with new size */
		thirdFloorIcon = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,matrix, true);
    }
    
    /* This Method is used for fourth floor image 
   	 * set used for takemethere list */
    public void l4() {
    	/* Read the fourth floor image */
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),R.drawable.l4_small);
		/* Get width and height of the image */
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		/* Set the scaling image */
		int newWidth = 50;
		int newHeight = 50;
		/* Calculate the scaling */
		float scaleWidth = ((float)newWidth) / width;
		float scaleHeight = ((float)newHeight) / height;
		/* Use Matrix to scale images */
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		/* Use to create new image with new size */
		fourthFloorIcon = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,matrix, true);
    }
    
    /* This Method is used for fifth floor image 
   	 * set used for takemethere list */
    public void l5() {
    	/* Read the fifth floor image */
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),R.drawable.l5_small);
		/* Get width and height of the image */
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		/* Set the scaling image */
		int newWidth = 50;
		int newHeight = 50;
		/* Calculate the scaling */
		float scaleWidth = ((float)newWidth) / width;
		float scaleHeight = ((float)newHeight) / height;
		/* Use Matrix to scale images */
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		/* Use to create new image with new size */
		fifthFloorIcon = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,matrix, true);
    }
    
    /* This Method is used for first floor image 
   	 * set used for takemethere list */
    public void ff() {
    	/* Read the first floor image */
		Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),R.drawable.ff_small);
		/* Get width and height of the image */
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		/* Set the scaling image */
		int newWidth = 50;
		int newHeight = 50;
		/* Calculate the scaling */
		float scaleWidth = ((float)newWidth) / width;
		float scaleHeight = ((float)newHeight) / height;
		/* Use Matrix to scale images */
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		/* Use to create new image with new size */
		firstFloorIcon = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,matrix, true);
    }
	
	/**
	 * Item ids 0 and 1 are the ones MenuChoice switches on.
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
	 * Item 0 (Quit) writes back the screen-off timeout stored in t_TimeOut, empties that table and
	 * returns -3 to the caller. Item 1 (Cancel) only consumes the selection.
	 */
	private boolean MenuChoice(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				DatabaseWork dbwa = new DatabaseWork();
        		dbwa.startDB(this, MY_DATABASE_NAME);
        		Cursor c2 = dbwa.readDB(MY_DATABASE_TABLE4);
        		int numtemp = 0;
        		if(c2.getCount() != 0) {
        			c2.moveToFirst();
        			// The oldtime column must hold a whole number, or parseInt throws. An empty
        			// table leaves numtemp at 0, and then nothing is written.
        			numtemp = Integer.parseInt(c2.getString(c2.getColumnIndex("oldtime")));
        		}
        		c2.close();
        		dbwa.executeSQL("DELETE FROM t_TimeOut");
        		dbwa.closeDB();
        		// Writing Settings.System needs the WRITE_SETTINGS permission.
        		if (numtemp != 0)
        		Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, numtemp); 
				setResult(-3);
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
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// == compares references, so this branch runs only when mode holds the literal "take"
			// itself.
			if(mode == "take") {
				/* Hide soft key If exist. */
		        InputMethodManager imm = (InputMethodManager)getSystemService(
		        		Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);
				/* Run Garbage Collector */
				System.gc();
				setResult(2);
				mode = "";
			} else {
				Log.d("this","Back Button Pressed");
				coord = "";
				shoplist.clear();
				shop_temp.clear();
				shop_temp1.clear();
				/* Run Garbage Collector */
				System.gc();
				finish();
			}
		}
		// super is called in both branches, so the default Back handling still runs.
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Turns the tapped shop into floor directions for TakeMeThere. When a search is active
     * (arr_sort not empty), the position indexes shop_temp1, the name of each search row; otherwise
     * it indexes shop_temp, which follows the row order of the full list.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	String orilevel,selectlevel,coord_new = null,info,updown,ok;
    	if(arr_sort.size() > 0) {
    		orilevel = null;
    		selectlevel = null;
    		// location (the target's) must contain one of the floor markers (any case); otherwise
    		// selectlevel stays null and no row of the table below matches.
    		if(location.toLowerCase().indexOf("g-") > -1) {
    			selectlevel = "GL";
    		} else if(location.toLowerCase().indexOf("1-") > -1) {
    			selectlevel = "FF";
    		} else if(location.toLowerCase().indexOf("2-") > -1) {
    			selectlevel = "SL";
    		} else if(location.toLowerCase().indexOf("3-") > -1) {
    			selectlevel = "TL";
    		} else if(location.toLowerCase().indexOf("4-") > -1) {
    			selectlevel = "FL";
    		} else if(location.toLowerCase().indexOf("5-") > -1) {
    			selectlevel = "5L";
    		}
        	// If names repeat in shoplist, the last matching record wins. Field offset 3 of the
        	// record is passed on as the new coordinate.
        	for(int x = 0;x < shoplist.size();x+=5) {
        		if(shoplist.get(x).toString().equalsIgnoreCase(shop_temp1.get(position).toString())) {
        			if(shoplist.get(x+1).toString().toLowerCase().indexOf("g-") > -1) {
        				orilevel = "GL";
        				coord_new = shoplist.get(x+3).toString();
        			} else if(shoplist.get(x+1).toString().toLowerCase().indexOf("1-") > -1) {
        				orilevel = "FF";
        				coord_new = shoplist.get(x+3).toString();
        			} else if(shoplist.get(x+1).toString().toLowerCase().indexOf("2-") > -1) {
        				orilevel = "SL";
        				coord_new = shoplist.get(x+3).toString();
        			} else if(shoplist.get(x+1).toString().toLowerCase().indexOf("3-") > -1) {
        				orilevel = "TL";
        				coord_new = shoplist.get(x+3).toString();
        			} else if(shoplist.get(x+1).toString().toLowerCase().indexOf("4-") > -1) {
        				orilevel = "FL";
        				coord_new = shoplist.get(x+3).toString();
        			} else if(shoplist.get(x+1).toString().toLowerCase().indexOf("5-") > -1) {
        				orilevel = "5L";
        				coord_new = shoplist.get(x+3).toString();
        			}
        		}
        	}
        	// info is the number of floors from orilevel (the picked shop's, where the user is) to
        	// selectlevel (the target's), counting GL as 0 up to 5L as 5; updown is "above" when the
        	// target is higher. Example: from FF (1) to FL (4) gives info "3" and updown "above".
        	info = null;
        	updown = null;
        	ok = null;
        	// orilevel and selectlevel only ever hold the string literals set above, and Java
        	// interns those, so the == tests below work. A level built at runtime would never
        	// match them. Same floor gives ok "true" with null info and updown.
        	if(orilevel.equals(selectlevel)) {
        		info = null;
        		updown = null;
        		ok = "true";
        	} else if(orilevel == "GL" && selectlevel == "FF") {
        		info = "1";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "GL" && selectlevel == "SL") {
        		info = "2";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "GL" && selectlevel == "TL") {
        		info = "3";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "GL" && selectlevel == "FL") {
        		info = "4";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "GL" && selectlevel == "5L") {
        		info = "5";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "FF" && selectlevel == "GL") {
        		info = "1";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "FF" && selectlevel == "SL") {
        		info = "1";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "FF" && selectlevel == "TL") {
        		info = "2";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "FF" && selectlevel == "FL") {
        		info = "3";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "FF" && selectlevel == "5L") {
        		info = "4";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "SL" && selectlevel == "GL") {
        		info = "2";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "SL" && selectlevel == "FF") {
        		info = "1";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "SL" && selectlevel == "TL") {
        		info = "1";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "SL" && selectlevel == "FL") {
        		info = "2";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "SL" && selectlevel == "5L") {
        		info = "3";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "TL" && selectlevel == "GL") {
        		info = "3";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "TL" && selectlevel == "FF") {
        		info = "2";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "TL" && selectlevel == "SL") {
        		info = "1";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "TL" && selectlevel == "FL") {
        		info = "1";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "TL" && selectlevel == "5L") {
        		info = "2";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "FL" && selectlevel == "GL") {
        		info = "4";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "FL" && selectlevel == "FF") {
        		info = "3";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "FL" && selectlevel == "SL") {
        		info = "2";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "FL" && selectlevel == "TL") {
        		info = "1";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "FL" && selectlevel == "5L") {
        		info = "1";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "5L" && selectlevel == "GL") {
        		info = "5";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "5L" && selectlevel == "FF") {
        		info = "4";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "5L" && selectlevel == "SL") {
        		info = "3";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "5L" && selectlevel == "TL") {
        		info = "2";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "5L" && selectlevel == "FL") {
        		info = "1";
        		updown = "below";
        		ok = "false";
        	}
        	/* Create intent for takemethere */
			Intent intent = new Intent(this,TakeMeThere.class);
			/* Put the key extras to the intent */
			intent.putExtra("key",orilevel);
			// info and updown are null when the shop is on the same floor as location.
			intent.putExtra("info",info);
			intent.putExtra("coord",coord);
			intent.putExtra("shop",shop);
			intent.putExtra("newcoord",coord_new);
			intent.putExtra("updown",updown);
			intent.putExtra("ok",ok);
			/* Run Garbage Collector */
			System.gc();
			/* Start takemethere activity */
			startActivityForResult(intent,0);
    		// This activity closes as TakeMeThere starts. The keyboard is then hidden and the
    		// search box removed while the window is going away.
    		finish();
    		/* Hide soft key If exist. */
	        InputMethodManager imm = (InputMethodManager)getSystemService(
	        		Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);
	        edsearch.setVisibility(View.GONE);
	        System.out.println("1" + orilevel);
	        System.out.println("1" + selectlevel);
    	} else {
    		orilevel = null;
    		selectlevel = null;
    		if(location.toLowerCase().indexOf("g-") > -1) {
    			selectlevel = "GL";
    		} else if(location.toLowerCase().indexOf("1-") > -1) {
    			selectlevel = "FF";
    		} else if(location.toLowerCase().indexOf("2-") > -1) {
    			selectlevel = "SL";
    		} else if(location.toLowerCase().indexOf("3-") > -1) {
    			selectlevel = "TL";
    		} else if(location.toLowerCase().indexOf("4-") > -1) {
    			selectlevel = "FL";
    		} else if(location.toLowerCase().indexOf("5-") > -1) {
    			selectlevel = "5L";
    		}
    		for(int x = 0;x < shoplist.size();x+=5) {
        		// position comes from the full list, whose rows were added in shop_temp order, so
        		// this index matches the row tapped.
        		if(shoplist.get(x).toString().equalsIgnoreCase(shop_temp.get(position).toString())) {
        			if(shoplist.get(x+1).toString().toLowerCase().indexOf("g-") > -1) {
        				orilevel = "GL";
        				coord_new = shoplist.get(x+3).toString();
        			} else if(shoplist.get(x+1).toString().toLowerCase().indexOf("1-") > -1) {
        				orilevel = "FF";
        				coord_new = shoplist.get(x+3).toString();
        			} else if(shoplist.get(x+1).toString().toLowerCase().indexOf("2-") > -1) {
        				orilevel = "SL";
        				coord_new = shoplist.get(x+3).toString();
        			} else if(shoplist.get(x+1).toString().toLowerCase().indexOf("3-") > -1) {
        				orilevel = "TL";
        				coord_new = shoplist.get(x+3).toString();
        			} else if(shoplist.get(x+1).toString().toLowerCase().indexOf("4-") > -1) {
        				orilevel = "FL";
        				coord_new = shoplist.get(x+3).toString();
        			} else if(shoplist.get(x+1).toString().toLowerCase().indexOf("5-") > -1) {
        				orilevel = "5L";
        				coord_new = shoplist.get(x+3).toString();
        			}
        		}
        	}
        	info = null;
        	updown = null;
        	ok = null;
        	if(orilevel.equals(selectlevel)) {
        		info = null;
        		updown = null;
        		ok = "true";
        	} else if(orilevel == "GL" && selectlevel == "FF") {
        		info = "1";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "GL" && selectlevel == "SL") {
        		info = "2";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "GL" && selectlevel == "TL") {
        		info = "3";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "GL" && selectlevel == "FL") {
        		info = "4";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "GL" && selectlevel == "5L") {
        		info = "5";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "FF" && selectlevel == "GL") {
        		info = "1";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "FF" && selectlevel == "SL") {
        		info = "1";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "FF" && selectlevel == "TL") {
        		info = "2";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "FF" && selectlevel == "FL") {
        		info = "3";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "FF" && selectlevel == "5L") {
        		info = "4";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "SL" && selectlevel == "GL") {
        		info = "2";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "SL" && selectlevel == "FF") {
        		info = "1";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "SL" && selectlevel == "TL") {
        		info = "1";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "SL" && selectlevel == "FL") {
        		info = "2";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "SL" && selectlevel == "5L") {
        		info = "3";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "TL" && selectlevel == "GL") {
        		info = "3";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "TL" && selectlevel == "FF") {
        		info = "2";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "TL" && selectlevel == "SL") {
        		info = "1";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "TL" && selectlevel == "FL") {
        		info = "1";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "TL" && selectlevel == "5L") {
        		info = "2";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "FL" && selectlevel == "GL") {
        		info = "4";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "FL" && selectlevel == "FF") {
        		info = "3";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "FL" && selectlevel == "SL") {
        		info = "2";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "FL" && selectlevel == "TL") {
        		info = "1";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "FL" && selectlevel == "5L") {
        		info = "1";
        		updown = "above";
        		ok = "false";
        	} else if(orilevel == "5L" && selectlevel == "GL") {
        		info = "5";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "5L" && selectlevel == "FF") {
        		info = "4";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "5L" && selectlevel == "SL") {
        		info = "3";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "5L" && selectlevel == "TL") {
        		info = "2";
        		updown = "below";
        		ok = "false";
        	} else if(orilevel == "5L" && selectlevel == "FL") {
        		info = "1";
        		updown = "below";
        		ok = "false";
        	}
        	/* Create intent for takemethere */
			Intent intent = new Intent(this,TakeMeThere.class);
			/* Put the key extras to the intent */
			intent.putExtra("key",orilevel);
			intent.putExtra("info",info);
			intent.putExtra("coord",coord);
			intent.putExtra("shop",shop);
			intent.putExtra("newcoord",coord_new);
			intent.putExtra("updown",updown);
			intent.putExtra("ok",ok);
			/* Run Garbage Collector */
			System.gc();
			/* Start takemethere activity */
			startActivityForResult(intent,0);
    		finish();
    		/* Hide soft key If exist. */
	        InputMethodManager imm = (InputMethodManager)getSystemService(
	        		Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(edsearch.getWindowToken(), 0);
	        edsearch.setVisibility(View.GONE);
	        System.out.println("2" + orilevel);
	        System.out.println("2" + selectlevel);
    	}
    }
    
    protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("request " + requestCode);
		System.out.println("result " + resultCode);
		// RESULT_OK closes this list as well. Result 1 is passed up as -3, the same code the Quit
		// menu returns.
		if (resultCode == Activity.RESULT_OK) {
			/* Run Garbage Collector */
			System.gc();
			finish();
		} else if (resultCode == 1) {
			/* Run Garbage Collector */
			System.gc();
			setResult(-3);
			finish();
		}
    }
	
    /* This Method is used to load the 
     * category for mall */
	public Vector loadComplexCategory() throws FileNotFoundException {
		// Reads mallcategory.txt into one trimmed Vector entry per line. On an IOException the
		// lines read so far are returned.
		Vector temp = new Vector();
		String dir = getFilesDir().toString();
		File file = new File(dir + "/mallcategory.txt");
		FileInputStream is = new FileInputStream(file);
		StringBuffer data = new StringBuffer();

		if (is != null) {
			try {
				while (true) {
					// Each byte is read as one char, so only single-byte text reads as written;
					// every newline ends an entry.
					int ch = is.read();

					if (ch == -1)
						break;

					if (ch == '\n') {
						temp.addElement(data.toString().trim());
						data.delete(0, data.length());
					} else {
						data.append((char) ch);
					}
				}
				// Keeps a last line that has no trailing newline.
				if (data.length() != 0)
					temp.addElement(data.toString().trim());
				is.close();
			} catch (IOException e) {
				System.out.println("Error " + e);
			}
		}
		return temp;
	}
	
	/* This Method is used to load the 
     * shop of each category for mall */
	public Vector loadComplexShop() throws FileNotFoundException {
		// Reads mallshop.txt from app-private storage into one flat Vector of fields. A missing
		// file throws to the caller, which then keeps the empty list.
		Vector lines = new Vector();
		Vector temp = new Vector();
		int loop = 0;
		String dir = getFilesDir().toString();
		File file = new File(dir + "/mallshop.txt");
		FileInputStream is = new FileInputStream(file);
		StringBuffer data = new StringBuffer();

		if (is != null) {
			try {
				while (true) {
					int ch = is.read();
					if (ch == -1)
						break;
					// Every field, the last one included, must end with '|'. Text after the final
					// '|' is dropped, and fields only group into fives when each is closed this
					// way.
					if (ch == '|') {
						temp.addElement(data.toString().trim());
						data.delete(0, data.length());
						loop++;
					} else if (ch == '\n') {
						/* Line breaks are skipped */
					} else {
						// Each byte becomes one char, so only single-byte text reads as written.
						data.append((char) ch);
					}
				}
				is.close();
			} catch (IOException e) {
				System.out.println("Error " + e);
			}
		}
		// On an IOException the fields read so far are still returned.
		return temp;
	}
}
