/*
 * Holds one SQLiteDatabase opened by startDB and runs select, delete and drop statements on it, so
 * startDB must come first or every other method fails on a null db. Each read stores its Cursor in
 * the shared field c as well as returning it. getIndex looks columns up on that last cursor, so it
 * belongs after a read. Table names, column names and ORDER BY clauses are pasted into the SQL
 * text, while WHERE keywords are bound as parameters.
 */
package com.allator.prangin_android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseWork {
		
	 public SQLiteDatabase db;
	 public Cursor c;
	 public int index;
	 /**
	  * Set by startDB and refreshed from db.isOpen() by getStatus; closeDB leaves it unchanged.
	  */
	 public boolean dbstatus = false;
	 
	 public void executeSQL(String sql) {
		 db.execSQL(sql);
	 }	 
	 
	 public void startDB(Context tempContext, String databaseName) {
		 db = tempContext.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
		 dbstatus = true;
	 }
	 
	 public Cursor readDB(String tableName) {
		 c = db.rawQuery("SELECT * FROM " + tableName + ";", null);
		 return c;
	 }
	 
	 public Cursor readDBorder(String tableName, String orderBy) {
		 c = db.rawQuery("SELECT * FROM " + tableName + " ORDER BY " + orderBy + ";", null);
		 return c;
	 }
	 
	 public Cursor readDBwhereOrder(String tableName, String whereTable, String keyword, String orderBy) {
		 // the keyword is bound as a parameter rather than spliced into the SQL
		 c = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + whereTable + "=? ORDER BY "+orderBy+";", new String[] { String.valueOf(keyword) });
		 return c;
	 }
	 
	 public Cursor readDBwhere(String tableName, String whereTable, String keyword) {
		 c = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + whereTable + "=?;", new String[] { String.valueOf(keyword) });
		 return c;
	 }
	 
	 public Cursor readDBclick(String tableName, int counter) {		 
		 // counter is written inside double quotes, so for counter 3 the clause reads Position=
		 // "3" and compares against a string literal.
		 c = db.rawQuery("SELECT * FROM " + tableName + " WHERE Position= \"" + counter + "\";", null);
		 return c;
	 }
	 
	 public Cursor deleteDBwhere(String tableName, String whereTable, String keyword) {
		 c = db.rawQuery("DELETE FROM " + tableName + " WHERE " + whereTable + "=?;", new String[] { String.valueOf(keyword) });
		 c.moveToFirst(); // rawQuery only prepares the statement; the first move runs it
		 return c;
	 }
	
	 public int getIndex(String row){
		 // Returns -1 when the last cursor has no column with that name.
		 index = c.getColumnIndex(row);
		 return index;
	 }
	 
	 public void dropTable(String tableName) {
		 db.execSQL("DROP TABLE " + tableName + ";");  
	 }
	 
	 public boolean getStatus(){
		 dbstatus = db.isOpen();
		 return dbstatus;
	 }

	 public void closeDB() {
		 db.close();
	 }

}
