/*
 * Keeps a SQLite table, video_ad_cache, that maps each cache hash key to its last access
 * timestamp. updateAccessTime inserts or refreshes a key, the two delete methods remove rows by
 * key, and getAccessTimes reads every row, newest first. Each method opens the writable database
 * and closes it before returning, so calls never share an open handle.
 */
package lib.ads.sdk.video.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class AdCacheDb extends SQLiteOpenHelper
{
	public AdCacheDb(Context context)
	{
		// Schema version is 1; raising it makes onUpgrade run on the existing database.
		super(context, "z_ad_cache_db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The UNIQUE constraint allows at most one row per hash key; id is the integer primary
		// key, which SQLite fills when an insert leaves it out.
		String createTableQuery = "CREATE TABLE " + "video_ad_cache" +
				" ( " + "id" + " INTEGER PRIMARY KEY , " +
				"access_timestamp" + " INTEGER , " + "cache_hash_key" +
				" TEXT NOT NULL UNIQUE )";
		db.execSQL(createTableQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// An upgrade keeps no data: the table is dropped and rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + "video_ad_cache");
		onCreate(db);
	}

	public void deleteByHashKeys(List<String> keysList)
	{
		// A null or empty list returns without opening the database.
		if (keysList != null && keysList.size() > 0)
		{
			SQLiteDatabase db = getWritableDatabase();
			Iterator<String> it = keysList.iterator();
			while (it.hasNext())
			{
				String hash = it.next();
				db.delete("video_ad_cache", "cache_hash_key = ? ", new String[]{hash});
			}
			db.close();
		}
	}

	public void updateAccessTime(String hashKey, long time)
	{
		// A null or empty key, or a time of zero or less, is ignored.
		if (!TextUtils.isEmpty(hashKey) && time > 0)
		{
			SQLiteDatabase db = getWritableDatabase();

			ContentValues v = new ContentValues();
			v.put("access_timestamp", time);
			v.put("cache_hash_key", hashKey);

			int count = db.update("video_ad_cache",
					v,
					"cache_hash_key = ? ",
					new String[]{String.valueOf(hashKey)});
			// Update first, insert only when no row matched. For example, the first call with key
			// k and time 1000 updates 0 rows and inserts (1000, k); a later call with 2000 updates
			// that same row.
			if (count <= 0)
			{
				db.insert("video_ad_cache", null, v);
			}
			db.close();
		}
	}

	public void deleteByHashKey(String hashKey)
	{
		// Only null is skipped; unlike updateAccessTime, an empty key still opens the database and
		// runs the delete.
		if (hashKey != null)
		{
			SQLiteDatabase db = getWritableDatabase();
			db.delete("video_ad_cache",
					"cache_hash_key = ? ",
					new String[]{hashKey});
			db.close();
		}
	}

	public LinkedHashMap<String, Long> getAccessTimes()
	{
		SQLiteDatabase db = getWritableDatabase();
		// Descending order, together with LinkedHashMap's insertion order, makes the map iterate
		// from the most recently accessed key. An empty table gives an empty map, and null is
		// returned only when the cursor is null.
		String query = "SELECT * FROM " + "video_ad_cache" + " ORDER BY " + "access_timestamp" + " DESC ";
		LinkedHashMap<String, Long> listLinkedHashMap = null;

		Cursor c = db.rawQuery(query, null);
		if (c != null)
		{
			listLinkedHashMap = new LinkedHashMap<>();
			if (c.moveToFirst())
			{
				do
				{
					long time = c.getLong(c.getColumnIndex("access_timestamp"));
					listLinkedHashMap.put(c.getString(c.getColumnIndex("cache_hash_key")), time);
				} while (c.moveToNext());
			}
			c.close();
		}
		db.close();
		return listLinkedHashMap;
	}
}
