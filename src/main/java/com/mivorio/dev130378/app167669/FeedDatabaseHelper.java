/*
 * Creates and upgrades the SQLite file rssfeed.db at schema version 4, with a channel table and an
 * entry table linked by channel_id. Each construction opens the database for writing and
 * immediately prunes large channels, deleting both the surplus rows and any files their _data
 * column points to. Upgrades from versions 1 to 3 add the missing columns in place. Any other
 * version pair drops both tables, empties the external cache folder and recreates the schema.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;

final class FeedDatabaseHelper extends SQLiteOpenHelper {
  FeedDatabaseHelper(Context context) {
    super(context, "rssfeed.db", null, 4);
    
    trimOldEntries();
  }
  
  /**
   * Deletes each entry listed directly inside the app's cache folder on external storage; if that
   * path is not a directory, nothing happens.
   */
  private static void clearCache() {
    File cacheDir = new File(Environment.getExternalStorageDirectory(),"/Android/data/com.mivorio.dev130378.app167669/cache");
    if(cacheDir.isDirectory()) {
      String[] children = cacheDir.list();
      for (int i = 0; i < children.length; i++) {
          new File(cacheDir, children[i]).delete();
      }
    }
  }
  
  /**
   * Runs from the constructor, so the getWritableDatabase call here is also what triggers onCreate
   * or onUpgrade before any query runs.
   */
  private void trimOldEntries() {
    //channels with more than 200 entries keep only their 100 newest.
    Cursor c = null;
    Cursor csr = null;
    SQLiteDatabase db = getWritableDatabase();
    
    csr = db.rawQuery("SELECT * FROM rssfeed_channel",null);
      if (csr != null && csr.moveToFirst()) {
        do { 
          // Column 0 is _id because onCreate declares it first in rssfeed_channel.
          long channelId = csr.getLong(0);
          SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM rssfeed_entry "+"WHERE channel_id="+channelId);
          long count = statement.simpleQueryForLong();
          statement.close();
          if(count > 200) {
            // The same cursor variable is reused for each channel, so the previous channel's
            // cursor is closed before it is replaced.
            if (c != null) {
              c.close();
            }
            // LIMIT -1 OFFSET 100 skips the 100 rows with the greatest pubdate text and returns
            // all the rest, so a channel with 250 entries yields its oldest 150. The same subquery
            // then deletes those rows after their files are removed.
            c = db.rawQuery("SELECT * FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id="+channelId+" ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null); 
            if (c.moveToFirst()) {
              // delete files
              do {
                  int pathIndex = c.getColumnIndex("_data");
                  // getColumnIndex returns -1 when the column is absent, and in that case no files
                  // are touched.
                  if(pathIndex != -1) {
                    String path = c.getString(pathIndex);
                    File f = new File(path);
                    if(f.exists()) {
                      f.delete();
                    }
                  }
              } while (c.moveToNext());
            }
            //delete the rows
            db.execSQL("DELETE FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id="+channelId+" ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
          }
        } while (csr.moveToNext()); 
      }
      
    //cleanup & close
    if(csr != null) {
      csr.close();
    }
    if(c != null) {
      c.close();
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE rssfeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "title TEXT UNIQUE,"
        + "link TEXT UNIQUE," + "last_update TEXT" + ");");

    db.execSQL("CREATE TABLE rssfeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "channel_id INTEGER,"
        + "title TEXT," + "description TEXT," + "summary TEXT," + "content TEXT," + "link TEXT," + "pubdate TEXT,"
        + "updated TEXT," + "author TEXT," + "thumb TEXT," + "has_been_read boolean," + "has_date boolean," + "media_link TEXT,"
        + "guid TEXT," + "last_update TEXT," + "_data TEXT" // disk location of the file
        + ");");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    assert newVersion == 4;
    if (newVersion == 4 && oldVersion > 0 && oldVersion <= 4) {
      // The cases fall through with no break. Version 1 runs all three ALTERs, version 2 runs the
      // last two and version 3 runs only the last. An SQLException, such as one for a column that
      // already exists, is ignored so the later steps still run.
      switch (oldVersion) {
      case 1: {
        try {
          db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN media_link TEXT");
        } catch (SQLException ignore) {
        }
      }
      case 2: {
        try {
          db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN guid TEXT");
        } catch (SQLException ignore) {
        }
      }
      case 3: {
        try {
          db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN last_update TEXT");
        } catch (SQLException ignore) {
        }
      }
        break;
      }
    } else {
      db.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
      db.execSQL("DROP TABLE IF EXISTS rssfeed_entry");
      clearCache();
      onCreate(db);
    }
  }
}
