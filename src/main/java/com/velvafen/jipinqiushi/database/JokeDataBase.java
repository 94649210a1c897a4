/*
 * Stores jokes in a local SQLite table and reads, checks and deletes them by their id string. open
 * creates the helper and a writable database and sets the shared Configure.isDatabaseOprating
 * flag; close clears it. Every query and insert uses sdb, so open must have returned true first. A
 * second open while the flag is set returns false and opens nothing.
 */
package com.velvafen.jipinqiushi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvafen.jipinqiushi.util.Configure;

import java.util.ArrayList;
import java.util.List;

/**
 * Joke table operator
 * */
public class JokeDataBase {
  private static final String DB_NAME = "jp_jokes.db";
  private static final int DB_VERSION = 1;
  private Context sContext = null;
  /**
   * Null until open succeeds; reset neither by close nor by a failed open.
   */
  private SQLiteDatabase sdb = null;
  private SqliteHelper dbHelper = null;

  
// fields of Joke's table
  private final static String TB_JOKES = "jokes";
  private final static String TID = "tid";
  /**
   * Stored as varchar and not unique; only tid, the integer primary key, is assigned by SQLite on
   * insert.
   */
  private final static String ID = "id";
  private final static String TITLE = "title";
  private final static String TEXT = "text";
  /**
   * Column order in the create statement fixes the cursor indices used below: tid 0, id 1, title
   * 2, text 3, img_url 4.
   */
  private final static String EXTEND = "img_url";

  //create Joke table
  private static final String CREATE_JOKES_TABLE = "create table "
      + TB_JOKES + "("
      + TID + " integer primary key,"
      + ID + " varchar,"
      + TITLE + " varchar,"
      + TEXT + " varchar,"
      + EXTEND + " varchar" + ")";
  /**
   * Constructor
   */
  public JokeDataBase(Context context) {
    this.sContext = context;
  }

  /**
   * open database
   */
  public boolean open() {
    boolean result = true;
    // The flag lives in Configure, so this check applies across every JokeDataBase instance that
    // uses open and close.
    if (Configure.isDatabaseOprating) {
      result = false;
    } else {
      dbHelper = new SqliteHelper(sContext);
      sdb = dbHelper.getWritableDatabase();
      Configure.isDatabaseOprating = true;
    }
    return result;
  }

  /**
   * close database
   */
  public void close() {
    dbHelper.close();
    Configure.isDatabaseOprating = false;
  }

  /**
   * search localData
   */
  public String getJoke(String id) {
    String[] parms = { id };
    String data = null;
    Cursor cursor = sdb.query(TB_JOKES, null, ID + "=?", parms, null, null,
        null, null);
    // The loop breaks after one pass, so it acts as an if and reads the first matching row.
    while (cursor.moveToFirst()) {
      // Index 2 is the title column, so this returns the title; null when no row matches.
      data = cursor.getString(2);
      break;
    }
    cursor.close();
    return data;
  }
  

  /**
   * get Joke list
   */
  public ArrayList<JokeBean> getJokes() {
    ArrayList<JokeBean> Jokes = new ArrayList<JokeBean>();
    // id is varchar, so the order is by string: "9" sorts before "10" in descending order.
    Cursor cursor = sdb.query(TB_JOKES, null, null, null, null, null, ID
        + " desc", null);
    if (cursor.moveToFirst()) {
      do {
        JokeBean Joke = new JokeBean();
        // img_url, index 4, is never read into the bean.
        Joke.setId(cursor.getString(1));
        Joke.setTitle(cursor.getString(2));
        Joke.setText(cursor.getString(3));
        Jokes.add(Joke);
      } while (cursor.moveToNext());
    }
    cursor.close();
    return Jokes;
  }

  /**
   * insert localData
   * 
   * @param jokes
   */
  public void insertJokes(List<JokeBean> jokes) {
	  sdb.beginTransaction();
	  // Marked successful before any insert, so endTransaction commits every row that inserted.
	  sdb.setTransactionSuccessful();
	  ContentValues ivalues;
	  String id;
	  String title;
	  String text;
	  for (JokeBean joke : jokes){

		  id = joke.getId();
		  title = joke.getTitle();
		  text = joke.getText();
		  ivalues = new ContentValues();
		  ivalues.put(ID, id);
		  ivalues.put(TITLE, title);
		  ivalues.put(TEXT, text);
		  // insert returns -1 on failure instead of throwing, so a failed row is skipped and the
		  // loop goes on.
		  sdb.insert(TB_JOKES, null, ivalues);
	  }
	  sdb.endTransaction();
  }
  
  /**
   * insert localData
   * 
   * @param joke
   */
  
	 public void insertJoke(JokeBean joke) {
		  sdb.beginTransaction();
		  sdb.setTransactionSuccessful();
		  
		  ContentValues ivalues;
		  String id;
		  String title;
		  String text;
		  
			  id = joke.getId();
			  title = joke.getTitle();
			  text = joke.getText();
			  ivalues = new ContentValues();
			  ivalues.put(ID, id);
			  ivalues.put(TITLE, title);
			  ivalues.put(TEXT, text);
			  // No existence check here; inserting an id already stored adds a second row, which
			  // isJokeExit can detect beforehand.
			  sdb.insert(TB_JOKES, null, ivalues);
		  
		  sdb.endTransaction();
	  }
  
  /**
   * check jokes exist
   */
  public boolean hasJokes() {
    Boolean result = false;
    Cursor cursor = sdb.query(TB_JOKES, null, null, null, null, null, null);
    // moveToFirst is true only if the table holds at least one row.
    result = cursor.moveToFirst();
    cursor.close();
    return result;
  }

  /**
   * check data exist
   */
  public boolean isJokeExit(String id) {
    Boolean result = false;
    // a null id matches no row
    if (id == null) {
      return result;
    }
    Cursor cursor = sdb.query(TB_JOKES, null, ID + "=?", new String[] { id },
        null, null, null);
    result = cursor.moveToFirst();
    cursor.close();
    return result;
  }

  /**
   * delete data
   */
  public Boolean deleteJoke(String id) {
    // a null id matches no row
    if (id == null) {
      return false;
    }
    // Deletes every row with this id, so duplicates are removed together; true when any row was
    // deleted.
    int result = sdb.delete(TB_JOKES, ID + "=?", new String[] { id });
    if (result > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * createSqliteHelper
   */
  private static class SqliteHelper extends SQLiteOpenHelper {
    public SqliteHelper(Context context) {
      super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL(CREATE_JOKES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Any version change drops the table and recreates it empty, so stored jokes are lost.
      db.execSQL("DROP TABLE IF EXISTS " + TB_JOKES);
      onCreate(db);
    }
  }
}
