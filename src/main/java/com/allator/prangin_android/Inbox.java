/*
 * Shows a list of stored promotion messages and a detail panel for one message at a time, all read
 * from the UserBD database through DatabaseWork. onCreate wires the buttons and the long-press
 * dialog, sets data from whether t_List has rows, and calls loading, which fills the list from
 * t_List in Position order. A tap, or VIEW in the long-press dialog, hides the list and fills the
 * detail panel from the t_Users row for that position; previous and next then step through
 * positions with wrap-around. The fields status, click and data hold the screen state: status
 * decides what the back button does, and click with data choose both the inflated options menu and
 * the actions MenuChoice runs. Deleting an entry removes its Position from both tables, renumbers
 * the rest and restarts the activity to rebuild the list.
 */
package com.allator.prangin_android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * ListActivity supplies the ListView returned by getListView and the onListItemClick callback that
 * opens the detail panel.
 */
public class Inbox extends ListActivity {

    /**
     * Holds either "list" or "description"; every back-button listener reads it to choose between
     * leaving this screen and returning from the detail panel to the list.
     */
    String status = "list";
    MenuInflater inflater;
    ImageView iv;
    TextView title, content, valid;
    Button btnback, btnbookmark, btnmainmenu, btnnext, btnprevious;
    RelativeLayout sv;
    /**
     * listCursor holds the t_List rows only while loading runs; detailCursor holds the t_Users row
     * being shown in the detail panel.
     */
    Cursor listCursor, detailCursor;
    String listtitle;
    IconifiedTextListAdapter itla;
    ListView list;
    byte[] imageBytes;
    /**
     * Both t_Users and t_List are keyed by a Position column that the code treats as equal to the
     * list index, so the two tables must keep the same numbering.
     */
    private final String MY_DATABASE_NAME = "UserBD";
    private final String MY_DATABASE_TABLE = "t_Users";
    private final String MY_DATABASE_TABLE1 = "t_List";
    /**
     * Holds the saved screen-off timeout in an oldtime column; each Quit branch reads it, restores
     * it and then empties the table.
     */
    private final String MY_DATABASE_TABLE4 = "t_TimeOut";
    /**
     * Shared connection used by loading, by the VIEW choice and by every detail view; each use
     * calls startDB first and closeDB before it finishes.
     */
    DatabaseWork dbw = new DatabaseWork();
    /**
     * Index of the entry shown in the detail panel; onListItemClick and VIEW set it, previous and
     * next move it, and the menu's Delete removes the row with this Position.
     */
    int position;
    String mode = null;

    /**
     * click is true while a detail is on screen, and data is false when t_List had no rows at
     * startup; the pair selects the menu and the MenuChoice branch.
     */
    boolean click = false;
    boolean data = true;
    boolean menuclick = false;

    /**
     * Order matters here: views and itla must exist before initListView and loading use them, and
     * the row count of t_List must be known so the empty-inbox menu is chosen.
     */
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        // requestWindowFeature must run before setContentView, or Android rejects the request once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.inbox);

        btnback = (Button) findViewById(R.id.btn_back);
        btnmainmenu = (Button) findViewById(R.id.btn_mainmenu);
        sv = (RelativeLayout) findViewById(R.id.ScrollView02);
        iv = (ImageView) findViewById(R.id.imgview);
        title = (TextView) findViewById(R.id.inbox_txttitle);
        content = (TextView) findViewById(R.id.inbox_txtcontent);
        valid = (TextView) findViewById(R.id.inbox_txtvalid);
        btnnext = (Button) findViewById(R.id.btn_next);
        btnprevious = (Button) findViewById(R.id.btn_previous);
        // Starts empty; loading adds one item per t_List row and sets it as the list adapter.
        itla = new IconifiedTextListAdapter(this);
        list = getListView();

        btnMainMenu();

        // In list state this leaves for AllaTor_Pyramid and finishes; in description state it
        // swaps the detail panel back to the list and resets click and data so the list-state menu
        // returns.
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (status == "list") {
                    Intent mainIntent = new Intent(Inbox.this, AllaTor_Pyramid.class);
                    Inbox.this.startActivity(mainIntent);
                    Inbox.this.finish();
                } else if (status == "description") {
                    //Back to an adapter
                    sv.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                    click = false;
                    data = true;
                    status = "list";
                }
            }
        });

        // Swaps the button drawable on press and release; returning false leaves the event
        // unconsumed so the click listener still fires.
        btnback.setOnTouchListener(new View.OnTouchListener() {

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

        initListView();

        // A separate DatabaseWork is opened only to count the rows of t_List before loading runs.
        DatabaseWork dbw2 = new DatabaseWork();
        dbw2.startDB(this, MY_DATABASE_NAME);
        Cursor cc1 = dbw2.readDB(MY_DATABASE_TABLE1);

        // Zero rows sets data to false, so onPrepareOptionsMenu inflates menufile2 and MenuChoice
        // only handles Quit and Cancel.
        if (cc1.getCount() < 1) {
            data = false;
        }
        cc1.close();
        dbw2.closeDB();
        loading();
    }

    /**
     * Registers the long-press dialog, which offers a second way to view or delete an entry
     * without tapping it.
     */
    private void initListView() {

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int x, long id) {

                // The pressed list index is used directly as the Position value in SQL, which
                // relies on rows being numbered 0, 1, 2 and so on in list order, as loading shows
                // them and the renumbering below keeps them.
                final int num = x;

                AlertDialog.Builder builder = new AlertDialog.Builder(Inbox.this);
                // Dialog indexes are 0 for VIEW and 1 for DELETE; CANCEL has no branch, so
                // choosing it only closes the dialog.
                CharSequence choice[] = new CharSequence[]{"VIEW", "DELETE", "CANCEL"};
                builder.setItems(choice, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {

                            //Click View

                            try {
                                dbw.startDB(Inbox.this, MY_DATABASE_NAME);
                                //details

                                detailCursor = dbw.readDBclick(MY_DATABASE_TABLE, num);

                                // State is set before the row is read, so the back button and the
                                // menu switch to detail behaviour for this entry.
                                status = "description";
                                click = true;
                                Inbox.this.position = num; // the menu's Delete removes the entry on screen

                                if (detailCursor != null) {
                                    if (detailCursor.moveToFirst()) {

                                        // The blob length chooses what is shown; a length of 1
                                        // hides both the image and the validity line, and any
                                        // length not matched below shows both.
                                        byte[] bb1 = detailCursor.getBlob(detailCursor.getColumnIndex("Image"));
                                        String ptitle = detailCursor.getString(dbw.getIndex("PromoTitle"));
                                        String pcontent = detailCursor.getString(dbw.getIndex("PromoContent"));
                                        // Carriage returns are stripped, so "a\r\nb" becomes
                                        // "a\nb" in the text view.
                                        pcontent = pcontent.replace("\r", "");
                                        String psdate = detailCursor.getString(dbw.getIndex("DateStart"));
                                        String pedate = detailCursor.getString(dbw.getIndex("DateEnd"));
                                        // Produces text of the form "Valid Period: <DateStart> to
                                        // <DateEnd>" from the two column values as stored.
                                        String pdate = "Valid Period: " + psdate
                                                + " to " + pedate;

                                        // images of these exact sizes are hidden, the validity line stays
                                        if (bb1.length == 2364 || bb1.length == 1876 || bb1.length == 2691) {
                                            iv.setVisibility(View.GONE);
                                            valid.setVisibility(View.VISIBLE);
                                        } else if (bb1.length == 1) {
                                            iv.setVisibility(View.GONE);
                                            valid.setVisibility(View.GONE);
                                        } else {
                                            iv.setVisibility(View.VISIBLE);
                                            valid.setVisibility(View.VISIBLE);
                                        }

                                        // display content
                                        list.setVisibility(View.GONE);
                                        sv.setVisibility(View.VISIBLE);
                                        title.setText(ptitle);
                                        // Unlike the tap, previous and next paths, this path shows
                                        // PromoContent without splitting out a coupon id at
                                        // ":--:".
                                        content.setText(pcontent);
                                        valid.setText(pdate);
                                        //create drawable from bytearray
                                        BitmapDrawable bmd = new BitmapDrawable(BitmapFactory.decodeByteArray(bb1, 0, bb1.length));
                                        iv.setBackgroundDrawable(bmd);

                                        dbw.closeDB();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (dbw.db != null) {
                                    dbw.closeDB();
                                    detailCursor.close();
                                }
                            }

                            // Replaces the back listeners with ones of the same behaviour, which
                            // read status at click time and so now return to the list.
                            btnback.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (status == "list") {
                                        Intent mainIntent = new Intent(Inbox.this, AllaTor_Pyramid.class);
                                        Inbox.this.startActivity(mainIntent);
                                        Inbox.this.finish();
                                    } else if (status == "description") {
                                        //Back to an adapter
                                        sv.setVisibility(View.GONE);
                                        list.setVisibility(View.VISIBLE);
                                        click = false;
                                        data = true;
                                        status = "list";
                                    }
                                }
                            });

                            btnback.setOnTouchListener(new View.OnTouchListener() {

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

                        } else if (which == 1) {

                            //Click delete

                            DatabaseWork dbw1 = new DatabaseWork();
                            // Deletion runs in three steps: remove the Position from both tables,
                            // renumber the rows that remain so positions stay contiguous, and
                            // restart the activity.
                            dbw1.startDB(Inbox.this, MY_DATABASE_NAME);

                            // Ordered by Position, this cursor supplies the old position values
                            // that the loop below rewrites.
                            Cursor cur1 = dbw1.readDBorder(MY_DATABASE_TABLE1, "Position");

                            // The Position value is written into the SQL as a quoted string
                            // literal, in the same form the renumbering statements use.
                            String sql = "DELETE FROM " + MY_DATABASE_TABLE + " WHERE Position = '" + num + "'";
                            dbw1.executeSQL(sql);

                            String sql1 = "DELETE FROM " + MY_DATABASE_TABLE1 + " WHERE Position = '" + num + "'";
                            dbw1.executeSQL(sql1);

                            DatabaseWork dbw2 = new DatabaseWork();
                            dbw2.startDB(Inbox.this, MY_DATABASE_NAME);

                            // Opened on a second connection only for its row count, which sets how
                            // many times the loop runs.
                            Cursor cur = dbw2.readDB(MY_DATABASE_TABLE1);

                            cur1.moveToFirst();

                            // renumber the remaining entries
                            for (int s = 0; s < cur.getCount(); s++) {


                                int num1 = cur1.getInt(cur1.getColumnIndex("Position"));

                                System.out.println("num1 = " + num1);
                                System.out.println("num = " + num);

                                if (num1 != num) {

                                    String sql4 = "UPDATE " + MY_DATABASE_TABLE1 + " SET Position = '" + s + "' WHERE Position = '" + num1 + "'";
                                    dbw1.executeSQL(sql4);

                                    String sql5 = "UPDATE " + MY_DATABASE_TABLE + " SET Position = '" + s + "' WHERE Position = '" + num1 + "'";
                                    dbw1.executeSQL(sql5);
                                }

                                cur1.moveToNext();
                            }

                            cur.close();
                            cur1.close();
                            dbw1.closeDB();
                            dbw2.closeDB();

                            // Restarting Inbox makes onCreate reload the list from the renumbered
                            // tables and recount t_List for the data flag.
                            Intent mainIntent = new Intent(Inbox.this, Inbox.class);
                            Inbox.this.startActivity(mainIntent);
                            Inbox.this.finish();

                        }
                    }
                });
                builder.show();
                // Returns true, so the long press is consumed and no tap follows it.
                return true;
            }
        });

    }

    private void CreateMenu(android.view.Menu menu) {
        menu.setQwertyMode(true);
        menu.clear();

        if (click == false && data == true) {
            menu.add(0, 0, 0, "Clear All");
            menu.add(0, 1, 1, "Quit");
            menu.add(0, 2, 2, "Cancel");
        } else if (click == true && data == true) {
            menu.add(0, 0, 0, "Delete");
            menu.add(0, 1, 1, "Quit");
            menu.add(0, 2, 2, "Cancel");
        } else if (click == false && data == false) {
            menu.add(0, 0, 0, "Quit");
            menu.add(0, 1, 1, "Cancel");
        }
    }

    /**
     * Dispatches first on the click and data state and then on the item id from the inflated menu
     * XML; an id the current state does not handle, and the state of click true with data false,
     * fall through to return false.
     */
    private boolean MenuChoice(final MenuItem item) {

        if (click == false && data == true) {

            switch (item.getItemId()) {
                case R.id.clear_all:

                    // Empties both t_Users and t_List and restarts, so the new onCreate finds no
                    // rows, sets data to false and offers only Quit and Cancel.
                    DatabaseWork dbw1 = new DatabaseWork();
                    dbw1.startDB(this, MY_DATABASE_NAME);

                    String sql = "DELETE FROM " + MY_DATABASE_TABLE;
                    dbw1.executeSQL(sql);

                    String sql1 = "DELETE FROM " + MY_DATABASE_TABLE1;
                    dbw1.executeSQL(sql1);

                    dbw1.closeDB();

                    Intent mainIntent = new Intent(Inbox.this, Inbox.class);
                    Inbox.this.startActivity(mainIntent);
                    Inbox.this.finish();

                    return true;

                case R.id.quit:

                    // Reads the first t_TimeOut row; a non-numeric oldtime makes parseInt throw
                    // before the table is cleared.
                    DatabaseWork dbwa = new DatabaseWork();
                    dbwa.startDB(Inbox.this, MY_DATABASE_NAME);
                    Cursor c2 = dbwa.readDB(MY_DATABASE_TABLE4);
                    int numtemp = 0;

                    // With no saved row, numtemp stays 0 and the screen timeout is left as it is.
                    if (c2.getCount() != 0) {
                        c2.moveToFirst();
                        String olddd = c2.getString(c2.getColumnIndex("oldtime"));
                        numtemp = Integer.parseInt(olddd);
                    }

                    c2.close();
                    // The saved timeout row is removed whether or not one was found, so a later
                    // Quit finds nothing to restore.
                    dbwa.executeSQL("DELETE FROM " + MY_DATABASE_TABLE4);
                    dbwa.closeDB();

                    // restore the screen timeout saved before the app changed it
                    if (numtemp != 0)
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, numtemp);

                    // System.exit ends the whole process at once rather than only finishing this
                    // activity, so the return below does not run.
                    System.exit(0);

                    return true;

                case R.id.cancel:

                    return true;

            }
        } else if (click == true && data == true) {

            switch (item.getItemId()) {
                // Uses the field position, so it deletes whatever entry is on screen, including
                // one reached with previous or next rather than the one first tapped.
                case R.id.delete:

                    DatabaseWork dbw1 = new DatabaseWork();
                    dbw1.startDB(this, MY_DATABASE_NAME);

                    // Same three-step delete and renumbering as the long-press DELETE, keyed by
                    // position instead of the pressed index.
                    Cursor cur1 = dbw1.readDBorder(MY_DATABASE_TABLE1, "Position");

                    String sql = "DELETE FROM " + MY_DATABASE_TABLE + " WHERE Position = '" + position + "'";
                    dbw1.executeSQL(sql);

                    String sql1 = "DELETE FROM " + MY_DATABASE_TABLE1 + " WHERE Position = '" + position + "'";
                    dbw1.executeSQL(sql1);

                    DatabaseWork dbw2 = new DatabaseWork();
                    dbw2.startDB(this, MY_DATABASE_NAME);

                    Cursor cur = dbw2.readDB(MY_DATABASE_TABLE1);

                    cur1.moveToFirst();

                    // renumber the remaining entries
                    for (int s = 0; s < cur.getCount(); s++) {


                        int num1 = cur1.getInt(cur1.getColumnIndex("Position"));

                        System.out.println("num1 = " + num1);
                        System.out.println("num = " + position);

                        // Skips a row still holding the deleted Position; every other row gets the
                        // index s, as in the long-press renumbering.
                        if (num1 != position) {

                            String sql4 = "UPDATE " + MY_DATABASE_TABLE1 + " SET Position = '" + s + "' WHERE Position = '" + num1 + "'";
                            dbw1.executeSQL(sql4);

                            String sql5 = "UPDATE " + MY_DATABASE_TABLE + " SET Position = '" + s + "' WHERE Position = '" + num1 + "'";
                            dbw1.executeSQL(sql5);
                        }

                        cur1.moveToNext();
                    }

                    cur.close();
                    cur1.close();
                    dbw1.closeDB();
                    dbw2.closeDB();

                    // Restarting rebuilds the list from the tables and returns the screen to list
                    // state with click reset to false.
                    Intent mainIntent = new Intent(Inbox.this, Inbox.class);
                    Inbox.this.startActivity(mainIntent);
                    Inbox.this.finish();

                    return true;

                case R.id.quit:

                    DatabaseWork dbwa = new DatabaseWork();
                    dbwa.startDB(Inbox.this, MY_DATABASE_NAME);
                    Cursor c2 = dbwa.readDB(MY_DATABASE_TABLE4);
                    int numtemp = 0;

                    if (c2.getCount() != 0) {
                        c2.moveToFirst();
                        String olddd = c2.getString(c2.getColumnIndex("oldtime"));
                        numtemp = Integer.parseInt(olddd);
                    }

                    c2.close();
                    dbwa.executeSQL("DELETE FROM " + MY_DATABASE_TABLE4);
                    dbwa.closeDB();

                    if (numtemp != 0)
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, numtemp);

                    System.exit(0);

                    return true;

                case R.id.cancel:

                    return true;

            }
        } else if (click == false && data == false) {

            switch (item.getItemId()) {

                // Unlike the other Quit branches, this one writes the saved value back with no
                // check for zero.
                case R.id.quit:

                    DatabaseWork dbwa = new DatabaseWork();
                    dbwa.startDB(Inbox.this, MY_DATABASE_NAME);
                    Cursor c2 = dbwa.readDB(MY_DATABASE_TABLE4);

                    if (c2.getCount() != 0) {
                        c2.moveToFirst();
                        String olddd = c2.getString(c2.getColumnIndex("oldtime"));
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Integer.parseInt(olddd));
                    }

                    c2.close();
                    dbwa.executeSQL("DELETE FROM " + MY_DATABASE_TABLE4);
                    dbwa.closeDB();

                    System.exit(0);

                    return true;

                case R.id.cancel:

                    return true;

            }
        }
        return false;
    }

    /**
     * Runs before each menu display, so the menu matches click and data at that moment; clearing
     * first keeps items from a previous inflation from stacking up.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.clear();

        MenuInflater inflater = getMenuInflater();

        // menufile, menufile1 and menufile2 must define the ids that MenuChoice tests in the
        // matching state, or a selection falls through to false.
        if (click == false && data == true) {
            inflater.inflate(R.menu.menufile, menu);
        } else if (click == true && data == true) {
            inflater.inflate(R.menu.menufile1, menu);
        } else if (click == false && data == false) {
            inflater.inflate(R.menu.menufile2, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuChoice(item);
    }

    /**
     * The hardware back key always leaves for AllaTor_Pyramid, even with a detail on screen,
     * unlike the on-screen back button, which first returns to the list.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.d("this", "Back Button Pressed");

            Intent mainIntent = new Intent(Inbox.this, AllaTor_Pyramid.class);
            click = false;
            data = true;
            Inbox.this.startActivity(mainIntent);
            Inbox.this.finish();

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds one IconifiedText per t_List row in Position order, so a list index matches the
     * Position the detail views read; the adapter is set only when at least one row exists.
     */
    public void loading() {

        String listshop;

        dbw.startDB(this, MY_DATABASE_NAME);

        // Reuses the shared dbw, which is closed in the finally block once the rows are read.
        listCursor = dbw.readDBorder(MY_DATABASE_TABLE1, "Position");

        try {

            if (listCursor != null) {
                if (listCursor.moveToFirst()) {
                    int i = 0;
                    do {
                        i++;
                        byte[] bb1 = listCursor.getBlob(listCursor.getColumnIndex("Image"));
                        listtitle = listCursor.getString(listCursor.getColumnIndex("PromoTitle"));
                        listshop = listCursor.getString(listCursor.getColumnIndex("PromoShop"));
                        // Each ']' becomes a space, so "Shop]A" is shown as "Shop A".
                        listshop = listshop.replace(']', ' ');
                        // Item text is the title, a blank line, then the shop.
                        String temp = listtitle + "\n\n" + listshop;

                        // Blobs shorter than 2 bytes have no usable image, so the bundled
                        // unread-message drawable is used as the icon instead.
                        if (bb1.length < 2) {

                            Bitmap bmd = BitmapFactory.decodeResource(getResources(), R.drawable.inbox_message_unread);

                            int width = bmd.getWidth();
                            int height = bmd.getHeight();
                            int newWidth = 40;
                            int newHeight = 40;

                            // calculate the scale
                            float scaleWidth = ((float) newWidth) / width;
                            float scaleHeight = ((float) newHeight) / height;

                            // create a matrix for the manipulation
                            Matrix matrix = new Matrix();

                            // resize the bit map
                            matrix.postScale(scaleWidth, scaleHeight);

                            // recreate the new Bitmap
                            Bitmap resizedBitmap = Bitmap.createBitmap(bmd, 0, 0,
                                    width, height, matrix, true);

                            BitmapDrawable image = new BitmapDrawable(resizedBitmap);

                            itla.addItem(new IconifiedText(temp, image));

                        } else {

                            // decodeByteArray returns null for bytes it cannot decode, and
                            // getWidth then throws; the catch below ends the loop, and
                            // setListAdapter is skipped for the rows already added.
                            Bitmap bmd = BitmapFactory.decodeByteArray(bb1, 0, bb1.length);

                            int width = bmd.getWidth();
                            int height = bmd.getHeight();
                            int newWidth = 40;
                            int newHeight = 40;

                            // calculate the scale
                            float scaleWidth = ((float) newWidth) / width;
                            float scaleHeight = ((float) newHeight) / height;

                            // create a matrix for the manipulation
                            Matrix matrix = new Matrix();

                            // resize the bit map
                            matrix.postScale(scaleWidth, scaleHeight);

                            // recreate the new Bitmap
                            Bitmap resizedBitmap = Bitmap.createBitmap(bmd, 0, 0,
                                    width, height, matrix, true);

                            BitmapDrawable image = new BitmapDrawable(resizedBitmap);

                            itla.addItem(new IconifiedText(temp, image));
                        }

                    } while (listCursor.moveToNext());
                    // The adapter is set once, after every row has been added.
                    setListAdapter(itla);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (dbw.db != null) {
                dbw.closeDB();
                listCursor.close();
            }
        }

    }

    /**
     * Both the click and the touch listener are set here; the click resets click and data before
     * leaving, so no detail state is carried over.
     */
    public void btnMainMenu() {

        btnmainmenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                click = false;
                data = true;

                //----------------go to menu site---------------------------
                Intent mainIntent = new Intent(Inbox.this, AllaTor_Pyramid.class);
                Inbox.this.startActivity(mainIntent);
                Inbox.this.finish();

            }
        });

        // Shows the pressed drawable while the finger is down; returning false lets the click
        // listener fire as well.
        btnmainmenu.setOnTouchListener(new View.OnTouchListener() {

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
     * Stores the tapped index, binds previous and next to the shared position field, shows that
     * entry, then rebinds back; every tap re-registers the listeners, and they always step from
     * the entry currently shown.
     */
    @Override
    protected void onListItemClick(final ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        this.position = position;
        click = true;

        btnprevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                System.out.println(click);
                // Moves back one entry, or wraps around from the first: with 5 entries, position 3
                // becomes 2, and position 0 goes to the branch below and becomes 4.
                if (Inbox.this.position < l.getCount() && Inbox.this.position != 0) {
                    Inbox.this.position = Inbox.this.position - 1;

                    dbw.startDB(Inbox.this, MY_DATABASE_NAME);
                    // Reads the t_Users row whose Position equals the new index, on the same
                    // shared connection that the finally block closes.
                    Cursor cursor = dbw.readDBclick(MY_DATABASE_TABLE, Inbox.this.position);
                    status = "description";
                    click = true;

                    try {
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {

                                byte[] bb1 = cursor.getBlob(cursor.getColumnIndex("Image"));
                                String ptitle = cursor.getString(dbw.getIndex("PromoTitle"));
                                String pcontent = cursor.getString(dbw.getIndex("PromoContent"));
                                pcontent = pcontent.replace("\r", "");
                                String psdate = cursor.getString(dbw.getIndex("DateStart"));
                                String pedate = cursor.getString(dbw.getIndex("DateEnd"));
                                String pdate = "Valid Period: " + psdate
                                        + " to " + pedate;

                                // Same visibility rule as the first detail view: a matched length
                                // hides only the image, and a length of 1 hides both the image and
                                // the validity line.
                                if (bb1.length == 2364 || bb1.length == 1876 || bb1.length == 2691) {
                                    iv.setVisibility(View.GONE);
                                    valid.setVisibility(View.VISIBLE);
                                } else if (bb1.length == 1) {
                                    iv.setVisibility(View.GONE);
                                    valid.setVisibility(View.GONE);
                                } else {
                                    iv.setVisibility(View.VISIBLE);
                                    valid.setVisibility(View.VISIBLE);
                                }

                                // a coupon id follows the ":--:" separator
                                String[] parts = pcontent.split(":--:");
                                // Only the first two pieces are used: "Deal text:--:AB12" is shown
                                // as "Deal text", two blank lines, then "Coupon ID: AB12", and
                                // text after a second separator is dropped.
                                if (parts.length > 1) {
                                    pcontent = parts[0] + "\n\n\n" + "Coupon ID: " + parts[1];
                                }

                                // display content
                                l.setVisibility(View.GONE);
                                sv.setVisibility(View.VISIBLE);
                                title.setText(ptitle);
                                content.setText(pcontent);
                                valid.setText(pdate);
                                //create drawable from bytearray
                                BitmapDrawable bmd = new BitmapDrawable(BitmapFactory.decodeByteArray(bb1, 0, bb1.length));
                                iv.setBackgroundDrawable(bmd);

                                dbw.closeDB();
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {
                        if (dbw.db != null) {
                            dbw.closeDB();
                            cursor.close();
                        }
                    }

                } else if (Inbox.this.position == 0) {
                    // Wrap-around: the last list index is count minus 1.
                    Inbox.this.position = l.getCount() - 1;

                    dbw.startDB(Inbox.this, MY_DATABASE_NAME);
                    Cursor cursor = dbw.readDBclick(MY_DATABASE_TABLE, Inbox.this.position);
                    status = "description";
                    click = true;

                    try {
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {

                                byte[] bb1 = cursor.getBlob(cursor.getColumnIndex("Image"));
                                String ptitle = cursor.getString(dbw.getIndex("PromoTitle"));
                                String pcontent = cursor.getString(dbw.getIndex("PromoContent"));
                                pcontent = pcontent.replace("\r", "");
                                String psdate = cursor.getString(dbw.getIndex("DateStart"));
                                String pedate = cursor.getString(dbw.getIndex("DateEnd"));
                                String pdate = "Valid Period: " + psdate
                                        + " to " + pedate;

                                System.out.println(bb1.length);
                                if (bb1.length == 2364 || bb1.length == 1876 || bb1.length == 2691) {
                                    iv.setVisibility(View.GONE);
                                    valid.setVisibility(View.VISIBLE);
                                } else if (bb1.length == 1) {
                                    iv.setVisibility(View.GONE);
                                    valid.setVisibility(View.GONE);
                                } else {
                                    iv.setVisibility(View.VISIBLE);
                                    valid.setVisibility(View.VISIBLE);
                                }

                                String[] parts = pcontent.split(":--:");
                                if (parts.length > 1) {
                                    pcontent = parts[0] + "\n\n\n" + "Coupon ID: " + parts[1];
                                }

                                // display content
                                l.setVisibility(View.GONE);
                                sv.setVisibility(View.VISIBLE);
                                title.setText(ptitle);
                                content.setText(pcontent);
                                valid.setText(pdate);
                                //create drawable from bytearray
                                BitmapDrawable bmd = new BitmapDrawable(BitmapFactory.decodeByteArray(bb1, 0, bb1.length));
                                iv.setBackgroundDrawable(bmd);

                                dbw.closeDB();
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {
                        if (dbw.db != null) {
                            dbw.closeDB();
                            cursor.close();
                        }
                    }

                }

            }
        });

        btnnext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Moves forward one entry, or wraps to the first: with 5 entries, position 2
                // becomes 3, and position 4 goes to the branch below and becomes 0.
                if (Inbox.this.position < l.getCount() - 1) {
                    Inbox.this.position = Inbox.this.position + 1;

                    dbw.startDB(Inbox.this, MY_DATABASE_NAME);
                    Cursor cursor = dbw.readDBclick(MY_DATABASE_TABLE, Inbox.this.position);
                    status = "description";
                    click = true;

                    try {
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {

                                byte[] bb1 = cursor.getBlob(cursor.getColumnIndex("Image"));
                                String ptitle = cursor.getString(dbw.getIndex("PromoTitle"));
                                String pcontent = cursor.getString(dbw.getIndex("PromoContent"));
                                pcontent = pcontent.replace("\r", "");
                                String psdate = cursor.getString(dbw.getIndex("DateStart"));
                                String pedate = cursor.getString(dbw.getIndex("DateEnd"));
                                String pdate = "Valid Period: " + psdate
                                        + " to " + pedate;

                                if (bb1.length == 2364 || bb1.length == 1876 || bb1.length == 2691) {
                                    iv.setVisibility(View.GONE);
                                    valid.setVisibility(View.VISIBLE);
                                } else if (bb1.length == 1) {
                                    iv.setVisibility(View.GONE);
                                    valid.setVisibility(View.GONE);
                                } else {
                                    iv.setVisibility(View.VISIBLE);
                                    valid.setVisibility(View.VISIBLE);
                                }

                                String[] parts = pcontent.split(":--:");
                                if (parts.length > 1) {
                                    pcontent = parts[0] + "\n\n\n" + "Coupon ID: " + parts[1];
                                }

                                // display content
                                l.setVisibility(View.GONE);
                                sv.setVisibility(View.VISIBLE);
                                title.setText(ptitle);
                                content.setText(pcontent);
                                valid.setText(pdate);
                                //create drawable from bytearray
                                BitmapDrawable bmd = new BitmapDrawable(BitmapFactory.decodeByteArray(bb1, 0, bb1.length));
                                iv.setBackgroundDrawable(bmd);

                                dbw.closeDB();
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {
                        if (dbw.db != null) {
                            dbw.closeDB();
                            cursor.close();
                        }
                    }
                } else if (Inbox.this.position == l.getCount() - 1) {
                    // Wrap-around from the last entry back to Position 0.
                    Inbox.this.position = 0;

                    dbw.startDB(Inbox.this, MY_DATABASE_NAME);
                    Cursor cursor = dbw.readDBclick(MY_DATABASE_TABLE, Inbox.this.position);
                    status = "description";
                    click = true;

                    try {
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {

                                byte[] bb1 = cursor.getBlob(cursor.getColumnIndex("Image"));
                                String ptitle = cursor.getString(dbw.getIndex("PromoTitle"));
                                String pcontent = cursor.getString(dbw.getIndex("PromoContent"));
                                pcontent = pcontent.replace("\r", "");
                                String psdate = cursor.getString(dbw.getIndex("DateStart"));
                                String pedate = cursor.getString(dbw.getIndex("DateEnd"));
                                String pdate = "Valid Period: " + psdate
                                        + " to " + pedate;

                                if (bb1.length == 2364 || bb1.length == 1876 || bb1.length == 2691) {
                                    iv.setVisibility(View.GONE);
                                    valid.setVisibility(View.VISIBLE);
                                } else if (bb1.length == 1) {
                                    iv.setVisibility(View.GONE);
                                    valid.setVisibility(View.GONE);
                                } else {
                                    iv.setVisibility(View.VISIBLE);
                                    valid.setVisibility(View.VISIBLE);
                                }

                                String[] parts = pcontent.split(":--:");
                                if (parts.length > 1) {
                                    pcontent = parts[0] + "\n\n\n" + "Coupon ID: " + parts[1];
                                }

                                // display content
                                l.setVisibility(View.GONE);
                                sv.setVisibility(View.VISIBLE);
                                title.setText(ptitle);
                                content.setText(pcontent);
                                valid.setText(pdate);
                                //create drawable from bytearray
                                BitmapDrawable bmd = new BitmapDrawable(BitmapFactory.decodeByteArray(bb1, 0, bb1.length));
                                iv.setBackgroundDrawable(bmd);

                                dbw.closeDB();
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {
                        if (dbw.db != null) {
                            dbw.closeDB();
                            cursor.close();
                        }
                    }

                }
            }
        });

        // Shows the entry that was tapped, using the same steps as the previous and next handlers.
        try {
            dbw.startDB(this, MY_DATABASE_NAME);
            //details

            detailCursor = dbw.readDBclick(MY_DATABASE_TABLE, this.position);
            // Detail state is set before reading, so the menu shows Delete and the back listener
            // set below returns to the list.
            status = "description";
            click = true;

            if (detailCursor != null) {
                if (detailCursor.moveToFirst()) {

                    byte[] bb1 = detailCursor.getBlob(detailCursor.getColumnIndex("Image"));
                    String ptitle = detailCursor.getString(dbw.getIndex("PromoTitle"));
                    String pcontent = detailCursor.getString(dbw.getIndex("PromoContent"));
                    pcontent = pcontent.replace("\r", "");
                    String psdate = detailCursor.getString(dbw.getIndex("DateStart"));
                    String pedate = detailCursor.getString(dbw.getIndex("DateEnd"));
                    String pdate = "Valid Period: " + psdate
                            + " to " + pedate;

                    if (bb1.length == 2364 || bb1.length == 1876 || bb1.length == 2691) {
                        iv.setVisibility(View.GONE);
                        valid.setVisibility(View.VISIBLE);
                    } else if (bb1.length == 1) {
                        iv.setVisibility(View.GONE);
                        valid.setVisibility(View.GONE);
                    } else {
                        iv.setVisibility(View.VISIBLE);
                        valid.setVisibility(View.VISIBLE);
                    }

                    // With no ":--:" in the text, split returns a single piece and the content is
                    // shown unchanged.
                    String[] parts = pcontent.split(":--:");
                    System.out.println(pcontent);
                    System.out.println(parts.length);

                    if (parts.length > 1) {
                        pcontent = parts[0] + "\n\n\n" + "Coupon ID: " + parts[1];
                    }

                    // display content
                    l.setVisibility(View.GONE);
                    sv.setVisibility(View.VISIBLE);
                    title.setText(ptitle);
                    content.setText(pcontent);
                    valid.setText(pdate);
                    //create drawable from bytearray
                    BitmapDrawable bmd = new BitmapDrawable(BitmapFactory.decodeByteArray(bb1, 0, bb1.length));
                    iv.setBackgroundDrawable(bmd);

                    dbw.closeDB();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbw.db != null) {
                dbw.closeDB();
                detailCursor.close();
            }
        }

        // The back listener is rebound with the ListView passed to this callback, so going back
        // shows that list again and resets click and data.
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (status == "list") {
                    Intent mainIntent = new Intent(Inbox.this, AllaTor_Pyramid.class);
                    Inbox.this.startActivity(mainIntent);
                    Inbox.this.finish();
                } else if (status == "description") {
                    //Back to an adapter
                    sv.setVisibility(View.GONE);
                    l.setVisibility(View.VISIBLE);
                    click = false;
                    data = true;
                    status = "list";
                }
            }
        });

        // Same press and release drawable swap as in onCreate; returning false keeps the click
        // listener working.
        btnback.setOnTouchListener(new View.OnTouchListener() {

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
}
