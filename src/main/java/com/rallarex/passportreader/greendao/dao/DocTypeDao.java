/*
 * Keeps DocType records in one SQLite table behind a single static SQLiteOpenHelper. queryAll
 * reads every row back in insertion order, insert appends one row, and deleteAll empties the
 * table, so replacing the stored list means deleteAll followed by one insert per type. groupName
 * is neither written nor read.
 */
package com.rallarex.passportreader.greendao.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallarex.passportreader.greendao.entity.DocType;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored document types, in one SQLite table. init must run once, from the Application,
 * before any other call.
 */
public class DocTypeDao {
    private static final String TABLE = "DOC_TYPE";
    private static SQLiteOpenHelper helper;

    public static void init(Context context) {
        // The application context keeps the helper from holding on to an activity. The table is
        // created the first time the database is opened.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "doctype.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "NAME TEXT, TYPE INTEGER, SUB_TYPE INTEGER, SELECTED INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static List<DocType> queryAll() {
        List<DocType> types = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"NAME", "TYPE", "SUB_TYPE", "SELECTED"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                DocType docType = new DocType();
                // Column indexes 0 to 3 follow the projection above, not the table's own column
                // order.
                docType.setName(cursor.getString(0));
                docType.setType(cursor.getInt(1));
                docType.setSubType(cursor.getInt(2));
                // SELECTED is written as 1 or 0, and any non-zero value reads as true.
                docType.setSelected(cursor.getInt(3) != 0);
                types.add(docType);
            }
        } finally {
            cursor.close();
        }
        return types;
    }

    public static void insert(DocType docType) {
        ContentValues values = new ContentValues();
        values.put("NAME", docType.getName());
        values.put("TYPE", docType.getType());
        values.put("SUB_TYPE", docType.getSubType());
        values.put("SELECTED", docType.isSelected() ? 1 : 0);
        // _id is left out of the values, so SQLite assigns the next one.
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public static void deleteAll() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }
}
