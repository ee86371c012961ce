/*
 * Opens the app's SQLite database and creates the purchase table on first use; each row holds one
 * purchase with its raw JSON and signature text.
 */
package com.galvabex.android.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
  private static final String DATABASE_NAME = "galvabex.db";
  private static final int DATABASE_VERSION = 1;
  
  public DBHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }
  
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table and column names cannot be bound as parameters
        String sql = "CREATE TABLE IF NOT EXISTS purchase (_id INTEGER PRIMARY KEY AUTOINCREMENT, itemType TEXT, orderId TEXT, packageName TEXT, sku TEXT, purchaseTime INTEGER, purchaseState INTEGER, developerPayload TEXT, token TEXT, originalJson TEXT, signature TEXT)";
        db.execSQL(sql);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when DATABASE_VERSION is raised above the stored version, and it issues this
        // ALTER whatever oldVersion is; at version 1 it never runs.
        db.execSQL("ALTER TABLE purchase ADD COLUMN other STRING");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

}
