/*
 * Stores one JSON text in a SQLite table that holds a single row with id 1. onCreate makes the
 * table and inserts that row with an empty text, saveData overwrites the row, and getAllContacts
 * reads the text of every row in id order. The protected constructor lets a subclass keep the same
 * one-row table in a database file of another name.
 */
package com.dorvenor.marathispeech;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the last downloaded notification feed as the one row of its table. The row starts out
 * empty, so an alarm before any download reads "".
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper. onUpgrade does nothing, so a higher number would leave the
     * existing table and row as they are.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_DATA = "data";
    private static final String KEY_ID = "id";
    private static final String KEY_JSON = "json";

    public DatabaseHandler(Context context) {
        this(context, "adData");
    }

    protected DatabaseHandler(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_DATA + " (" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_JSON + " TEXT)");
        // The row is inserted when the table is created because saveData uses an update, and an
        // update changes only rows that already exist. Without this row, every save would match
        // nothing and be lost.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, 1);
        values.put(KEY_JSON, "");
        db.insert(TABLE_DATA, null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the stored document with json.
     */
    public void saveData(String json) {
        ContentValues values = new ContentValues();
        values.put(KEY_JSON, json);
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE_DATA, values, KEY_ID + " = ?", new String[]{"1"});
        db.close();
    }

    public ArrayList<String> getAllContacts() {
        ArrayList<String> rows = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows come back ordered by id. With the single row made in onCreate, the list holds
        // exactly one element, which callers read with get(0).
        Cursor cursor = db.query(TABLE_DATA, new String[]{KEY_JSON}, null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return rows;
    }
}
