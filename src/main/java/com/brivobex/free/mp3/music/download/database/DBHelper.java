/*
 * Stores playlist entries in one SQLite table with three text columns (name, listen link and
 * download link) and supports insert, read-all and delete-by-download-link. Each call opens the
 * database itself, and insert and delete close it afterwards. A Music's share link is not
 * persisted, so entries read back are built only from the three columns.
 */
package com.brivobex.free.mp3.music.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivobex.free.mp3.music.download.model.Music;

import java.util.LinkedList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "playlist";
	private static final String DATABASE_NAME = "Playlist";
	private static final String KEY_NAME = "name";
	private static final String KEY_LISTENLINK = "listenlink";
	private static final String KEY_DOWNLINK = "downlink";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE + " ( " + KEY_NAME
				+ " TEXT, " + KEY_LISTENLINK + " TEXT, " + KEY_DOWNLINK + " TEXT )";
		sqLiteDatabase.execSQL(CREATE_CONTACTS_TABLE);
	}

	/**
	 * Any version change drops the table and recreates it empty, discarding every saved entry.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(sqLiteDatabase);
	}

	/**
	 * No uniqueness is enforced here, so callers must check for duplicates before inserting.
	 */
	public void insert(Music m1) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, m1.getSingername());
		values.put(KEY_LISTENLINK, m1.getListenLink());
		values.put(KEY_DOWNLINK, m1.getLink());
		db.insert(TABLE, null, values);
		db.close();
	}

	/**
	 * Returns rows in the table's scan order, or an empty list when the table is empty; indexes 0
	 * to 2 rely on SELECT * following onCreate's column order.
	 */
	public List<Music> getAllSngs() {
		List<Music> songslist = new LinkedList<Music>();
		String selectQuery = "SELECT  * FROM " + TABLE;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				// columns: name, listenlink, downlink
				Music m = new Music();
				m.setSingername(cursor.getString(0));
				m.setListenLink(cursor.getString(1));
				m.setLink(cursor.getString(2));
				songslist.add(m);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return songslist;
	}

	/**
	 * Matches on the download link alone, so every row sharing that link is removed.
	 */
	public void delete(Music m1) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE, KEY_DOWNLINK + " = ?", new String[] { m1.getLink() });
		db.close();
	}
}
